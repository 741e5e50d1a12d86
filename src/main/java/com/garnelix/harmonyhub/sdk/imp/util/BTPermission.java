package com.garnelix.harmonyhub.sdk.imp.util;

import android.Manifest;
import android.os.Build;

/**
 * The runtime permissions that Bluetooth LE pairing with the hub needs on this Android version:
 * scan and connect from Android 12 on, location before that (BLE scanning needed it).
 */
public class BTPermission {

    public static String[] getBLEPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
        }
        return new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    }
}
