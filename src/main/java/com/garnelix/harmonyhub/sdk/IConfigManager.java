/*
 * Contract for a store built from a configuration JsonObject: parseConfig takes the config and
 * reports success as a boolean, and lookup methods expose HE devices, HC devices, groups, scenes,
 * activities, sequences and gateways, by id or as collections and id sets. It also registers
 * device-state observers, hands out Long request ids and takes device-state changes addressed by a
 * Long uid, device ids and a payload.
 */
package com.garnelix.harmonyhub.sdk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Set;

import json.JsonArray;
import json.JsonObject;

public interface IConfigManager {

    boolean parseConfig(JsonObject config);

    Set<String> getHEDeviceIds();

    Collection<IHEDevice> getHEDevices();

    Collection<IScenes> getLightScenes();

    Collection<IHEDevice> getIRIPDevices();

    IHEDevice getHEDeviceFromId(String id);

    IHCDevice getHCDeviceFromJSON(JsonObject obj, String hubId);

    Collection<IHCDevice> getGroups();

    IHCDevice getHCDeviceFromId(String id);

    Collection<IHCDevice> getHCDevices();

    Collection<IDevice> getDevices();

    IDevice getDeviceFromId(String id);

    Collection<IScenes> getScenes();

    Collection<IScenes> getCoveringScenes();

    IScenes getHCSceneFromId(String id);

    Set<String> getHCDeviceIds();

    JsonObject getSla();

    Collection<IHarmonyActivity> getActivities();

    IHarmonyActivity getActivityFromId(String id);

    Collection<ISequence> getSequences();

    ISequence getSequenceFromId(String id);

    Set<String> getActivityIds();

    Set<String> getSequenceIds();

    void registerDeviceStateObserver(IDeviceStateChangeObserver observer);

    void unRegisterDeviceStateObserver(IDeviceStateChangeObserver observer);

    boolean hasHCDevices();

    boolean hasCriticalDevices();

    Long getNextDeviceStateReqId();

    void sendDeviceStateChange(Long uid, ArrayList<String> deviceIds, JsonObject payload);

    void refreshDeviceState(String deviceId);

    int getDeviceCountOfType(IDevice.DeviceType type);

    boolean isDeviceDuplicate(IHCDevice hcDevice);

    /**
     * Returns void, so parsed commands can only reach the caller through the passed LinkedHashMap,
     * which keeps insertion order.
     */
    void parseCommands(LinkedHashMap<String, ICommand> commands, JsonArray jsonArray);

    boolean getDataConsent();

    void parseAutomationState(JsonObject data);

    IGateway isGatewayAvailable(String gatewayId);

    IGateway getGatewayFromId(String id);

}
