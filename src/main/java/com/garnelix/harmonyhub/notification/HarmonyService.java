/*
 * Background Android service that listens for hub SDK async events and shows them on a control
 * notification through a HarmonyNotificationManager. onCreate registers it as an observer for
 * seven event types, and onDestroy unregisters the same seven. A bound client reaches the instance
 * through HarmonyBinder and must hand over a manager with setNotificationManager, because every
 * callback does nothing while that manager is null or its control notification is hidden. Progress
 * events set progress states, and completion and error events set the complete state or open
 * troubleshooting, login or BT screens. The start-in-progress flag, the pending BT error code and
 * the last BT response string are shared across callbacks, so a BT error raised during an activity
 * start is shown only after that start completes.
 */
package com.garnelix.harmonyhub.notification;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.garnelix.harmonyhub.sdk.AsyncEventMessage;
import com.garnelix.harmonyhub.sdk.IAsyncRequestObserver;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sdk.SDKManager.EventType;

public class HarmonyService extends Service implements IAsyncRequestObserver {
    private static final String TAG = "HarmonyService";
    /**
     * Holds a BT pairing (1) or unpairing (2) error deferred until an activity start finishes; -1
     * means nothing pending. Starts at -1.
     */
    private int btErrorCode = -1;
    private HarmonyNotificationManager notificationManager;
    /**
     * Single binder instance, returned by every onBind call.
     */
    private final IBinder mBinder = new HarmonyBinder();
    private String mSonosStatus = "";
    /**
     * Set by ActivityStart progress and cleared on ActivityStart completion or when a deferred BT
     * error is shown on an ActivityState completion.
     */
    private boolean isActivityStartInProgress = false;
    /**
     * Last BT response string taken from a pairing or unpairing error, passed to startBTActivity
     * either at once or later when a deferred error is shown. It is overwritten only when the
     * error message carries the key, so it can still hold an earlier response.
     */
    String mResponse = null;

    /**
     * Lets a bound client reach the running service so it can call setNotificationManager.
     */
    public class HarmonyBinder extends Binder {
        public HarmonyBinder() {
        }

        public HarmonyService getService() {
            return HarmonyService.this;
        }
    }

    private void setBTErrorCode(int errorCode) {
        this.btErrorCode = errorCode;
    }

    public HarmonyService getService() {
        return this;
    }

