package com.garnelix.harmonyhub.sdk.core.transport;

/**
 * The link to the hub was lost: a ping went unanswered or the socket closed or failed. Carries
 * the status code of the close (e.g. "1000") and its reason.
 */
public class PingFailedException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    private final String mErrorCode;

    public PingFailedException(String errorCode, String message) {
        super(message);
        this.mErrorCode = errorCode;
    }

    public String getErrorCode() {
        return mErrorCode;
    }
}
