/*
 * Connects to a hub over plain XMPP on TCP and exchanges OaIQ requests with it, either
 * asynchronously through sendRequest or by blocking in request until the reply with the same
 * packet ID arrives. Asynchronous replies reach plIQ on Smack's thread and are posted to
 * pingHandler, where processXMPPPacket matches them by ID against the RequestInfo entries in
 * connManager and calls the registered callbacks. Event messages go through plEvent to sendEvent.
 * Reply and event bodies are read as JSON or, failing that, as colon-separated name=value pairs. A
 * repeating ping on pingHandler checks that the link is alive, and pings, closures, errors and
 * shutdown all end in doDisconnect, which clears conn and can notify connManager; makeConnection
 * must succeed first, because the send paths need a non-null conn.
 */
package com.garnelix.harmonyhub.sdk.core.transport;

import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.provider.IQProvider;

import android.text.TextUtils;

import org.jivesoftware.smack.packet.StreamError;
import com.garnelix.harmonyhub.exception.HubNotConnectedException;
import com.garnelix.harmonyhub.sdk.HarmonyMessage;
import com.garnelix.harmonyhub.sdk.HubInfo;
import com.garnelix.harmonyhub.sdk.IRequestCallback;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.Request;
import com.garnelix.harmonyhub.sdk.RequestConfig;
import com.garnelix.harmonyhub.sdk.RequestInfo;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sdk.TransportConfig;
import com.garnelix.harmonyhub.sdk.core.transport.xmpp.XMPPSocketFactory;
import com.garnelix.harmonyhub.sdk.imp.transport.EventMessageExtension;
import com.garnelix.harmonyhub.sdk.imp.transport.OaIQ;


import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.XMPPError;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import json.JsonException;
import json.JsonObject;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.ping.packet.Ping;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException.NoResponseException;
import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException.StreamErrorException;
import org.jivesoftware.smack.XMPPException.XMPPErrorException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;

/**
 * Registered with each new connection as its ConnectionListener, so Smack reports closures through
 * connectionClosed and connectionClosedOnError.
 */
class XMPPTransport extends BaseTransport implements ConnectionListener {


    private String TAG = "XMPPTransport";
    private String SERVICE = "hub.example";
    /**
     * Milliseconds between one successful ping and the next.
     */
    private int PING_INTERVAL = 45000;
    /**
     * A short can hold this value because 30000 is below 32767; getPacketTimeout returns it.
     */
    private short PACKET_SEND_TIMEOUT = 30000;
    /**
     * Milliseconds mPinger waits for a ping reply before falling back to pingServer.
     */
    private short PING_RESPONSE_TIMEOUT = 15000;
    /**
     * Used by the constructor for both request configs and by the static block as Smack's default
     * reply timeout.
     */
    private static int DEFAUTL_REQUEST_TIMEOUT = 60000;
    /**
     * IQ_PROVIDER and PXF_NAMESPACE together pick the IQs that the static block parses as OaIQ.
     */
    private static String IQ_PROVIDER = "oa";
    private static String PXF_NAMESPACE = "connect.garnelix.com";
    private static String PXF_ELEMENT = "event";

    /**
     * Null whenever there is no live connection; doDisconnect resets it and isClosed and the send
     * paths test it.
     */
    private XMPPConnection conn = null;
    private String userName = "guest";
    private String host = null;
    private int port = 5222;
    /**
     * Address each mPinger ping is sent to.
     */
    private String mConnectionJid = "1111/gatorade.";
    /**
     * For these keys parseNVP lets the value hold colons and may parse it as a JSON object.
     */
    private static final ArrayList<String> specialKeys = new ArrayList(Arrays.asList("resource", "uri"));
    private static final ArrayList<String> protocolValues = new ArrayList(Arrays.asList("http", "https", "dynamite", "content", "table"));


    /**
     * Only mode 100 is accepted, the same number getTrasnportType returns; any other value throws
     * E2001 before any attribute or config is set.
     */
    public XMPPTransport(int mode) {

        if (mode != 100) {
            throw new TransportException("E2001", "Wrong TransportType. Please create the correct Transport implementation");
        }
        attributes = new HashMap<String, Object>();
        attributes.put("TransportType", 100);
        attributes.put("Latency", 1000);
        attributes.put("SupportEvents", Boolean.TRUE);
        attributes.put("SupportedAPI", "HLAPI");

        // Connections get 20000 ms, and each request waits up to DEFAUTL_REQUEST_TIMEOUT unless
        // its RequestConfig says otherwise.
        TransportConfig tc = new TransportConfig();
        tc.connectionTimeout = 20000;
        tc.requestTimeout = DEFAUTL_REQUEST_TIMEOUT;

        connConfig = tc;
        defaultReqConfig = new RequestConfig();
        defaultReqConfig.requestTimeout = DEFAUTL_REQUEST_TIMEOUT;
        defaultReqConfig.expectNoResult = false;
    }


