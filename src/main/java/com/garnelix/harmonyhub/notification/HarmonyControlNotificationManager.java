/*
 * Keeps one ongoing notification that mirrors the hub's activity state and sends hub commands from
 * it. Hub work from the notification (commands, starting and stopping activities, refreshes) is
 * posted to a Handler on a private looper thread that init starts, so it runs in order off the
 * caller's thread. showNotification posts the notification only when a hub is connected over
 * active Wi-Fi and display is enabled, and cancels it otherwise. getNotification builds the
 * notification once, then picks a view from mActivityState and the running activities before
 * attaching the provider's views. Start and stop record the activity being processed, and the
 * troubleshoot screen later reads it.
 */
package com.garnelix.harmonyhub.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.sdk.AsyncEventMessage;
import com.garnelix.harmonyhub.sdk.ICommand;
import com.garnelix.harmonyhub.sdk.IEntity;
import com.garnelix.harmonyhub.sdk.IHarmonyActivity;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.IReconnectionListener;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.imp.Command;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;
import com.garnelix.harmonyhub.tabletnew.TabletHomeContainer;
import com.garnelix.harmonyhub.ui.HomeContainerActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import json.JsonException;
import json.JsonObject;

class HarmonyControlNotificationManager extends AbstractNotificationManager {
    /**
     * Values of mActivityState, compared case-insensitively in setNotificationUI to choose the
     * view.
     */
    public static final String STATE_ACTIVITY_COMPLETE = "completeState";
    public static final String STATE_ACTIVITY_STOPPING = "stopActivity";
    public static final String STATE_ACTIVITY_STARTING = "startingActivity";
    public static final String STATE_SYNC = "backendsync";
    public static final String STATE_ERROR = "error_state";

    /**
     * Values of mCurrentView; setNotificationUI chooses among all of them except VIEW_HC_ACTIVITY.
     */
    public static final int VIEW_ACTIVITY = 0;
    public static final int VIEW_ACTIVITY_COMMANDS = 1;
    public static final int VIEW_HC_ACTIVITY = 2;
    public static final int VIEW_START_ACTIVITY = 3;
    public static final int VIEW_STOP_ACTIVITY = 4;
    public static final int VIEW_SYNC = 5;
    public static final int VIEW_ERROR = 6;

    /**
     * Static, so each new manager replaces the provider used by every instance; it is built with a
     * reference back to this manager.
     */
    private static HarmonyNotificationUIProvider uiManager;
    /**
     * Id that getRunningActivities skips, and that marks that no activity is in progress.
     */
    private static final String ACTIVITY_UNKNOWN = "-1";
    /**
     * This private field hides the inherited one; the methods here fill it lazily from the
     * notification system service and use only this one.
     */
    private NotificationManager notificationManager;
    /**
     * Id of the activity last started or stopped from the notification; setActivityState resets it
     * and showTroubleShootScreen looks up its name.
     */
    private String mProcessingActivityID = ACTIVITY_UNKNOWN;
    private String mActivityState = STATE_ACTIVITY_COMPLETE;
    private String mActivityName = "";
    /**
     * When true, getNotification skips setNotificationUI once; refreshView sets it back to false.
     */
    private boolean refreshOnlyView = false;
    private PendingIntent controlPendingIntent;
    private PendingIntent homePendingIntent;
    /**
     * The same id is used for notify and cancel, so only one such notification exists at a time.
     */
    private int notificationID = 10021;
    ArrayList<IHarmonyActivity> mCurrentActivityList;
    private int mCurrentView;
    /**
     * Bound to the looper thread started by init; it is null before that thread runs and after
     * disconnectService.
     */
    private Handler mHandler;

    private IHarmonyActivity currentVisibleActivity;


	/**
	 * The application object must be a Session or the cast throws. The notification stays hidden
	 * until the show flag is set, for example by a successful reconnect.
	 */
	public HarmonyControlNotificationManager(Context context) {
        mSession = (Session) context.getApplicationContext();
		uiManager = new HarmonyNotificationUIProvider(this);
		showNotification = false;
	}

