package com.garnelix.harmonyhub.util;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

/**
 * Opens an RFCOMM socket to a service record of a device without pairing (insecure) unless
 * encryption is asked for.
 */
public class InsecureBluetooth {

    @SuppressLint("MissingPermission")
    public static BluetoothSocket createRfcommSocketToServiceRecord(BluetoothDevice device, UUID uuid,
                                                                    boolean encrypt) throws IOException {
        if (encrypt) {
            return device.createRfcommSocketToServiceRecord(uuid);
        }
        return device.createInsecureRfcommSocketToServiceRecord(uuid);
    }
}
