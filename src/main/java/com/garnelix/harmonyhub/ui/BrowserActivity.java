/*
 * Hosts the setup web page, which is held by the session and shared between instances, and
 * connects it to native code. onCreate reads the intent extras, checks the hub connection and
 * refreshes tokens. Only after the refresh succeeds does it start a load timeout. onResume
 * attaches the shared view to the container and loads or replays the page, and onPause detaches it
 * again. The page reaches the activity through notifications and setup status callbacks, which set
 * result codes, open native device fragments or finish the activity. A timeout or a generic error
 * runs a ping test whose result opens TroubleshootActivity.
 */
package com.garnelix.harmonyhub.ui;

import app.authorization.EnumNames;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.common.BaseActivity;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.common.TokenManager;
import com.garnelix.harmonyhub.data.DBManager;
import com.garnelix.harmonyhub.installer.InstallerHelper;
import com.garnelix.harmonyhub.sdk.HarmonyMessage;
import com.garnelix.harmonyhub.sdk.HubInfo;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.Loggly;
import com.garnelix.harmonyhub.sdk.core.fastsetup.communication.INotificationCallback;
import com.garnelix.harmonyhub.sdk.core.fastsetup.communication.JavaScriptInterface;
import com.garnelix.harmonyhub.sdk.core.fastsetup.communication.Notification;
import com.garnelix.harmonyhub.sonos.SonosManager;
import com.garnelix.harmonyhub.ui.common.TripleClickListener;
import com.garnelix.harmonyhub.ui.setup.SetupBlindsControlFragment;
import com.garnelix.harmonyhub.ui.setup.SetupLightControlFragment;
import com.garnelix.harmonyhub.ui.setup.SetupThermostatControlFragment;
import com.garnelix.harmonyhub.ui.setup.SetupWaterHeaterControlFragment;
import com.garnelix.harmonyhub.util.PingTest;
import com.garnelix.harmonyhub.widget.setup.ISetupStatusObserver;
import com.garnelix.harmonyhub.widget.setup.SetupWebView;
import com.garnelix.lip.LipConfiguration;
import com.garnelix.lip.account.model.AccountToken;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import app.amazon.AmazonAuthorizationClient;

import json.JsonArray;
import json.JsonException;
import json.JsonObject;

import logitech.HarmonyButton;
import logitech.HarmonyDialog;
import logitech.HarmonyTextView;

/**
 * Hosts the Harmony setup web view.
 */
public class BrowserActivity extends BaseActivity implements ISetupStatusObserver, INotificationCallback, PingTest.PinkStatusListener, View.OnTouchListener {
    private static final String TAG = "BrowserActivity";
    /**
     * Setup URL. onCreate stores the intent's value in the session, and onResume overwrites this
     * field with the session's setup URL, which is the one actually loaded.
     */
    private String curURL;
    /**
     * JSON text passed to the page through JavaScriptInterface.setProperties. It is set to null
     * after the first send so it is delivered only once, whether that happens after the token
     * refresh or in onSetupInitialized.
     */
    private String property; // this is used to pass properties from the calling activity
    private String hubName;
    /**
     * JSON text from the intent's authDetails extra, or from the active hub's auth data after a
     * successful login. setAuthData wraps it under accessPolicy.
     */
    private String mAuthDetails;

    /**
     * Event names registered with the session's JavaScriptInterface. onNotificationReceived
     * matches incoming events against them ignoring case.
     */
    private final String NOTIFICATION_EVENT_BACK = "back";
    private final String NOTIFICATION_EVENT_ADD_PRIVATE_DEVICE = "addPrivateDevice";
    private final String NOTIFICATION_EVENT_EMAIL_CHANGED = "emailChanged";

    /**
     * Web view taken from the session rather than created here. It must be detached from any
     * earlier parent before it is added to container, and onPause removes it again.
     */
    private SetupWebView setup;
    /**
     * Carries the pending load-timeout runnable. The runnable sets this field to null when it
     * fires, and setBrowserTimeout creates a new handler if it is null.
     */
    private Handler browserHandler = null;
    private RelativeLayout container;
    private ProgressBar progress;
    private TextView connToServer;
    private TextView wait;

    private RelativeLayout layout;
    /**
     * From the key:hubinfo extra. When true, a disconnected hub does not raise the error dialog,
     * and hub event handling is left on after the page initializes.
     */
    boolean isPreview;

