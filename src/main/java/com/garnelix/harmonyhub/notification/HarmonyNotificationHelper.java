/*
 * Static factories for the notification's PendingIntents and RemoteViews. Button actions become
 * broadcasts to the caller's intentFilter action, with an "actiontype" extra that names the action
 * plus the command or activity data. Tap targets open the phone or tablet home screen with
 * clear-top, single-top and new-task flags. Android treats PendingIntents with equal intents and
 * the same request code as one, so the request code is what keeps extras from overwriting each
 * other. Per-button intents take an index from the caller, and the rest draw a random code or use
 * a fixed one.
 */
package com.garnelix.harmonyhub.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.sdk.ICommand;
import com.garnelix.harmonyhub.sdk.IHarmonyActivity;
import com.garnelix.harmonyhub.tabletnew.TabletHomeContainer;
import com.garnelix.harmonyhub.ui.HomeContainerActivity;

import java.util.Random;

public class HarmonyNotificationHelper {
	public static final String SHOW_NOTIFICATION = "com.garnelix.harmony.notificationfilter";
	/**
	 * One generator is shared by every request code drawn here.
	 */
	private final static Random mGenerator = new Random();
	/**
	 * index is the request code, so each command button needs its own index; reusing an index
	 * replaces that button's extras under FLAG_UPDATE_CURRENT.
	 */
	public static PendingIntent getCommandPendingIntent(ICommand command,
			int index, String intentFilter, Context context) {
		Intent intent = new Intent(intentFilter);
		intent.putExtra("actiontype", "com.garnelix.harmony.fireCommand");
		intent.putExtra("action", command.getAction());
		intent.putExtra("label", command.getLabel());
		intent.putExtra("name", command.getID());
		return PendingIntent.getBroadcast(context, index,
				intent,  PendingIntent.FLAG_UPDATE_CURRENT
						| PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * Fixed request code 12, so every call returns the same PendingIntent.
	 */
	public static PendingIntent getControlAndHomeForTabletPendingIntent(Context context) {
        Intent intent = new Intent(context, TabletHomeContainer.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return PendingIntent.getActivity(context, 12 /* requestcode */,
				intent, PendingIntent.FLAG_UPDATE_CURRENT
						| PendingIntent.FLAG_IMMUTABLE);
    }

	/**
	 * Differs from the home intent only by an extra, and extras do not count in intent matching,
	 * so the request code is what separates the two.
	 */
	public static PendingIntent getControlPendingIntent(Context context) {
        Intent intent = new Intent(context, HomeContainerActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("com.garnelix.harmony.commandList", true);
		return PendingIntent.getActivity(context, getRandomNumber(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	public static PendingIntent getHomePendingIntent(Context context) {
        Intent intent = new Intent(context, HomeContainerActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return PendingIntent.getActivity(context, getRandomNumber() /* requestcode */,
				intent, PendingIntent.FLAG_UPDATE_CURRENT
						| PendingIntent.FLAG_IMMUTABLE);
    }

	/**
	 * Each call makes a new control intent with a fresh random code.
	 */
	public static RemoteViews getNotFixedActivityCollapsedView(Context context) {
		RemoteViews view = new RemoteViews(context.getPackageName(),
				R.layout.notification_not_fixed_activity_collapsed_view);
		view.setOnClickPendingIntent(R.id.activity_view,
                getControlPendingIntent(context));
		return view;
	}

	/**
	 * This view has no click handlers.
	 */
	public static RemoteViews getNotFixedActivityExpandedView(Context context) {
        RemoteViews view = new RemoteViews(context.getPackageName(),
                R.layout.notification_not_fixed_activity_expanded_view);

		return view;
    }

	/**
	 * Power-off broadcast for one activity, identified by its id.
	 */
	public static PendingIntent getPowerOffPendingIntent(IHarmonyActivity activity,
			String intentFilter, Context context) {
		Intent intent = new Intent(intentFilter);
		intent.putExtra("actiontype", "com.garnelix.harmony.action_power_off");
		intent.putExtra("id", activity.getId());
		return PendingIntent.getBroadcast(context, getRandomNumber(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT
                        | PendingIntent.FLAG_IMMUTABLE);
	}

    /**
     * Range 100 to 199 inclusive, clear of the button indexes that the command and activity intents
     * take as request codes: one of those with the same code would be replaced.
     */
    public static int getRandomNumber(){
        return 100 + mGenerator.nextInt(100);
    }

	/**
	 * Power-on broadcast; as with commands, index is the request code.
	 */
	public static PendingIntent getStartActivityPendingIntent(
			IHarmonyActivity activity, int index, String intentFilter,
			Context context) {
		Intent intent = new Intent(intentFilter);
		intent.putExtra("actiontype", "com.garnelix.harmony.action_power_on");
		intent.putExtra("id", activity.getId());
		return PendingIntent.getBroadcast(context, index, intent,
                PendingIntent.FLAG_UPDATE_CURRENT
                        | PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * correct chooses between two action strings. FLAG_CANCEL_CURRENT cancels any matching earlier
	 * PendingIntent before the new one is made, so a stale copy stops working.
	 */
	public static PendingIntent getStartNotFixedActivityPendingIntent(
			IHarmonyActivity activity, boolean correct, String intentFilter,
			Context context) {
		Intent intent = new Intent(intentFilter);
        intent.putExtra("actiontype",
                correct ? "com.garnelix.harmony.startNotFixedActivityCorrect"
                        : "com.garnelix.harmony.startNotFixedActivityIncorrect");
		intent.putExtra("id", activity.getId());
		return PendingIntent.getBroadcast(context, getRandomNumber() , intent,
				PendingIntent.FLAG_CANCEL_CURRENT
						| PendingIntent.FLAG_IMMUTABLE);
	}


}