    /**
     * Synchronized with doDisconnect so that a connect and a teardown cannot interleave. If a
     * connection exists for an equal hub at the same non-empty address, it is reused and true is
     * returned at once; otherwise the old link is dropped and a new one is built. Any connect
     * failure tears down the partial connection and is rethrown as HubNotConnectedException.
     */
    @Override
    public synchronized boolean makeConnection(HubInfo hi)
            throws HubNotConnectedException {
        Logger.debug(TAG, "connect", "in");

        if (conn != null && hubInfo != null) {
            String ip1 = hubInfo.getHostAddress();
            if (hubInfo.equals(hi) && !TextUtils.isEmpty(ip1)
                    && ip1.equals(hi.getHostAddress())) {
                return true;
            }

            // postEvent is false, so replacing a connection is not reported to connManager as a
            // closure.
            doDisconnect(false, null);
        }

        // hubInfo is stored before the address check, so a call that throws E2002 still changes
        // the hub the next call compares against.
        hubInfo = hi;
        host = hi.getHostAddress();
        if (host == null || host.isEmpty()) {
            throw new TransportException("E2002",
                    "Host Address (IP) is null or empty. Please provide correct discovery result.");
        }
        try {
            doConnect();
        } catch (XMPPException xmpp) {
            doDisconnect(false, null);
            Logger.error(TAG, "connect",
                    xmpp
                            .getLocalizedMessage(),
                    xmpp);
            throw new HubNotConnectedException(xmpp, this);
        } catch (Exception e) {
            doDisconnect(false, null);
            Logger.error(TAG, "connect", "Exception:" + e.getLocalizedMessage(), e);
            throw new HubNotConnectedException(e, this);
        }

        return true;
    }

    /**
     * This overload always returns false and never opens a connection.
     */
    @Override
    public boolean makeConnection(HubInfo info, String first, String second) {
        return false;
    }

    /**
     * Builds a connection to host on port 5222 with the SERVICE domain, with no compression, TLS
     * or presence, using XMPPSocketFactory for the socket. The listener is added before connect()
     * so a failure during connect reaches this class. The packet listeners are added only after
     * connect() returns.
     */
    @SuppressWarnings("deprecation")
    private void doConnect() throws Exception {
        Logger.debug(TAG, "doConnect", "in");

        ConnectionConfiguration config =
                new ConnectionConfiguration(host, port, SERVICE);
        config.setCompressionEnabled(false);
        config.setSocketFactory(new XMPPSocketFactory());
        config.setSendPresence(false);
        config.setDebuggerEnabled(false);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);

        conn = new XMPPTCPConnection(config);
        conn.addConnectionListener(this);

        Logger.debug(TAG, "doConnect", "created connection object");
        Logger.debug(TAG, "doConnect", "before XMPP connect");
        conn.connect();
        Logger.debug(TAG, "doConnect", "after XMPP connect");

        conn.addPacketListener(plIQ, new PacketTypeFilter(
                OaIQ.class));
        conn.addPacketListener(plEvent, new PacketExtensionFilter(PXF_ELEMENT, PXF_NAMESPACE));

