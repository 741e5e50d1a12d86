package com.garnelix.harmonyhub.sdk.core.config;

import com.garnelix.harmonyhub.sdk.IConfigManager;

import l5.b_2;
import l5.c_2;

/**
 * Activity whose fix type comes from the "fixType" field; setup state starts false and changes
 * only through the setter.
 */
public class NotFixedActivity extends HarmonyActivity {
	private String fixType;
	public static final String FIX_GUIDED = "guided";
	public static final String FIX_MANUAL = "manual";
	private boolean activitySetupState;

	public NotFixedActivity(IConfigManager cfgMgr, c_2 jsonObj) {
		super(cfgMgr, jsonObj);
		try {
			fixType = jsonObj.h("fixType");
		} catch (b_2 e) {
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
