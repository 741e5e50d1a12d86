/*
 * Value holder for one device's fix-it settings: device ID, power value, input, smart input and a
 * relative-power flag. It is built either from explicit values or from a JSON object, where each
 * missing key leaves its string field null.
 */
package com.garnelix.harmonyhub.sdk;

import json.JsonObject;

public class FixIt {
    public static final String POWER_SYNC_VALUE_OFF = "Off";
    public static final String POWER_SYNC_VALUE_ON = "On";
    private String mDeviceID = null;
    private String mInput = null;
    private boolean mIsRelativePower = false;
    private String mPowerValue = null;
    private String mSmartInput = null;

    public FixIt(String localDeviceID, String configID, String powerValue, String input, boolean isRelative) {
        // The device ID is taken from configID; localDeviceID is not stored, and the smart input
        // stays null.
        this.mDeviceID = configID;
        this.mPowerValue = powerValue;
        this.mInput = input;
        this.mIsRelativePower = isRelative;
    }

    public FixIt(JsonObject fixItInfo) {
        this.mPowerValue = fixItInfo.optString("Power", (String) null);
        this.mDeviceID = fixItInfo.optString("id", (String) null);
        this.mInput = fixItInfo.optString("Input", (String) null);
        // The value is read as a string and parsed, so a missing key gives false and only "true"
        // in any letter case gives true.
        this.mIsRelativePower = Boolean.parseBoolean(fixItInfo.optString("isRelativePower", "false"));
        this.mSmartInput = fixItInfo.optString("SmartInput", (String) null);
    }

    public String getDeviceID() {
        return this.mDeviceID;
    }

    public String getInput() {
        return this.mInput;
    }

    public String getPowerValue() {
        return this.mPowerValue;
    }

    public String getSmartInput() {
        return this.mSmartInput;
    }

    public boolean isRelativePower() {
        return this.mIsRelativePower;
    }
}
