/*
 * Contract for a group of HC devices with a GroupType, an auto flag, an image URI and its scenes.
 * It also holds a device list that can be counted per device type and op string, sorted by an op
 * string and edited by insert position.
 */
package com.garnelix.harmonyhub.sdk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

public interface IGroup {
    enum GroupType {
        Alarm, Light, Lock, Covering,
        Thermostat, Plug, Sensor, WaterHeater,
        Heterogeneous, Custom;

        /**
         * Null, empty or whitespace-only input gives Heterogeneous. Known keywords match
         * case-insensitively but without trimming, and anything else gives Custom. Example: "LAMP"
         * gives Light, " lamp" with a leading space gives Custom, and "  " gives Heterogeneous.
         * "plug" and "alarm" give Plug and Alarm, which have no counterpart in IDevice.DeviceType.
         */
        public static GroupType getGroupTypeFromString(String groupType) {
            if (groupType == null || groupType.trim().length() == 0) {
                return Heterogeneous;
            } else if (groupType.equalsIgnoreCase("lamp")) {
                return Light;
            } else if (groupType.equalsIgnoreCase("plug")) {
                return Plug;
            } else if (groupType.equalsIgnoreCase("thermostat")) {
                return Thermostat;
            } else if (groupType.equalsIgnoreCase("alarm")) {
                return Alarm;
            } else if (groupType.equalsIgnoreCase("lock")) {
                return Lock;
            } else if (groupType.equalsIgnoreCase("sensor")) {
                return Sensor;
            } else if (groupType.equalsIgnoreCase("covering")) {
                return Covering;
            } else if (groupType.equalsIgnoreCase("waterheater")) {
                return WaterHeater;
            } else {
                return Custom;
            }
        }
    }

    String getId();

    boolean isAuto();

    String getImageURI();

    GroupType getGroupType();

    Set<String> getDeviceIdList();

    int getChildCount();

    // @return all the scenes of a group.
    Collection<IScenes> getScenes();

    Collection<IHCDevice> getDevices();

    long getCount(IDevice.DeviceType dType, String op);

    ArrayList<IHCDevice> getSortedDevices(String op);

    void sortDevices(String op);

    void addDeviceAt(int insertPos, IDevice dev);

    void removeDeviceAt(int insertPos);

}
