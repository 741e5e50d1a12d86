/*
 * Runs a setup flow for a hub. It reads the hub's IP address, system info and paired-device info
 * from the launching intent and shows a login screen. Then, based on the signed-in account, the
 * firmware-update flag and which remotes are already paired, it routes to a place-your-remote
 * screen, a firmware-update screen, a replacement screen, the browser, or hub provisioning.
 * Account data and the paired-device list live in the Session's fast-setup config, which the
 * fragments reach through the IFastSetup methods here. Household lookups and account additions go
 * through the Session's JavaScriptInterface, whose callbacks pick the next step. Provisioning runs
 * in a lazily built PrepareHubHelper that reports back through onSuccess, onError and onProgress.
 */
package com.garnelix.harmonyhub.ui.fastsetup;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseActivity;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.core.fastsetup.communication.IJavaScriptCallback;
import com.garnelix.harmonyhub.sdk.core.fastsetup.communication.JavaScriptInterface;
import com.garnelix.harmonyhub.sdk.core.fastsetup.communication.JavaScriptResponse;
import com.garnelix.harmonyhub.sdk.core.fastsetup.communication.RequestBuilder;
import com.garnelix.harmonyhub.sdk.core.fastsetup.config.AccountNotExist;
import com.garnelix.harmonyhub.sdk.core.fastsetup.config.UserAccount;
import com.garnelix.harmonyhub.sdk.imp.AnalyticEventManager;
import com.garnelix.harmonyhub.ui.BrowserActivity;
import com.garnelix.harmonyhub.widget.TransparentProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;

import json.JsonArray;
import json.JsonException;
import json.JsonObject;

import logitech.HarmonyDialog;

public class FastSetUpActivity extends BaseActivity implements IFastSetup, PrepareHubHelper.PrepareHubCallback {

    /**
     * Collects "hubSysInfo" (set in initializeHubInfo and updateSysInfo) and "pairingInfo" (set in
     * parseDeviceInfoResponse). Its string form becomes the "data" argument of
     * PlaceYourRemoteFragment, and setFWVersion reads its "hubSysInfo".
     */
    private JsonObject placeYourRemotePayload = new JsonObject();
    /**
     * Intent extra keys read once by initializeHubInfo; the sys-info and device-info extras carry
     * JSON text, the firmware flag a boolean.
     */
    public static final String EXTRAS_IP_ADDRESS = "IP_ADDRESS";
    public static final String EXTRAS_SYS_INFO = "SYS_INFO";
    public static final String EXTRAS_DEVICE_INFO = "DEVICE_INFO";
    public static final String EXTRAS_FW_UPDATE_AVAILABLE = "FW_UPDATE_AVAILABLE";
    private PrepareHubHelper prepareHubHelper;
    /**
     * The device entry whose EquadID matches the literal in parseDeviceInfoResponse, or null. A
     * non-null value sends onAccountCreated and onLogin to place-your-remote, and
     * addRemoteByModeIfRequired adds an AccountId to it before sending it.
     */
    private JsonObject remoteInfo;
    /**
     * Static, so the account count from the latest household response is shared by every instance
     * and outlives this activity.
     */
    public static int accountSize;


    private String ipAddress;
    private boolean isFWUpdateAvailable;
    /**
     * Ends up holding the SkinId of the last device parsed; onSuccess sends it with the provision
     * metric.
     */
    private String mSkinID;
    private static String TAG = FastSetUpActivity.class.getSimpleName();
    private TransparentProgressDialog progressDialog;
    /**
     * Taken from "maxRemoteCount" with optInt, so it is 0 when the key is absent; it is used only
     * in the remote-count alert text.
     */
    private int mMaxRemoteCount;
    /**
     * Created on first use and reused by every later alert.
     */
    private HarmonyDialog mRemoteCountLimitDialog;

    @Override
    public String getIPAddress() {
        return ipAddress;
    }

    @Override
    public JsonObject getPlaceYourRemotePayload() {
        return placeYourRemotePayload;
    }