    /**
     * Keeps started activities whose id is not "-1" in any case, then sorts them by natural order,
     * so the elements must be comparable. Empty input gives an empty list.
     */
    private ArrayList<IHarmonyActivity> getRunningActivities(Collection<IHarmonyActivity> activities) {
        ArrayList<IHarmonyActivity> runningActivitiesList = new ArrayList<>();
        for (IHarmonyActivity activity : activities) {
            if (!activity.getId().equalsIgnoreCase(ACTIVITY_UNKNOWN) && activity.isActivityStarted()) {
                    runningActivitiesList.add(activity);
                }
            }
        Collections.sort(runningActivitiesList);
        return runningActivitiesList;
    }

    /**
     * Runs on the new looper thread, so the Handler binds to that thread's looper and runnables
     * posted later run there one at a time.
     */
    private void handleMessage(){
        mHandler = new Handler();
        mHandler.sendEmptyMessage(100);
    }

    /**
     * Each intent is created once and then kept, so the random request codes of the phone intents
     * stay fixed between refreshes.
     */
    private void initialisePendingIntents( ) {
        if (mSession.isTablet()) {
            if (homePendingIntent == null)
                homePendingIntent = HarmonyNotificationHelper.getControlAndHomeForTabletPendingIntent(mSession);
            // on tablets the control and home intents are the same
            controlPendingIntent = homePendingIntent;
        } else {
            if (homePendingIntent == null)
                homePendingIntent = HarmonyNotificationHelper.getHomePendingIntent(mSession);
            if (controlPendingIntent == null)
                controlPendingIntent = HarmonyNotificationHelper.getControlPendingIntent(mSession);
        }
    }

    /**
     * Replaces both remote views of the reused Notification object with the provider's current
     * ones.
     */
    private void refreshView() {
        notification.contentView = uiManager.getCollapsedView();
        notification.bigContentView = uiManager.getExpandedView();
        refreshOnlyView = false;
    }

    /**
     * Does nothing without a hub or config manager, which leaves the previous view in place. For
     * example, state "startingActivity" gives VIEW_START_ACTIVITY (3), and a state outside the
     * five constants keeps the previous view.
     */
    private void setNotificationUI() {
        if (mHub != null && mHub.getConfigManager() != null) {
            IEntity lastActivity = mHub.getCurrentActivity();
            ArrayList<IHarmonyActivity> activities = getRunningActivities(
                    mHub.getConfigManager().getActivities());
            setCurrentActivityList(activities);
            if (!mActivityState.equalsIgnoreCase(STATE_ACTIVITY_COMPLETE)) {
                if (mActivityState.equalsIgnoreCase(STATE_ACTIVITY_STOPPING)) {
                    setCurrentViewVisibility(VIEW_STOP_ACTIVITY);
                } else if (mActivityState.equalsIgnoreCase(STATE_ACTIVITY_STARTING)) {
                    setCurrentViewVisibility(VIEW_START_ACTIVITY);
                } else if (mActivityState.equalsIgnoreCase(STATE_SYNC)) {
                    setCurrentViewVisibility(VIEW_SYNC);
                } else if (mActivityState.equalsIgnoreCase(STATE_ERROR)) {
                    setCurrentViewVisibility(VIEW_ERROR);
                }
                // While an activity is starting, stopping, syncing or failing, the notification
                // body has no tap intent.
                notification.contentIntent = null;
            } else {
                // No current activity and nothing running: show the plain activity view.
                if (lastActivity == null && (activities == null || activities.size() <= 0)) {
                    setCurrentViewVisibility(VIEW_ACTIVITY);
                } else {
                    // Otherwise the hub's current activity wins; if there is none, the first
                    // running activity in sorted order is shown with its commands.
                    String activityId = "";
                    if (lastActivity == null) {
                        if (activities != null && activities.size() > 0) {
                            lastActivity = activities.get(0);
                            activityId = lastActivity.getId();
                        }
                    } else {
                        activityId = lastActivity.getId();
                    }
                    setCurrentActivity(activityId);
                    setCurrentViewVisibility(VIEW_ACTIVITY_COMMANDS);
                }
            }
        }
    }