    private boolean setupURLSet = false;
    /**
     * True once the page has initialized or a generic error arrived. It stops onResume from
     * loading the URL and stops the timeout from reporting. It starts true when the shared view
     * had already loaded and no reload is flagged.
     */
    private boolean setupLoaded = false;

    /**
     * Created on the first error and reused on later ones.
     */
    private HarmonyDialog diaConnError = null;
    /**
     * True while a native device-control fragment covers the web view. While it is set,
     * onBackPressed does nothing.
     */
    private boolean isDeepDeviceMode;
    /**
     * Set when an external link is opened or a new intent arrives. The next onResume then skips a
     * flagged reload and clears this flag.
     */
    private boolean isCalledFromExternalBrowser;
    private boolean isLoginRequired;
    /**
     * From the Key_from_3x extra. handleOptionFlow acts only when it is true.
     */
    private boolean isOpt_inFlow;
    private boolean isPrivateTeach;

    /**
     * Shows a connection-lost dialog with only an OK button, which dismisses the dialog and
     * finishes the activity. Before that it hides the progress bar and blanks the web view. The
     * dialog is skipped if the activity is already finishing.
     */
    private void displayErrorDialog() {
        if (diaConnError == null)
            diaConnError = new HarmonyDialog(this);
        if (diaConnError != null) {
            progress.setVisibility(View.GONE);
            setup.loadUrl("about:blank");
            HarmonyButton btnOK = diaConnError.findViewById(R.id.ok);
            HarmonyTextView txtview = diaConnError.findViewById(R.id.message);
            txtview.setAllCaps(false);
            txtview.setTextSize(14);
            diaConnError.findViewById(R.id.CONNHUB_ProgressBar).setVisibility(View.GONE);
            diaConnError.findViewById(R.id.cancel).setVisibility(View.GONE);
            ((HarmonyTextView) diaConnError.findViewById(R.id.title)).setText(R.string.UPGRADE_HUB_ConntionLostTitle);
            txtview.setText(R.string.STPHOST_ConnErrorMsg);
            ((LinearLayout.LayoutParams) btnOK.getLayoutParams()).rightMargin = 0;
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    diaConnError.dismiss();
                    finish();
                }
            });


            if (!isFinishing())
                diaConnError.show();

        }
    }

    /**
     * Acts only in the opt-in flow. It disconnects any active hub, returns RESULT_OK with
     * keyReturnSetup set to 1, finishes, and shows the hub list without clearing. Returning true
     * tells callers the exit is handled so they skip their own result code; returning false means
     * nothing was changed.
     */
    private boolean handleOptionFlow() {
        if (isOpt_inFlow) {
            if (mSession.getActiveHub() != null) {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("hubDetails", mSession.getActiveHub().getHubUID().toString());
                Logger.debug(TAG, "onPageStarted", "disconnecting from Hub ", hashMap);
                mSession.getActiveHub().disconnect();
            }
            Intent mIntent = new Intent();
            mIntent.putExtra("keyReturnSetup", 1);
            setResult(RESULT_OK, mIntent);
            finish();
            mSession.showHubListScreen(this, false);
            return true;
        }

        return false;
    }

    /**
     * Every load failure goes through a connectivity ping first; onPingResult then decides which
     * troubleshooting screen to open.
     */
    private void onSetupLoadError() {
        pingServer(null);
    }

    private void pingServer(final HarmonyMessage msg) {
        Logger.debug(TAG, "pingServer", "execute", null);
        // This activity is the ping listener, so the result comes back in onPingResult together
        // with msg.
        PingTest pingListener = new PingTest(this, msg);
        pingListener.execute("www.google.com");
    }

    /**
     * Sends hubName as page properties, then the auth data, and then calls
     * NativeEngine.onBeforeShow, but only if the page defines it as a function. If building the
     * JSON fails, the error is logged and an empty object is still sent.
     */
    private void raiseSetupOnShowEvent() {
        Logger.debug(TAG, "raiseSetupOnShowEvent", "in", null);
        JsonObject sp = new JsonObject();
        try {
            sp.put("hubName", this.hubName);
        } catch (JsonException e1) {
            EnumNames.logErrorWithCause(e1, new StringBuilder("Error creating JSON properties for Setup. "), "BrowserActivity", "raiseSetupOnShowEvent", e1);
        }
        JavaScriptInterface.setProperties(this.setup, sp.toString());
        setAuthData();
        this.setup.loadUrl("javascript: if ($.isFunction(NativeEngine.onBeforeShow)) " + "{\t NativeEngine.onBeforeShow();}");
    }

    /**
     * Called from onResume. onPause undoes both registrations, so these two events arrive only
     * between resume and pause. The private-device event is registered separately.
     */
    private void registerForNotification() {
        // back notification
        mSession.getJavaScriptInterface().registerNotification(NOTIFICATION_EVENT_BACK, this);
        // emailChanged notification
        mSession.getJavaScriptInterface().registerNotification(NOTIFICATION_EVENT_EMAIL_CHANGED, this);

    }

    private void registerPrivateTeachNotification() {
        mSession.getJavaScriptInterface().registerNotification(NOTIFICATION_EVENT_ADD_PRIVATE_DEVICE, this);
    }

    /**
     * With isClearCache, first disconnects the active hub and clears the setup hub UID. In both
     * cases it returns RESULT_OK with keyReturnSetup set to 1, finishes, and then asks the session
     * for the hub list with true.
     */
    private void showHubListScreen(boolean isClearCache) {
        if (isClearCache) {
            if (mSession.getActiveHub() != null) {
                mSession.getActiveHub().disconnect();
            }
            if (mSession.getSetupHubUID() != null) {
                mSession.setSetupHubUID(null);
            }
        }

        Intent mIntent = new Intent();
        mIntent.putExtra("keyReturnSetup", 1);
        setResult(RESULT_OK, mIntent);
        finish();

        mSession.showHubListScreen(this, true);
    }

    private void unRegisterBackNotification() {
        this.mSession.getJavaScriptInterface().unregisterNotification(NOTIFICATION_EVENT_BACK, this);
    }

    private void unRegisterEmailNotification() {
        this.mSession.getJavaScriptInterface().unregisterNotification(NOTIFICATION_EVENT_EMAIL_CHANGED, this);
    }

    private void unRegisterPrivateTeachNotification() {
        this.mSession.getJavaScriptInterface().unregisterNotification(NOTIFICATION_EVENT_ADD_PRIVATE_DEVICE, this);
    }

    @NonNull
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    @Override
    public void onActivityResult(int requesstCode, int resultCode, Intent data) {
        super.onActivityResult(requesstCode, resultCode, data);

        if (requesstCode == 1007) {
            showHubListScreen(true);
        } else if (requesstCode == 9876) {
            Logger.debug(TAG, "onActivityResult", "LOGIN_REQUEST");
            if (resultCode == RESULT_OK) {
                if (mSession.getActiveHub() != null) {
                    Logger.debug(TAG, "onActivityResult", "LOGIN_REQUEST success with data");
                    mAuthDetails = mSession.getActiveHub().getHubInfo().getAuthData().toString();
                    setAuthData();
                    setBrowserTimeout();
                }
            } else {
                if (resultCode != RESULT_CANCELED) {
                    Logger.debug(TAG, "onActivityResult", "LOGIN_REQUEST with no data");
                }
                finish();
            }
        }
    }

    @Override
    public void onAuthDetailsReceived(String data) {
        try {
            Log.e("onAuthDetailsReceived ", "data received");
            JsonObject authResponse = new JsonObject(data);
            JsonObject auth_Data = authResponse.getJsonObject(mSession.getSetupHubUID());

            JsonObject remotes = auth_Data.getJsonObject("logitech_hubs");
            int numberOfRemotes = remotes.length();
            Log.e(TAG, "No. of remotes: " + numberOfRemotes);
            if (numberOfRemotes == 1) {
                Iterator<String> remoteIDItr = remotes.keys();
                // Safe only because the count was checked to be exactly one just above.
                String remoteId = remoteIDItr.next(); // gets the 1st (and only) item in the list
                JsonObject remoteDetails = remotes.getJsonObject(remoteId);

                // expires_in is a number of seconds from now. For example, 3600 becomes the
                // current time plus one hour, formatted as MM/dd/yyyy HH:mm:ss in the device's
                // default time zone.
                int expApx_secs = auth_Data.getInt("expires_in");
                Calendar calender = Calendar.getInstance();
                calender.add(Calendar.SECOND, expApx_secs);
                DateFormat expInFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

                HashMap<String, Object> authDetails = new HashMap<String, Object>();
                authDetails.put("uuid", mSession.getSetupHubUID());
                // Fields this response does not carry are filled with a single space.
                authDetails.put("email", " ");
                authDetails.put("ip", " ");
                authDetails.put("base_url", " ");
                authDetails.put("access_token", auth_Data.getString("access_token"));
                authDetails.put("refresh_token", auth_Data.getString("refresh_token"));
                authDetails.put("expires_in", expInFormat.format(calender.getTime()));
                authDetails.put("remoteId", remoteId);
                authDetails.put("accountId", " ");
                authDetails.put("hubId", IHub.HubType.HARMONY_HOME_HUB.getID());
                authDetails.put("discoveryServerUri", " ");
                authDetails.put("accountId", " ");
                authDetails.put("current_fw_version", " ");
                authDetails.put("host_name", " ");
                authDetails.put("hubSecret", remoteDetails.getString("hubSecret"));

                HubInfo hubInfo = new HubInfo(authDetails);
                mSession.setSetupHubInfo(hubInfo);
                // a hub that is already saved gets its old entry deleted
                ArrayList<HubInfo> list = DBManager.getSavedHubs();
                if (list.contains(hubInfo)) {
                    int index = list.indexOf(hubInfo);
                    HubInfo oldhubinfo = list.get(index);
                    DBManager.deleteHubInfo(oldhubinfo.getRemoteId());
                }
                Log.e("onAuthDetailsReceived ", "data " + hubInfo.toString());
            } else {
                mSession.setOAuthResponse(data);
            }

        } catch (JsonException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the web view again and leaves deep device mode, reversing what
     * onRequestForDeepDeviceControl set.
     */
    public void onBackButtonPressed() {
        this.setup.setVisibility(View.VISIBLE);
        isDeepDeviceMode = false;
    }

    @Override
    public void onBackPressed() {
        if (!isDeepDeviceMode) {
            setup.loadUrl("javascript: if ($.isFunction(NativeEngine.takeBack)) " + "{\t NativeEngine.takeBack();}");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate so the values are already in place while BaseActivity's
        // onCreate runs.
        mShowMenu = false;
        mShowTitleBar = false;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.browserlayout);

        // mShouldAbort comes from BaseActivity. When it is set, none of the fields below are
        // initialized.
        if (mShouldAbort)
            return;

        // Register this activity as the globalListener top activity
        mSession.getGlobalUIListener().setTopActivity(this);

        progress = (ProgressBar) findViewById(R.id.STPHOST_ProgressBar);
        connToServer = (TextView) findViewById(R.id.STPHOST_ConnToServer);
        wait = (TextView) findViewById(R.id.STPHOST_Wait);
        container = (RelativeLayout) findViewById(R.id.STPHOST_Container);

        // retrieve the URL from the intent and then save it in the session
        this.curURL = getIntent().getStringExtra("key:SetupURL");
        // A missing extra leaves the URL already held by the session unchanged.
        if (this.curURL != null)
            mSession.setURL(this.curURL);

        this.hubName = getIntent().getStringExtra("key:SetupHubName");
        mAuthDetails = getIntent().getStringExtra("authDetails");
        property = getIntent().getStringExtra("setProperties");

        // If the intent lacks these extras, isLoginRequired defaults to true and the other two
        // default to false.
        isLoginRequired = getIntent().getBooleanExtra("isLoginRequired", true);
        isOpt_inFlow = getIntent().getBooleanExtra("Key_from_3x", false);
        isPrivateTeach = getIntent().getBooleanExtra("private_teach_flow", false);

        isPreview = getIntent().getBooleanExtra("key:hubinfo", false);
        // In the setup flow, the hub connection check and the token refresh below are both
        // skipped, so onCreate starts no load timeout.
        final boolean is_setup_flow = getIntent().getBooleanExtra("setup_flow", false);

        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("hubDetails", "hubName=" + this.hubName);
        hashMap.put("url", this.curURL);
        Logger.debug(TAG, "onCreate", "", hashMap);

        // reuse the setup view held by the session
        setup = mSession.getSetupView();
        // Points the shared view's callbacks at this instance. onDestroy clears the observer and
        // onResume sets it again.
        setup.setStatusObserver(this);
        // A view that has already loaded is reused without reloading, unless the session has
        // flagged a reload.
        setupLoaded = setup.isSetupLoaded() && !Session.isReload_setup();
        browserHandler = new Handler();
        // layout is looked up only on tablets and stays null otherwise; onSetupInitialized uses it
        // only under the same check.
        if (mSession.isTablet()) {
            layout = (RelativeLayout) findViewById(R.id.STPHOST_InnerLayout);
            setbackgroundTransparent(R.id.STPHOST_InnerLayout);
        }

        mSession.resetIRIPTimer();

        if (!is_setup_flow) {
            final IHub hub = mSession.getActiveHub();
            // A disconnected active hub shows the error dialog and returns early, so the tap
            // listeners at the end are never installed. Preview mode and installer sessions skip
            // this check, and having no active hub passes it.
            if (!isPreview && hub != null && !hub.isConnected() && !Session.isInstaller()) {
                displayErrorDialog();
                return;
            }
            if (!Session.isInstaller()) {
                // Refreshes the account token first and then the hub's access token. Only when
                // both succeed are pending properties sent to an already loaded page and the
                // timeout started. Either failure shows the login screen instead. With no active
                // hub, only the account refresh runs before the timeout starts.
                TokenManager.getInstance().refreshLIPTokens(new TokenManager.ITokenReceiver<AccountToken>() {
                    @Override
                    public void onSuccess(AccountToken response) {
                        Logger.debug(TAG, "onSuccess", "AccountToken onSuccess", null);
                        if (hub == null) {
                            setBrowserTimeout();
                            return;
                        }
                        TokenManager.getInstance().refreshAccessToken(hub.getHubInfo(), new TokenManager.ITokenReceiver<String>() {
                            @Override
                            public void onSuccess(String response) {
                                Logger.debug(TAG, "onSuccess", "AccessToken onSuccess", null);
                                if (property != null && setupLoaded) {
                                    Logger.debug(TAG, "onSuccess", "setupLoaded : " + setupLoaded, null);
                                    JavaScriptInterface.setProperties(setup, property);
                                    property = null;
                                }
                                setBrowserTimeout();
                            }

                            @Override
                            public void onFailure(int reason, String errorMessage) {
                                HashMap<String, String> hashMap = new HashMap<>();
                                hashMap.put("response", errorMessage);
                                Logger.debug(TAG, "getCurrentAccountToken", "Failed to refresh Access Token : " + reason, hashMap);
                                mSession.showLogin(false);
                            }
                        });
                    }

                    @Override
                    public void onFailure(int reason, String errorMessage) {
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("response", errorMessage);
                        Logger.debug(TAG, "getCurrentAccountToken", "Failed to refresh LIP token", hashMap);
                        mSession.showLogin(false);
                    }
                });
            } else if (InstallerHelper.getInstance().getInstallerDetails() != null) {
                if (InstallerHelper.getInstance().getInstallerDetails().getAccessToken() == null) {
                    mSession.showLogin(true);
                } else {
                    setBrowserTimeout();
                }
            }
        }

        // Two tap detectors: TripleClickListener on the container and this class's onTouch on the
        // web view.
        this.container.setOnClickListener(new TripleClickListener(this));
        this.setup.setOnTouchListener(this);
    }

    @Override
    public void onDestroy() {
        if (setup != null)
            setup.setStatusObserver(null);
        super.onDestroy();
    }

    /**
     * Hands the result to the page as the second argument of NativeEngine.callback, with null as
     * the first. For example, {"a":1} becomes javascript:NativeEngine.callback(null,{"a":1}).
     */
    public void onDeviceActionComplete(JsonObject result) {
        String url = "javascript:NativeEngine.callback(null," + result.toString() + ")";
        HashMap hashMap = new HashMap();
        hashMap.put("url", result);
        Logger.debug(this.getClass().getSimpleName(), "onDeviceActionComplete", "in", hashMap);
        this.setup.loadUrl(url);
    }

    @Override
    public void onGenericError(int errorCode, String errorSummary, String errorDescription) {
        Logger.debug(TAG, "onGenericError", "In", null);
        setupLoaded = true;
        onSetupLoadError();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.debug(this.getClass().getSimpleName(), "onNewIntent", "In", null);
        isCalledFromExternalBrowser = true;
    }

    @Override
    public void onNotificationReceived(String notificationEvent, Notification result) {
        if (notificationEvent.equalsIgnoreCase(NOTIFICATION_EVENT_ADD_PRIVATE_DEVICE)) {

            JsonArray devices = (JsonArray) result.getResponse();
            if (devices != null && devices.length() > 0) {
                unRegisterBackNotification();
                unRegisterPrivateTeachNotification();
                Intent data = new Intent();
                data.putExtra("devicesArray", devices.toString());
                setResult(16, data);
            } else {
                return;
            }
        } else if (notificationEvent.equalsIgnoreCase(NOTIFICATION_EVENT_EMAIL_CHANGED)) {
            final JsonObject jsonObject = (JsonObject) result.getResponse();
            String newUserId = jsonObject.optString("email");
            // Requires an active hub in the session. LIP is reconfigured only when the static
            // lipConfiguration exists and has a non-empty server URL.
            mSession.getActiveHub().getHubInfo().setEmail(newUserId);
            LipConfiguration lipConfig = AmazonAuthorizationClient.lipConfiguration;
            if (lipConfig != null && !TextUtils.isEmpty(lipConfig.getServerUrl()))
                mSession.configureLip(lipConfig.getServerUrl(), newUserId);
            return;
        } else {
            this.unRegisterBackNotification();
            this.setResult(14);
        }
        finish();
    }

    @Override
    public void onPause() {
        Logger.debug(TAG, "onPause", "in", null);
        super.onPause();
        this.unRegisterEmailNotification();
        unRegisterBackNotification();
        mSession.setScreenDim(true);
        this.container.removeView(setup);
    }

    @Override
    public void onPingResult(int errorCode, final HarmonyMessage msg) {

        if (isFinishing()) {
            return;
        }

        AnalyticsManager.genericLogEvent(getResources().getString(R.string.FLURRY_Setup_mobile_setup_start_failed));
        Logger.debug(TAG, "onSetupLoadError", "In", null);

        final Intent intent = new Intent(this, TroubleshootActivity.class);

        intent.putExtra("key:ErrorCode", "E1008");
        intent.putExtra("key:TroubleshootID", 2009);
        boolean isSetupLinkDown = (errorCode == 1);
        if (isSetupLinkDown) {
            intent.putExtra("key:TroubleshootID", 2010);
        }

        startActivityForResult(intent, 1007);
        Loggly.post(this, "E1008",
                "Setup page failed to load",
                isSetupLinkDown ? "Setup link down" : "Internet down",
                "error");
    }

    @Override
    public void onRequestForDeepDeviceControl(String result) {
        try {
            JsonObject object = new JsonObject(result);
            JsonObject showPage = object.optJsonObject("showPage");
            if (!showPage.has("device")) {
                return;
            }
            JsonObject deviceObject = showPage.getJsonObject("device");
            if (!deviceObject.has("presentState")) {
                return;
            }

            String pageID = showPage.optString("id");
            if (pageID != null && pageID.equalsIgnoreCase("Lights")) {
                isDeepDeviceMode = true;
                this.setup.setVisibility(View.INVISIBLE);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                SetupLightControlFragment lightsFragment = SetupLightControlFragment.newInstance(showPage);
                fragmentTransaction.add(R.id.fragment_container, lightsFragment, null);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            } else if (pageID != null && pageID.equalsIgnoreCase("Thermostats")) {
                isDeepDeviceMode = true;
                this.setup.setVisibility(View.INVISIBLE);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                SetupThermostatControlFragment thermostatFragment = SetupThermostatControlFragment.newInstance(showPage);
                fragmentTransaction.add(R.id.fragment_container, thermostatFragment, null);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            } else if (pageID != null && pageID.equalsIgnoreCase("Blinds")) {
                isDeepDeviceMode = true;
                this.setup.setVisibility(View.INVISIBLE);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                SetupBlindsControlFragment blindsFragment = SetupBlindsControlFragment.newInstance(showPage);
                fragmentTransaction.add(R.id.fragment_container, blindsFragment, null);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            } else if (pageID != null && pageID.equalsIgnoreCase("WaterHeater")) {
                isDeepDeviceMode = true;
                this.setup.setVisibility(View.INVISIBLE);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                SetupWaterHeaterControlFragment waterHeaterFragment = SetupWaterHeaterControlFragment.newInstance(showPage);
                fragmentTransaction.add(R.id.fragment_container, waterHeaterFragment, null);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        } catch (JsonException e1) {
            Logger.debug(this.getClass().getSimpleName(), "onRequestForDeepDeviceControl", e1.getMessage(), null);
        }

    }

    @Override
    public boolean onRequestForExternalLink(String openNewBrowser) {
        try {
            startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(openNewBrowser)));
            isCalledFromExternalBrowser = true;
            Logger.debug(this.getClass().getSimpleName(), "onRequestForExternalLink", "isCalledFromExternalBrowser : " + isCalledFromExternalBrowser, null);
        } catch (ActivityNotFoundException e) {
        }
        return true;
    }

    @Override
    public void onResume() {
        Logger.debug(TAG, "onResume", "in", null);
        mSession.setScreenDim(false);
        super.onResume();
        registerForNotification();
        setup.setStatusObserver(this);

        if (isPrivateTeach)
            registerPrivateTeachNotification();

        RelativeLayout.LayoutParams params;
        // While the progress bar is visible, the view is attached at 1x1 pixel so it can load
        // unseen. Once loading is done, it fills the container, and onSetupInitialized also sets
        // it to full size.
        if (View.GONE == progress.getVisibility()) {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        } else {
            params = new RelativeLayout.LayoutParams(1, 1);
        }

        // -1 is the value of RelativeLayout.TRUE.
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);

        // addView throws if the view still has a parent, so the old parent is emptied first.
        // removeAllViews also drops that parent's other children.
        ViewGroup setupViewParent = (ViewGroup) setup.getParent();
        if (setupViewParent != null)
            setupViewParent.removeAllViews();
        this.container.addView(setup, params);

        this.curURL = mSession.getSetupURL();
        if (!setupLoaded)
            setup.loadUrl(this.curURL);

        // For a view that has already loaded: reload when the session flags it and this resume is
        // not a return from an external link, then clear the flag. Otherwise clear the
        // external-link mark and run onSetupInitialized directly, which hides the progress UI and
        // resends properties.
        if (setup.isSetupLoaded()) {
            if (Session.isReload_setup() && !isCalledFromExternalBrowser) {
                Logger.debug(TAG,"onResume","Setup already loaded and reloading needed",null);
                setup.reload();
                Session.setReload_setup(false);
            } else {
                isCalledFromExternalBrowser = false;
                Logger.debug(TAG, "onResume", "Setup already loaded", null);
                onSetupInitialized();

            }

        }

    }

    @Override
    public void onSetupComplete(boolean isCancelled, boolean isDHException, boolean isConnectedHub) {
        if (!isDHException && !isCancelled) {
            mSession.setNonce(null);
            mSession.setDeviceMacAddress(null);
            showHubListScreen(false);
            mSession.resetSetupCache();
        } else if (isDHException || !isCancelled) {
            if (isDHException && !isConnectedHub) {
                if (mSession.getActiveHub() != null)
                    mSession.getActiveHub().disableEventHandling(false);
                // for 3.x flow
                if (!handleOptionFlow()) {
                    setResult(14);
                    finish();
                }
            } else if (isDHException && isConnectedHub) {
                if (!handleOptionFlow()) {
                    setResult(15);
                    if (!Session.isInstaller()) {
                        SharedPreferences.Editor editor;
                        editor = getSharedPreferences("pref:HarmonySetup", MODE_PRIVATE).edit();
                        // Requires an active hub; its JSON is saved for non-installer sessions
                        // before finishing.
                        editor.putString("pref:HubJSON", mSession.getActiveHub().toJSON().toString());
                        editor.apply();
                    }
                    finish();
                }
                if (mSession.getActiveHub() != null)
                    mSession.getActiveHub().disableEventHandling(false);
            }
        } else {
            showHubListScreen(true);
            mSession.resetSetupCache();
        }

        // Runs after every branch, including the ones that have already called finish.
        SonosManager.getInstance().getAllMetaData();
    }

    @Override
    public void onSetupInitialized() {

        AnalyticsManager.genericLogEvent(getResources().getString(R.string.FLURRY_Setup_Mobile_setup_started));

        setupLoaded = true;
        // layout exists only on tablets.
        if (mSession.isTablet()) {
            layout.setVisibility(View.GONE);
        }
        this.progress.setVisibility(View.GONE);
        this.connToServer.setVisibility(View.GONE);
        this.wait.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        setup.setLayoutParams(params);

        // then raise the event
        raiseSetupOnShowEvent();

        // disable event handling after configuration
        if (mSession.getActiveHub() != null && !isPreview)
            mSession.getActiveHub().disableEventHandling(true);
        // if properties were passed to this activity then pass them to setup on load success
        if (this.property != null) {
            JavaScriptInterface.setProperties(setup, this.property);
            this.property = null;
        }
    }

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

    /**
     * Tap-counting state shared across onTouch calls.
     */
    Handler handler = new Handler();
    int numberOfTaps = 0;
    long lastTapTimeMs = 0;
    long touchDownMs = 0;

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN: {
                touchDownMs = System.currentTimeMillis();
                break;
            }

            case MotionEvent.ACTION_UP: {
                // Each release drops any delayed runnable queued by an earlier double tap.
                handler.removeCallbacksAndMessages(null);

                // A press held longer than the tap timeout is not a tap, so the count and the last
                // tap time reset.
                if ((System.currentTimeMillis() - touchDownMs) > ViewConfiguration.getTapTimeout()) {
                    //it was not a tap

                    numberOfTaps = 0;
                    lastTapTimeMs = 0;
                    break;
                }

                // For example, with a 300 ms double-tap timeout, taps released at 0, 200 and 450
                // ms count 1, 2 and 3, while a 350 ms gap restarts the count at 1. The count is
                // not reset after three, so a fourth quick tap reaches 4 and does nothing.
                if (numberOfTaps > 0
                        && (System.currentTimeMillis() - lastTapTimeMs) < ViewConfiguration
                        .getDoubleTapTimeout()) {
                    numberOfTaps += 1;
                } else {
                    numberOfTaps = 1;
                }

                lastTapTimeMs = System.currentTimeMillis();

                if (numberOfTaps == 3) {
                    //handle triple tap

                    Session mSession = (Session) getApplicationContext();
                    if(mSession.getActiveHub() != null)
                    {
                        mSession.getActiveHub().sendLogInfo();
                    }
                    mSession.getJavaScriptInterface().sendMSLog();
                    Loggly.post(v.getContext(), "D1001", "Posting log by header tap", "Triple Tap", "information", null, true, false);

                    HarmonyDialog customSupport = new HarmonyDialog(this, 32);
                    customSupport.setTitleAndMessageText(getString(R.string.CUSTSPRT_AlertTitle), getString(R.string.CUSTSPRT_AlertMsg));
                    customSupport.setLeftAndRightButtonText(R.string.COMMON_OK_BTN, -1);
                    customSupport.show();

                } else if (numberOfTaps == 2) {

                    //handle double tap
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, ViewConfiguration.getDoubleTapTimeout());
                }

                break;

            }
        }

        return false;
    }

    public boolean setAuthData() {
        // Installer sessions in the return-user flow use the installer's access policy; all others
        // use mAuthDetails. An installer without details or a policy returns false and does not
        // fall back. The value is wrapped as {"accessPolicy": ...} and sent only if the page has
        // loaded. The result reports whether data existed, not whether it was sent.
        if (Session.isInstaller() && InstallerHelper.INSTALLER_FLOW == InstallerHelper.INSTALLER_FLOW_RETURN_USER) {
            if (InstallerHelper.getInstance().getInstallerDetails() != null) {

                final String policy = InstallerHelper.getInstance().getInstallerDetails().getAccessPolicy();
                if (policy != null) {
                    JsonObject jsonObject = new JsonObject();
                    try {
                        // If the policy text is not valid JSON, the error is printed and an empty
                        // object is still sent.
                        jsonObject.put("accessPolicy", new JsonObject(policy));
                    } catch (JsonException e) {
                        e.printStackTrace();
                    }
                    if (this.setup.isSetupLoaded())
                        JavaScriptInterface.setProperties(this.setup, jsonObject.toString());
                    return true;
                }
            }
        } else if (mAuthDetails != null) {
            JsonObject jsonObject = new JsonObject();
            try {
                jsonObject.put("accessPolicy", new JsonObject(mAuthDetails));
            } catch (JsonException e) {
                e.printStackTrace();
            }
            if (this.setup.isSetupLoaded())
                JavaScriptInterface.setProperties(this.setup, jsonObject.toString());
            return true;
        }
        return false;
    }

    /**
     * Reports a setup load error if the setup page has not loaded within five minutes.
     */
    public void setBrowserTimeout() {
        // The existing handler is reused, so a second call while one timeout is pending queues
        // another rather than replacing it.
        if (browserHandler == null)
            browserHandler = new Handler();
        browserHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                browserHandler = null;
                // Reports only if neither onSetupInitialized nor onGenericError has set
                // setupLoaded within the delay.
                if (!setupLoaded)
                    onSetupLoadError();
            }
        }, 300000);
    }
}
