/*
 * Tracks connectivity for the app. The constructor and every received broadcast re-read the active
 * network into mNetworkType, which getNetworkType returns, and setNetworkType overwrites that
 * value until the next refresh. The signal, availability and SSID queries ask the system services
 * afresh on each call, so between broadcasts they can disagree with the cached type. The class
 * does not register itself for broadcasts; the caller must do that.
 */
package com.garnelix.harmonyhub.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.garnelix.harmonyhub.sdk.Logger;

/**
 * Keeps the type of the active network (ConnectivityManager.TYPE_*, or -1 without one) and the
 * Wi-Fi name, updated on each connectivity broadcast.
 */
public class NetworkMonitor extends BroadcastReceiver {

    private final Context mContext;
    private int mNetworkType = -1;

    public NetworkMonitor(Context context) {
        mContext = context;
        // Reads the state once here so that getNetworkType has a value before any broadcast
        // arrives.
        updateNetworkType();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        updateNetworkType();
    }

    public void updateNetworkType() {
        NetworkInfo info = getActiveNetworkInfo();
        // An active network that is not yet connected counts as none and gives -1.
        mNetworkType = (info != null && info.isConnected()) ? info.getType() : -1;
        Logger.debug("NetworkMonitor", "updateNetworkType", "type=" + mNetworkType);
    }

    public void setNetworkType(int type) {
        mNetworkType = type;
    }

    /** Wi-Fi signal from 0 to 100. */
    public int getSignalStrength() {
        WifiManager wifi = (WifiManager) mContext.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi != null ? wifi.getConnectionInfo() : null;
        // With 101 levels the RSSI maps onto 0..100, and with no Wi-Fi info the result is 0, the
        // same as the weakest signal.
        return info != null ? WifiManager.calculateSignalLevel(info.getRssi(), 101) : 0;
    }

    public int getNetworkType() {
        return mNetworkType;
    }

    public boolean isNetworkAvailable() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The name of the Wi-Fi network, without the quotes Android puts around it; null when not on
     * Wi-Fi.
     */
    public String getSsid() {
        WifiManager wifi = (WifiManager) mContext.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi != null ? wifi.getConnectionInfo() : null;
        if (info == null || info.getSSID() == null || WifiManager.UNKNOWN_SSID.equals(info.getSSID())) {
            return null;
        }
        String ssid = info.getSSID();
        // The length check stops a lone quote from reaching substring(1, 0), which would throw;
        // "\"Home\"" becomes "Home", and an SSID without quotes comes back unchanged.
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    private NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }
}
