package com.garnelix.harmonyhub.sdk.core.fastsetup.communication;

import app.authorization.EnumNames;

import android.util.Log;

import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.imp.AnalyticEventManager;

import java.util.LinkedHashMap;

import json.JsonObject;

/**
 * Sends requests to the JavaScript SDK and passes its responses to the callbacks of the requests.
 */
class ClientRequestHandler {

    private static final String TAG = "ClientRequestHandler";

    private final JSdkErrorHandler errorHandler;
    /**
     * Requests waiting for a response, keyed by request id; an entry is removed only once its
     * response reaches a callback.
     */
    private final LinkedHashMap<Integer, ClientRequest> requests = new LinkedHashMap<>(5);
    private int requestId = 1;

    public ClientRequestHandler(JSdkErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    private void logFailedRequests(ClientRequest request, JsonObject json) {
        Logger.error(TAG, "handleResponse", request.toString(), new Exception("Failed request"));
        Logger.error(TAG, "handleResponse", json.toString(), new Exception("Response for failed request"));
    }

    /**
     * Looks up the pending request by the id of the response and calls its {@link IJavaScriptCallback}.
     * A failed response is offered to the error handler first; if it handles it, the request stays pending.
     *
     * @param json received response from Web
     */
    public void handleResponse(JsonObject json) {
        // A response whose id is unknown or already answered is dropped.
        int requestId = json.getInt("id");
        ClientRequest clientRequest = requests.get(requestId);
        Log.i(TAG, "requestId: " + requestId);
        if (clientRequest == null) {
            Log.i(TAG, "request not present in Map");
            return;
        }
        JavaScriptResponse jsResponse;
        final IJavaScriptCallback callback = clientRequest.callback;
        boolean errorMissing = json.isNull("err");
        boolean dataMissing = json.isNull("data");
        // Compares string contents, so this matches any request whose method name equals this
        // literal.
        if ("home.hub.sync".equals(clientRequest.method)) {
            AnalyticEventManager.postSyncEndAnalyticEvent(errorMissing);
        }
        // Success needs a null err and a non-null data; anything else counts as a failure and is
        // passed to the callback with code 500.
        if (errorMissing && !dataMissing) {
            jsResponse = new JavaScriptResponse(clientRequest.method, json.opt("data"));
            if (callback != null) {
                callback.onResponseReceived(200, jsResponse);
            }
        } else {
            logFailedRequests(clientRequest, json);
            jsResponse = new JavaScriptResponse(clientRequest.method, json.opt("err"));
            // If the error handler takes the error, for example by retrying, the request is kept
            // in the map so the retried response can still find it.
            if (errorHandler.handleError(clientRequest, jsResponse)) {
                return;
            }
            if (callback != null) {
                clientRequest.callback.onResponseReceived(500, jsResponse);
            }
        }
        requests.remove(requestId);
    }

    // Sends a pending request again, without its "retry" parameter
    public void retryRequest(int requestId, JavaScriptInterface javaScriptInterface) {
        ClientRequest clientRequest = requests.get(requestId);
        if (clientRequest == null || javaScriptInterface == null) {
            return;
        }
        JsonObject json = clientRequest.getData();
        if (json != null) {
            json.remove("retry");
        }
        String url = EnumNames.appendAndBuild(
                        new StringBuilder("javascript:HsdkBridge.request("), clientRequest.toString(),
                        ");");
        Logger.debug(TAG, "sendRequest", "url loading: " + url);
        javaScriptInterface.loadUrl(url);

    }

    /**
     * Gives the request a new id, keeps it until its response arrives and passes it to the web view.
     *
     * @param requestBuilder builder of the request
     * @param javaScriptInterface java script interface instance
     */
    public void sendRequest(RequestBuilder requestBuilder, JavaScriptInterface javaScriptInterface) {
        // Ids start at 1 and only grow; a failed build still uses up its id.
        int requestId = this.requestId++;
        requestBuilder.requestId(requestId);
        ClientRequest clientRequest;
        try {
            clientRequest = requestBuilder.createRequest();
        } catch (NullPointerException | UnsupportedOperationException e) {
            e.printStackTrace();
            Logger.debug(TAG, "sendRequest", "error creating request. Thrown error to caller in createRequest method: ");
            return;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug(TAG, "sendRequest", "error creating request. Thrown error to caller in createRequest method: ");
            return;
        } catch (Throwable e) {
            Logger.debug(TAG, "sendRequest", "error creating request. Thrown error to caller in createRequest method: ");
            return;
        }
        requests.put(requestId, clientRequest);
        // Compares string contents, just like handleResponse.
        if ("home.hub.sync".equals(clientRequest.method)) {
            AnalyticEventManager.postAnalyticEvent("sync start");
        }

        String url = EnumNames.appendAndBuild(
                new StringBuilder("javascript:HsdkBridge.request("), clientRequest.toString(),
                ");");
        Logger.debug(TAG, "sendRequest", "url loading: " + url);
        javaScriptInterface.loadUrl(url);
    }
}
