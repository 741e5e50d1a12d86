package com.garnelix.harmonyhub.sdk.core.fastsetup.communication;

/**
 * Response from the Web to a request: the method name of the request and either the data of a successful
 * response or the error of a failed one.
 */
public class JavaScriptResponse {

    public final String method;
    public final Object response;

    public JavaScriptResponse(String method, Object response) {
        this.method = method;
        this.response = response;
    }
}
