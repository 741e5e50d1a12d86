/*
 * Holds an installer login result: tokens, ids, email, access policy, OOH flag, hub id, the raw
 * JSON result and the active hub. The constructor requires installerId, idToken and accessToken;
 * the other values may be null. Each cookie getter reads the "allHeaders" array in installerJson
 * and takes the first entry that has Set-Cookie. It cuts one cookie out of that entry's string
 * form and caches it in its own field, so later calls skip the scan. isMultiRemoteFlow derives the
 * flow from email and accountId.
 */
package com.garnelix.harmonyhub.installer.model;

import com.google.gson.annotations.SerializedName;

import com.garnelix.harmonyhub.sdk.Logger;

import json.JsonArray;
import json.JsonException;

/**
 * Installer login result; the json.JsonObject held in installerJson is the source of both cookie getters.
 */
public class InstallerDetails {

	@SerializedName("access_token")
	private String accessToken;

	@SerializedName("id_token")
	private String idToken;

	@SerializedName("account_id")
	private String accountId;

	@SerializedName("email")
	private String email;

	@SerializedName("installer_id")
	private String installerId;

	@SerializedName("application_id")
	private String applicationId;

	@SerializedName("access_policy")
	private String accessPolicy;

	@SerializedName("hub_id")
	private String hubId;

	@SerializedName("isOOH")
	private boolean isOOH;

	/**
	 * Final with no setter, so getInstallerJson always returns the reference given to the
	 * constructor.
	 */
	@SerializedName("result")
	private final json.JsonObject installerJson;

	/**
	 * Cache for getInstallerAuthCookie. It stays null when the marker is not found, so each call
	 * repeats the scan.
	 */
	@SerializedName("mInstallerAuthCookie")
	private String mInstallerAuthCookie;
	
	@SerializedName("mHarmonyCookie")
	private String mHarmonyCookie;

	private InstallerActiveHub activeHub;

	public InstallerDetails(String installerId, String idToken,String accessToken, String email, String accountId, String applicationId,String accessPolicy, boolean isOOH, String hubId, json.JsonObject installerJson,InstallerActiveHub activeHub) {

		// All three checks run before any assignment, so a rejected call never yields a partly
		// filled object.
		if (installerId == null) {
			throw new IllegalArgumentException("Installer id should not be null");
		}

		if (idToken == null) {
			throw new IllegalArgumentException("Id token should not be null");
		}

		if (accessToken == null) {
			throw new IllegalArgumentException("Access token should not be null");
		}

		this.email = email;
		this.accountId = accountId;
		this.accessPolicy = accessPolicy;
		this.installerId = installerId;		
		this.accessToken = accessToken;
		this.idToken = idToken;		
		this.applicationId = applicationId;
		this.isOOH = isOOH;
		this.hubId = hubId;
		this.installerJson = installerJson;
		setActiveHub(activeHub);
	}
	
	public String getAccessPolicy() {
		return accessPolicy;
	}
	
	public String getAccessToken() {
		return accessToken;
	}
	
	public String getAccountId() {
		return accountId;
	}

	public InstallerActiveHub getActiveHub() {
		return activeHub;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public String getEmail() {
		return email;
	}

	public String getHubId() {
		return hubId;
	}
	
	public String getIdToken() {
		return idToken;
	}

	public String getInstallerAuthCookie() {
		try {
			// A null installerJson throws NullPointerException here, which the JsonException catch does not
			// handle.
			if(mInstallerAuthCookie == null){
				String cookie = null;
				JsonArray array = installerJson.optJsonArray("allHeaders");
				// The array != null test makes a missing "allHeaders" array end the loop at once,
				// leaving the cookie null.
				for (int i = 0; array != null && i < array.length(); i++) {
					// Any element that is not a JsonObject throws ClassCastException, which the
					// JsonException catch does not handle.
					json.JsonObject headers = (json.JsonObject) array.get(i);
					if(headers.has("Set-Cookie")){
						mInstallerAuthCookie = String.valueOf(headers);
						cookie = String.valueOf(headers);
						// Keeps the text from .AUTHTOKEN= to the first slash after it, then adds
						// the slash back. If the marker is absent, no cookie is kept.
						int start = cookie.indexOf(".AUTHTOKEN=");
						// Example: a header string containing ".AUTHTOKEN=abc/def" gives
						// ".AUTHTOKEN=abc/def" here, then ".AUTHTOKEN=abc" after the split; the
						// next line turns it into ".AUTHTOKEN=abc/".
						cookie = start < 0 ? null : cookie.substring(start).split("/")[0];
						mInstallerAuthCookie = cookie == null ? null : cookie+"/";
						// Only the first header entry with Set-Cookie is examined. If it lacks the
						// marker, later entries are not tried.
						break;
					}
				}
			}
		} catch (JsonException e) {
			// Logs the error and falls through, returning whatever is cached, which may be null.
			Logger.error(InstallerDetails.class.getSimpleName(), "getInstallerAuthCookie","error", e);
		}
		return mInstallerAuthCookie;
	}
	
	public String getInstallerHarmonyCookie() {
		try {

			if (mHarmonyCookie == null) {
				String cookie = null;
				JsonArray array = installerJson.optJsonArray("allHeaders");
				// This scan is separate from the auth cookie scan, so each getter reads the
				// headers independently.
				for (int i = 0; array != null && i < array.length(); i++) {
					json.JsonObject headers = (json.JsonObject) array.get(i);
					if (headers.has("Set-Cookie")) {
						cookie = String.valueOf(headers);
						// Ends at the first slash after the .HarmonyAuth= marker. If the marker is
						// missing, no cookie is kept.
						int start = cookie.indexOf(".HarmonyAuth=");
						// Example: ".HarmonyAuth=xyz/p" is cut to ".HarmonyAuth=xyz", and the next
						// line makes it ".HarmonyAuth=xyz/".
						mHarmonyCookie = start < 0 ? null : cookie.substring(start).split("/")[0];
						mHarmonyCookie = mHarmonyCookie == null ? null : mHarmonyCookie+"/";
						break;
					}
				}
			}
		} catch (JsonException e) {
			Logger.error(InstallerDetails.class.getSimpleName(), "getInstallerHarmonyCookie","error", e);
		}
		return mHarmonyCookie;

	}

	public String getInstallerId() {
		return installerId;
	}
	
	public json.JsonObject getInstallerJson() {
		return installerJson;
	}

	public boolean isMultiRemoteFlow() {
		// True only when email is set and accountId is null or blank. For example, accountId "  "
		// trims to "" and gives true, while accountId "42" gives false.
		return (getEmail() != null && (getAccountId() == null || getAccountId().trim().length() == 0));
	}
	

	public boolean isOOH() {
		return isOOH;
	}

	public void setAccessPolicy(String accessPolicy) {
		this.accessPolicy = accessPolicy;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setActiveHub(InstallerActiveHub activeHub) {
		this.activeHub = activeHub;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}
	
	public void setEmail(String email) {
		this.email = email;
	}

	public void setHubId(String hubId) {
		this.hubId = hubId;
	}

	public void setIdToken(String idToken) {
		this.idToken = idToken;
	}

	public void setInstallerId(String installerId) {
		this.installerId = installerId;
	}

	public void setOOH(boolean isOOH) {
		this.isOOH = isOOH;
	}

}
