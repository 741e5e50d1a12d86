package com.garnelix.harmonyhub.sdk.imp.error;

/**
 * an exception for when a parsing error occurs on the client side
 */
public class ClientParseException extends ResponseException {
	private static final long serialVersionUID = 1L;

	/**
	 * Used when the client fails to parse a response; the cause is kept as the inner exception.
	 */
	public ClientParseException(String description, Exception inner) {
		super(description, inner);
	}
}
