/*
 * Stand-in for the maker's sign-in library (not served): a sign-in made through a social provider.
 */
package com.garnelix.lip.account.model;

public final class SocialIdentity {
    private final String provider;
    private final String idToken;
    private final String accessToken;

    public SocialIdentity(String provider, String idToken, String accessToken) {
        this.provider = provider;
        this.idToken = idToken;
        this.accessToken = accessToken;
    }

    public String getProvider() {
        return provider;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
