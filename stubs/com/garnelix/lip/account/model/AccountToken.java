/*
 * Stand-in for the maker's sign-in library (not served): the account token the account service
 * hands out at sign-in (access, id and refresh token, with the access token's expiry).
 */
package com.garnelix.lip.account.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccountToken {
    private final String accessToken;
    private final String idToken;
    private final String refreshToken;
    private final long expiresAt;
    private final boolean emailVerified;
    private SocialIdentity social;

    public AccountToken(String accessToken, String idToken, String refreshToken, long expiresAt,
            boolean emailVerified) {
        this.accessToken = accessToken;
        this.idToken = idToken;
        this.refreshToken = refreshToken;
        this.expiresAt = expiresAt;
        this.emailVerified = emailVerified;
    }

    /** From the account service's answer: expires_in counts seconds from now. */
    public static AccountToken fromResponse(JSONObject json) throws JSONException {
        return new AccountToken(json.getString("access_token"), json.optString("id_token", null),
                json.optString("refresh_token", null),
                System.currentTimeMillis() + json.optLong("expires_in", 0) * 1000L,
                json.optBoolean("email_verified", false));
    }

    public static AccountToken fromJson(String text) throws JSONException {
        JSONObject json = new JSONObject(text);
        return new AccountToken(json.getString("access_token"), json.optString("id_token", null),
                json.optString("refresh_token", null), json.getLong("expires_at"),
                json.optBoolean("email_verified", false));
    }

    public String toJson() throws JSONException {
        return new JSONObject().put("access_token", accessToken).put("id_token", idToken)
                .put("refresh_token", refreshToken).put("expires_at", expiresAt)
                .put("email_verified", emailVerified).toString();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAt;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public SocialIdentity getSocial() {
        return social;
    }

    public void setSocial(SocialIdentity social) {
        this.social = social;
    }
}
