/*
 * Models a lock device on top of HCDevice. Construction fails with IllegalArgumentException unless
 * the JSON type is lock, ignoring case; after that, capabilities are parsed with the Lock prefix.
 * The default stale state is built on a clone of the parent's, with locked set to false.
 */
package com.garnelix.harmonyhub.sdk.core.config;

import com.garnelix.harmonyhub.sdk.IConfigManager;
import com.garnelix.harmonyhub.sdk.IDevice;
import com.garnelix.harmonyhub.sdk.core.util.JSONUtil;

import json.JsonException;
import json.JsonObject;

/**
 * This class represents lock device.
 */
public class Lock extends HCDevice {

	/**
	 * Constructor which takes deviceJSON for construction
	 */
	public Lock(IConfigManager cfgManager, String hubId, JsonObject deviceJSON) {
		super(cfgManager, hubId, deviceJSON);
		// state = lock
		deviceType = IDevice.DeviceType.Lock;
		if(!deviceJSON.optString("type", "").equalsIgnoreCase("lock")){
			throw new IllegalArgumentException("Device type expected to be lock to construct Lock class");
		}
		parseCapabilities(IDevice.DeviceType.getCapabilityPrefixFromType(deviceType));
	}

	@Override
	public JsonObject getDefaultStaleState() {
		// state = lock 
		JsonObject staleStateJSON = JSONUtil.cloneJSON(super.getDefaultStaleState());
		try {
			staleStateJSON.put("locked",false);
		} catch (JsonException e) {
			e.printStackTrace();
		}
		return staleStateJSON;
	}
}
