/*
 * Defines a transport variant that accepts only type strings beginning with "Composite:". The
 * constructor fills in its attribute map and its default connection and request settings. The
 * connection and request methods send nothing and return only false, null or -1.
 */
package com.garnelix.harmonyhub.sdk.core.transport;

import com.garnelix.harmonyhub.sdk.HarmonyMessage;
import com.garnelix.harmonyhub.sdk.HubInfo;
import com.garnelix.harmonyhub.sdk.IRequestCallback;
import com.garnelix.harmonyhub.sdk.Request;
import com.garnelix.harmonyhub.sdk.RequestConfig;
import com.garnelix.harmonyhub.sdk.TransportConfig;

import java.util.HashMap;

import org.json.JSONException;

public class CompositeTransport extends BaseTransport {

    /**
     * 
     * @param transportType
     *            When initializing the CompositeTransport this value must
     *            start with "Composite:"
     */
    public CompositeTransport(String transportType) {
        // The prefix check is case-sensitive, so "composite:" is rejected. A null argument throws
        // NullPointerException before the TransportException can be raised.
        if (!transportType.startsWith("Composite:")) {
            throw new TransportException("E2001", "Wrong TransportType. Please create the correct Transport implementation");
        }

        // Initialize members
        attributes = new HashMap<String, Object>();
        // These attributes describe the transport to callers: a 1000 ms latency, auto-reconnect
        // and event support, and HLAPI as the supported API.
        attributes.put("TransportType", "Composite");
        attributes.put("Latency", 1000);
        attributes.put("AutoReconnect", true);
        attributes.put("SupportEvents", true);
        attributes.put("SupportedAPI", "HLAPI");
        connConfig = new TransportConfig();
        // The connection timeout is 1000 ms and requests get 3000 ms. The value is copied, not
        // linked, into the request defaults below, so changing connConfig later leaves
        // defaultReqConfig unchanged.
        connConfig.connectionTimeout = 1000;
        connConfig.requestTimeout = 3000;
        defaultReqConfig = new RequestConfig();
        defaultReqConfig.requestTimeout = connConfig.requestTimeout;
        defaultReqConfig.expectNoResult = false;
    }

    @Override
    public boolean connect(HubInfo hubInfo) {
        return false;
    }

    @Override
    public void disconnect() {
    }

    @Override
    public void shutdown() {
    }

    @Override
    public boolean reconnect(HubInfo hubInfo) {
        return false;
    }

    @Override
    public void sendRequest(IRequestCallback reqObserver, Request req) {
    }

    @Override
    public void sendRequest(IRequestCallback reqObserver, Request req, RequestConfig reqConfig) {
    }

    @Override
    public HarmonyMessage request(Request req, RequestConfig reqConfig) {
        return null;
    }

    @Override
    protected long getPacketTimeout() {
        return -1;
    }

    @Override
    public String getConnectionType() {
        return null;
    }

    @Override
    public HarmonyMessage getResponseAfterChallenge(HarmonyMessage hubResponse) throws JSONException {
        return null;
    }

}
