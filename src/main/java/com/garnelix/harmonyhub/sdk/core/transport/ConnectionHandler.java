/*
 * Keeps one hub's transport connection and routes requests over it, reconnecting on demand.
 * connect creates or reuses a transport from BaseTransport, registers itself as its observer, and
 * on success builds a fresh RequestHandler and starts its timeout timer when the transport asks
 * for one. sendRequest and request go straight to the RequestHandler while connected; otherwise
 * they reconnect first, with asynchronous requests parked in a pending queue that is then drained
 * in order or failed with E0103. The mIsConnected and mIsConnecting flags, shared by every path,
 * are set by onConnection and cleared by onConnectionLost, and closure events are forwarded to the
 * hub.
 */
package com.garnelix.harmonyhub.sdk.core.transport;

import android.util.Log;

import org.jivesoftware.smack.packet.StreamError;
import com.garnelix.harmonyhub.exception.HubNotConnectedException;
import com.garnelix.harmonyhub.sdk.HarmonyMessage;
import com.garnelix.harmonyhub.sdk.HubInfo;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.IRequestCallback;
import com.garnelix.harmonyhub.sdk.ITransport;
import com.garnelix.harmonyhub.sdk.ITransportObserver;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.Request;
import com.garnelix.harmonyhub.sdk.RequestConfig;
import com.garnelix.harmonyhub.sdk.RequestInfo;
import com.garnelix.harmonyhub.sdk.core.hub.BaseHub;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import json.JsonObject;

import org.jivesoftware.smack.packet.XMPPError;

import org.jivesoftware.smack.XMPPException.StreamErrorException;
import org.jivesoftware.smack.XMPPException.XMPPErrorException;
import org.jivesoftware.smack.XMPPException;

public class ConnectionHandler implements IConnection {
   private static final String TAG;
   /**
    * True only between a successful connect (via onConnection) and the next onConnectionLost or
    * disconnect; sendRequest and request check it before using mRequestHandler.
    */
   private boolean mIsConnected;
   /**
    * Set at the start of each connect and cleared by both onConnection and onConnectionLost, so it
    * is true only while an attempt is in progress.
    */
   private boolean mIsConnecting;
   /**
    * -1 means no transport type has been chosen yet; reconnect then derives one from the hub's
    * firmware version.
    */
   private int mCurrentTransportType = -1;
   private ITransportObserver mITransportObserver;
   private RequestHandler mRequestHandler;
   private IHub mHub;
   /**
    * Created lazily by retryAsyncRequest; holds asynchronous requests that arrive while no
    * connection is usable, in arrival order.
    */
   private ArrayList<RequestInfo> pendingRequestQueue;
   private ITransport transport;

   /**
    * The hub must be a BaseHub, because it is cast to one for the observer field; any other IHub
    * makes this constructor throw ClassCastException.
    */
   public ConnectionHandler(IHub hub) {
      this.mHub = hub;
      this.mITransportObserver = (BaseHub)hub;
   }

   /**
    * Maps a transport type to a connection type: 100 stays 100, 101 becomes 200, 102 becomes 201,
    * and any other value, such as 7, is returned unchanged.
    */
   public static int getConnectionTypeFromTransport(int type) {
      return type == 100 ? 100 : (type == 101 ? 200 : (type == 102 ? 201 : type));
   }

   /**
    * Turns a failed connect into a closure report: XMPP errors are logged and classified by their
    * cause, other internal errors become E0104, and an exception with no internal cause is dropped
    * without any report.
    */
   private void handleException(HubNotConnectedException exception) {
      Throwable internalException = exception.internalException;
      if(internalException == null) {
         return;
      }

      if(internalException instanceof XMPPException) {
         if(internalException instanceof XMPPErrorException) {
            XMPPError xmppError = ((XMPPErrorException)internalException).getXMPPError();
            if(xmppError != null) {
               Logger.debug(TAG, "connect", "XMPPError=" + xmppError.getCondition() + "; Message=" + xmppError.getMessage() + ";Condition=" + xmppError.getCondition() + ";XML=" + xmppError.toXML());
            }
         } else if(internalException instanceof StreamErrorException) {
            StreamError streamError = ((StreamErrorException)internalException).getStreamError();
            if(streamError != null) {
               Logger.debug(TAG, "connect", "StreamError=" + streamError.getCode() + "; Text=" + streamError.getText() + ";String=" + streamError.toString());
            }
         }

         String message = internalException.getMessage();
         // Falls back to the localized message when the plain message is null or empty.
         if(message == null || message.isEmpty()) {
            message = internalException.getLocalizedMessage();
         }

         Throwable cause = internalException.getCause();
         String causeText;
         if(cause != null) {
            causeText = cause.toString();
         } else {
            causeText = "";
         }

         String errorCode;
         // The cause is matched by its toString text: a cause starting with the
         // SocketTimeoutException class name gives E0105, exactly "java.io.IOException: Socket
         // Closed" gives E0106, and anything else, including no cause, gives E0111.
         if(causeText.startsWith("java.net.SocketTimeoutException")) {
            errorCode = "E0105";
         } else if(causeText.equals("java.io.IOException: Socket Closed")) {
            errorCode = "E0106";
         } else {
            errorCode = "E0111";
         }

         // onConnectionClosed clears both state flags and passes the TransportException on to the
         // hub observer.
         this.onConnectionClosed(0, new TransportException(errorCode, message));
      } else {
         // Uses the outer exception's message here, not the internal one's.
         this.onConnectionClosed(0, new TransportException("E0104", exception.getMessage()));
      }
   }

