/*
 * Runs setup for a hub found on the network: it checks whether the hub is already provisioned,
 * handles sign-in or account creation, then remote placement and firmware update, and ends with
 * provisioning and a hand-off to the browser screen. A worker thread asks the hub for its
 * provisioning mode. The UI thread then either loads the create-account setup page and waits for
 * the JavaScript SDK, or goes straight to login. Login results come back in onActivityResult under
 * request codes 9876 and AUTHTOKEN_REQUEST and branch into onAccountCreated or onLogin, which pick
 * the next screen from the paired devices, remoteInfo and the firmware flag. Shared state lives in
 * hubInfo, placeYourRemotePayload, remoteInfo and a lazily built PrepareHubHelper. Fragment
 * changes requested while paused are queued until onResume.
 */
package com.garnelix.harmonyhub.ui.fastsetup;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseActivity;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.common.TokenManager;
import com.garnelix.harmonyhub.installer.InstallerHelper;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.core.fastsetup.JSdkReadyPollHandler;
import com.garnelix.harmonyhub.sdk.core.fastsetup.communication.IJavaScriptCallback;
import com.garnelix.harmonyhub.sdk.core.fastsetup.communication.JavaScriptInterface;
import com.garnelix.harmonyhub.sdk.core.fastsetup.communication.JavaScriptResponse;
import com.garnelix.harmonyhub.sdk.core.fastsetup.communication.RequestBuilder;
import com.garnelix.harmonyhub.sdk.core.fastsetup.config.AccountNotExist;
import com.garnelix.harmonyhub.sdk.core.fastsetup.config.FastSetupConfig;
import com.garnelix.harmonyhub.sdk.core.fastsetup.config.UserAccount;
import com.garnelix.harmonyhub.sdk.core.util.HarmonyWebServices;
import com.garnelix.harmonyhub.sdk.imp.AnalyticEventManager;
import com.garnelix.harmonyhub.sdk.imp.BackendServiceManager;
import com.garnelix.harmonyhub.ui.BrowserActivity;
import com.garnelix.harmonyhub.ui.LoginActivity;
import com.garnelix.harmonyhub.ui.setup.HubInfoHelper;
import com.garnelix.harmonyhub.widget.TransparentProgressDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import json.JsonArray;
import json.JsonException;
import json.JsonObject;

import logitech.HarmonyDialog;

import androidx.lifecycle.viewmodel.CreationExtras;

/**
 * Serves as the IFastSetup host for the setup fragments and as the callback target for
 * HubInfoHelper and JSdkReadyPollHandler, so most public methods here are entered from those
 * collaborators rather than called by this class itself.
 */
public class PartialSetupActivity extends BaseActivity implements HubInfoHelper.HubInfoCallback, JSdkReadyPollHandler.JSdkReadyPollCallback, IFastSetup{
    private static final String TAG = "PartialSetupActivity";

    /**
     * Request code for the token login started by launchLoginForAuthToken; onActivityResult checks
     * it alongside 9876, the code used for the create/login launch in showLogin.
     */
    private final static int AUTHTOKEN_REQUEST=10;

    private static final int TOGGLE_DEVICE = 11;

    /**
     * Codes passed to launchFragment, which acts only on SHOW_PLACE_REMOTE, SHOW_UPDATE_FIRMWARE
     * and SHOW_COPY_SETTINGS; any other value only dismisses the progress dialog.
     */
    private static final int SHOW_PLACE_REMOTE = 2000;
    private static final int SHOW_UPDATE_FIRMWARE = 2001;
    private static final int SHOW_COPY_SETTINGS = 2002;
    private static final int SHOW_DEVICE_LIST_SCREEN = 2003;
    private static final int SHOW_POWER_OFF_SCREEN = 2004;

    /**
     * Skin ID from parseDeviceInfoResponse; every device entry overwrites it, so after the loop it
     * holds the last entry's value, and PrepareHubListener.onSuccess sends it with the provision
     * metric.
     */
    private String mSkinID;


    /**
     * Mutable holder for the hub details from the launching intent, plus values learned later such
     * as authUri and isFWUpdateAvailable; its private constructor leaves createHubInfo as the only
     * place that builds it.
     */
    public static class PartialHubInfo{
        public String ip;
        public String email;
        public String firmware;
        public String name;
        public boolean isHubProvisioned;
        public String remoteId;
        public String hubUID;
        public boolean is321;

        public String authUri;

        public int mode;

        public String accountId;



        /**
         * Filled only when the intent carries the key; a non-empty value makes getPrepareHubHelper
         * use mode 1.
         */
        public String ipEthernet;


        /**
         * When null, checkHubProvision skips the discovery lookup and showLogin fetches the auth
         * host on a background thread.
         */
        public String discoveryUri;
        /**
         * Set from the pre-account info in onSuccess; a provisioned hub never goes through that
         * callback, so for it the flag stays false.
         */
        public boolean isFWUpdateAvailable;

        private PartialHubInfo() {
        }
    }

    private PartialHubInfo hubInfo;

    /**
     * Written by the provision-check thread and read afterwards on the UI thread; it is true only
     * when the hub reports mode 3, and it decides between the create-account path and the login
     * path.
     */
    private boolean	isHubProvisioned;

    /**
     * The first listener drives the full provisioning run that ends in copy settings through
     * launchFragment; the second drives the run that doProvisionCall resumes at step 2.
     */
    private PrepareHubListener prepareHubListener;
    private PartialSetupPrepareHubListener partialPrepareHubListener;

    /**
     * Gathers hub details before an account exists and reports back through
     * onSuccess(PreAccountInfo), onProgress and onError.
     */
    private HubInfoHelper beforeProvisionCalls;

    /**
     * Created lazily by getPrepareHubHelper, or replaced in doProvisionCall; every retry and every
     * startProvision reuses whichever instance is stored here.
     */
    private PrepareHubHelper afterProvisionCalls;





    /**
     * Kept so that checkHubProvision and fetchAuthUri can refuse to start a second worker while
     * the first one is still alive.
     */
    private Thread provisionThread;
    private Thread authThread;
    private TransparentProgressDialog mProgDialog;
    /**
     * Read from the household refresh response; optInt leaves it 0 when the response lacks the
     * key.
     */
    private int maxRemoteCount;

    private HarmonyDialog mRemoteCountLimitDialog;

    /**
     * Paired-device entry whose EquadID matched in parseDeviceInfoResponse. When present, onLogin
     * goes to the placement screen and addRemoteByModeIfRequired adds it as a surface.
     */
    private JsonObject remoteInfo;


    private static int SHOW_HOME_SCREEN = 2005;
    private static int SHOW_HOME_SCREEN_AND_CREATE_ACTIVITIES =2006;


