/*
 * Wraps a built request packet and reads its id, params and method once, at creation, for lookup
 * and routing; toString returns the packet JSON that goes into the bridge call.
 */
package com.garnelix.harmonyhub.sdk.core.fastsetup.communication;

import json.JsonException;
import json.JsonObject;

class ClientRequest {

    public final IJavaScriptCallback callback;
    /**
     * Number of retries already made by JSdkErrorHandler.
     */
    public int retryCount;
    private final JsonObject packet;
    private JsonObject data;
    public String method;
    private int requestId;

    public ClientRequest(JsonObject packet, IJavaScriptCallback callback) {
        this.callback = callback;
        this.packet = packet;
        // Fields are read in this order, so after a JsonException the fields not yet read keep
        // their defaults.
        try {
            requestId = packet.getInt("id");
            data = packet.getJsonObject("params");
            method = packet.getString("method");
        } catch (JsonException e) {
            e.printStackTrace();
        }
    }

    public JsonObject getData() {
        return data;
    }

    public int getRequestId() {
        return requestId;
    }

    @Override
    public String toString() {
        return packet.toString();
    }
}
