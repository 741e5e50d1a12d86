/*
 * Shows a full-screen fast-setup error page built from an error code passed in the launching
 * Intent. onCreate reads the code and a request id from the extras, looks up an ErrorCodeInfo
 * through ErrorMessageHelper, and then initUI fills in the message, description and buttons from
 * that info. Retry asks the session's JavaScript interface to retry the stored request id and
 * closes only this screen. OK and back both disconnect any active hub, clear the session's device
 * MAC address and nonce, and restart the main activity in a fresh task.
 */
package com.garnelix.harmonyhub.ui.fastsetup;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseActivity;
import com.garnelix.harmonyhub.ui.HarmonyMainActivity;
import com.garnelix.harmonyhub.ui.fastsetup.ErrorMessageHelper.ErrorCodeInfo;
import com.garnelix.harmonyhub.widget.TitleBar;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.CreationExtras.Empty;

public class FastSetupErrorActivity extends BaseActivity implements

View.OnClickListener {
	
	private static String TAG = FastSetupErrorActivity.class.getSimpleName();

	public static final String EXTRAS_REQUEST_ID                    = "EXTRAS_REQUEST_ID";
	public static final String EXTRAS_ERROR_CODE = "EXTRAS_ERROR_CODE";
	public static final int ERROR_REQUEST_CODE = 2323;
	
	/**
	 * -1 means no request id was supplied, and onClick then skips the retry call but still closes
	 * the screen.
	 */
	private int                      requestId  = -1;
	private ErrorCodeInfo            info;
	private String 					errorCode;

	private void initTitleBar() {

		TitleBar headerView = (TitleBar) findViewById(R.id.header_menu);
		headerView.setTitle(getResources().getString(R.string.fast_setup_error_title)).setTitleColor(Color.WHITE)
				.setBgColor(getResources().getColor(R.color.fastsetup_toast_bg)).setRightIcon(-1).setLeftIcon(-1)
				.setDividerVisible(View.GONE)
				.setDividerLineColor(getResources().getColor(R.color.title_divider_line_bgcolor));
		headerView.build();

		findViewById(R.id.left_command_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();

			}
		});
	}

	private void initUI() {
		initTitleBar();
		TextView errorMessage = (TextView) findViewById(R.id.errorMessage);
		TextView errorDesc = (TextView) findViewById(R.id.errorDesc);
		TextView errCode = (TextView) findViewById(R.id.errorCode);
		Button retryBtn = (Button) findViewById(R.id.retryButton);
        Button ok = (Button) findViewById(R.id.okButton);
		// The detailed page is used only when the info has a description resource; with no info
		// for the code, or info without a description, only the generic unknown-error text is set.
		if (info != null && info.getDetailDescResId() != -1) {

			if (info.getErrMsgResId() != -1) {
				errorMessage.setText(getString(info.getErrMsgResId()));
			} else {
				errorMessage.setVisibility(View.GONE);
			}
			errorDesc.setText(getString(info.getDetailDescResId()));
		} else {
			errorMessage.setText(getString(R.string.fast_setup_errorcode_Unknown));
		}

        // the error code text is set but kept hidden

        errCode.setVisibility(View.GONE);
		// errorCode can be null here when the Intent carried no extras; the text is still
		// formatted, but the view stays hidden.
		errCode.setText(getString(R.string.fast_setup_error_code, errorCode));

		retryBtn.setOnClickListener(this);
        ok.setOnClickListener(this);

		// Retry stays visible when no info was found for the code; it is hidden only for a known
		// code whose info disallows retry.
		if (info != null && !info.isRetryButton()) {
			retryBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public CreationExtras getDefaultViewModelCreationExtras() {
		return Empty.INSTANCE;
	}

	@Override public void onBackPressed() {
		
		// Clearing the hub, MAC address and nonce resets the session, so the main screen does not
		// start with any of this setup attempt's state.
		if(mSession.getActiveHub() != null){			
			mSession.getActiveHub().disconnect();
			mSession.setActiveHub(null);
		}
		
		mSession.setDeviceMacAddress(null);
		mSession.setNonce(null);
		
		Intent intent = new Intent(FastSetupErrorActivity.this, HarmonyMainActivity.class);
		intent.putExtra("key:isInitialLaunch", false);
		intent.putExtra("key:DisableAutoLogin", true);
		// CLEAR_TASK together with NEW_TASK removes every activity in the current task, so back
		// from the main screen cannot return to the setup screens.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the value is in place when the base class's onCreate runs.
		mShowTitleBar = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fastsetup_error);
		
		mSession.getGlobalUIListener().setTopActivity(FastSetupErrorActivity.this);
		
		Bundle data = getIntent().getExtras();
		if (data != null) {
			errorCode = data.getString(EXTRAS_ERROR_CODE);
			requestId = data.getInt(EXTRAS_REQUEST_ID, -1);
		}
		// The lookup may receive a null code, and initUI handles a null info by showing the
		// unknown-error text.
		info = ErrorMessageHelper.getErrorCodeInfo(errorCode);
		initUI();
	}

    @Override
    /**
     * Retries the failed request or returns to the main screen.
     * @param v: clicked view.
     */
    public void onClick(View v) {

    	if(v.getId() == R.id.retryButton){
    		if (requestId != -1) {
                mSession.getJavaScriptInterface().retryRequest(requestId);
            }
    		// finish returns to whichever screen launched this one, unlike OK, which restarts the
    		// main activity.
    		finish();
    	}else if(v.getId() == R.id.okButton){
    		onBackPressed();
    	}
    }


}
