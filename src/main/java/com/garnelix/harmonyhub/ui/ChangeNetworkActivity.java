/*
 * Checks whether the phone can reach the active hub and sends the user on based on the result.
 * onCreate hides the troubleshooting image and both buttons, then starts a PingTask with the hub's
 * host address and SSID. onReciveResult either moves on to ConnectingToHubActivity on SUCCESS or
 * shows the troubleshooting views through updateUI. The change-hub-Wi-Fi button opens a
 * Bluetooth-based screen whose result code returns in onActivityResult; result code 3 starts an
 * asynchronous hub state read whose answer lands in onComplete. mHub and mExtras are set in
 * onCreate and read by these later callbacks, so those callbacks assume onCreate got past the
 * abort check.
 */
package com.garnelix.harmonyhub.ui;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.common.BaseActivity;
import com.garnelix.harmonyhub.sdk.AsyncEventMessage;
import com.garnelix.harmonyhub.sdk.HubSetupManager;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.PingTask;
import com.garnelix.harmonyhub.sdk.SDKConstants;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sdk.imp.BluetoothManager;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;
import com.garnelix.harmonyhub.ui.diagnostics.WiFiDiagnosticsTurnOnBTActivity;
import com.garnelix.harmonyhub.ui.setup.SetupFirmwareUpdateNotSupportedActivity;
import com.garnelix.harmonyhub.ui.setup.SetupWiFiPasswordActivity;

import java.util.HashMap;

import androidx.lifecycle.viewmodel.CreationExtras;

