package com.garnelix.harmonyhub.sdk.core.fastsetup.communication;

/**
 * A notification pushed by the setup web page: its event type, its payload (the "data" of a
 * successful packet or the "err" of a failed one) and an HTTP-like status (200 or 500).
 */
public class Notification {

    private final String mType;
    private final Object mResponse;
    private final int mStatus;

    public Notification(String type, Object response, int status) {
        this.mType = type;
        this.mResponse = response;
        this.mStatus = status;
    }

    public String getType() {
        return mType;
    }

    public Object getResponse() {
        return mResponse;
    }

    public int getStatus() {
        return mStatus;
    }
}
