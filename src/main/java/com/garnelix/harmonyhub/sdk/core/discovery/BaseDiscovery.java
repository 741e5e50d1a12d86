/*
 * Shared base for discovery implementations, holding an observer, an attribute map and a
 * DiscoveryConfig. getConfig returns the result of clone, or the stored instance itself if cloning
 * throws.
 */
package com.garnelix.harmonyhub.sdk.core.discovery;

import com.garnelix.harmonyhub.sdk.DiscoveryConfig;
import com.garnelix.harmonyhub.sdk.IDiscovery;
import com.garnelix.harmonyhub.sdk.IDiscoveryObserver;
import com.garnelix.harmonyhub.sdk.Logger;

import java.util.HashMap;

public abstract class BaseDiscovery implements IDiscovery {

    protected IDiscoveryObserver   discObserver = null;
    HashMap<String, Object>         attributes = null;
    DiscoveryConfig                discConfig;

    @Override
    public HashMap<String, Object> getAtttributes() {
        return attributes;
    }

    @Override
    public Object getAttribute(String key) {
        // Returns null when no map is set, when the key is absent, or when the key maps to null.
        if(attributes != null){
            return (attributes.containsKey(key)) ? attributes.get(key):null;
        }
        return null;
    }

    @Override
    public DiscoveryConfig getConfig() {
        DiscoveryConfig copyConfig = null;
        try {
            copyConfig = (DiscoveryConfig) this.discConfig.clone();
        } catch (Exception ex) {
            Logger.error("BaseDiscovery", "getConfig", "Clone of DiscoveryConfig failed! " + ex.getLocalizedMessage(), ex);
            // Callers then share this object's config. If setConfig never ran, the
            // NullPointerException is caught here as well and null is returned.
            copyConfig = this.discConfig;
        }
        return (copyConfig);
    }

    @Override
    public void setConfig(DiscoveryConfig config) {
        this.discConfig = config;
    }
}
