package com.garnelix.harmonyhub.sdk;

import json.JsonObject;

/**
 * Callback for extra information the hub pushes.
 */
public interface IAdditionalInfoCallback {

    /**
     * Receives additional information sent by the hub.
     *
     * @param name The name of the additional type of information.
     * @param value A JSON object containing the additional information.
     */
    public void setAdditionalInfo(String name, JsonObject value);
}
