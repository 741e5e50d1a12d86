/*
 * Drives the connecting screen for the session's active hub. onCreate merges stored hub details
 * into the active hub's info, reads the launch extras, and either starts a connection through the
 * shared HubConnectivityManager or only shows a status line. The manager reports back through the
 * HubConnectionListener methods: codes 26 and 27 become progress and additional-info events, a
 * success goes back into connectToHub with the reported connection type, and failures lead to
 * login, Wi-Fi, welcome, hub-list or retry screens. Progress events update the step text and the
 * two progress bars on the UI thread. onDestroy removes the listener and clears the manager's
 * connect state.
 */
package com.garnelix.harmonyhub.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.viewmodel.CreationExtras;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.common.BaseActivity;
import com.garnelix.harmonyhub.common.HubConnectivityManager;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.connection.ConnectionHelper;
import com.garnelix.harmonyhub.data.DBManager;
import com.garnelix.harmonyhub.installer.InstallerHelper;
import com.garnelix.harmonyhub.sdk.HarmonyMessage;
import com.garnelix.harmonyhub.sdk.HubInfo;
import com.garnelix.harmonyhub.sdk.IAdditionalInfoCallback;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;
import com.garnelix.harmonyhub.ui.helper.UIConnectionHelper;

import json.JsonArray;
import json.JsonException;
import json.JsonObject;

import app.authorization.EnumNames;

import logitech.HarmonyButton;

/**
 * Registers itself as the connectivity manager's listener in onCreate. The views, hub and helper
 * fields are filled there or during a connect attempt, and the callbacks below read them.
 */
public class ConnectingToHubActivity extends BaseActivity implements HubConnectivityManager.HubConnectionListener {

    private static final String TAG = ConnectingToHubActivity.class.getSimpleName();

    /**
     * Request code given to the login activity started by showLogisn.
     */
    public static final int LOGIN_REQUEST_ACTIVITY = 1002;
    ProgressBar mProgress;
    ProgressBar mFWProgress;
    TextView mCurrentStep = null;
    /**
     * Active hub captured in onCreate. The cancel button and the firmware-install handler in
     * onProgress act on this reference.
     */
    IHub hub;
    Button mCancelBtn;

    /**
     * Set together with aiReqID in onAdditionalInfoRequired just before updateToMinFW shows its
     * dialog, so the positive button answers the request that raised it.
     */
    IAdditionalInfoCallback fwUpdateCallback = null;
    String aiReqID = null;

    private EditText txtvwUserName;

    /**
     * Singleton obtained in onCreate. It stays null if onCreate returns early, which is why
     * onDestroy checks it.
     */
    private HubConnectivityManager hubConnectivityManager = null;

    /**
     * Rebuilt by initUIHelper on each connect attempt and on cancel. onActivityResult and
     * onProgress use it, so one of those paths must have run first.
     */
    private UIConnectionHelper uiConnectionHelper;

    public static final int LOGIN_REQUEST_CODE = 100;


