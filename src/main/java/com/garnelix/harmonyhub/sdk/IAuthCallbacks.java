/*
 * Callback contract for authentication-related request outcomes. Each method receives the
 * RequestInfo and a HarmonyMessage, covering JSON, policy, authentication, authorization,
 * token-expiry and challenge cases.
 */
package com.garnelix.harmonyhub.sdk;

public interface IAuthCallbacks {
    void onJsonFailed(RequestInfo requestInfo, HarmonyMessage harmonyMessage);

    void onPolicyFailed(RequestInfo requestInfo, HarmonyMessage harmonyMessage);

    void onAuthenticationFailed(RequestInfo requestInfo, HarmonyMessage harmonyMessage);

    void onAuthorizationFailed(RequestInfo requestInfo, HarmonyMessage harmonyMessage);

    void onTokenExpired(RequestInfo requestInfo, HarmonyMessage harmonyMessage);

    void onReceiveChallenge(RequestInfo requestInfo, HarmonyMessage harmonyMessage);
}
