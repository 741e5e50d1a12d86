/*
 * Extends IDevice with HE data: type string, transport code, icon, added date, profile and IP-scan
 * ids, PIN encoding parameters and commands looked up by id.
 */
package com.garnelix.harmonyhub.sdk;

import java.util.Collection;

import json.JsonArray;

public interface IHEDevice extends IDevice {

    String getContentProfileKey();

    String getType();

    String getDeviceAddedDate();

    int getTransport();

    String getIcon();

    Collection<ICommand> getCommands();

    ICommand getCommandFromId(String id);

    String getDeviceProfileUri();

    String getIPScanId();

    JsonArray getPinEncodingParams();

    boolean isNonHubIRControlled();

}
