/*
 * Subtype of HarmonyRuntimeException for failures tied to a response; it only forwards its three
 * constructor forms.
 */
package com.garnelix.harmonyhub.sdk.imp.error;

public class ResponseException extends HarmonyRuntimeException {
	private static final long serialVersionUID = 1L;

	public ResponseException(Exception inner) {
		super(inner);
	}

	public ResponseException(String description) {
		super(description);
	}

	public ResponseException(String description, Exception inner) {
		super(description, inner);
	}
}