public class ChangeNetworkActivity extends BaseActivity implements PingTask.IPingTaskNotificaton {
    private ProgressBar mProgressBar;
    private ImageView mImageView;
    private Button mBtnChangeHubWiFi;
    private Button mBtnOpenNwSettings;
    IHub mHub;
    Bundle mExtras;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mShowMenu = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_network);

        if (getTitleBar() != null) {
            getTitleBar().setTitle(R.string.CHKNW_CheckNetwork)
                    .setBgColor(getResources().getColor(R.color.titlebar_bg_color))
                    .setTitleColor(getResources().getColor(R.color.white))
                    .setDividerLineColor(getResources().getColor(R.color.title_divider_line_bgcolor))
                    .setLeftIcon(R.drawable.arrow_back_white)
                    .build();
        }
        setStatusBarColor(getResources().getColor(R.color.titlebar_bg_color));

        // Title bar and status bar styling run even when the base class asks to abort, but
        // everything after this return is skipped, leaving the views, mExtras and mHub unset.
        if (mShouldAbort) {
            return;
        }

        mExtras = getIntent().getExtras();
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
        mImageView = (ImageView) findViewById(R.id.CHGNW_troubleshooting_hub);
        mBtnChangeHubWiFi = (Button) findViewById(R.id.CHGNW_ChangeWiFiBtn);
        mBtnOpenNwSettings = (Button) findViewById(R.id.CHGNW_OpenNwSettingsBtn);
        // The result views start hidden, so only the progress bar shows while the ping runs;
        // updateUI reveals them when the check fails.
        mImageView.setVisibility(View.INVISIBLE);
        mBtnChangeHubWiFi.setVisibility(View.INVISIBLE);
        mBtnOpenNwSettings.setVisibility(View.INVISIBLE);
        mHub = mSession.getActiveHub();
        // This activity is passed as the listener, so the outcome comes back through
        // onReciveResult.
        PingTask pingTask = new PingTask(this);
        pingTask.execute(mHub.getHubInfo().getHostAddress(), mHub.getHubInfo().getSsid());
    }

    @Override
    public void onReciveResult(SDKConstants.Result result) {
        mProgressBar.setVisibility(View.GONE);
        // DIFFERENT_NETWORKS, FAILED and ERROR all lead to the same troubleshooting view, while
        // SUCCESS leaves for the connecting screen; the progress bar is hidden in every case.
        switch (result) {
            case DIFFERENT_NETWORKS:
            case FAILED:
            case ERROR:
                updateUI();
                break;
            case SUCCESS:
                navigateConnectScreen(false, mHub.getHubInfo().getConnectionType());
                break;
        }
    }

    /**
     * Builds the intent from Utils.getLocalTransport applied to the hub firmware version, tags it
     * with this class's simple name as source and has_connection false, then finishes so back does
     * not return here.
     */
    private void navigateConnectScreen(boolean b, int connectionType) {
        int local = Utils.getLocalTransport(mHub.getHubInfo().getFWVersion());
        Intent connectIntent = new Intent(ChangeNetworkActivity.this, ConnectingToHubActivity.class);
        connectIntent.putExtra("source", ChangeNetworkActivity.this.getClass().getSimpleName());
        connectIntent.putExtra("connection_type", local);
        connectIntent.putExtra("has_connection", false);
        startActivity(connectIntent);
        this.finish();
    }

    private void updateUI() {
        mImageView.setVisibility(View.VISIBLE);
        // The change-hub-Wi-Fi button appears only when the session network state equals 1;
        // onResume hides it again if that state no longer holds.
        mBtnChangeHubWiFi.setVisibility(mSession.getNetworkState() == 1 ? View.VISIBLE : View.GONE);
        mBtnOpenNwSettings.setVisibility(View.VISIBLE);

        // Both names are normalised so that null becomes an empty string; the message takes the
        // hub network first and the phone SSID second.
        String ssid = checkIfEmpty(mSession.getSsid());
        String hubNetwork = getIntent().getStringExtra("hub_network");
        hubNetwork = checkIfEmpty(hubNetwork);

        ((TextView) findViewById(R.id.CHGNW_InstructionText)).setText(getString(R.string.CHKNW_CheckNetworkMsg, hubNetwork, ssid));

        mBtnChangeHubWiFi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With Bluetooth on, the activity registered under KEY_WifiDiagBtPair starts with
                // request code 1009 and its result is handled in onActivityResult; with Bluetooth
                // off, the turn-on-Bluetooth screen opens without expecting a result.
                if (BluetoothManager.isBluetoothEnabled()) {
                    Class<?> activity = mSession.getActivity(getString(R.string.KEY_WifiDiagBtPair));
                    Intent wifiDiagBtTurnOn = new Intent(ChangeNetworkActivity.this, activity);
                    startActivityForResult(wifiDiagBtTurnOn, 1009);
                } else {
                    Intent i = new Intent(ChangeNetworkActivity.this, WiFiDiagnosticsTurnOnBTActivity.class);
                    startActivity(i);
                }
            }
        });

        mBtnOpenNwSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the system Wi-Fi picker and closes this screen, so the ping does not run
                // again here when the user comes back.
                Intent i = new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK);
                startActivity(i);
                finish();
            }
        });
        // Bluetooth is set up once the troubleshooting options are shown; onResume repeats this
        // only if it is not yet initialized.
        BluetoothManager.initialize();
    }

    /**
     * Returns "" for null or empty input and any other text unchanged, e.g. null gives "" and
     * "Home" gives "Home".
     */
    private String checkIfEmpty(String text) {
        return TextUtils.isEmpty(text) ? "" : text;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        mSession.showHubListScreen(this, true);
        this.finish();
    }

    /**
     * Opens an analytics session that onStop closes, keeping the two calls paired for each visible
     * period.
     */
    @Override
    public void onStart() {
        AnalyticsManager.startFlurrySession(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        AnalyticsManager.stopFlurrySession(this);
        super.onStop();
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches on the result code alone, whatever the request code was: 5 returns to the hub
        // list, 4 opens the firmware-not-supported screen with request 1031, 3 starts the
        // Bluetooth state read, and any other code does nothing.
        switch (resultCode) {
            case 5:
                mSession.showHubListScreen(this, true);
                this.finish();
                break;
            case 4:
                startActivityForResult(new Intent(this, SetupFirmwareUpdateNotSupportedActivity.class), 1031);
                break;
            case 3:
                // read the hub's state over Bluetooth; the answer arrives in onComplete
                SDKManager.registerAsyncObserver(SDKManager.EventType.BTGetStateDigest, this, true);
                HubSetupManager.getStateDigest(false);
                break;
        }
    }

    /**
     * The observer is removed before the result is acted on, so later BTGetStateDigest events are
     * not handled by this activity.
     */
    @Override
    public void onComplete(SDKManager.EventType event, AsyncEventMessage asyncEventMessage) {
        HashMap<String, SDKManager.EventType> response = new HashMap<String, SDKManager.EventType>();
        response.put("response", event);
        Logger.debug("SetupBTPairingActivity", "onComplete", "event=", response);
        Intent i = null;
        switch (event) {
            case BTGetStateDigest:
                HashMap<String, String> resultHash = (HashMap<String, String>) asyncEventMessage.getType("key:btReqResult");
                SDKManager.unRegisterAsyncObserver(SDKManager.EventType.BTGetStateDigest, this);
                // Goes to the Wi-Fi password screen only when the hub reports itself provisioned,
                // has a non-empty IP and sits on a network whose name differs from the phone's
                // SSID. For example, provisioned true with an IP set but the same network name as
                // the phone falls through to the hub list.
                if ((resultHash != null) && resultHash.containsKey("btHub:IsProvisioned") &&
                        Boolean.parseBoolean(resultHash.get("btHub:IsProvisioned")) &&
                        resultHash.containsKey("btNetwork:IP") && resultHash.get("btNetwork:IP").length() > 0 &&
                        resultHash.containsKey("btNetwork:Name") && !resultHash.get("btNetwork:Name").equals(mSession.getSsid())) {
                    i = new Intent(ChangeNetworkActivity.this, SetupWiFiPasswordActivity.class);
                    if ((mExtras != null) && (mExtras.getString("nonSetupFlow") != null)) {
                        i.putExtra("nonSetupFlow", "nonSetupFlow");
                    }
                }
                if (i != null)
                    ChangeNetworkActivity.this.startActivity(i);
                else
                    mSession.showHubListScreen(ChangeNetworkActivity.this, false);
                // Both branches leave this screen, whether the next stop is the password screen or
                // the hub list.
                ChangeNetworkActivity.this.finish();
                break;
        }
    }

    /**
     * Supplies empty ViewModel creation extras instead of the defaults built from this activity
     * and its intent.
     */
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume because the network state can change while another screen is in
        // front.
        if (mSession.getNetworkState() != 1) {
            mBtnChangeHubWiFi.setVisibility(View.GONE);
        }
        if (!BluetoothManager.isInitialized()) {
            BluetoothManager.initialize();
        }
    }
}
