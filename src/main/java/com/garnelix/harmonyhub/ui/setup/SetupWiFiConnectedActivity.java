/*
 * Drives the Bluetooth queries that follow a Wi-Fi connection attempt and returns the hub's setup
 * address to the caller. Each request goes to HubSetupManager, and its answer comes back through
 * onComplete, which issues the next request. The order is a provisioning check, then the RF
 * controller type, then a firmware status check for Juniper only, then the hub IP. The IP becomes
 * a setup URL returned with result 9, while result 7 marks unsupported firmware and Back returns
 * 2.
 */
package com.garnelix.harmonyhub.ui.setup;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseBluetoothActivity;
import com.garnelix.harmonyhub.common.SetupChannelSelector;
import com.garnelix.harmonyhub.data.WiFiNetwork;
import com.garnelix.harmonyhub.sdk.AsyncEventMessage;
import com.garnelix.harmonyhub.sdk.HubSetupManager;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sdk.SDKManager.EventType;
import com.garnelix.harmonyhub.sdk.imp.BluetoothManager;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;

import java.util.HashMap;

import logitech.HarmonyTextView;

public class SetupWiFiConnectedActivity extends BaseBluetoothActivity {

	private WiFiNetwork mSelectedNtw;
	private HarmonyTextView mConnectingText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mShowMenu = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_wifi_connecting);
		setTitle(R.string.STPWIFICONNECTING_Title);
		mConnectingText = (HarmonyTextView) findViewById(R.id.STPWIFICONNECTING_ConnectingText);
		if (mShouldAbort) {
			setResult(6);
			finish();
		} else {
			mSelectedNtw = getIntent().getParcelableExtra("key:CurrWiFiNtw");
			String homeNetworkText = getResources().getString(R.string.STPNWCONN_CurNWInfo, mSelectedNtw.ssid);
			mConnectingText.setText(homeNetworkText);
			
			// Observers are registered before isHubProvisioned is called, so the first answer
			// already has a listener.
			SDKManager.registerAsyncObserver(EventType.BTIsHubProvisioned, this, true);
			SDKManager.registerAsyncObserver(EventType.BTGetRFController, this, true);
			SDKManager.registerAsyncObserver(EventType.BTGetHubIP, this, true);
			HubSetupManager.isHubProvisioned();
		}
	
	}

	@Override
	public
	void onComplete(EventType event, AsyncEventMessage status) {
		switch (event) {
		case BTIsHubProvisioned:
			// The provisioning answer's content is not inspected; any completion moves on to the
			// RF controller query.
			HubSetupManager.getRFController();
			break;
			
		case BTGetRFController: 
			// A missing value defaults to None, which takes the direct path to the IP query.
			@SuppressWarnings("static-access")
			BluetoothManager.RFController rfCtrlr = status.getType("key:btReqResult", BluetoothManager.RFController.None);
			switch (rfCtrlr) {
			case None:
			case Sprite:
			case Glenlivet:
				HubSetupManager.getHubIP();
				break;
			case Juniper:
				// Juniper hubs need a firmware check before setup continues
				SDKManager.registerAsyncObserver(EventType.BTGetFwStatus, this, true);
				HubSetupManager.getFwStatus();
				break;		
			}
			break;			
		case BTGetFwStatus:
			SDKManager.unRegisterAsyncObserver(EventType.BTGetFwStatus, this);
			@SuppressWarnings("unchecked")
			HashMap<String, String> networkState = (HashMap<String, String>)status.getType("key:btReqResult");
			// A null status map ends the chain here, with no further request sent.
			if (networkState != null) {
				String firmwareVersion = null;
				if (networkState.containsKey("btHub:Firmware")) {
					firmwareVersion = networkState.get("btHub:Firmware");
				}
				// A map with no firmware entry passes null here. Only a result of -1 against the
				// 3.11.29 threshold ends setup as not supported; any other result goes on to the
				// IP query.
				if(Utils.compareVersions("3.11.29", firmwareVersion)== -1) {
					launchNotSupportedActivity();
				} else {
					HubSetupManager.getHubIP();
				}
			}
			break;
			
		case BTGetHubIP:
			String ipAddress = status.getString("key:btReqResult", "");
			// When preloading is on, the session's setup web view loads the same URL that
			// launchSetup builds from the same IP, hub name and suffix.
			if(SetupChannelSelector.isPreloadingEnabled(this)) {
				String url = mSession.getURL(ipAddress, "Harmony Hub", "&createAccount");
				Logger.debug("SetupWiFiConnectedActivity", "launchNameHubScreen", "url=" + url);
				WebView setupView = mSession.getSetupView();
				setupView.loadUrl(url);
			}
			launchSetup(ipAddress);
			break;
		default:
			break;	
		}
	}

	@Override
	public void onError(EventType event, AsyncEventMessage error) {
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		SDKManager.unRegisterAsyncObserver(EventType.BTIsHubProvisioned, this);
		SDKManager.unRegisterAsyncObserver(EventType.BTGetHubIP, this);
		SDKManager.unRegisterAsyncObserver(EventType.BTGetRFController, this);
	}
	
	@Override
	public void onBackPressed(){
		setResult(2);
		finish();
	}
	
	@Override
	protected void onActivityResult(
			int requestCode,
			int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode,
				data);
		// Results 6, 7 and 9 from a child screen are forwarded unchanged with their data, while 10
		// restarts the chain at the RF controller query.
		switch (resultCode) {
		case 6:
			setResult(resultCode, data);
			finish();
			break;
		case 7:
			setResult(resultCode, data);
			finish();
			break;
		case 9:
			setResult(resultCode, data);
			finish();
			break;
		case 10:
			HubSetupManager.getRFController();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Starts the unsupported-firmware screen, sets result 7, then unpairs and closes Bluetooth
	 * before finishing.
	 */
	public void launchNotSupportedActivity() {
		Intent hubSetupIntent = new Intent(SetupWiFiConnectedActivity.this, SetupFirmwareUpdateNotSupportedActivity.class);
		startActivity(hubSetupIntent);
		setResult(7);
		BluetoothManager.unPair();
		BluetoothManager.close();
		finish();
	}
	
	/**
	 * Builds the setup URL from the hub IP with the fixed name Harmony Hub and the &createAccount
	 * suffix. It returns the URL and the name under key:SetupURL and key:SetupHubName with result
	 * 9.
	 */
	private void launchSetup(final String ipAddress) {
		String hubName = "Harmony Hub";
		String url = mSession.getURL(ipAddress, hubName, "&createAccount");
		Logger.debug("SetupNameHubActivity", "launchSetup", "url=" + url);
		Intent browserIntent = new Intent();
		browserIntent.putExtra("key:SetupURL", url);
		browserIntent.putExtra("key:SetupHubName", hubName);
		setResult(9, browserIntent);
		finish();
	}
}
