/*
 * Shows a separate notification (id 10022) that asks whether the current activity started,
 * offering yes and no buttons. showNotification shows it only when a hub is set and connected with
 * connection type 200, active Wi-Fi is available, isNotificationVisible is true, and the current
 * activity's fix type is manual or guided. Otherwise it cancels it. getNotification builds the
 * base notification once and fills in fresh collapsed and expanded views, texts and click intents
 * on every call that has a hub with a config manager.
 */
package com.garnelix.harmonyhub.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.RemoteViews;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.sdk.IHarmonyActivity;
import com.garnelix.harmonyhub.sdk.IHub;

import androidx.core.app.NotificationCompat;

class HarmonyPromptNotificationManager extends AbstractNotificationManager{

	private static final int NOT_FIXED_ACTIVITY_NOTIFICATION_ID = 10022;

	public HarmonyPromptNotificationManager(Context c) {
		mSession = (Session) c.getApplicationContext();
		showNotification = false;
	}

	@Override
	public void cancelNotification() {
		// The system NotificationManager is fetched lazily on first use and kept.
		if(null == notificationManager) {
			notificationManager = (NotificationManager) mSession.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		notificationManager.cancel(NOT_FIXED_ACTIVITY_NOTIFICATION_ID);
		// Clearing the cached notification makes the next getNotification rebuild the base
		// notification.
		notification =null;
	}

	@Override
	public Notification getNotification() {
		if (notification == null) {
			NotificationCompat.Builder vBuilder = new NotificationCompat.Builder(mSession, (String) null);

			vBuilder.setSmallIcon(R.drawable.ic_stat_notify);
			vBuilder.setPriority(Notification.PRIORITY_DEFAULT);
			notification = vBuilder.build();
		}

		// Without a hub and config manager, the notification keeps no content views, so
		// showNotification will not post it.
		if(mHub != null && mHub.getConfigManager() != null) {
			String message1 = null, message2 = null;
			IHarmonyActivity currActivity = mHub.getCurrentActivity();
			notification.contentView = HarmonyNotificationHelper.
					getNotFixedActivityCollapsedView(mSession);
			message1 =  String.format(mSession.getString(R.string.fastsetup_ts_did_activity_start),
					currActivity.getName());
			notification.contentView.setTextViewText(R.id.fastsetup_ts_message, message1);

			notification.bigContentView = HarmonyNotificationHelper.
					getNotFixedActivityExpandedView(mSession);

			message2 = String.format(mSession.getString(R.string.fastsetup_ts_did_activity_start),
					currActivity.getName());
			notification.bigContentView.setTextViewText(R.id.fastsetup_ts_message, message2);

			notification.bigContentView.setOnClickPendingIntent(R.id.activity_view,
					HarmonyNotificationHelper.getControlPendingIntent(mSession));
			// The no and yes buttons send the same start request for the current activity, with
			// false and true respectively.
			notification.bigContentView.setOnClickPendingIntent(R.id.fastsetup_ts_no,
					HarmonyNotificationHelper.getStartNotFixedActivityPendingIntent(currActivity,
							false,"com.garnelix.harmony.notificationfilter",mSession));
			notification.bigContentView.setOnClickPendingIntent(R.id.fastsetup_ts_yes,
					HarmonyNotificationHelper.getStartNotFixedActivityPendingIntent(currActivity,
							true,"com.garnelix.harmony.notificationfilter",mSession));

		}
		return this.notification;
	}

	@Override
	public void showNotification() {
		IHub hub =getHub();
		if (hub == null || !isActiveWifiAvailable() || !isNotificationVisible() || !hub.isConnected() ||
				hub.getConnectionType() != 200) {
			cancelNotification();
			return;
		}
		IHarmonyActivity currActivity = hub.getCurrentActivity();
		// Fix types are compared ignoring case; any other type, or no current activity, cancels
		// the prompt.
		if(currActivity != null && ( "manual".equalsIgnoreCase(currActivity.getFixType()) ||
				"guided".equalsIgnoreCase(currActivity.getFixType()) ) ){
			getNotification();
		}else{
			cancelNotification();
		}
		if(null == notificationManager) {
			notificationManager = (NotificationManager) mSession.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		// After a cancel the notification is null, so nothing is posted. It is posted only when
		// getNotification set a content view.
		if (this.notification != null && this.notification.contentView != null) {
			notificationManager.notify(NOT_FIXED_ACTIVITY_NOTIFICATION_ID, this.notification);
		}
	}
}
