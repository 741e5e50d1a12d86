/*
 * Shows a Wi-Fi diagnostics screen that compares the phone's network with the hub's and records
 * the same findings in a JSON message for Loggly. onCreate registers for three SDK events and asks
 * for the hub's state digest. When the digest arrives as a string map, updateUI() fills the status
 * rows, chooses which buttons stay visible, and then the hub's scanned networks are requested.
 * Their arrival runs updateUI(networks), which adds the hub's signal strength and posts the
 * message. This request order makes sure the map is set before the network result is read, and a
 * null digest closes the screen.
 */
package com.garnelix.harmonyhub.ui.diagnostics;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseActivity;
import com.garnelix.harmonyhub.data.WiFiNetwork;
import com.garnelix.harmonyhub.sdk.AsyncEventMessage;
import com.garnelix.harmonyhub.sdk.HubSetupManager;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.Loggly;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.ui.setup.SetupWiFiPasswordActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import json.JsonException;
import json.JsonObject;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.CreationExtras.Empty;

public class WiFiDiagnosticsActivity extends BaseActivity {

    /**
     * Hub state from the digest, keyed by strings such as "btNetwork:Name"; it stays null until
     * BTGetStateDigest completes.
     */
    private HashMap<String, String> mNetworkState;
    /**
     * The next button starts hidden and the log button shown; updateUI() changes these flags when
     * a check fails.
     */
    private boolean mDisplayNextBtn = false;
    private boolean mDisplayLogBtn = true;
    private Button mSendLogBtn;
    private Button mNextBtn;
    /**
     * Collects findings from both updateUI overloads; it is posted to Loggly and also handed as
     * text to the log submission screen.
     */
    private JsonObject mLogglyMessage;

