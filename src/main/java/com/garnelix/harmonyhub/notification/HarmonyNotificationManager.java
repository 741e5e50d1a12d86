/*
 * Connects the app's notification controls to a bound HarmonyService and passes notification
 * events on to a HarmonyControlNotificationManager. A single lazily created instance binds the
 * service when a hub is supplied and unbinds it when the hub is null. Once the service connects,
 * it registers a receiver for the notification filter action, initialises the control manager and
 * shows the notifications. Button taps in the notification arrive at that receiver as broadcasts
 * and become notification toggles, activity start or stop requests, or fired device commands.
 */
package com.garnelix.harmonyhub.notification;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;

import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.sdk.AsyncEventMessage;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.imp.Command;
import com.garnelix.harmonyhub.tabletnew.TabletHomeContainer;
import com.garnelix.harmonyhub.ui.HomeContainerActivity;

public class HarmonyNotificationManager {

	/**
	 * Tracks whether bindService has been requested and not yet undone, so repeated calls do not
	 * bind twice.
	 */
	private boolean mIsBound;

	private HarmonyControlNotificationManager controlNotificationManager;
	private static HarmonyNotificationManager instance = null;
	private Session mSession = null;
	private IHub mHub = null;

	private HarmonyService mHarmonyService = null;

	/**
	 * The connection callback links the service back to this manager, so the service can reach it.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// This is called when the connection with the service has been
			// established, giving us the service object we can use to
			// interact with the service. The binder is the service's own
			// local binder, so it can be cast to its concrete class.
			mHarmonyService = ((HarmonyService.HarmonyBinder)service).getService();
			mHarmonyService.setNotificationManager(HarmonyNotificationManager.this);
			IntentFilter filter = new IntentFilter("com.garnelix.harmony.notificationfilter");
			NotificationBroadCast receiver = new NotificationBroadCast();

			// The receiver is not exported, so broadcasts from other apps are not delivered to it;
			// the notification's own pending intents reach it.
			mSession.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);

			// Initialisation comes before showNotifications so the control manager is ready when
			// the notification is first drawn.
			controlNotificationManager.init();
			showNotifications();
			Logger.debug("Service", "onServiceConnected", "Service connected", null);
		}

		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected.
			mHarmonyService = null;

			Logger.debug("Service", "onServiceDisconnected", "Service disconnected", null);
			// Clearing mHarmonyService makes the next bindService call go through doBindService,
			// but that call only binds again once mIsBound has been cleared by doUnbindService.
			controlNotificationManager.disconnectService();
		}
	};

	private HarmonyNotificationManager(Context c) {
		mSession = (Session) c.getApplicationContext();
		controlNotificationManager = new HarmonyControlNotificationManager(c);
		mIsBound = false;
	}

	/**
	 * Creates the instance on the first call from the given context's application context; later
	 * calls return it and ignore their argument. A null context throws only while no instance
	 * exists yet.
	 */
	public static HarmonyNotificationManager getInstance(Context c) {
		if (instance == null) {
			if (c != null) {
				synchronized (HarmonyNotificationManager.class) {
					instance = new HarmonyNotificationManager(c);
				}
			} else {
				throw new NullPointerException("Context == NULL");
			}
		}
		return instance;
	}

	public void bindService(IHub hub) {
		// A null hub unbinds the service and refreshes the notifications without one, so they can
		// be hidden or cleared.
		if (hub == null && mServiceConnection!= null) {
			doUnbindService();
			showNotifications();
			return;
		}

		setHub(hub);

		// With no service yet, the refresh happens later in onServiceConnected; with a connected
		// service it happens at once.
		if (mHarmonyService == null)
			doBindService();
		else
			showNotifications();
	}

	public void cancelNotifications() {
		controlNotificationManager.cancelNotification();
	}

	public void disConnectHub(){
		controlNotificationManager.disConnectHub();
	}

