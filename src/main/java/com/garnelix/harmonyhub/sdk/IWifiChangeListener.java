package com.garnelix.harmonyhub.sdk;

/**
 * Interface definition for a callback to be invoked by the sdk, when wifi change happens in background.
 *
 */
public interface IWifiChangeListener {

    /**
     * This method is called when wifi change is detected by the SDK.
     * @param wifi the string indicates the name of the Wifi .
     */
    void onWifiChanged(String wifi);
}
