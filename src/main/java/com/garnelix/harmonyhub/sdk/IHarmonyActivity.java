/*
 * Contract for an activity entity: its ActivityType, started state, start and end rules, self-help
 * FixIt state, commands and sequences looked up by id, image keys, capabilities, critical-device
 * flag and a toJSON export. The nested ActivityType enum gives each kind an internal name, a
 * display label and a numeric type id. Its static helper picks a kind from a type string plus a
 * label.
 */
package com.garnelix.harmonyhub.sdk;

import java.util.ArrayList;
import java.util.Collection;

import json.JsonObject;

public interface IHarmonyActivity extends IEntity, Comparable<IHarmonyActivity> {
    /**
     * Each constant holds an internal name, a display label and a type id. Ids are not unique:
     * WatchTV and WatchGTV share 1, and 6 and 7 are unused. Because of this, a type id cannot be
     * turned back into a single constant.
     */
    enum ActivityType {

        WatchTV("VirtualTelevisionN", "Watch TV", 1),

        WatchMovie("VirtualDvd", "Watch Movie", 2),

        PlayMusic("VirtualCdMulti", "Play Music", 4),

        PlayGame("VirtualGameConsole", "Play Game", 3),

        SkypeCall("SkypeCall", "Skype Call", 8),

        WatchGTV("WatchGoogleTVLogitech", "Watch GTV", 1),

        Generic("VirtualGeneric", "Generic", 5),

        WatchRoku("WatchRoku", "Watch Roku", 10),

        WatchAppleTV("WatchAppleTV", "Watch Apple TV", 9),

        PCTV("PC-TV", "PC-TV", 11),

        WatchSmartTV("SmartTV", "Watch Smart TV", 12),

        WatchFireTv("WatchFireTV", "Watch Fire TV", 13),

        PlaySonos("ListenToSonos", "Sonos Activity", 14),

        PlayHeos("ListenToHeos", "Listen to Heos", 15);

        private String name;
        private String label;
        private int type;

        private ActivityType(String name, String label, int type) {
            this.name = name;
            this.label = label;
            this.type = type;
        }

        /**
         * Only the first four checks test activityType. From SkypeCall on, the label is compared
         * with each constant's internal name, not its display label. Example:
         * ("VirtualTelevisionN", "WatchGoogleTVLogitech") gives WatchGTV, ("x", "SmartTV") gives
         * WatchSmartTV, and ("x", "Watch Smart TV") gives Generic. A null activityType throws. A
         * null label throws whenever it is reached, that is, for VirtualTelevisionN or for any
         * type outside the first four.
         */
        public static ActivityType getActivityTypeFromString(String activityType, String activityLabel) {
            if (activityType.equalsIgnoreCase(ActivityType.WatchTV.getName())) {
                if (activityLabel.equalsIgnoreCase(ActivityType.WatchGTV.getName())) {
                    return ActivityType.WatchGTV;
                }
                return ActivityType.WatchTV;
            } else if (activityType.equalsIgnoreCase(ActivityType.WatchMovie.getName())) {
                return ActivityType.WatchMovie;
            } else if (activityType.equalsIgnoreCase(ActivityType.PlayMusic.getName())) {
                return ActivityType.PlayMusic;
            } else if (activityType.equalsIgnoreCase(ActivityType.PlayGame.getName())) {
                return ActivityType.PlayGame;
            } else if (activityLabel.equalsIgnoreCase(ActivityType.SkypeCall.getName())) {
                return ActivityType.SkypeCall;
            } else if (activityLabel.equalsIgnoreCase(ActivityType.WatchAppleTV.getName())) {
                return ActivityType.WatchAppleTV;
            } else if (activityLabel.equalsIgnoreCase(ActivityType.WatchRoku.getName())) {
                return ActivityType.WatchRoku;
            } else if (activityLabel.equalsIgnoreCase(ActivityType.PCTV.getName())) {
                return ActivityType.PCTV;
            } else if (activityLabel.equalsIgnoreCase(ActivityType.WatchSmartTV.getName())) {
                return ActivityType.WatchSmartTV;
            } else if (activityLabel.equalsIgnoreCase(ActivityType.WatchFireTv.getName())) {
                return ActivityType.WatchFireTv;
            } else if (activityLabel.equalsIgnoreCase(ActivityType.PlaySonos.getName())) {
                return ActivityType.PlaySonos;
            } else if (activityLabel.equalsIgnoreCase(ActivityType.PlayHeos.getName())) {
                return ActivityType.PlayHeos;
            } else {
                return ActivityType.Generic;
            }
        }

        /**
         * Returns the internal name, for example "VirtualDvd", which getActivityTypeFromString
         * matches against. toString returns the display label instead.
         */
        public String getName() {
            return name;
        }

        /**
         * Numeric id from the constructor; for example, PlayGame gives 3 and WatchGTV gives 1.
         */
        public int getTypeId() {
            return this.type;
        }

        /**
         * Yields the display label, for example "Watch Movie", so string concatenation shows the
         * label rather than the constant name.
         */
        @Override
        public String toString() {
            return label;
        }
    }

    Object getCustomObject();

    void setCustomObject(Object customObject);

    String getFixType();

    ActivityType getType();

    boolean isActivityStarted();

    boolean isStartRuleDefined();

    boolean isEndRuleDefined();

    void setEndRuleDefined(boolean endRuleDefined);

    ArrayList<FixIt> getSelfHelpState();

    Collection<String> getCommandIdList();

    Collection<ICommand> getCommands();

    ICommand getCommandFromId(String id);

    String getImageUri();

    String getCustomImageKey();

    Collection<ISequence> getSequences();

    ISequence getSequenceFromId(String id);

    int getDefaultOrder();

    JsonObject toJSON();

    String getCapabilityDetails(String capabilityName);

    void setActivitySetupState(boolean isActivitySetupRequired);

    boolean hasCapability(String capabilityName);

    boolean isHCActivity();

    boolean hasCriticalDevices();

    void setCriticalDevice(boolean isCritcalDevice);

}
