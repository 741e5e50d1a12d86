package com.garnelix.harmonyhub.sdk;

import com.garnelix.harmonyhub.data.SceneModel;

/**
 * this is the interface for scene classes
 *
 */
public interface IScenes extends IEntity, Comparable<IScenes> {

    /**
     * this Returns scene type
     * @return scene type
     */
    String getSceneType();

    /**
     * this  called when save position of scene done.
     *
     * @param newPos   newPos
     * @param sceneUid sceneUid
     */
    void savePosInDB(int newPos, String sceneUid);

    /**
     * this Returns scene image url
     *
     * @return scene image url
     */
    String getImageUri();

    /**
     * this  custom object that can be set by App, This can be used to tag on to the Entity and can be later used for display of the object.
     *
     * @param hubCache hubCache
     */
    void setCustomObject(SceneModel hubCache);

    /**
     * this Returns the custom Object, this is previously set by the App.
     *
     * @return the custom Object
     */
    Object getCustomObject();


    /**
     * Type of the device backing the scene, using IDevice's own enum.
     */
    IDevice.DeviceType getSceneDeviceType();
}
