/*
 * Stand-in for Google Play services' ResultCallback (not served as a jar).
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
