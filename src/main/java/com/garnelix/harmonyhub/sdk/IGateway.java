/*
 * Read-only view of a gateway: id, name, status, product, type and device ids.
 */
package com.garnelix.harmonyhub.sdk;

import java.util.List;

public interface IGateway {
    String getId();

    String getName();

    String getStatus();

    String getProduct();

    String getType();

    List<String> getDeviceIdList();
}
