/*
 * Hub-controlled external-scene device. It requires the JSON type to be "extScene" in any letter
 * case, parses capabilities under the ExtScenes prefix, and clears isCriticalDevice when the model
 * is "hue".
 */
package com.garnelix.harmonyhub.sdk.core.config;

import com.garnelix.harmonyhub.sdk.IConfigManager;
import com.garnelix.harmonyhub.sdk.IDevice;

import json.JsonObject;

public class ExtScene extends HCDevice {
    public ExtScene(IConfigManager cfgMgr, String id, JsonObject deviceObj) {
        super(cfgMgr, id, deviceObj);

        String deviceType = deviceObj.optString("type", "");
        if (deviceType.equalsIgnoreCase("extScene")) {
            this.deviceType = IDevice.DeviceType.ExtScenes;
            parseCapabilities(IDevice.DeviceType.getCapabilityPrefixFromType(this.deviceType));
        } else {
            throw new IllegalArgumentException("Device type expected to be lamp to construct Light class");
        }
        String model = deviceObj.optString("model", "");
        // The model comparison also ignores case. Any other model, or a missing one, keeps the
        // isCriticalDevice value that HCDevice set.
        if (model.equalsIgnoreCase("hue")) {
            isCriticalDevice = false;
        }
    }
}
