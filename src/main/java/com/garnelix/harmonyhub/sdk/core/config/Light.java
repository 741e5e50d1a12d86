/*
 * Models a lamp device on top of HCDevice. The constructor rejects any definition whose type is
 * not lamp, ignoring case, then parses capabilities with the Light prefix and marks the device as
 * not critical. Its default stale state is built on a clone of the parent's, with on set to false
 * and a brightness entry added when a dim capability is present.
 */
package com.garnelix.harmonyhub.sdk.core.config;

import com.garnelix.harmonyhub.sdk.IConfigManager;
import com.garnelix.harmonyhub.sdk.IDevice;
import com.garnelix.harmonyhub.sdk.core.util.JSONUtil;

import json.JsonException;
import json.JsonObject;

public class Light extends HCDevice{

	public Light(IConfigManager cfgManager, String hubId,
			JsonObject deviceJSON) {
		super(cfgManager, hubId, deviceJSON);
		
		deviceType = IDevice.DeviceType.Light;
		
		if(!deviceJSON.optString("type", "").equalsIgnoreCase("lamp")){
			throw new IllegalArgumentException("Device type expected to be lamp to construct Light class");
		}
		
		parseCapabilities(IDevice.DeviceType.getCapabilityPrefixFromType(deviceType));
		
		isCriticalDevice = false;
	}

	@Override
	public JsonObject getDefaultStaleState() {
		// state = brightness, on 
		JsonObject staleStateJSON = JSONUtil.cloneJSON(super.getDefaultStaleState());
		try {
			staleStateJSON.put("on",false);
			if (hasCapability("lamp.dimUpDown")
					|| hasCapability("lamp.dimLevel")) {
				staleStateJSON.put(0, "brightness");
			}

		} catch (JsonException e) {
			e.printStackTrace();
		}
		return staleStateJSON;
	}
}
