/*
 * Stand-in for the Android glue of the XMPP library (SmackAndroid of the Android builds of Smack),
 * which no served package carries. The served Smack 4.0 needs no Android set-up on this runtime,
 * so init only keeps the application context.
 */
package org.jivesoftware.smack;

import android.content.Context;

public final class SmackAndroid {

    private static SmackAndroid instance;

    private final Context context;

    private SmackAndroid(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized SmackAndroid init(Context context) {
        if (instance == null) {
            instance = new SmackAndroid(context);
        }
        return instance;
    }
}
