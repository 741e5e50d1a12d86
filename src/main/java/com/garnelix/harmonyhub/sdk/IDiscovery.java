/*
 * Contract for finding hubs: discover takes a timeout and returns one HubInfo, while
 * startDiscovery takes an IDiscoveryObserver and stopDiscovery ends it, each returning a boolean.
 */
package com.garnelix.harmonyhub.sdk;

import java.util.ArrayList;
import java.util.Map;

public interface IDiscovery {

	HubInfo discover(long timeout, Map<String, ArrayList<String>> deviceTypeMap, DiscoveryConfig discoveryConfig);

	void setConfig(DiscoveryConfig discoveryConfig);

	DiscoveryConfig getConfig();

	boolean startDiscovery(IDiscoveryObserver discoveryObserver, Map<String, ArrayList<String>> deviceTypeMap, DiscoveryConfig discoveryConfig);

	boolean stopDiscovery();

	Object getAttribute(String key);

	Map<String, Object> getAtttributes();

}
