/*
 * Hub-controlled analog sensor. The constructor first lets HCDevice read the common fields, then
 * requires the JSON "type" to be "asensor" in any letter case, and finally parses the capabilities
 * found under the analog-sensor prefix.
 */
package com.garnelix.harmonyhub.sdk.core.config;

import com.garnelix.harmonyhub.sdk.IConfigManager;
import com.garnelix.harmonyhub.sdk.IDevice;

import json.JsonObject;

public class AnalogSensor extends HCDevice implements Sensor {
    public AnalogSensor(IConfigManager cfgMgr, String id, JsonObject deviceObj) {
        super(cfgMgr, id, deviceObj);

        String deviceType = deviceObj.optString("type", "");
        // Stops construction from JSON of another type. SDKFactory only reaches this class for
        // "asensor".
        if(!deviceType.equalsIgnoreCase("asensor")) {
            throw new IllegalArgumentException("Device type expected to be bsensor to construct BinarySensor class");
        }

        this.deviceType = IDevice.DeviceType.AnalogSensor;
        parseCapabilities(IDevice.DeviceType.getCapabilityPrefixFromType(this.deviceType));
    }
}
