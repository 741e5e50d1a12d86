/*
 * Builds requests to the JavaScript SDK: the setters chain, and createRequest turns the collected
 * values into a JSON packet wrapped in a ClientRequest. ClientRequestHandler.sendRequest assigns
 * the request id just before calling createRequest.
 */
package com.garnelix.harmonyhub.sdk.core.fastsetup.communication;

import json.JsonException;
import json.JsonObject;

/**
 * Collects the method, payload, request id, retry count and other options of a request to the JavaScript SDK.
 */
public class RequestBuilder {

    private boolean needConnection;
    private String method;
    private JsonObject payload;
    private IJavaScriptCallback callback;
    /**
     * -1 means unset, and then no "retry" field is written into the payload.
     */
    private int retryCount = -1;
    private boolean allowRetry = false;
    /**
     * -1 means no id has been assigned yet; createRequest rejects it.
     */
    private int requestId = -1;
    private boolean isSync = false;

    public RequestBuilder callback(IJavaScriptCallback callback) {
        this.callback = callback;
        return this;
    }

    public RequestBuilder connectMode(boolean needConnection) {
        this.needConnection = needConnection;
        return this;
    }

    /**
     * Builds the JSON packet of the request with its id, params, async flag and method name.
     *
     * @return request object with the built packet
     */
    public ClientRequest createRequest() {
        JsonObject packet = new JsonObject();
        try {
            // The unchecked exceptions thrown here escape the JsonException catch; sendRequest
            // catches them and drops the request.
            if (requestId == -1) {
                throw new UnsupportedOperationException("request Id cannot be null");
            }
            packet.putInt(requestId, "id");
            if (payload != null) {
                if (retryCount != -1) {
                    // Written into the caller's payload object itself, so a reused payload keeps
                    // the retry field.
                    payload.putInt(retryCount, "retry");
                }
                packet.put("params", payload);
            }
            // Only a synchronous request gets an explicit async false; otherwise the key is left
            // out.
            if (isSync) {
                packet.putBoolean("async", false);
            }
            if (method == null) {
                throw new UnsupportedOperationException("Method name cannot be null");
            } else {
                packet.put("method", method);
            }
        } catch (JsonException e) {
            e.printStackTrace();
        }
        // Example: id 7, method home.initialize and no payload give a packet holding only id 7 and
        // that method.
        return new ClientRequest(packet, callback);
    }

    /**
     * Only read by callers; createRequest does not put this flag into the packet.
     */
    public boolean isConnectionRequired() {
        return needConnection;
    }

    public RequestBuilder method(String name) {
        this.method = name;
        return this;
    }

    public RequestBuilder payload(JsonObject packet) {
        this.payload = packet;
        return this;
    }

    public RequestBuilder requestId(int requestId) {
        this.requestId = requestId;
        return this;
    }

    public RequestBuilder setIsSync(boolean value) {
        isSync = value;
        return this;
    }

    public RequestBuilder setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }
}