   private synchronized boolean reconnect() {
      Logger.debug(TAG, "reconnect", "in");
      if(this.mCurrentTransportType == -1) {
         this.mCurrentTransportType = Utils.getLocalTransport(this.mHub.getHubInfo().getFWVersion());
      }

      // connect builds a new RequestHandler on success, so requests tracked by the previous
      // handler are no longer reachable through this class.
      if(this.connect(this.mCurrentTransportType)) {
         if(this.mHub != null) {
            ((ITransportObserver)this.mHub).onReconnectionSuccessful();
         }

         Logger.debug(TAG, "reconnect", "out - successful reconnection");
         return true;
      } else {
         return false;
      }
   }

   /**
    * Queues the request and, when no attempt is already running, reconnects if needed and drains
    * the whole queue. While mIsConnecting is true the request is only queued and this call
    * returns, leaving it for a later drain.
    */
   private synchronized void retryAsyncRequest(IRequestCallback callback, Request request, RequestConfig config) {
      Log.i(TAG, "retrying async request");
      Logger.debug("ConnectionHandler", "retryAsyncRequest", " mIsConnecting : " + this.mIsConnecting + " mIsConnected : " + this.mIsConnected);
      if(this.pendingRequestQueue == null) {
         this.pendingRequestQueue = new ArrayList<>();
      }

      // When already connected the request is queued here; the not-connected branch below queues
      // it instead, so each call adds it exactly once.
      if(this.mIsConnecting || this.mIsConnected) {
         this.pendingRequestQueue.add(new RequestInfo(callback, request, config));
      }

      if(!this.mIsConnecting) {
         boolean sent;
         if(this.mIsConnected) {
            sent = true;
         } else {
            this.pendingRequestQueue.add(new RequestInfo(callback, request, config));
            // Example: not connecting, not connected, empty queue: the request is queued as the
            // only entry and reconnect runs; on success it is sent and removed, on failure it gets
            // E0103 and the queue is emptied.
            sent = this.reconnect();
         }

         if(sent) {
            Logger.debug("ConnectionHandler", "retryAsyncRequest", " reconnect successful ");

            try {
               // The head is removed only after sendRequest returns, so a request whose send
               // throws stays queued and is failed with the rest below.
               while(!this.pendingRequestQueue.isEmpty()) {
                  RequestInfo info = this.pendingRequestQueue.get(0);
                  this.mRequestHandler.sendRequest(info.requestObserver, info.request, info.requestConfig);
                  this.pendingRequestQueue.remove(0);
               }
            } catch (HubNotConnectedException e) {
               Logger.debug("ConnectionHandler", "retryAsyncRequest", " failed to send command");
               e.printStackTrace();
               sent = false;
            }
         }

         // On failure every request still in the queue gets the E0103 callback before the clear
         // below.
         if(!sent) {
            Logger.debug("ConnectionHandler", "retryAsyncRequest", " reconnect failed ");
            for(RequestInfo info : new ArrayList<>(this.pendingRequestQueue)) {
               if(this.mRequestHandler != null) {
                  this.mRequestHandler.removeRequest(info.request.getRequestID());
               }

               if(info.requestObserver != null) {
                  info.requestObserver.onError(info.request.getEvent(), new HarmonyMessage("E0103", "No Connection available"));
               }
            }
         }

         // The queue is emptied after either outcome, so no request survives into the next call.
         if(this.pendingRequestQueue.size() > 0) {
            this.pendingRequestQueue.clear();
         }

      }
   }

