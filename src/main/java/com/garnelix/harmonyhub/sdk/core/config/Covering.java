/*
 * Hub-controlled window covering. It checks that its JSON type is "covering" and adds a position
 * entry to the default stale-state set it inherits from HCDevice.
 */
package com.garnelix.harmonyhub.sdk.core.config;

import com.garnelix.harmonyhub.sdk.IConfigManager;
import com.garnelix.harmonyhub.sdk.IDevice;
import com.garnelix.harmonyhub.sdk.core.util.JSONUtil;

import json.JsonException;
import json.JsonObject;

public class Covering extends HCDevice {
    public Covering(IConfigManager cfgMgr, String id, JsonObject deviceObj) {
        super(cfgMgr, id, deviceObj);

        String deviceType = deviceObj.optString("type", "");
        // The type check runs after super has already processed the JSON. A mismatched object is
        // therefore read by HCDevice before it is rejected here.
        if (deviceType.equalsIgnoreCase("covering")) {
            this.deviceType = IDevice.DeviceType.Covering;
            parseCapabilities(IDevice.DeviceType.getCapabilityPrefixFromType(this.deviceType));
        } else {
            throw new IllegalArgumentException("Device type expected to be covering to construct Covering class");
        }
    }

    @Override
    public JsonObject getDefaultStaleState() {
        // Works on the object returned by JSONUtil.cloneJSON rather than on the parent's own
        // object, then adds "position". If put throws JsonException, the stack trace is printed
        // and the object is returned without the entry.
        JsonObject defaultStaleStates = JSONUtil.cloneJSON(super.getDefaultStaleState());

        try {
            defaultStaleStates.put(0,"position");
        } catch (JsonException e) {
            e.printStackTrace();
        }

        return defaultStaleStates;
    }
}
