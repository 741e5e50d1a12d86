/*
 * Walks the user through pairing with the hub over Bluetooth and then gathers the hub's identity
 * and visible Wi-Fi networks. On Android 6.0 and later it first checks the coarse location
 * permission, then initialises the Bluetooth manager and pairs with the MAC address stored in the
 * session. Progress arrives through onComplete as a chain of async events: BTPairingState moves to
 * flipper page 1, BTPairState requests the hub UID, BTGetHubUID stores it and requests Wi-Fi
 * networks, and BTGetWiFiNetwork opens the Wi-Fi password screen. Each step registers its observer
 * before issuing its request, and onDestroy unregisters them all.
 */
package com.garnelix.harmonyhub.ui.setup;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.common.BaseBluetoothActivity;
import com.garnelix.harmonyhub.sdk.AsyncEventMessage;
import com.garnelix.harmonyhub.sdk.HubSetupManager;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sdk.SDKManager.EventType;
import com.garnelix.harmonyhub.sdk.imp.BluetoothManager;

import java.util.ArrayList;

import logitech.HarmonyButton;
import logitech.HarmonyDialog;
import logitech.HarmonyTextView;

/**
 * This class helps user through chain of steps to communicate with
 * the hub over Bluetooth.
 * 
 */
@SuppressWarnings("deprecation")
public class SetupBTPairingActivity extends BaseBluetoothActivity {

    /**
     * Request code used for the location permission request; onActivityResult also matches it and
     * re-runs initialiseBT.
     */
    private static final int REQUEST_ENABLE_BT_MARSHMALLOW = 101;

    /**
     * Page 0 shows the step list and page 1 is shown once pairing is under way; callers check
     * getDisplayedChild before showNext or showPrevious so the two-page flipper never wraps
     * around.
     */
    protected ViewFlipper viewFlipper;

    /**
     * updateStatus writes the same text to this view and to setup_progress.
     */
    protected TextView hubStatus;

    protected TextView setup_progress;

    private ListView mListView;

    /**
     * One dialog instance shared by showPairingFailed and showError; it is created on first use
     * and dismissed in onPause.
     */
    private HarmonyDialog mPairingFailedErrDialog = null;

    /**
     * Only read in onCreate to choose the title; it is false there unless set before onCreate
     * runs.
     */
    protected boolean isConnectManually = false;
    /**
     * The single permission that the check, the rationale dialog and both request calls refer to.
     */
    final String permission = Manifest.permission.ACCESS_COARSE_LOCATION;
    /**
     * Created in initialiseBT with the no-argument constructor, so it binds to the looper of the
     * thread running that call, the UI thread for the lifecycle and click paths shown here.
     */
    private Handler mHandler;

    /**
     * Lets onPause tell apart a pause caused by the system permission dialog, which happens before
     * initialiseBT and must not close the screen, from a pause after Bluetooth work has begun.
     */
    private boolean isBTInitialisationStarted = false;