   /**
    * Reconnects, then sends once; a failed reconnect, or no RequestHandler after reconnecting,
    * both yield the E0110 "Not Connected " message.
    */
   private HarmonyMessage retrySyncRequest(Request request, RequestConfig config) {
      Log.i(TAG, "retrying sync request");
      if(this.reconnect()) {
         try {
            if(this.mRequestHandler != null) {
               HarmonyMessage response = this.mRequestHandler.request(request, config);
               return response;
            }
         } catch (HubNotConnectedException e) {
            e.printStackTrace();
            return new HarmonyMessage("E0110", "Exception sending packet = " + e.getMessage());
         }
      }

      return new HarmonyMessage("E0110", "Not Connected ");
   }

   @Override
   public void addRequest(RequestInfo info) {
      if(this.mRequestHandler != null) {
         this.mRequestHandler.addRequest(info);
      }

   }

   @Override
   public void clearRequestQueue() {
      if(this.mRequestHandler != null) {
         this.mRequestHandler.clearRequestQueue();
      }

   }

   /**
    * Reuses the existing transport unless there is none, the requested type differs from the
    * current one, or it reports itself closed. This instance is registered as the transport's
    * observer on every call, reused or not.
    */
   public synchronized boolean connect(int connectionType) {
      Logger.debug(TAG, "connect start transport type: " + connectionType, "in");
      this.mIsConnecting = true;
      boolean isConnected = false;

      try {
         if(this.transport == null || this.mCurrentTransportType != connectionType || this.transport.isClosed()) {
            Log.i("test", "Created new transport :" + this.transport);
            this.mCurrentTransportType = connectionType;
            this.transport = BaseTransport.getTransportImp(connectionType);
         }

         this.transport.registerObserver(this);
      } catch (TransportException e) {
         Logger.error(TAG, "doConnect", "Error creating transport object. " + e.getLocalizedMessage(), e);
         // Creation failure only clears the flags; unlike a failed connect it is not reported to
         // the hub observer.
         this.onConnectionLost();
         return false;
      }

      try {
         isConnected = this.transport.connect(this.mHub.getHubInfo());
      } catch (HubNotConnectedException e) {
         Log.i(TAG, "connect failed HubNotConnected Exception transport type: " + connectionType);
         // handleException may already have reported the closure to the hub; isConnected stays
         // false, so the flags are cleared again below.
         this.handleException(e);
         e.printStackTrace();
      }

      if(!isConnected) {
         this.onConnectionLost();
      } else {
         // A fresh RequestHandler per successful connect; the 500 passed below is handed to its
         // timeout handler only when the transport needs request timers.
         this.mRequestHandler = new RequestHandler(this);
         this.onConnection();
         if(this.isRequestTimerNeeded()) {
            this.mRequestHandler.startTimeoutHandler(500);
         }
      }

      return isConnected;
   }

   /**
    * Unlike the single-argument connect, this always creates a new transport and connects with the
    * given hub info, URL and refresh token rather than the hub's own info.
    */
   public synchronized boolean connect(int connectionType, HubInfo hubInfo, String tobascoURL, String refreshToken) {
      Log.i(TAG, "connect start transport type: " + connectionType);
      this.mIsConnecting = true;
      boolean successful = false;
      this.mCurrentTransportType = connectionType;

      try {
         this.transport = BaseTransport.getTransportImp(connectionType);
         this.transport.registerObserver(this);
      } catch (TransportException e) {
         Logger.error(TAG, "doConnect", "Error creating transport object. " + e.getLocalizedMessage(), e);
         this.onConnectionLost();
         return false;
      }

      // Trace: false, then false: attempt goes 2 to 1 to 0 and the loop ends with two calls made;
      // false, then true: the second call breaks out; an exception breaks out after the first
      // call.
      int attempt = 2;

      // an unsuccessful attempt is retried; an exception ends the attempts
      while(attempt > 0) {
         try {
            successful = this.transport.connect(hubInfo, tobascoURL, refreshToken);
            --attempt;
            if(!successful) {
               continue;
            }
         } catch (HubNotConnectedException e) {
            Logger.debug(TAG, "connect(int transportType, HubInfo hubInfo, String tobascoURL, String refreshToken)", "connect failed HubNotConnected Exception transport type: " + connectionType);
            this.handleException(e);
         }
         break;
      }

      if(!successful) {
         this.onConnectionLost();
      } else {
         this.mRequestHandler = new RequestHandler(this);
         this.onConnection();
         if(this.isRequestTimerNeeded()) {
            this.mRequestHandler.startTimeoutHandler(500);
         }
      }

      return successful;
   }

