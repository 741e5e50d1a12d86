/*
 * Tracks which activity is current through Application lifecycle callbacks, and uses that activity
 * to host app-wide dialogs and navigation. On each resume it hands a weak reference to itself to
 * Session as a foreground listener, and on each pause it withdraws it. When the app comes to the
 * foreground, it registers with SDKManager for six async event types and checks every thermostat's
 * away state. On the first activity start it also subscribes to device state changes, so
 * thermostat changes feed the same away-warning logic. Async errors are turned into a login
 * screen, the hub list or an error dialog with a code, and reset() undoes the SDK and device-state
 * registrations.
 */
package com.garnelix.harmonyhub.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.data.DBManager;
import com.garnelix.harmonyhub.sdk.AsyncEventMessage;
import com.garnelix.harmonyhub.sdk.HubInfo;
import com.garnelix.harmonyhub.sdk.IAsyncRequestObserver;
import com.garnelix.harmonyhub.sdk.IConfigManager;
import com.garnelix.harmonyhub.sdk.IDevice;
import com.garnelix.harmonyhub.sdk.IDeviceStateChangeObserver;
import com.garnelix.harmonyhub.sdk.IGateway;
import com.garnelix.harmonyhub.sdk.IHCDevice;
import com.garnelix.harmonyhub.sdk.IHarmonyActivity;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.ui.BaseHomeActivity;
import com.garnelix.harmonyhub.ui.LoginActivity;
import com.garnelix.harmonyhub.ui.SplashActivity;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import json.JsonArray;
import json.JsonException;
import json.JsonObject;

/**
 * One instance receives lifecycle, foreground, device-state and async SDK callbacks, and every
 * handler acts on whichever activity was last created or resumed.
 */
