/*
 * Builds a scene entity from a JSON object, caching its name, type, image and device category.
 * Callers can attach a SceneModel whose order field drives sorting in compareTo and is overwritten
 * and persisted by savePosInDB.
 */
package com.garnelix.harmonyhub.sdk.core.config;

import com.garnelix.harmonyhub.data.DBManager;
import com.garnelix.harmonyhub.data.SceneModel;
import com.garnelix.harmonyhub.sdk.IConfigManager;
import com.garnelix.harmonyhub.sdk.IDevice;
import com.garnelix.harmonyhub.sdk.IEntity;
import com.garnelix.harmonyhub.sdk.IScenes;

import json.JsonObject;

public class Scenes implements IScenes {
	public JsonObject scene;
	private Object mCustomObj = null;

	String id;
	String name;
	String type; 
	String imageUri;
	IDevice.DeviceType sceneDeviceType;
	
	IConfigManager cfgMgr;
	public Scenes(IConfigManager cfgMgr, String id, JsonObject scene) {
		this.cfgMgr = cfgMgr;
		this.scene = scene;
		this.id = id;
		// Passing null as the fallback makes any missing key yield a null field rather than an
		// empty string.
		this.name = scene.optString("name", null);
		this.type = scene.optString("type", null);
		this.imageUri = scene.optString("image", null);

		// Only "covering" and "lamp" in any case map to a device type; any other value or a
		// missing key leaves sceneDeviceType null.
		if (scene.optString("sceneDeviceType", "").equalsIgnoreCase("covering")) {
			sceneDeviceType = IDevice.DeviceType.Covering;
		}
		if (scene.optString("sceneDeviceType", "").equalsIgnoreCase("lamp")) {
			sceneDeviceType = IDevice.DeviceType.Light;
		}
	}
	
	@Override
	public Object getCustomObject() {
		return mCustomObj;
	}

	@Override
	public IEntity.EntityType getEntityType() {
		return IEntity.EntityType.Scene;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getImageUri() {
		return imageUri;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public IDevice.DeviceType getSceneDeviceType() {
		return sceneDeviceType;
	}

	@Override
	public String getSceneType() {
		return type;
	}

	@Override
	public void savePosInDB(int position, String type) {
		// setCustomObject must have attached a SceneModel first, because the custom object is cast
		// and its order replaced by position before the update.
		SceneModel sceneModelObj = (SceneModel) getCustomObject();
		sceneModelObj.order = position;
		DBManager.update(sceneModelObj);
	}

	@Override
	public void setCustomObject(SceneModel sceneModelObj) {
		this.mCustomObj = sceneModelObj;
	}

	@Override
	public int compareTo(IScenes otherScene) {
		int diff = 0;
		int order1 = 0;
		int order2 = 0;

		// Scenes without an attached model compare as equal; otherwise orders 5 and 2 give 3,
		// which sorts this scene after the other.
		if (this.getCustomObject() != null && otherScene.getCustomObject() != null) {
			order1 = ((SceneModel) this.getCustomObject()).order;
			order2 = ((SceneModel) otherScene.getCustomObject()).order;

			diff = order1 - order2;
		}
		return diff;
	}
}
