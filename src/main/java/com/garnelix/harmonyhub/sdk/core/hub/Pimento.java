package com.garnelix.harmonyhub.sdk.core.hub;

import com.garnelix.harmonyhub.sdk.HubInfo;
import com.garnelix.harmonyhub.sdk.IHub;

import json.JsonObject;

/**
 * This class is used as base class for all the Pimento hubs.
 *
 */
public class Pimento extends BaseHub {

    /**
     * Creates the hub from its hub info.
     *
     * @param hubInfo
     *            - this should be non null
     */
    public Pimento(HubInfo hubInfo) {
        super(hubInfo);
        // BaseHub is built first, and then any hub type other than HARMONY_HUB is rejected with an
        // E5001 error.
        if (IHub.HubType.HARMONY_HUB != hubInfo.getHubType()) {
            throw new IllegalArgumentException("E5001:Trying to initialize Pimento "
                    + "class with invalid hutype (" + hubInfo.getHubType() + ")");
        }
    }

    /**
     * This constructor will be used to create the hub object from persistent
     * data
     *
     * @param persistentHub
     *            - this should be non null
     */
    public Pimento(JsonObject persistentHub) {
        super(persistentHub);
        // The hubInfo field, which BaseHub fills from the persisted data, must also describe a
        // HARMONY_HUB.
        if (IHub.HubType.HARMONY_HUB != hubInfo.getHubType()) {
            throw new IllegalArgumentException("E5001:Trying to initialize Pimento "
                    + "class with invalid hutype (" + hubInfo.getHubType() + ")");
        }
    }

}
