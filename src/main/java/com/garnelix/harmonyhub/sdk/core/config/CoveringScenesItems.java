/*
 * List item that carries either a scene or a bare group name, one per constructor. The field that
 * is not set stays null, so callers must check which getter returns a non-null value.
 */
package com.garnelix.harmonyhub.sdk.core.config;

import com.garnelix.harmonyhub.sdk.IScenes;

/**
 Holds either an IScenes or just a group name.
 */
public class CoveringScenesItems {

    public IScenes scene = null;
    public String groupName = null;

    public CoveringScenesItems(IScenes scene) {
        this.scene = scene;
    }

    public CoveringScenesItems(String groupname) {
        this.groupName = groupname;
    }

    public String getGroupName() {
        return this.groupName;
    }

    public IScenes getiScenes() {
        return scene;
    }
}
