/*
 * Contract for hub firmware handling: a full update run driven by a status JSON, a firmware
 * information query, a loading flag and monitoring of a running upgrade.
 */
package com.garnelix.harmonyhub.sdk.core.hub;

import com.garnelix.harmonyhub.sdk.HarmonyMessage;
import com.garnelix.harmonyhub.sdk.IRequestCallback;
import com.garnelix.harmonyhub.sdk.RequestConfig;

import json.JsonObject;

public interface IFirmwareLoader
{

	public void checkFirmwareUpdate(JsonObject data, boolean isSilent, IRequestCallback callback);

	public HarmonyMessage getFirmwareInfo(IRequestCallback callback);

	public boolean isFirmwareLoading();

	public void monitorFirmwareUpgrade(RequestConfig config, IRequestCallback callback);

}
