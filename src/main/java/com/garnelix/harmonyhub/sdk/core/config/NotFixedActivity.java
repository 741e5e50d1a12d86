/*
 * Wraps a harmony activity read from JSON, adding a fix type string and a setup-state flag that
 * callers set after construction.
 */
package com.garnelix.harmonyhub.sdk.core.config;

import com.garnelix.harmonyhub.sdk.IConfigManager;

import json.JsonException;
import json.JsonObject;

public class NotFixedActivity extends HarmonyActivity {
	private String fixType;
	public static final String FIX_GUIDED = "guided";
	public static final String FIX_MANUAL = "manual";
	private boolean activitySetupState;

	public NotFixedActivity(IConfigManager cfgMgr, JsonObject jsonObj) {
		super(cfgMgr, jsonObj);
		try {
			// If reading "fixType" throws, the stack trace is only printed and fixType stays null,
			// so construction still succeeds and getFixType then returns null.
			fixType = jsonObj.getString("fixType");
		} catch (JsonException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getFixType() {
		return fixType;
	}

	public boolean isActivitySetupState() {
		return activitySetupState;
	}

	@Override
	public void setActivitySetupState(boolean state) {
		activitySetupState = state;
	}
	
}