    @Override
    public void cancelNotification() {
        if (notificationManager == null)
            notificationManager = (NotificationManager) mSession.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationID);
    }

    /**
     * Without a hub, showNotification cancels the notification and posted runnables skip their hub
     * calls.
     */
    public void disConnectHub() {
		mHub = null;
	}

    /**
     * Ends the looper thread; once mHandler is null, a later init starts a new thread.
     */
    public void disconnectService() {
        if (mHandler !=  null)
            mHandler.getLooper().quit();
        mHandler =  null;
    }

    /**
     * Needs mHandler from init's thread. On that thread the command is sent as a press, then as a
     * release 100 ms later; the pause holds up other queued work. If the sleep is interrupted, the
     * release is not sent.
     */
    public void fireCommand(final Command command){
        Logger.debug("HarmonyControlNotificationManager", "fireCommand", "Firing command: " + command);
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (mHub != null) {
                    try {
                        mHub.fireCommand(command, ICommand.CommandState.Press);
                        Thread.sleep(100);
                        mHub.fireCommand(command, ICommand.CommandState.Release);
                    } catch (InterruptedException e) {
                    }
                }
            }
        });
    }

    public String getActivityName() {
        return mActivityName;
    }

    public PendingIntent getControlIntent() {
        return controlPendingIntent;
    }

    public IHarmonyActivity getCurrentActivity() {
        return currentVisibleActivity;
    }

    public ArrayList<IHarmonyActivity> getCurrentActivityList() {
        return mCurrentActivityList;
    }

    public int getCurrentView() {
        return mCurrentView;
    }

    public PendingIntent getHomeIntent() {
        return homePendingIntent;
    }

    @Override
    public android.app.Notification getNotification() {
        // Runs on every call, but after the first call the intents are only reused.
        initialisePendingIntents();
        if(notificationManager == null) {
            notificationManager = (NotificationManager) mSession.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // The Notification and its channel are created only once; later calls reuse the same
        // object and change only its views and tap intent.
        if (notification == null) {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mSession, "Harmony");
            mBuilder.setSmallIcon(R.drawable.ic_stat_notify);
            mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            String channelId = "Harmony";
            String channelName = "Harmony Notification";

            // Low importance makes the channel show its notifications without sound.
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);

            notificationManager.createNotificationChannel(notificationChannel);

            mBuilder.setChannelId(notificationChannel.getId());
            notification = mBuilder.build();
        }
        // Chooses the view and the activity from the current state, then attaches the provider's
        // views.
        if (!refreshOnlyView) {
            setNotificationUI();
        }
        refreshView();
        return notification;
    }

    /**
     * Must be called before fireCommand, startActivity, stopActivity or updateEventOnNotification,
     * because they post to mHandler. mHandler is set on the new thread, so it may still be null
     * just after this returns.
     */
    public void init(){
        if (mHandler == null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    handleMessage();
                    Looper.loop();
                }
            }).start();
        }
    }

    /**
     * On Wi-Fi the hub is disconnected and the session reconnects; the notification shows on
     * success and is hidden and cancelled on failure. Off Wi-Fi it is hidden and cancelled at
     * once.
     */
    public void onNetWorkChanged() {
        Logger.debug("HarmonyControlNotificationManager", "onNetWorkChanged", "in");
        if (isActiveWifiAvailable()) {
            if (mHub != null) {
                mHub.disconnect();
            }
            mSession.reconnect(new IReconnectionListener() {

                @Override
                public boolean allowOOHConnect() {
                    return true;
                }

                // Returns 0 when no hub is active even after deserializeHub, and 1 otherwise. On
                // Wi-Fi with a non-empty SSID, the local transport is first chosen from the hub's
                // firmware version.
                @Override
                public int onBeforeReconnect() {
                    Logger.debug("HarmonyControlNotificationManager", "onBeforeReconnect", "in");
                    if (mSession.getActiveHub() == null) {
                        mSession.deserializeHub();
                        if (mSession.getActiveHub() == null)
                            return 0;
                    }
                    if (mSession.getNetworkState() == ConnectivityManager.TYPE_WIFI) {
                        if (!TextUtils.isEmpty(mSession.getSsid())) {
                            mSession.setTransportType(Utils.getLocalTransport(mSession.getActiveHub().getHubInfo()
                                    .getFWVersion()));
                        }
                    }
                    return 1;
                }

                @Override
                public void reconnectionFailed(IReconnectionListener.ErrorScreen errorScreenId) {
                    // Clearing the flag makes isNotificationVisible false, so showNotification
                    // cancels.
                    showNotification = false;
                    showNotification();
                }

                @Override
                public void reconnectionStarted() {
                }

                @Override
                public void reconnectionSucceeded() {
                    Logger.debug("HarmonyControlNotificationManager", "reconnectionSucceeded", "in");
                    showNotification = true;
                    showNotification();
                }
            });
        } else {
            showNotification = false;
            showNotification();
        }
    }

    /**
     * Also clears the in-progress activity id, while setProgressState keeps it.
     */
    public void setActivityState(String state) {
        mActivityState = state;
        mProcessingActivityID = ACTIVITY_UNKNOWN;
    }

    /**
     * Needs mHub to be non-null; the lookup can yield null, and getCurrentActivity then returns
     * null.
     */
    public void setCurrentActivity(String currentActivity) {
        currentVisibleActivity = mHub.getConfigManager().getActivityFromId(currentActivity);
    }

    public void setCurrentActivityList(ArrayList<IHarmonyActivity> currentActivityList) {
        mCurrentActivityList = currentActivityList;
    }

    public void setCurrentViewVisibility(int parameter) {
        mCurrentView = parameter;
        uiManager.updateUI(mSession);
    }

    public void setProgressState(String progressFor, String data) {
        mActivityState = progressFor;
        mActivityName = data;
    }

	/**
	 * Posts only when all of these hold: a hub is set, Wi-Fi is active, the flag and the setting
	 * are on, the hub is connected and its connection type is 200. Otherwise the notification is
	 * cancelled. Nothing is posted if contentView is still null.
	 */
	@Override
	public void showNotification() {
		IHub hub = getHub();
		if (hub != null && isActiveWifiAvailable() && isNotificationVisible()
				&& hub.isConnected() && hub.getConnectionType() == 200) {
			Notification notification = getNotification();
            if (notification != null) {
                if (notificationManager == null)
                    notificationManager = (NotificationManager) mSession.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notification.contentView != null)
                    notificationManager.notify(notificationID, notification);
			}
		} else {
			cancelNotification();
		}
	}

    /**
     * Does nothing without a network. The troubleshoot details are written to shared preferences,
     * then the home screen is opened at once, after the open system dialogs are closed (on older
     * platform versions).
     */
    public void showTroubleShootScreen(int troubleShootScreenId, AsyncEventMessage asyncEventMessage) {
        if (!mSession.isNetworkAvailable()) {
            return;
        }
        String id = "";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            mSession.sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
        }
        Intent intent = null;
        if (mSession.isTablet()) {
            intent = new Intent(mSession, TabletHomeContainer.class);
        } else {
            intent = new Intent(mSession, HomeContainerActivity.class);
        }
        // Name of the activity last started or stopped; it stays empty when there is no hub or no
        // matching activity.
        if (mHub != null
                && mHub.getConfigManager() != null) {
            IHarmonyActivity activity = mHub.getConfigManager().getActivityFromId(mProcessingActivityID);
            if (activity != null)
                id = activity.getName();
        }
        uiManager.resetPendingNotifications();

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The details go only to shared preferences; the intent itself carries no extras.
        SharedPreferences.Editor edit = mSession.getSharedPreferences("pref:HarmonyNotifications", Context.MODE_PRIVATE).edit();
        edit.putBoolean("notificationaction_troubleShoot", true);
        edit.putString("key:TroubleShootActivityName", id);
        edit.putInt("key:TroubleshootID", troubleShootScreenId);
        edit.apply();
        // startBTActivity also uses request code 1, and its intent is equal to this one, so both
        // share one PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(mSession, /* requestcode */
                1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        try {
            contentIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posted to the handler thread. The start request goes out only when the id is found and
     * differs from the hub's current activity, and the state then becomes starting.
     * showNotification runs in every case, even with a null id.
     */
    public void startActivity(final String Id) {
        Logger.debug("HarmonyControlNotificationManager", "getStartActivityPendingIntent", "Id : ", null);
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                IHub hub = mHub;
                if (hub != null && Id != null) {
                    if (mHub != null
                            && mHub.getConfigManager() != null) {
                        IHarmonyActivity currentActivity = mHub.getConfigManager().getActivityFromId(Id);
                        if (currentActivity != null) {
                            if (mHub == null
                                    || mHub.getCurrentActivity() == null
                                    || !mHub.getCurrentActivity().equals(currentActivity)) {
                                mHub.startActivity(null, currentActivity);
                                mProcessingActivityID = Id;
                                mActivityState = STATE_ACTIVITY_STARTING;
                                mActivityName = currentActivity.getName();
                            }
                        }
                    }
                }
                showNotification();

            }
        });
    }

    /**
     * deviceCommand is a JSON object whose "deviceId" names the device; the model number is blank
     * when the config has no such device. The pair request, model and id are written to shared
     * preferences, and then the home screen opens.
     */
    public void startBTActivity(String deviceCommand, final int pairRequest) {
        Intent intent = null;
        String deviceID = null;
        String modelNumber = null;
        if (deviceCommand != null) {
            try {
                JsonObject data = new JsonObject(deviceCommand);
                deviceID = data.getString("deviceId");
                if (mHub.getConfigManager().getHEDeviceFromId(deviceID) != null) {
                    modelNumber = mHub.getConfigManager().getHEDeviceFromId(deviceID).getModelNumber();
                } else {
                    modelNumber = "";
                }
            } catch (JsonException e) {
                e.printStackTrace();
            }
        }
        // Both stay null when deviceCommand is null or parsing fails, so the method returns
        // without effect.
        if (modelNumber == null || deviceID == null) {
            return;
        }
        if (mSession.isTablet()) {
            intent = new Intent(mSession, TabletHomeContainer.class);
        } else {
            intent = new Intent(mSession, HomeContainerActivity.class);
        }
        uiManager.resetPendingNotifications();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        SharedPreferences.Editor edit = mSession.getSharedPreferences("pref:HarmonyNotifications", Context.MODE_PRIVATE).edit();

        edit.putInt("notificationaction_btpair", pairRequest);
        edit.putString("key:BTDeviceModelNumber", modelNumber);
        edit.putString("key:BTDeviceID", deviceID);
        edit.apply();

        PendingIntent contentIntent = PendingIntent.getActivity(mSession, /* requestcode */
                1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Below Android 12 the system dialogs are closed first, as in showTroubleShootScreen.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            mSession.sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
        }
        try {
            contentIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }

    }

    /**
     * Posted to the handler thread. A found activity is stopped and recorded as stopping, with its
     * name and id. Unlike startActivity, the notification is refreshed only when a hub is set.
     */
    public void stopActivity(final String Id) {
        Logger.debug("HarmonyControlNotificationManager", "stopActivity", "Id : ", null);
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                IHub hub = mHub;
                if (hub != null) {
                    IHarmonyActivity activity = hub.getConfigManager().getActivityFromId(Id);
                    if (activity != null) {
                        mHub.stopCurrentActivity(null, activity);
                        mActivityState = STATE_ACTIVITY_STOPPING;
                        mActivityName = activity.getName();
                        mProcessingActivityID = Id;
                    }
                    showNotification();
                }
            }
        });
    }

    /**
     * Runs showNotification on the handler thread, in order with queued commands and activity
     * changes.
     */
    public void updateEventOnNotification() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showNotification();
            }
        });
    }
}
