/*
 * Talks to a hub over HTTP POST at the hub's address on port 8088, with each command sent as a
 * JSON object and answered synchronously. connect checks the discovery result, builds the host URL
 * and starts a daemon looper thread that owns a Handler. It then sends a pairing request through
 * request() and compares the returned serverIdentity with the expected hub UID. sendRequest runs
 * request() on a new thread per call and reports to a callback. The request counter, the host and
 * the handler are shared state. shutdown posts a cleanup task to that handler, which stops the
 * looper thread.
 */
package com.garnelix.harmonyhub.sdk.core.transport;

import android.net.http.AndroidHttpClient;
import android.os.Handler;
import android.os.Looper;

import com.garnelix.harmonyhub.sdk.HarmonyMessage;
import com.garnelix.harmonyhub.sdk.HubInfo;
import com.garnelix.harmonyhub.sdk.IRequestCallback;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.Request;
import com.garnelix.harmonyhub.sdk.RequestConfig;
import com.garnelix.harmonyhub.sdk.TransportConfig;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HttpTransport is used to establish a HTTP connection to the Hub and then
 * communicate with it. HTTP transports do not support events and do not
 * reconnect automatically.
 */
public class HTTPTransport extends BaseTransport {

    /**
     * Timeout used as the packet timeout of this transport
     */
    private static final int DEFAUTL_REQUEST_TIMEOUT = 10000;

    private static final long HTTP_PORT = 8088;

    private static final String REQUEST_MIME_PAIR = "vnd.logitech.connect/vnd.logitech.pair";

    /**
     * Holds the looper thread's default name, captured before it is renamed, so that cmdCleanup
     * can restore it.
     */
    private String threadName = "";

    private String host = null;

    /**
     * Incremented once per request() call and sent as the JSON "id", so the first request carries
     * id 1.
     */
    private long reqId = 0;

    /**
     * Creates the HTTP transport and its default configuration.
     * 
     * @param transportType
     *            When initializing the HttpTransport set this value to HTTP or
     *            XMPP
     */
    public HTTPTransport(String transportType) {
        // Either name is accepted, compared case-insensitively, but the TransportType attribute is
        // always recorded as "HTTP".
        if (!transportType.equalsIgnoreCase("XMPP") && !transportType.equalsIgnoreCase("HTTP")) {
            throw new TransportException("E2001", "Wrong TransportType. Please create the correct Transport implementation");
        }

        attributes = new HashMap<String, Object>();
        attributes.put("TransportType", "HTTP");
        attributes.put("Latency", 1000);
        attributes.put("AutoReconnect", false);
        attributes.put("SupportEvents", false);
        attributes.put("SupportedAPI", "HBUS");

        connConfig = new TransportConfig();
        connConfig.connectionTimeout = 20000;
        connConfig.requestTimeout = 10000;

        defaultReqConfig = new RequestConfig();
        defaultReqConfig.requestTimeout = connConfig.requestTimeout;
        defaultReqConfig.expectNoResult = false;
    }

    @Override
    public String getConnectionType() {
        return null;
    }

    @Override
    public HarmonyMessage getResponseAfterChallenge(HarmonyMessage hubResponse) throws JSONException {
        return null;
    }

