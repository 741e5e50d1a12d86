/*
 * Holds the auth token, discovery URI and optional access policy for an app launch. Both
 * constructors reject a null token or URI. Only the three-argument constructor sets the policy.
 * The setters do no checks, so null can still be stored later.
 */
package com.garnelix.harmonyhub.installer.model;

import com.google.gson.annotations.SerializedName;

public class InstallerAppLaunchDetails {

	/**
	 * Stores the value passed in as accessToken, but under the JSON key "authToken".
	 */
	@SerializedName("authToken")
	private String authToken;

	@SerializedName("discoveryUri")
	private String discoveryURI;

	@SerializedName("accessPolicy")
	private String accessPolicy;

	/**
	 * Leaves accessPolicy null, so getAccessPolicy returns null until setAccessPolicy is called.
	 */
	public InstallerAppLaunchDetails(String accessToken, String discoveryUri) {
		if (accessToken == null) {
			throw new IllegalArgumentException("Access token should not be null");
		}

		if (discoveryUri == null) {
			throw new IllegalArgumentException("Discovery URI should not be null");
		}

		this.authToken = accessToken;
		this.discoveryURI = discoveryUri;
	}
	
	public InstallerAppLaunchDetails(String accessToken, String discoveryUri, String accessPolicy) {
		if (accessToken == null) {
			throw new IllegalArgumentException("Access token should not be null");
		}

		if (discoveryUri == null) {
			throw new IllegalArgumentException("Discovery URI should not be null");
		}

		this.authToken = accessToken;
		this.discoveryURI = discoveryUri;
		this.accessPolicy = accessPolicy;
	}

	public String getAccessPolicy() {
		return accessPolicy;
	}

	public String getAuthToken() {
		return authToken;
	}
	
	public String getDiscoveryURI() {
		return discoveryURI;
	}

	public void setAccessPolicy(String accessPolicy) {
		this.accessPolicy = accessPolicy;
	}
	
	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	public void setDiscoveryURI(String discoveryURI) {
		this.discoveryURI = discoveryURI;
	}
	
}
