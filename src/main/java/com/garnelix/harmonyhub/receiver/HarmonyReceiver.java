/*
 * Broadcast receiver that turns screen-off and user-present broadcasts into background and
 * foreground transitions on the Session application object. A transition fires only when it
 * changes the state: screen-off only while the app is in the foreground, and user-present only
 * while it is not.
 */
package com.garnelix.harmonyhub.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.garnelix.harmonyhub.common.Session;

public class HarmonyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("HarmonyReceiver", "Inside onReceive. Action: " + intent.getAction());
        // Assumes the application class is Session; any other Application subclass makes this cast
        // throw ClassCastException.
        final Session session = (Session) context.getApplicationContext();
        final Activity androidActivity = session.getAndroidActivity();
        if ("android.intent.action.SCREEN_OFF".equals(intent.getAction())) {
            if (session.isApplicationInForeground()) {
                if (androidActivity != null) {
                    // With a live activity the call is posted to its UI thread; without one it
                    // runs directly in onReceive.
                    androidActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            session.onAppGoesToBackGround();
                        }
                    });
                } else {
                    session.onAppGoesToBackGround();
                }
            }
        } else if ("android.intent.action.USER_PRESENT".equals(intent.getAction()) && !session.isApplicationInForeground()) {
            if (androidActivity != null) {
                androidActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        session.onAppComesToForeGround();
                    }
                });
            } else {
                session.onAppComesToForeGround();
            }
        }
    }
}