    @Override
    public boolean connect(HubInfo hubInfo) {
        Logger.debug("HTTPTransport", "connect", "in");
        // Only "Wi-Fi" or "IP" discovery results, in any letter case, carry an address this
        // transport can use; anything else throws E2002.
        if (!hubInfo.getDiscoveryType().equalsIgnoreCase("Wi-Fi") && !hubInfo.getDiscoveryType().equalsIgnoreCase("IP")) {
            throw new TransportException("E2002", "DiscoveryResult (" + hubInfo.getDiscoveryType()
                    + ") is not compatible with HttpTransport (TransportType=HTTP). Please provide correct discovery result.");
        }
        if (hubInfo.getHostAddress() == null || hubInfo.getHostAddress().isEmpty()) {
            throw new TransportException("E2002", "Host Address (IP) is null or empty. Please provide correct discovery result.");
        }

        host = "http://" + hubInfo.getHostAddress() + ":" + HTTP_PORT;
        this.hubInfo = hubInfo;

        // Start a looper thread that owns the handler, so that the connection
        // can be cleaned up on shutdown

        if (handler == null) {
            // Created only when no handler exists yet. The Handler is assigned inside run() on the
            // new thread, so it appears only after that thread has prepared its Looper.
            Thread tXMPPLooper = new Thread() {
                @Override
                public void run() {
                    Logger.debug("HttpTransport.connect().tHttpLooper", "run", "in");
                    Looper.prepare();
                    handler = new Handler();
                    Looper.loop();
                }
            };

            // A daemon thread, so it does not keep the process alive on its own.
            tXMPPLooper.setDaemon(true);
            threadName = tXMPPLooper.getName();
            tXMPPLooper.setName("Http Connection to " + hubInfo.getHostAddress());
            tXMPPLooper.start();
        }

        // Send a dummy pairing request to verify if this IP address really
        // refers to a hub
        HarmonyMessage result = this.request(new Request(getConnectionType(), REQUEST_MIME_PAIR, -100), null);
        if (result.isSuccess) {
            // Now we are sure that hub is reachable. Check if identity in
            // discoveryInfo matches with the response
            try {
                String userName = result.data.getString("serverIdentity");
                String hubUID = hubInfo.getUID();
                // An empty or null expected UID accepts any hub. Otherwise the reported
                // serverIdentity must match it, ignoring letter case.
                if (hubUID != null && !hubUID.isEmpty() && !hubUID.equalsIgnoreCase(userName)) {
                    // We have received a response from a different hub then
                    // what was expected
                    sendError(new TransportException("E0112", "Expected to connect to hub with UID=" + hubUID
                            + ", but found another hub with UID=" + userName), false);
                    isConnected = false;
                } else {
                    isConnected = true;
                }
            } catch (JSONException e) {
                Logger.error("HTTPTransport", "connect", "Error extracting identity", e);
                isConnected = false;
            }
        } else {
            isConnected = false;
        }
        // No separate authentication step exists over HTTP, so authentication simply follows the
        // connection result.
        isAuthenticated = isConnected;
        return isConnected;
    }

    @Override
    public void disconnect() {
        Logger.debug("HTTPTransport", "disconnect", "in");
        isConnected = false;
        isAuthenticated = false;
        if (connObserver != null) {
            // Observers are told the connection closed even though each HTTP request was already
            // independent.
            connObserver.onConnectionClosed(0);
        }
        if (handler != null) {
            // The looper thread keeps running after a disconnect; the new name marks it as waiting
            // for shutdown.
            handler.getLooper().getThread().setName("Http Connection to " + hubInfo.getHostAddress() + " is dangling. Call shutdown.");
        }
    }

    @Override
    public void shutdown() {
        Logger.debug("HTTPTransport", "shutdown", "in");
        // Disconnect runs first so the flags are cleared and observers notified before the looper
        // is stopped.
        disconnect();
        if (handler != null) {
            handler.post(cmdCleanup);
        }
    }

    @Override
    public boolean reconnect(HubInfo hubInfo) {
        Logger.debug("HTTPTransport", "reconnect", "in");
        // Runs connect again with full validation and a fresh pairing check, reusing the looper
        // thread if the handler still exists.
        return connect(hubInfo);
    }

    @Override
    public void sendRequest(IRequestCallback reqObserver, Request req) {
        sendRequest(reqObserver, req, getRequestConfig());
    }

    @Override
    public void sendRequest(final IRequestCallback reqObserver, final Request req, final RequestConfig reqConfig) {
        // Each call gets its own thread, so the callback runs on that worker thread, not on the
        // caller's or the looper's.
        Thread tHandleMsg = new Thread() {
            @Override
            public void run() {
                String name = Thread.currentThread().getName();
                Thread.currentThread().setName("HttpTransport.sendRequest");
                doSendRequest(reqObserver, req, reqConfig);
                Thread.currentThread().setName(name);
            }
        };
        tHandleMsg.start();
    }

    /**
     * Internal helper function
     * 
     * @param reqObserver
     *            request observer
     * @param req
     *            request containing request details
     * @param reqConfig
     *            config
     */
    private void doSendRequest(IRequestCallback reqObserver, Request req, RequestConfig reqConfig) {
        HarmonyMessage result = request(req, reqConfig);
        // With a null observer the request is still sent but its result is dropped.
        if (reqObserver != null) {
            if (result.isSuccess) {
                reqObserver.onComplete(req.getEvent(), result);
            } else {
                reqObserver.onError(req.getEvent(), result);
            }
        }
    }

