package com.garnelix.harmonyhub.http;

import com.garnelix.harmonyhub.common.Session;

/**
 * Body of an HTTP request.
 */
public final class RequestBody {

	public static final String HEADER_CONTENT_TYPE = "Content-Type";
	public static final String HEADER_AGENT ="User-Agent";

	/**
	 * default protocol character set encoding
	 */
	protected static final String PROTOCOL_CHARSET = "utf-8";

	/**
	 * default protocol content-type 
	 */
	public static final String PROTOCOL_CONTENT_TYPE = String.format("application/json; charset=%s", PROTOCOL_CHARSET);

	/**
	 * Constructs user-agent string for all protocols
	 * format: Harmony_Android_<APP_VERSION><APP_BUILD>
	 */
	public static final String PROTOTYPE_HEADER_AGENT = String.format("Harmony_Android_%s%s", Session.mAppVersion,Session.mAppBuild);

	// request body object
	private byte[] mBytes;

	/**
	 * Constructs new {@link RequestBody} object.
	 * 
	 * @param requestData
	 *            body object
	 */
	public RequestBody(byte[] requestData) {
		// Rejects null so getBytes never returns null; an empty array is accepted as an empty
		// body.
		if (requestData == null) {
			throw new IllegalArgumentException("request data should not be null");
		}
		// Holds the caller's array itself, so later changes by the caller show up in the body.
		mBytes = requestData;
	}

	/**
	 * Gets the content-type of the body.
	 * @return content-type value
	 */
	public String getBodyContentType(){
		// Always the same JSON content type with utf-8, whatever bytes the body holds.
		return PROTOCOL_CONTENT_TYPE;
	}

	/**
	 * 
	 * @return body data 
	 */
	public byte[] getBytes() {
		return mBytes;
	}

}
