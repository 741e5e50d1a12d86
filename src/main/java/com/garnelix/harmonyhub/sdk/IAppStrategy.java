/*
 * Declares the per-hub hooks an application supplies to the SDK: reading and storing cached
 * config, content and state versions, config, capabilities and hub info; answering firmware and
 * stream requests; and receiving connection events such as success, loss, reconnection and
 * disconnect. Only signatures are declared here.
 */
package com.garnelix.harmonyhub.sdk;

import java.util.HashMap;

import json.JsonObject;

public interface IAppStrategy {

    JsonObject canUpdateFirmware(IHub hub, String firmwareUrl);

    int getCachedConfigVersion(IHub hub);

    int getCachedContentVersion(IHub hub);

    int getCachedStateVersion(IHub hub);

    void getCompatabilityJson(IHub hub);

    String getLocalCapabilities(IHub hub);

    HashMap<String, Object> getStreamFirmware(IHub hub, String streamId);

    void onBackendSync(IHub hub);

    void onConfigParsed(IHub hub);

    void onConnectionLost(IHub hub, String errorMsg);

    void onConnectionSuccess(IHub hub);

    void onDisconnect(IHub hub);

    void onReconnectionSuccessful(IHub hub);

    JsonObject retrieveConfig(IHub hub, int version);

    void saveHubInfo(HubInfo hubInfo);

    void setContentVersion(IHub hub, int contentVersion);

    void setStateVersion(IHub hub, int stateVersion);

    HashMap<String, Object> setToSpecialStream(IHub hub, String streamId, boolean isStarting);

    void storeCapabilities(String capabilitiesJson, IHub hub);

    void storeConfig(IHub hub, String configJson, int version);

}
