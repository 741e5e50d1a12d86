/*
 * Forwards any broadcast it is registered for to the Session. It assumes the application context
 * is a Session and throws ClassCastException otherwise.
 */
package com.garnelix.harmonyhub.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garnelix.harmonyhub.sdk.Logger;

public class ExternalMediaMonitor extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug(this.getClass().getSimpleName(), "onReceive", "Intent=" + intent.toString());
        Session session = (Session) context.getApplicationContext();
        session.onExternalMediaStateChange();
    }
}
