/*
 * Carries hub requests and events over a WebSocket. makeConnection opens the socket and blocks
 * until onOpen, onClose or onError hands a status message through the shared SynchronousQueue; for
 * connection type 201 it then sends a ping that may lead to a challenge. request sends one message
 * and blocks on the same queue, while sendRequest registers the request with connManager and lets
 * processMessage route the reply to its observer by id. Incoming text frames and Base64 fragments
 * are parsed into JSON and sorted into the synchronous reply, observer replies and unsolicited
 * events. mHarmonyWebSocket, mSynchronousRequest, mMessageQueue and isConnected are shared between
 * calling threads and the socket thread; onClose, onError and shutdown reset them, and a
 * Handler-driven pinger keeps the link alive between startPing and stopPing.
 */
package com.garnelix.harmonyhub.sdk.core.transport;

import android.text.TextUtils;
import android.util.Log;

import com.garnelix.harmonyhub.common.AppUtils;
import com.garnelix.harmonyhub.exception.HubNotConnectedException;
import com.garnelix.harmonyhub.sdk.HarmonyMessage;
import com.garnelix.harmonyhub.sdk.HubInfo;
import com.garnelix.harmonyhub.sdk.IRequestCallback;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.Request;
import com.garnelix.harmonyhub.sdk.RequestConfig;
import com.garnelix.harmonyhub.sdk.RequestInfo;
import com.garnelix.harmonyhub.sdk.TransportConfig;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.channels.NotYetConnectedException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import json.JsonException;
import json.JsonObject;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_17;

import org.java_websocket.exceptions.InvalidHandshakeException;
import org.java_websocket.exceptions.WebsocketNotConnectedException;

import org.java_websocket.framing.Framedata;
import org.java_websocket.framing.Framedata.Opcode;
import org.java_websocket.framing.FramedataImpl1;

import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshake;

import android.util.Base64;

/**
 * Transport of type 102: the constructor rejects any other type, and getTrasnportType reports the
 * same value.
 */
public class WebSocketTransport extends BaseTransport {

    /**
     * Draft_17 variant that keeps the server's handshake response, so onClose can report the HTTP
     * status of a failed upgrade. copyInstance returns this object instead of a new one, so any
     * copy the library asks for shares the recorded response that getResponse later reads.
     */
    public class HarmonyDraft extends Draft_17 {

        private ServerHandshake mResponse;

        /**
         * Private, so only this transport creates drafts; both makeConnection overloads give each
         * new socket its own draft.
         */
        private HarmonyDraft() {
        }

        @Override
        public Draft.HandshakeState acceptHandshakeAsClient(ClientHandshake request, ServerHandshake response) throws InvalidHandshakeException {
            Logger.debug("HarmonyDraft", "acceptHandshakeAsClient", "Inside HarmonyDraft.acceptHandshakeAsClient");
            // Stored before the superclass validates the reply, so a rejected upgrade still leaves
            // its status code and message for onClose.
            mResponse = response;
            return super.acceptHandshakeAsClient(request, response);
        }

        /**
         * Null until a handshake reply has arrived, which onClose checks before reading it.
         */
        public ServerHandshake getResponse() {
            return mResponse;
        }

        @Override
        public Draft copyInstance() {
            return this;
        }
    }

    /**
     * Client whose callbacks run on the library's socket thread and write the outer transport's
     * shared state. Most callbacks return early once the outer mHarmonyWebSocket field has been
     * cleared by shutdown or an earlier close or error.
     */
    public class HarmonyWebSocket extends WebSocketClient {

        private HarmonyDraft mDraft;
        /**
         * Collects decoded fragment text until a frame with fin set completes the message;
         * onFragment empties it after each complete message.
         */
        private StringBuilder mMessageBuffer = new StringBuilder();

        public HarmonyWebSocket(URI serverUri, HarmonyDraft draft, Map<String, String> headers, int connectTimeout) {
            super(serverUri, draft, headers, connectTimeout);
            this.mDraft = draft;
        }

