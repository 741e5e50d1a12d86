/*
 * Callback receiving an ArrayList of strings on device state change.
 */
package com.garnelix.harmonyhub.sdk;

import java.util.ArrayList;

public interface IDeviceStateChangeObserver {
    void onStateChanged(ArrayList<String> infoArray);
}
