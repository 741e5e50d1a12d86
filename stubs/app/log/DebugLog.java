/*
 * Stand-in for the maker's sign-in library (not served): its debug log, handed on to android.util.Log.
 */
package app.log;

import android.util.Log;

public final class DebugLog {
    private DebugLog() {
    }

    public static void info(String tag, String where, String message) {
        Log.i(tag, where + ": " + message);
    }

    public static void error(String tag, String where, String message) {
        Log.e(tag, where + ": " + message);
    }
}
