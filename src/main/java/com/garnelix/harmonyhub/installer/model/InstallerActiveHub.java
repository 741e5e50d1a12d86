/*
 * Holds the installer's active hub as a mutable bean. The constructor fills all eight fields at
 * once. Each field has an unchecked getter and setter, so null strings and any int values are
 * stored exactly as given.
 */
package com.garnelix.harmonyhub.installer.model;

import com.google.gson.annotations.SerializedName;

/**
 * Tokens and hub data for the installer's active hub, with JSON names given by the SerializedName
 * annotations.
 */
public class InstallerActiveHub {

	@SerializedName("access_token")
	private String accessToken;

	@SerializedName("refresh_token")
	private String refresh_token;

	@SerializedName("expires_in")
	private int expiresIn;

	/**
	 * The Java name differs from its JSON key, so the annotation alone links emailId to
	 * "username".
	 */
	@SerializedName("username")
	private String emailId;

	@SerializedName("name")
	private String name;

	/**
	 * Has no SerializedName name, unlike the other fields, so it is set through the constructor or setter.
	 */
	private String hubRemoteId;

	/**
	 * Read from the JSON key "hubSecret", even though the field and accessors are spelled
	 * hubSecrete.
	 */
	@SerializedName("hubSecret")
	private String hubSecrete;
	/**
	 * hubType is filled from the JSON key "skinId".
	 */
	@SerializedName("skinId")
	private int hubType;

	/**
	 * Arguments do not follow field order: hubRemoteId comes first and the two ints come last as
	 * hubType then expiresIn. Swapping those two ints still compiles, so check the order at each
	 * call.
	 */
	public InstallerActiveHub(String hubRemoteId, String accessToken, String refresh_token, String emailId,String name, String hubSecrete,int hubType,int expiresIn) {
		this.hubRemoteId=hubRemoteId;
		this.accessToken = accessToken;		
		this.refresh_token=refresh_token;
		this.emailId=emailId;
		this.name=name;
		this.hubSecrete=hubSecrete;
		this.hubType=hubType;
		this.expiresIn=expiresIn;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getEmailId() {
		return emailId;
	}

	public int getExpiresIn() {
		return expiresIn;
	}

	public String getHubRemoteId() {
		return hubRemoteId;
	}

	public String getHubSecrete() {
		return hubSecrete;
	}

	public int getHubType() {
		return hubType;
	}

	public String getName() {
		return name;
	}

	public String getRefresh_token() {
		return refresh_token;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}

	public void setExpiresIn(int expiresIn) {
		this.expiresIn = expiresIn;
	}

	public void setHubRemoteId(String hubRemoteId) {
		this.hubRemoteId = hubRemoteId;
	}

	public void setHubSecrete(String hubSecrete) {
		this.hubSecrete = hubSecrete;
	}

	public void setHubType(int hubType) {
		this.hubType = hubType;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}
}
