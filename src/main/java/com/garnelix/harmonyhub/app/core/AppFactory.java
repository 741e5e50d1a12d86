package com.garnelix.harmonyhub.app.core;

import com.garnelix.harmonyhub.data.ActivityModel;
import com.garnelix.harmonyhub.sdk.IConfigManager;
import com.garnelix.harmonyhub.sdk.IHarmonyActivity;
import com.garnelix.harmonyhub.sdk.core.SDKFactory;

import json.JsonObject;

/**
 * Supplies the app's own activity model to the SDK, so every activity the SDK builds from config
 * JSON is an ActivityModel.
 */
public class AppFactory extends SDKFactory {
    /**
     * Retrieves an IHarmonyActivity instance based on the JSONOBJECT.
     * @param actJSON JSONObject that contains the Activity definition
     */
    @Override
	public IHarmonyActivity getActivityImp(IConfigManager cfgMgr, JsonObject actJSON) {
        return new ActivityModel(cfgMgr, actJSON);
    }
}
