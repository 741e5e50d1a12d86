/*
 * Contract for tracking a hub's state. It covers reads and writes of the config, content and state
 * version counters, the current activity and sleep timer, and processing of a state digest JSON.
 * It also records the firmware version, which FirmwareLoader does once a hub reports the target
 * version.
 */
package com.garnelix.harmonyhub.sdk.core.hub;

import com.garnelix.harmonyhub.sdk.HarmonyMessage;
import com.garnelix.harmonyhub.sdk.IHarmonyActivity;
import com.garnelix.harmonyhub.sdk.IRequestCallback;

import json.JsonObject;

public interface IHubStateProcessor
{

	public void getAutomationState();

	public int getConfigVersion();

	public int getContentVersion();

	public IHarmonyActivity getCurrentActivity();

	public int getSleepTimerId();

	public int getStateVersion();

	public void initalizeActivityState();

	public void processStateDigest(JsonObject jsonc);

	public void resetActivity();

	public void resetSleepTimer();

	public void setConfigVersion(int configVer);

	public void setContentVersion(int contentVer);

	public void setCurrentActivity(String activityId, boolean b, IRequestCallback callback, HarmonyMessage hm);

	public void setFWVersion(String currentVer);

	public void setStateVersion(int stateVer);

}
