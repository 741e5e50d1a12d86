/*
 * Callbacks for connecting to a hub and for the outcome of fetching its HubInfo, which is
 * delivered either as an error or with the fetched data.
 */
package com.garnelix.harmonyhub.common;

import com.garnelix.harmonyhub.sdk.HubInfo;

public interface IPConnectObserver {
    public void onConnect();

    public void onGetHubInfoError();

    public void onGetHubInfoComplete(HubInfo hubInfo);
}