    @Override
    public void onAdditionalInfoRequired(EventType eventType, AsyncEventMessage amsg) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.mBinder;
    }

    @Override
    public void onComplete(EventType eventType, AsyncEventMessage amsg) {
        Logger.debug(TAG, "onComplete", "event=", null);
        HarmonyNotificationManager harmonyNotificationManager = this.notificationManager;
        if (harmonyNotificationManager != null && harmonyNotificationManager.isControlNotificationVisible()) {
            // ActivityState refreshes and returns inside its own case; ActivityStart,
            // ActivityStop, BackendSync and Disconnect reach the refresh after the switch; any
            // other type returns without touching the notification.
            switch (eventType) {
                case ActivityState:
                    this.notificationManager.updateEventOnNotification();
                    // A BT error that arrived while the activity was starting is shown now
                    int i = this.btErrorCode;
                    if (i != -1 && this.isActivityStartInProgress) {
                        this.notificationManager.startBTActivity(this.mResponse, i);
                        this.btErrorCode = -1;
                        this.isActivityStartInProgress = false;
                        return;
                    }
                    return;
                case ActivityStart:
                    // The start is over, so a BT error deferred during it is shown now
                    if (this.btErrorCode != -1 && this.isActivityStartInProgress) {
                        this.notificationManager.startBTActivity(this.mResponse, this.btErrorCode);
                        this.btErrorCode = -1;
                    }
                    this.isActivityStartInProgress = false;
                // ActivityStart falls through to here, so a finished start also sets the complete
                // state before the refresh.
                case ActivityStop:
                case BackendSync:
                    this.notificationManager.setActivityState("completeState");
                    break;
                case Disconnect:
                    // Disconnect passes hub disconnection to the manager, then reaches the
                    // notification refresh after the switch.
                    this.notificationManager.disConnectHub();
                    break;
                default:
                    return;
            }
            this.notificationManager.updateEventOnNotification();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The same true argument is passed for all seven registrations, and onDestroy removes
        // exactly these seven types, so adding a type here needs a matching unregister there.
        SDKManager.registerAsyncObserver(EventType.Disconnect, this, true);
        SDKManager.registerAsyncObserver(EventType.ActivityStart, this, true);
        SDKManager.registerAsyncObserver(EventType.ActivityStop, this, true);
        SDKManager.registerAsyncObserver(EventType.BackendSync, this, true);
        SDKManager.registerAsyncObserver(EventType.ActivityState, this, true);
        SDKManager.registerAsyncObserver(EventType.DeviceBTPairing, this, true);
        SDKManager.registerAsyncObserver(EventType.DeviceBTUnpairing, this, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug(TAG, "OnDestroy", "Service killed");
        SDKManager.unRegisterAsyncObserver(EventType.Disconnect, this);
        SDKManager.unRegisterAsyncObserver(EventType.ActivityStart, this);
        SDKManager.unRegisterAsyncObserver(EventType.ActivityStop, this);
        SDKManager.unRegisterAsyncObserver(EventType.BackendSync, this);
        SDKManager.unRegisterAsyncObserver(EventType.ActivityState, this);
        SDKManager.unRegisterAsyncObserver(EventType.DeviceBTPairing, this);
        SDKManager.unRegisterAsyncObserver(EventType.DeviceBTUnpairing, this);
    }

    @Override
    public void onError(EventType eventType, AsyncEventMessage amsg) {
        Logger.debug(TAG, "onError", "event=", null);
        HarmonyNotificationManager harmonyNotificationManager = this.notificationManager;
        if (harmonyNotificationManager != null && harmonyNotificationManager.isControlNotificationVisible()) {
            // An error message containing "401." goes to the login screen and ends the operation
            // state, before any per-event handling, whatever the event type.
            if (amsg != null && amsg.getErrMsg() != null && amsg.getErrMsg().contains("401.")) {
                this.notificationManager.showLoginScreen();
                this.notificationManager.setActivityState("completeState");
                return;
            }
            int troubleShootCode;
            // ActivityStart and ActivityStop pick troubleshooting code 2001 or 2002, which is
            // shown after the switch. The BT cases return early, and other types such as
            // Disconnect or BackendSync are ignored.
            switch (eventType) {
                case ActivityStart:
                    troubleShootCode = 2001;
                    break;
                case ActivityStop:
                    troubleShootCode = 2002;
                    break;
                case DeviceBTPairing:
                    if (amsg.containsKey("key:BTResponseString")) {
                        this.mResponse = amsg.getString("key:BTResponseString", null);
                    }
                    // The complete state is set before the code decides whether to show the BT
                    // screen now or defer it.
                    this.notificationManager.setActivityState("completeState");
                    // Defer the BT screen until the running activity start completes
                    if (this.isActivityStartInProgress) {
                        // Only one pending error is kept, so a later pairing or unpairing error
                        // during the same start overwrites this code.
                        setBTErrorCode(1);
                        return;
                    }
                    // No start is running, so the BT screen opens at once with code 1 and any
                    // pending code is cleared.
                    this.notificationManager.startBTActivity(this.mResponse, 1);
                    setBTErrorCode(-1);
                    return;
                case DeviceBTUnpairing:
                    if (amsg.containsKey("key:BTResponseString")) {
                        this.mResponse = amsg.getString("key:BTResponseString", null);
                    }
                    this.notificationManager.setActivityState("completeState");
                    // Same deferral as pairing, but with code 2.
                    if (this.isActivityStartInProgress) {
                        setBTErrorCode(2);
                        return;
                    }
                    this.notificationManager.startBTActivity(this.mResponse, 2);
                    setBTErrorCode(-1);
                    return;
                default:
                    return;
            }
            this.notificationManager.showTroubleShootScreen(troubleShootCode, amsg);
            this.notificationManager.setActivityState("completeState");
        }
    }

    @Override
    public void onProgress(EventType eventType, AsyncEventMessage amsg) {
        Logger.debug(TAG, "onProgress", "event=", null);
        HarmonyNotificationManager harmonyNotificationManager = this.notificationManager;
        if (harmonyNotificationManager != null && harmonyNotificationManager.isControlNotificationVisible()) {
            switch (eventType) {
                case ActivityStart:
                    // This flag is what makes onError defer BT screens instead of showing them at
                    // once.
                    this.isActivityStartInProgress = true;
                    // The activity name falls back to "..." when the message lacks the key.
                    this.notificationManager.setProgressState("startingActivity", amsg.getString("key:activityName", "..."));
                    break;
                case ActivityStop:
                    this.notificationManager.setProgressState("stopActivity", amsg.getString("key:activityName", "..."));
                    break;
                case BackendSync:
                    // BackendSync carries no activity name, so an empty string is passed.
                    this.notificationManager.setProgressState("backendsync", "");
                    break;
                default:
                    return;
            }
            this.notificationManager.updateEventOnNotification();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug(TAG, "onStartCommand", "In");
        // 2 is Service.START_NOT_STICKY, so if the system kills the service it is not recreated
        // until something starts it again.
        return 2;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Notifications are cleared before the service stops, because once it is destroyed its
        // observers are unregistered and nothing updates them.
        HarmonyNotificationManager harmonyNotificationManager = this.notificationManager;
        if (harmonyNotificationManager != null) {
            harmonyNotificationManager.cancelNotifications();
        }
        stopSelf();
    }

    /**
     * Until this is called with a non-null manager, every SDK callback is ignored; passing null
     * turns them all off again.
     */
    public void setNotificationManager(HarmonyNotificationManager harmonyNotificationManager) {
        this.notificationManager = harmonyNotificationManager;
    }
}