        /**
         * Opens the TCP connection itself with the TIMEOUT of 10000 ms and wraps it in TLS with
         * the default factory. It completes the handshake and checks the certificate against the
         * host with the default HostnameVerifier, because a socket made by createSocket does not
         * check the hostname on its own. A URI without a port reports -1, so 443 is used. It must
         * run before connect(), which then uses this socket.
         */
        public void setSslSocket() throws IOException {
            SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
            String host = getURI().getHost();
            int port = getURI().getPort() == -1 ? 443 : getURI().getPort();
            Socket plain = new Socket();
            plain.connect(new InetSocketAddress(host, port), TIMEOUT);
            SSLSocket socket = (SSLSocket) factory.createSocket(plain, host, port, true);
            socket.setSoTimeout(SOCKET_TIMEOUT);
            socket.startHandshake();
            if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, socket.getSession())) {
                socket.close();
                throw new SSLPeerUnverifiedException("Hostname verification failed for " + host);
            }
            // Installed through the outer field, which at the call site is this object, assigned
            // just before the call.
            mHarmonyWebSocket.setSocket(socket);
        }

        /**
         * Routes one parsed message: a message with an id is a reply, and one without an id is an
         * event. A missing code counts as 200, and a non-string code is turned into its
         * String.valueOf text so it can be compared with the string constants. The message text is
         * taken from "msg" when present; otherwise it is "OK" for 200 and "ERROR" for any other
         * code.
         */
        private void processMessage(JsonObject jsonObject) throws InterruptedException {
            JsonObject data = null;
            if (jsonObject.has(DATA)) {
                Object dataObj = jsonObject.get(DATA);
                if (dataObj instanceof JsonObject) {
                    data = (JsonObject) dataObj;
                }
            }
            if (jsonObject.has(ID)) {
                String statusCode = STATUS_CODE_OK;
                if (jsonObject.has(RESPONSE_CODE)) {
                    Object codeVal = jsonObject.get(RESPONSE_CODE);

                    if (String.class.isInstance(codeVal)) {
                        statusCode = (String) codeVal;
                    } else {
                        statusCode = String.valueOf(codeVal);
                    }
                }

                String errMsg = "OK";
                if (jsonObject.has(STATUS_MESSAGE)) {
                    errMsg = jsonObject.getStringValue(STATUS_MESSAGE);
                } else if (!STATUS_CODE_OK.equals(statusCode)) {
                    errMsg = "ERROR";
                }
                String messageId = jsonObject.getStringValue(ID);

                HarmonyMessage message = new HarmonyMessage(data, statusCode, errMsg);

                // Replies that arrive while the socket is closing are dropped; a blocked
                // synchronous caller is released by onClose instead.
                if (mHarmonyWebSocket != null && mHarmonyWebSocket.isClosing()) {
                    return;
                }

                // A reply whose id matches the blocked request is handed over with put(), which
                // holds this socket thread until the waiting thread takes it. Every other reply
                // goes to the observer that connManager keeps under the same id.
                if (mSynchronousRequest != null && messageId.equals(mSynchronousRequest.getRequestID())) {
                    mMessageQueue.put(message);
                } else {
                    // The code is read back from the message, so the branches below compare the
                    // value the observer will also see.
                    statusCode = message.statusCode;
                    RequestInfo reqInfo = connManager.getRequestInfo(messageId);

                    if (reqInfo != null) {
                        // When connManager consumes the reply as a security case, no observer is
                        // called and the request's timeout is not removed here.
                        if (connManager.handleSecurityException(reqInfo, message)) {
                            return;
                        }

                        if (reqInfo.requestObserver != null) {

                            // Codes 100 and 200.2 are progress and return early, leaving the
                            // request and its timeout in place for later replies; 200 and 200.1
                            // complete the request; 5504 is raised as error E0102 and returns;
                            // every other code goes to onError.
                            if (STATUS_CODE_CONTINUE.equals(statusCode)) {
                                reqInfo.requestObserver.onProgress(reqInfo.request.getEvent(), message);
                                return;

                            } else if (STATUS_CODE_OK.equals(statusCode)) {
                                reqInfo.requestObserver.onComplete(reqInfo.request.getEvent(), message);

                            } else if (statusCode.equals("200.2")) {
                                reqInfo.requestObserver.onProgress(reqInfo.request.getEvent(), message);
                                return;

                            } else if (STATUS_CODE_CHALLENGE_OK.equals(statusCode)) {
                                reqInfo.requestObserver.onComplete(reqInfo.request.getEvent(), message);

                            } else if (REQUEST_TIMED_OUT.equals(statusCode)) {

                                if (mHarmonyWebSocket!=null)
                                    Log.i(TAG, "closing; "+mHarmonyWebSocket.isClosing()+
                                             " closed: "  +mHarmonyWebSocket.isClosed()+
                                             " isopen: " + mHarmonyWebSocket.isOpen());
                                connManager.raiseError("E0102", "Request timeout occurred", reqInfo);
                                return;
                            } else {
                                // For 505 the hub log is triggered unless the text is exactly
                                // "Bluetooth device not reachable"; other codes ask
                                // AppUtils.isLoggingRequired. Exceptions from these log triggers
                                // are swallowed so the observer still receives onError.
                                try{
                                    if (STATUS_CODE_505.equals(statusCode)) {
                                        if (!"Bluetooth device not reachable".equals(errMsg)) {
                                            connManager.triggerHubLog();
                                        }
                                    } else if (AppUtils.isLoggingRequired(statusCode)) {
                                        connManager.triggerHubLog();
                                    }
                                } catch (Exception e) {}
                                reqInfo.requestObserver.onError(reqInfo.request.getEvent(), message);
                            }
                            // Reached only after onComplete or onError; the progress, timeout and
                            // security paths return before this point.
                            connManager.removeRequestTimeout(messageId);
                        }
                    }
                }
            } else {
                // Event
                if (connManager == null)
                    return;

                // An unsolicited message: its "type" and its data go to connManager. The data is
                // null when "data" is missing or is not an object.
                String eventType = jsonObject.getStringValue(MESSAGE_TYPE);
                connManager.onEventReceived(eventType, data);
            }
        }

        @Override
        public void onClose(int code, String reason, boolean arg2) {
            Logger.debug("WebSocketTransport.HarmonyWebSocket", "onClose", "reason");
            // Returns when the outer field is already null, as it is after shutdown or an earlier
            // onClose or onError, so failures are not reported twice.
            if (mHarmonyWebSocket == null)
                return;
            stopPing();
            String statusCode = STATUS_CODE_ERROR;
            try {
                if (isConnected == false && mDraft != null
                        && mDraft.getResponse() != null) {
                    // The short HTTP status becomes text here; for example, 403 becomes "403",
                    // which makeConnection then treats as a failed connect.
                    statusCode = "" + (int) mDraft.getResponse().getHttpStatus();
                    reason = mDraft.getResponse().getHttpStatusMessage();
                }
                isConnected = false;
                // A blocked synchronous caller is woken with the close message; without it,
                // makeConnection or request would wait on take() forever. A caller that has just
                // taken its reply is gone by then, so the hand-over waits a second at most.
                if (mMessageQueue != null && mSynchronousRequest != null) {
                    mMessageQueue.offer(new HarmonyMessage(statusCode,
                            "Websocket closed with error code: " + statusCode + " & reason: " + reason), 1, TimeUnit.SECONDS);
                    // While a caller waits, the failure is reported even for close code 1000; with
                    // no waiter, only an abnormal close code reaches connManager as an error.
                    connManager.sendError(new PingFailedException(statusCode, reason));
                } else if (code != 1000) {
                    connManager.sendError(new PingFailedException(statusCode, reason));
                }
            } catch (InterruptedException e) {
                Logger.error("WebSocketTransport.HarmonyWebSocket", "onClose", "Unable to put request in the queue. " + e.getMessage(), e);
                connManager.sendError(new PingFailedException(STATUS_CODE_ERROR, "WebSocketTransport.HarmonyWebSocket:onClose Unable to put request in the queue. " +
                        e.getMessage()));
            } catch (Exception e) {
                Logger.error("WebSocketTransport.HarmonyWebSocket", "onClose", "Unable to put request in the queue. " + e.getMessage(), e);
                connManager.sendError(new PingFailedException(STATUS_CODE_ERROR, "WebSocketTransport.HarmonyWebSocket:onClose Unable to put request in the queue. " +
                        e.getMessage()));
            }
            // A normal close (1000) drops queued requests quietly; any other code fails each
            // pending request with the derived status and reason.
            if (code != 1000) {
                connManager.removeAllRequest(statusCode, reason);
            } else {
                connManager.clearRequestQueue();
            }
            // Clearing these fields marks the transport as disconnected: isClosed then reports
            // true, and later callbacks stop at the null check.
            pingHandler = null;
            mHarmonyWebSocket = null;
        }

        @Override
        public void onError(Exception arg0) {
            Logger.debug("WebSocketTransport.HarmonyWebSocket", "onError", "ex=" + (arg0 == null ? "null" : arg0.getMessage()));
            if (mHarmonyWebSocket == null)
                return;

            isConnected = false;
            stopPing();
            String reason = "Websocket onError";
            if (arg0 != null)
                reason = arg0.getMessage();

            try {
                if (mMessageQueue != null && mSynchronousRequest != null) {
                    mMessageQueue.offer(new HarmonyMessage(STATUS_CODE_ERROR, reason), 1, TimeUnit.SECONDS);
                    connManager.sendError(new PingFailedException(STATUS_CODE_ERROR, reason));
                } else {
                    connManager.sendError(new PingFailedException(STATUS_CODE_ERROR, reason));
                }
            } catch (InterruptedException e) {
                Logger.error("WebSocketTransport.HarmonyWebSocket", "onError", "Unable to put request in the queue. " + e.getMessage(), e);
                connManager.sendError(new PingFailedException(STATUS_CODE_ERROR, "WebSocketTransport.HarmonyWebSocket:onError Unable to put request in the queue. " +
                        e.getMessage()));
            } catch (Exception e) {
                Logger.error("WebSocketTransport.HarmonyWebSocket", "onError", "Unable to put request in the queue. " + e.getMessage(), e);
                connManager.sendError(new PingFailedException(STATUS_CODE_ERROR, "WebSocketTransport.HarmonyWebSocket:onError Unable to put request in the queue. " +
                        e.getMessage()));
            }

            connManager.removeAllRequest(STATUS_CODE_ERROR, reason);
            pingHandler = null;
            mHarmonyWebSocket = null;
        }

        @Override
        public void onFragment(Framedata frag) {
            Logger.debug("WebSocketTransport.HarmonyWebSocket", "onFragment", "in");
            if (mHarmonyWebSocket != null && mHarmonyWebSocket.isClosing()) {
                return;
            }

            // array() gives the buffer's whole backing array, and the bytes are read in the
            // platform default charset.
            String text = new String(frag.getPayloadData().array());
            String decoded64 = new String(Base64.decode(text, Base64.DEFAULT));
            mMessageBuffer.append(decoded64);
            if (frag.isFin()) {
                try {
                    JsonObject jsonObj = new JsonObject(mMessageBuffer.toString());
                    processMessage(jsonObj);
                } catch (JsonException e) {
                    Logger.error("WebSocketTransport.HarmonyWebSocket", "onFragment", "Unexpected error occured. " + e.getMessage(), e);
                } catch (InterruptedException e) {
                    Logger.error("WebSocketTransport.HarmonyWebSocket", "onFragment", "Unable to put request in the queue. " + e.getMessage(), e);
                } catch (Exception e) {
                    Logger.error("WebSocketTransport.HarmonyWebSocket", "onFragment", "Unable to put request in the queue. " + e.getMessage(), e);
                } finally {
                    // The buffer is cleared whether or not the message parsed, so its text is
                    // never prefixed to the next message.
                    mMessageBuffer.setLength(0);
                    mMessageBuffer.trimToSize();
                }
            }
        }

        @Override
        public void onMessage(String message) {
            if (mHarmonyWebSocket.isClosing()) {
                return;
            }
            Logger.debug("WebSocketTransport.HarmonyWebSocket", "onMessage", "message=", null);
            try {
                JsonObject jsonObj = new JsonObject(message);
                processMessage(jsonObj);

            } catch (JsonException e) {
                Logger.error("WebSocketTransport.HarmonyWebSocket", "onMessage", "Unexpected error occured. " + e.getMessage(), e);
                try {
                    if (mMessageQueue != null && !mMessageQueue.isEmpty())
                        mMessageQueue.put(new HarmonyMessage(STATUS_CODE_ERROR, "Unexpected error occured. " + e.getMessage()));
                } catch (InterruptedException ex) {
                    Logger.error("WebSocketTransport.HarmonyWebSocket", "onMessage", "Unable to put request in the queue. " + ex.getMessage(), ex);
                }
            } catch (InterruptedException e) {
                Logger.error("WebSocketTransport.HarmonyWebSocket", "onMessage", "Unable to put request in the queue. " + e.getMessage(), e);
            } catch (Exception e) {
                Logger.error("WebSocketTransport.HarmonyWebSocket", "onMessage", "Unable to put request in the queue. " + e.getMessage(), e);
            }

        }

        @Override
        public void onOpen(ServerHandshake arg0) {
            Logger.debug("WebSocketTransport.HarmonyWebSocket", "onOpen", "in");
            try {
                mMessageQueue.put(new HarmonyMessage(STATUS_CODE_OK, "Connection successful"));

            } catch (InterruptedException e) {
                Logger.error("WebSocketTransport.HarmonyWebSocket", "onOpen", "Unable to put request in the queue. " + e.getMessage(), e);
            } catch (Exception e) {
                Logger.error("WebSocketTransport.HarmonyWebSocket", "onOpen", "Unable to put request in the queue. " + e.getMessage(), e);
            }
        }

    }

    private static final String TAG = "WebSocketTransport";
    private static final String STATUS_MESSAGE = "msg";
    /**
     * Reply code that processMessage, request and both makeConnection overloads treat as a request
     * timeout.
     */
    private static final String REQUEST_TIMED_OUT = "5504";

    private static final String STATUS_CODE_CONTINUE = "100";
    private static final String STATUS_CODE_OK = "200";
    /**
     * Status given to the messages this class builds for local failures. makeConnection accepts it
     * beside 200 as a settled connect result, but only 200 counts as connected.
     */
    private static final String STATUS_CODE_ERROR = "1000";
    private static final String STATUS_CODE_CHALLENGE_OK = "200.1";
    private static final String STATUS_CODE_401 = "401";
    private static final String STATUS_CODE_401_3 = "401.3";
    private static final String STATUS_CODE_401_4 = "401.4";
    private static final String STATUS_CODE_506 = "506";
    private static final String STATUS_CODE_505 = "505";

    /**
     * Request type used for the ping that follows a successful connect for connection type 201.
     */
    private static final String PING = "connect.ping";
    /**
     * Connection type given at construction; 201 adds the Authorization header and the
     * post-connect ping and challenge.
     */
    private int mConnectionType;
    /**
     * In milliseconds: the TCP and client connect timeout, also reported by getPacketTimeout.
     */
    private static final int TIMEOUT = 10000;

    private static final String MESSAGE_TYPE = "type";
    private static final String ID = "id";
    private static final String DATA = "data";
    private static final String RESPONSE_CODE = "code";
    private String mThreadName = "";
    /**
     * The live socket, or null when disconnected; the socket callbacks test it to decide whether
     * they still matter.
     */
    private HarmonyWebSocket mHarmonyWebSocket;
    private String mWebsocketUri;
    /**
     * The request whose reply processMessage hands to a blocked thread instead of to an observer;
     * null when no thread waits.
     */
    private Request mSynchronousRequest;
    /**
     * Zero-capacity hand-over queue: each put waits for a matching take, so a message passes only
     * while a thread waits for it. It is created lazily and set to null by shutdown.
     */
    private SynchronousQueue<HarmonyMessage> mMessageQueue;
    /**
     * Read timeout, in milliseconds, on the TLS socket made by setSslSocket.
     */
    private static final int SOCKET_TIMEOUT = 60000;

    /**
     * Delay, in milliseconds, between WebSocket pings.
     */
    private static final int PING_INTERVAL = 45000;


    /**
     * Repeating task on pingHandler's looper: it sends one ping frame and schedules itself again
     * PING_INTERVAL later. It stops once the socket is gone or not open, or once the handler has
     * been cleared.
     */
    private Runnable mPinger = new Runnable() {
        @Override
        public void run() {
            if (mHarmonyWebSocket == null || !mHarmonyWebSocket.isOpen() || pingHandler == null)
                return;

            sendPing();
            try {
                if (pingHandler != null)
                    pingHandler.postDelayed(this, PING_INTERVAL);
            } catch (Exception e) {
                Logger.error(TAG, "mPinger", "Exception occurred while pingHandler calling postDelay method", e);
                e.printStackTrace();
            }
        }
    };

    /**
     * Accepts only transport type 102 and throws E2001 for anything else. It advertises event
     * support and sets a 20000 ms connection timeout and 3000 ms request timeouts.
     */
    public WebSocketTransport(int transportType, int connectionType) {
        super();

        if (transportType != 102) {
            throw new TransportException("E2001",
                    String.format("Wrong TransportType. Please create the transport of type %s", TAG));
        }
        mConnectionType = connectionType;

        attributes = new HashMap<String, Object>();
        attributes.put("TransportType", 102);
        attributes.put("Latency", 5000);
        attributes.put("SupportEvents", true);
        attributes.put("SupportedAPI", "HLAPI");

        connConfig = new TransportConfig();
        connConfig.connectionTimeout = 20000;
        connConfig.requestTimeout = 3000;

        defaultReqConfig = new RequestConfig();
        defaultReqConfig.requestTimeout = 3000;
        defaultReqConfig.expectNoResult = false;

        nativeTimeout = true;
    }

    /**
     * True unless a socket exists that is neither closed nor closing and is open, so a socket
     * still connecting also counts as closed.
     */
    @Override
    public boolean isClosed() {
        if (mHarmonyWebSocket == null || mHarmonyWebSocket.isClosed() || !mHarmonyWebSocket.isOpen()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public long getPacketTimeout() {
        return TIMEOUT;
    }

    @Override
    public boolean makeConnection(HubInfo hubInfo) {
        if (hubInfo == null)
            return false;

        boolean retVal = false;
        this.hubInfo = hubInfo;
        // An interrupted caller gets no new attempt, since take() would throw at once; it only
        // learns whether the present socket is open.
        if (Thread.currentThread().isInterrupted()) {
            Logger.debug(TAG, "makeConnection", "isInterrupted");
            if (mHarmonyWebSocket != null && mHarmonyWebSocket.isOpen()) {
                retVal = true;
            }
            return retVal;
        }

        mWebsocketUri = getWebSocketUri(hubInfo);
        hubInfo.setHubConnectingStartTime(Calendar.getInstance().getTimeInMillis());
        Logger.debug(TAG, "connect", "mWebsocketUri=", null);
        try {
            if (mMessageQueue == null)
                mMessageQueue = new SynchronousQueue<HarmonyMessage>();
            Map<String, String> mapForHeader = new HashMap<String, String>(1);


            if (201 == mConnectionType) {
                // For connection type 201 the refresh token goes into the handshake's
                // Authorization header.
                mapForHeader.put("Authorization", hubInfo.getRefreshToken());
            }

            URI uri = new URI(mWebsocketUri);
            if (mHarmonyWebSocket == null || !mHarmonyWebSocket.getURI().equals(uri)
                    || mHarmonyWebSocket.isClosed() || !mHarmonyWebSocket.isOpen() || !isConnected) {

                Log.i("test", "Created new web socket ");
                mHarmonyWebSocket = new HarmonyWebSocket(uri, new HarmonyDraft(), mapForHeader, TIMEOUT);
                // A new TLS socket is installed before connect(), with reads timing out after
                // SOCKET_TIMEOUT, 60000 ms. A plain ws:// URI (the hub on the local network) gets none.
                if (mWebsocketUri.startsWith("wss:"))
                    mHarmonyWebSocket.setSslSocket();
            }
            if (!mHarmonyWebSocket.isOpen()) {
                // The connect request is the waiter only when a take() follows: an open socket that
                // is reused leaves none behind for onClose or onError to put to.
                mSynchronousRequest = new Request("connect", -100);
                mSynchronousRequest.getRequestID();
                mHarmonyWebSocket.connect();
                // Blocks with no timeout of its own until onOpen sends 200, onClose sends a close
                // status, or onError sends 1000.
                HarmonyMessage message = mMessageQueue.take();
                String message_status = message.statusCode;

                // Any status other than 200 or 1000, such as a rejected handshake's HTTP status
                // passed on by onClose, returns false at once. A 1000 reply continues with
                // isConnected false and so also returns false.
                if (!STATUS_CODE_ERROR.equals(message_status) && !STATUS_CODE_OK.equals(message_status)) {
                    Logger.debug(TAG, "connect", "statuscode");
                    return false;
                }
                mSynchronousRequest = null;
                isConnected = STATUS_CODE_OK.equals(message_status);

                // Sends up to two pings, stopping early on any reply other than 5504 or 401.3. For
                // example, a first reply of 5504 and a second of 200 ends the loop with 200, and
                // the connection stands.
                if (201 == mConnectionType) {
                    if (isConnected) {
                        boolean is_bfcf = true;
                        int retry = 2;
                        while (retry > 0) {
                            Logger.debug(TAG, "makeConnection", "retry  " + retry);
                            if (mMessageQueue == null)
                                mMessageQueue = new SynchronousQueue<HarmonyMessage>();

                            mSynchronousRequest = new Request(PING, -100);
                            super.remoteConnection(mSynchronousRequest);
                            mSynchronousRequest.setAuthToken(hubInfo.getAuthToken());
                            // processMessage recognises the ping reply by mSynchronousRequest's id
                            // and hands it to the take() below.
                            mHarmonyWebSocket.send(mSynchronousRequest.getJsonRequest());
                            message = mMessageQueue.take();
                            is_bfcf = !(REQUEST_TIMED_OUT.equals(message.statusCode) || STATUS_CODE_401_3.equals(message.statusCode));
                            --retry;
                            if (is_bfcf) {
                                break;
                            }
                        }

                        // A ping that timed out on both tries reports E0113 and shuts the
                        // transport down.
                        if (REQUEST_TIMED_OUT.equals(message.statusCode)) {
                            connManager.sendError(new TransportException("E0113", "Unabled to pair with Hub"));
                            Logger.error(TAG, "connect",
                                    "Ping request timed out. Request: " + mSynchronousRequest.getRequestType(), new RuntimeException("Request timeout occurred"));
                            isConnected = false;
                            shutdown();
                        } else if (STATUS_CODE_401_3.equals(message.statusCode)) {
                            // Only a challenge result of 401.4 counts as failure; any other result
                            // leaves isConnected true from the connect step.
                            HarmonyMessage challenge_message = handleChallenge(null, mSynchronousRequest, message, true);
                            if (STATUS_CODE_401_4.equals(challenge_message.statusCode)) {
                                if (this.connManager != null) {
                                    this.connManager.triggerHubLog();
                                }
                                connManager.sendError(new TransportException("E0113", "Unabled to pair with Hub"));
                                Logger.error(TAG, "connect",
                                        "Failed challenge. Request: " + mSynchronousRequest.getRequestType(), new RuntimeException("Failed challenge"));
                                isConnected = false;
                                shutdown();
                            }
                        } else {
                            isConnected = true;
                        }
                        mSynchronousRequest = null;
                    }

                }
            }
            retVal = isConnected;


        } catch (Exception e) {
            Logger.error(TAG, "connect", "Connection failed due to unexpected reason. " + e.getMessage(), e);
            retVal = false;
        }
        return retVal;
    }

    /**
     * The address this transport connects to: the cloud's connect service.
     */
    protected String getWebSocketUri(HubInfo hubInfo) {
        String authUrl = hubInfo.getAuthBaseUrl();
        if (TextUtils.isEmpty(authUrl))
            return "wss://cloud.example/cloudapi/connect";
        return String.format("wss://%s/cloudapi/connect", authUrl);
    }

    @Override
    public boolean makeConnection(HubInfo hubInfo, String customBaseUrl, String refreshToken) {
        if (hubInfo == null)
            return false;
        boolean retVal = false;

        this.hubInfo = hubInfo;

        if (TextUtils.isEmpty(customBaseUrl))
            mWebsocketUri = "wss://cloud.example/cloudapi/connect";
        else
            mWebsocketUri = String.format("wss://%s/cloudapi/connect", customBaseUrl);

        Logger.debug(TAG, "connect", "mWebsocketUri=", null);
        try {
            mSynchronousRequest = new Request("connect", -100);
            mSynchronousRequest.getRequestID();
            if (mMessageQueue == null)
                mMessageQueue = new SynchronousQueue<HarmonyMessage>();
            Map<String, String> mapForHeader = new HashMap<String, String>(1);


            if (201 == mConnectionType) {
                mapForHeader.put("Authorization", refreshToken);
            }

            URI uri = new URI(mWebsocketUri);
            mHarmonyWebSocket = new HarmonyWebSocket(uri, new HarmonyDraft(), mapForHeader, TIMEOUT);
            if (201 == mConnectionType) {
                mHarmonyWebSocket.setSslSocket();
            }
            mHarmonyWebSocket.connect();
            HarmonyMessage message = mMessageQueue.take();

            String message_status = message.statusCode;

            if (!STATUS_CODE_ERROR.equals(message_status) && !STATUS_CODE_OK.equals(message_status)) {
                Logger.debug(TAG, "connect", "statuscode");
                return false;
            }

            mSynchronousRequest = null;
            isConnected = STATUS_CODE_OK.equals(message_status);

            if (201 == mConnectionType) {
                if (isConnected) {
                    int retry = 2;
                    boolean is_bfcf = true;
                    while (retry > 0) {
                        Logger.debug(TAG, "makeConnection", "retry" + retry);
                        if (mMessageQueue == null)
                            mMessageQueue = new SynchronousQueue<HarmonyMessage>();

                        mSynchronousRequest = new Request(PING, -100);
                        super.remoteConnection(mSynchronousRequest);
                        mHarmonyWebSocket.send(mSynchronousRequest.getJsonRequest());
                        message = mMessageQueue.take();

                        // In this loop isConnected is false for replies 5504 or 401.3 and true for
                        // anything else, and a true value ends the loop.
                        is_bfcf = ("5504".equals(message.statusCode) || "401.3".equals(message.statusCode));
                        if(is_bfcf){
                            isConnected = false;
                        }  else{
                            isConnected = true;
                        }
                        --retry;
                        if (isConnected) {
                            break;
                        }
                    }

                    if ("5504".equals(message.statusCode)) {
                        connManager.sendError(new TransportException("E0113", "Unabled to pair with Hub"));
                        Logger.error(TAG, "connect",
                                "Ping request timed out. Request: " + mSynchronousRequest.getRequestType(), new RuntimeException("Request timeout occurred"));
                        isConnected = false;
                        shutdown();
                    } else if ("401.3".equals(message.statusCode)) {
                        HarmonyMessage challenge_message = handleChallenge(null, mSynchronousRequest, message, true);
                        // isConnected is set before the challenge runs, so any challenge result
                        // other than 401.4 leaves the transport connected.
                        isConnected = true;
                        if ("401.4".equals(challenge_message.statusCode)) {
                            if (this.connManager != null) {
                                this.connManager.triggerHubLog();
                            }
                            connManager.sendError(new TransportException("E0113", "Unabled to pair with Hub"));
                            Logger.error(TAG, "connect",
                                    "Failed challenge. Request: " + mSynchronousRequest.getRequestType(), new RuntimeException("Failed challenge"));
                            isConnected = false;
                            shutdown();
                        }
                    } else {
                        isConnected = true;
                    }
                    mSynchronousRequest = null;
                }
            }
            retVal = isConnected;
        } catch (Exception e) {
            Logger.error(TAG, "connect", "Connection failed due to unexpected reason. " + e.getMessage(), e);
            retVal = false;
        }
        return retVal;

    }

    @Override
    public void sendRequest(final IRequestCallback observer, final Request request, final RequestConfig config) {
        connManager.addRequest(new RequestInfo(observer, request, config));
        setTimestamp(request);
        super.remoteConnection(request);
        String requestJson = null;
        try {
            requestJson = request.getJsonRequest();
        } catch (JsonException e) {
            e.printStackTrace();
        }

        Logger.debug(TAG, "sendRequest", "req.getJsonRequest()=", null);
        mHarmonyWebSocket.send(requestJson);
    }


    @Override
    public int getTrasnportType() {
        return 102;
    }

    @Override
    public synchronized HarmonyMessage request(Request request, RequestConfig config) throws HubNotConnectedException {
        try {
            if (mMessageQueue == null)
                mMessageQueue = new SynchronousQueue<HarmonyMessage>();

            HarmonyMessage msg = null;

            try {
                super.remoteConnection(request);
                String requestJson = request.getJsonRequest();
                Logger.debug(TAG, "request", "req.getJsonRequest()=", null);
                // The waiter is registered before send(), so a fast reply is handed to it
                // through the queue and not dropped on the callback path; a failed send()
                // clears it again, as no take() follows.
                mSynchronousRequest = request;
                mHarmonyWebSocket.send(requestJson);
            } catch (NotYetConnectedException e) {
                mSynchronousRequest = null;
                throw new HubNotConnectedException(e, this);
            } catch (NullPointerException e) {
                // Null pointer gets thrown if the mHarmonyWebSocket has been disposed, usually if connection is lost in between
                mSynchronousRequest = null;
                throw new HubNotConnectedException(e, this);
            } catch (WebsocketNotConnectedException e) {
                mSynchronousRequest = null;
                throw new HubNotConnectedException(e, this);
            }

            try {
                msg = mMessageQueue.take();
                if (REQUEST_TIMED_OUT.equals(msg.statusCode)) {
                    // Report the hub's timeout code as a request timeout error
                    msg = new HarmonyMessage("E0102", "Request timeout");
                }
                connManager.removeRequest(request.getRequestID());
            } catch (InterruptedException e) {
                Logger.error(TAG, "request", "Unable to retrieve request from the queue. " + e.getMessage()
                        + ". Request: " + request.getRequestType(), e);
            } finally {
                mSynchronousRequest = null;
            }

            return msg;
        } catch (JsonException e) {
            Logger.error(TAG, "request", "Error parsing response. " + e.getMessage()
                    + ". Request: " + request.getRequestType(), e);
        }

        return null;
    }

    @Override
    public void startPing() {
        if (isConnected && pingHandler != null) {
            pingHandler.postDelayed(mPinger, PING_INTERVAL);
        }
    }


    @Override
    public void shutdown() {
        stopPing();

        try {
            connManager.removePendingRequests();
            connManager.clearRequestQueue();

            if (mMessageQueue != null)
                mMessageQueue.clear();

            if (mHarmonyWebSocket != null) {
                mHarmonyWebSocket.close();
                Logger.debug(TAG, "disconnect", "WebSocketTransport disconnected");
            }
        } catch (Exception e) {

        } finally {
            pingHandler = null;
            mHarmonyWebSocket = null;
            isConnected = false;
            mSynchronousRequest = null;
            mMessageQueue = null;
        }
    }

    @Override
    public synchronized void sendRequest(IRequestCallback observer, Request request) {

        sendRequest(observer, request, null);
    }

    @Override
    public int getConnectionType() {
        return mConnectionType;
    }

    /**
     * Sends a WebSocket ping control frame with fin set, only while the socket is open.
     */
    private synchronized void sendPing() {
        Logger.debug(TAG, "sendPing", "in");
        FramedataImpl1 frame = FramedataImpl1.get(Opcode.PING);
        frame.setFin(true);
        if (mHarmonyWebSocket != null && mHarmonyWebSocket.isOpen())
            mHarmonyWebSocket.sendFrame(frame);
    }

    @Override
    public void stopPing() {
        if (pingHandler != null) {
            pingHandler.removeCallbacks(mPinger);
            Log.i(TAG, "shutdown Looper().quit()");
            pingHandler.getLooper().quit();
        }
    }

    @Override
    public HarmonyMessage getResponseAfterChallenge(HarmonyMessage message) {
        String jsonStr = message.data.getString("json");
        if (!jsonStr.isEmpty()) {
            JsonObject retJson = new JsonObject(jsonStr);
            jsonStr = retJson.getString("body");
            if (!jsonStr.isEmpty()) {
                retJson = new JsonObject(jsonStr);
                if (retJson.has("body")) {
                    jsonStr = retJson.getString("body");
                    if (!jsonStr.isEmpty()) {
                        JsonObject jsonObj = null;
                        try {
                            jsonObj = new JsonObject(jsonStr);
                        }
                        catch(Exception e) {
                            // A final body that is not JSON is handed to parseChallengeResponse
                            // instead.
                            jsonObj = parseChallengeResponse(jsonStr);
                        }
                        return new HarmonyMessage(jsonObj, "200", message.errMsg);
                    }
                } else {
                    // A middle object with no "body" yields parseChallengeResponse("") with code
                    // 200 and no message text.
                    return new HarmonyMessage(parseChallengeResponse(""), "200", (String) null);
                }
            }
        }

        // Reached when any of the nested strings is empty, giving status 1000 with "Invalid JSON
        // response".
        Logger.error(TAG, "getResponseAfterChallenge", "Invalid JSON response", new RuntimeException());
        return new HarmonyMessage(STATUS_CODE_ERROR, "Invalid JSON response");
    }
}
