/*
 * Unchecked exception that carries a message, a wrapped cause, or both; ResponseException and its
 * subclasses build on it.
 */
package com.garnelix.harmonyhub.sdk.imp.error;

public class HarmonyRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public HarmonyRuntimeException(Exception inner) {
		super(inner);
	}

	public HarmonyRuntimeException(String message) {
		super(message);		
	}

	public HarmonyRuntimeException(String description, Exception inner) {
		super(description, inner);
	}
	
}
