package com.garnelix.harmonyhub.sdk;

import json.JsonObject;

public interface IHCDevice extends IDevice {

    public String getImageKey();

    public String getGatewayId();

    public boolean isNULL(String key);

    public boolean has(String key);

    public void refreshDeviceState();

    /**
     * Get string equivalent of a capability at a key
     *
     * @param key
     *         the key at which the state is stored
     * @param defaultValue
     *         default value to return in case the data is not present
     * @return string equivalent to the data
     */
    public String getString(String key, String defaultValue);

    /**
     * Get double equivalent of a capability at a key
     *
     * @param key
     *         the key at which the state is stored
     * @param defaultValue
     *         default value to return in case the data is not present
     * @return double value if data exists else default value
     */
    public double getDouble(String key, double defaultValue);

    /**
     * Get int equivalent of a capability at a key
     *
     * @param key
     *         the key at which the state is stored
     * @param defaultValue
     *         default value to return in case the data is not present
     * @return int value if data exists else default value
     */
    public int getInt(String key, int defaultValue);

    /**
     * Get boolean equivalent of a capability at a key
     *
     * @param key
     *         the key at which the state is stored
     * @param defaultValue
     *         default value to return in case the data is not present
     * @return boolean value if data exists else default value
     */
    public boolean getBool(String key, boolean defaultValue);

    /**
     * Set the full device state
     *
     * @param state
     *         {@link JsonObject}
     */
    public void setFullDeviceState(JsonObject state);

    /**
     * This only sets the delta device state in HCDevice object i.e. value which have changed.
     *
     * @param state
     *         {@link JsonObject} device state
     * @return boolean value which denotes if the set has changed the state
     */
    public boolean setDeltaDeviceState(JsonObject state);

    /**
     * Marks the device status as Stale.
     */
    public void setDeviceStatusAsStale();

    /**
     * Set whether the device is a critical device.
     *
     * @param asCriticalDevice true to mark the device as critical
     */
    public void setAsCriticalDevice(boolean asCriticalDevice);

    /**
     * Method to set the noStateFilter property
     */
    public void setNoStateFilter();


    /**
     * Method to get the asCriticalDevice property
     *
     * @return boolean
     */
    public boolean isCriticalDevice();

}
