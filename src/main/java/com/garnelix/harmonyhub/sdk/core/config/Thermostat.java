/*
 * Specializes HCDevice for thermostats. The constructor accepts only JSON whose type is
 * "thermostat" in any case and then parses capabilities with the thermostat prefix. Its default
 * stale state adds mode "off" to the parent's.
 */
package com.garnelix.harmonyhub.sdk.core.config;

import com.garnelix.harmonyhub.sdk.IConfigManager;
import com.garnelix.harmonyhub.sdk.IDevice;
import com.garnelix.harmonyhub.sdk.core.util.JSONUtil;

import json.JsonException;
import json.JsonObject;

public class Thermostat extends HCDevice {
    public Thermostat(IConfigManager cfgMgr, String modelId, JsonObject jsonObj) {
        super(cfgMgr, modelId, jsonObj);
        String type = jsonObj.optString("type", "");
        if (type.equalsIgnoreCase("thermostat")) {
            deviceType = IDevice.DeviceType.Thermostat;
            // deviceType has to be assigned before this call, since the capability prefix is
            // derived from it.
            parseCapabilities(IDevice.DeviceType.getCapabilityPrefixFromType(deviceType));
        }
        else
            throw new IllegalArgumentException("Device type expected to be thermostat"
                                               + " to construct Thermostat class");
    }

    @Override
    public JsonObject getDefaultStaleState() {
        // The code edits the result of cloneJSON, not the parent's object itself. If put fails,
        // the error is only printed and the state is returned without a mode.
        JsonObject state = JSONUtil.cloneJSON(super.getDefaultStaleState());
        try {
            state.put("mode", "off");
        } catch (JsonException e) {
            e.printStackTrace();
        }
        return state;
    }
}
