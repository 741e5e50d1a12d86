package com.garnelix.harmonyhub.util;

import android.os.AsyncTask;

import com.garnelix.harmonyhub.sdk.HarmonyMessage;

import java.io.IOException;

/**
 * The PingTest is an @see  AsyncTask validates if a host is reachable.
 *
 */
public class PingTest extends AsyncTask<String, Void, Integer> {
    /**
     * Results are ordered: 2 means both hosts replied, 1 only the first, 0 the first failed. The
     * second host is checked only after the first succeeds.
     */
    public static final int MY_HARMONY_REACHABLE = 2;
    public static final int GOOGLE_REACHABLE = 1;
    public static final int NO_INTERNET = 0;
    private PinkStatusListener mPinkStatusListener = null;
    /**
     * Passed through unchanged to the listener with whatever result comes back.
     */
    private final transient HarmonyMessage error;

    @Override
    public Integer doInBackground(String... strings) {
        int result = NO_INTERNET;
        // strings must hold at least one host or this throws ArrayIndexOutOfBoundsException.
        if (isSiteReachable(strings[0])) {
            result = GOOGLE_REACHABLE;
            if (strings.length > 1) {
                if (isSiteReachable(strings[1])) {
                    result = MY_HARMONY_REACHABLE;
                }
            }
        }

        return result;
    }

    @Override
    public void onPostExecute(Integer integer) {
        super.onPostExecute(integer);

        if (mPinkStatusListener != null) {
            mPinkStatusListener.onPingResult(integer, error);
        }
    }

    /**
     * Creates an instance of PingTest
     *
     * @param pinkStatusListener The AsyncTask listener
     * @param error The error message
     */
    public PingTest(PinkStatusListener pinkStatusListener, HarmonyMessage error) {
        if (pinkStatusListener == null)
            throw new IllegalArgumentException("PinkStatusListener should not be null");

        mPinkStatusListener = pinkStatusListener;
        this.error = error;
    }

    public boolean isSiteReachable(String url) {
        try {
            int exitCode;
            Process process;
            // Sends one ping and blocks this background thread until the process exits; exit code
            // 0 means a reply came back. The host text is appended to the command as given.
            process = Runtime.getRuntime().exec("ping -c 1 -w 5 " + url);
            exitCode = process.waitFor();
            return (exitCode == 0) ? true : false;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Both an exec failure and an interrupt count as unreachable.
        return false;
    }

    /**
     * Listener interface for PingTest
     */
    public interface PinkStatusListener {
        /**
         * Called when the PingTest is completed.
         *
         * @param result The ping test result
         * @param error An error message
         */
        void onPingResult(int result, HarmonyMessage error);
    }
}
