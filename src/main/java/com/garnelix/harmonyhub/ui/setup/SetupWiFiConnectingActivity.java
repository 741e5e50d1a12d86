/*
 * Drives the hub's Wi-Fi step of setup over Bluetooth: it sends the chosen network to the hub,
 * then reacts to a chain of SDK async events that ends in a setup URL returned to the caller. Each
 * SDK request's answer arrives in onComplete, which issues the next request: Wi-Fi set, Wi-Fi
 * status, ping, provisioning check, RF controller type, an optional firmware check, then hub IP.
 * PingTask reports through onReciveResult, which moves the chain on or opens a problem screen.
 * Results from those screens come back through onActivityResult, which either passes the code up
 * and finishes or resumes the chain. Any SDK error goes to the unable-to-connect screen.
 */
package com.garnelix.harmonyhub.ui.setup;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.common.BaseBluetoothActivity;
import com.garnelix.harmonyhub.common.SetupChannelSelector;
import com.garnelix.harmonyhub.data.WiFiNetwork;
import com.garnelix.harmonyhub.sdk.AsyncEventMessage;
import com.garnelix.harmonyhub.sdk.HubSetupManager;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.PingTask;
import com.garnelix.harmonyhub.sdk.SDKConstants;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sdk.imp.BluetoothManager;

import java.util.HashMap;

import logitech.HarmonyTextView;

