package com.garnelix.harmonyhub.sdk;

/**
 * The configuration class that holds the timeouts for the requests
 * being made to the underlying transport mechanism.
 */
public class TransportConfig implements Cloneable {
    public long connectionTimeout;
    public long requestTimeout;

    /**
     * {@inheritDoc}
     */
    @Override public Object clone() {
        // A field-by-field copy rather than super.clone(), so no CloneNotSupportedException can
        // arise; both fields are primitives, so the copy is fully independent.
        TransportConfig transportConfig = new TransportConfig();
        transportConfig.connectionTimeout = this.connectionTimeout;
        transportConfig.requestTimeout = this.requestTimeout;
        return transportConfig;
    }
}
