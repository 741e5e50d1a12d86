/*
 * Wraps a device configuration as a Custom-type device, replacing whatever type the base
 * constructor set and then parsing capabilities under the prefix that Custom maps to.
 */
package com.garnelix.harmonyhub.sdk.core.config;

import com.garnelix.harmonyhub.sdk.IConfigManager;
import com.garnelix.harmonyhub.sdk.IDevice;

import json.JsonObject;

public class HCUnknown extends HCDevice {

	public HCUnknown(IConfigManager cm, String id, JsonObject json) {
		super(cm, id, json);
        this.deviceType = IDevice.DeviceType.Custom;
        parseCapabilities(IDevice.DeviceType.getCapabilityPrefixFromType(this.deviceType));
	}

}
