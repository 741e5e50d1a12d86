/*
 * Default IFactory that turns parsed configuration JSON and hub descriptions into concrete SDK
 * objects. Where there is a choice, a method looks at one key of the given JsonObject, or at the
 * hub type in HubInfo, and passes the config manager, id and JSON straight to the chosen class's
 * constructor. Gateways, groups, scenes, sequences and HE devices are built directly with no
 * choice. getInstance lazily creates one shared instance and returns it on every later call. An
 * unrecognized device type falls back to a generic class, while an unrecognized discovery or hub
 * type throws IllegalArgumentException.
 */
package com.garnelix.harmonyhub.sdk.core;

import com.garnelix.harmonyhub.sdk.HubInfo;
import com.garnelix.harmonyhub.sdk.IConfigManager;
import com.garnelix.harmonyhub.sdk.IDiscovery;
import com.garnelix.harmonyhub.sdk.IFactory;
import com.garnelix.harmonyhub.sdk.IGateway;
import com.garnelix.harmonyhub.sdk.IHCDevice;
import com.garnelix.harmonyhub.sdk.IHEDevice;
import com.garnelix.harmonyhub.sdk.IHarmonyActivity;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.IScenes;
import com.garnelix.harmonyhub.sdk.ISequence;
import com.garnelix.harmonyhub.sdk.core.config.AnalogSensor;
import com.garnelix.harmonyhub.sdk.core.config.BinarySensor;
import com.garnelix.harmonyhub.sdk.core.config.Covering;
import com.garnelix.harmonyhub.sdk.core.config.ExtScene;
import com.garnelix.harmonyhub.sdk.core.config.Gateway;
import com.garnelix.harmonyhub.sdk.core.config.HCGroup;
import com.garnelix.harmonyhub.sdk.core.config.HCUnknown;
import com.garnelix.harmonyhub.sdk.core.config.HEDevice;
import com.garnelix.harmonyhub.sdk.core.config.HarmonyActivity;
import com.garnelix.harmonyhub.sdk.core.config.Light;
import com.garnelix.harmonyhub.sdk.core.config.Lock;
import com.garnelix.harmonyhub.sdk.core.config.MultiDevice;
import com.garnelix.harmonyhub.sdk.core.config.NArySensor;
import com.garnelix.harmonyhub.sdk.core.config.NotFixedActivity;
import com.garnelix.harmonyhub.sdk.core.config.Scenes;
import com.garnelix.harmonyhub.sdk.core.config.Sequence;
import com.garnelix.harmonyhub.sdk.core.config.Thermostat;
import com.garnelix.harmonyhub.sdk.core.config.WaterHeater;
import com.garnelix.harmonyhub.sdk.core.discovery.WiFiDiscovery;
import com.garnelix.harmonyhub.sdk.core.hub.CrackerJack;
import com.garnelix.harmonyhub.sdk.core.hub.Creemore;
import com.garnelix.harmonyhub.sdk.core.hub.Pimento;

import json.JsonObject;

/**
 * The default implementation of the SDK Factory. This is used if no other custom implementations
 * are provided to the SDK using {@link com.garnelix.harmonyhub.sdk.SDKManager#setFactory(com.garnelix.harmonyhub.sdk.IFactory)}
 *
 * @see IFactory
 */
public class SDKFactory implements IFactory {
    /**
     * Shared instance. It stays null until the first getInstance call creates it.
     */
    private static IFactory singleton = null;

    /**
     * Get the default instance of the Factory
     *
     * @return The default implementation of the {@link com.garnelix.harmonyhub.sdk.IFactory}
     */
    public static IFactory getInstance() {
        // Lazy creation: the first call builds the factory, and every later call returns that same
        // object.
        if(null == singleton) {
            singleton = new SDKFactory();
        }

        return singleton;
    }

