/*
 * Builds the SDK's concrete objects: a hub from HubInfo, a discovery implementation per hub id,
 * and gateways, devices, groups, scenes, activities and sequences from JsonObject data, most of
 * them also receiving an IConfigManager.
 */
package com.garnelix.harmonyhub.sdk;

import json.JsonObject;

public interface IFactory {

    IHub getHub(HubInfo hubInfo);

    IDiscovery getDiscoveryImp(String hubId);

    IGateway getGatewayImp(IConfigManager hub, String gateWayId, JsonObject object);

    IHEDevice getHEDeviceImp(IConfigManager configManager, JsonObject jsonObject);

    IHCDevice getHCDeviceImp(IConfigManager configManager, String hubId, JsonObject jsonObject);

    IHCDevice getGroupImp(IConfigManager configManager, String hubId, JsonObject jsonObject);

    IScenes getScenesImp(IConfigManager configManager, String hubId, JsonObject jsonObject);

    IHarmonyActivity getActivityImp(IConfigManager configManager, JsonObject jsonObject);

    ISequence getSequenceImp(IConfigManager configManager, JsonObject jsonObject);
}
