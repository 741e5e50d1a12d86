/*
 * Starts an installer session from a launch URI. It reads a token, a discovery host and an access
 * policy from the URI's query, authorizes against the backend on a background task, and picks an
 * installer flow from the account details that come back. Depending on the flow, it starts hub
 * discovery, builds an active hub from the returned access policy and hands off to a connecting
 * screen, or shows an error fragment whose buttons finish the activity. Fragment changes go
 * through replaceFragment and addFragment, which queue requests while the activity is not resumed
 * and replay them in onResume. The isConnectionInProgress flag lets only the first onConnect or
 * onSetup call start the next activity.
 */
package com.garnelix.harmonyhub.installer.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.common.BaseActivity;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.common.SetupChannelSelector;
import com.garnelix.harmonyhub.common.URLProvider;
import com.garnelix.harmonyhub.data.WiFiNetwork;
import com.garnelix.harmonyhub.installer.InstallerErrorFragment;
import com.garnelix.harmonyhub.installer.InstallerHelper;
import com.garnelix.harmonyhub.installer.model.InstallerActiveHub;
import com.garnelix.harmonyhub.sdk.HubInfo;
import com.garnelix.harmonyhub.sdk.HubSetupManager;
import com.garnelix.harmonyhub.sdk.IFactory;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.PingTask;
import com.garnelix.harmonyhub.sdk.SDKConstants;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sdk.core.SDKFactory;
import com.garnelix.harmonyhub.sdk.imp.AnalyticEventManager;
import com.garnelix.harmonyhub.sdk.imp.BackendServiceManager;
import com.garnelix.harmonyhub.ui.BrowserActivity;
import com.garnelix.harmonyhub.ui.ChangeNetworkActivity;
import com.garnelix.harmonyhub.ui.ConnectingToHubActivity;
import com.garnelix.harmonyhub.ui.ISetupParent;
import com.garnelix.harmonyhub.ui.fragment.HubListFragment;
import com.garnelix.harmonyhub.ui.setup.fragment.SetupBTPairingFragment;
import com.garnelix.harmonyhub.ui.setup.fragment.SetupPCFragment;
import com.garnelix.harmonyhub.widget.TransparentProgressDialog;

import java.util.HashMap;
import java.util.List;

import json.JsonException;
import json.JsonObject;

/**
 * Serves as the setup parent for hosted fragments, as its own setup callback, and as the listener
 * for ping results, which it forwards to the fragment that asked for the ping.
 */
