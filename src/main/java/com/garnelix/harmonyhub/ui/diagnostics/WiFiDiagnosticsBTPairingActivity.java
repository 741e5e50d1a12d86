/*
 * Pairs the phone with a hub over Bluetooth for Wi-Fi diagnostics, then walks the hub through a
 * fixed chain of Bluetooth requests. onCreate starts a setup video and calls checkPermissions,
 * which may show a disclosure dialog, request runtime permissions and route through the location
 * and Bluetooth turn-on screens before initialiseBT pairs with the session's device address. In
 * onComplete, each finished request unregisters its own event, registers the next one and sends
 * it: hub UID, provisioning, Wi-Fi state, firmware status, state digest, nonce and finally the
 * Wi-Fi network scan. A finished scan sets result 3 and closes the screen, while back press and
 * some errors set result 2.
 */
package com.garnelix.harmonyhub.ui.diagnostics;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.VideoView;

import androidx.fragment.app.FragmentManager;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.common.AppUtils;
import com.garnelix.harmonyhub.common.BaseBluetoothActivity;
import com.garnelix.harmonyhub.data.WiFiNetwork;
import com.garnelix.harmonyhub.sdk.AsyncEventMessage;
import com.garnelix.harmonyhub.sdk.HubSetupManager;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sdk.SDKManager.EventType;
import com.garnelix.harmonyhub.sdk.imp.BluetoothManager;
import com.garnelix.harmonyhub.sdk.imp.util.BTPermission;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;
import com.garnelix.harmonyhub.ui.bluetooth.LocationTurnOnActivity;
import com.garnelix.harmonyhub.util.VideoController;
import com.garnelix.harmonyhub.widget.TransparentProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;

import logitech.HarmonyDialog;

import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

public class WiFiDiagnosticsBTPairingActivity extends BaseBluetoothActivity {
    /**
     * Set only in initialiseBT and handed to BluetoothManager as the pair handler; a Handler built
     * with no arguments binds to the looper of the thread that creates it, here the main thread.
     */
    private Handler mHandler;
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult ignores results that
     * carry any other code.
     */
    private static final int BT_PERMISSIONS_REQUEST = 101;
    /**
     * Created on first use in showError and reused for later errors.
     */
    private HarmonyDialog mPairingFailedErrDialog =null;
    /**
     * Built in onCreate and used by onPause, onResume and onDestroy, so those methods expect it to
     * be non-null.
     */
    private VideoController         videoController;
    /**
     * Progress dialog created lazily by showDialog and hidden by dismissDialog; the same instance
     * is reused across the whole request chain.
     */
    private TransparentProgressDialog mProgDialog;

    //Asks for runtime permissions and starts bt initializations
    private void askPermissions(){
        // If any BLE permission from BTPermission is missing, the whole set is requested and
        // initialiseBT runs later from onRequestPermissionsResult; otherwise initialisation starts
        // at once.
        if (!hasPermissions()) {
            Logger.debug("WiFiDiagnosticsBTPairingActivity", "PERMISSIONS", "ActivityCompat.requestPermissions", null);
            ActivityCompat.requestPermissions(WiFiDiagnosticsBTPairingActivity.this, BTPermission.getBLEPermissions(), BT_PERMISSIONS_REQUEST);
        } else {
            Logger.debug("WiFiDiagnosticsBTPairingActivity", "PERMISSIONS", "All permissions are already granted", null);
            initialiseBT();
        }
    }
    /**
     * Picks the one permission that decides whether the disclosure dialog is needed:
     * BLUETOOTH_SCAN on Android 12 (API 31) and later, coarse location before that. If it is
     * granted, the disclosure is skipped, but askPermissions still checks the full BLE set.
     */
    private void checkPermissions() {
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? Manifest.permission.BLUETOOTH_SCAN :
                Manifest.permission.ACCESS_COARSE_LOCATION;

        if (ContextCompat.checkSelfPermission(SDKManager.getContext(),permission) != PackageManager.PERMISSION_GRANTED) {
            prominentDisclosureMSG();
        } else {
            askPermissions();
        }
    }

