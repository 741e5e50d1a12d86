/*
 * Stand-in for Google Play services' GooglePlayServicesNotAvailableException (not served as a jar).
 */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {

    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services not available: " + errorCode);
    }
}
