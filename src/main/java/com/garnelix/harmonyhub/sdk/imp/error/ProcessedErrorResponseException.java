/*
 * Unchecked response exception that pairs a detail message, and optionally a cause, with a
 * ServerErrorResponse parsed from a server's error body, so callers can read its code and fields.
 */
package com.garnelix.harmonyhub.sdk.imp.error;

public class ProcessedErrorResponseException extends ResponseException {
	private static final long serialVersionUID = 1L;

	/**
	 * Stored exactly as passed; neither constructor checks it for null.
	 */
	private final ServerErrorResponse mServerErrorResponse;

	public ProcessedErrorResponseException(String detailMessage, ServerErrorResponse serverErrorResponse) {
		super(detailMessage);
		mServerErrorResponse = serverErrorResponse;
	}

	public ProcessedErrorResponseException(String detailMessage, ServerErrorResponse serverErrorResponse, Exception inner) {
		super(detailMessage, inner);
		mServerErrorResponse = serverErrorResponse;
	}

	public ServerErrorResponse getServerErrorResponse() {
		return mServerErrorResponse;
	}
}