    @Override
    public JavaScriptInterface getJavaScriptInterface() {
        // Comes from the Session application object, so requests from this activity and from the
        // fragments share one interface.
        return ((Session) getApplication()).getJavaScriptInterface();
    }

    @Override
    public boolean isFWUpdateAvailable() {
        return isFWUpdateAvailable;
    }

    @Override
    public UserAccount getAccount() throws AccountNotExist {
        UserAccount account = ((Session) getApplication()).getFastSetupConfig().getAccount();
        // A missing account surfaces as AccountNotExist; every caller in this class catches it and
        // prints or logs it instead of passing it on.
        if (account == null) {
            throw new AccountNotExist("Account info not existed");
        }
        return account;
    }

    @Override
    public void setAccount(UserAccount account) {
        ((Session) getApplication()).getFastSetupConfig().setAccount(account);
    }

    @Override
    public JsonObject getRemoteInfo() {
        return remoteInfo;
    }

    @Override
    public void setRemoteInfo(JsonObject object) {
        remoteInfo = object;
    }

    /**
     * One non-cancelable progress dialog is created lazily and reused; a later call only changes
     * its title, so successive steps update the same spinner.
     */
    public void showDialog(String message) {
        if (progressDialog == null) {
            progressDialog = new TransparentProgressDialog(FastSetUpActivity.this);
            progressDialog.setCancelable(false);
        }
        progressDialog.setProgressTitle(message);
        progressDialog.show();
    }

    @Override
    public void showRemoteCountLimit() {
        showRemoteCountExceedAlert();
    }