   public void disconnect() {
      Log.i(TAG, "disconnect start");
      // The hub's thread pool is restarted even when there is no transport; in that case the flags
      // and RequestHandler are left as they are.
      this.mHub.restartThreadPool();
      if(this.transport != null) {
         try {
            this.transport.shutdown();
         } catch (Exception e) {
            // shutdown failures are ignored; the state is reset below
         } finally {
            this.transport = null;
            Log.i(TAG, "transport set null");
            this.mIsConnected = false;
            this.mIsConnecting = false;
            this.mRequestHandler = null;
            Log.i(TAG, "disconnect end: finally");
         }
      }

   }

   public ITransport getConnection() {
      return this.transport;
   }

   public int getConnectionType() {
      // -1 when there is no transport, matching the unset value of mCurrentTransportType.
      return this.transport == null?-1:this.transport.getConnectionType();
   }

   public HubInfo getHubInfo() {
      return this.mHub != null?this.mHub.getHubInfo():null;
   }

   public RequestConfig getRequestConfig() {
      return this.transport == null?null:this.transport.getRequestConfig();
   }

   public RequestInfo getRequestInfo(String requestID) {
      return this.mRequestHandler.getRequestInfo(requestID);
   }

   public HarmonyMessage getResponseAfterChallenge(HarmonyMessage errorCodeAndMsg) {
      return this.transport.getResponseAfterChallenge(errorCodeAndMsg);
   }

   public long getTimestamp() {
      return this.mHub != null?((ITransportObserver)this.mHub).getTimestamp():0L;
   }

   public HarmonyMessage handleChallenge(RequestInfo reqInfo, Request request, HarmonyMessage response, boolean syncRequest) throws InvalidKeyException, NoSuchAlgorithmException {
      return this.transport.handleChallenge(reqInfo, request, response, syncRequest);
   }

   /**
    * Handles status codes of the form "401.N" and returns true for all of them; any other code
    * returns false with nothing done. A suffix that is not an integer makes parseInt throw
    * NumberFormatException.
    */
   public boolean handleSecurityException(RequestInfo reqInfo, HarmonyMessage errorCodeAndMsg) {
      if(!errorCodeAndMsg.statusCode.startsWith("401.")) {
         return false;
      } else {
         int codeInt = Integer.parseInt(errorCodeAndMsg.statusCode.replace("401.", ""));
         // Only code 3 keeps outstanding requests, extending the timeout of the challenged one;
         // every other suffix, including unlisted ones like 7, fails all requests with E0117.
         if(codeInt == 3) {
            this.resetRequestTimeout(reqInfo.request.getRequestID());
         } else {
            this.removeAllRequest("E0117", "Request cleared due to Security Exception " + errorCodeAndMsg.statusCode);
         }

         if(this.mHub == null) {
            return true;
         } else {
            // Codes 2, 4, 5 and 6 trigger a hub log before their callback; codes outside 1 to 6
            // get no hub callback but still return true.
            switch(codeInt) {
            case 1:
               this.mHub.onTokenExpired(reqInfo, errorCodeAndMsg);
               break;
            case 2:
               this.mHub.triggerHubLog();
               this.mHub.onAuthorizationFailed(reqInfo, errorCodeAndMsg);
               break;
            case 3:
               this.mHub.onReceiveChallenge(reqInfo, errorCodeAndMsg);
               break;
            case 4:
               this.mHub.triggerHubLog();
               this.mHub.onAuthenticationFailed(reqInfo, errorCodeAndMsg);
               break;
            case 5:
               this.mHub.triggerHubLog();
               this.mHub.onPolicyFailed(reqInfo, errorCodeAndMsg);
               break;
            case 6:
               this.mHub.triggerHubLog();
               this.mHub.onJsonFailed(reqInfo, errorCodeAndMsg);
            }

            return true;
         }
      }
   }

   public boolean hasTokenExpired() {
      return this.mHub.hasTokenExpired();
   }

   public boolean isConnected() {
      return this.mIsConnected;
   }

   public boolean isConnecting() {
      return this.mIsConnecting;
   }

   public boolean isConnectionNull() {
      return this.transport == null;
   }

   public boolean isOOHMode() {
      // Compares the transport's own type with 102; setConnectionTypeAndPort uses the same codes.
      return this.transport.getTrasnportType() == 102;
   }

   public boolean isRequestTimerNeeded() {
      return this.transport != null && this.transport.isRequestTimerNeeded();
   }

   public void onConnection() {
      this.mIsConnecting = false;
      this.mIsConnected = true;
   }

