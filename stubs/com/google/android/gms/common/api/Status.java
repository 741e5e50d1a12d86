/*
 * Stand-in for Google Play services' Status (not served as a jar): a status code and, when the
 * user can resolve it, the intent that does so.
 */
package com.google.android.gms.common.api;

import android.app.PendingIntent;

public final class Status {

    private final int statusCode;
    private final PendingIntent resolution;

    public Status(int statusCode, PendingIntent resolution) {
        this.statusCode = statusCode;
        this.resolution = resolution;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public PendingIntent getResolution() {
        return resolution;
    }
}