public class InstallerSplashScreen extends BaseActivity implements ISetupParent, ISetupParent.ISetupCallback,
        PingTask.IPingTaskNotificaton {

    /**
     * Used both as the log tag and as the tag for every fragment transaction this activity makes.
     */
    private static String TAG = "InstallerSplashScreen";

    /**
     * Keys read from the authorize response JSON and its nested access policy in
     * parseAuthorizeInstaller; TOBASCO_URL and REFRESH_TOKEN also name extras in
     * launchReturnUserFlowInOOH.
     */
    public static final String INSTALLER_IDENTIFIER = "installer_id";
    public static final String IS_OOH = "isOOH";
    public static final String CLIENT_AUTH = "client_auth";
    public static final String ID_TOKEN = "id_token";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String CUSTOMER_ID = "customer_id";
    public static final String ACCOUNT_ID = "account_id";
    public static final String APPLICATION_ID = "application_id";
    public static final String EXPIRES_IN = "expires_in";
    public static final String ACCESSPOLICY = "access_policy";
    public static final String LOGITECH_HUBS = "logitech_hubs";
    public static final String EMAIL = "email";
    public static final String REFRESH_TOKEN = "refresh_token";
    public static final String NAME = "name";
    public static final String HUB_ID = "hub_id";
    public static final String HUB_SECRETE = "hubSecret";
    public static final String SKIN_ID = "skinId";
    public static final String TOBASCO_URL = "TOBASCO_URL";
    public static final String USER_NAME = "username";
    private static final String DISCOVERY_URI_SUFFIX = "/Discovery/Discovery.svc";
    private static final String DISCOVERY_URI_PREFIX = "https://";
    /**
     * Query parameter names read from the launch URI in parseAppLaunchParameters.
     */
    private static String DISCOVERY_URI = "discovery";
    private static String AUTH_TOKEN = "token";
    private static String ACCESS_POLICY = "accessPolicy";

    private InstallerHelper installerHelper;
    /**
     * Network chosen by a hosted setup fragment through setNetwork and read back through
     * getSelectedNetwork.
     */
    private WiFiNetwork mSelectedNetwork = null;
    /**
     * Auth base URL derived from the discovery URI when authorization completes; setHubInfo stores
     * it as base_url and the OOH launch passes it as an extra, so it must be set before either
     * runs.
     */
    private String tobascoURL;
    /**
     * Assigned only in the return-user flow; it keeps discovery from starting twice and is stopped
     * in onStop. The helpers created for the create-account and multi-remote flows are not kept
     * here.
     */
    private HubDiscoveryHelper hubDiscoveryHelper;
    /**
     * Target that onResult forwards to; null until a fragment registers through setCallback.
     */
    private ISetupParent.ISetupCallback setupCallback = null;
    private TransparentProgressDialog progressDialog;
    private InstallerErrorFragment errorFragment;
    /**
     * Fragment that last called createPingTask; onReciveResult casts it to BaseFragment, so only
     * BaseFragment subclasses can receive ping results.
     */
    Fragment pingFragment;
    /**
     * Set when onConnect or onSetup starts the next activity; only onConnect's change-network
     * branch resets it.
     */
    private boolean isConnectionInProgress = false;


    /**
     * Request code for ConnectingToHubActivity; onActivityResult shows the installer error when
     * that activity returns RESULT_CANCELED.
     */
    public static final int CONNECTING_TO_HUB = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mShowTitleBar = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.installer_splash);
        // Marks the session as an installer session and clears the nonce and device MAC from any
        // earlier session; onSetup sets the MAC again for some hub types.
        mSession.setInstaller(true);
        mSession.setNonce(null);
        mSession.setDeviceMacAddress(null);
        installerHelper = InstallerHelper.getInstance();
        if (getIntent() == null || getIntent().getData() == null) {
            showErrorFragment(null, getString(R.string.installer_error));
        }
        // parseAppLaunchParameters returns false for a null URI or when InstallerHelper rejects
        // the details; the activity then stays on the error fragment and never authorizes.
        boolean canLaunch = parseAppLaunchParameters(getIntent().getData());
        if (!canLaunch) {
            showErrorFragment(null, getString(R.string.installer_error));
            return;
        }

        // The environment URL comes from the session's stored default discovery URL, not from the
        // launch URI.
        String appPrefUrl = mSession.getDefaultDiscoveryURL();
        URLProvider.getInstance().setEnvURL(appPrefUrl, false);

        TextView flipable = (TextView) findViewById(R.id.orientation_support);
        // The flag is true whenever the layout's text is anything other than "phone", ignoring
        // case, and is stored as the session's phone type.
        boolean mIsPhone = !"phone".equalsIgnoreCase(flipable.getText().toString());
        mSession.setPhoneType(mIsPhone);
        // Runs last because authorizeInstaller reads the discovery URI and token that
        // parseAppLaunchParameters stored in installerHelper.launchDetails.
        authorizeInstaller();
    }

    /**
     * Missing query parameters are not checked here. The only failure reported is an
     * IllegalArgumentException from setLaunchDetails, which maps to false.
     */
    private boolean parseAppLaunchParameters(Uri appLaunchParameters) {
        if (appLaunchParameters == null) {
            return false;
        }

        String authToken = appLaunchParameters.getQueryParameter(AUTH_TOKEN);
        String discoveryUri = appLaunchParameters.getQueryParameter(DISCOVERY_URI);
        discoveryUri = DISCOVERY_URI_PREFIX + discoveryUri + DISCOVERY_URI_SUFFIX;
        String accessPolicy = appLaunchParameters.getQueryParameter(ACCESS_POLICY);

        try {
            installerHelper.setLaunchDetails(authToken, discoveryUri, accessPolicy);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Runs the authorize call off the main thread with params in the order [discoveryUri,
     * authToken] and shows a progress dialog meanwhile. Back on the main thread, it picks and
     * starts an installer flow from the response.
     */
    public class AsyncTaskRunner extends AsyncTask<String, String, JsonObject> {

        private AsyncTaskRunner() {
        }

        @Override
        public JsonObject doInBackground(String... params) {
            String discoveryUri = params[0];
            String authToken = params[1];

            return BackendServiceManager.authorize(discoveryUri, authToken);
        }

        @Override
        public void onPreExecute() {
            showDialog(getResources()
                    .getString(R.string.installer_connecting));
        }

        @Override
        public void onPostExecute(final JsonObject result) {
            // Computed before any flow branch, because setHubInfo and launchReturnUserFlowInOOH
            // both read tobascoURL.
            tobascoURL = mSession.getAuthBaseURL(installerHelper.launchDetails.getDiscoveryURI());
            dismissDialog();
            // The flow branch runs when the result is null, has no ErrorCode, or has a null
            // ErrorCode; only a non-null ErrorCode shows the server's Message. A null result
            // reaches the flow branch but fails parseAuthorizeInstaller and shows the generic
            // error.
            if (result != null && result.isNull("ErrorCode") || (result == null || !result.has("ErrorCode"))) {
                if (!parseAuthorizeInstaller(result)) {
                    showErrorFragment(null, getString(R.string.installer_error));
                    return;
                }
                // No email and no account id means create account. Both present means return user,
                // or its OOH variant when isOOH. With exactly one present, multi-remote is chosen
                // only when isMultiRemoteFlow; otherwise the static INSTALLER_FLOW keeps whatever
                // value it already had.
                if (TextUtils.isEmpty(installerHelper.installerDetails.getEmail())
                        && TextUtils.isEmpty(installerHelper.installerDetails.getAccountId())) {
                    InstallerHelper.INSTALLER_FLOW = InstallerHelper.INSTALLER_FLOW_CREATE_ACCOUNT;

                } else if (!TextUtils.isEmpty(installerHelper.installerDetails.getEmail())
                        && !TextUtils.isEmpty(installerHelper.installerDetails.getAccountId())) {

                    if (installerHelper.installerDetails.isOOH()) {
                        InstallerHelper.INSTALLER_FLOW = InstallerHelper.INSTALLER_FLOW_RETURN_USER_OOH;
                    } else {
                        InstallerHelper.INSTALLER_FLOW = InstallerHelper.INSTALLER_FLOW_RETURN_USER;
                    }
                } else if (installerHelper.installerDetails.isMultiRemoteFlow()) {
                    InstallerHelper.INSTALLER_FLOW = InstallerHelper.INSTALLER_FLOW_MULTIPLE_REMOTE;
                }
                // Create-account and multi-remote start discovery and fall through to show the
                // connecting dialog. The two return-user flows return early because they manage
                // their own dialog or activity. Any other value returns without a dialog.
                if (InstallerHelper.INSTALLER_FLOW == InstallerHelper.INSTALLER_FLOW_CREATE_ACCOUNT) {
                    new HubDiscoveryHelper(InstallerSplashScreen.this,
                            InstallerHelper.INSTALLER_FLOW_CREATE_ACCOUNT);

                } else if (InstallerHelper.INSTALLER_FLOW == InstallerHelper.INSTALLER_FLOW_RETURN_USER) {
                    launchReturnUserFlow();
                    return;

                } else if (InstallerHelper.INSTALLER_FLOW == InstallerHelper.INSTALLER_FLOW_RETURN_USER_OOH) {
                    launchReturnUserFlowInOOH();
                    return;

                } else if (InstallerHelper.INSTALLER_FLOW == InstallerHelper.INSTALLER_FLOW_MULTIPLE_REMOTE) {
                    // Marks the session so later screens know the installer is adding a remote.
                    mSession.setInstallerAddRemote(true);
                    new HubDiscoveryHelper(InstallerSplashScreen.this,
                            InstallerHelper.INSTALLER_FLOW_MULTIPLE_REMOTE);

                } else {
                    return;
                }

                showDialog(getResources()
                        .getString(R.string.installer_connecting));
            } else {
                String msg = result.getString("Message");
                showErrorFragment(null, msg);
            }


        }

    }

    private void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The backend's discovery URL is set before the task starts, so the authorize call targets the
     * host from the launch URI.
     */
    private void authorizeInstaller() {
        BackendServiceManager.setDiscoveryServiceUrl(
                installerHelper.launchDetails.getDiscoveryURI());

        AsyncTaskRunner runner = new AsyncTaskRunner();
        runner.execute(
                installerHelper.launchDetails.getDiscoveryURI(),
                installerHelper.launchDetails.getAuthToken());
    }

    /**
     * Returns false for null input, for any required key that is missing or has the wrong type
     * (JsonException), or when the helper rejects the details. An active hub is built only when
     * hub_id is non-empty. Its tokens come from the access_policy string parsed as JSON, and its
     * username, name, secret and skinId come from logitech_hubs[hubId]; for example, hub_id "h1"
     * reads access_policy.logitech_hubs.h1.username.
     */
    private boolean parseAuthorizeInstaller(JsonObject obj) {
        if (obj == null) {
            return false;
        }
        try {
            InstallerActiveHub installerActiveHub = null;
            String hubId = obj.getString(InstallerSplashScreen.HUB_ID);
            if (TextUtils.equals(hubId, null) || TextUtils.isEmpty(hubId)) {
                installerActiveHub = null;
            } else {
                String accessPolicy = obj.getString(InstallerSplashScreen.ACCESSPOLICY);
                JsonObject objAccessPolicy = new JsonObject(accessPolicy);
                String accessToken = objAccessPolicy.getString(InstallerSplashScreen.ACCESS_TOKEN);
                String refreshToken = objAccessPolicy.getString(InstallerSplashScreen.REFRESH_TOKEN);
                JsonObject logitech_hubs =
                        objAccessPolicy.getJsonObject(InstallerSplashScreen.LOGITECH_HUBS);
                JsonObject hub_details = logitech_hubs.getJsonObject(hubId);

                String username = hub_details.getString(InstallerSplashScreen.USER_NAME);
                String name = hub_details.getString(InstallerSplashScreen.NAME);
                String hubSecret = hub_details.getString(InstallerSplashScreen.HUB_SECRETE);
                int skinId = hub_details.getInt(InstallerSplashScreen.SKIN_ID);
                // expires_in is read from the access policy object itself, not from the per-hub
                // entry.
                int expiresIn = objAccessPolicy.getInt(InstallerSplashScreen.EXPIRES_IN);

                installerActiveHub = new InstallerActiveHub(hubId, accessToken, refreshToken
                        , username, name, hubSecret, skinId, expiresIn);


            }
            // Details are stored even when no active hub was built; setHubInfo and
            // launchReturnUserFlowInOOH check getActiveHub() for null before using it.
            installerHelper.setInstallerDetails(obj.getString(InstallerSplashScreen.INSTALLER_IDENTIFIER)
                    , obj.getString(InstallerSplashScreen.ID_TOKEN)
                    , obj.getString(InstallerSplashScreen.ACCESS_TOKEN)
                    , obj.getString(InstallerSplashScreen.EMAIL)
                    , obj.getString(InstallerSplashScreen.ACCOUNT_ID)
                    , obj.getString(InstallerSplashScreen.APPLICATION_ID)
                    , obj.getString(InstallerSplashScreen.ACCESSPOLICY)
                    , obj.getBoolean(InstallerSplashScreen.IS_OOH)
                    , obj.getString(InstallerSplashScreen.HUB_ID)
                    , obj, installerActiveHub);

        } catch (JsonException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Chooses the first account-setup screen. On devices that support mobile setup, it uses the
     * Bluetooth pairing fragment on the back stack and, when preloading is enabled, first loads
     * the setup page from the loopback host and posts a preloading analytics event. Otherwise it
     * logs that Bluetooth is unsupported and shows the PC setup fragment without adding it to the
     * back stack.
     */
    public void launchCreateAccountFlow() {

        dismissDialog();
        BaseFragment account_fragment;
        boolean addToBackStack;
        if (HubSetupManager.isSetupSupportedInMobileDevice()) {

            addToBackStack = true;
            if(SetupChannelSelector.isPreloadingEnabled(this)){
                mSession.loadSetup(mSession.getURL("127.0.0.1","Harmony", "&createAccount"));
                HashMap<String, String> map = new HashMap<>(1);
                map.put("action", "preloading");
                AnalyticEventManager.postActivityAnalyticEvent("SetupOverOOH", map);
            }

            account_fragment = new SetupBTPairingFragment();

        } else {

            AnalyticsManager.genericLogEvent(getResources().getString(
                    R.string.FLURRY_Setup_BT_not_supported));
            account_fragment = new SetupPCFragment();
            addToBackStack = false;
        }
        replaceFragment(account_fragment, addToBackStack, TAG);
    }

    /**
     * Builds a HubInfo from the active hub in the installer details, flags it as carrying an
     * installer token, and makes the factory's hub the session's active hub. It does nothing when
     * there are no details or no active hub. A null factory shows the error fragment, but callers
     * carry on afterward.
     */
    private void setHubInfo() {
        IFactory factory = SDKFactory.getInstance();
        if (factory == null) {
            showErrorFragment(null, getString(R.string.installer_error));
            return;
        }
        if (installerHelper.installerDetails != null &&
                installerHelper.installerDetails.getActiveHub() != null) {

            HashMap<String, Object> entityToVal = new HashMap<String, Object>();
            entityToVal.put("email",
                    installerHelper.installerDetails.getActiveHub().getEmailId());
            entityToVal.put("host_name",
                    installerHelper.installerDetails.getActiveHub().getName());
            entityToVal.put("hubSecret",
                    installerHelper.installerDetails.getActiveHub().getHubSecrete());
            // The "hubId" entry holds the hub type as a string, not the hub id.
            entityToVal.put("hubId",
                    "" + installerHelper.installerDetails.getActiveHub().getHubType());
            entityToVal.put("remoteId",
                    installerHelper.installerDetails.getActiveHub().getHubRemoteId());

            entityToVal.put("current_fw_version", "4.X.X");
            entityToVal.put("access_token",
                    installerHelper.installerDetails.getActiveHub().getAccessToken());
            entityToVal.put("refresh_token",
                    installerHelper.installerDetails.getActiveHub().getRefresh_token());
            entityToVal.put("expires_in",
                    "" + installerHelper.installerDetails.getActiveHub().getExpiresIn());
            // Concatenating with "" stores the string "null" if tobascoURL is unset; onPostExecute
            // sets it before any flow reaches here.
            entityToVal.put("base_url",
                    "" + tobascoURL);

            HubInfo mConnectingHubInfo = new HubInfo(entityToVal);
            mConnectingHubInfo.setInstallerToken(true);

            IHub mHub = factory.getHub(mConnectingHubInfo);

            mSession.setActiveHub(mHub);

        }
    }

    /**
     * Sets the session's active hub, then starts discovery with a JSON of email and accountId. If
     * a put throws, the error is only logged and discovery runs with whatever was added. Because
     * hubDiscoveryHelper is kept, the dialog and discovery start at most once per activity
     * instance.
     */
    private void launchReturnUserFlow() {

        setHubInfo();

        JsonObject json = new JsonObject();
        try {
            json.put("email", installerHelper.installerDetails.getEmail());
            json.put("accountId", installerHelper.installerDetails.getAccountId());
        } catch (JsonException e) {
            e.printStackTrace();
        }
        if (hubDiscoveryHelper == null) {
            showDialog(getResources()
                    .getString(R.string.installer_hub_discovery_msg));
            hubDiscoveryHelper = new HubDiscoveryHelper(this, json, InstallerHelper.INSTALLER_FLOW_RETURN_USER);
        }
    }

    /**
     * Opens the hub's setup page on its host address with the start screen set to
     * settings&preview, and passes the same value as a setProperties JSON. Launch details are
     * attached only when the hub has auth data.
     */
    private void launchBrowser(IHub hub) {
        Intent intent = new Intent(this, BrowserActivity.class);
        HubInfo info = hub.getHubInfo();
        JsonObject setProperties = new JsonObject();
        try {
            setProperties.put("startScreen", "settings&preview");
        } catch (JsonException e) {
            //ignore
        }
        String url = mSession.getURL(info.getHostAddress(), info.getName(), "&startScreen=settings&preview");
        intent.putExtra("setProperties", setProperties.toString());
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("key:SetupURL", url);
        intent.putExtra("key:SetupHubName", info.getName());
        if (info.getAuthData() != null) {
            intent.putExtra("authDetails", installerHelper.getLaunchDetails().toString());
        }
        startActivityForResult(intent, 1030);
    }

    /**
     * Requires an active hub in the installer details; without one it shows the installer error.
     * It sets the session hub, then starts ConnectingToHubActivity for a result, passing the
     * last-connected flag, connection type, tobascoURL and the hub's refresh token.
     */
    public void launchReturnUserFlowInOOH() {

        if (installerHelper.installerDetails != null &&
                installerHelper.installerDetails.getActiveHub() != null) {

            setHubInfo();

            Intent intent = new Intent(this, ConnectingToHubActivity.class);

            Bundle extras = new Bundle();
            extras.putString("source", getClass().getSimpleName());
            extras.putBoolean("is_last_connected_hub", true);
            extras.putInt("connection_type", 102);
            // Put straight on the intent, while the other values go into the Bundle; putExtras
            // then merges both into the same extras.
            intent.putExtra("ooh_connection", true);
            extras.putString(InstallerSplashScreen.TOBASCO_URL, tobascoURL);
            extras.putString(InstallerSplashScreen.REFRESH_TOKEN
                    , installerHelper.installerDetails.getActiveHub().getRefresh_token());
            intent.putExtras(extras);
            startActivityForResult(intent, CONNECTING_TO_HUB);
        } else {
            showErrorFragment(null, getString(R.string.installer_error));
        }
    }

    /**
     * A successful request 1100 is forwarded to the first non-null attached fragment only. For
     * CONNECTING_TO_HUB, success needs no action here and cancellation shows the error. Any other
     * request code, including 1030 from launchBrowser, is left to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1100
                && resultCode == RESULT_OK) {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments != null) {
                // only the first attached fragment receives the result
                for (Fragment fragment : fragments) {
                    if (fragment != null) {
                        fragment.onActivityResult(requestCode, resultCode, data);
                        break;
                    }
                }
            }
        } else if (requestCode == CONNECTING_TO_HUB) {
            if (resultCode == RESULT_OK) {

            } else if (resultCode == RESULT_CANCELED) {
                showErrorFragment(null, getString(R.string.installer_error));
            }
        }
    }

    /**
     * In preview binary mode, a hub whose discovery server URI contains the service host opens the
     * browser instead; this check runs before the in-progress guard. Because && binds tighter than
     * ||, the hub connects when (the SSID is non-null and is either unknown or matches the hub's)
     * or when the hub has OOH enabled. For example, phone SSID "Home", hub SSID "Office" and OOH
     * off leads to the change-network screen.
     */
    public void onConnect(IHub hub, boolean fromLastConnetedHub,
                          int analyticsSource) {
        dismissDialog();
        // This local TAG shadows the field; log calls use the field as the tag and the local as
        // the sub-tag.
        String TAG = "connectToHub";
        Logger.info(InstallerSplashScreen.TAG, TAG, "Connecting to hub - " + hub.getHubInfo().getName());

        HubInfo hubInfo = hub.getHubInfo();
        String remoteServerUrl = hubInfo.getDiscoveryServerUri();

        if (mSession.getBinaryMode().equalsIgnoreCase("preview")
                && remoteServerUrl.contains("svcs.myharmony.com")) {
            launchBrowser(hub);
            return;
        }

        if (isConnectionInProgress) {
            Logger.debug(InstallerSplashScreen.TAG, TAG, "Connection already in progress. Ignoring this request", null);
            return;
        }
        isConnectionInProgress = true;
        mSession.setActiveHub(hub);

        boolean connect = (mSession.getSsid() != null)
                && ((mSession.getSsid().equals("<unknown SSID>")) || (mSession.getSsid()
                .equals(hubInfo.getSsid()))) || hubInfo.getOohEnabled();
        if (connect) {

            // Registers this activity for Connect events before handing off to
            // ConnectingToHubActivity and finishing.
            SDKManager.registerAsyncObserver(SDKManager.EventType.Connect, this, true);

            Intent intent = new Intent(this, ConnectingToHubActivity.class);
            intent.putExtra("source", getClass().getSimpleName());
            intent.putExtra("is_last_connected_hub", fromLastConnetedHub);
            intent.putExtra("connection_type", analyticsSource);
            intent.putExtra("ooh_connection", true);
            startActivity(intent);

            finish();
        } else {
            isConnectionInProgress = false;
            navigateChangeNetworkActivity();
        }
    }

    /**
     * Reads the SSID from the session's active hub, which onConnect sets before calling here; the
     * activity finishes after starting the new screen.
     */
    private void navigateChangeNetworkActivity() {
        Intent intent = new Intent(this, ChangeNetworkActivity.class);
        intent.putExtra("hub_network", mSession.getActiveHub().getHubInfo().getSsid());
        intent.putExtra("nonSetupFlow", "nonSetupFlow");
        startActivity(intent);
        finish();
    }


    /**
     * Wraps the request in a PendingUIRequest and runs it at once when the activity is resumed.
     * Otherwise it queues the request, and onResume replays it, so requests made from onCreate or
     * background callbacks are applied once resumed.
     */
    @Override
    public void replaceFragment(Fragment fragment, boolean addToBackStack,
                                String tag) {
        PendingUIRequest uiRequest = new PendingUIRequest();
        uiRequest.fragment = fragment;
        uiRequest.isReplace = true;
        uiRequest.tag = tag;
        uiRequest.addToBackStack = addToBackStack;
        if (isActivityResumed()) {
            executeInternal(uiRequest);
        } else {
            addPendingUIRequest(uiRequest);
        }
    }

    /**
     * Same queuing as replaceFragment, but the request adds the fragment instead of replacing the
     * current one.
     */
    @Override
    public void addFragment(Fragment fragment, boolean addToBackStack,
                            String tag) {
        PendingUIRequest uiRequest = new PendingUIRequest();
        uiRequest.fragment = fragment;
        uiRequest.isReplace = false;
        uiRequest.addToBackStack = addToBackStack;
        uiRequest.tag = tag;
        if (isActivityResumed()) {
            executeInternal(uiRequest);
        } else {
            addPendingUIRequest(uiRequest);
        }
    }

    /**
     * Commits right away, without the resumed check that replaceFragment and addFragment use.
     */
    @Override
    public void removeFragment(Fragment fragment) {
        FragmentManager fragMgr = getSupportFragmentManager();
        FragmentTransaction transaction = fragMgr.beginTransaction();
        transaction.remove(fragment);
        transaction.commit();
    }

    /**
     * Calls popBackStack entryCount + 1 times; each pop is queued rather than run immediately. For
     * example, 2 entries queue 3 pops, and a pop on an empty stack has no effect.
     */
    public void removeAllFragments() {
        FragmentManager fragMgr = getSupportFragmentManager();
        int entryCount = fragMgr.getBackStackEntryCount();
        for (int i = 0; i <= entryCount; i++) {
            fragMgr.popBackStack();
        }
    }

    /**
     * Hides the keyboard first; when the back stack is empty it falls back to the activity's own
     * back handling.
     */
    @Override
    public void popBackStack() {
        hideKeyboard();
        FragmentManager fgm = getSupportFragmentManager();
        if (fgm.getBackStackEntryCount() > 0) {
            fgm.popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sets the window's soft-input mode to hidden, then hides the keyboard from the focused view;
     * with no focused view, only the mode changes.
     */
    private void hideKeyboard() {
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Creates one non-cancelable dialog lazily and reuses it, updating only its title on later
     * calls. Nothing is shown once the activity is finishing.
     */
    private void showDialog(String title) {
        if (progressDialog == null) {
            progressDialog = new TransparentProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        if (!isFinishing()) {
            progressDialog.setProgressTitle(title);
            progressDialog.show();
        }
    }

    /**
     * Stops only the return-user discovery helper, since that is the only one this activity keeps.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (hubDiscoveryHelper != null) {
            hubDiscoveryHelper.stopDiscovery();
        }
    }

    /**
     * Clears the back stack, then replaces the content with the hub list, which is not added to
     * the back stack.
     */
    @Override
    public void showHubListScreen(boolean reload) {
        dismissDialog();
        removeAllFragments();
        replaceFragment(new HubListFragment(), false, TAG);
    }

    /**
     * The progress dialog is dismissed on pause and is not shown again on resume.
     */
    @Override
    public void onPause() {
        super.onPause();
        dismissDialog();
    }

    /**
     * Replays fragment requests queued by replaceFragment and addFragment while the activity was
     * not resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        executePendingUIRequests();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Returns this activity, so fragments that report through the callback reach onResult, which
     * forwards to setupCallback.
     */
    @Override
    public ISetupParent.ISetupCallback getCallback() {
        return this;
    }

    @Override
    public void setNetwork(WiFiNetwork network) {
        mSelectedNetwork = network;
    }

    @Override
    public WiFiNetwork getSelectedNetwork() {
        return mSelectedNetwork;
    }

    @Override
    public void setCallback(ISetupParent.ISetupCallback setupCallback) {
        this.setupCallback = setupCallback;

    }

    /**
     * Ignored while a connection or setup is in progress, or when hub is null. Otherwise it
     * records the hub UID, stores the Wi-Fi MAC for CRACKERJACK hubs that report one, and marks
     * isProvisioned when the hub has an account id. It then starts the partial-setup activity
     * resolved by the session, passing the hub details and the installer's launch auth token, and
     * finishes.
     */
    public void onSetup(IHub hub) {
        dismissDialog();
        String TAG = "setupHub";
        if (isConnectionInProgress) {
            Logger.debug(InstallerSplashScreen.TAG, TAG, "Setup already in progress. Ignoring this request", null);
            return;
        }
        if (hub == null) {
            return;
        }
        Logger.info(InstallerSplashScreen.TAG, TAG, "restarting configuration of Hub -" + hub.getHubInfo().getName());

        mSession.setSetupHubUID(hub.getHubInfo().getUID());
        isConnectionInProgress = true;
        Intent intent = new Intent(InstallerSplashScreen.this,
                mSession.getActivity(getString(R.string.KEY_ParialSetup)));
        HubInfo hubInfo = hub.getHubInfo();
        if (hub.getHubType().equals(IHub.HubType.CRACKERJACK) && !TextUtils.isEmpty(
                hubInfo.getMacAddrWifi())) {
            mSession.setDeviceMacAddress(hubInfo.getMacAddrWifi());
        }

        if (!TextUtils.isEmpty(hubInfo.getAccountId())) {
            intent.putExtra("isProvisioned", true);
        }

        intent.putExtra("ip", hubInfo.getHostAddress());
        intent.putExtra("name", hubInfo.getName());
        intent.putExtra("email", hubInfo.getEmail());
        intent.putExtra("firmware", hubInfo.getFWVersion());
        intent.putExtra("access_token", installerHelper.launchDetails.getAuthToken());
        intent.putExtra("discoveryServerUri", hubInfo.getDiscoveryServerUri());
        intent.putExtra("remoteId", hubInfo.getRemoteId());
        intent.putExtra("uuid", hubInfo.getUID());

        startActivity(intent);
        finish();
    }

    /**
     * Runs a PingTask with this activity as its listener; a second call before the first result
     * arrives redirects both results to the newer fragment.
     */
    @Override
    public void createPingTask(Fragment fragment, String... params) {
        pingFragment = fragment;
        PingTask pingTask = new PingTask(this);
        pingTask.execute(params);
    }

    @Override
    public void onReciveResult(SDKConstants.Result result) {
        ((BaseFragment) pingFragment).onReciveResult(result);
    }

    /**
     * Forwards to the registered setup callback; with none registered, the result is dropped.
     */
    @Override
    public void onResult(int requestCode, Intent data) {
        if (setupCallback != null) {
            setupCallback.onResult(requestCode, data);
        }
    }

    /**
     * Builds the error screen's arguments (the title may be null) and shows it on the back stack.
     * The listener is registered after replaceFragment on the same fragment object, so it applies
     * even when the transaction is queued.
     */
    private void showErrorFragment(String title, String msg) {
        Bundle bundle = new Bundle();
        bundle.putString("header_title", getString(R.string.fast_setup_error_title));
        bundle.putString("error_title", title);
        bundle.putString("error_desc", msg);
        bundle.putString("positiveButton", getString(R.string.fastsetup_ok_txt));
        bundle.putBoolean("titleBarBackVisible", false);
        errorFragment = new InstallerErrorFragment();
        errorFragment.setArguments(bundle);
        replaceFragment(errorFragment, true, TAG);
        errorFragment.registerListener(new ErrorScreenButtonHandler());
    }

    /**
     * The back and positive buttons close the activity; the negative and title-bar back buttons
     * have no effect.
     */
    public class ErrorScreenButtonHandler implements InstallerErrorFragment.IButtonListener {

        private ErrorScreenButtonHandler() {
        }

        @Override
        public void onBackButtonClicked() {
            finish();
        }

        @Override
        public void onPositiveButtonClicked() {
            finish();
        }

        @Override
        public void onNegativeButtonClicked() {

        }

        @Override
        public void onTitleBarBackButtonClicked() {

        }
    }

}
