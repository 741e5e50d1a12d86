package com.garnelix.harmonyhub.sdk.core.fastsetup.communication;

/**
 * Receives the response to a request sent to the JavaScript SDK. {@link ClientRequestHandler#handleResponse(json.JsonObject)}
 * finds the callback of the request by the id of the response and calls
 * {@link IJavaScriptCallback#onResponseReceived(int, JavaScriptResponse)} on it.
 */
public interface IJavaScriptCallback {

    /**
     * Called by {@link ClientRequestHandler#handleResponse(json.JsonObject)}.
     *
     * @param statusCode 200 if the request succeeded, 500 if it failed
     * @param response the data or the error of the response
     */
    void onResponseReceived(int statusCode, JavaScriptResponse response);
}
