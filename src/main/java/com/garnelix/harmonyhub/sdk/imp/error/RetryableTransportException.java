package com.garnelix.harmonyhub.sdk.imp.error;

/**
 * an exception for when somethin goes wrong in  the transport layer, the calling
 * application can decide whether to retry.
 */
public class RetryableTransportException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public RetryableTransportException(String description) {
		super(description);
	}
	public RetryableTransportException(String description, Exception inner) {
		super(description, inner);
	}
}
