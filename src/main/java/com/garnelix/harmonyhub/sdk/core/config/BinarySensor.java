/*
 * Hub-controlled binary sensor. The constructor first lets HCDevice read the common fields, then
 * requires the JSON "type" to be "bsensor" in any letter case, and finally parses the capabilities
 * found under the binary-sensor prefix.
 */
package com.garnelix.harmonyhub.sdk.core.config;

import com.garnelix.harmonyhub.sdk.IConfigManager;
import com.garnelix.harmonyhub.sdk.IDevice;

import json.JsonObject;

public class BinarySensor extends HCDevice implements Sensor {
    public BinarySensor(IConfigManager cfgMgr, String id, JsonObject deviceObj) {
        super(cfgMgr, id, deviceObj);

        String deviceType = deviceObj.optString("type", "");
        // Stops construction from JSON of another type. SDKFactory only reaches this class for
        // "bsensor".
        if(!deviceType.equalsIgnoreCase("bsensor")) {
            throw new IllegalArgumentException("Device type expected to be bsensor to construct BinarySensor class");
        }

        this.deviceType = IDevice.DeviceType.BinarySensor;
        parseCapabilities(IDevice.DeviceType.getCapabilityPrefixFromType(this.deviceType));
    }
}
