package com.garnelix.harmonyhub.sdk.core.transport;

import com.garnelix.harmonyhub.sdk.HubInfo;

/**
 * The WebSocket transport to a hub on the local network (transport type 101): the same messages
 * as the cloud WebSocket transport, sent over plain ws:// to the hub's own address on port 8088.
 */
public class WebSocketLocalTransport extends WebSocketTransport {

    private static final int HUB_PORT = 8088;

    public WebSocketLocalTransport(int transportType, int connectionType) {
        super(102, connectionType);
        if (transportType != 101) {
            throw new TransportException("E2001",
                    "Wrong TransportType. Please create the transport of type WebSocketLocalTransport");
        }
        attributes.put("TransportType", 101);
    }

    @Override
    protected String getWebSocketUri(HubInfo hubInfo) {
        return "ws://" + hubInfo.getHostAddress() + ":" + HUB_PORT + "/?hubId=" + hubInfo.getRemoteId();
    }

    @Override
    public int getTrasnportType() {
        return 101;
    }
}
