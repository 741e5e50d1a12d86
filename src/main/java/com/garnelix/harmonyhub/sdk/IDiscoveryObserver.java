/*
 * Receives each found HubInfo, or an error message, key and hasMore flag.
 */
package com.garnelix.harmonyhub.sdk;

public interface IDiscoveryObserver {

	void onItemFound(HubInfo hubInfo);

	void onDiscoveryError(String msg, String errorKey, boolean hasMore);
}
