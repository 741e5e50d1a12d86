/*
 * Stand-in for Google Play services' GooglePlayServicesUtil (not served as a jar): only the
 * check the app calls. Code 18 is SERVICE_UPDATING.
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static boolean isPlayServicesPossiblyUpdating(Context context, int errorCode) {
        return errorCode == 18;
    }
}