    @Override
    public void dismissDialog() {
        // The checks allow this call when no dialog was ever created or it is already hidden, as
        // happens from onDestroy through clean.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    /**
     * Copies the hub firmware version into the account, then chooses the next step. With no paired
     * device able to update firmware and no remoteInfo, it provisions at once when no update is
     * flagged, or otherwise shows the firmware screen. Any other case shows place-your-remote.
     * Example: empty list, null remoteInfo, flag false gives startProvision and no fragment.
     */
    @Override
    public void onAccountCreated() {
        setFWVersion();
        ArrayList<IHub.PairedDevice> pairedDevices = mSession.getFastSetupConfig().getPairedDevices();
        // Ids for launchFragment: 2000 is place-your-remote and 2001 is firmware update.
        int next = 2000;
        if ((pairedDevices == null || pairedDevices.isEmpty() || !IHub.PairedDevice.canPairedDeviceUpdateFW(pairedDevices)) && getRemoteInfo() == null) {
            if (!isFWUpdateAvailable()) {
                // Returning skips launchFragment, and the progress dialog stays up while
                // provisioning runs.
                startProvision();
                return;
            } else {
                next = 2001;
                dismissDialog();
            }

        } else {
            dismissDialog();
        }
        launchFragment(next);
    }

    @Override
    public void onFirmwareUpdate(boolean isUpdated) {
        try {
            showDialog(getResources().getString(R.string.partial_setup_init));
            // The account is read before the update result is checked, so a missing account ends
            // the method in the catch block even when the update failed.
            boolean isNewUser = getAccount().isNewUser();
            if (isUpdated) {
                // Only an existing user after a successful update moves on here, to the household
                // lookup; the progress dialog shown above stays up.
                if (!isNewUser) {
                    fetchHouseHoldData();

                }
            } else {
                //could not update
                Logger.debug(TAG, "onFirmwareUpdate", "unknown error");
            }
        } catch (AccountNotExist accountNotExist) {
            accountNotExist.printStackTrace();
        }
    }

    @Override
    public void onLogin() {
        // Same test as onAccountCreated, but the no-update case fetches the household instead of
        // provisioning.
        setFWVersion();
        ArrayList<IHub.PairedDevice> pairedDevices = mSession.getFastSetupConfig().getPairedDevices();
        // As in onAccountCreated, a null paired-device list is tolerated here as well as an empty
        // one.
        if (((pairedDevices == null || pairedDevices.isEmpty()) || !IHub.PairedDevice.canPairedDeviceUpdateFW(pairedDevices)) && getRemoteInfo() == null) {
            if (isFWUpdateAvailable()) {
                dismissDialog();
                Fragment fragment = new UpdateFirmwareFragment();
                Bundle args = new Bundle();
                // launchFragment(2001) passes no arguments, so this path builds the fragment
                // itself in order to pass isProvisionRequired as false.
                args.putBoolean("isProvisionRequired", false);
                fragment.setArguments(args);
                replaceFragment(fragment, false, UpdateFirmwareFragment.TAG);
            } else {
                fetchHouseHoldData();
            }
        } else {
            // a paired device can update its firmware or remote info is present: show the place-your-remote screen
            dismissDialog();
            launchFragment(2000);
        }
    }

    @Override
    public void launchFragment(int fragId) {
        boolean addToBackStack = false;
        String tag = "";
        Fragment fragment = null;
        Bundle args;
        switch (fragId) {
            case 2000:
                addToBackStack = true;
                fragment = new PlaceYourRemoteFragment();
                args = new Bundle();
                // The payload is turned into a string at launch time, so keys added to it later
                // never reach this fragment instance.
                args.putString("data", getPlaceYourRemotePayload().toString());
                fragment.setArguments(args);
                tag = PlaceYourRemoteFragment.TAG;
                break;
            case 2001:
                addToBackStack = false;
                fragment = new UpdateFirmwareFragment();
                tag = UpdateFirmwareFragment.TAG;
                break;
            case 2002:
                launchCopySettingsIfRequired();
                break;
            default:
                break;
        }
        if (fragment != null) {
            replaceFragment(fragment, addToBackStack, tag);
        }
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        // Returns empty extras in place of the default ones, so view models created with this
        // activity as owner get none of the default creation extras.
        return CreationExtras.Empty.INSTANCE;
    }

    private void fetchHouseHoldData() {
        // The call is asynchronous; the houseHold callback decides what comes next.
        getJavaScriptInterface().getMyHouseHold(houseHold);

    }

    /**
     * Handles the household response. It records the account count and maximum remote count, then
     * picks by priority: a current account opens the browser at replaceRemote, otherwise a
     * replaceable account opens RMAFragment. Otherwise, with six or fewer accounts the hub is
     * added to the account, and with more the count alert shows. Example: three accounts, none
     * current or replaceable, gives addHubToAccount.
     */
    private IJavaScriptCallback houseHold = new IJavaScriptCallback() {

        @Override
        public void onResponseReceived(int status, JavaScriptResponse response) {
            // This compares string contents, so it matches any response whose method name equals
            // this literal.
            if ("home.refresh".equals(response.method)) {
                try {
                    // A JsonException from any lookup below goes to the catch, which logs it, and
                    // no next screen is chosen.
                    JsonObject responseObj = (JsonObject) response.response;
                    JsonArray accountsArray = responseObj.getJsonArray("Accounts");
                    accountSize = accountsArray.length();
                    mMaxRemoteCount = responseObj.optInt("maxRemoteCount");
                    JsonObject currentAccount = null;
                    for (int index = 0; index < accountsArray.length(); index++) {
                        JsonObject account = (JsonObject) accountsArray.get(index);
                        // An account counts only if its currentAccount key is present and true;
                        // the first such account ends the scan.
                        if (account.has("currentAccount")) {
                            if (account.getBoolean("currentAccount")) {
                                currentAccount = account;
                                break;
                            }
                        }
                    }
                    if (currentAccount != null) {
                        //current account found
                        dismissDialog();
                        JsonObject prop = new JsonObject();
                        prop.put("startScreen", "replaceRemote");
                        launchBrowserActivity(prop);
                    } else {
                        JsonObject accountCanReplace = null;
                        // Reached only when no account is current; the first account with
                        // canReplace true is used.
                        for (int i = 0; i < accountsArray.length(); i++) {
                            JsonObject account = (JsonObject) accountsArray.get(i);
                            if (account.has("canReplace")) {
                                if (account.getBoolean("canReplace")) {
                                    accountCanReplace = account;
                                    break;
                                }
                            }
                        }
                        if (accountCanReplace != null) {
                            dismissDialog();
                            Fragment fragment = RMAFragment.newInstance();
                            replaceFragment(fragment, false, RMAFragment.TAG);
                        }else if(accountSize <= 6){
                            // The progress dialog stays up here; addHubToAccount dismisses it only
                            // when the request fails.
                            addHubToAccount();
                        }
                        else {
                            showRemoteCountExceedAlert();
                        }
                    }
                } catch (JsonException e) {
                    e.printStackTrace();
                    Logger.error("FastSetupActivity", "houseHold : onResponseReceived",
                            "crash", e);
                }
            }
        }
    };

    /**
     * Sends the add-hub request. On status 200 it stores the returned integer under "Id-" as the
     * account id string and continues to addRemoteByModeIfRequired. Any other status hides the
     * progress dialog. Example: a response holding 42 under "Id-" sets the account id to "42".
     */
    private void addHubToAccount() {
        getJavaScriptInterface().addHubToAccount(new IJavaScriptCallback() {
            @Override
            public void onResponseReceived(int status, JavaScriptResponse jsResponse) {
                Log.i(TAG, "added hub to existing account: " + status);
                if (status == 200) {
                    JsonObject response = (JsonObject) jsResponse.response;
                    try {
                        String userId = String.valueOf(response.getInt("Id-"));
                        getAccount().setAccountId(userId);
                        addRemoteByModeIfRequired();
                    } catch (JsonException | AccountNotExist e) {
                        // Only AccountNotExist prints a stack trace; after a JsonException the
                        // callback ends with no further step.
                        if (e instanceof AccountNotExist) {
                            ((AccountNotExist) e).printStackTrace();
                        }
                    }
                } else {
                    dismissDialog();
                }
                Log.i(TAG, "added hub to existing account: " + status);

            }
        });
    }

    /**
     * For an existing user with an upgradable paired device and remoteInfo, it sends
     * home.hub.surface.add carrying remoteInfo and the account id, and RemoteAddCallback starts
     * provisioning on success. Every other case, such as a new user, no such device or no
     * remoteInfo, starts provisioning at once.
     */
    private void addRemoteByModeIfRequired() {
        try {

            if (!getAccount().isNewUser()) {
                ArrayList<IHub.PairedDevice> pairedDevices = mSession.getFastSetupConfig().getPairedDevices();
                if (pairedDevices != null && !pairedDevices.isEmpty()
                        && IHub.PairedDevice.canPairedDeviceUpdateFW(pairedDevices) && getRemoteInfo() != null) {
                    try {

                        JsonObject accountId = new JsonObject();
                        // The account id was stored as a string, so it is parsed back into an int
                        // before being wrapped in its own object.
                        accountId.putInt(Integer.parseInt(getAccount().getAccountId()), "Value");
                        // remoteInfo is changed in place, so the stored device entry keeps this
                        // AccountId afterwards.
                        remoteInfo.put("AccountId", accountId);
                        JsonObject payload = new JsonObject();
                        JsonObject data = new JsonObject();
                        data.put("remoteInfo", remoteInfo);
                        payload.put("data", data);
                        RequestBuilder builder = new RequestBuilder()
                                .method("home.hub.surface.add")
                                .callback(new RemoteAddCallback())
                                .connectMode(true)
                                .payload(payload);
                        getJavaScriptInterface().sendRequest(builder);
                        // Returning keeps startProvision below from running too; on this path
                        // provisioning starts from RemoteAddCallback instead.
                        return;
                    } catch (JsonException e) {
                        Logger.error(TAG, "onResponseReceived", "Json Exception ", e);
                        // After a JSON error neither the request nor provisioning happens.
                        return;
                    }
                }
            }
            startProvision();
        } catch (AccountNotExist accountNotExist) {
            Logger.error(TAG, "onResponseReceived", "Account not exist ", accountNotExist);
        }
    }

    @Override
    public void updateSysInfo(String response) {
        try {
            if (response != null) {
                getPlaceYourRemotePayload().put("hubSysInfo", new JsonObject(response));
                setFWVersion();
            }
        } catch (JsonException e) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        AnalyticEventManager.postAnalyticEvent("start 321 setup");
        // Set before super.onCreate, so any use of the flag during the base class's onCreate
        // already sees false.
        mShowTitleBar = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fast_set_up_fragment);
        // Hub info is parsed before the login screen is added, so the paired-device list and
        // payload are ready before any login callback.
        initializeHubInfo();
        {
            mSession.getGlobalUIListener().setTopActivity(this);
            launchLoginFragment();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the progress dialog so it does not outlive the activity.
        clean();
    }

    /**
     * Without extras, ipAddress stays null and the update flag false. Sys info and device info
     * share one try, so bad sys-info JSON also skips device-info parsing; parseDeviceInfoResponse
     * catches its own JSON errors.
     */
    private void initializeHubInfo() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            ipAddress = extras.getString(EXTRAS_IP_ADDRESS);
            isFWUpdateAvailable = extras.getBoolean(EXTRAS_FW_UPDATE_AVAILABLE);
            String sysInfo = extras.getString(EXTRAS_SYS_INFO);
            String deviceInfo = extras.getString(EXTRAS_DEVICE_INFO);
            try {
                if (sysInfo != null) {
                    placeYourRemotePayload.put("hubSysInfo", new JsonObject(sysInfo));
                }
                parseDeviceInfoResponse(deviceInfo);
            } catch (JsonException e) {
            }
        }
    }

    private void clean() {
        dismissDialog();
    }


    /**
     * The login selector is added rather than replaced and kept off the back stack; the progress
     * dialog shown first stays up until a later step dismisses it.
     */
    private void launchLoginFragment() {
        showDialog(getString(R.string.CONNHUB_Connecting));
        Fragment fragment = new LoginSelectorFragment();
        addFragment(fragment, false, LoginSelectorFragment.TAG);
    }

    /**
     * Wraps the change in a PendingUIRequest. It runs now when the activity is resumed; otherwise
     * it goes to addPendingUIRequest, and onResume calls executePendingUIRequests, so no
     * transaction is committed while the activity is not resumed.
     */
    @Override
    public void replaceFragment(Fragment fragment, boolean isAddToBackStack,
                                String tag) {
        PendingUIRequest request = new PendingUIRequest();
        request.fragment = fragment;
        request.isReplace = true;
        request.tag = tag;
        request.addToBackStack = isAddToBackStack;
        if (isActivityResumed()) {
            executeInternal(request);
        } else {
            addPendingUIRequest(request);
        }
    }

    @Override
    public void replaceFragmentForResult(Fragment fragment,
                                         boolean isAddToBackStack, String tag, int requestCode) {
        PendingUIRequest request = new PendingUIRequest();
        request.fragment = fragment;
        request.isReplace = true;
        request.tag = tag;
        // The request code is handed to the fragment in executeInternal, which casts it to
        // BaseFragment, so only BaseFragment subclasses work here.
        request.requestCode = requestCode;
        request.addToBackStack = isAddToBackStack;
        if (isActivityResumed()) {
            executeInternal(request);
        } else {
            addPendingUIRequest(request);
        }
    }

    @Override
    public void addFragment(Fragment fragment, boolean isAddToBackStack,
                            String tag) {
        PendingUIRequest request = new PendingUIRequest();
        request.fragment = fragment;
        // isReplace false makes executeInternal add the fragment over whatever the container
        // already holds.
        request.isReplace = false;
        request.tag = tag;
        request.addToBackStack = isAddToBackStack;
        if (isActivityResumed()) {
            executeInternal(request);
        } else {
            addPendingUIRequest(request);
        }
    }

    @Override
    public void executeInternal(PendingUIRequest uiRequest) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // -1 means no request code; any other value requires a BaseFragment, or the cast throws
        // ClassCastException.
        if (uiRequest.requestCode != -1) {
            ((BaseFragment) uiRequest.fragment)
                    .setRequestCode(uiRequest.requestCode);
        }
        if (uiRequest.isReplace) {
            // Every request targets fragment_container, and the back-stack entry is named by the
            // same tag used to find the fragment later.
            fragmentTransaction.replace(R.id.fragment_container,
                    uiRequest.fragment, uiRequest.tag);
            if (uiRequest.addToBackStack) {
                fragmentTransaction.addToBackStack(uiRequest.tag);
            }
        } else {
            fragmentTransaction.add(R.id.fragment_container,
                    uiRequest.fragment, uiRequest.tag);
            if (uiRequest.addToBackStack) {
                fragmentTransaction.addToBackStack(uiRequest.tag);
            }
        }
        fragmentTransaction.commit();
    }


    @Override
    public void removeFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        boolean isActivityResumed = isActivityResumed();
        fragmentTransaction.remove(fragment);
        if (isActivityResumed) {
            fragmentTransaction.commit();
        } else {
            // When not resumed, the removal is still committed, allowing state loss, so it may not
            // survive a state restore.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void popBackStack() {
        // The keyboard is hidden first so it does not stay over the screen being returned to.
        hideKeyboard();
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            // With an empty back stack, the base class's back handling runs instead.
            super.onBackPressed();
        }
    }

    private boolean isPlaceRemoteFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(PlaceYourRemoteFragment.TAG);
        // instanceof is false for a null lookup, so a missing fragment counts as absent.
        return fragment instanceof PlaceYourRemoteFragment;
    }

    private boolean isPairRemoteFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(PairRemoteFragment.TAG);
        return fragment instanceof PairRemoteFragment;
    }

    @Override
    public void launchErrorScreen() {
        // The error activity opens on top; this activity is not finished.
        Intent intent = new Intent(this, FastSetupErrorActivity.class);
        startActivity(intent);
    }

    @Override
    public void onRemotePaired(boolean result) {
        if (result) {
            try {
                boolean isNewUser = getAccount().isNewUser();
                boolean updateRequired = isFWUpdateAvailable();
                Fragment fragment;
                String tag;
                if (!isNewUser) {
                    //Existing users
                    if (!updateRequired) {
                        // no firmware update needed: just fetch the household data
                        showDialog(getResources().getString(R.string.partial_setup_init));
                        fetchHouseHoldData();
                    } else {
                        fragment = new UpdateFirmwareFragment();
                        Bundle args = new Bundle();
                        args.putBoolean("isProvisionRequired", false);
                        fragment.setArguments(args);
                        tag = UpdateFirmwareFragment.TAG;
                        replaceFragment(fragment, false, tag);
                    }
                } else {
                    //New users
                    if (!updateRequired) {
                        //Continue to provision
                        showDialog(getResources().getString(R.string.partial_setup_init));
                        startProvision();
                    } else {
                        fragment = new UpdateFirmwareFragment();
                        tag = UpdateFirmwareFragment.TAG;
                        replaceFragment(fragment, false, tag);
                    }
                }

            } catch (AccountNotExist accountNotExist) {
                accountNotExist.printStackTrace();
            }
        }
    }

    @Override
    public void startProvision() {
        // This activity is passed as the callback, so results come back through onProgress,
        // onSuccess and onError.
        getPrepareHubHelper().startSetupSession(this);
    }

    /**
     * Hands off to BrowserActivity with optional setProperties JSON and setup_flow true, then
     * finishes, so back from the browser does not return here.
     */
    public void launchBrowserActivity(JsonObject prop) {
        Intent intent = new Intent(this, BrowserActivity.class);
        if (prop != null) {
            intent.putExtra("setProperties", prop.toString());
        }
        // With SINGLE_TOP, an existing BrowserActivity at the top of the task receives the intent
        // instead of a new instance being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("setup_flow", true);
        startActivity(intent);
        finish();
    }

    @Override
    public void launchCopySettingsIfRequired() {
        try {
            JsonObject prop = new JsonObject();
            prop.put("startScreen", "newUserFlow");
            launchBrowserActivity(prop);
        } catch (JsonException e) {
        }
    }


    @Override
    public void onSuccess() {
        dismissDialog();
        HashMap analyticExtraMap = new HashMap<>();
        analyticExtraMap.put("country", null);
        analyticExtraMap.put("skinId", mSkinID);
        AnalyticEventManager.postMetricEvent(null, analyticExtraMap, null, "hub provision");
        AnalyticEventManager.postAnalyticEvent("hub provision");
        launchCopySettingsIfRequired();

    }

    private void setFWVersion() {
        try {
            // Stores the payload's hubSysInfo object on the account; an AccountNotExist or
            // JsonException is printed and the account is left as is.
            getAccount().setHubFWVersion(getPlaceYourRemotePayload()
                    .getJsonObject("hubSysInfo"));
        } catch (AccountNotExist | JsonException e1) {
            e1.printStackTrace();
        }
    }


    @Override
    public void onError(int currentStep, String message, boolean retryable, boolean skipAvailable) {
        Logger.debug(TAG, "onError", "onError currentStep=" + currentStep);

        if (currentStep == 9) {
            HarmonyDialog dialog;
            int rightButtonType;
            // When the step cannot be retried or can be skipped, the message adds the skip text
            // and the right button becomes Skip; otherwise only the retry text shows and the right
            // button is given -1.
            if (!retryable || skipAvailable) {
                dialog = new HarmonyDialog(this, 64);
                String messageTxt = getString(R.string.moosehead_extender_connect_retry);
                messageTxt += "\n\n";
                messageTxt += getString(R.string.moosehead_extender_connect_skip);
                dialog.setTitle(R.string.fast_setup_error_title);
                dialog.setMessageText(messageTxt);
                rightButtonType = R.string.skip;
            } else {
                dialog = new HarmonyDialog(this, 96);
                dialog.setTitle(R.string.fast_setup_error_title);
                dialog.setMessageText(getString(R.string.moosehead_extender_connect_retry));
                rightButtonType = -1;
            }
            dialog.setLeftAndRightButtonText(R.string.fasesetup_PYR_retry, rightButtonType);
            dialog.setMessgeTextSize(14);
            dialog.show();
            // The listener is set after show. Left and neutral presses restart provisioning at
            // step 9, and the right press calls onSuccess, moving on as if the step had finished.
            dialog.setDialogDismissListener(new HarmonyDialog.DialogDismissListener() {
                @Override
                public void onLeftButtonPress() {
                    prepareHubHelper.startHubProvisionWithStepCount(9, FastSetUpActivity.this);

                }

                @Override
                public void onRightButtonPress() {
                    onSuccess();
                }

                @Override
                public void onNeutralButtonPress() {
                    prepareHubHelper.startHubProvisionWithStepCount(9, FastSetUpActivity.this);
                }
            });
        } else {
            dismissDialog();
            launchErrorScreen();
        }
    }


    @Override
    public void onProgress(int currentStep) {
        Logger.debug(TAG, "onProgress", "onProgress Step count =" + currentStep);

    }

    @Override
    public PrepareHubHelper getPrepareHubHelper() {
        if (prepareHubHelper == null) {
            try {
                prepareHubHelper = new PrepareHubHelper(mSession, getAccount().getAccountId(), 1);
            } catch (AccountNotExist accountNotExist) {
                accountNotExist.printStackTrace();
            }
        }
        return prepareHubHelper;
    }

    @Override
    public void addAsNewRemote() {
        // Follows the same add-hub path that the household callback uses for six or fewer
        // accounts.
        showDialog(getString(R.string.fastsetup_creatingacc));
        addHubToAccount();

    }


    @Override
    public void parseDeviceInfoResponse(String responseStr) {
        try {
            ArrayList<IHub.PairedDevice> remotePairedList = new ArrayList<>(6);
            ArrayList<Object> unknownRFIDs = new ArrayList<>();
            JsonObject obj = new JsonObject(responseStr).getJsonObject("data");
            JsonArray jsonArray = obj.getJsonArray("Devices");
            int deviceCount = obj.getInt("DeviceCount");
            if (deviceCount == 0) {
                remotePairedList.add(IHub.PairedDevice.None);
            } else {
                // The loop bound is DeviceCount, not the array length.
                for (int index = 0; index < deviceCount; index++) {
                    JsonObject device = jsonArray.getJsonObject(index);
                    String equadId = device.getString("EquadID");
                    if (equadId.equals("16417")) {
                        // A later matching device overwrites an earlier one, so remoteInfo holds
                        // the last match.
                        setRemoteInfo(device);
                    }
                    mSkinID = device.getString("SkinId");
                    IHub.PairedDevice deviceType = IHub.PairedDevice.getPairedDeviceFromID(equadId, mSkinID);
                    if (deviceType == null) {
                        // getStringOrThrow raises a JsonException when RFID is absent, which ends
                        // parsing before anything is saved.
                        unknownRFIDs.add(device.getStringOrThrow("RFID"));
                    } else {
                        remotePairedList.add(deviceType);
                    }
                }
            }
            mSession.getFastSetupConfig().setPairedDevices(remotePairedList);
            placeYourRemotePayload.put("pairingInfo", obj);
        } catch (JsonException e) {

        }
    }

    /**
     * The constructor is private, so instances are created only inside this activity; status 200
     * starts provisioning and any other status is only logged.
     */
    public class RemoteAddCallback implements IJavaScriptCallback {

        private RemoteAddCallback() {
        }

        @Override
        public void onResponseReceived(int status, JavaScriptResponse response) {
            if (status == 200) {
                //add remote success.
                startProvision();
            } else {
                Logger.error(TAG, "onResponseReceived", "RemoteAddCallback failed", new Exception());
            }
        }
    }

    private void showRemoteCountExceedAlert() {
        // One alert is created and reused. Its text is set after each show using the current
        // maximum remote count, and only the neutral button acts.
        if (mRemoteCountLimitDialog == null) {
            mRemoteCountLimitDialog = new HarmonyDialog(this, 96);
        }
        mRemoteCountLimitDialog.show();
        mRemoteCountLimitDialog.setTitleAndMessageText(null, getResources().getString(R.string.remote_count_exceeded_message, "" + getMaxRemoteCount()));
        mRemoteCountLimitDialog.setDialogDismissListener(new HarmonyDialog.DialogDismissListener() {
            @Override
            public void onRightButtonPress() {

            }

            @Override
            public void onLeftButtonPress() {

            }

            @Override
            public void onNeutralButtonPress() {
                mRemoteCountLimitDialog.dismiss();
                // Dismisses the alert and adds a fresh login selector over the container's current
                // content.
                addFragment(new LoginSelectorFragment(), false, LoginSelectorFragment.TAG);
            }
        });
    }

    @Override
    public int getMaxRemoteCount() {
        return mMaxRemoteCount;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs requests queued while the activity was not resumed, after super.onResume.
        executePendingUIRequests();
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded only to a login selector that is currently added.
        Fragment loginFragment = getSupportFragmentManager().findFragmentByTag(LoginSelectorFragment.TAG);
        if (loginFragment != null && loginFragment.isAdded()) {
            loginFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a place-your-remote or pair-remote fragment is registered under
        // its tag; otherwise one back-stack entry is popped.
        if (!isPlaceRemoteFragment()) {
            if (!isPairRemoteFragment()) {
                popBackStack();
            }
        }
    }

    private void hideKeyboard() {
        //Hide the on-screen keyboard if open
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        // With no focused view there is no window token to use, so only the mode change applies.
        if (v == null) {
            return;
        }
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

}