public class SetupWiFiConnectingActivity extends BaseBluetoothActivity implements PingTask.IPingTaskNotificaton {
    private HarmonyTextView mConnectingText;
    private WiFiNetwork mSelectedNtw;
    /**
     * True when launched with "kay:flurry" set to true; it only decides which analytics event
     * records a successful Wi-Fi configuration.
     */
    private boolean connectFailedPrev = false;
    /**
     * Launch extras, kept so onReciveResult can detect the "nonSetupFlow" marker.
     */
    private Bundle mExtras = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mShowMenu = false;
        mShowTitleBar = false;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setup_wifi_connecting);

        // When the base class flags an abort, the screen returns result 6 and closes without
        // reading any extras.
        if (mShouldAbort) {
            setResult(6);
            finish();
        } else {
            Intent intent = getIntent();
            mExtras = intent.getExtras();
            mSelectedNtw = (WiFiNetwork) intent.getParcelableExtra("key:CurrWiFiNtw");
            mConnectingText = (HarmonyTextView) findViewById(R.id.STPWIFICONNECTING_ConnectingText);
            // The launch intent must carry a WiFiNetwork under "key:CurrWiFiNtw"; its ssid fills
            // the connecting text.
            mConnectingText.setText(getString(R.string.BTCONN_Connecting, mSelectedNtw.ssid));

            if (intent.hasExtra("kay:flurry")) {
                connectFailedPrev = intent.getBooleanExtra("kay:flurry", false);
            }
            // This observer is registered before setWiFiNetwork so the completion event cannot
            // arrive unobserved; the other three events are only requested later in the chain.
            SDKManager.registerAsyncObserver(SDKManager.EventType.BTSetWiFiNetwork, this, true);
            HubSetupManager.setWiFiNetwork(mSelectedNtw);
            SDKManager.registerAsyncObserver(SDKManager.EventType.BTIsHubProvisioned, this, true);
            SDKManager.registerAsyncObserver(SDKManager.EventType.BTGetRFController, this, true);
            SDKManager.registerAsyncObserver(SDKManager.EventType.BTGetHubIP, this, true);

            if (mSession.getHandheldType()) {
                setbackgroundTransparent(R.id.STPWIFICONNECTING_InnerLayout);
            }
        }

    }

    @Override
    protected void onStart() {
        AnalyticsManager.startFlurrySession(this);

        super.onStart();
    }

    @Override
    protected void onStop() {
        AnalyticsManager.stopFlurrySession(this);

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the four observers from onCreate are removed here; BTGetWiFiStatus and
        // BTGetFwStatus are removed in onComplete when their answer arrives.
        SDKManager.unRegisterAsyncObserver(SDKManager.EventType.BTIsHubProvisioned, this);
        SDKManager.unRegisterAsyncObserver(SDKManager.EventType.BTGetHubIP, this);
        SDKManager.unRegisterAsyncObserver(SDKManager.EventType.BTGetRFController, this);
        SDKManager.unRegisterAsyncObserver(SDKManager.EventType.BTSetWiFiNetwork, this);
    }

    /**
     * Back is ignored so the hub configuration cannot be abandoned midway.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Called when the home wifi network has been configured.
     *
     * @param ntwCfgResult The result of configuring for Wi-Fi
     */
    private void onWiFiNetworkConnect(boolean ntwCfgResult) {
        // On success the hub's Wi-Fi state is requested next, and the answer arrives as
        // BTGetWiFiStatus; on failure the unable-to-connect screen opens under request 1020.
        if (ntwCfgResult) {
            if (connectFailedPrev) {
                // Log an event to flurry that retry has succeeded.
                AnalyticsManager.genericLogEvent(this.getResources().getString(R.string.FLURRY_Setup_wifi_connect_after_fail));
            } else {
                // Log an event to flurry that network is setup.
                AnalyticsManager.genericLogEvent(this.getResources().getString(R.string.FLURRY_Setup_wifi_setup));
            }

            // Registered just before the request and removed on its first answer, so each call
            // handles one status.
            SDKManager.registerAsyncObserver(SDKManager.EventType.BTGetWiFiStatus, this, true);
            HubSetupManager.getWiFiState();
        } else {
            AnalyticsManager.genericLogEvent(this.getResources().getString(R.string.FLURRY_Setup_wifi_conn_failed));

            Intent connIssueIntent = new Intent(this, SetupUnabletoConnectActivity.class);
            connIssueIntent.putExtra("key:CurrWiFiNtw", mSelectedNtw);
            startActivityForResult(connIssueIntent, 1020);
        }
    }

    @Override
    public void onComplete(SDKManager.EventType event, AsyncEventMessage status) {
        // The order of the chain is fixed by which request each case issues: Wi-Fi set leads to
        // status, status to ping, ping success to provisioning, then RF controller, then firmware
        // or IP.
        switch (event) {
            case BTSetWiFiNetwork:
                onWiFiNetworkConnect(true);
                break;

            case BTGetWiFiStatus:
                SDKManager.unRegisterAsyncObserver(SDKManager.EventType.BTGetWiFiStatus, this);
                @SuppressWarnings("unchecked")
                HashMap<String, String> networkState = (HashMap<String, String>) status.getType("key:btReqResult");

                // If the status holds no IP, or the IP is empty, no ping is started and the
                // connection issue screen is shown instead.
                if (networkState != null && !TextUtils.isEmpty(networkState.get("btNetwork:IP"))) {
                    String hubIp = networkState.get("btNetwork:IP");
                    String hubSsid = networkState.get("btNetwork:Name");
                    // The ping takes the hub IP and SSID, and its outcome comes back through
                    // onReciveResult.
                    new PingTask(SetupWiFiConnectingActivity.this).execute(hubIp, hubSsid);//checking network and hubIP availability
                } else {
                    onReciveResult(SDKConstants.Result.ERROR);
                }
                break;

            case BTIsHubProvisioned:
                // A missing result counts as not provisioned, so the RF controller query follows.
                boolean isProvisioned = status.getBoolean("key:btReqResult", false);

                if (isProvisioned) {
                    launchHubConfiguredScreen();
                } else {
                    HubSetupManager.getRFController();
                }
                break;

            case BTGetRFController:
                // A missing result defaults to None, which goes straight to the IP request.
                // Controller values not listed below issue no further request.
                BluetoothManager.RFController rfCtrlr = status.getType("key:btReqResult", BluetoothManager.RFController.None);
                switch (rfCtrlr) {
                    case None:
                    case Glenlivet:
                    case Sprite:
                        HubSetupManager.getHubIP();
                        break;

                    case Juniper:
                        // Only Juniper hubs have their firmware checked before the IP request.
                        SDKManager.registerAsyncObserver(SDKManager.EventType.BTGetFwStatus, this, true);
                        HubSetupManager.getFwStatus();
                        break;

                    default:
                        break;
                }
                break;

            case BTGetFwStatus:
                SDKManager.unRegisterAsyncObserver(SDKManager.EventType.BTGetFwStatus, this);
                @SuppressWarnings("unchecked")
                HashMap<String, String> nwtate = (HashMap<String, String>) status.getType("key:btReqResult");
                // With no firmware map, no further request is made.
                if (nwtate != null) {
                    // Stays null when the map lacks "btHub:Firmware", and is passed to
                    // compareVersions unchanged.
                    String firmwareVersion = null;
                    if (nwtate.containsKey("btHub:Firmware")) {
                        firmwareVersion = nwtate.get("btHub:Firmware");
                    }

                    String minimumOTASupportedVersion = "3.11.29";
                    if (com.garnelix.harmonyhub.sdk.imp.util.Utils.compareVersions(minimumOTASupportedVersion, firmwareVersion) == -1) {//firmware update not supported for this hub
                        launchNotSupportedActivity();
                    } else {
                        HubSetupManager.getHubIP();
                    }
                }
                break;

            case BTGetHubIP:
                // An absent IP becomes an empty string, which still reaches launchSetup.
                String ipAddress = status.getString("key:btReqResult", "");

                // With preloading on, the setup URL is also loaded into the session's web view
                // before the result is returned.
                if (SetupChannelSelector.isPreloadingEnabled(this)) {
                    String url = mSession.getURL(ipAddress, "Harmony Hub", "&createAccount");
                    Logger.debug("SetupWiFiConnectedActivity", "launchNameHubScreen", "url=" + url);

                    WebView setupView = mSession.getSetupView();
                    setupView.loadUrl(url);
                }

                launchSetup(ipAddress);
                break;
        }
    }
    /**
     * Opens the not-supported screen, returns result 7, unpairs and closes the Bluetooth link,
     * then finishes.
     */
    public void launchNotSupportedActivity() {
        Intent hubSetupIntent = new Intent(this,
                SetupFirmwareUpdateNotSupportedActivity.class);
        startActivity(hubSetupIntent);
        setResult(7);
        BluetoothManager.unPair();
        BluetoothManager.close();
        finish();
    }
    /**
     * Builds the setup URL from the hub IP, the fixed name "Harmony Hub" and "&createAccount". It
     * returns the URL and name to the caller under result 9.
     */
    private void launchSetup(String ipAddress) {
        String hubName = "Harmony Hub";

        String url = mSession.getURL(ipAddress, hubName, "&createAccount");
        Logger.debug("SetupNameHubActivity", "launchSetup", "url=" + url);

        Intent browserIntent = new Intent();
        browserIntent.putExtra("key:SetupURL", url);
        browserIntent.putExtra("key:SetupHubName", hubName);
        setResult(9, browserIntent);
        finish();
    }

    @Override
    public void onError(SDKManager.EventType event, AsyncEventMessage error) {
        // An error on any observed event, not just the Wi-Fi set, is treated as a failed
        // connection.
        onWiFiNetworkConnect(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("SetupWiFiConnectingActivity", "onActivityResult", "resultCode=" + resultCode);

        // Codes 2, 6, 7, 9, 11 and 12 are passed up with their data and end this screen. Code 10
        // resumes the chain at the RF controller query, and 13 opens the connected screen. Any
        // other code leaves this screen waiting.
        switch (resultCode) {
            case 2:
            case 6:
            case 7:
            case 9:
            case 11:
            case 12:
                setResult(resultCode, data);
                finish();
                break;

            case 10:
                HubSetupManager.getRFController();
                break;

            case 13:
                Intent connSuccIntent = new Intent(this, SetupWiFiConnectedActivity.class);
                connSuccIntent.putExtra("key:CurrWiFiNtw", mSelectedNtw);
                startActivityForResult(connSuccIntent, 1018);

        }
    }

    private void launchHubConfiguredScreen() {
        Intent hubCfgIntent = new Intent(this, SetupHubConfiguredActivity.class);
        startActivityForResult(hubCfgIntent, 1022);
    }

    @Override
    public void onReciveResult(SDKConstants.Result result) {
        switch (result) {
            case SUCCESS:

                // The marker is matched case-insensitively. In that flow a successful ping ends
                // here instead of continuing the setup chain.
                if(mExtras != null && mExtras.getString("nonSetupFlow") != null && mExtras.getString("nonSetupFlow").equalsIgnoreCase("nonSetupFlow")) {
                    Logger.info("SetupWiFiConnectingActivity.PingTask", "onPostExecute", "Hub Network changed to same as that of phone in Diagnositic flow. Raise Flurry Event here");

                    //Flurry tracking
                    try {
                        HashMap<String, String> parameters = new HashMap<String, String>();

                        //Mobile ID
                        String mobileId = mSession.getUniqueID();
                        parameters.put("mobile_id", mobileId);
                        AnalyticsManager.genericLogEvent(getString(R.string.FLURRY_Diagnosis_HubWifiChanged), parameters);
                    } catch (Exception e) {

                    }

                    setResult(7);
                    mSession.showHubListScreen(SetupWiFiConnectingActivity.this, false);
                    finish();
                    // Leaves the switch, so the provisioning check below is skipped.
                    break;
                }

                // The view and network are read again so the text shows the current-network
                // message before the provisioning check.
                mConnectingText = (HarmonyTextView) findViewById(R.id.STPWIFICONNECTING_ConnectingText);
                mSelectedNtw = (WiFiNetwork) getIntent().getParcelableExtra("key:CurrWiFiNtw");
                String homeNetworkText = getString(R.string.STPNWCONN_CurNWInfo, mSelectedNtw.ssid);
                mConnectingText.setText(homeNetworkText);

                // The answer arrives in onComplete as BTIsHubProvisioned.
                HubSetupManager.isHubProvisioned();
                break;

            case ERROR:
                Intent connIssueIntent = new Intent(this, SetupUnabletoConnectActivity.class);
                connIssueIntent.putExtra("key:CurrWiFiNtw", mSelectedNtw);
                startActivityForResult(connIssueIntent, 1020);
                break;

            // Both network mismatch screens use request 1019; only FAILED also passes the phone's
            // SSID and the chosen network.
            case DIFFERENT_NETWORKS:
                Intent connDiffNtwSameSsidIntent = new Intent(this, SetupDifferentNetworkSameSsidActivity.class);
                startActivityForResult(connDiffNtwSameSsidIntent, 1019);
                break;

            case FAILED:
                Intent connDiffNtwIntent = new Intent(this, SetupDifferentNetworkActivity.class);
                connDiffNtwIntent.putExtra("phonenetworkname", mSession.getSsid());
                connDiffNtwIntent.putExtra("key:CurrWiFiNtw", mSelectedNtw);
                startActivityForResult(connDiffNtwIntent, 1019);
                break;
        }
    }
}
