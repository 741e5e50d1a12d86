package com.garnelix.harmonyhub.sdk.core.config;

import com.garnelix.harmonyhub.sdk.IConfigManager;
import com.garnelix.harmonyhub.sdk.IDevice;

import l5.c_2;

public class ExtScene extends HCDevice {
    public ExtScene(IConfigManager cfgMgr, String id, c_2 deviceObj) {
        super(cfgMgr, id, deviceObj);

        String deviceType = deviceObj.t("type", "");
        // Only "extScene", case-insensitive, is accepted; the error message names a different
        // class.
        if (deviceType.equalsIgnoreCase("extScene")) {
            this.deviceType = IDevice.DeviceType.ExtScenes;
            parseCapabilities(IDevice.DeviceType.getCapabilityPrefixFromType(this.deviceType));
        } else {
            throw new IllegalArgumentException("Device type expected to be lamp to construct Light class");
        }
        String model = deviceObj.t("model", "");
        // Hue-model scenes are marked non-critical, the only case where this class changes
        // isCriticalDevice.
        if (model.equalsIgnoreCase("hue")) {
            isCriticalDevice = false;
        }
    }
}