    /**
     * {@inheritDoc}
     */
    @Override public IHarmonyActivity getActivityImp(IConfigManager cfgMgr, JsonObject activityObj) {
        // Only the presence of the key matters, not its value. An activity whose "fixType" is set
        // to anything becomes a NotFixedActivity, and one without it becomes a HarmonyActivity.
        if(activityObj.has("fixType")) {
            return new NotFixedActivity(cfgMgr, activityObj);
        } else {
            return new HarmonyActivity(cfgMgr, activityObj);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override public IDiscovery getDiscoveryImp(String discoveryType) {
        // Only the exact, case-sensitive string "Wi-Fi" is accepted, so "wifi" or any other value
        // throws. A null discoveryType throws NullPointerException here, before the check is made.
        if(discoveryType.equals("Wi-Fi")) {
            return new WiFiDiscovery();
        } else {
            throw new IllegalArgumentException("No such Discovery Type");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override public IGateway getGatewayImp(IConfigManager cfgMgr, String id, JsonObject gatewayObj) {
        return new Gateway(cfgMgr, id, gatewayObj);
    }

    /**
     * {@inheritDoc}
     */
    @Override public IHCDevice getGroupImp(IConfigManager cfgMgr, String id, JsonObject groupObj) {
        return new HCGroup(cfgMgr, id, groupObj);
    }

    /**
     * {@inheritDoc}
     */
    @Override public IHCDevice getHCDeviceImp(IConfigManager cfgMgr, String id, JsonObject deviceObj) {
        // A missing "type" key becomes the empty string. That matches no branch below, so the
        // device becomes an HCUnknown instead of failing.
        String type = deviceObj.optString("type", "");
        // The comparisons ignore case, so "Lamp" and "LAMP" both produce a Light. AnalogSensor,
        // BinarySensor, Covering and ExtScene check the same key again in their own constructors
        // and throw if it does not match.
        if (type.equalsIgnoreCase("lamp")) {
            return new Light(cfgMgr, id, deviceObj);
        } else if (type.equalsIgnoreCase("lock")) {
            return new Lock(cfgMgr, id, deviceObj);
        } else if (type.equalsIgnoreCase("thermostat")) {
            return new Thermostat(cfgMgr, id, deviceObj);
        } else if (type.equalsIgnoreCase("covering")) {
            return new Covering(cfgMgr, id, deviceObj);
        } else if (type.equalsIgnoreCase("asensor")) {
            return new AnalogSensor(cfgMgr, id, deviceObj);
        } else if (type.equalsIgnoreCase("bsensor")) {
            return new BinarySensor(cfgMgr, id, deviceObj);
        } else if (type.equalsIgnoreCase("nsensor")) {
            return new NArySensor(cfgMgr, id, deviceObj);
        } else if (type.equalsIgnoreCase("waterheater")) {
            return new WaterHeater(cfgMgr, id, deviceObj);
        } else if (type.equalsIgnoreCase("multi")) {
            return new MultiDevice(cfgMgr, id, deviceObj);
        } else if (type.equalsIgnoreCase("extScene")) {
            return new ExtScene(cfgMgr, id, deviceObj);
        } else {
            // Catch-all for any type string that matches no branch above, so such devices still
            // load, as a generic device.
            return new HCUnknown(cfgMgr, id, deviceObj);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override public IHEDevice getHEDeviceImp(IConfigManager cfgMgr, JsonObject deviceObj) {
        return new HEDevice(cfgMgr, deviceObj);
    }

    /**
     * {@inheritDoc}
     */
    @Override public IHub getHub(final HubInfo hubInfo) {
        IHub hub = null;

        // Maps the same three hub types as SDKManager.deserializeHub, built from HubInfo instead
        // of serialized JSON, and uses the same error code for anything else.
        if(IHub.HubType.HARMONY_HUB == hubInfo.getHubType()) {
            hub = new Pimento(hubInfo);
        } else if(IHub.HubType.HARMONY_HOME_HUB == hubInfo.getHubType()) {
            hub = new Creemore(hubInfo);
        } else if(IHub.HubType.CRACKERJACK == hubInfo.getHubType()) {
            hub = new CrackerJack(hubInfo);
        } else {
            // Any other hub type ends here with error code E5001, including a null returned by
            // getHubType, since every == comparison above is then false.
            throw new IllegalArgumentException("E5001");
        }

        return hub;
    }

    /**
     * {@inheritDoc}
     */
    @Override public IScenes getScenesImp(IConfigManager cfgMgr, String id, JsonObject scenesObj) {
        return  new Scenes(cfgMgr, id, scenesObj);
    }

    /**
     * {@inheritDoc}
     */
    @Override public ISequence getSequenceImp(IConfigManager cfgMgr, JsonObject seqObj) {
        return new Sequence(cfgMgr, seqObj);
    }
}
