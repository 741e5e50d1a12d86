/*
 * Parses a JSON error body into an integer error code plus id, message and source strings, and can
 * also carry the text of the request that caused it, attached later through a setter.
 */
package com.garnelix.harmonyhub.sdk.imp.error;

import json.JsonObject;

public class ServerErrorResponse {
	protected final int mErrorCode;
	private final String mId;
	private final String mMessage;
	private final String mSource;
	private String mRequestString;
	
	/**
	 * Copies the four parsed fields; the request string is not copied and stays null until
	 * setRequestString is called.
	 */
	public ServerErrorResponse(ServerErrorResponse e) {
		mErrorCode = e.mErrorCode;
		mId = e.mId;
		mMessage = e.mMessage;
		mSource = e.mSource;
	}

	/**
	 * Id, Message and Source fall back to an empty string when missing; ErrorCode is read without
	 * a default.
	 */
	public ServerErrorResponse(String serverErrorBody) {
		JsonObject jo = new JsonObject(serverErrorBody);
		mErrorCode = jo.getInt("ErrorCode");
		mId = jo.getString("Id", "");
		mMessage = jo.getString("Message", "");
		mSource = jo.getString("Source", "");
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public String getId() {
		return mId;
	}

	public String getMessage() {
		return mMessage;
	}

	public String getRequestString() {
		return mRequestString;
	}

	public String getSource() {
		return mSource;
	}

	public void setRequestString(String requestString) {
		this.mRequestString = requestString;
	}

}