    /**
     * Handles the household response. If any account is flagged currentAccount, the browser opens
     * on the replace-remote screen. Otherwise, if any account is flagged canReplace, the RMA
     * fragment replaces the current one. Otherwise the hub is added when the account count is
     * within maxRemoteCount; past that limit the alert is shown. Example: maxRemoteCount 5 with 5
     * unflagged accounts adds the hub, while 6 accounts shows the alert.
     */
    private IJavaScriptCallback houseHold = new IJavaScriptCallback() {
        @Override
        public void onResponseReceived(int i, JavaScriptResponse javaScriptResponse) {
            // Responses to other methods are ignored, so only the refresh result moves the flow
            // on.
            if ( "home.refresh".equals(javaScriptResponse.method)) {
                try {
                    JsonObject data = (JsonObject) javaScriptResponse.response;
                    maxRemoteCount = data.optInt("maxRemoteCount");
                    JsonObject currentAccount = null;
                    JsonArray accounts = data.getJsonArray("Accounts");
                    // Publishes the account count through a static before any branch runs, so it
                    // is set even when a later branch returns early.
                    FastSetUpActivity.accountSize = accounts.length();
                    for (int index = 0; index < accounts.length(); index++) {
                        JsonObject account = (JsonObject) accounts.get(index);
                        // A missing key counts as false, so getBoolean is reached only when the
                        // key exists; the same holds for canReplace below.
                        boolean isCurrentAccount = (account.has("currentAccount") && account.getBoolean("currentAccount"));
                        if (isCurrentAccount) {
                            currentAccount = account;
                            break;
                        }
                    }
                    if(currentAccount != null) {
                        dismissProgressDialog();
                        JsonObject payload = new JsonObject();
                        payload.put("startScreen", "replaceRemote");
                        launchBrowserActivity(payload);
                        return;
                    }
                    JsonObject removeAccount = null;
                    for (int index = 0; index < accounts.length(); index++) {
                        JsonObject account = (JsonObject) accounts.get(index);
                        boolean canReplace = (account.has("canReplace") && account.getBoolean("canReplace"));
                        if (canReplace) {
                            removeAccount = account;
                            break;
                        }
                    }
                    if (removeAccount != null) { // an existing remote can be replaced
                        dismissProgressDialog();
                        RMAFragment rmaFragment = RMAFragment.newInstance();
                        replaceFragment(rmaFragment, false, RMAFragment.TAG);
                        return;
                    }
                    // Uses <=, so a count equal to the limit still adds the hub; if the response
                    // lacked maxRemoteCount, any non-empty list shows the alert.
                    if (accounts.length() <= getMaxRemoteCount()) {
                        addHubToAccount();
                    } else {
                        showRemoteCountExceedAlert();
                    }
                } catch (JsonException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Asks the JavaScript interface to attach the hub to the user's account. On 200 the returned
     * "Id-" number becomes the stored account ID and the flow continues in
     * addRemoteByModeIfRequired; any other code goes to dismissDialog.
     */
    private void addHubToAccount() {
        getJavaScriptInterface()
                .addHubToAccount(new IJavaScriptCallback() {

                    @Override
                    public void onResponseReceived(int responseCode, JavaScriptResponse jSResponse) {


                        Log.i(TAG, "added hub to existing account: "
                                + String.valueOf(responseCode));

                        if (responseCode == 200) {

                            JsonObject data = (JsonObject) jSResponse.response;
                            String accountID = null;
                            try {
                                // The ID arrives as an int and is stored as a string, for example
                                // 42 becomes "42"; addRemoteByModeIfRequired later parses it back
                                // with parseInt.
                                accountID = String.valueOf(data.getInt("Id-"));
                                // getAccount throws AccountNotExist when the session holds no
                                // account; the ID is then dropped and the flow stops here.
                                UserAccount account = getAccount();
                                account.setAccountId(accountID);

                                addRemoteByModeIfRequired();

                            } catch (JsonException e) {
                            } catch (AccountNotExist accountNotExist) {
                                accountNotExist.printStackTrace();
                            }

                        } else {
                            dismissDialog();
                        }
                        Log.i(TAG, "added hub to existing account: "
                                + String.valueOf(responseCode));
                    }
                });
    }

    /**
     * For an existing user who has remoteInfo and whose paired devices can update firmware, this
     * sends home.hub.surface.add with remoteInfo tagged with the account ID, and provisioning
     * waits for RemoteAddCallback to see 200. New users, and existing users without those
     * conditions, go straight to startProvision.
     */
    private void addRemoteByModeIfRequired() {
        try {
            if (!getAccount().isNewUser()) {
                ArrayList<IHub.PairedDevice> pairedDevices = mSession.getFastSetupConfig().getPairedDevices();
                if(pairedDevices != null && !pairedDevices.isEmpty() && IHub.PairedDevice.canPairedDeviceUpdateFW(pairedDevices) && getRemoteInfo() != null){
                        try {
                            JsonObject accountJSON = new JsonObject();
                            // parseInt needs a numeric account ID; on the addHubToAccount path
                            // that ID was produced from an int.
                            accountJSON.put(Integer.parseInt(getAccount().getAccountId()), "Value");
                            // Changes the stored remoteInfo object in place, so later
                            // getRemoteInfo callers also see the AccountId entry.
                            this.remoteInfo.put("AccountId", accountJSON);

                            JsonObject payload = new JsonObject();
                            JsonObject data = new JsonObject();
                            data.put("remoteInfo", remoteInfo);
                            payload.put("data", data);

                            getJavaScriptInterface().sendRequest(
                                    new RequestBuilder()
                                            .method("home.hub.surface.add")
                                            .callback(new RemoteAddCallback())
                                            .connectMode(true)
                                            .payload(payload));
                            // Returns so that provisioning starts from RemoteAddCallback instead
                            // of right away.
                            return;
                        } catch (JsonException je) {
                            Logger.error(TAG, "onResponseReceived", "Json Exception ", je);
                            // After a JSON failure nothing further is started.
                            return;
                        }
                    }
                }
            startProvision();
        } catch (AccountNotExist e) {
            Logger.error(TAG, "onResponseReceived", "Account not exist ", e);
        }

    }

    /**
     * Callback for the full provisioning run started by startProvision or onAccountCreated. On
     * success it posts the provision analytics and ends in the browser's new-user screen through
     * launchFragment(SHOW_COPY_SETTINGS).
     */
    public class PrepareHubListener implements PrepareHubHelper.PrepareHubCallback{

        private PrepareHubListener() {
        }

        @Override
        public void onProgress(int currentStep) {
        }

        @Override
        public void onError(int currentStep, String message, boolean isRetry, boolean isSkippable) {
            // something went wrong connecting the extender, prompt user to try again or skip
            Logger.debug(TAG, "onError", "onError currentStep=" + currentStep);
            // Step 9 gets a retry dialog; a failure at any other step closes the progress dialog
            // and opens the error activity.
            if(currentStep != 9){
                dismissProgressDialog();
                launchErrorScreen();

            }else{

                HarmonyDialog extenderConnectDialog;
                // A retryable error that cannot be skipped gets a retry-only dialog, with -1
                // passed as the right button text; in every other case both retry and skip are
                // offered and the skip explanation is appended to the message.
                if (isRetry && !isSkippable) {
                    extenderConnectDialog = new HarmonyDialog(PartialSetupActivity.this, 96);
                    extenderConnectDialog.setTitle(R.string.fast_setup_error_title);
                    extenderConnectDialog.setMessageText(getString(R.string.moosehead_extender_connect_retry));
                    extenderConnectDialog.setLeftAndRightButtonText(R.string.fasesetup_PYR_retry, -1);
                }else{
                    extenderConnectDialog = new HarmonyDialog(PartialSetupActivity.this, 64);
                    // Reassigns the parameter only to build the two-paragraph text, so the
                    // incoming message is never displayed.
                    message =  getString(R.string.moosehead_extender_connect_retry) + "\n\n" + getString(R.string.moosehead_extender_connect_skip);
                    extenderConnectDialog.setTitle(R.string.fast_setup_error_title);
                    extenderConnectDialog.setMessageText(message);
                    extenderConnectDialog.setLeftAndRightButtonText(R.string.fasesetup_PYR_retry, R.string.skip);
                }
                extenderConnectDialog.setMessgeTextSize(14);
                extenderConnectDialog.show();

                // The listener is attached after show(). Left and neutral retry from step 9 with
                // this same listener; right, the skip button, treats the step as passed.
                extenderConnectDialog.setDialogDismissListener(new HarmonyDialog.DialogDismissListener() {
                    @Override
                    public void onLeftButtonPress() {
                        getPrepareHubHelper().startHubProvisionWithStepCount(9, PrepareHubListener.this);
                    }

                    @Override
                    public void onRightButtonPress() {
                        // Skipping runs onSuccess, so the analytics are posted and the browser
                        // opens just as if step 9 had passed.
                        PrepareHubListener.this.onSuccess();
                    }

                    @Override
                    public void onNeutralButtonPress() {
                        getPrepareHubHelper().startHubProvisionWithStepCount(9, PrepareHubListener.this);
                    }
                });
            }
        }

        @Override
        public void onSuccess() {
            HashMap<String, String> meta = new HashMap<String, String>();
            // Country is sent as null; skinId is whatever parseDeviceInfoResponse stored last, or
            // null if it never ran.
            meta.put("country", null);
            meta.put("skinId", mSkinID);
            AnalyticEventManager.postMetricEvent(null, meta, null, "hub provision");
            AnalyticEventManager.postAnalyticEvent("hub provision");
            launchFragment(SHOW_COPY_SETTINGS);
        }
    }


    /**
     * Opens the error activity without finishing this one, so leaving that screen returns here.
     */
    @Override
    public void launchErrorScreen() {
        Intent intent = new Intent(this, FastSetupErrorActivity.class);
        startActivity(intent);
    }

    /**
     * Callback for the run that doProvisionCall starts at step 2. Error handling matches
     * PrepareHubListener, but success dismisses the progress dialog and calls
     * launchCopySettingsIfRequired directly, without posting analytics.
     */
    public class PartialSetupPrepareHubListener implements PrepareHubHelper.PrepareHubCallback {

        private PartialSetupPrepareHubListener() {
        }

        @Override
        public void onError(int currentStep,String message, boolean isRetry, boolean isSkippable) {
            // something went wrong connecting the extender, prompt user to try again or skip
            Logger.debug(TAG, "onError","Error occurred while preparing the hub in step : " + currentStep + "Error message : " + message );
            if(currentStep == 9) {
                HarmonyDialog extenderConnectDialog;
                if (isRetry && !isSkippable) {
                    extenderConnectDialog = new HarmonyDialog(PartialSetupActivity.this,96);
                    extenderConnectDialog.setTitle(R.string.fast_setup_error_title);
                    extenderConnectDialog.setMessageText(getString(R.string.moosehead_extender_connect_retry));
                    extenderConnectDialog.setLeftAndRightButtonText(R.string.fasesetup_PYR_retry, -1);
                } else {
                    extenderConnectDialog = new HarmonyDialog(PartialSetupActivity.this,64);
                    message = getString(R.string.moosehead_extender_connect_retry) + "\n\n" + getString(R.string.moosehead_extender_connect_skip);
                    extenderConnectDialog.setTitle(R.string.fast_setup_error_title);
                    extenderConnectDialog.setMessageText(message);
                    extenderConnectDialog.setLeftAndRightButtonText(R.string.fasesetup_PYR_retry, R.string.skip);
                }
                extenderConnectDialog.setMessgeTextSize(14);
                extenderConnectDialog.show();

                extenderConnectDialog.setDialogDismissListener(new HarmonyDialog.DialogDismissListener() {
                    @Override
                    public void onLeftButtonPress() {
                        getPrepareHubHelper().startHubProvisionWithStepCount(9, PartialSetupPrepareHubListener.this);

                    }

                    @Override
                    public void onRightButtonPress() {
                        PartialSetupPrepareHubListener.this.onSuccess();
                    }

                    @Override
                    public void onNeutralButtonPress() {
                        getPrepareHubHelper().startHubProvisionWithStepCount(9, PartialSetupPrepareHubListener.this);
                    }
                });
            }
            else {
                dismissProgressDialog();
                launchErrorScreen();
            }
        }

        @Override
        public void onSuccess() {
            dismissProgressDialog();
            launchCopySettingsIfRequired();
        }

        @Override
        public void onProgress(int currentStep) {
        }
    }

    /**
     * Passes the optional payload as a JSON string in "setProperties", marks the setup flow and
     * finishes this activity, so Back cannot return into setup; FLAG_ACTIVITY_SINGLE_TOP reuses a
     * BrowserActivity that is already on top.
     */
    private void launchBrowserActivity(JsonObject payload) {
        Intent intent = new Intent(this, BrowserActivity.class);
        if(payload != null){
            intent.putExtra("setProperties", payload.toString());
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("setup_flow", true);
        startActivity(intent);
        finish();
    }



/**
 * The first argument carries the response code: 200 continues to startProvision, and any other
 * value is only logged, with a new Exception supplying a stack trace.
 */
public class RemoteAddCallback implements IJavaScriptCallback{

    private RemoteAddCallback() {
    }

    @Override
    public void onResponseReceived(int channelID, JavaScriptResponse channel) {
        if (channelID == 200) {
            startProvision();
        } else {
            Logger.error(TAG, "onResponseReceived", "RemoteAddCallback failed", new Exception());
        }
    }
}


    /**
     * Shows the progress dialog before reading the extras, then starts the asynchronous provision
     * check; everything after that continues from callbacks.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        mShowTitleBar = false;

        super.onCreate(savedInstanceState);
        mSession.getGlobalUIListener().setTopActivity(this);
        setContentView(R.layout.partial_setup);
        mProgDialog = new TransparentProgressDialog(this);
        mProgDialog.setCancelable(false);
        showProgressDialog(R.string.partial_setup_init);

        // getExtras returns null for an intent without extras, and createHubInfo reads the bundle
        // directly, so the launching intent must carry extras.
        Bundle b = getIntent().getExtras();
        createHubInfo(b);

        checkHubProvision();
    }

    /**
     * Copies the hub details from the bundle: a missing string key gives null and a missing
     * isProvisioned gives false. The discovery URI is also handed to AnalyticEventManager.
     */
    private void createHubInfo(Bundle b) {
        hubInfo = new PartialHubInfo();
        hubInfo.ip = b.getString("ip");
        hubInfo.email = b.getString("email");
        hubInfo.firmware = b.getString("firmware");
        hubInfo.name = b.getString("name");
        // The flow later branches on the activity field set by checkHubProvision, not on this
        // intent value.
        hubInfo.isHubProvisioned  = b.getBoolean("isProvisioned");
        hubInfo.discoveryUri  = b.getString("discoveryServerUri", null);
        hubInfo.remoteId = b.getString("remoteId", null);
        hubInfo.hubUID = b.getString("uuid", null);
        if(b.containsKey("ipEthernet")){
            hubInfo.ipEthernet = b.getString("ipEthernet");
        }
        AnalyticEventManager.mDiscoverURI = hubInfo.discoveryUri;
    }

    //to check if the hub is provisioned asynchronously
    private void checkHubProvision() {
        // Only one check runs at a time; a call made while the thread is alive only logs.
        if (provisionThread == null || !provisionThread.isAlive()) {
            provisionThread = new Thread(new Runnable() {
                public void run() {
                    HarmonyWebServices hs = new HarmonyWebServices();

                    try {
                        // Network call made on the worker thread; a null reply counts as not
                        // provisioned.
                        String res = hs.getProvisionInfo(hubInfo.ip);
                        if(res != null){
                            JsonObject provInfo = new JsonObject(res);
                            int mode = provInfo.getJsonObject("data").optInt("mode");

                            // Mode 3 means provisioned. Any other mode, or a missing one (optInt
                            // gives 0), counts as not provisioned.
                            isHubProvisioned = (mode == 3);
                        }else {
                            isHubProvisioned = false;
                        }

                        //call mdp get discovery
                        if(isHubProvisioned && hubInfo.discoveryUri != null) {
                            // The discovery lookup runs only for a provisioned hub with a known
                            // discovery URI, and its result sets the session's login endpoints.
                            JsonObject discoveryResult = BackendServiceManager.getDiscoveryJSON(hubInfo.discoveryUri);
                            handleDiscoveryResponse(discoveryResult);
                        }
                    } catch (IOException e) {
                        // After an IO or JSON failure, isHubProvisioned keeps whatever value it
                        // had (false at first), and the finally block still moves setup on.
                        e.printStackTrace();
                    } catch (JsonException e) {
                        e.printStackTrace();
                    } finally {
                        // The finally block hands control back to the UI thread whatever happened,
                        // so startHubSetup runs exactly once for each check.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startHubSetup(isHubProvisioned);
                            }
                        });
                    }

                }
            });
            provisionThread.start();
        } else {
            Log.i(TAG, "thread is already running");
        }
    }

    /**
     * Falls back to a fixed accounts host when discovery returned nothing or lacks the
     * GetJson2UrisResult array; otherwise it passes the URI array to the session. Either way the
     * hub's email goes along.
     */
    private void handleDiscoveryResponse(JsonObject discoveryResult) {
        if (discoveryResult == null) {
            mSession.configureLip("https://accounts.vendor.example", hubInfo.email);
            Logger.debug(TAG, "checkHubProvision", "discoveryResult is null");
            return;
        }
        try {
            JsonArray uris = discoveryResult.getJsonArray("GetJson2UrisResult");
            mSession.configureLip(uris, hubInfo.email);
        } catch (JsonException e) {
            mSession.configureLip("https://accounts.vendor.example", hubInfo.email);
            Logger.error(TAG, "handleDiscoveryResponse",
                    "Error while looping through Discovery result. " + e.getMessage(), e);
        }
    }

    /**
     * Does nothing when the dialog is null or already hidden, so callers can invoke it repeatedly
     * without checks.
     */
    private void dismissProgressDialog() {
        if (mProgDialog != null && mProgDialog.isShowing()) {
            mProgDialog.dismiss();
        }
    }

    /**
     * Recreates the dialog if needed, retitles it and keeps it non-cancelable, so each step's
     * message replaces the previous one.
     */
    private void showProgressDialog(int titleResId) {
        if (mProgDialog == null) {
            mProgDialog = new TransparentProgressDialog(this);
        }
        mProgDialog.setProgressTitle(titleResId);
        mProgDialog.setCancelable(false);
        mProgDialog.show();
    }

    /**
     * For an unprovisioned hub, first loads the create-account setup page. It then calls
     * onSdkReady at once if the hub is provisioned or the JavaScript SDK already responds;
     * otherwise a poll handler waits and calls onSdkReady or onSdkNotReady.
     */
    private void startHubSetup(boolean isHubProvisioned) {

        if(!isHubProvisioned) {
            mSession.loadSetup(mSession.getURL(this.hubInfo.ip, "Harmony", "&createAccount"));
        }
        if( isHubProvisioned || JSdkReadyPollHandler.isJSdkReady(mSession.getJavaScriptInterface())){
            onSdkReady();
        }else {
            (new JSdkReadyPollHandler(mSession.getJavaScriptInterface(), this)).start();
        }
    }

    /**
     * On the unprovisioned path, pre-account hub info is gathered first and comes back in
     * onSuccess, which then calls showLogin; the provisioned path calls showLogin directly.
     */
    @Override
    public void onSdkReady() {
        if (!isHubProvisioned) {
            beforeProvisionCalls = new HubInfoHelper(mSession, hubInfo.ip, this);
            beforeProvisionCalls.start();
        } else {
            showLogin(isHubProvisioned);
        }
    }

    @Override
    public void onSdkNotReady() {
        launchErrorScreen();
    }

    /**
     * Records the firmware flag, fills the paired devices and pairing payload from the device
     * info, and stores the hub sysInfo for setFWVersion, then opens login. A JSON error in sysInfo
     * is printed and login still opens.
     */
    @Override
    public void onSuccess(HubInfoHelper.PreAccountInfo info) {
        hubInfo.isFWUpdateAvailable = info.isFirmwareUpdateRequired;
        try {
            parseDeviceInfoResponse(info.deviceInfo);
            // parseDeviceInfoResponse catches its own JSON errors, so even a bad device-info
            // payload reaches this line.
            placeYourRemotePayload.put("hubSysInfo", new JsonObject(info.sysInfo));
        } catch (JsonException e) {
            e.printStackTrace();
        }
        showLogin(isHubProvisioned);
    }



    @Override
    public void onDestroy() {
        dismissProgressDialog();

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onProgress(int currentStep) {
        // Each progress step shows the dialog again with the configure title.
        showProgressDialog(R.string.partial_setup_configure);
    }

    @Override
    public void onError(int currentStep,String message) {
        dismissProgressDialog();
        launchErrorScreen();
    }



    /**
     * New-user path after the login activity. If a paired device can update firmware, the
     * placement screen is shown; otherwise the firmware screen if an update is flagged; otherwise
     * full provisioning starts from step 0 with a new PrepareHubListener.
     */
    @Override
    public void onAccountCreated() {
        // Copies the stored hub sysInfo into the account before branching.
        setFWVersion();
        ArrayList<IHub.PairedDevice> pairedDevices = mSession.getFastSetupConfig().getPairedDevices();
        // This expects the paired-device list to be set by parseDeviceInfoResponse. A null list
        // skips the placement screen.
        if(pairedDevices != null && !pairedDevices.isEmpty() && IHub.PairedDevice.canPairedDeviceUpdateFW(pairedDevices) ){
            launchFragment(SHOW_PLACE_REMOTE);
        } else if(hubInfo.isFWUpdateAvailable){
            launchFragment(SHOW_UPDATE_FIRMWARE);
        } else {
            prepareHubListener = new PrepareHubListener();
            getPrepareHubHelper().startHubProvisionWithStepCount(0, prepareHubListener);
        }
    }

    /**
     * Reads hubSysInfo from placeYourRemotePayload into the account; a missing account or
     * unreadable sysInfo is only printed.
     */
    private void setFWVersion() {
        try {
            getAccount().setHubFWVersion(placeYourRemotePayload.getJsonObject("hubSysInfo"));
        } catch (AccountNotExist accountNotExist) {
            accountNotExist.printStackTrace();
        } catch (JsonException e) {
            e.printStackTrace();
        }
    }

    /**
     * After a successful pairing, an available firmware update comes first: existing users get
     * showUpdateFirmware(false) and new users get true. Without an update, existing users fetch
     * household data and new users start provisioning. A false status is only logged.
     */
    @Override
    public void onRemotePaired(boolean status) {
        if(status) {
            try {

                showProgressDialog(R.string.partial_setup_init);
                boolean isNewUser = getAccount().isNewUser();
                boolean isFWUpdateAvailable = isFWUpdateAvailable();
                if (!isNewUser) {
                    //existing user
                    if(isFWUpdateAvailable){
                        dismissProgressDialog();
                        showUpdateFirmware(false);
                    }else {
                        fetchHouseHoldData();
                    }
                } else {
                    if(isFWUpdateAvailable){
                        dismissProgressDialog();
                        showUpdateFirmware(true);
                    }else {
                        //new user
                        startProvision();
                    }
                }
            } catch (AccountNotExist accountNotExist) {
                accountNotExist.printStackTrace();

            }
        }else{
            Logger.debug(TAG, "onRemotePaired", "unknown remote pairing error");
        }
    }

    /**
     * Existing-user path. Unlike onAccountCreated, a stored remoteInfo alone is enough to show the
     * placement screen. Otherwise a firmware update comes next, and failing that the household
     * fetch, whose callback chooses replace, RMA, add or the limit alert.
     */
    @Override
    public void onLogin() {
        setFWVersion();
        ArrayList<IHub.PairedDevice> pairedDevices = mSession.getFastSetupConfig().getPairedDevices();
        if((pairedDevices != null && !pairedDevices.isEmpty() && IHub.PairedDevice.canPairedDeviceUpdateFW(pairedDevices)) || getRemoteInfo() != null){
            launchFragment(SHOW_PLACE_REMOTE);
        }else if(isFWUpdateAvailable()){
            dismissProgressDialog();
            showUpdateFirmware(false);
        }else {
            fetchHouseHoldData();
        }
    }

    /**
     * Only a successful update for an existing user continues to the household fetch; every other
     * case only shows the progress dialog.
     */
    @Override
    public void onFirmwareUpdate(boolean status) {
        try {
            showProgressDialog(R.string.partial_setup_init);
            boolean isNewUser = getAccount().isNewUser();
            if (status && !isNewUser) {
                fetchHouseHoldData();
            }
        } catch (AccountNotExist accountNotExist) {
            accountNotExist.printStackTrace();
        }
    }

    /**
     * Back is ignored while the pairing or placement fragment is visible; otherwise popBackStack
     * pops a fragment, or falls back to the default behaviour when the stack is empty.
     */
    @Override
    public void onBackPressed() {
        FragmentManager manager = getSupportFragmentManager();
        PairRemoteFragment prf = (PairRemoteFragment) manager.findFragmentByTag("PairRemoteFragment");
        PlaceYourRemoteFragment pyrf = (PlaceYourRemoteFragment) manager.findFragmentByTag(PlaceYourRemoteFragment.TAG);

        if((prf !=null && prf.isVisible()) || (pyrf!=null && pyrf.isVisible()) ) {
            // disable back press
        } else {
            popBackStack();
        }
    }

    /**
     * Commits at once when resumed; otherwise the request is queued and replayed by
     * executePendingUIRequests in onResume, because committing after state has been saved throws.
     */
    @Override
    public void addFragment(Fragment fragmentToAdd, boolean addToBackStack, String tag) {
        BaseActivity.PendingUIRequest pendingRequest = new BaseActivity.PendingUIRequest();
        pendingRequest.fragment = fragmentToAdd;
        pendingRequest.isReplace = false;
        pendingRequest.tag = tag;
        pendingRequest.addToBackStack = addToBackStack;
        if(isActivityResumed()) {
            executeInternal(pendingRequest);
        } else {
            addPendingUIRequest(pendingRequest);
        }
    }

    @Override
    public void replaceFragment(Fragment fragmentToReplace, boolean addToBackStack, String tag) {
        BaseActivity.PendingUIRequest pendingRequest = new BaseActivity.PendingUIRequest();
        pendingRequest.fragment = fragmentToReplace;
        pendingRequest.isReplace = true;
        pendingRequest.tag = tag;
        pendingRequest.addToBackStack = addToBackStack;
        if(isActivityResumed()) {
            executeInternal(pendingRequest);
        } else {
            addPendingUIRequest(pendingRequest);
        }
    }

    /**
     * Same queuing as replaceFragment, and also carries a request code that executeInternal hands
     * to the fragment.
     */
    @Override
    public void replaceFragmentForResult(Fragment fragmentToReplace, boolean addToBackStack, String tag, int requestCode) {
        BaseActivity.PendingUIRequest pendingRequest = new BaseActivity.PendingUIRequest();
        pendingRequest.fragment = fragmentToReplace;
        pendingRequest.isReplace = true;
        pendingRequest.tag = tag;
        pendingRequest.addToBackStack = addToBackStack;
        pendingRequest.requestCode = requestCode;
        if(isActivityResumed()) {
            executeInternal(pendingRequest);
        } else {
            addPendingUIRequest(pendingRequest);
        }
    }



    /**
     * Adds or replaces in fragment_container under the given tag, and optionally pushes onto the
     * back stack under that same tag. A request code other than -1 is applied through a cast to
     * BaseFragment, so such fragments must extend it.
     */
    @Override
    public void executeInternal(BaseActivity.PendingUIRequest pendingRequest) {

        FragmentManager fm = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction c = fm.beginTransaction();
        if (pendingRequest.requestCode != -1) {
            ((BaseFragment) pendingRequest.fragment).setRequestCode(pendingRequest.requestCode);
        }

        if(pendingRequest.isReplace){
            c.replace(R.id.fragment_container, pendingRequest.fragment, pendingRequest.tag);
            if(pendingRequest.addToBackStack){
                c.addToBackStack(pendingRequest.tag);
            }
        }else {
            c.add(R.id.fragment_container, pendingRequest.fragment,pendingRequest.tag);
            if(pendingRequest.addToBackStack){
                c.addToBackStack(pendingRequest.tag);
            }
        }
        c.commit();
    }

    /**
     * Reads DeviceCount entries from data.Devices and maps each EquadID plus SkinId to a known
     * PairedDevice; unmapped entries are left out and collected by RFID. A count of zero stores
     * the single None marker. The list goes into the fast-setup config and the data object goes
     * into placeYourRemotePayload under pairingInfo. A JSON error ends parsing without storing
     * anything.
     */
    @Override
    public void parseDeviceInfoResponse(String payload) {
        try {
            JsonObject provInfo = new JsonObject(payload);
            provInfo = provInfo.getJsonObject("data");
            JsonArray pairedDevicesArray = provInfo.getJsonArray("Devices");
            int pairedDeviceCount = provInfo.getInt("DeviceCount");
            // 6 is only the starting capacity; the list grows past it as needed.
            ArrayList<IHub.PairedDevice> pairedDevices = new ArrayList<IHub.PairedDevice>(6);
            ArrayList<String> pendingRFIDs = new ArrayList<String>();
            if(pairedDeviceCount == 0){
                pairedDevices.add(IHub.PairedDevice.None);
            }else {
                // Loops DeviceCount times rather than over the array length, so the two values
                // must agree.
                for (int i = 0; i < pairedDeviceCount; i++) {
                    JsonObject pairedDevice = pairedDevicesArray.getJsonObject(i);
                    String equadID = pairedDevice.optString("EquadID");
                    // The entry with this EquadID is kept as remoteInfo and still goes through the
                    // normal mapping below; if several entries match, the last one wins.
                    if(equadID.equals("16417")){
                        setRemoteInfo(pairedDevice);
                    }
                    mSkinID = pairedDevice.optString("SkinId");
                    IHub.PairedDevice pd = IHub.PairedDevice.getPairedDeviceFromID(equadID, mSkinID);
                    if (pd == null) {
                        String rfid = pairedDevice.getString("RFID");
                        pendingRFIDs.add(rfid);
                        continue;
                    }
                    pairedDevices.add(pd);
                }
            }
            mSession.getFastSetupConfig().setPairedDevices(pairedDevices);
            placeYourRemotePayload.put("pairingInfo", provInfo);
        } catch (JsonException e) {

        }
    }

    /**
     * Payload built up over the flow: pairingInfo from parseDeviceInfoResponse and hubSysInfo from
     * onSuccess or updateSysInfo; launchFragment serializes it for the placement fragment, and
     * setFWVersion reads it back.
     */
    private JsonObject placeYourRemotePayload = new JsonObject();

    @Override
    public JsonObject getPlaceYourRemotePayload() {
        return placeYourRemotePayload;
    }

    @Override
    public String getIPAddress() {
        return hubInfo.ip;
    }

    @Override
    public JsonObject getRemoteInfo() {
        return remoteInfo;
    }

    @Override
    public boolean isFWUpdateAvailable(){
        return hubInfo.isFWUpdateAvailable;
    }

    /**
     * Shows a cannot-set-up screen for the given remote. On tablets it is a dialog fragment that
     * replaces any existing "dialog" and is put on the back stack, so Back dismisses it. On phones
     * a full fragment replaces the container with no back-stack entry.
     */
    @Override
    public void onBanished(String pairedRemove) {
        dismissProgressDialog();
        if(mSession.isTablet()){
            FragmentManager fm = getSupportFragmentManager();
            androidx.fragment.app.FragmentTransaction c = fm.beginTransaction();
            Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
            if (prev != null) {
                c.remove(prev);
            }
            c.addToBackStack(null);
            CannotSetUpRemoteDialogFragment.newInstance(pairedRemove).show(c, "dialog");
        }else{
            CannotSetUpRemoteFragment cannotSetUpRemoteFragment = new CannotSetUpRemoteFragment();
            cannotSetUpRemoteFragment.setRemoteInfo(pairedRemove);
            replaceFragment(cannotSetUpRemoteFragment, false, TAG);
        }
    }


    @Override
    public int getMaxRemoteCount() {
        return maxRemoteCount;
    }

    /**
     * Commits normally while resumed; otherwise it allows state loss, so the removal does not
     * throw after state has been saved.
     */
    @Override
    public void removeFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction c = fm.beginTransaction();
        boolean isActivityResumed = isActivityResumed();
        c.remove(fragment);
        if(isActivityResumed) {
            c.commit();
        } else {
            c.commitAllowingStateLoss();
        }
    }

    @Override
    public void startProvision() {
        // Each call gets a new PrepareHubListener but shares the single helper held by
        // getPrepareHubHelper.
        getPrepareHubHelper().startHubProvision(new PrepareHubListener());
    }

    @Override
    public void showRemoteCountLimit() {
        showRemoteCountExceedAlert();
    }

    /**
     * Entry point for fragments to attach the hub to the account; it follows the same path as the
     * household branch that adds the hub.
     */
    @Override
    public void addAsNewRemote() {
        showProgressDialog(R.string.partial_setup_init);
        addHubToAccount();
    }

    @Override
    public void dismissDialog() {
    }

    /**
     * The progress dialog is always dismissed first, whatever code is passed.
     */
    @Override
    public void launchFragment(int fragment) {
        dismissProgressDialog();
        if(fragment == SHOW_PLACE_REMOTE){
            PlaceYourRemoteFragment placeYourRemoteFragment = new PlaceYourRemoteFragment();
            Bundle bundle = new Bundle();
            // setArguments keeps this same Bundle instance, so the puts that follow still reach
            // the fragment.
            placeYourRemoteFragment.setArguments(bundle);
            bundle.putString("data", getPlaceYourRemotePayload().toString());
            // Placement starts at provisioning step 0.
            bundle.putInt("provisionStep", 0);
            replaceFragment(placeYourRemoteFragment, false, PlaceYourRemoteFragment.TAG);

        }else if(fragment == SHOW_UPDATE_FIRMWARE){
            showUpdateFirmware(true);
        }else if(fragment == SHOW_COPY_SETTINGS){
            launchCopySettingsIfRequired();
        }
    }

    @Override
    public void popBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        // Pops one fragment if any exist; with an empty stack the default Back behaviour applies.
        boolean popBackStack = fm.getBackStackEntryCount() > 0;
        if(popBackStack)
            fm.popBackStack();
        else
            super.onBackPressed();
    }

    /**
     * Fetch authurl asynchronously
     */
    public void fetchAuthUri() {
        // Resolves the auth host from the discovery URI on a daemon thread, which does not keep
        // the process alive, then goes on to launchLoginForAuthToken on that same worker thread.
        if (authThread == null || !authThread.isAlive()) {
            authThread = new Thread(new Runnable() {
                public void run() {
                    String authUri = mSession.getAuthBaseURL(hubInfo.discoveryUri);
                    hubInfo.authUri=authUri;
                    launchLoginForAuthToken();
                }
            });
            authThread.setDaemon(true);
            authThread.start();
        } else {
            Log.i(TAG, "auth thread running");
        }
    }


    private void fetchHouseHoldData() {
        // The result is handled by the houseHold callback.
        getJavaScriptInterface().getMyHouseHold(houseHold);
    }

    private void loginToHub() {
        getJavaScriptInterface().loginToHub(new IJavaScriptCallback() {
            @Override
            public void onResponseReceived(int responseCode, JavaScriptResponse jSResponse) {
                try {
                    doProvisionCall(jSResponse);
                } catch (Exception e) {
                    Logger.error(TAG, "loginCallback", "Exception occurred while parsing login response", e);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Replaces the shared helper with one bound to the AccountId from the login response and
     * resumes provisioning at step 2 with the partial-setup listener; later getPrepareHubHelper
     * calls reuse this helper.
     */
    private void doProvisionCall(JavaScriptResponse jSResponse) throws JsonException {
        String accountId = ((JsonObject) jSResponse.response).optString("AccountId");
        afterProvisionCalls = new PrepareHubHelper(mSession, accountId, 2);
        PartialSetupPrepareHubListener listener = new PartialSetupPrepareHubListener();
        afterProvisionCalls.startHubProvisionWithStepCount(2, listener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replays the fragment transactions that were queued while the activity was not resumed.
        executePendingUIRequests();
    }

    /**
     * With true, the fragment gets no arguments; with false, it gets isProvisionRequired set to
     * false.
     */
    private void showUpdateFirmware(boolean updateAvailableOnly) {
        UpdateFirmwareFragment fragment = new UpdateFirmwareFragment();
        if(!updateAvailableOnly){
            Bundle b = new Bundle();
            b.putBoolean("isProvisionRequired", updateAvailableOnly);
            fragment.setArguments(b);
        }
        replaceFragment(fragment, false, UpdateFirmwareFragment.TAG);
    }


    @Override
    public void setAccount(UserAccount userAccount) {
        ((Session) getApplication()).getFastSetupConfig().setAccount(userAccount);
    }

    /**
     * Throws AccountNotExist instead of returning null, so each caller must catch it; several
     * callers only print it and stop.
     */
    @Override
    public UserAccount getAccount() throws AccountNotExist{
        UserAccount userAccount = ((Session)getApplication()).getFastSetupConfig().getAccount();
        if(userAccount == null){
            throw new AccountNotExist("Account info not existed");
        }
        return userAccount;
    }

    @Override
    public void setRemoteInfo(JsonObject equadInfo) {
        this.remoteInfo = equadInfo;
    }

    /**
     * Always opens the browser on the new-user screen and finishes this activity; no condition is
     * checked first.
     */
    @Override
    public void launchCopySettingsIfRequired() {
        try {
            JsonObject payload = new JsonObject();
            payload.put("startScreen", "newUserFlow");
            launchBrowserActivity(payload);
        } catch (JsonException e) {
            e.printStackTrace();
        }
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras()
    {
        // Empty extras mean that view models created through this activity's default factory get
        // none of the default extras, such as the intent's extras.
        return androidx.lifecycle.viewmodel.CreationExtras.Empty.INSTANCE;
    }

    @Override
    public JavaScriptInterface getJavaScriptInterface() {
        return ((Session) getApplication()).getJavaScriptInterface();
    }



    /**
     * The parameter named resultCode holds the request code, and result holds the activity result.
     * Three cases are handled. A cancel, or OK with no data, from either login disconnects the
     * active hub. A token login that returns OK continues with the token. A create/login that
     * returns OK builds the account and routes it onward.
     */
    @Override
    public void onActivityResult(int resultCode, int result, Intent data) {
        super.onActivityResult(resultCode, result, data);

        // Example: request 9876 with RESULT_CANCELED goes back to the hub list and finishes;
        // AUTHTOKEN_REQUEST with RESULT_OK and null data opens the error screen.
        if ((resultCode == 9876 || resultCode == AUTHTOKEN_REQUEST) && (result == RESULT_CANCELED || (result == RESULT_OK && data == null))) {
            if(mSession.getActiveHub() != null ) {
                mSession.getActiveHub().disconnect();
                mSession.setActiveHub(null);
            }
            if(result!=RESULT_CANCELED){
                launchErrorScreen();
            }else{
                mSession.showHubListScreen(this,true);
                finish();
            }
        } else if (resultCode == AUTHTOKEN_REQUEST && result == RESULT_OK) {
            // data cannot be null here, because the first branch already caught RESULT_OK with
            // null data.
            String jwtToken = data.getStringExtra("authData");
            if (jwtToken != null) {
                //auth token sign in
                showProgressDialog(R.string.partial_setup_init);
                onAuthTokensFetched(jwtToken);
            } else {
                // send user for new user flow
                try{
                    JsonObject payload = new JsonObject();
                    payload.put("startScreen", "newUserFlow");
                    launchBrowserActivity(payload);
                } catch (JsonException e) {
                    e.printStackTrace();
                }
            }
        }else if( resultCode == 9876 && result == RESULT_OK){
            showProgressDialog(R.string.partial_setup_init);
            // isNewUser defaults to false, so a missing extra is treated as an existing user and
            // routed to onLogin.
            String accountID = data.getStringExtra("ACCOUNT_ID");
            boolean isNewUser = data.getBooleanExtra("isNewUser",false);
            // The account ID is also handed to analytics before the account object is stored in
            // the session.
            AnalyticEventManager.mAccountID = accountID;

             UserAccount account = new UserAccount();
             account.setAccountId(accountID);
             account.setNewUser(isNewUser);
             setAccount(account);
            if (isNewUser) {
                onAccountCreated();
            }else {
                onLogin();
            }
        }
    }

    /**
     * Stores the JWT for the setup hub through TokenManager, reloads the setup page for a
     * provisioned hub, then opens the browser with the hub's setup URL, name and token and
     * finishes. Both callers pass a non-null token, so authDetails is always set.
     */
    private void onAuthTokensFetched(final String jwtToken){
        TokenManager.getInstance().updateToken(mSession.getSetupHubInfo(), jwtToken, false);
        if (isHubProvisioned) {
            mSession.loadSetup(mSession.getURL(hubInfo.ip, "Harmony", ""));
        }
        Intent lIntent = new Intent(PartialSetupActivity.this, BrowserActivity.class);
        lIntent.putExtra("key:SetupURL", mSession.getURL(hubInfo.ip, hubInfo.name, ""));
        lIntent.putExtra("key:SetupHubName", hubInfo.name);
        if(jwtToken != null) {
            lIntent.putExtra("authDetails", jwtToken);
        }
        lIntent.putExtra("setup_flow", true);
        startActivity(lIntent);
        finish();
    }

    /**
     * An unprovisioned hub goes to LoginActivity in create mode under request 9876. A provisioned
     * hub first needs an auth host: outside installer mode with a non-default discovery URI the
     * host is fetched in the background, and with the default service a fixed host is used;
     * installers go straight to launchLoginForAuthToken.
     */
    private void showLogin(boolean isHubProvisioned){
        if(!isHubProvisioned){
            Intent i = new Intent(PartialSetupActivity.this, LoginActivity.class);
            i.putExtra("CREATE_MODE", !isHubProvisioned);
            i.putExtra("IP_ADDRESS", hubInfo.ip);
            startActivityForResult(i, 9876);
        } else {
            // contains matches the default discovery service path anywhere in the URI; a null URI
            // also takes the fetch path.
            if(!Session.isInstaller() && (hubInfo.discoveryUri == null || !hubInfo.discoveryUri.contains("svcs.hub-service.example/Discovery/Discovery.svc"))){
                fetchAuthUri();
            }else{//installer case or the default discovery service
                if(!Session.isInstaller()){
                    hubInfo.authUri = "home.hub-service.example";
                }
                launchLoginForAuthToken();
            }
        }
    }

    /**
     * Installers use the stored access policy as the token, or fall back to the new-user browser
     * flow when it is null. Everyone else starts LoginActivity under AUTHTOKEN_REQUEST with the
     * hub's identity and discovery details. The only callers are on the provisioned path, so
     * CREATE_MODE is false here.
     */
    private void launchLoginForAuthToken() {
        if(Session.isInstaller()){
            String jwtToken = InstallerHelper.getInstance().getInstallerDetails().getAccessPolicy();
            if ( jwtToken!=null) {
                onAuthTokensFetched(jwtToken);
            } else {
                //new user flow
                try {
                    JsonObject payload = new JsonObject();
                    payload.put("startScreen", "newUserFlow");
                    launchBrowserActivity(payload);
                } catch (JsonException e) {
                    e.printStackTrace();
                }
            }

        }else {
            Intent i = new Intent(PartialSetupActivity.this, LoginActivity.class);
            i.putExtra("CREATE_MODE", !isHubProvisioned);
            i.putExtra("IP_ADDRESS", hubInfo.ip);
            i.putExtra("remoteId", hubInfo.remoteId);
            i.putExtra("email", hubInfo.email);
            i.putExtra("discoveryServerUri", hubInfo.discoveryUri);
            String authUri = "https://" + hubInfo.authUri + "/oauth2/token?";

            i.putExtra("base_url", authUri);
            i.putExtra("SETUP_FLOW", true);
            startActivityForResult(i, AUTHTOKEN_REQUEST);
        }
    }

    /**
     * A null sysInfo is ignored and an unparsable one is dropped silently; otherwise it replaces
     * hubSysInfo and pushes the firmware version to the account again.
     */
    @Override
    public void updateSysInfo(String sysInfo) {
        if(sysInfo != null) {
            try {
                JsonObject sysInfoJSON = new JsonObject(sysInfo);
                placeYourRemotePayload.put("hubSysInfo", sysInfoJSON);
                setFWVersion();
            } catch (JsonException e) {
            }
        }
    }

    @Override
    public PrepareHubHelper getPrepareHubHelper() {
        // Built once, on the first call, from the session account's ID, so an account must already
        // exist. Non-installers without an ethernet address get mode 2 and everyone else gets mode
        // 1. Example: a non-installer with an empty ipEthernet gets mode 2, and one with
        // ipEthernet set gets mode 1.
        if(afterProvisionCalls == null) {
            FastSetupConfig lFastSetupConfig = mSession.getFastSetupConfig();
            if (!Session.isInstaller() && (hubInfo == null || TextUtils.isEmpty(hubInfo.ipEthernet))) {
                afterProvisionCalls = new PrepareHubHelper(mSession, lFastSetupConfig.getAccount().getAccountId(), 2);
            } else {
                // installers and hubs with an ethernet address use mode 1
                afterProvisionCalls = new PrepareHubHelper(mSession, lFastSetupConfig.getAccount().getAccountId(), 1);
            }
        }
        return afterProvisionCalls;
    }

    /**
     * The dialog is created once and reused, and its text is set after show(). Only the neutral
     * button acts: it dismisses the dialog and adds LoginSelectorFragment with no back-stack
     * entry.
     */
    private void showRemoteCountExceedAlert(){
        if(mRemoteCountLimitDialog == null) {
            mRemoteCountLimitDialog = new HarmonyDialog(this, 96);
        }
        mRemoteCountLimitDialog.show();
        // The limit is formatted into the message as text; for example, maxRemoteCount 5 fills in
        // "5".
        mRemoteCountLimitDialog.setTitleAndMessageText(null,getResources().getString(R.string.remote_count_exceeded_message,""+getMaxRemoteCount()));
        mRemoteCountLimitDialog.setDialogDismissListener(new HarmonyDialog.DialogDismissListener() {
            @Override
            public void onLeftButtonPress() {
                //Cancel button is pressed, nothing has to be done
            }

            @Override
            public void onRightButtonPress() {

            }

            @Override
            public void onNeutralButtonPress() {
                mRemoteCountLimitDialog.dismiss();
                LoginSelectorFragment fragment = new LoginSelectorFragment();
                addFragment(fragment, false, LoginSelectorFragment.TAG);
            }
        });
    }

}
