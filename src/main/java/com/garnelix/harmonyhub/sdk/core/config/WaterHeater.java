/*
 * Specializes HCDevice for water heaters: construction rejects JSON whose type is not
 * "waterheater", and the default stale state sets mode "off" only for some heater classes.
 */
package com.garnelix.harmonyhub.sdk.core.config;

import com.garnelix.harmonyhub.sdk.IConfigManager;
import com.garnelix.harmonyhub.sdk.IDevice;
import com.garnelix.harmonyhub.sdk.core.util.JSONUtil;

import json.JsonException;
import json.JsonObject;

public class WaterHeater extends HCDevice {
    public WaterHeater(IConfigManager cfgMgr, String modelId, JsonObject jsonObj) {
        super(cfgMgr, modelId, jsonObj);
        String type = jsonObj.optString("type", "");
        if (type.equalsIgnoreCase("waterheater")) {
            deviceType = IDevice.DeviceType.WaterHeater;
            // This relies on deviceType having been set just above, because the capability prefix
            // comes from it.
            parseCapabilities(IDevice.DeviceType.getCapabilityPrefixFromType(deviceType));
        }
        else
            throw new IllegalArgumentException("Device type expected to be waterheater"
                                               + " to construct WaterHeater class");
    }

    @Override
    public JsonObject getDefaultStaleState() {
        JsonObject state = JSONUtil.cloneJSON(super.getDefaultStaleState());
        // The "class" capability picks the stale mode: "electric" or "heatpump" in any case add
        // mode "off", while null or another class such as "gas" leaves the cloned parent state
        // unchanged.
        String heat_type = getCapabilityDetails("class");

        if (heat_type != null) {
            try {
                if (heat_type.equalsIgnoreCase("electric") || heat_type.equalsIgnoreCase("heatpump")) {
                    state.put("mode", "off");
                }
            } catch (JsonException e) {
                e.printStackTrace();
            }
        }

        return state;
    }
}
