/*
 * Turns hub-connection callbacks into screen changes, error dialogs, logs and analytics events for
 * the activity it was built with. The connection code calls the `IConnectHub` methods. Most of
 * them return early once `close()` has set `isClosed`. The rest of their work is posted to the UI
 * thread with `runOnUiThread`, and they often finish the activity afterwards. `connectType`
 * decides what a successful connect does: it either opens home or the firmware-update screen, or
 * it only reports back through `IConnectCallBack`. Connects, errors and some navigation steps
 * reset the static `Session` flags so later flows start clean.
 */
package com.garnelix.harmonyhub.ui.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.appCompatibility.AppCompatibility;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.common.BaseActivity;
import com.garnelix.harmonyhub.common.ConnectToHub;
import com.garnelix.harmonyhub.common.HubConnectivityManager;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.data.DBManager;
import com.garnelix.harmonyhub.sdk.HarmonyMessage;
import com.garnelix.harmonyhub.sdk.HubInfo;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.Loggly;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;
import com.garnelix.harmonyhub.ui.CloudAccessCannotFindHUb;
import com.garnelix.harmonyhub.ui.FWUpdateByPCActivity;
import com.garnelix.harmonyhub.ui.HarmonyMainActivity;
import com.garnelix.harmonyhub.ui.TroubleshootActivity;

import java.security.InvalidParameterException;
import java.util.HashMap;

import logitech.HarmonyButton;

public class UIConnectionHelper implements ConnectToHub.IConnectHub {

    private static final String TAG = "UIConnectionHelper";
    /**
     * Request code for the firmware-update screen; the host activity's `onActivityResult` must
     * match on this value to see that result.
     */
    public static final int REQUEST_CODE_FM_UPDATE = 1001;

    /**
     * Values for `connectType`. `onConnected` compares them with `equalsIgnoreCase`, so any other
     * string makes a successful connect do nothing beyond storing the hub.
     */
    public interface IConnectType {
        String CONNECT_ALONE = "connect";
        String CONNECT_AND_LAUNCH = "connectandlaunch";
    }

    /**
     * Only `onWiFiChangeSuccess` is called here, after a successful connect in `CONNECT_ALONE`
     * mode.
     */
    public interface IConnectCallBack {
        void onWiFiChangeSuccess();

        void onWiFiChangeError();
    }

    private IHub hub;
    private BaseActivity activity;
    private Session mSession;
    private String connectType;
    private IConnectCallBack connectCallBack;
    /**
     * Public and never reset to false; once set, the guarded methods stay no-ops for the life of
     * this helper.
     */
    public boolean isClosed;

    /**
     * The application object is cast to `Session`, so the app's `Application` class must be a
     * `Session`, or construction throws `ClassCastException`. `connectCallBack` may be null.
     */
    public UIConnectionHelper(BaseActivity activity, IHub hub, String connectType, IConnectCallBack connectCallBack) {
        this.activity = activity;
        mSession = (Session) activity.getApplication();
        this.hub = hub;
        this.connectType = connectType;
        this.connectCallBack = connectCallBack;
    }

    /**
     * Shared by two paths: a connected hub whose `canUpdateOta()` is false, and the `E0016`
     * connection error. Both open the firmware-update screen for a result instead of the home
     * screen.
     */
    private void requiresUpdateWithMH() {
        if (isClosed)
            return;
        int requestCode = REQUEST_CODE_FM_UPDATE;
        Intent intent = new Intent(activity, FWUpdateByPCActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * These flags are static on `Session`, so clearing them affects every screen in the process,
     * not just this helper's activity.
     */
    private void sessionFlagClear() {
        Session.mSelfSync = false;
        Session.mSelfActivityStart = false;
        Session.mSelfActivityStop = false;
    }

    /**
     * The dialog's cancel button dismisses it and asks the session to show the login screen.
     */
    private void showError(String title, String message) {
        if (isClosed)
            return;
        final Dialog loginFailedDialog = new Dialog(activity);
        loginFailedDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loginFailedDialog.setContentView(R.layout.login_failed);
        ((TextView) loginFailedDialog.findViewById(R.id.title)).setText(title);
        ((TextView) loginFailedDialog.findViewById(R.id.message)).setText(message);
        ((HarmonyButton) loginFailedDialog.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checking `isShowing` means `showLogin` runs only while the dialog is actually
                // up.
                if (loginFailedDialog.isShowing()) {
                    loginFailedDialog.dismiss();
                    mSession.showLogin(false);
                }
            }
        });
        // Showing a dialog on an activity that is already finishing would attach a window to a
        // screen being torn down, so the dialog is skipped in that case.
        if (!activity.isFinishing()) {
            loginFailedDialog.show();
        }
    }

