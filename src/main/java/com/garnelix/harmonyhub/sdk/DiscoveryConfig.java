/*
 * Holds the discovery iteration interval; clone builds a new instance and copies that one field.
 */
package com.garnelix.harmonyhub.sdk;

public class DiscoveryConfig {
    public long iterationInterval;

    @Override
    public Object clone() {
        DiscoveryConfig config = new DiscoveryConfig();
        config.iterationInterval = this.iterationInterval;
        return config;
    }
}