    /**
     * This method initializes different fields of SetupBTPairingActivity. 
     * 
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both inherited flags are assigned before super.onCreate, so anything in the base
        // onCreate that reads them sees these values.
        mShowMenu = false;
        mCheckBTPairedDeviceState = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_bluetooth_pairing);

        viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);

        // Initialize step list view
        createStepList();

        String title= isConnectManually ? getString(R.string.HDISCTBST_ConnectManually) : getString(R.string.WELCOME_Setup);

        getTitleBar()
                .setBgColor(getResources().getColor(R.color.white))
                .setTitle(title)
                .setTitleColor(getResources().getColor(R.color.font_black))
                .setLeftIcon(R.drawable.arrow_back)
                .build();

        mShouldAbort = false;
        if(mShouldAbort) {
            setResult(2);
            finish();
        } else {
            hubStatus = ((TextView)findViewById(R.id.STPPAIR_SearchHubText));
            setup_progress = ((TextView)findViewById(R.id.setup_progress));

            // Pairing may start here or only later from onRequestPermissionsResult, so nothing
            // after this line may assume pairing has begun.
            enableBT();

            if(mSession.getHandheldType()) {
                setbackgroundTransparent(R.id.STPCONN_InnerLayout);
            }
        }
    }

    /*
    This function checks the location permission where needed and then starts Bluetooth initialisation.
     */
    private void enableBT() {
        // Below API 23 permissions are granted at install time, so Bluetooth work starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            handleMarshMallowPermissions();
        } else {
            initialiseBT();
        }
    }
    @TargetApi(23)
    private void handleMarshMallowPermissions() {
        // Starts as denied and is only re-checked on API 23 and later, which keeps the method
        // correct if it is reached on an older release.
        int permissionCheck = PackageManager.PERMISSION_DENIED;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionCheck = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        // Three outcomes: already granted starts Bluetooth; denied earlier without "don't ask
        // again" shows the explanation first; otherwise (first request, or "don't ask again"
        // chosen) the system request is made directly.
        if(permissionCheck == PackageManager.PERMISSION_GRANTED){
            initialiseBT();
        }
        else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {

            showBTPermissionRationale();

        } else {

            ActivityCompat.requestPermissions(this, new String[]{permission},REQUEST_ENABLE_BT_MARSHMALLOW);
        }
    }

    /**
     * OK re-issues the system request, whose answer lands in onRequestPermissionsResult; Cancel
     * goes back to the hub list without pairing.
     */
    private void showBTPermissionRationale() {

        final HarmonyDialog permissionDialog = new HarmonyDialog(this);
        final HarmonyButton okbtn = (HarmonyButton) permissionDialog.findViewById(R.id.ok);
        HarmonyTextView msgText = (HarmonyTextView) permissionDialog.findViewById(R.id.message);
        msgText.setAllCaps(false);
        msgText.setTextSize(14);
        // The progress bar is hidden so the dialog acts as a plain message box.
        permissionDialog.findViewById(R.id.CONNHUB_ProgressBar).setVisibility(View.GONE);
        msgText.setText(R.string.locationpermission);
        HarmonyTextView header = (HarmonyTextView) permissionDialog.findViewById(R.id.title);
        header.setText(R.string.permissionrequired);
        okbtn.setText(R.string.COMMON_OK_BTN);
        okbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                permissionDialog.dismiss();

                ActivityCompat.requestPermissions(SetupBTPairingActivity.this, new String[]{permission},REQUEST_ENABLE_BT_MARSHMALLOW);

            }
        });

        HarmonyButton cancelbtn = (HarmonyButton) permissionDialog.findViewById(R.id.cancel);
        cancelbtn.setText(R.string.COMMON_CANCEL_BTN);
        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                permissionDialog.dismiss();
                mSession.showHubListScreen(SetupBTPairingActivity.this, false);
            }
        });

        permissionDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.d("PairBridgeAndNetworkAct", "onRequestPermissionsResult:"+requestCode);
        if (requestCode == REQUEST_ENABLE_BT_MARSHMALLOW) {

            // grantResults can be empty when the request is interrupted, so a length check comes
            // before reading index 0, and an empty array counts as denied.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                Log.d("PairBridgeAndNetworkAct", "GET_ACCOUNTS Permission Granted.");

                initialiseBT();

            } else {

                Log.d("PairBridgeAndNetworkAct", "GET_ACCOUNTS Permission Denied.");

                // After a denial, a true rationale flag means the user may still be asked later,
                // so this simply returns to the hub list; false means "don't ask again" is set and
                // only the app settings page can grant it.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {

                    mSession.showHubListScreen(this, false);

                } else {

                    final HarmonyDialog permissionDialog = new HarmonyDialog(this);
                    final HarmonyButton okbtn = (HarmonyButton) permissionDialog.findViewById(R.id.ok);
                    HarmonyTextView msgText = (HarmonyTextView) permissionDialog.findViewById(R.id.message);
                    msgText.setAllCaps(false);
                    msgText.setTextSize(14);
                    permissionDialog.findViewById(R.id.CONNHUB_ProgressBar).setVisibility(View.GONE);
                    msgText.setText(R.string.permissionondeny);
                    HarmonyTextView header = (HarmonyTextView) permissionDialog.findViewById(R.id.title);
                    header.setText(R.string.permissionrequired);
                    okbtn.setText(R.string.openappsettings);
                    okbtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            permissionDialog.dismiss();
                            mSession.showHubListScreen(SetupBTPairingActivity.this, false);
                            // Opens this app's system details page, addressed by a URI of the
                            // "package" scheme built from getPackageName().
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    });

                    HarmonyButton cancelbtn = (HarmonyButton) permissionDialog.findViewById(R.id.cancel);
                    // Cancel is hidden, leaving the settings button as the dialog's only button.
                    cancelbtn.setVisibility(View.GONE);
                    permissionDialog.show();
                }
            }
        }
    }

    /**
     * This method starts Bluetooth pairing in the following manner:
     * 1) Initializes the Bluetooth manager if needed.
     * 2) If Bluetooth is off, asks the user to turn it on.
     * 3) Otherwise starts pairing with the hub and registers for pairing state events.
     */
    public void initialiseBT(){
        // Set before anything else so onPause, which finishes the screen with result 2 while no
        // Bluetooth socket exists, only acts once this method has run.
        isBTInitialisationStarted = true;
        // BluetoothManager is used through static calls, so it is initialised once and reused on
        // later calls and screens.
        if(!BluetoothManager.isInitialized()){
            // Initialize
            BluetoothManager.initialize();
        }
        // With Bluetooth off, no pairing or observer registration happens here; onPause closes
        // this screen, and the turn-on screen opens a new pairing screen once Bluetooth is on.
        if (!BluetoothManager.isBluetoothEnabled()) {
            // Bluetooth is off; ask the user to turn it on
            Intent nextIntent = new Intent(this,SetupTurnOnBluethoothActivity.class);
            // Started as a plain activity, not for a result; the pause it causes makes onPause
            // finish this screen with result 2.
            startActivity(nextIntent);

        }else{
            mHandler = new Handler() {

            };

            // The handler is set before pair is called so pairing has a target from the start.
            BluetoothManager.setPairHandler(mHandler);
            // Connect to hub
            BluetoothManager.pair(mSession.getDeviceMacAddress());

            // BTPairingState only moves the UI to page 1; BTPairState marks success and starts the
            // post-pairing chain.
            SDKManager.registerAsyncObserver(EventType.BTPairState, this, true);
            SDKManager.registerAsyncObserver(EventType.BTPairingState, this, true);

        }
    }

    /**
     * The adapter is backed by arrayOfSteps, so each add appends to that list and refreshes the
     * list view.
     */
    public void createStepList(){
        mListView = (ListView) findViewById(R.id.stepList);
        // Construct the data source
        ArrayList<Steps> arrayOfSteps = new ArrayList<Steps>();
        // Create the adapter to convert the array to views
        StepAdapter stepAdapter = new StepAdapter(this, arrayOfSteps);
        // Attach the adapter to a ListView
        mListView.setAdapter(stepAdapter);

        // Add item to adapter
        Steps step1 = new Steps(R.string.IndentOne,R.string.STPCONN_Connect,R.drawable.hs_image_connect_hub);
        // Each step holds three resource IDs: a string for the index, a string for the instruction
        // and a drawable.
        Steps step2 = new Steps(R.string.IndentTwo,R.string.STPPAIR_PressPair,R.drawable.hs_image_pair_hub);

        stepAdapter.add(step1);
        stepAdapter.add(step2);

    }

    @Override
    protected void onStart() {
        // The analytics session opens in onStart and closes in onStop, bracketing the time this
        // screen is visible.
        AnalyticsManager.startFlurrySession(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        AnalyticsManager.stopFlurrySession(this);
        super.onStop();
    }

    /*
    This function does all the required processing after pairing successfully
     */
    private void doPostPairingProcess() {
        // Guards showNext so a second call, for example after BTPairingState already moved to page
        // 1, does not wrap back to page 0.
        if (viewFlipper.getDisplayedChild() == 0){
            viewFlipper.showNext();
        }
        Logger.info("SetupBTPairingActivity", "doPostPairingProcess", "In");
        updateStatus(getString(R.string.STPBTPAIRING_RetrievingHubConf));

        // Start BT process to get hub UID
        Logger.info("SetupBTPairingActivity", "doPostPairingProcess", "starting get Paired Device Info");
        // Registered before the request so the BTGetHubUID reply has an observer when it arrives.
        SDKManager.registerAsyncObserver(EventType.BTGetHubUID, this, true);
        HubSetupManager.getHubUID();
    }


    public void updateStatus(String status) {
        hubStatus.setText(status);
        setup_progress.setText(status);
    }



    /**
     * finish removes this screen, so going back from the Wi-Fi screen does not land here.
     */
    private void onGetWiFiNtwList(){
        Intent intent = new Intent(this,SetupWiFiPasswordActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onComplete(EventType event, AsyncEventMessage status) {
        Logger.debug("SetupBTPairingActivity", "onComplete", "event=" + event);

        switch (event) {
            case BTPairingState: {
                if (viewFlipper.getDisplayedChild() == 0){
                    viewFlipper.showNext();
                }
                updateStatus(getString(R.string.STPBTPAIRING_PairingHub));
                // Only the first BTPairingState is wanted; BTPairState stays registered so a
                // repeated pair call from a retry or back press can lead to doPostPairingProcess
                // again.
                SDKManager.unRegisterAsyncObserver(EventType.BTPairingState, this);
                break;
            }
            case BTPairState:
                AnalyticsManager.genericLogEvent(getResources().getString(R.string.FLURRY_Setup_BT_paired));
                doPostPairingProcess();
                break;
            case BTGetHubUID: {
                SDKManager.unRegisterAsyncObserver(EventType.BTGetHubUID, this);
                // Store the hub UID in the session
                String localId = null;
                // localId is passed as the default, so a reply without this key stores null as the
                // hub UID.
                localId = status.getString("key:btReqResult", localId);
                mSession.setSetupHubUID(localId);
                updateStatus(getString(R.string.STPBTPAIRING_ScanningWiFi));
                SDKManager.registerAsyncObserver(EventType.BTGetWiFiNetwork, this, true);
                HubSetupManager.getWiFiNetworks(true);

                break;
            }
            case BTGetWiFiNetwork: {
                // Unregistered before navigating so the finishing screen gets no further Wi-Fi
                // events.
                SDKManager.unRegisterAsyncObserver(EventType.BTGetWiFiNetwork, this);
                onGetWiFiNtwList();
                break;
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissed here so the dialog is not left showing on an activity that may finish below.
        if(mPairingFailedErrDialog != null) {
            mPairingFailedErrDialog.dismiss();
        }
        BluetoothManager.cancelDiscoveryAdapter();
        // No socket after initialisation began means no connection was made. Example: Bluetooth is
        // off, initialiseBT opens the turn-on screen, this screen pauses with a null socket and
        // the flag true, so it finishes with result 2.
        if(BluetoothManager.getBluetoothSocket() == null && isBTInitialisationStarted){
            setResult(2);
            finish();
        }

    }


    @Override
    public void onError(EventType event, AsyncEventMessage error) {
        switch (event) {
            case BTPairState:
                AnalyticsManager.genericLogEvent(getResources().getString(R.string.FLURRY_Setup_BT_pairing_failed));
                // E1006 gets a dialog that leads back to the hub list; any other code gets the
                // retry dialog.
                if("E1006".equals(error.getErrCode())){
                    showPairingFailed();
                }else {
                    showError();
                }
                // The result is set but the screen stays open; the dialog button decides what
                // happens next.
                setResult(2);
                return;
            case BTGetHubUID:
                showError();
                // Clears the session UID so a value from an earlier attempt is not used.
                mSession.setSetupHubUID(null);
                setResult(2);
                return;
            case BTGetWiFiNetwork: {
                SDKManager.unRegisterAsyncObserver(EventType.BTGetWiFiNetwork, this);
                showError();
                // A failed Wi-Fi scan restarts from the hub UID request, whose success issues
                // another scan; the retry dialog is shown as well.
                doPostPairingProcess();
                break;
            }
        }

    }
    //Display permanent error dialog for E1006 error code
    private void showPairingFailed() {
        // Created once and reused, so text and listeners are reset on each call.
        if (mPairingFailedErrDialog == null)
            mPairingFailedErrDialog = new HarmonyDialog(this);

        mPairingFailedErrDialog.show();
        HarmonyButton okbtn = (HarmonyButton) mPairingFailedErrDialog.findViewById(R.id.ok);
        HarmonyButton cancel = (HarmonyButton) mPairingFailedErrDialog.findViewById(R.id.cancel);
        HarmonyTextView message = (HarmonyTextView) mPairingFailedErrDialog.findViewById(R.id.message);
        HarmonyTextView title = (HarmonyTextView) mPairingFailedErrDialog.findViewById(R.id.title);
        ProgressBar progbar = ((ProgressBar) mPairingFailedErrDialog.findViewById(R.id.CONNHUB_ProgressBar));

        message.setText(getResources().getString(R.string.BTConn_Fail_Msg));
        title.setText(getText(R.string.BTConn_Fail_Title));
        progbar.setVisibility(View.GONE);
        okbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mPairingFailedErrDialog.dismiss();
                // Returns to the hub list and closes this screen; the same button leaves no way to
                // retry from here.
                mSession.showHubListScreen(SetupBTPairingActivity.this, true);
                finish();
            }
        });
        cancel.setVisibility(View.GONE);

    }

    //Display Permanent error dialog to user to show the system error
    private void showError() {
        // Shares its instance with showPairingFailed, so whichever ran last set the dialog's text
        // and OK listener.
        if (mPairingFailedErrDialog == null) {
            mPairingFailedErrDialog = new HarmonyDialog(this);
        }
        mPairingFailedErrDialog.show();
        HarmonyButton okbtn = (HarmonyButton) mPairingFailedErrDialog.findViewById(R.id.ok);
        HarmonyButton cancel = (HarmonyButton) mPairingFailedErrDialog.findViewById(R.id.cancel);
        HarmonyTextView message = (HarmonyTextView) mPairingFailedErrDialog.findViewById(R.id.message);
        HarmonyTextView title = (HarmonyTextView) mPairingFailedErrDialog.findViewById(R.id.title);
        ProgressBar progbar = ((ProgressBar) mPairingFailedErrDialog.findViewById(R.id.CONNHUB_ProgressBar));

        message.setText(getResources().getString(R.string.BTConn_Pairing_Fail_Msg));
        title.setText(getText(R.string.HubNotFound));
        progbar.setVisibility(View.GONE);
        okbtn.setText(getResources().getString(R.string.COMMON_Continue));
        okbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPairingFailedErrDialog.dismiss();

                // Retries pairing with the same MAC and returns to page 0; no new observer is
                // registered here, so resuming the chain relies on the BTPairState registration
                // made in initialiseBT.
                BluetoothManager.pair(mSession.getDeviceMacAddress());
                if (viewFlipper.getDisplayedChild() == 1){
                    viewFlipper.showPrevious();
                }
            }
        });
        cancel.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Unregisters every event this screen may still observe, whichever step it stopped at.
        super.onDestroy();

        // Make sure we un-register any commands that we registered
        SDKManager.unRegisterAsyncObserver(EventType.BTGetWiFiNetwork, this);
        SDKManager.unRegisterAsyncObserver(EventType.BTPairState, this);
        SDKManager.unRegisterAsyncObserver(EventType.BTPairingState, this);
        SDKManager.unRegisterAsyncObserver(EventType.BTGetHubUID, this);
        SDKManager.unRegisterAsyncObserver(EventType.BTGetRFController, this);
    }

    @Override
    public void onBackPressed() {
        // On page 1 back restarts pairing and returns to page 0 instead of leaving; on page 0 it
        // unpairs, shows the hub list and finishes.
        if (viewFlipper.getDisplayedChild() == 1){
            BluetoothManager.pair(mSession.getDeviceMacAddress());
            viewFlipper.showPrevious();
            updateStatus(getString(R.string.STPBTPAIRING_SearchingHub));
        } else {
            BluetoothManager.unPair();
            mSession.showHubListScreen(this, true);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result with this code re-runs initialiseBT, whatever resultCode says.
        if(requestCode == REQUEST_ENABLE_BT_MARSHMALLOW){
            initialiseBT();
        }

    }

    /**
     * Plain holder of one step's resource IDs, read directly by StepAdapter.
     */
    public class Steps {

        public Steps(int index,int actionStep, int imageID) {
            mStep = actionStep;
            imageResID = imageID;
            this.index = index;
        }

        public int mStep;
        public int imageResID;
        public int index;

    }

    public class StepAdapter extends ArrayAdapter<Steps>{
        public StepAdapter(Context context, ArrayList<Steps> steps) {
            // Resource 0 is passed because getView inflates its own row layout instead of using
            // the adapter's default.
            super(context, 0, steps);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            Steps steps = getItem(position);
            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                // Rows are inflated only when no recycled view is given; recycled rows are
                // refilled below.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_bt_pair_step, parent, false);
            }
            // Lookup view for data population
            TextView index = (TextView) convertView.findViewById(R.id.index);
            TextView step = (TextView) convertView.findViewById(R.id.step_text);
            ImageView stepImage = (ImageView) convertView.findViewById(R.id.step_img);
            // Populate the data into the template view using the data object
            index.setText(steps.index);
            step.setText(steps.mStep);
            stepImage.setImageResource(steps.imageResID);

            // Return the completed view to render on screen
            return convertView;
        }
    }

}
