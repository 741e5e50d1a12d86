package com.garnelix.harmonyhub.sdk;

import com.garnelix.harmonyhub.exception.HubNotConnectedException;
import com.garnelix.harmonyhub.sdk.core.transport.IConnection;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

/**
 * Public interface definition for a transport class
 *
 */
public interface ITransport {
    /**
     * transport url : local transport
     */
    int CONNECTION_LOCAL = 200;
    /**
     * Connection types, distinct from the transport types below, which start at 100.
     */
    int CONNECTION_REMOTE = 201;
    /**
     * Returned when the connection type cannot be decided.
     */
    int CONNECTION_UNKNOWNW = -1;
    /**
     * Transport kinds reported by getTrasnportType.
     */
    int XMPP = 100;
    int WEBSOCKET_LOCAL = 101;
    int WEBSOCKET = 102;

    /**
     * sendRequest will perform the message sending to the hub/server and get the response from the hub/server
     * This is synchronous request, that will use to send to hub/server and get the response, till this function, call doesn't return
     * response needs to be received from the server/hub.
     *
     * @param request the CecMessage that needs to be send to server/hub
     * @return HarmonyMessage received from the hub/server
     * @see HarmonyMessage
     */
    HarmonyMessage request(Request request, RequestConfig config) throws HubNotConnectedException;

    /**
     * This function is available for all the request that are need to send asynchronously and response
     * will get through the callback function.
     *
     * @param callback the asynchronous will have a callback function to get the response from server/hub
     * @param request  the CecMessage that needs to be send to server/hub
     * @throws HubNotConnectedException if trying to sendrequest when connection is not established
     * @see HarmonyMessage
     */
    void sendRequest(IRequestCallback callback, Request request) throws HubNotConnectedException;

    /**
     * This function is available ro all requests that need to send have custom request config
     *
     * @param callback global request callback for asynch request or null for synch
     * @param request  request object
     * @param config   config for that request, it may contain local and remote timeout config values
     * @throws HubNotConnectedException if trying to send request when connection is not available
     * @see HarmonyMessage
     */
    void sendRequest(IRequestCallback callback, Request request, RequestConfig config) throws HubNotConnectedException;


    /**
     * Connect method to be called to get connected to server/hub
     *
     * @param hubUid UserName(hub remoteId )
     * @param userName       authToken Id
     * @param pwToken        pwToken
     * @return connection established fully or not
     */
    boolean connect(HubInfo hubUid, String userName, String pwToken) throws HubNotConnectedException;

    void registerObserver(IConnection observer);

    void unRegisterObserver(IConnection observer);

    Object getAttribute(String key);

    HashMap<String, Object> getAtttributes();

    void shutdown();

    /**
     * returns the ITransport type
     *
     * @return transport type
     */
    int getTrasnportType();

    /**
     * @return true if this transport is closed.
     */
    boolean isClosed();

    //get ConnectionType
    int getConnectionType();

    /**
     * May throw when computing a challenge answer fails; wasCachedCredUsed tells whether stored
     * credentials were tried first.
     */
    HarmonyMessage handleChallenge(RequestInfo requestInfo, Request request, HarmonyMessage reply, boolean wasCachedCredUsed) throws InvalidKeyException, NoSuchAlgorithmException;

    HarmonyMessage getResponseAfterChallenge(HarmonyMessage requestResponse);

    boolean isRequestTimerNeeded();

    RequestConfig getRequestConfig();

    void setConfig(TransportConfig transportConfig);

    TransportConfig getConfig();

    /**
     * Unlike the three-argument connect, this one throws when the hub cannot be reached.
     */
    public boolean connect(HubInfo info) throws HubNotConnectedException;
}