public class GlobalUIListener implements Application.ActivityLifecycleCallbacks,
        OnAppForeground, IDeviceStateChangeObserver, IAsyncRequestObserver {
    /**
     * Callback fired by notifySwitchHub just before the splash screen is started in a fresh task.
     */
    public interface ISwitchHub {
        void onSwitchHubSelected();
    }

    private static final String TAG = GlobalUIListener.class.getSimpleName();

    /**
     * Set in onActivityCreated and onActivityResumed and not cleared when an activity is
     * destroyed; dialogs, intents and broadcasts are built from it.
     */
    private Activity mCurrentActivity;
    /**
     * Changed only through setTopActivity, and cleared when that same activity is destroyed.
     */
    private Activity topActivity;

    /**
     * A single progress dialog reused across onProgress calls; it is nulled after dismissal so the
     * next onProgress builds a new one against the activity current at that time.
     */
    private Dialog mProgDialog;
    private Session mApplication;
    /**
     * Set by notifySwitchHub and cleared only by resetHubListFlag.
     */
    private boolean mShowHubListScreen = false;

    /**
     * Listeners are held softly; entries whose referent has been collected are skipped during
     * notification but stay in the list.
     */
    public ArrayList<SoftReference<ISwitchHub>> mSwitchHubListeners = new ArrayList<SoftReference<ISwitchHub>>();
    private boolean isRegisteredForDeviceStateChange;
    /**
     * The object registered with Session on every resume and unregistered on every pause.
     */
    private WeakReference<OnAppForeground> mListener = new WeakReference<OnAppForeground>(this);
    /**
     * Keyed by thermostat id, so there is at most one tracked warning per thermostat; building a
     * new dialog for an id replaces the old entry.
     */
    private HashMap<String, AlertDialog> mThermostatWarnings = new HashMap<String, AlertDialog>();

    public GlobalUIListener(Session app) {
        mApplication = app;
    }

    /**
     * Acts only for thermostats that have the "thermostat.presence" capability and whose
     * per-device preference "<id>Key:TurnOffAway" is "enabled"; a missing preference defaults to
     * "disabled" and nothing happens. The presence read and the dialog work are posted to the
     * current activity's UI thread because they create and dismiss dialogs. For example, presence
     * "away" or "auto-away" with no showing warning shows one, and "home" dismisses a showing one.
     * Any other value, including the " " default, leaves the dialog as it is.
     */
    private void checkThermostatAwayState(final IHCDevice thermostat) {
        if (thermostat.hasCapability("thermostat.presence")) {
            String isEnabled = HarmonyPrefManager.getInstance(mCurrentActivity).getString(thermostat.getId() + "Key:TurnOffAway",
                    "disabled");
            if (isEnabled.equals("enabled")) {
                mCurrentActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        String presence = thermostat.getString("presence", " ");
                        AlertDialog dialog = mThermostatWarnings.get(thermostat.getId());
                        if (presence.equals("away") || presence.equals("auto-away")) {
                            if (dialog == null || !dialog.isShowing()) {
                                showThermostatWarning(thermostat);
                            }
                        } else if (presence.equals("home")) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Dismisses only the dialogs that are showing and keeps them in the map; reset clears the map
     * afterwards.
     */
    private void closeThermostatDialogs() {
        if (mThermostatWarnings.size() > 0) {
            for (AlertDialog dialog : mThermostatWarnings.values()) {
                if (dialog.isShowing())
                    dialog.dismiss();
            }
        }
    }

    private void showThermostatWarning(final IHCDevice thermostat) {
        // A cached dialog is reshown instead of inflating a new one, but only if it was built
        // against the activity that is current now.
        AlertDialog tmp = mThermostatWarnings.get(thermostat.getId());
        // This returns before the cache is consulted, so no dialog is shown or built while there
        // is no live activity.
        if (mCurrentActivity == null || mCurrentActivity.isFinishing()) {
            return;
        }

        // A dialog owned by an earlier activity is not reused, because its window belongs to that
        // activity.
        if (tmp != null && tmp.getOwnerActivity() == mCurrentActivity) {
            tmp.show();
            return;
        }

        View contentView = View.inflate(mCurrentActivity, R.layout.thermostat_away_warning, null);

        TextView message = (TextView) contentView.findViewById(R.id.message);
        message.setText(mCurrentActivity.getString(R.string.thermostat_away_message, thermostat.getName()));
        Button positive = (Button) contentView.findViewById(R.id.positive);
        positive.setText(R.string.end_away);
        Button negative = (Button) contentView.findViewById(R.id.negative);
        negative.setText(R.string.remain_away);

        ImageView help = (ImageView) contentView.findViewById(R.id.cross);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mCurrentActivity).setCancelable(false).setView(contentView)
                .setInverseBackgroundForced(false);
        final AlertDialog dialog = dialogBuilder.create();
        // Records the owner that the reuse check above compares against.
        dialog.setOwnerActivity(mCurrentActivity);
        // Replaces any older dialog for this thermostat, which is then no longer tracked or
        // dismissed by closeThermostatDialogs.
        mThermostatWarnings.put(thermostat.getId(), dialog);

        if (dialog != null && !mCurrentActivity.isFinishing()) {
            dialog.show();
        }

        // One listener serves all three views. Only the positive button ends away mode, by writing
        // presence "home" to the thermostat; the negative button and the cross only dismiss. If
        // the device later reports away again, checkThermostatAwayState finds the dialog not
        // showing and shows it again.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.positive) {
                    try {
                        JsonObject params = new JsonObject();
                        params.put("presence", "home");
                        thermostat.setState(params);
                    } catch (JsonException e) {
                    }
                }
                dialog.dismiss();
            }
        };

        positive.setOnClickListener(listener);
        negative.setOnClickListener(listener);
        help.setOnClickListener(listener);

    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public Activity getTopActivity() {
        return topActivity;
    }

    public boolean isSwitchHubSelected() {
        return mShowHubListScreen;
    }

    /**
     * Notifies the live listeners, sets the hub-list flag, and then restarts SplashActivity. It
     * needs mCurrentActivity to be non-null, because that activity builds and starts the intent.
     */
    public void notifySwitchHub() {
        for (SoftReference<ISwitchHub> hubListener : mSwitchHubListeners) {
            if (hubListener.get() != null) {
                hubListener.get().onSwitchHubSelected();
            }
        }
        mShowHubListScreen = true;
        Intent intent = new Intent(mCurrentActivity, SplashActivity.class);
        // CLEAR_TASK takes effect only together with NEW_TASK, and the pair replaces the existing
        // task's back stack with the splash screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mCurrentActivity.startActivity(intent);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle arg1) {
        // Recorded on create as well as on resume, so a newly created activity is the dialog host
        // even before it resumes.
        mCurrentActivity = activity;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared only when the destroyed activity is the one recorded, so destroying another
        // activity leaves topActivity intact.
        if (topActivity != null && topActivity == activity) {
            setTopActivity(null);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.i(TAG, "paused: " + activity.getLocalClassName());
        // Pairs with the registration in onActivityResumed, so foreground callbacks are wanted
        // only between a resume and the next pause.
        mApplication.unRegisterAppForegroundCallback(mListener);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mCurrentActivity = activity;
        mApplication.registerAppForegroundCallback(mListener);
        Log.i(TAG, "resumed: " + activity.getLocalClassName());
    }

    @Override
    public void onActivitySaveInstanceState(Activity arg0, Bundle arg1) {
    }

    @Override
    public void onActivityStarted(Activity arg0) {
        if (!isRegisteredForDeviceStateChange) {
            IConfigManager configMgr = mApplication.getConfigManager();
            if (configMgr != null) {
                mApplication.getConfigManager().registerDeviceStateObserver(this);
                isRegisteredForDeviceStateChange = true;
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The progress dialog is dropped only when the stopping activity is finishing, since it
        // was built against that activity.
        if (activity.isFinishing()) {
            if (mProgDialog != null && mProgDialog.isShowing()) {
                mProgDialog.dismiss();
                mProgDialog = null;
            }
        }
    }

    @Override
    public void onAdditionalInfoRequired(SDKManager.EventType eventType, AsyncEventMessage asyncEvent) {

    }

    @Override
    public void onAppComesForeGround() {

        SDKManager.registerAsyncObserver(SDKManager.EventType.AccessTokenFailed, this, true);
        SDKManager.registerAsyncObserver(SDKManager.EventType.ChallengeFailed, this, true);
        SDKManager.registerAsyncObserver(SDKManager.EventType.PolicyFailed, this, true);
        SDKManager.registerAsyncObserver(SDKManager.EventType.JsonFailed, this, true);
        SDKManager.registerAsyncObserver(SDKManager.EventType.AuthorizationFailed, this, true);
        SDKManager.registerAsyncObserver(SDKManager.EventType.ActivitySetupState, this, true);

        IConfigManager configMgr = mApplication.getConfigManager();
        if (configMgr == null) {
            return;
        }

        Collection<IHCDevice> deviceList = configMgr.getHCDevices();
        if (deviceList != null) {
            Log.i(TAG, "app is in foreground");
            for (IHCDevice device : deviceList) {
                if (device.getDeviceType() == IDevice.DeviceType.Thermostat) {
                    checkThermostatAwayState(device);
                }
            }
        }
    }

    @Override
    public void onComplete(SDKManager.EventType eventType, AsyncEventMessage asyncEvent) {
        if (eventType == SDKManager.EventType.AccessTokenFailed) {
            if (mProgDialog != null && mProgDialog.isShowing()) {
                mProgDialog.dismiss();
                mProgDialog = null;
            }
            Map<String, Object> infoMap = asyncEvent.getInfo();
            if (infoMap != null) {
                int responseCode = -1;
                if (infoMap.containsKey("expires_in")) {
                    responseCode = (Integer) infoMap.get("expires_in");
                }
            }

        } else if (eventType == SDKManager.EventType.ActivitySetupState) {
            if (asyncEvent.containsKey("key:activitySetupState")) {
                boolean setupState = asyncEvent.getBoolean("key:activitySetupState", false);
                String hActivityId = asyncEvent.getString("key:activityID", "-1");
                if (!hActivityId.equalsIgnoreCase("-1")) {
                    IHarmonyActivity hActivity = mApplication.getConfigManager().getActivityFromId(hActivityId);
                    if (hActivity != null) {
                        hActivity.setActivitySetupState(setupState);
                    }
                }
            }
        }
    }

    @Override
    public void onError(SDKManager.EventType eventType, AsyncEventMessage asyncEvent) {
        IHub hub = mApplication.getActiveHub();
        if (hub == null) { // without an active hub only JSON failures are reported
            if (eventType == SDKManager.EventType.JsonFailed) {
                Logger.error(TAG, "onError", "JSON Failed", new RuntimeException("JSON Failed:" + asyncEvent.getErrMsg()));
                showErrorDialog("401.6");
            }
            return;
        }

        HubInfo info = hub.getHubInfo();
        String errorCode = null;
        if (eventType == SDKManager.EventType.AccessTokenFailed) {
            if (mProgDialog != null && mProgDialog.isShowing()) {
                mProgDialog.dismiss();
                mProgDialog = null;
            }

            // When the app or the hub info is missing, this block is skipped and control goes
            // straight to finishing the activity and showing the hub list.
            if (mApplication != null && info != null) {
                Map<String, Object> infoMap = asyncEvent.getInfo();
                String msg = null;
                if (infoMap != null) {
                    if (infoMap.containsKey("error_message")) {
                        msg = (String) infoMap.get("error_message");
                    }
                }

                Logger.error(TAG, "onError", "401.1 " + msg, new RuntimeException("401.1 " + msg));
                // Any message other than the policy-lookup text, including a null one, sends the
                // user to login and returns.
                if (!"Policy lookup failed on server".equals(msg)) {
                    showLogin(info, false);
                    return;
                }

                // The hub's stored info is dropped and the user has to pick a hub again.
                Logger.error(TAG, "onError", "401.1 Policy lookup failed", new RuntimeException("401.1 Policy lookup failed"));
                try {
                    DBManager.deleteHubInfo(info.getRemoteId());
                } catch (Exception e) {
                    Logger.error(TAG, "onError", "401.1 Policy lookup failed. Exception in deleting HubInfo with remoteID: ",
                            e);
                }

                // The hub is disconnected before it is cleared, because it is reached through
                // getActiveHub, which returns null after setActiveHub(null).
                mApplication.getActiveHub().disconnect();
                mApplication.setActiveHub(null);
                notifySwitchHub();
            }
            // This is reached after the policy-lookup cleanup, or when the app or the hub info was
            // missing.
            mCurrentActivity.finish();
            mApplication.showHubListScreen(mCurrentActivity, true);
            return;

        } else if (eventType == SDKManager.EventType.ChallengeFailed) {
            // Authorization failures send the user back to the login screen.
            Logger.error(TAG, "onError", "Challenge Failed", new RuntimeException("Challenge Failed:" + asyncEvent.getErrMsg()));
            Map<String, Object> infoMap = asyncEvent.getInfo();
            String uiStr = null;
            // Trace: "Unauthorized challenge invalid hc" opens login and returns; "Unexpected
            // Error - Request Timed Out" falls through with the localized timeout text as the
            // code; any other text returns silently. A missing map or key gives "401.4".
            if (infoMap != null && infoMap.containsKey("challenge_failed")) {
                uiStr = (String) infoMap.get("challenge_failed");
                if ("Unauthorized challenge failed cr match".equals(uiStr)
                        || "Unauthorized challenge invalid hc".equals(uiStr)) {

                    if (mApplication != null && info != null) {
                        showLogin(info, false);
                    }
                    return;
                } else if (!"Unexpected Error - Request Timed Out".equals(uiStr)) {
                    return;
                }
                if (mCurrentActivity != null) {
                    uiStr = mCurrentActivity.getResources().getString(R.string.request_timedout);
                } else {
                    uiStr = "401.4";
                }
            } else {
                uiStr = "401.4";
            }
            // For a timeout, the code passed on is the localized text and not a numeric code, so
            // the dismiss handler in showErrorDialog finishes the activity and opens the hub list.
            errorCode = uiStr;
        } else if (eventType == SDKManager.EventType.PolicyFailed) {
            // This is the only branch that guards against a null asyncEvent.
            Logger.error(TAG, "onError", "Policy Failed", new RuntimeException("Policy Failed:" + (asyncEvent != null
                    ? asyncEvent.getErrMsg() : "")));
            errorCode = "401.5";
        } else if (eventType == SDKManager.EventType.AuthorizationFailed) {
            Logger.error(TAG, "onError", "Operation Failed", new RuntimeException("Operation Failed:" + asyncEvent.getErrMsg()));
            Bundle bundle = new Bundle();
            bundle.putString("error_code", "401.2");
            // The broadcast carrying "401.2" goes out before the login screen is started, and it
            // uses mCurrentActivity as the context.
            LocalBroadcastManager.getInstance(mCurrentActivity).sendBroadcast(
                    new Intent("com.garnelix.harmony.global_error").putExtras(bundle));
            if (mApplication != null && info != null) {
                showLogin(info, true);
            }
            return;
        } else {
            return;
        }

        showErrorDialog(errorCode);
    }

    /**
     * Re-runs the foreground registration and the thermostat check, then inspects the active hub,
     * which must be non-null here. For major firmware 4 or newer, one path checks the "moosehead"
     * gateway for a device on it, and the other reads hub capabilities on a worker thread.
     * Finally, if scenes are loaded and no external image URI is set, that URI is resolved in the
     * background.
     */
    public void onHomeScreen() {
        onAppComesForeGround();
        final IHub activeHub = mApplication.getActiveHub();
        HubInfo info = activeHub.getHubInfo();
        if (info.getMajorFWVersion() >= 4) {
            IGateway gatewayAvailable = activeHub.getConfigManager().isGatewayAvailable("moosehead");
            if (gatewayAvailable != null) {
                // A device on the gateway means the remote is paired.
                boolean isPaired = false;
                Collection<IHCDevice> unPairedDevices = activeHub.getConfigManager().getHCDevices();
                // Stops at the first device whose gateway id matches; one device is enough to
                // count the remote as paired.
                for (IHCDevice device : unPairedDevices) {
                    if (device.getGatewayId().equals(gatewayAvailable.getId())) {
                        isPaired = true;
                        break;
                    }
                }

                if (!isPaired) {
                    // The help broadcast is sent only when the current activity is a
                    // BaseHomeActivity, presumably because that activity listens for it.
                    if (mCurrentActivity != null && mCurrentActivity instanceof BaseHomeActivity) {
                        Intent intent = new Intent();
                        intent.setAction("com.garnelix.harmonyhub.show_help");
                        LocalBroadcastManager.getInstance(mCurrentActivity).sendBroadcast(new Intent("com.garnelix.harmonyhub.show_help"));
                    }
                }
                // This return skips the external image step below for hubs that have the gateway.
                return;
            } else {
                // Without the gateway, read the hub capabilities to update the
                // OOH flag.
                if (mApplication.getActiveHub() != null) {
                    // The capability fetch runs on its own thread and reads the active hub again
                    // when it runs, not the one captured above.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            IHub activeHub = mApplication.getActiveHub();
                            JsonObject res = null;
                            res = activeHub.fetchHubCapabilities(false); // Fetch the capabilities from Hub.
                            if (res == null) {
                                return;
                            }
                            try {
                                HubInfo info = mApplication.getActiveHub().getHubInfo();
                                JsonObject resInfo = res.getObject("resource");
                                JsonArray hubCaps = resInfo.getArray("Capabilities");
                                JsonObject hubCap = null;
                                // For an entry with Id 70 and status "enabled", if the current
                                // activity is a BaseHomeActivity, the help broadcast is sent and
                                // the loop ends; otherwise the loop continues. For Id 66 and
                                // "enabled" on a firmware 4+ hub without OOH set, the flag is set
                                // and persisted: by remote id if there is one, otherwise by UID if
                                // that UID is stored, and otherwise by inserting a new record.
                                for (int j = 0; j < hubCaps.length(); j++) {
                                    hubCap = hubCaps.getObject(j);
                                    int type = hubCap.getInt("Id");
                                    String value = hubCap.getString("Status");
                                    if (type == 70 && value.equalsIgnoreCase("enabled")) {
                                        if (mCurrentActivity != null && mCurrentActivity instanceof BaseHomeActivity) {
                                            Intent intent = new Intent();
                                            intent.setAction("com.garnelix.harmonyhub.show_help");
                                            LocalBroadcastManager.getInstance(mCurrentActivity).sendBroadcast(
                                                    new Intent("com.garnelix.harmonyhub.show_help"));
                                            return;
                                        }
                                    } else if (type == 66 && value.equalsIgnoreCase("enabled")) {
                                        if (info.getMajorFWVersion() >= 4
                                                && !info.getOohEnabled()) {
                                            info.setIsOohEnabled(true);
                                            if (DBManager.doesUuidExist(info.getUID())) {
                                                if (!TextUtils.isEmpty(info.getRemoteId())) {
                                                    DBManager.updateHubInfo(info.getRemoteId(), info);
                                                } else {
                                                    DBManager.update3xHubInfo(info.getUID(), info);
                                                }
                                            } else {
                                                DBManager.insertHubInfo(info);
                                            }
                                        }
                                    }
                                }
                            } catch (JsonException e) {
                            }

                        }
                    }).start();
                }
            }
        }
        IConfigManager configMgr = mApplication.getConfigManager();
        // Runs only once scenes have been fetched, so an empty scene list skips the image lookup.
        if (configMgr != null && configMgr.getScenes().size() > 0) { // only if scenes are fetched
            final HubInfo hubInfo = activeHub.getHubInfo();
            // A URI that is null or only whitespace counts as missing.
            if ((hubInfo).getExternalImageUri() == null
                    || TextUtils.isEmpty((hubInfo).getExternalImageUri().trim())) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // The URI is resolved off the UI thread from the hub's discovery server
                        // URI and written back onto the same HubInfo object.
                        String url = mApplication.getExternalImageUri(hubInfo.getDiscoveryServerUri());
                        hubInfo.setExternalImageUri(url);
                    }
                }).start();
            }
        }
    }

    @Override
    public void onProgress(SDKManager.EventType eventType, AsyncEventMessage asyncEvent) {
        // Shows the secure token retrieval dialog.
        if (mCurrentActivity != null) {
            if (mProgDialog == null) {
                mProgDialog = new Dialog(mCurrentActivity);
                mProgDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mProgDialog.setContentView(R.layout.retrieve_sec_token);
            }
            mProgDialog.setCancelable(false);
            mProgDialog.setCanceledOnTouchOutside(false);
            if (!mCurrentActivity.isFinishing()) {
                mProgDialog.show();
            }
        }
    }

    @Override
    public void onStateChanged(ArrayList<String> deviceList) {
        if (deviceList == null || deviceList.size() == 0) {
            return;
        }

        IHCDevice device;
        for (String id : deviceList) {
            IConfigManager configMgr = mApplication.getConfigManager();
            if (configMgr == null) {
                return;
            }

            device = configMgr.getHCDeviceFromId(id);
            if (device != null && device.getDeviceType() == IDevice.DeviceType.Thermostat) {
                checkThermostatAwayState(device);
            }
        }
    }

    /**
     * Duplicates are not checked, and a listener whose soft reference is cleared is skipped later
     * but never removed.
     */
    public void registerSwitchHub(SoftReference<ISwitchHub> listener) {
        mSwitchHubListeners.add(listener);
    }

    /**
     * Clears the registration flag so the next onActivityStarted subscribes again, closes and
     * forgets all thermostat warnings, and unregisters the six async event types. The foreground
     * listener and the switch-hub listeners are left as they are.
     */
    public void reset() {
        isRegisteredForDeviceStateChange = false;
        IConfigManager configMgr = mApplication.getConfigManager();
        if (configMgr != null) {
            mApplication.getConfigManager().unRegisterDeviceStateObserver(this);
        }

        if (mThermostatWarnings != null) {
            closeThermostatDialogs();
            mThermostatWarnings.clear();
        }

        SDKManager.unRegisterAsyncObserver(SDKManager.EventType.AccessTokenFailed, this);
        SDKManager.unRegisterAsyncObserver(SDKManager.EventType.ChallengeFailed, this);
        SDKManager.unRegisterAsyncObserver(SDKManager.EventType.PolicyFailed, this);
        SDKManager.unRegisterAsyncObserver(SDKManager.EventType.JsonFailed, this);
        SDKManager.unRegisterAsyncObserver(SDKManager.EventType.AuthorizationFailed, this);
        SDKManager.unRegisterAsyncObserver(SDKManager.EventType.ActivitySetupState, this);
    }

    public void resetHubListFlag() {
        mShowHubListScreen = false;
    }

    public void setTopActivity(Activity activity) {
        topActivity = activity;
    }

    /**
     * Displays error dialog.
     * 
     * @param errorCode
     */
    public void showErrorDialog(String errorCode) {
        if (mCurrentActivity != null) {
            final Dialog errorDialog = new Dialog(mCurrentActivity);
            errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            errorDialog.setContentView(R.layout.error_auth);
            errorDialog.setCancelable(false);
            errorDialog.setCanceledOnTouchOutside(false);
            if (!mCurrentActivity.isFinishing()) {
                errorDialog.show();
            }

            final TextView message = (TextView) errorDialog.findViewById(R.id.error_message);
            Resources res = mCurrentActivity.getResources();
            message.setText(res.getString(R.string.unexpected_error, errorCode));

            Button dismissError = (Button) errorDialog.findViewById(R.id.error_dismiss);
            dismissError.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (errorDialog.isShowing()) {
                        errorDialog.dismiss();
                    }
                    if (!"401.4".equals(errorCode) && !"401.5".equals(errorCode)) {
                        mCurrentActivity.finish();
                        mApplication.showHubListScreen(mCurrentActivity, false);
                    }
                }
            });
        }
    }

    public void showLogin(HubInfo info, boolean discardLogin) {
        final Intent intent = new Intent(mCurrentActivity, LoginActivity.class);
        intent.putExtra("email", info.getEmail());
        intent.putExtra("host_name", info.getName());
        intent.putExtra("discoveryServerUri", info.getDiscoveryServerUri());
        String baseUrl = "https://" + info.getAuthBaseUrl() + "/oauth2/token?";
        intent.putExtra("discardLogin", discardLogin);
        intent.putExtra("base_url", baseUrl);
        intent.putExtra("remoteId", info.getRemoteId());
        mCurrentActivity.startActivityForResult(intent, 9876);
    }
}
