package com.garnelix.harmonyhub.ui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.garnelix.harmonyhub.sdk.core.discovery.WiFiDiscovery;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** The device state that the hub screens' tests share: Wi-Fi on or off, discovery pointed at 127.0.0.1. */
final class HubScreensSupport {

    private HubScreensSupport() {
    }

    /** Points the app's discovery probe at this machine, as the start command does. */
    static void probeThisMachine() {
        RuntimeEnvironment.getApplication().getSharedPreferences("pref:HarmonySetup", Context.MODE_PRIVATE).edit()
                .putString(WiFiDiscovery.PREF_PROBE_ADDRESS, "127.0.0.1").commit();
    }

    /** Puts the device on a Wi-Fi network (or off every network) and tells the app as Android would. */
    static void setWifi(boolean on) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (on) {
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setSSID("\"Home\"");
            shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        } else {
            shadowOf(cm).setActiveNetworkInfo(null);
        }
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run until the condition holds (the SDK answers on other threads). */
    static void await(String what, long timeoutMs, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