    /**
     * The flag is checked before work is posted, and again inside `showError`, `showHome` and
     * `showHubListScreen`. A runnable already queued still runs, but those helpers then do
     * nothing.
     */
    public void close() {
        isClosed = true;
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public void handleLoginError(final int errorCode, final Exception e, final String reason) {
        if (isClosed)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String title = "";
                String message = "";
                switch (errorCode) {
                    case 9:
                        Logger.error(TAG, "didReceiveAuthTokenResponse", reason, e);
                        title = activity.getString(R.string.LOGIN_ErrorMsgTitleServerError);
                        message = activity.getString(R.string.LOGIN_ErrorMsgNoMatch);
                        break;
                    case 10:
                        Logger.error(TAG, "didReceiveAuthTokenResponse", activity.getString(R.string.LoginAccount_lockedmsg), e);
                        title = activity.getString(R.string.LOGIN_ErrorMsgTitle);
                        message = activity.getString(R.string.LoginAccount_lockedmsg);
                        break;
                    case 11:
                        Logger.error(TAG, "didReceiveAuthTokenResponse", activity.getString(R.string.LOGIN_ErrorMsgTitle), e);
                        title = activity.getString(R.string.LOGIN_ErrorMsgTitle);
                        message = activity.getString(R.string.LOGIN_ErrorMsgGeneric);
                        break;
                    case 12:
                        // The Loggly report needs a non-null exception, but the unexpected-error
                        // dialog below is shown either way.
                        if (e != null)
                            Loggly.post(SDKManager.getContext(),
                                    "E0120",
                                    "Failed to retrieve access token from Tabasco.",
                                    "Failed to retrieve access token from Tabasco." + "  ",
                                    "error");
                        title = activity.getString(R.string.LOGIN_ErrorMsgTitle);
                        message = activity.getString(R.string.LOGIN_ErrorMsgUnexpected);
                        break;
                    default:
                        return;
                }

                showError(title, message);
            }
        });
    }

    @Override
    public void onAdditionalInfoRequired(int connectionType, HarmonyMessage harmonyMessage) {
        activity.onAdditionalInfoRequired(connectionType, harmonyMessage);
    }

    /**
     * The session flags are cleared before the `isClosed` check, so even a closed helper resets
     * them on connect. Only status 2 triggers any UI work.
     */
    @Override
    public void onConnected(final int statusMsg) {
        sessionFlagClear();
        if (isClosed)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 2: connected
                if (statusMsg == 2) {
                    // write hub details to database

                    updateToDB(hub.getHubInfo());

                    // The hub is written to the database and made the session's active hub before
                    // any navigation, so the screen opened next can read it from the session.
                    mSession.setActiveHub(hub);

                    Log.d(TAG, "onConnected --> " + connectType);
                    if (IConnectType.CONNECT_AND_LAUNCH.equalsIgnoreCase(connectType)) {
                        // In launch mode, a hub that cannot update over the air is sent to the
                        // firmware-update-by-PC screen. Every other hub goes straight to home.
                        if (hub != null && !hub.canUpdateOta()) {
                            requiresUpdateWithMH();
                        } else {
                            showHome();
                        }
                    } else if (IConnectType.CONNECT_ALONE.equalsIgnoreCase(connectType)) {
                        // A null callback is allowed; the connect then simply finishes silently in
                        // `CONNECT_ALONE` mode.
                        if (connectCallBack != null) {
                            connectCallBack.onWiFiChangeSuccess();
                        }
                    }
                }
            }
        });

    }

    /**
     * Not part of the interface; `onErrorInConnection` reaches it for codes 7 and 8. A
     * non-`HarmonyMessage` argument throws `InvalidParameterException` inside the posted runnable,
     * so the exception surfaces on the UI thread, not to the caller.
     */
    public void onConnectionError(final Object obj) {
        if (isClosed)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (obj instanceof HarmonyMessage) {
                    final HarmonyMessage msg = (HarmonyMessage) obj;
                    // These three status codes mean the hub could not be found. They lead to the
                    // cannot-find-hub screen in a new task, and the current activity is finished.
                    if ("E0111".equalsIgnoreCase(msg.statusCode)
                            || "E0105".equalsIgnoreCase(msg.statusCode)
                            || "E0106".equalsIgnoreCase(msg.statusCode)) {
                        sessionFlagClear();

                        Loggly.post(activity, msg.statusCode,
                                "Connection to Hub failed from ConnectingToHubActivity. Launching HubDiscoveryTroubleshootActivity.",
                                msg.errMsg, "error");
                        // report connection failure to Flurry
                        HashMap<String, String> params = new HashMap<String, String>();
                        // Analytics failures are swallowed so that the screen change below still
                        // happens.
                        try {
                            params.put("mobile_id", mSession.getUniqueID());
                            AnalyticsManager.genericLogEvent(
                                    activity.getString(R.string.FLURRY_Connect_fail_BTflow), params);
                        } catch (Exception e) {
                        }
                        // launch the hub discovery troubleshooting activity
                        Intent intent = new Intent(activity, CloudAccessCannotFindHUb.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                        // finish the activity
                        activity.finish();
                        return;
                    }

                    // Every remaining code builds this troubleshoot intent, but it is only started
                    // when the code is not `E0016`.
                    Intent i = new Intent(activity, TroubleshootActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    i.putExtra("key:ErrorCode", msg.statusCode);
                    String key = "key:TroubleShootMaximumConnection";
                    String maxConnection;
                    if ("E0013".equalsIgnoreCase(msg.statusCode)) {
                        Loggly.post(activity, msg.statusCode, "Connection to Hub failed from ConnectingToHubActivity. Max connection reached. Launching TroubleshootActivity.", msg.errMsg, "warning");
                        // launch troubleshoot screen based on the number of
                        // allowed connections
                        i.putExtra("key:TroubleshootID", 2011);
                        // The fallback of "4" is kept when `errMsg` is null or has no '='. For
                        // example, "limit=8" splits to ["limit","8"] and gives "8", while "limit"
                        // alone throws an index exception and "4" is sent.
                        maxConnection = "4";
                        try {
                            maxConnection = msg.errMsg.split("=")[1];
                            i.putExtra(key, maxConnection);
                        } catch (Exception e) {
                            i.putExtra(key, maxConnection);
                        }
                    } else if ("E0016".equalsIgnoreCase(msg.statusCode)) {
                        // The intent built above is dropped here; the firmware-update screen
                        // replaces the troubleshoot screen.
                        requiresUpdateWithMH();

                    } else {
                        // any unknown connection error
                        i.putExtra("key:TroubleshootID", 2003);
                        i.putExtra("key:FlurryEventName",
                                mSession.getResources().getString(R.string.FLURRY_Connect_Hub_Fail));
                        i.putExtra("key:LogglyMessage",
                                "Connection to Hub failed from ConnectingToHubActivity. Unknown reason. Launching TroubleshootActivity.");
                        // The `key` and `maxConnection` variables are reused so that the raw error
                        // message travels as the Loggly log extra.
                        key = "key:LogglyLog";
                        maxConnection = msg.errMsg;
                        i.putExtra(key, maxConnection);
                    }
                    // `E0016` keeps the current activity open because it launched the update
                    // screen for a result, and a finished activity would not receive that result.
                    if (!"E0016".equalsIgnoreCase(msg.statusCode)) {
                        activity.startActivity(i);
                        sessionFlagClear();
                        activity.finish();
                    }
                } else
                    throw new InvalidParameterException("obj sholud be Harmony message");
            }
        });
    }

    @Override
    public void onErrorInConnection(final int errorCode, final Object obj) {
        sessionFlagClear();
        if (isClosed)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (errorCode) {
                    case 1:
                        mSession.setActiveHub(null);
                        mSession.showHubListScreen(activity, false);
                        break;
                    case 14:
                        mSession.showLogin(false);
                        break;
                    case 3:
                        showHubListScreen(false);
                        break;
                    case 4:
                        showHubListScreen(true);
                        break;
                    case 7:
                        onConnectionError(obj);
                        break;
                    case 8:
                        onConnectionError(obj);

                        // log the error on Loggly
                        Loggly.post(activity, "D1000", "fetch IP address", "error fetching Hub IP from server", "debug");
                        // analytics event
                        postAnalyticsEvent();
                        break;
                }
            }
        });

    }

    @Override
    public void onGenericError(final int errorCode, final Object... obj) {
        if (isClosed)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (errorCode) {
                    case 13:
                        String jsonResponse = ((String) obj[0]);
                        Exception exp = (Exception) obj[1];
                        activity.showError("E0116",
                                "onActivityResult", ": " + exp.getMessage() + "\nJSON Response: "
                                        + jsonResponse, activity.getResources().getString(
                                        R.string.LOGIN_ErrorMsgTitleWithErrorCode,
                                        "E0115"), exp);
                        break;
                    case 5:
                        String jsonResponse1 = ((String) obj[0]);
                        Exception exp1 = (Exception) obj[1];
                        activity.showError("E2003",
                                "didReceiveAuthTokenResponse", ": " + exp1.getMessage()
                                        + "\nJSON Response: " + jsonResponse1, activity
                                        .getString(R.string.AUTHENTICATION_ErrorMsgTitleWithErrorCode,
                                                "E2003"), exp1);
                        break;
                    case 6:
                        activity.finish();
                        break;
                }
            }
        });

    }

    @Override
    public void onProgress(int msg, HarmonyMessage harmonyMessage) {
        // Forwarded straight to the activity without an `isClosed` check, as is
        // `onAdditionalInfoRequired`.
        activity.onProgress(msg, harmonyMessage);
    }

    /**
     * post analytics event for failure to fetch Hub IP
     */
    public void postAnalyticsEvent() {
        // The account email is added only when a hub is present; the status text is always sent.
        HashMap<String, String> flurryParams = new HashMap<String, String>();
        if (hub != null) {
            String accountEmail = hub.getHubInfo().getEmail();
            flurryParams.put(activity.getString(R.string.flurry_param_fetchIP_email), accountEmail);
        }
        flurryParams.put(activity.getString(R.string.flurry_param_fetchIP_status),
                "error fetching Hub IP from server");
        AnalyticsManager.genericLogEvent(activity.getString(R.string.flurry_event_fetchIP),
                flurryParams);
    }

    /**
     * Requires a non-null hub because `getHubInfo()` is called at once. Before the home screen is
     * started with `CLEAR_TOP`, the connectivity manager's `afterConfigPull` runs. The success and
     * active-user events are logged, the session is marked connected, and the activity finishes
     * with `RESULT_OK`.
     */
    public void showHome() {
        if (isClosed)
            return;
        // This local `HubInfo` shadows the `hub` field for the rest of the method.
        HubInfo hub = this.hub.getHubInfo();
        HubConnectivityManager.getInstance().afterConfigPull();
        Intent intent = new Intent(activity, mSession.getActivity(activity.getString(R.string.KEY_home)));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        AnalyticsManager.genericLogEvent(
                activity.getString(R.string.FLURRY_Connect_Hub_Success));

        // Flurry Active APP User
        HashMap<String, String> flurryparams = new HashMap<String, String>();
        String mobile_id = mSession.getUniqueID();
        flurryparams.put("mobile_id", mobile_id);
        flurryparams.put(activity.getString(R.string.FLURRY_screen_type), mobile_id);
        String accname = hub.getEmail();
        // A null account name or UID is left out of the parameters rather than sent as null. The
        // account name is sent only after passing through `Utils.encryptAccountName`.
        if (accname != null)
            flurryparams.put("account_name",
                    Utils.encryptAccountName(accname));
        String uid = hub.getUID();
        if (uid != null)
            flurryparams.put("hub_uuid", uid);
        // The paired-devices string and the platform version are used as map keys, each mapped to
        // the mobile id.
        flurryparams.put(hub.getAllPairedDevices(), mobile_id);
        flurryparams.put(mSession.getPlatformVersion(), mobile_id);
        AnalyticsManager.genericLogEvent(activity.getString(
                R.string.FLURRY_active_app_user), flurryparams);
        mSession.setHubConnected(true);
        // The result has to be set before `finish()` for the calling activity to receive
        // `RESULT_OK`.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    public void showHubListScreen(boolean showRetry) {
        if (isClosed)
            return;
        // The active hub is cleared before the global listener switches to the hub list, so that
        // screen starts with no hub selected.
        mSession.setActiveHub(null);
        // notify app to switch to hub listing page
        mSession.getGlobalUIListener().notifySwitchHub();
        activity.finish();
    }

    /**
     * Upserts by UID: an existing row is updated, otherwise a new one is inserted.
     */
    public void updateToDB(HubInfo hub) {
        String uuid = hub.getUID();
        if (DBManager.doesUuidExist(uuid))
            DBManager.update3xHubInfo(uuid, hub);
        else
            DBManager.insertHubInfo(hub);
    }

    /**
     * Launches troubleshooting with fixed code `D1000` and ID 2003, then finishes the activity.
     * Unlike the callbacks, it does not check `isClosed`. The Loggly message uses the runtime
     * class's simple name.
     */
    public void startTroubleshootActivity() {
        Intent i = new Intent(activity, TroubleshootActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        i.putExtra("key:ErrorCode", "D1000");
        i.putExtra("key:TroubleshootID", 2003);
        i.putExtra("key:LogglyMessage",
                "UiConnectionHelper " + getClass().getSimpleName());
        sessionFlagClear();
        activity.startActivity(i);
        activity.finish();
    }

    public void startActivityForResult() {
        // When the compatibility setting blocks non-OTA hub connections, the app restarts at the
        // main activity as a non-initial launch. Otherwise this behaves exactly like `showHome`.
        if (AppCompatibility.getInstance().getCanBlockNonOTAHubConnections()) {
            Intent i = new Intent(getContext(), HarmonyMainActivity.class);
            i.putExtra("key:isInitialLaunch", false);
            getContext().startActivity(i);
            activity.finish();
            return;
        }
        showHome();
    }
}