    private void prominentDisclosureMSG() {
        HarmonyDialog harmonyDialog= new HarmonyDialog(WiFiDiagnosticsBTPairingActivity.this, 32);
        harmonyDialog.show();
        harmonyDialog.setTitleAndMessageText(R.string.prominent_disclosure_title,R.string.prominent_disclosure_msg);
        harmonyDialog.setLeftAndRightButtonText(R.string.prominent_disclosure_deny, R.string.prominent_disclosure_accept);
        harmonyDialog.setDialogDismissListener(new HarmonyDialog.DialogDismissListener() {
            @Override
            public void onRightButtonPress() {
                askPermissions();
            }

            @Override
            public void onNeutralButtonPress() {
                // The neutral button starts pairing straight away, without going through
                // askPermissions or initialiseBT. The accept button asks for the permissions and
                // the deny button does nothing.
                BluetoothManager.pair(mSession.getDeviceMacAddress());
            }

            @Override
            public void onLeftButtonPress() { }
        });
    }

    /**
     * Common blue tooth initialize calls to be implemented here
     */
    public void initialiseBT() {
        Logger.debug("WiFiDiagnosticsBTPairingActivity", "initialiseBT", "permissions", null);
        // BluetoothManager is initialised only once, because initialiseBT may run several times,
        // for example again after the location screen returns OK.
        if(!BluetoothManager.isInitialized()) {
            BluetoothManager.initialize();
        }

        // Location must be on before pairing. LocationTurnOnActivity is started with request code
        // 1101, and onActivityResult reruns this method only on RESULT_OK, so any other result
        // leaves the screen waiting with the video playing.
        if(!AppUtils.isLocationEnabled(getApplicationContext())){
            Intent intent = new Intent(getApplicationContext(), LocationTurnOnActivity.class);
            startActivityForResult(intent, 1101);
        } else {
            // With Bluetooth on, pairing starts for the session's device address. The screen then
            // observes BTPairState, whose completion starts doPostPairingProcess, and
            // BTPairingState, which onComplete only unregisters.
            if (BluetoothManager.isBluetoothEnabled()) {
                mHandler = new Handler();
                BluetoothManager.setPairHandler(mHandler);
                BluetoothManager.pair(mSession.getDeviceMacAddress());
                SDKManager.registerAsyncObserver(EventType.BTPairState, this, true);
                SDKManager.registerAsyncObserver(EventType.BTPairingState, this, true);
            } else {
                // With Bluetooth off, the turn-on screen is started with request code 1004;
                // onActivityResult finishes this screen for any result of that request, so pairing
                // is not retried from here.
                Intent btentry = new Intent(this, WiFiDiagnosticsTurnOnBTActivity.class);
                startActivityForResult(btentry, 1004);
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if ((requestCode == 1101) && (resultCode == Activity.RESULT_OK)) {
            initialiseBT();
        } else if (requestCode == 1004) {
            finish();
        }
    }
    /*************************************************
    * Function Name: onDestroy
    * Input parameters:
    *
    * Return: None
    * Description: This function is called when user exits from current activity
    *
    *
    ***************************************************/
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the observers registered by initialiseBT and the request chain so their callbacks
        // stop reaching this screen; the video is stopped last.
        SDKManager.unRegisterAsyncObserver(SDKManager.EventType.BTGetWiFiNetwork, this);
        SDKManager.unRegisterAsyncObserver(SDKManager.EventType.BTPairState, this);
        SDKManager.unRegisterAsyncObserver(SDKManager.EventType.BTPairingState, this);
        SDKManager.unRegisterAsyncObserver(SDKManager.EventType.BTGetHubUID, this);
        SDKManager.unRegisterAsyncObserver(SDKManager.EventType.BTGetRFController, this);

        videoController.stopVideo();
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // When a fragment is on the back stack, back only pops it and swaps view1 back in for
        // view2, and pairing keeps running.
        if (fm.getBackStackEntryCount() > 0)
        {
            fm.popBackStack();
            findViewById(R.id.view1).setVisibility(View.VISIBLE);
            findViewById(R.id.view2).setVisibility(View.GONE);
        }
        else {
            // With no fragment to pop, back cancels the whole flow: the Bluetooth link is unpaired
            // and closed, a cancel analytics event is logged, and result 2 goes back to the
            // caller.
            BluetoothManager.unPair();
            BluetoothManager.close();
            HashMap<String, String> articleParams = new HashMap<>();
            // Any exception while reading the unique ID or logging is swallowed, so analytics does
            // not stop the screen from closing.
            try {
                articleParams.put("mobile_id", mSession.getUniqueID());
                AnalyticsManager.genericLogEvent(getString(R.string.FLURRY_BT_Manual_connect_canceled), articleParams);
            } catch (Exception e) {
            }
            setResult(2);
            finish();
        }
    }

    /***************************************************************
     * Method Name : onCreate
     * Input Params   : savedInstanceState - Saved Instance of the App,
     *               if remains alive.
     * Return      : void
     * Description : This method creates the UI Screen and starts
     *               the permission checks for pairing
     ****************************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both flags are set before super.onCreate, so they already hold false while the base
        // class's onCreate runs.
        mShowMenu = false;
        mCheckBTPairedDeviceState = false;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setup_bluetooth_pairing);
        if (getTitleBar() != null) {
            getTitleBar().setBgColor(getResources().getColor(R.color.titlebar_bg_color))
                    .setTitle(R.string.HDISCTBST_ConnectManually)
                    .setTitleColor(getResources().getColor(R.color.white))
                    .setLeftIcon(R.drawable.arrow_back_white)
                    .setDividerLineColor(getResources().getColor(R.color.title_divider_line_bgcolor))
                    .build();
        }
        setStatusBarColor(getResources().getColor(R.color.titlebar_bg_color));

        // Cleared after super.onCreate, so the rest of the setup runs whatever value the base
        // class left.
        mShouldAbort = false;
        ProgressBar mProgressBar = (ProgressBar) findViewById(R.id.buffer_progress);
        VideoView playerView = (VideoView) findViewById(R.id.fastsetup_hub_image);
        ImageView playPauseToggleImage = (ImageView) findViewById(R.id.iv_play_pause);
        SeekBar videoProgress = (SeekBar) findViewById(R.id.sb_video_progress);
        ImageView replayVideo = (ImageView) findViewById(R.id.iv_video_replay);
        videoController = new VideoController.Builder()
                .setVideoBufferProgress(mProgressBar)
                .setVideoView(playerView)
                .setVideoUri(Utils.loadSetupBTConfiguration(getApplicationContext()))
                .setSeekBarVideoProgress(videoProgress)
                .setPlayPauseView(playPauseToggleImage)
                .setReplayView(replayVideo)
                .build(this);
        // The video starts before the permission checks, so it plays while dialogs and turn-on
        // screens are shown; doPostPairingProcess pauses it once pairing succeeds.
        videoController.startVideo();
        // check location state and open new activity for it Also, open new activity for bluetooth
        checkPermissions();
    }

    /***************************************************************
     * Method Name : onPause
     * Input Params   : void
     * Return      : void
     * Description : This method is called when the Activity pauses
     *               and pauses the video
     ****************************************************************/
    @Override
    public void onPause() {
        super.onPause();
        // Paused here and resumed in onResume, so playback follows the activity's visibility,
        // including while permission or turn-on screens cover it.
        videoController.pauseVideo();
    }

    /*************************************************
     * Function Name: onResume
     * Input parameters:
     *
     * Return: None
     * Description: This function is called when user comes to current activity
     *
     *
     ***************************************************/
    @Override
    public void onResume() {
        super.onResume();
        videoController.resumeVideo();
    }

    /**************************************************************
     * Method Name : onError
     * Input Params: type - EventType of the failed request
     *               message - AsyncEventMessage of the failed request
     * Return : void
     * Description : This method handles the failure of a pairing request
     *               and shows the error dialog
     **************************************************************/
    @Override
    public void onError(EventType type, AsyncEventMessage message) {
        // Every error first hides the progress dialog opened by doPostPairingProcess.
        dismissDialog();
        switch (type) {

            case BTGetHubUID:
                mSession.setSetupHubUID(null);
            case BTPairState:
                setResult(2);
                break;
            case BTGetFwStatus:
                SDKManager.unRegisterAsyncObserver(SDKManager.EventType.BTGetFwStatus, this);
                showError();
            case BTIsHubProvisioned:
                SDKManager.unRegisterAsyncObserver(SDKManager.EventType.BTIsHubProvisioned, this);
                showError();
            case BTGetWiFiStatus:
                SDKManager.unRegisterAsyncObserver(SDKManager.EventType.BTGetWiFiStatus, this);
                showError();
            case BTGetStateDigest:
                SDKManager.unRegisterAsyncObserver(SDKManager.EventType.BTGetStateDigest, this);
                break;
            // A failed network scan is not reported: doPostPairingProcess runs again, which
            // re-requests the hub UID and repeats the whole chain from there.
            case BTGetWiFiNetwork:
                SDKManager.unRegisterAsyncObserver(SDKManager.EventType.BTGetWiFiNetwork, this);
                doPostPairingProcess();
                return;
            // Errors for events not listed, such as BTGetNonce or BTPairingState, return without
            // any dialog.
            default:
                return;
        }
        showError();
    }

    private void dismissDialog() {
        // Does nothing if the dialog was never created or is already hidden.
        if (mProgDialog != null && mProgDialog.isShowing()) {
            mProgDialog.dismiss();
        }
    }
    private void showDialog(String message) {
        // Created once and reused; each call only replaces the title and shows it again.
        if(mProgDialog == null) {
            mProgDialog = new TransparentProgressDialog(this);
        }

        mProgDialog.setProgressTitle(message);
        // Marked not cancelable so it stays up until dismissDialog runs, either when the scan
        // completes or on any error.
        mProgDialog.setCancelable(false);
        mProgDialog.show();
    }

    /**************************************************************
     * Method Name : showError
     * Input Params: void
     * Return : void
     * Description : This method shows the pairing failed dialog
     **************************************************************/
    private void showError() {
        // A single dialog is reused for every failure, and its texts and listener are set again
        // after each show.
        if(mPairingFailedErrDialog == null)
            mPairingFailedErrDialog = new HarmonyDialog(this, 32);

        mPairingFailedErrDialog.show();
        mPairingFailedErrDialog.setTitleAndMessageText(R.string.HubNotFound,R.string.BTConn_Pairing_Fail_Msg);
        mPairingFailedErrDialog.setLeftAndRightButtonText(R.string.COMMON_Continue, -1);
        mPairingFailedErrDialog.setDialogDismissListener(new HarmonyDialog.DialogDismissListener() {
            @Override
            public void onRightButtonPress() { }

            @Override
            public void onNeutralButtonPress() {
                // A press reported as neutral retries pairing with the session's device address
                // without going through initialiseBT; the left and right presses do nothing.
                BluetoothManager.pair(mSession.getDeviceMacAddress());
            }

            @Override
            public void onLeftButtonPress() { }
        });

    }

    /**************************************************************
     * Method Name : onGetWiFiNtwList
     * Input Params  : list : This contains all Scanned WiFi APs.
     * Return : void
     * Description : This method is called with the list of scanned WiFi APs
     *                and finishes the screen with a successful pairing result.
     **************************************************************/
    private void onGetWiFiNtwList(ArrayList<WiFiNetwork> list) {
        // The scanned list is not read; result 3 tells the caller that pairing and the whole
        // request chain completed.
        setResult(3);
        finish();
    }

    private void doPostPairingProcess() {
        Logger.info("WiFiDiagnosticsBTPairingActivity", "doPostPairingProcess", "In");
        Logger.info("WiFiDiagnosticsBTPairingActivity", "doPostPairingProcess", "starting get Paired Device Info");
        // The observer is registered before getHubUID is sent so the reply is caught. The progress
        // dialog then covers the rest of the chain up to the Wi-Fi scan.
        SDKManager.registerAsyncObserver(EventType.BTGetHubUID, this, true);
        videoController.pauseVideo();
        HubSetupManager.getHubUID();
        showDialog(getString(R.string.STPBTPAIRING_ScanningWiFi));
    }

    private boolean hasPermissions() {
        // Starts true, so an empty permission list counts as fully granted.
        boolean ret = true;
        for (String permission : BTPermission.getBLEPermissions())
        {
            // Stop at the first permission that is not granted.
            if (ContextCompat.checkSelfPermission(getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                Logger.debug("WiFiDiagnosticsBTPairingActivity", "PERMISSIONS", "Permission is not granted: " + permission, null);
                ret = false;
                break;
            } else {
                Logger.debug("WiFiDiagnosticsBTPairingActivity", "PERMISSIONS", "Permission already granted:" + permission, null);
            }
        }
        return ret;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.debug("WiFiDiagnosticsBTPairingActivity", "onRequestPermissionsResult", "requestCode=" + requestCode, null);
        // Results are handled only for this request code with non-empty arrays of matching length;
        // an interrupted request, which arrives with empty arrays, is ignored and the screen
        // waits.
        if (requestCode == BT_PERMISSIONS_REQUEST && grantResults.length > 0 && permissions.length == grantResults.length) {
            // Ends true only if every result is PERMISSION_GRANTED, because the loop stops at the
            // first denial. Example: results [GRANTED, DENIED] give false, so initialisation does
            // not start.
            boolean granted = false;
            for(int i=0;i<permissions.length;i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted = true;
                } else {
                    granted = false;
                    break;
                }
            }
            if (granted) initialiseBT();

            // On denial, the settings dialog appears only when
            // shouldShowRequestPermissionRationale for BLUETOOTH_SCAN is false, for example after
            // the user chose not to be asked again; otherwise nothing is shown and pairing does
            // not start.
            if (!granted) {
                // User refuses to grant permission.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.BLUETOOTH_SCAN)) {
                    HarmonyDialog permissionDialog = new HarmonyDialog(this, 32);
                    permissionDialog.setLeftAndRightButtonText(R.string.openappsettings, -1);
                    permissionDialog.setMessgeTextSize(14);
                    permissionDialog.setTitleAndMessageText(R.string.permissionrequired,R.string.permissionondeny);
                    permissionDialog.setDialogDismissListener(new HarmonyDialog.DialogDismissListener() {

                        @Override
                        public void onRightButtonPress() { }

                        @Override
                        public void onNeutralButtonPress() {
                            // Pressing it returns to the hub list and opens this app's details
                            // page in system settings in a new task, so the user can grant the
                            // permissions by hand.
                            mSession.showHubListScreen(WiFiDiagnosticsBTPairingActivity.this, false);
                            // Open settings, if user does allow manually
                            Intent intent = new Intent();
                            intent.setAction( Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts( "package", getPackageName(), null);
                            intent.setData( uri);
                            intent.addCategory( Intent.CATEGORY_DEFAULT );
                            intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity( intent);
                        }

                        @Override
                        public void onLeftButtonPress() { }
                    });
                    permissionDialog.show();
                }
            }
        }
    }

    /****************************************************************
     * Method Name : onComplete
     * Input Params  : EventType : Event Type of the completed request.
     *                 AsyncEventMessage : the data of the completed request.
     * Return : void
     * Description :
     * This method handles the completion of each pairing request
     * and starts the next one.
     ******************************************************************/
    @Override
    public void onComplete(EventType event,AsyncEventMessage message) {
        Logger.debug("WiFiDiagnosticsBTPairingActivity", "onComplete", "event=" + event, null);
        switch (event) {
            // Pairing is done, so doPostPairingProcess starts the request chain.
            case BTPairState:
                doPostPairingProcess();
                break;
            case BTGetWiFiNetwork:
                dismissDialog();
                SDKManager.unRegisterAsyncObserver(SDKManager.EventType.BTGetWiFiNetwork, this);
                // The scan result is read from key:btReqResult and cast to a list of WiFiNetwork
                // before the screen closes.
                onGetWiFiNtwList((ArrayList<WiFiNetwork>)message.getType("key:btReqResult"));
                break;
            // BTPairingState only unregisters itself and does not move the chain on.
            case BTPairingState:
                SDKManager.unRegisterAsyncObserver(SDKManager.EventType.BTPairingState, this);
                break;
            // From here on, each step unregisters the event it just received before registering
            // and sending the next request, so each observer handles a single reply and the steps
            // run strictly in order: UID, provisioning, Wi-Fi state, firmware status, state
            // digest, nonce, network scan.
            case BTGetHubUID:
                SDKManager.unRegisterAsyncObserver(SDKManager.EventType.BTGetHubUID, this);
                // The hub UID is kept in the session, and is null when the reply carries none.
                mSession.setSetupHubUID(message.getString("key:btReqResult", null));
                SDKManager.registerAsyncObserver(SDKManager.EventType.BTIsHubProvisioned, this, true);
                HubSetupManager.isHubProvisioned();
                break;
            // The replies for provisioning, Wi-Fi state, firmware status and state digest are not
            // read; only their completion moves the chain on.
            case BTIsHubProvisioned:
                SDKManager.unRegisterAsyncObserver(SDKManager.EventType.BTIsHubProvisioned, this);
                SDKManager.registerAsyncObserver(SDKManager.EventType.BTGetWiFiStatus, this, true);
                HubSetupManager.getWiFiState();
                break;
            case BTGetWiFiStatus:
                SDKManager.unRegisterAsyncObserver(SDKManager.EventType.BTGetWiFiStatus, this);
               SDKManager.registerAsyncObserver(SDKManager.EventType.BTGetFwStatus, this, true);
                HubSetupManager.getFwStatus();
                break;
            case BTGetFwStatus:
                SDKManager.unRegisterAsyncObserver(SDKManager.EventType.BTGetFwStatus, this);
                SDKManager.registerAsyncObserver(SDKManager.EventType.BTGetStateDigest, this, true);
                HubSetupManager.getStateDigest(true);
                break;
            case BTGetStateDigest:
                SDKManager.unRegisterAsyncObserver(SDKManager.EventType.BTGetStateDigest, this);
                SDKManager.registerAsyncObserver(EventType.BTGetNonce, this, true);
                HubSetupManager.getBTNonce();
                break;
            case BTGetNonce:
                // The nonce is stored in the session, or an empty string if the reply has none.
                mSession.setNonce(message.getString("key:btReqResult",""));
                SDKManager.unRegisterAsyncObserver(SDKManager.EventType.BTGetNonce, this);

                SDKManager.registerAsyncObserver(SDKManager.EventType.BTGetWiFiNetwork, this, true);
                HubSetupManager.getWiFiNetworks(true);
                break;
        }
    }

    @Override
    public void onStart() {
        // The analytics session is started and the initiate event logged before super.onStart; any
        // failure while logging is swallowed.
        AnalyticsManager.startFlurrySession(this);
        HashMap<String, String> articleParams = new HashMap<>();
        try {
            articleParams.put("mobile_id", mSession.getUniqueID());
            AnalyticsManager.genericLogEvent(getString(R.string.Flurry_WiFi_Diagnostic_BT_initiate), articleParams);
        } catch (Exception e) {
        }
        super.onStart();
    }
    @Override
    public void onStop() {
        // Ends the analytics session opened in onStart.
        AnalyticsManager.stopFlurrySession(this);
        super.onStop();
    }
}