	public void doBindService() {
		if (!mIsBound) {
			// BIND_AUTO_CREATE starts the service if it is not already running.
			mSession.bindService(new Intent(mSession,
					HarmonyService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
			mIsBound = true;
		}
	}

	public void doUnbindService() {
		if (mIsBound) {
			mSession.unbindService(mServiceConnection);
			mIsBound = false;
			// Dropping the service reference lets a later bindService bind again rather than
			// reusing a stale service.
			mHarmonyService = null;
		}
	}

	public boolean isControlNotificationVisible(){
		return controlNotificationManager.isNotificationVisible();
	}

	public void onNetWorkChanged(){
		controlNotificationManager.onNetWorkChanged();
	}

	public void setActivityState(String action) {
		controlNotificationManager.setActivityState(action);
	}

	public void setHub(IHub hub) {
		mHub = hub;
		controlNotificationManager.setHub(mHub);
	}

	public void setProgressState(String string, String string2) {
		controlNotificationManager.setProgressState(string, string2);
	}

	public void showLoginScreen() {
		// On older platform versions, closes the notification shade and system dialogs before the
		// home screen opens.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
			mSession.sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
		}
		Intent vIntent;
		if(mSession.isTablet()){
			vIntent = new Intent(mSession, TabletHomeContainer.class);
		}else{
			vIntent = new Intent(mSession, HomeContainerActivity.class);
		}
		vIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// NEW_TASK is required because the activity is started from the application context rather
		// than an activity.
		vIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		SharedPreferences sharedPreferences = mSession
				.getSharedPreferences("pref:HarmonyNotifications", 0);
		sharedPreferences.edit()
				.putBoolean("notificationaction_login", true)
				.apply();
		// Request code 1 with FLAG_UPDATE_CURRENT reuses any matching pending intent and replaces
		// its extras. FLAG_IMMUTABLE keeps the intent from being changed by whoever sends it.
		PendingIntent vPi = PendingIntent.getActivity(mSession, 1, vIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		try {
			// send() throws CanceledException if the pending intent has been cancelled; the error
			// is only logged.
			vPi.send();
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
	}

	public void showNotifications() {
		controlNotificationManager.showNotification();
	}

	public void showTroubleShootScreen(final int caller, AsyncEventMessage arg) {
		controlNotificationManager.showTroubleShootScreen(caller, arg);
	}

	public void startBTActivity(String action, int height) {
		controlNotificationManager.startBTActivity(action, height);
	}

	public void updateEventOnNotification() {
		controlNotificationManager.updateEventOnNotification();
	}

	/**
	 * Handles broadcasts sent by the notification's buttons to the notification filter action.
	 */
	public class NotificationBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.debug("NotificationBroadCast", "onReceive", "\" intent : \"+intent.getAction() +\"  \"+ intent.getType()", null);

			// An enableNotification extra takes priority over any actiontype. A missing boolean
			// value defaults to true, so the notification is shown.
			if(intent.hasExtra("com.garnelix.harmony.enableNotification")){
				boolean showNotification = intent.getBooleanExtra("com.garnelix.harmony.enableNotification", true);
				controlNotificationManager.setShowNotification(showNotification);
				setActivityState("completeState");
				showNotifications();
			} else if (intent.hasExtra("actiontype")) {
				String action = intent.getStringExtra("actiontype");
				String activityID = intent.getStringExtra("id");
				if ("com.garnelix.harmony.action_power_off".equals(action)) {
					// The id extra carries the activity to power off or on.
					controlNotificationManager.stopActivity(activityID);
				} else if ("com.garnelix.harmony.action_power_on".equals(action)) {
					controlNotificationManager.startActivity(activityID);
				} else if ("com.garnelix.harmony.fireCommand".equals(action)) {
					String deviceId = intent.getStringExtra("name");
					String cmd = intent.getStringExtra("action");
					String cmdLabel = intent.getStringExtra("label");
					// A command is fired only when the name extra, used as the device id, is
					// present. For example, label and action extras with no name do nothing.
					if (deviceId != null) {
						Command command = new Command(cmdLabel, cmd, deviceId);
						controlNotificationManager.fireCommand(command);
						// Count the fired command in the daily digest.
						((Session)Session.getAppContext()).getmDailyDigest().setOtherEvents(1);
						// storing daily digest stats.
						((Session)Session.getAppContext()).dailyDigestCommit();
					}
				}
			}
		}

	}

}