        Logger.debug(TAG, "doConnect", "connected to hub");
        Logger.debug(TAG, "doConnect", "out");
    }

    /**
     * Stops pinging and detaches this class and both packet listeners before calling disconnect.
     * Because this class is no longer a listener, the deliberate close does not come back through
     * connectionClosed and cause a second doDisconnect. When postEvent is true, connManager is
     * told with code 0 and e, even if conn was already null.
     */
    private synchronized void doDisconnect(boolean postEvent, Exception e) {
        Logger.debug(TAG, "doDisconnect", "in");
        String s;
        if (conn != null) {
            stopPing();
            conn.removeConnectionListener(this);

            conn.removePacketListener(plIQ);
            conn.removePacketListener(plEvent);
            if (conn.isConnected()) {

                try {
                    conn.disconnect();
                } catch (NotConnectedException e1) {
                    // The link is already gone, so the exception is ignored and conn is still
                    // cleared below.
                    ;
                }
            }

            conn = null;
            s = "set conn to null";
        } else
            s = "conn is already null";

        Logger.debug(TAG, "doDisconnect", s);

        if (postEvent) {
            connManager.onConnectionClosed(0, e, this);
        }
        Logger.debug(TAG, "doDisconnect", "out");
    }

    private static JsonObject parseNVP(String string) {
        JsonObject res = new JsonObject();
        int keyStart = 0;
        int valueStart = 1;
        int stage = 0;
        boolean isSpecial = false;
        char last = ' ';

        StringBuilder key = new StringBuilder();
        StringBuilder value = new StringBuilder();

        if (string == null)
            return res;

        for (int i = 0; i < string.length(); i++) {
            char c = string.charAt(i);
            if (stage == keyStart) {
                if (c == '=') {
                    // isSpecial is worked out again at every '=', so it always refers to the
                    // current key.
                    isSpecial = specialKeys.contains(key.toString());
                    stage = valueStart;
                } else
                    key.append(c);
            } else if (stage == valueStart) {
                boolean protocolFound = false;
                if (c == ':') {
                    protocolFound = protocolValues.contains(value.toString());
                }
                // a special key's JSON value only ends at a ':' right after '}'
                if (c == ':' && (!isSpecial || (isSpecial && (last == '}')))
                        && !protocolFound) {
                    try {
                        if (isSpecial) {
                            String uri = value.toString();
                            Logger.debug("XMPPTransport", "parseNVP", "Its a special key-" + key.toString() + ". Value is " + uri);
                            // A special value that starts with a listed protocol, such as
                            // "http:...", is stored as plain text instead of being parsed as JSON.
                            if (uri.contains(":") && protocolValues.contains(uri.split(":")[0])) {
                                Logger.debug("XMPPTransport", "parseNVP", "The special key contains protocol. Hence adding as normal string");
                                res.put(key.toString(), uri);
                            } else {
                                Logger.debug("XMPPTransport", "parseNVP", "The special key is JSON.");
                                res.put(key.toString(), new JsonObject(uri));
                            }
                        } else {
                            /*
                            A normal key-value pair
                             */
                            res.put(key.toString(), value.toString());
                        }
                    } catch (JsonException ex) {
                        // A pair whose special value is not valid JSON is logged and dropped, and
                        // scanning goes on with the next key.
                        Logger.debug("XMPPTransport", "parseNVP", "Error adding key '" + key.toString() + "' value. The value is '" + value.toString() + "'\n Failed with Exception=" + ex.toString());
                    }
                    // Both buffers are reset so that the next pair starts empty.
                    key = new StringBuilder();
                    value = new StringBuilder();
                    stage = keyStart;
                } else {
                    value.append(c);
                }
            }
            last = c;
        }
        // The last pair has no closing ':', so it is stored here by the same rules. Text that ends
        // while still in the key stage is dropped, so "a=1:b" gives only {a:"1"}.
        if (stage == valueStart) {
            try {
                if (isSpecial) {
                    String uri = value.toString();
                    Logger.debug("XMPPTransport", "parseNVP", "Its a special key-" + key.toString() + ". Value is " + uri);
                    if (uri.contains(":") && protocolValues.contains(uri.split(":")[0])) {
                        Logger.debug("XMPPTransport", "parseNVP", "The special key contains protocol. Hence adding as normal string");
                        res.put(key.toString(), uri);
                    } else {
                        Logger.debug("XMPPTransport", "parseNVP", "The special key is JSON.");
                        res.put(key.toString(), new JsonObject(uri));
                    }
                } else {
                    /*
                    A normal key-value pair
                     */
                    res.put(key.toString(), value.toString());
                }
            } catch (JsonException ex) {
                Logger.debug("XMPPTransport", "parseNVP", "Error adding key '" + key.toString() + "' value. The value is '" + value.toString() + "'\n Failed with Exception=" + ex.toString());
            }
        }

        return res;
    }

    /**
     * Returns null for null or empty input. Otherwise the whole string is tried as a JSON object,
     * and only if that fails is it read as name=value pairs.
     */
    private static JsonObject parseResponse(String response) {
        JsonObject ret = null;
        if (response == null || response.isEmpty()) {
            return ret;
        } else {
            try {
                ret = new JsonObject(response);
            } catch (JsonException e) {
                ret = parseNVP(response);
            }
        }
        return ret;
    }

    @Override
    public void sendRequest(IRequestCallback rc, Request req) throws HubNotConnectedException {
        sendRequest(rc, req, getRequestConfig());
    }

    /**
     * Registers the request with connManager before sending, so that a reply arriving quickly
     * still finds its RequestInfo. The packet ID is taken from the request, or the generated one
     * is written back into it, because processXMPPPacket matches replies by that ID. A null conn
     * shows up as NullPointerException and is rethrown as HubNotConnectedException.
     */
    @Override
    public void sendRequest(IRequestCallback rc, Request req, RequestConfig reqConfig)
            throws HubNotConnectedException {
        setTimestamp(req);

        OaIQ request = new OaIQ(userName, req.getRequestType(), req.getDataAsNameValuePair());

        String at = req.getAuthToken();
        if (at != null) {
            request.setAccessToken(at);
        }

        if (req.getRequestID() != null) {
            request.setPacketID(req.getRequestID());
        } else {
            req.setRequestID(request.getPacketID());
        }

        connManager.addRequest(new RequestInfo(rc, req, reqConfig));

        Logger.debug(TAG, "sendRequest", "request=" + request.toXML());

        try {
            conn.sendPacket(request);
        } catch (NotConnectedException nc) {
            Logger.debug(TAG, "sendRequest", "no connection. Request rejected");
            throw new HubNotConnectedException(nc, this);
        } catch (NullPointerException npe) {
            throw new HubNotConnectedException(npe, this);
        }

    }


    @Override
    public long getPacketTimeout() {
        return PACKET_SEND_TIMEOUT;
    }

    /**
     * Expects the message's "json" string to hold body.body. That inner string is parsed as the
     * code-200 payload; a missing inner body gives a 200 with parseResponse("") as payload, which
     * is null. A missing outer body gives a 500 message.
     */
    @Override
    public HarmonyMessage getResponseAfterChallenge(HarmonyMessage resp) {
        String json = resp.getString("json", "");
        JsonObject jResp = new JsonObject(json);
        HarmonyMessage hMessage;
        if (jResp.has("body")) {
            JsonObject objBody = jResp.getObject("body");
            if (objBody.has("body")) {
                String body = objBody.getString("body");
                hMessage = new HarmonyMessage(parseResponse(body),
                        "200", (String) null);
            } else {
                hMessage = new HarmonyMessage(parseResponse(""),
                        "200", (String) null);
            }
        } else {
            Logger.error(TAG, "getResponseAfterChallenge", "Invalid JSON response", new RuntimeException());
            hMessage = new HarmonyMessage("500", "Invalid JSON response");
        }

        return hMessage;
    }

    @Override
    public int getTrasnportType() {
        return 100;
    }



    /**
     * An XMPP error condition or stream error code equal to "resource-constraint", ignoring case,
     * becomes TransportException E0013. Any other exception is passed on as it is, and the
     * connection is then torn down with a closure event.
     */
    private void processConnectionError(Exception e) {
        Logger.debug(TAG, "processConnectionError",
                "ex type=" + e.getClass().getSimpleName() + "; ex=" + e.getMessage());
        String code = null;
        if (e instanceof XMPPException) {
            XMPPException xe = (XMPPException) e;
            String reason = "";
            if (xe instanceof XMPPErrorException) {
                XMPPError error = ((XMPPErrorException) xe).getXMPPError();
                if (error != null) {
                    reason = error.getCondition();
                }
            } else if (xe instanceof StreamErrorException) {
                StreamError error = ((StreamErrorException) xe).getStreamError();
                if (error != null) {
                    reason = error.getCode();
                }
            }
            Logger.debug(TAG, "processConnectionError", "reason=" + reason);

            if (reason.equalsIgnoreCase("resource-constraint")) {
                Logger.debug(TAG, "processConnectionError",
                        "is resource constraint");
                code = "E0013";
            }
        }

        if (code != null) {
            e = new TransportException(code, e.getMessage());
        }

        doDisconnect(true, e);
    }

    /**
     * Runs on pingHandler's thread through plIQ. Replies whose ID has no pending RequestInfo are
     * ignored. If connManager.handleSecurityException returns true, nothing else is done with the
     * reply.
     */
    private void processXMPPPacket(OaIQ xmppResponse) {
        String id = xmppResponse.getId();
        String code = xmppResponse.getErrorCode();
        RequestInfo rInfo = connManager.getRequestInfo(id);
        if (rInfo == null) return;
        int reqId = rInfo.request.getEvent();
        String errorString = xmppResponse.getErrorString();
        HarmonyMessage resp = new HarmonyMessage(
                parseResponse(xmppResponse.getResponseAsString()), code, errorString);

        if (connManager.handleSecurityException(rInfo, resp)) return;

        IRequestCallback callback = rInfo.requestObserver;
        if (callback != null) {
            // Code 100 is interim progress: the timeout is restarted and the request stays
            // pending, because the return skips removeRequestTimeout.
            if (code.equals("100")) {
                connManager.resetRequestTimeout(id);
                callback.onProgress(reqId, resp);
                return;
            } else if (code.equals("200")) {
                callback.onComplete(reqId, resp);
            } else if (code.equals("200.2")) {
                callback.onProgress(reqId, resp);
                return;
            } else {
                // Error codes trigger a hub log, except 401, 503 and 506 and the 505 whose error
                // string is "Bluetooth device not reachable". The callback still gets onError in
                // every one of these cases.
                if ("505".equals(code) && "Bluetooth device not reachable".equals(errorString)) {
                    ; // Discard bad packet from hub
                } else {
                    if (!("401".equals(code) || "503".equals(code) || "506".equals(code))) {
                        connManager.triggerHubLog();
                    }
                }
                callback.onError(reqId, resp);
            }
        } else {
            // With no callback, codes starting with '1' return before removeRequestTimeout, so
            // such requests stay pending.
            if (code.startsWith("1"))
                return;
            try {
                if ("505".equals(code) && "Bluetooth device not reachable".equals(errorString)) {
                    ; // Discard bad packet from hub
                } else {
                    if (!("200".equals(code) || "100".equals(code) || "401".equals(code)
                            || "503".equals(code) || "506".equals(code))) {
                        connManager.triggerHubLog();
                    }
                }
            } catch (Exception e) {
            }
        }

        // Reached only for final outcomes: completion, error, or a reply without a callback that
        // does not start with '1'.
        connManager.removeRequestTimeout(id);
    }

    @Override
    public boolean isRequestTimerNeeded() {
        return true;
    }

    @Override
    public int getConnectionType() {
        return 200;
    }

    /**
     * Emits a closure event only if a connection exists, then quits pingHandler's looper and drops
     * the handler. After that startPing and stopPing do nothing, and plIQ can no longer post
     * replies.
     */
    @Override
    public void shutdown() {
        Logger.debug(TAG, "shutdown", "in");
        if (conn != null) {
            doDisconnect(true, null);
        }

        if (pingHandler != null) {
            pingHandler.getLooper().quit();
            pingHandler = null;
        }
    }

    /**
     * Counts as closed when there is no connection object or when Smack reports the connection as
     * not connected.
     */
    @Override
    public boolean isClosed() {
        return (conn == null || !((XMPPTCPConnection) conn).isConnected());
    }

    public void reconnectingIn(int seconds) {
        Logger.debug(TAG, "reconnectingIn", "In seconds=" + seconds + "; mConnection=" + conn);
    }


    @Override
    public void connected(XMPPConnection conn) {
    }

    @Override
    public void authenticated(XMPPConnection conn) {

    }


    @Override
    public void reconnectionSuccessful() {

    }

    public void reconnectionFailed(Exception e) {

    }



    /**
     * Because doDisconnect removes this listener first, this only runs for closures that did not
     * start in this class, and each one is reported to connManager.
     */
    @Override
    public void connectionClosed() {
        Logger.debug(TAG, "connectionClosed", "In");
        doDisconnect(true, null);
    }


    @Override
    public void connectionClosedOnError(Exception ex) {
        Logger.debug(TAG, "connectionClosedOnError",
                "Thread.currentThread().getName()=" + Thread.currentThread().getName() + ";ex=" + ex);

        processConnectionError(ex);
    }

    /**
     * Blocks the calling thread for up to rc.requestTimeout ms. No connection, a timeout and error
     * replies come back as HarmonyMessage codes (E0103, E0102, E0110) rather than exceptions; only
     * send failures throw.
     */
    @Override
    public HarmonyMessage request(Request request, RequestConfig rc) throws HubNotConnectedException{
        XMPPConnection xmppConn = conn;
        if (xmppConn == null) {
            Logger.debug(TAG, "request", "no connection. Request rejected");
            return new HarmonyMessage("E0103",
                    "No Connection available");
        }
        if (rc == null) {
            rc = getRequestConfig();
        }

        OaIQ xmppReq = new OaIQ(userName, request.getRequestType(), request.getDataAsNameValuePair());

        String at = request.getAuthToken();
        if (at != null) {
            xmppReq.setAccessToken(at);
        }

        if (request.getRequestID() != null) {
            xmppReq.setPacketID(request.getRequestID());
        } else {
            xmppReq.getPacketID();
        }

        PacketIDFilter filter = new PacketIDFilter(xmppReq.getPacketID());
        // The collector is created before the packet is sent, so a fast reply with this ID is
        // already captured.
        PacketCollector resultCollector = conn.createPacketCollector(filter);

        HarmonyMessage resp = null;

        try {
            Logger.debug(TAG, "request", "request=" + xmppReq.toXML());
            conn.sendPacket(xmppReq);

            Packet response = resultCollector.nextResult(rc.requestTimeout);

            Logger.debug(TAG, "request", "response=" + (response == null ? "null" : response.toXML()));


            if (response == null) {
                resp = new HarmonyMessage("E0102",
                        "Request timeout");
            } else if (response.getError() != null) {
                XMPPError error = response.getError();
                String errorType = String.valueOf(error.getType());
                String errorCode = String.valueOf(error.getType());
                String errorCondition = error.getCondition();
                String errorMessage = error.getMessage();
                resp = new HarmonyMessage("E0110",
                        "Type=" + errorType +
                                "; Code=" + errorCode +
                                "; Condition=" + errorCondition +
                                "; Message=" + errorMessage);
            } else if (response instanceof OaIQ) {
                OaIQ oaResult = (OaIQ) response;
                if (oaResult.getErrorCode().equals("200")) {
                    resp = new HarmonyMessage(parseResponse(
                            oaResult.getResponseAsString()),
                            oaResult.getErrorCode(), (String) null);
                } else if ("200.1".equals(oaResult.getErrorCode())) {
                    JsonObject result = parseChallengeResponse(oaResult.getResponseAsString());
                    resp = new HarmonyMessage(result, oaResult.getErrorCode(), (String) null);
                } else {
                    resp = new HarmonyMessage(parseResponse(
                            oaResult.getResponseAsString()),
                            oaResult.getErrorCode(), oaResult.getErrorString());
                }
            } else {
                resp = new HarmonyMessage("E0110",
                        "Invalid response=" + response.toXML());
            }
        } catch (NotConnectedException nc) {
            throw new HubNotConnectedException(nc, this);
        } catch (NullPointerException npe) {
            throw new HubNotConnectedException(npe, this);
        } catch (JsonException je) {
            resp = new HarmonyMessage("E0110",
                    "Exception sending packet = " + je.getMessage());
            je.printStackTrace();
        }

        // Releases the collector so that later packets with this ID are no longer queued for it.
        resultCollector.cancel();

        return resp;
    }


    /**
     * Schedules the first ping PING_INTERVAL ms from now, but only when a connection and a handler
     * both exist.
     */
    @Override
    public void startPing() {
        Logger.debug(TAG, "startPing", "starting ping ");
        if (conn != null && pingHandler != null) {
            pingHandler.postDelayed(mPinger, PING_INTERVAL);
        }
    }


    @Override
    public void stopPing() {
        Logger.debug(TAG, "stopPing", "In");
        if (pingHandler != null)
            pingHandler.removeCallbacks(mPinger);
    }

    /**
     * Each run sends a Ping and waits PING_RESPONSE_TIMEOUT ms for the reply with its ID, then
     * schedules itself again; if pingHandler is null it returns without rescheduling, which ends
     * the loop. A missing reply gets one fallback pingServer check; only if that fails too is the
     * connection dropped with PingFailedException "1000".
     */
    private Runnable mPinger = new Runnable() {
        @Override
        public void run() {
            Exception e = null;
            try {
                if (pingHandler != null) {
                    //do ping
                    Ping ping = new Ping(mConnectionJid);
                    XMPPConnection xmppConn = conn;
                    PacketIDFilter filter = new PacketIDFilter(ping.getPacketID());
                    PacketCollector resultCollector = xmppConn.createPacketCollector(filter);
                    conn.sendPacket(ping);
                    resultCollector.nextResultOrThrow(PING_RESPONSE_TIMEOUT);
                    pingHandler.postDelayed(this, PING_INTERVAL);
                }
                return;
            } catch (NotConnectedException e1) {
                Logger.debug(TAG, "mPinger", "NotConnectedEXception");
                e = e1;
            } catch (XMPPErrorException e1) {
                e = e1;
            } catch (NullPointerException e1) {
                // A NullPointerException counts as a lost connection only when conn has already
                // been cleared; otherwise it is rethrown.
                if (conn != null) {
                    throw e1;
                }
                e = e1;
            } catch (NoResponseException nsme) {
                // no ping reply: try the server once more before giving up
                if (pingServer()) {
                    if (pingHandler != null) {
                        pingHandler.postDelayed(this, PING_INTERVAL);
                    }
                    nsme.printStackTrace();
                    return;
                }
                com.garnelix.harmonyhub.sdk.Logger.debug("XMPPTransport.pingLstnr", "pingFailed 2nd time", "In");

                e = new PingFailedException("1000", "Connection Lost");
                nsme.printStackTrace();
                doDisconnect(true, e);
                return;
            }
            e.printStackTrace();
            doDisconnect(true, e);
        }

        // Returns false when there is no connection or when the PingManager ping throws for any
        // reason.
        private boolean pingServer() {
            boolean ret = false;
            try {
                if (conn != null) {
                    PingManager pm = PingManager.getInstanceFor(conn);
                    ret = pm.pingMyServer(true);
                }
            } catch (Exception e) {
                ret = false;
            }

            return ret;
        }
    };


    /**
     * Smack delivers packets on its own thread; each OaIQ is posted to pingHandler, so
     * processXMPPPacket runs one reply at a time on the same thread as the pinger.
     */
    final PacketListener plIQ = new PacketListener() {
        @Override
        public void processPacket(Packet packet) {
            if (!(packet instanceof OaIQ)) {
                return;
            }
            final OaIQ respIQ = (OaIQ) packet;

            Logger.debug("XMPPTransport.plIQ", "processPacket", "response=" + respIQ.toXML());
            pingHandler.post(new Runnable() {
                @Override
                public void run() {
                    processXMPPPacket(respIQ);
                }
            });
        }
    };

    /**
     * Takes only Message packets that carry an EventMessageExtension, parses its body with
     * parseResponse and forwards it with the event type through sendEvent.
     */
    final PacketListener plEvent = new PacketListener() {

        @Override
        public void processPacket(Packet packet) {
            if (packet == null) {
                return;
            }
            if (packet instanceof Message) {
                Message respIQ = (Message) packet;
                PacketExtension pack = respIQ.getExtension(PXF_ELEMENT, PXF_NAMESPACE);
                if (pack == null || !(pack instanceof EventMessageExtension)) {
                    return;
                }
                EventMessageExtension event = (EventMessageExtension) pack;

                JsonObject jsonEvent = parseResponse(event.getBody());
                sendEvent(event.getType(), jsonEvent);
            }
        }
    };

    static {

        // Runs once when the class loads and sets Smack's default reply timeout to 60000 ms for
        // calls made without their own timeout; the check rejects a value of zero or less.
        int timeout = DEFAUTL_REQUEST_TIMEOUT;
        if (timeout <= 0) {
            throw new IllegalArgumentException();
        }
        SmackConfiguration.setDefaultPacketReplyTimeout(timeout);

        // SmackAndroid is initialised only if an SDK context already exists when this class is
        // loaded.
        if (SDKManager.getContext() != null) {
            SmackAndroid.init(SDKManager.getContext());
        }

        // Makes Smack build an OaIQ for each "oa" IQ in this namespace, which is what plIQ's
        // PacketTypeFilter and instanceof check rely on.
        ProviderManager.addIQProvider(IQ_PROVIDER, PXF_NAMESPACE, new IQProvider() {

            @Override
            public IQ parseIQ(XmlPullParser parser)
                    {
                return new OaIQ(parser);
            }
        });
        // Makes Smack build an EventMessageExtension for "event" elements in this namespace, which
        // plEvent requires before it forwards an event.
        ProviderManager.addExtensionProvider(PXF_ELEMENT, PXF_NAMESPACE,
                new PacketExtensionProvider() {
                    @Override
                    public PacketExtension parseExtension(XmlPullParser parser)
                            throws IOException, XmlPullParserException {
                        return new EventMessageExtension(parser);
                    }
                });
    }


}
