/*
 * Callback that receives an auth request's status code and response text.
 */
package com.garnelix.harmonyhub.common;

public interface AuthCompletionListener {
    public void didReceiveAuthToken(int responseCode, String authToken);
}
