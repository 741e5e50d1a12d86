/*
 * Callback and request-management contract that ConnectionHandler implements and hands to its
 * transport as the observer. Transports report connection state through onConnection,
 * onConnectionLost and the two onConnectionClosed forms, deliver hub events through
 * onEventReceived, and track outstanding requests and their timeouts through the remaining
 * methods.
 */
package com.garnelix.harmonyhub.sdk.core.transport;

import com.garnelix.harmonyhub.sdk.HarmonyMessage;
import com.garnelix.harmonyhub.sdk.IRequestCallback;
import com.garnelix.harmonyhub.sdk.ITransport;
import com.garnelix.harmonyhub.sdk.Request;
import com.garnelix.harmonyhub.sdk.RequestConfig;
import com.garnelix.harmonyhub.sdk.RequestInfo;

import json.JsonObject;

public interface IConnection {
   void addRequest(RequestInfo info);

   void clearRequestQueue();

   RequestInfo getRequestInfo(String requestID);

   long getTimestamp();

   boolean handleSecurityException(RequestInfo reqInfo, HarmonyMessage errorCodeAndMsg);

   void onConnection();

   void onConnectionClosed(int code, Exception cause);

   /**
    * The transport argument lets an implementation ignore closures reported by a transport it has
    * already replaced.
    */
   void onConnectionClosed(int code, Exception cause, ITransport transport);

   void onConnectionLost();

   void onEventReceived(String event, JsonObject eventObject);

   void raiseError(String errorCode, String message, RequestInfo reqInfo);

   void removeAllRequest(String errorCode, String message);

   void removePendingRequests();

   void removeRequest(String requestID);

   void removeRequestTimeout(String reqID);

   /**
    * Synchronous form: returns the response message, or an error message, instead of raising.
    */
   HarmonyMessage request(Request request, RequestConfig requestConfig);

   void resetRequestTimeout(String reqID);

   void sendError(Exception e);

   void sendRequest(IRequestCallback requestObserver, Request request, RequestConfig requestConfig);

   void triggerHubLog();
}
