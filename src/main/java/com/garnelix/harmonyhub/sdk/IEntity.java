package com.garnelix.harmonyhub.sdk;

public interface IEntity {

    public enum EntityType {
        Activity, HEDevice, HCDevice, Group, Command, Sequence, Gateway, Favorite, Scene
    }

    public String getName();

    /**
     * @return the id of an entity
     * @description Returns the id of an entity.
     */
    String getId();

    EntityType getEntityType();

    Object getCustomObject();

}