    @Override
    public void onDestroy() {
        // Listener removal comes before clearConnectHub so a late result cannot reach this
        // finishing activity.
        if(hubConnectivityManager != null) {
            hubConnectivityManager.removeHubConnectionListener(this);
            hubConnectivityManager.clearConnectHub();
        }
        super.onDestroy();
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        // View models created for this activity receive no default creation extras, such as the
        // launch arguments.
        return CreationExtras.Empty.INSTANCE;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(TAG, "onActivityResult",  "requestCode : " + requestCode + "  resultCode: " + resultCode + " intentdata : " + ((data != null)? data.getDataString() : "data is null"));
        super.onActivityResult(requestCode, resultCode, data);
        // Request 9876 with RESULT_OK goes to the hub list when the result explicitly sets
        // discardLogin to false. Otherwise it pairs a disconnected hub or opens home for a
        // connected one. RESULT_CANCELED goes to the hub list. Request 1001 asks the helper to
        // relaunch its own activity.
        switch (requestCode) {
            case 9876:
                if (resultCode == RESULT_OK) {
                    // The default is true, so a result with no discardLogin extra falls through to
                    // the connection check instead of the hub list.
                    if ((data !=null) && !data.getBooleanExtra("discardLogin",true)) {
                        Logger.debug(TAG, "onActivityResult", "pair()");
                        showHublist(true);
                    }
                    else if (!hub.isConnected()) {
                        Logger.debug(TAG, "onActivityResult", "pair()");
                        hubConnectivityManager.pair();
                    } else {
                        Logger.debug(TAG, "onActivityResult", "showHome()");
                        uiConnectionHelper.showHome();
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    showHublist(true);
                }
                break;
            case 1001:
                uiConnectionHelper.startActivityForResult();
                break;
        }
    }

    /**
     * Returns an empty string when the field has no Editable, so callers never see null.
     */
    public String getUserNameFromEditView() {
        Editable txt = txtvwUserName.getText();
        return (txt == null) ? "" : txt.toString();
    }

    /**
     * Null or empty names fall back to the fixed label. Other names are trimmed, so "  Den "
     * becomes "Den" and a name made only of spaces becomes "".
     */
    private String getHubName(HubInfo paramHubInfo) {
        String str = "Harmony Hub";

        if(TextUtils.isEmpty(paramHubInfo.getName())) {
            return str;
        }

        return paramHubInfo.getName().trim();
    }

    /**
     * Copies the hub's token into info only when the hub's info is flagged as an installer token
     * and info has no token yet. An existing token is never overwritten.
     */
    private void getInstallerTokenFromHub(IHub hub, HubInfo info) {
        if (hub != null && info != null) {
            HubInfo hubInfo = hub.getHubInfo();
            if (hubInfo.isInstallerToken() && info.getAuthToken() == null) {
                info.setAuthToken(hubInfo.getAuthToken());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These base-class flags are set before super.onCreate runs.
        mShowMenu = false;
        mShowTitleBar = false;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.connecting_hub);
        // Returning here leaves hubConnectivityManager null, which onDestroy tolerates.
        if (mShouldAbort)
            return;
        // With no session or no active hub there is nothing to connect, so self-sync is cleared
        // and the screen closes.
        if ((mSession == null) || (this.mSession.getActiveHub() == null)) {
            Session.mSelfSync = false;
            finish();
            return;
        }

        // Static session flags raised here are lowered again in onStop.
        Session.mSelfSync = true;
        Session.mSelfActivityStart = true;
        Session.mSelfActivityStop = true;

        mSession.setSetupHubUID(null);

        mSession.setVolumeTips(false);

        hub = mSession.getActiveHub();
        mProgress = (ProgressBar) findViewById(R.id.CONNHUB_ProgressBar);
        mFWProgress = (ProgressBar) findViewById(R.id.CONNHUB_FWProgress);

        txtvwUserName =  (EditText)  findViewById(R.id.LOGIN_EmailTextView);
        mStatus = (TextView) findViewById(R.id.CONNHUB_HubName);

        HubInfo hInfo = hub.getHubInfo();
        String uuid = hInfo.getUID();
        String remoteId = hInfo.getRemoteId();
        HubInfo localhInfo = null;
        // Stored details are looked up by UID first, then by remote id if that hub was paired
        // before. localhInfo stays null when neither matches. Installer sessions skip the merge.
        if (DBManager.doesUuidExist(uuid)) {
            localhInfo = DBManager.get3xHubInfo(uuid);
        } else if (remoteId != null && DBManager.isAlreadyPaired(remoteId)) {
            localhInfo = DBManager.getHubInfo(remoteId);
        }
        if (!Session.isInstaller()) {
            hInfo.copyInfo(localhInfo);
        }
        
        mCurrentStep = (TextView) findViewById(R.id.CONNHUB_CurrentStep);
        mCancelBtn = (Button) findViewById(R.id.CONNHUB_CancelBtn);
        // The button is disabled first so repeated taps cannot cancel twice. If stopConnection
        // returns true, a fresh helper reports error 3. Otherwise the hub list opens and this
        // screen finishes.
        mCancelBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mStatus.setText(getString(R.string.CONNHUB_Canceling));
                mCancelBtn.setClickable(false);
                mCancelBtn.setEnabled(false);
                mCurrentStep.setText("");
                hub.cancelConnect(false);
                if(hubConnectivityManager.stopConnection()) {
                    initUIHelper();
                    uiConnectionHelper.onErrorInConnection(3,"Hub not connected");
                } else {
                    showHublist(true);
                }
            }
        });

