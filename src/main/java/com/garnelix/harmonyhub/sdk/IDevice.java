/*
 * Common contract for controllable devices, extending IEntity and comparable to other devices for
 * ordering. Two nested enums carry static helpers: DeviceStatus turns an integer code into one of
 * three states. DeviceType classifies devices, maps a free-form type string to a type through
 * fixed uppercase alias lists, gives the capability-key prefix for a type and tells whether a type
 * is in the HE set. Instances also expose a JSON state, capabilities, state-change observer
 * registration and an arbitrary custom object.
 */
package com.garnelix.harmonyhub.sdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import json.JsonObject;

public interface IDevice extends IEntity, Comparable<IDevice> {

    public enum DeviceStatus {
        Current, Transient, Stale;

        /**
         * Only codes 0 and 1 are told apart; every other value, negatives included, yields Stale.
         * Example: 2 gives Stale, -1 gives Stale.
         */
        public static DeviceStatus getDeviceStatusFromCode(int code) {
            switch (code) {
                case 0:
                    return DeviceStatus.Current;
                case 1:
                    return DeviceStatus.Transient;
                default:
                    return DeviceStatus.Stale;
            }
        }
    }

    boolean isGroup();

    boolean isHCDevice();

    String getManufacturerName();

    String getModelNumber();

    ArrayList<String> getCapabilities();

    boolean hasCapability(String capability);

    String getCapabilityDetails(String capabilityName);

    DeviceType getDeviceType();

    Object getCustomObject();

    void setCustomObject(Object customObject);

    void registerObserver(IDeviceStateChangeObserver deviceStateChangeDelegate);

    void unRegisterObserver(IDeviceStateChangeObserver deviceStateChangeDelegate);

    boolean setState(JsonObject jsonState);

    JsonObject getState();

    DeviceStatus getDeviceStatus();

    String getDeviceStatusMsg();

    void savePosInDB(int pos, String key);

    public enum DeviceType {
        Light, Lock, Covering, Thermostat, AnalogSensor, BinarySensor, N_ArySensor, WaterHeater,
        MultiDevice, Heterogeneous,
        TV, STB, AVR, GameConsole, DVD, Camera, Laptop, PC, Projector, HomeAppliance, AVSwitch, Custom,
        ExtScenes;

        /**
         * Every alias is uppercase because getDeviceTypeFromString upper-cases its input before
         * the contains checks, so any new alias must be added in uppercase. No alias appears in
         * two lists.
         */
        private static final List<String> TELEVISION = Arrays.asList("TV", "TELEVISION",
                "MONITOR", "TVVCR", "TVDVD", "TVDVDVCR", "TVHDD");
        private static final List<String> SETTOPBOX = Arrays.asList("STB", "PVR", "SATELLITE",
                "DIGITALSETTOPBOX", "CABLEBOX");
        private static final List<String> AVRECEIVER = Arrays.asList("AVR", "STEREORECEIVER",
                "AMPLIFIER", "RECEIVER", "MINISYSTEMCDRADIOCASSETTE", "MINISYSTEMDVDCDRADIO",
                "MINISYSTEMDVDVCRRADIO", "DVDCDRADIO");
        private static final List<String> GAME = Arrays.asList("DVDCDGAME", "GAMECONSOLE",
                "GAMECONSOLEWITHDVD");
        private static final List<String> DVDPLAYER = Arrays.asList("DVDRVCR", "DVDCD", "CDPLAYER",
                "DVD", "VCR", "CDJUKEBOX", "MINIDISCPLAYER", "LASERDISCPLAYER", "DVDVCR",
                "DVDRECORDER");
        private static final List<String> CAM = Arrays.asList("TVCAMERA");
        private static final List<String> LAPTOP = Arrays.asList("LAPTOP");
        private static final List<String> PERSONALCOMPUTER = Arrays.asList("MEDIACENTERPC",
                "COMPUTER");
        private static final List<String> PROJ = Arrays.asList("PROJECTOR");
        private static final List<String> HOME_AUTO = Arrays.asList("LIGHTCONTROLLER",
                "HOMEAPPLIANCE", "CLIMATECONTROL");
        private static final List<String> AVSWITCH = Arrays.asList("AUDIOVIDEOSWITCH");

        /**
         * Eleven types get a dotted prefix; Heterogeneous and the HE types TV through AVSwitch
         * fall to the default empty string, and Custom is the only type that is both HE and
         * prefixed. A null argument throws a NullPointerException at the enum switch.
         */
        public static String getCapabilityPrefixFromType(DeviceType dtype) {
            switch (dtype) {
                case AnalogSensor:
                    return "asensor.";
                case BinarySensor:
                    return "bsensor.";
                case N_ArySensor:
                    return "nsensor.";
                case Covering:
                    return "covering.";
                case Light:
                    return "lamp.";
                case Lock:
                    return "lock.";
                case Thermostat:
                    return "thermostat.";
                case MultiDevice:
                    return "multi.";
                case WaterHeater:
                    return "waterheater.";
                case Custom:
                    return "custom.";
                case ExtScenes:
                    return "extScene.";
                default:
                    return "";
            }
        }

        /**
         * Lists are checked in a fixed order and the first match wins. Unmatched input, including
         * an empty string, becomes Custom, and a null argument throws at toUpperCase. Example:
         * "tvdvd" becomes "TVDVD" and gives TV, while "Blu-ray" gives Custom. Every result is one
         * of the twelve types isHEType accepts, so sensor, light, lock and similar types never
         * come from here.
         */
        public static DeviceType getDeviceTypeFromString(String deviceType) {
            String deviceType1 = deviceType.toUpperCase();
            if (TELEVISION.contains(deviceType1)) {
                return TV;
            } else if (SETTOPBOX.contains(deviceType1)) {
                return STB;
            } else if (AVRECEIVER.contains(deviceType1)) {
                return AVR;
            } else if (GAME.contains(deviceType1)) {
                return GameConsole;
            } else if (DVDPLAYER.contains(deviceType1)) {
                return DVD;
            } else if (CAM.contains(deviceType1)) {
                return Camera;
            } else if (LAPTOP.contains(deviceType1)) {
                return Laptop;
            } else if (PERSONALCOMPUTER.contains(deviceType1)) {
                return PC;
            } else if (PROJ.contains(deviceType1)) {
                return Projector;
            } else if (HOME_AUTO.contains(deviceType1)) {
                return HomeAppliance;
            } else if (AVSWITCH.contains(deviceType1)) {
                return AVSwitch;
            } else {
                // should be Custom here
                return Custom;
            }
        }

        /**
         * True for the twelve types TV through Custom; with no default branch, b stays false for
         * the sensor, light, lock, covering, thermostat, water-heater, multi, Heterogeneous and
         * ExtScenes types.
         */
        public static boolean isHEType(DeviceType dType) {
            boolean b = false;
            switch (dType) {
                case TV:
                case STB:
                case AVR:
                case GameConsole:
                case DVD:
                case Camera:
                case Laptop:
                case PC:
                case Projector:
                case HomeAppliance:
                case AVSwitch:
                case Custom:
                    b = true;
                    break;
                // no need for default as other types return false.
            }
            return b;
        }
    }
}