   public void onConnectionClosed(int code, Exception cause) {
      this.onConnectionLost();
      if(this.mITransportObserver != null) {
         this.mITransportObserver.onConnectionClosed(code, cause);
      }

   }

   public void onConnectionClosed(int code, Exception cause, ITransport transport) {
      // Closure events from a transport other than the current one, compared by hashCode, are
      // ignored so a replaced transport cannot mark the new connection lost. With no current
      // transport every event is accepted.
      if(this.transport == null || transport.hashCode() == this.transport.hashCode()) {
         this.onConnectionLost();
         if(this.mITransportObserver != null) {
            this.mITransportObserver.onConnectionClosed(code, cause);
         }
      }

   }

   public void onConnectionLost() {
      this.mIsConnecting = false;
      this.mIsConnected = false;
   }

   public void onEventReceived(String event, JsonObject eventObject) {
      this.mHub.onEventReceived(event, eventObject);
   }

   /**
    * With no RequestHandler the error is neither raised nor the request removed.
    */
   public void raiseError(String errorCode, String message, RequestInfo reqInfo) {
      if(this.mRequestHandler != null) {
         this.mRequestHandler.raiseError(errorCode, message, reqInfo);
         this.mRequestHandler.removeRequest(reqInfo.request.getRequestID());
      }

   }

   public void removeAllRequest(String errorCode, String message) {
      if(this.mRequestHandler != null) {
         this.mRequestHandler.removeAllRequest(errorCode, message);
      }

   }

   public void removePendingRequests() {
      if(this.mRequestHandler != null) {
         this.mRequestHandler.removePendingRequests();
      }

   }

   public void removeRequest(String requestID) {
      if(this.mRequestHandler != null) {
         this.mRequestHandler.removeRequest(requestID);
      }

   }

   public void removeRequestTimeout(String reqID) {
      if(this.mRequestHandler != null) {
         this.mRequestHandler.removeRequestTimeout(reqID);
      }

   }

   public HarmonyMessage request(Request requestInfo, RequestConfig requestConfig) {
      try {
         // Both the flag and a handler are required; a connected flag with a null handler still
         // goes through the reconnect path.
         if(this.mIsConnected && this.mRequestHandler != null) {
            HarmonyMessage response = this.mRequestHandler.request(requestInfo, requestConfig);
            return response;
         } else {
            return this.retrySyncRequest(requestInfo, requestConfig);
         }
      } catch (HubNotConnectedException e) {
         this.onConnectionLost();
         e.printStackTrace();
         return this.retrySyncRequest(requestInfo, requestConfig);
      }
   }

   public void resetRequestTimeout(String reqID) {
      if(this.mRequestHandler != null) {
         this.mRequestHandler.resetRequestTimeout(reqID);
      }

   }

   public void sendError(Exception e) {
      Log.i(TAG, "send error");
      this.onConnectionClosed(0, e);
   }

   public void sendRequest(IRequestCallback requestObserver, Request requestInfo, RequestConfig requestConfig) {
      try {
         // While connected, mRequestHandler is used without a null check; onConnection is only
         // called by connect after the handler is built.
         if(this.mIsConnected) {
            this.mRequestHandler.sendRequest(requestObserver, requestInfo, requestConfig);
            return;
         }

         Logger.debug("ConnectionHandler", "sendRequest", " not Connected retry request ");
         this.retryAsyncRequest(requestObserver, requestInfo, requestConfig);
      } catch (HubNotConnectedException e) {
         e.printStackTrace();
         this.onConnectionLost();
         this.retryAsyncRequest(requestObserver, requestInfo, requestConfig);
      }

   }

   /**
    * Writes the current transport's type back to the hub info only while connected; type 100 also
    * sets port 5222 and type 101 port 8088, while type 102 leaves the port unchanged.
    */
   public void setConnectionTypeAndPort() {
      if(this.isConnected()) {
         HubInfo hubInfo = this.mHub.getHubInfo();
         if(100 == this.transport.getTrasnportType()) {
            hubInfo.setConnectionType(100);
            hubInfo.setPort(5222);
         } else if(102 == this.transport.getTrasnportType()) {
            hubInfo.setConnectionType(102);
         } else if(101 == this.transport.getTrasnportType()) {
            hubInfo.setConnectionType(101);
            hubInfo.setPort(8088);
         }
      }

   }

   public void setHub(IHub hub) {
      this.mHub = hub;
   }

   public JsonObject toJSON() {
      return this.mHub.toJSON();
   }

   public void triggerHubLog() {
      this.mHub.triggerHubLog();
   }

   static {
      TAG = ConnectionHandler.class.getSimpleName();
   }
}