        setbackgroundTransparent(R.id.CONNHUB_InnerLayout);
        // The listener must be registered before any connect starts, because every result arrives
        // through it.
        hubConnectivityManager = HubConnectivityManager.getInstance();
        hubConnectivityManager.setHubConnectionListener(this);

        boolean fetchIPFromServer = false;
        boolean hasConnection = false;
        Bundle argumemtbundle = getIntent().getExtras();

        Intent intent = getIntent();
        fetchIPFromServer = intent.getBooleanExtra("fetchIPFromServer",false);
        hasConnection = intent.getBooleanExtra("has_connection",false);
        int ret = intent.getIntExtra("connection_type", -1);
        String hubName = getHubName(hInfo);

        String localLaunch = argumemtbundle.getString("source");

        boolean oohConnection = argumemtbundle.getBoolean("ooh_connection");

        // A connection starts only when connection_type is present, the source is not
        // SplashActivity, and ooh_connection is true. For example, type 101 launched from
        // SplashActivity only shows the status text.
        boolean launchWelcome = false;
        if ((localLaunch != null) && localLaunch.equals("SplashActivity")) {
            launchWelcome = true;
        }
        if (ret != -1 && !launchWelcome && oohConnection) {
            connectToHub(hubName, mSession.getActiveHub().isConnected(), fetchIPFromServer, ret, this.mHub, hInfo);
        } else {
            setStatusMessage(hubName,ret,hInfo);
        }
    }

    /**
     * Hands the manager a fresh helper plus the connection settings, then starts the installer
     * path or the normal path.
     */
    private void connectToHub(String hubName,boolean hasConnection,boolean isFetchIp,int connectionType,IHub hub,HubInfo hubInfo) {
        Logger.debug(TAG, "ConnectToHub",
                "hubName : "+hubName+" hasConnection : "+hasConnection+"isFetchIp : "+isFetchIp+" connectionType : "+connectionType);

        initUIHelper();
        hubConnectivityManager.initConnectToHub(hub, connectionType, isFetchIp, hasConnection, uiConnectionHelper);
        if (Session.isInstaller()) {
            installerHubConnect(hubName);
        }
        else {
            Log.d("connectToHub", "connectionType"+connectionType);
            // Type 101 always connects. Type 102 connects only when the hub allows out-of-home
            // access. Any other type, such as 100 or the missing value -1, opens
            // CloudAccessCannotFindHUb in a new task and finishes, skipping the status update.
            if (connectionType == 101 ||
                    (connectionType == 102 && hubInfo.getOohEnabled())) {
                hubConnectivityManager.doConnectToHub();
            }
            else {
                Intent intent = new Intent(this, CloudAccessCannotFindHUb.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                finish();
                return;
            }
        }
        // Posted with runOnUiThread so the text is set on the UI thread whichever thread called.
        this.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                setStatusMessage(hubName, connectionType, hubInfo);
            }
        });
    }

    /**
     * Does nothing without hub info, a firmware version or the status view. For example, firmware
     * "3.2" with type 102 counts as local, "4.1" with 102 as remote, and "4.1" with 100 as local.
     */
    private void setStatusMessage(String hubName, int connectionType, HubInfo hubInfo) {
        if (hubInfo == null || hubInfo.getFWVersion() == null || mStatus == null) {
            return;
        }
        // 3.x hubs and local connection types show the local connection text, the rest the remote one
        boolean local;
        if (hubInfo.getFWVersion().startsWith("3.")) {
            local = true;
        } else {
            local = (connectionType == 101 || connectionType == 100);
        }
        String status;
        if (local) {
            // An SSID reported as "<unknown SSID>" (any case) or empty uses the variant without a
            // network name.
            if (!"<unknown SSID>".equalsIgnoreCase(mSession.getSsid()) && !TextUtils.isEmpty(mSession.getSsid())) {
                status = getString(R.string.CONNHUB_ConnMethodLocal, hubName, mSession.getSsid());
            } else {
                status = getString(R.string.CONNHUB_ConnMethodLocal_nossid, hubName);
            }
        } else {
            status = getString(R.string.CONNHUB_ConnMethodRemote, hubName);
        }
        mStatus.setText(status);
    }

    private void initUIHelper() {
        // Each call replaces the previous helper, and any caller still holding the old one keeps
        // it.
        uiConnectionHelper = new UIConnectionHelper(this,hub,"connectandlaunch",null);
    }

    /**
     * The text is upper-cased, and hubMode fills the network-name slot of the local-connection
     * string. A null name falls back to the fixed hub label.
     */
    public void setConnectingString(String hubName, String hubMode)
    {
        if(hubName!= null) {
            mStatus.setText(this.getString(R.string.CONNHUB_ConnMethodLocal, hubName, hubMode).toUpperCase());
        } else {
            mStatus.setText(this.getString(R.string.CONNHUB_ConnMethodLocal, "Harmony Hub", hubMode).toUpperCase());
        }
    }

    /**
     * p is a fraction. 0.42 becomes 42, and the int cast truncates, so 0.999 becomes 99.
     */
    private void updatePercentageCompleted(double p)
    {
        int percentage = (int) (p * 100.0f);
        mFWProgress.setProgress(percentage);
    }

    /**
     * Code 27 becomes an additional-info request and 26 a progress event. Both cast the extra
     * payload to HarmonyMessage. Returning true makes onHubConnected stop, because these are not
     * final results.
     */
    private boolean isProgress_AdditionInfoStatus(ConnectionHelper.HubConnectionResult res) {
        if (res.getErrorCode() == 27) {
            onAdditionalInfoRequired(res.getAdditionEventCode(),(HarmonyMessage)res.getAdditionInfo());
            return true;
        }
        if (res.getErrorCode() == 26) {
            onProgress(res.getAdditionEventCode(), (HarmonyMessage) res.getAdditionInfo());
            return true;
        }
        return false;
    }

    /**
     * Codes 23 and 14 open login, 15 the no-Wi-Fi screen, and 17 welcome. Codes 1, 16, 19 and 25
     * open the hub list with connectInProgress true, and 18 with false. Code 20 retries in
     * out-of-home mode. Anything else goes to handleConnectionError.
     */
    private void handleError(ConnectionHelper.HubConnectionResult res) {

        int errorCode = res.getErrorCode();
        switch (errorCode) {
            case 23: {
                mSession.showLogin(false);
                return;
            }
            case 14: {
                mSession.showLogin(false);
                return;
            }
            case 15: {
                mSession.showNoWiFiScreen();
                return;
            }
            case 17: {
                showWelcome();
                return;
            }
            case 1:
            case 16:
            case 19:
            case 25: {
                showHublist(true);
                return;
            }
            case 18: {
                showHublist(false);
                return;
            }

            case 20: {
                connectUsingOOHMode(res);
                return;
            }
            default: {
                handleConnectionError(res);
            }
        }
    }

    /**
     * Retries only when the result's hub used type 100 or 101 and the base-class hub has major
     * firmware 4 or higher. Otherwise it falls back to the hub list.
     */
    private void handleConnectionError(ConnectionHelper.HubConnectionResult res) {
        if (mHub == null) {
            showHublist(true);
            return;
        }

        IHub h = res.getHub();
        HubInfo hInfo = h.getHubInfo();
        int backTo = hInfo.getConnectionType();
        boolean ooh = true;
        // Example: type 101 with out-of-home enabled retries as 102 without fetching the IP. With
        // it disabled, type 101 retries with fetch true. Type 100 with it disabled then reaches
        // the cannot-find-hub screen in connectToHub.
        if (((backTo == 100) || (backTo == 101))
                && (mHub.getHubInfo().getMajorFWVersion() >= 4))
        {
            this.mSession.resetHubInitializationFailedFlag();
            if (hInfo.getOohEnabled()) {
                backTo = 102;
                ooh = false;
            }
            showConnectToHubActivity(false, ooh, backTo, h, hInfo);
        }
        else
        {
            showHublist(true);
        }
    }

    /**
     * Always retries as type 102 without fetching the IP. connectToHub still requires out-of-home
     * access to be enabled, or it opens the cannot-find-hub screen.
     */
    private void connectUsingOOHMode(ConnectionHelper.HubConnectionResult res) {
        IHub h = res.getHub();
        HubInfo hInfo = h.getHubInfo();
        showConnectToHubActivity(false, false, 102, h, hInfo);
    }

    /**
     * connected is passed on as hasConnection, and the name goes through getHubName's fallback.
     */
    private void showConnectToHubActivity(boolean connected, boolean isFetchFromDisc, int connectionType, IHub hub, HubInfo hubinfo) {
        String name = getHubName(hubinfo);
        connectToHub(name, connected, isFetchFromDisc, connectionType, hub, hubinfo);

    }

    /**
     * Every hub-list exit finishes this screen after asking the session to show the list.
     */
    private void showHublist(boolean connectInProgress) {
        mSession.showHubListScreen(this,connectInProgress);
        finish();
    }


    /**
     * Login opens only when the tap dismisses a dialog that is still showing.
     */
    private void showError(String title, String message) {
        final Dialog d = new Dialog(this);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.login_failed);

        TextView t = (TextView) d.findViewById(R.id.title);
        t.setText(title);

        t = (TextView) d.findViewById(R.id.message);
        t.setText(message);

        HarmonyButton b = (HarmonyButton) d.findViewById(R.id.cancel);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (d.isShowing()) {
                    d.dismiss();
                    mSession.showLogin(false);
                }
            }
        });
        // Skipping show on a finishing activity avoids attaching a window to an activity that is
        // going away.
        if (!isFinishing()) {
            d.show();
        }
    }

    /**
     * Nothing happens unless the session, its active hub and that hub's info all exist. base_url
     * is the token endpoint on the hub's auth host, built with an https scheme.
     */
    public void showLogisn(boolean show) {
        if (mSession != null) {
            IHub activeHub = mSession.getActiveHub();
            if (activeHub != null) {
                HubInfo hubInfo = activeHub.getHubInfo();
                if (hubInfo != null) {
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    intent.putExtra("email", hubInfo.getEmail());
                    intent.putExtra("host_name", hubInfo.getName());
                    intent.putExtra("discoveryServerUri", hubInfo.getDiscoveryServerUri());
                    intent.putExtra("base_url", "https://" + hubInfo.getAuthBaseUrl() + "/oauth2/token?");
                    intent.putExtra("remoteId", hubInfo.getRemoteId());
                    intent.putExtra("optin", true);
                    startActivityForResult(intent, LOGIN_REQUEST_ACTIVITY);
                }
            }
        }
    }

    /**
     * Opens the main screen marked as an initial launch. It slides in unless the hub is connected
     * for the first time, in which case there is no animation. Then this screen finishes.
     */
    public void showWelcome() {
        Intent intent = new Intent(this, HarmonyMainActivity.class);
        intent.putExtra("key:isInitialLaunch", true);
        startActivity(intent);
        if (!this.mSession.isHubConnectedFirstTime()) {
            this.overridePendingTransition(R.anim.right_to_center_view, R.anim.right_to_left_view);
        } else {
            this.overridePendingTransition(0, 0);
        }
        finish();
    }

    // Back is disabled on this screen
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onStop() {
        // Undoes onStart's analytics session and lowers the session flags raised in onCreate, so
        // other screens stop treating sync as self-started.
        AnalyticsManager.stopFlurrySession(this);
        SDKManager.unRegisterAsyncObserver(SDKManager.EventType.Connect, this);
        SDKManager.unRegisterAsyncObserver(SDKManager.EventType.Disconnect, this);
        Session.mSelfSync = false;
        Session.mSelfActivityStart = false;
        Session.mSelfActivityStop = false;
        super.onStop();
    }

    @Override
    public void onStart() {
        // Opens an analytics session and logs the connect-start event each time the screen becomes
        // visible.
        AnalyticsManager.startFlurrySession(this);
        AnalyticsManager.genericLogEvent(this.getResources().getString(R.string.FLURRY_Connect_Hub_Start));
        super.onStart();
    }

    /**
     * Assigned in onCreate. Status and cancel text are written here.
     */
    TextView mStatus;


    /**
     * A null result and progress or additional-info results return early. A success goes back into
     * connectToHub with the connection type the result reports.
     */
    @Override
    public void onHubConnected(ConnectionHelper.HubConnectionResult hubConnectionResult) {
        Logger.debug(TAG, "onHubConnected", "in");
        if(hubConnectionResult == null || isProgress_AdditionInfoStatus(hubConnectionResult)) {
            Logger.debug(TAG, "onHubConnected", "hubConnectionResult == null");
            return;
        }
        Log.i(TAG,"onHubConnected:"+hubConnectionResult);
        if (hubConnectionResult.isSuccess()) {
            Logger.debug(TAG, "onHubConnected", "hubConnectionResult.isSucces");
            IHub h = hubConnectionResult.getHub();
            HubInfo hInfo = h.getHubInfo();
            showConnectToHubActivity(true, false, hInfo.getConnectionType(), h, hInfo);
        } else {
            Logger.debug(TAG, "onHubConnected", "handleError");
            handleError(hubConnectionResult);
        }
    }

    /**
     * Non-cancelable, so the only answer is allow. The message is chosen in priority order: the
     * installer-upgrade flag wins, then a device OS that is incompatible gets the app-upgrade
     * text, otherwise the plain minimum-firmware text. For example, (true, false) shows
     * FWUPDATE_minRequired and (false, false) shows FWUPDATE_minRequired_AppUpgrade.
     */
    private void updateToMinFW(boolean isAppToBeUpdated, boolean isInstallAppUpgrade) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.FWUPDATE_ConfirmRequestTitle);
        builder.setCancelable(false);

        //Set correct message based on whether App or FW needs upgrade
        int errorStrId;
        if (isInstallAppUpgrade) {
            errorStrId = R.string.FWUPDATE_minRequired_NewApp;
        } else if (!isAppToBeUpdated) {
            errorStrId = R.string.FWUPDATE_minRequired_AppUpgrade;
        } else {
            errorStrId = R.string.FWUPDATE_minRequired;
        }
        builder.setMessage(errorStrId);
        builder.setPositiveButton(R.string.FWUPDATE_AllowInstall, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // If put throws, the error is logged and an empty object is still sent back with
                // the stored request id.
                JsonObject j = new JsonObject();
                try
                {
                    j.put("ConfirmFWUpgrade", true);
                }
                catch (JsonException e)
                {
                    EnumNames.logErrorWithCause(e, new StringBuilder("Fw Update positive confirmation failed"),
                            "ConnectingToHubActivity.updateToMinFW(...).new OnClickListener() {...}", "onClick", e);
                }
                fwUpdateCallback.setAdditionalInfo(aiReqID, j);
            }
        });

        builder.show();
    }

    @Override
    public void onAdditionalInfoRequired(int additionalInfoRequired, HarmonyMessage info) {
        Logger.debug(TAG, "onAdditionalInfoRequired", "event=" + additionalInfoRequired + "; this=" + this);
        switch (additionalInfoRequired) {
            case 2: {
                boolean confirm = info.getBoolean("DevOSCompatibleWithAppUpgrade", true);
                boolean confirmAppUpgrade = info.getBoolean("NewFWRequiresAppUpdate", false);
                fwUpdateCallback = info.callback;
                aiReqID = info.reqId;
                updateToMinFW(confirm, confirmAppUpgrade);
                break;
            }
        }
        return;
    }

    /**
     * Reads the step, success flag and status code before posting to the UI thread. Event 1 maps
     * connect steps to labels and ignores unknown steps. Event 2 covers sync and firmware steps.
     */
    @Override
    public void onProgress(int event, HarmonyMessage progress) {
        Logger.debug(TAG, "onProgress", "event="+event+"; this="+this);
        String step = progress.getString("ConnectStep", "");
        boolean isSuccess = progress.getBoolean("success", true);
        String errCode = progress.getString("statusCode", null);

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (event) {
                    case 1 : {
                        if (step.equalsIgnoreCase("connect:Login")) {
                            mCurrentStep.setText(R.string.CONNHUB_StepLogin);
                            
                        } else if (step.equalsIgnoreCase("connect:ConnectToHub")) {
                            mCurrentStep.setText(R.string.CONNHUB_StepConnectToHub);
                            
                        } else if (step.equalsIgnoreCase("connect:CheckConfigHash")) {
                            mCurrentStep.setText(R.string.CONNHUB_StepVerifyConfig);
                            
                        } else if (step.equalsIgnoreCase("connect:ManualSync")) {
                            mCurrentStep.setText(R.string.CONNHUB_StepManualSync);
                            
                        } else if (step.equalsIgnoreCase("connect:GetConfig")) {
                            mCurrentStep.setText(R.string.CONNHUB_StepGetConfig);
                        }
                        else
                            return;

                        break;

					}

                	case 2:
				
                        // The cancel button is hidden as soon as a sync or firmware step arrives.
                        if(mCancelBtn.getVisibility()==View.VISIBLE)
                        mCancelBtn.setVisibility(View.GONE);

                        // A failed step with status code "E0102" sends the user to troubleshooting
                        // and skips the step handling.
                        if (!isSuccess && (errCode != null) && errCode.equals("E0102")) {
                            uiConnectionHelper.startTroubleshootActivity();
                            return;
                        }
                        if(step.equalsIgnoreCase("sync:ConfigDownload")) {
                            mCancelBtn.setEnabled(false);
                            mCurrentStep.setText(R.string.SYNCHUB_StepConfigDownload);
                            mProgress.setVisibility(View.VISIBLE);
                            mFWProgress.setVisibility(View.INVISIBLE);
                        } else if (step.equalsIgnoreCase("sync:ConfigInstallInProgress")) {
                            mCurrentStep.setText(R.string.SYNCHUB_StepConfigInstall);
                            mProgress.setVisibility(View.VISIBLE);
                            mFWProgress.setVisibility(View.INVISIBLE);
                        } else if(step.equalsIgnoreCase("FW:CheckForFirmware")) {
                            mCurrentStep.setText(R.string.FWUPDATE_CheckForFirmware);
                            mProgress.setVisibility(View.VISIBLE);
                            mFWProgress.setVisibility(View.INVISIBLE);
                        }
                        else if (step.equalsIgnoreCase("FW:DownloadInProgress")) {
							// The hub type comes from the message's raw data map, and a missing
							// entry uses the generic label.
							IHub.HubType hubType = (IHub.HubType) progress.data.get("key:HubType");
							int labelID;
							if ((hubType != null ) && (hubType == IHub.HubType.MOOSEHEAD) ) {
								labelID = R.string.fwupdate_moosehead_dwld;
							} else {
								labelID = R.string.FWUPDATE_StepDownload;
							}
                            mCancelBtn.setEnabled(false);
                            mCurrentStep.setText(labelID);
                            mProgress.setVisibility(View.INVISIBLE);
                            mFWProgress.setVisibility(View.VISIBLE);
                            // Missing progress counts as 0.0, so the bar shows 0.
                            double _p = progress.getDouble("FWUpgradeProgress", 0.0f);
                            updatePercentageCompleted(_p);
                            break;
                        }
                        else if (step.equalsIgnoreCase("FW:InstallationInProgress")) {
							IHub.HubType hubType = (IHub.HubType) progress.data.get("key:HubType");
							int labelID;
							if ((hubType != null ) && (hubType == IHub.HubType.MOOSEHEAD) ) {
								labelID = R.string.fwupdate_moosehead_install;
							} else {
								labelID = R.string.FWUPDATE_StepInstall;
							}
                            mCurrentStep.setText(labelID);
                            mFWProgress.setVisibility(View.INVISIBLE);
                            mProgress.setVisibility(View.VISIBLE);
                            String strNewVer = progress.getString("FWNewVersion", null);
							int newMajorVer = 0;
							if (strNewVer != null)
							{	
								// "4.15.1" splits into "4", "15" and "1", giving 4. An unparseable
								// value such as "" or "abc" is logged and leaves newMajorVer at 0,
								// which blocks the check below.
								String splitString[] = strNewVer.split("[.]");
								try {
									newMajorVer = Integer.parseInt(splitString[0]);
								}
								catch(Exception e) {
									Logger.error(TAG,"onProgress", "Error parsing the version. newMajorVer=0. " + e.getLocalizedMessage(), e);
								}
							}

	                         if(hub != null)
                            {   
                                HubInfo hubInfo = hub.getHubInfo();
                                if (hubInfo != null) {
                                    Logger.debug(TAG, "onProgress", "hubInfo.getFWVersion()=" + hubInfo.getFWVersion() + "; newMajorVer=" + newMajorVer);
                                    // A 3.x hub without auth token moving to a newer major version: close the connection and go to the hub list screen
                                    if (hubInfo.getAuthToken() == null && hubInfo.getFWVersion().startsWith("3.") && newMajorVer != 0 && newMajorVer > 3) {
                                        Handler mHandler = new Handler();
                                        mHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Logger.debug(TAG+".onProgress(...).new Runnable() {...}", "run", "closing the connection and going to hub list screen");
                                                if (hub != null) hub.disconnect();
                                                uiConnectionHelper.showHubListScreen(false);
                                            }
                                        }, 3000);
                                    }
                                }
                            }
                        }
                }
            }
        });
    }

    /**
     * Scans the SetupUrl array and returns the setupURL of the first entry whose discoveryURL
     * appears inside discurl. It returns null when nothing matches or the JSON lacks the expected
     * keys.
     */
    public String getSetupURLFromDiscovery(String discurl) {

        String ret = null;
        final JsonObject stpJson = Utils.getSetupUrls(this);
        try {
            JsonArray parray = stpJson.getArray("SetupUrl");
            for (int i = 0; i < parray.length(); i++) {
                JsonObject jo = parray.getObject(i);
                String setupURL = jo.getString("setupURL");
                String disURL = jo.getString("discoveryURL");

                if (discurl.contains(disURL)) {
                    ret = setupURL;
                    break;
                }
            }
        } catch (JsonException e) {
            e.printStackTrace();
            Logger.debug("ConnectingToHubactivity", "getSetupURLFromDiscovery", e.getMessage());
        }
        return ret;
    }

    /**
     * Marks the active hub's token as an installer token before connecting. Installers not in
     * out-of-home mode use the plain connect. In out-of-home mode the extras must carry both
     * values, or the screen finishes with RESULT_CANCELED.
     */
    private void installerHubConnect(String paramString) {
        Bundle localBundle;
        mSession.getActiveHub().getHubInfo().setInstallerToken(true);

        InstallerHelper instance = InstallerHelper.getInstance();
        if (instance != null && instance.getInstallerDetails() != null && instance.getInstallerDetails().isOOH()) {
            mStatus.setText(getString(R.string.CONNHUB_ConnMethodRemote, paramString));
            localBundle = getIntent().getExtras();
            // With no extras at all, only the status text changes and no connect is started.
            if (localBundle != null) {
                String discoveryServerUri = localBundle.getString("TOBASCO_URL");
                String refreshToken = localBundle.getString("refresh_token");
                // TextUtils.equals against null is true only for a null value, so this requires
                // both strings to be present. Empty strings pass.
                if ((!TextUtils.equals(discoveryServerUri, null)) && (!TextUtils.equals(refreshToken, null))) {
                    if (mSession.getActiveHub() != null) {
                        hubConnectivityManager.doConnectToHub(mSession.getActiveHub().getHubInfo(), discoveryServerUri, refreshToken);
                        return;
                    } else {
                        setResult(RESULT_CANCELED, new Intent());
                        finish();
                    }
                } else {
                    setResult(RESULT_CANCELED, new Intent());
                    finish();
                }
            }
        } else {
            hubConnectivityManager.doConnectToHub();
        }
    }
}