    /**
     * Each check sets a text row and a matching message key. A missing hub IP, missing firmware,
     * network mismatch or unconnected hub hides the send-log button, and the last two also reveal
     * the next button. A JsonException from put skips every later step, including the button
     * visibility and click listeners set at the end.
     */
    private void updateUI() {
        try {
            if (mNetworkState.containsKey("btHub:Email")) {
                mLogglyMessage.put("User Account", mNetworkState.get("btHub:Email"));
            }
            if (mNetworkState.containsKey("btNetwork:IP") && (mNetworkState.get("btNetwork:IP").length() > 0)) {
                ((TextView) findViewById(R.id.WIFIDIAG_HubIPAddressStatus)).setText(mNetworkState.get("btNetwork:IP"));
                mLogglyMessage.put("Hub IP", mNetworkState.get("btNetwork:IP"));
            } else {
                ((TextView) findViewById(R.id.WIFIDIAG_HubIPAddressStatus)).setText(getString(R.string.WIFIDIAG_NA));
                mDisplayLogBtn = false;
            }
            if (mNetworkState.containsKey("btHub:IsFwUpdateAvailable")) {
                // parseBoolean accepts "true" in any letter case; any other text leaves the
                // firmware hint hidden.
                if (Boolean.parseBoolean(mNetworkState.get("btHub:IsFwUpdateAvailable")) == true) {
                    ((TextView) findViewById(R.id.WIFIDIAG_HubFwVersionInst)).setVisibility(View.VISIBLE);
                }
                mLogglyMessage.put("Is Firmware update Available", mNetworkState.get("btHub:IsFwUpdateAvailable"));
            } else {
                // When the key is absent the field is still written, as "false".
                mLogglyMessage.put("Is Firmware update Available", "false");
            }
            if (mNetworkState.containsKey("btHub:Firmware")) {
                ((TextView) findViewById(R.id.WIFIDIAG_HubFwVersionStatus)).setText(mNetworkState.get("btHub:Firmware"));
                mLogglyMessage.put("Hub Fw", mNetworkState.get("btHub:Firmware"));
            } else {
                ((TextView) findViewById(R.id.WIFIDIAG_HubFwVersionStatus)).setText(getString(R.string.WIFIDIAG_NA));
                mLogglyMessage.put("Hub Fw", getString(R.string.WIFIDIAG_NA));
                mDisplayLogBtn = false;
            }
            ((TextView) findViewById(R.id.WIFIDIAG_DEV_WiFiConnStatus)).setText(mSession.getSsid());
            mLogglyMessage.put("Device Network", mSession.getSsid());
            WifiManager wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int rssi = wifiInfo.getRssi();
            // Bands on the phone's RSSI in dBm: -70 or lower is weak and shows a hint, above -70
            // up to -50 is medium, and above -50 is strong. For example, -60 reads medium.
            if(rssi <= -70){
                ((TextView) findViewById(R.id.WIFIDIAG_DEV_WiFiStrengthStatus)).setText(getString(R.string.WIFIDIAG_Weak));
                mLogglyMessage.put("Device Network Strength", getString(R.string.WIFIDIAG_Weak));
                ((TextView) findViewById(R.id.WIFIDIAG_DEV_WiFiStrengthStatusInst)).setVisibility(View.VISIBLE);
            }
            else if(rssi > -70 && rssi <= -50){
                ((TextView) findViewById(R.id.WIFIDIAG_DEV_WiFiStrengthStatus)).setText(getString(R.string.WIFIDIAG_Medium));
                mLogglyMessage.put("Device Network Strength", getString(R.string.WIFIDIAG_Medium));
            }
            else if(rssi > -50){
                ((TextView) findViewById(R.id.WIFIDIAG_DEV_WiFiStrengthStatus)).setText(getString(R.string.WIFIDIAG_Strong));
                mLogglyMessage.put("Device Network Strength", getString(R.string.WIFIDIAG_Strong));
            }
			/* Same Network true/false? */
            if (mNetworkState.containsKey("btNetwork:Name") && mSession.getSsid().equalsIgnoreCase(mNetworkState.get("btNetwork:Name"))) {
                ((TextView) findViewById(R.id.WIFIDIAG_SameNwStatus)).setText(getString(R.string.WIFIDIAG_YES));
                mLogglyMessage.put("Same Network", getString(R.string.WIFIDIAG_YES));
            } else {
                ((TextView) findViewById(R.id.WIFIDIAG_SameNwStatus)).setText(getString(R.string.WIFIDIAG_NO));
                ((TextView) findViewById(R.id.WIFIDIAG_SameNwStatusInst)).setVisibility(View.VISIBLE);
                mLogglyMessage.put("Same Network", getString(R.string.WIFIDIAG_NO));
                mNextBtn.setText(getString(R.string.WIFIDIAG_ChangeHubWiFi));
                mDisplayNextBtn = true;
                mDisplayLogBtn = false;
            }
			/* Hub Connected to Wi-Fi? */
            if (mNetworkState.containsKey("btNetwork:Name") && (mNetworkState.get("btNetwork:Name").length() > 0)) {
                ((TextView) findViewById(R.id.WIFIDIAG_HUB_WiFiConnStatus)).setText(mNetworkState.get("btNetwork:Name"));
                ((TextView) findViewById(R.id.WIFIDIAG_HUB_WiFiConfigStatus)).setText(getString(R.string.WIFIDIAG_YES));
                mLogglyMessage.put("Hub Network Name", mNetworkState.get("btNetwork:Name"));
            } else {
                ((TextView) findViewById(R.id.WIFIDIAG_HUB_WiFiConnStatus)).setText(getString(R.string.WIFIDIAG_NotConn));
                ((TextView) findViewById(R.id.WIFIDIAG_HUB_WiFiConfigStatus)).setText(getString(R.string.WIFIDIAG_NO));
                mLogglyMessage.put("Hub Network", getString(R.string.WIFIDIAG_NotConn));
                // This overwrites the mismatch label, so for a hub with no network name the button
                // offers configuration rather than a change.
                mNextBtn.setText(getString(R.string.WIFIDIAG_ConfigureHubWiFi));
                mDisplayNextBtn = true;
                mDisplayLogBtn = false;
            }

            if(!mDisplayNextBtn) {
                mNextBtn.setVisibility(View.GONE);
            }
            if(!mDisplayLogBtn) {
                mSendLogBtn.setVisibility(View.GONE);
            }

            // Both buttons call finish, which takes this screen off the back stack.
            mNextBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(WiFiDiagnosticsActivity.this, SetupWiFiPasswordActivity.class);
                    startActivity(intent);
                    finish();
                }
            });

            mSendLogBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(WiFiDiagnosticsActivity.this, WiFiDiagnosticsSubmitHubLogActivity.class);
                    // The message is serialized at click time, so it only carries the hub strength
                    // if updateUI(networks) has already run.
                    intent.putExtra("LogglyMsg",mLogglyMessage.toString());
                    startActivity(intent);
                    finish();
                }
            });


        }
        catch(JsonException e){
            e.printStackTrace();
        }
    }

    /**
     * Takes the first scanned network whose SSID matches the hub's network name, ignoring case,
     * and grades its signalStrength: 100 or less is weak, 101 to 180 is medium, and above 180 is
     * strong, so 150 reads medium. If nothing matches, the strength row and its key stay unset.
     * Unless a JsonException is thrown, the message is posted whether or not a match was found.
     */
    private void updateUI(ArrayList<WiFiNetwork> networks){
        try {
            /* Wi-Fi Strength */
            if (mNetworkState.containsKey("btNetwork:Name") && (mNetworkState.get("btNetwork:Name").length() > 0)) {
                WiFiNetwork wiFiNetwork = null;
                Iterator<WiFiNetwork> it = networks.iterator();
                while (it.hasNext()){
                    WiFiNetwork candidate = it.next();
                    if (candidate.ssid.equalsIgnoreCase(mNetworkState.get("btNetwork:Name"))) {
                        wiFiNetwork = candidate;
                        break;
                    }
                }
                if(wiFiNetwork != null) {
                    int strengthOfSsid = Integer.valueOf(wiFiNetwork.signalStrength);
                    if (strengthOfSsid <= 100) {
                        ((TextView) findViewById(R.id.WIFIDIAG_HUB_WiFiStrengthStatus)).setText(getString(R.string.WIFIDIAG_Weak));
                        ((TextView) findViewById(R.id.WIFIDIAG_HUB_WiFiStrengthStatusInst)).setVisibility(View.VISIBLE);
                        mLogglyMessage.put("Hub Network Strength", getString(R.string.WIFIDIAG_Weak));
                    } else if (strengthOfSsid > 100 && strengthOfSsid <= 180) {
                        ((TextView) findViewById(R.id.WIFIDIAG_HUB_WiFiStrengthStatus)).setText(getString(R.string.WIFIDIAG_Medium));
                        mLogglyMessage.put("Hub Network Strength", getString(R.string.WIFIDIAG_Medium));
                    } else {
                        ((TextView) findViewById(R.id.WIFIDIAG_HUB_WiFiStrengthStatus)).setText(getString(R.string.WIFIDIAG_Strong));
                        mLogglyMessage.put("Hub Network Strength", getString(R.string.WIFIDIAG_Strong));
                    }
                }
            } else {
                ((TextView) findViewById(R.id.WIFIDIAG_HUB_WiFiStrengthStatus)).setText(getString(R.string.WIFIDIAG_NA));
                mLogglyMessage.put("Hub Network Strength", getString(R.string.WIFIDIAG_NA));
            }
			/* Post log message to Loggly */
            Loggly.post(this, "E0014", "Hub Wi-Fi Diagnostics Result", "", "warning", mLogglyMessage);
            Logger.info(this.getClass().getSimpleName(), "Loggly Message", mLogglyMessage.toString());

        } catch (JsonException e) {
            e.printStackTrace();
        }
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        // View-model factories for this activity receive empty creation extras.
        return Empty.INSTANCE;
    }

    @Override
    public void onBackPressed() {
        // Back opens the hub list and closes this screen instead of returning to the previous
        // screen.
        mSession.showHubListScreen(this, true);
        finish();
    }

    @Override
    public void onComplete(SDKManager.EventType eventType,AsyncEventMessage message) {
        // The base class handles every event before the switch; other event types, including
        // BTSendHubLog, go only there.
        super.onComplete(eventType,message);
        switch(eventType){
            case BTGetWiFiNetwork: {
           		updateUI((ArrayList<WiFiNetwork>) message.getType("key:btReqResult"));
           	}
           	break;
            case BTGetStateDigest: {
           		mNetworkState = (HashMap<String, String>) message.getType("key:btReqResult");
			
		   		if(mNetworkState != null){
			    	updateUI();
			    	// The network scan is requested only after the map is stored, so
			    	// updateUI(networks) can read it.
			    	HubSetupManager.getWiFiNetworks(false);
		    	}else{
		    		// Without a digest there is nothing to show, so the screen closes.
		    		finish();
		    	}
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        this.mShowMenu = false;
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.bt_wifi_diagnostics);

        if (this.getTitleBar() != null) {
            this.getTitleBar().setBgColor(this.getResources().getColor(R.color.titlebar_bg_color))
                    .setTitle(R.string.WIFIDIAG_Title)
                    .setTitleColor(this.getResources().getColor(R.color.white))
                    .setDividerLineColor(this.getResources().getColor(R.color.title_divider_line_bgcolor))
                    .build();
        }

        this.setStatusBarColor(this.getResources().getColor(R.color.titlebar_bg_color));

        // When mShouldAbort is set, the method stops here, before any buttons are looked up, any
        // observers are registered or any requests are sent.
        if (mShouldAbort) {
            return;
        }

        mNextBtn = (Button) findViewById(R.id.WIFI_NextBtn);
        mSendLogBtn = (Button) findViewById(R.id.WIFI_SendLogBtn);
        mLogglyMessage = new JsonObject();
        // Observers are registered before the requests are sent, and onDestroy unregisters the
        // same three.
        SDKManager.registerAsyncObserver(SDKManager.EventType.BTGetWiFiNetwork, this, true);
        SDKManager.registerAsyncObserver(SDKManager.EventType.BTSendHubLog, this, true);
        SDKManager.registerAsyncObserver(SDKManager.EventType.BTGetStateDigest, this, true);

        // The digest reply starts the chain in onComplete, while the hub log post runs alongside
        // it.
        HubSetupManager.getStateDigest(false);
        HubSetupManager.postHubLog();
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		SDKManager.unRegisterAsyncObserver(SDKManager.EventType.BTGetWiFiNetwork, this);
		SDKManager.unRegisterAsyncObserver(SDKManager.EventType.BTSendHubLog, this);
		SDKManager.unRegisterAsyncObserver(SDKManager.EventType.BTGetStateDigest, this);
	}
}
