package com.garnelix.harmonyhub.ui.diagnostics;

import android.os.Bundle;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseActivity;
import com.garnelix.harmonyhub.sdk.AsyncEventMessage;
import com.garnelix.harmonyhub.sdk.HubSetupManager;
import com.garnelix.harmonyhub.sdk.Loggly;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sdk.SDKManager.EventType;

import json.JsonException;
import json.JsonObject;

/**
 * This class submits the Hub log to server. 
 */

public class WiFiDiagnosticsSubmitHubLogActivity extends BaseActivity {

	/**
	 * This collects hub details and the hub log into one message posted as E0015.
	 */
	private JsonObject mLogglyMsg = new JsonObject();

	@Override
	public void onCreate(Bundle savedInstanceState) {

		mShowMenu = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bt_wifi_diagnostics_submitlog);
		setTitle(R.string.WIFIDIAG_Title);

		if (mShouldAbort)
			return;

		if (mSession.isTablet()) {
			setbackgroundTransparent(R.id.SUBMITLOG_Layout);
		}

		// getExtras must not be null. Starting this screen without extras throws here.
		if (this.getIntent().getExtras().containsKey("LogglyMsg")) {
			try {
				mLogglyMsg.put("Hub Details", this.getIntent().getExtras()
						.getString("LogglyMsg"));
			} catch (JsonException e) {
				e.printStackTrace();
			}
		}

		// Get Hub Logs while user waits for Submition.
		SDKManager.registerAsyncObserver(EventType.BTGetHubLog, this, true);
		// The observer is registered before the request, so the log reply reaches onComplete.
		HubSetupManager.getHubLog();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		SDKManager.unRegisterAsyncObserver(EventType.BTGetHubLog, this);
	}

	/**************************************************************
	 * Method Name : onError
	 * Input Params: type - EventType of the failed request
	 *               message - AsyncEventMessage of the failed request
	 * Return : void
	 * Description : This method returns to the Hub list when getting the Hub log fails
	 **************************************************************/
	@Override
	public void onError(EventType type, AsyncEventMessage message) {
		// This forwards the failure to the base onComplete, not onError.
		super.onComplete(type, message);
		switch (type) {
			case BTGetHubLog:
				// A failed log fetch ends the flow the same way as success, except that nothing is
				// posted.
				mSession.setSetupHubUID(null);
				mSession.showHubListScreen(this, true);
				finish();
			default:
				break;
		}
	}

	@Override
	public void onComplete(EventType event, AsyncEventMessage message) {

		super.onComplete(event, message);

		switch (event) {
		case BTGetHubLog:
			try {
				// The raw log object is stored as it is, under the key Hub Log.
				mLogglyMsg.put("Hub Log", message.getType("key:btReqResult"));
			} catch (JsonException e) {
				e.printStackTrace();
			}
			// The message is posted before the hub UID is cleared and the screen is finished.
			Loggly.post(this, "E0015","Hub Wi-Fi Diagnostics Result", "", "error",mLogglyMsg);

			mSession.setSetupHubUID(null);
			mSession.showHubListScreen(this, true);
			finish();
			break;

		}
	}
}
