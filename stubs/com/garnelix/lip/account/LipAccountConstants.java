/*
 * Stand-in for the maker's sign-in library (not served): its constants.
 */
package com.garnelix.lip.account;

public final class LipAccountConstants {
    public static final String TAG = "LipAccount";
    /** the preferences the library keeps the signed-in account in */
    public static final String PREFS = "lipClient";

    private LipAccountConstants() {
    }
}