    @Override
    public HarmonyMessage request(Request req, RequestConfig reqConfig) {
        if (reqConfig == null) {
            reqConfig = getRequestConfig();
        }

        AndroidHttpClient conn = AndroidHttpClient.newInstance("Nebula V/1.0");
        // The same request timeout, in milliseconds and cast to int, bounds both connection setup
        // and each socket read.
        HttpConnectionParams.setConnectionTimeout(conn.getParams(), (int) reqConfig.requestTimeout);
        HttpConnectionParams.setSoTimeout(conn.getParams(), (int) reqConfig.requestTimeout);
        HttpPost httpPostRequest = new HttpPost(host);
        httpPostRequest.setHeader("Origin", "http//:localhost.hub.example");
        httpPostRequest.setHeader("Accept", "application/json");
        httpPostRequest.setHeader("Accept-Charset", "utf-8");
        httpPostRequest.setHeader("Content-Type", "application/json");

        // Incremented before the JSON is built, so a request that fails to encode still uses up an
        // id.
        reqId++;

        String requestData = null;
        HarmonyMessage result;
        try {
            // The command is inserted by plain string concatenation. A request type containing a
            // quote makes this parse fail and returns E0114. For id 5 and type "t" the text is
            // {"id":5,"cmd":"t","params":null}, and params is replaced below when the request has
            // data.
            JSONObject jReq = new JSONObject("{\"id\":" + reqId + ",\"cmd\":\"" + req.getRequestType() + "\",\"params\":null}");
            JSONObject jData = req.getDataAsJSON();
            if (jData != null) {
                jReq.put("params", jData);
            }
            requestData = jReq.toString();

            if (requestData != null) {
                // Non-ASCII characters are escaped before being wrapped in the entity; the
                // response is decoded with the matching helper.
                requestData = Utils.encodeNonAsciiCharacters(requestData.toString());
                StringEntity requestEntity = new StringEntity(requestData);
                httpPostRequest.setEntity(requestEntity);
            }
        } catch (JSONException e) {
            // The client is closed on every early return so that no client instance is left open.
            if (conn != null) {
                conn.close();
            }
            result = new HarmonyMessage("E0114", "Error encoding request as JSON. " + e.getMessage());
            return result;
        } catch (UnsupportedEncodingException e) {
            if (conn != null) {
                conn.close();
            }
            result = new HarmonyMessage("E0114", "Error encoding request as HTTP Post. " + e.getMessage());
            return result;
        }

        // The id is recorded on the request only after encoding succeeded.
        req.setRequestID(String.valueOf((reqId)));

        Logger.debug("HTTPTransport", "request", "request=" + requestData);

        try {
            HttpResponse response = conn.execute(httpPostRequest);
            HttpEntity responseEntity = response.getEntity();
            int statusCode = response.getStatusLine().getStatusCode();

            // Any status other than 200 becomes E0110 without reading the body.
            if (statusCode == 200) /* SUCCESS IN COMMUNICATION */ {
                String responseString = Utils.decodeNonAsciiCharacters(EntityUtils.toString(responseEntity));
                Logger.debug("HTTPTransport", "request", "response=" + responseString);
                JSONObject jResp = new JSONObject(responseString);
                // A response without errorCode is taken as "200" and a missing msg as empty; data
                // may be null when absent.
                result = new HarmonyMessage(jResp.optJSONObject("data"), jResp.optString("errorCode", "200"), jResp.optString("msg", ""));
            } else {
                result = new HarmonyMessage("E0110", "Exception sending request");
            }
        } catch (ConnectTimeoutException ce) {
            result = new HarmonyMessage("E0102", "Request timedout." + ce.getMessage());
        } catch (ParseException pe) {
            result = new HarmonyMessage("E0110", "Exception parsing response." + pe.getMessage());
        } catch (IOException ie) {
            result = new HarmonyMessage("E0110", "Exception sending request." + ie.getMessage());
        } catch (JSONException e) {
            result = new HarmonyMessage("E0110", "Error decoding response. " + e.getMessage());
        } catch (Exception e) {
            result = new HarmonyMessage("E0110", "Error executing request." + e.getMessage());
        }

        if (conn != null) {
            conn.close();
        }

        return result;
    }

    @Override
    protected long getPacketTimeout() {
        // A fixed 10000 ms that does not follow changes to connConfig or to the request config.
        return DEFAUTL_REQUEST_TIMEOUT;
    }

    /**
     * Quits the looper thread that owns the handler and releases the handler.
     */
    private final Runnable cmdCleanup = new Runnable() {
        // Runs on the looper thread itself after being posted by shutdown. It restores the
        // thread's original name, ends Looper.loop() and clears the handler so that a later
        // connect starts a fresh thread.
        public void run() {
            if (handler != null) {
                Thread.currentThread().setName(threadName);
                Logger.debug("HttpTransport.cmdCleanup", "run", "looper closed");
                handler.getLooper().quit();
            }
            handler = null;
        }
    };
}
