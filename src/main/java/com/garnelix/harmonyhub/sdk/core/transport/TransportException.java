package com.garnelix.harmonyhub.sdk.core.transport;

/**
 * A failure of the transport layer, with the SDK's error code (e.g. "E2001") and a message.
 */
public class TransportException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    private final String mErrorCode;

    public TransportException(String errorCode, String message) {
        super(message);
        this.mErrorCode = errorCode;
    }

    public String getErrorCode() {
        return mErrorCode;
    }
}
