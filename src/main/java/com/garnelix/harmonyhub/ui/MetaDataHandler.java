/*
 * Keeps per-device music metadata pushed by the hub and builds the JSON bodies for speaker group,
 * group volume and group mute requests. An incoming event goes through parseSonosJSON, which may
 * first clear stored entries of the payload's device type. Each metadata object is then passed
 * through addSonosGroup into onMetaDataChanged. That step merges the object into the per-device
 * MetaData map, re-parses that device's group array into the group map keyed by id string, and
 * updates the tracked activity coordinator. The state getters and group lookups read those two
 * maps. The JSON builders combine a caller's speaker list with the coordinator and activity flags
 * stored there. Without a hub, device names are not filled in.
 */
package com.garnelix.harmonyhub.ui;

import android.util.Log;

import androidx.collection.LongSparseArray;

import com.garnelix.harmonyhub.sdk.AsyncEventMessage;
import com.garnelix.harmonyhub.sdk.IEntity;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sdk.core.hub.BaseHub;
import com.garnelix.harmonyhub.sdk.imp.EventManager;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import json.JsonArray;
import json.JsonException;
import json.JsonObject;

public class MetaDataHandler {

    /**
     * Key under which a payload carries either a single metadata object or an array of them;
     * getDeviceType and parseSonosJSON each accept both forms.
     */
    private static final String MUSIC_META = "musicMeta";
    public static final String Pause_str = "pause";
    public static final String Play_str = "play";
    public static final String Stop_str = "stop";
    public static final String Buffering_str = "ZPSTR_BUFFERING";
    public static final String Connecting_str = "ZPSTR_CONNECTING";
    public static final String Mute_str = "mute";
    private BaseHub mHub;
    /**
     * Set by any update that marks its device as a coordinator included in the activity. It is
     * cleared only when that same device later reports otherwise, so it holds the last such
     * coordinator seen.
     */
    private String activityDeviceId = null; //parent deviceId of Activity
    // keyed by device id
    private final LongSparseArray<MetaData> sonosDeviceMetaData = new LongSparseArray<>();
    /**
     * Group lists keyed by the device id string exactly as received. An entry is replaced on each
     * update from that device whose group array is present. The pull clear never removes entries
     * here; it only empties matching entries of the metadata map.
     */
    private final Map<String, List<SonosRequestData>> allSonosGroup = new HashMap<>();

    /**
     * With this constructor there is no hub until setHub is called, and onMetaDataChanged skips
     * the device-name lookup.
     */
    public MetaDataHandler() {

    }

    /**
     * The cast requires a BaseHub instance; any other IHub implementation throws
     * ClassCastException here.
     */
    public MetaDataHandler(final IHub hub) {
        mHub = (BaseHub) hub;
    }

    /**
     * Returns false for a null object or when the update throws JsonException, and true otherwise.
     * parseSonosJSON does not look at the result.
     */
    private boolean addSonosGroup(final JsonObject sonosMetaData) {
        if (sonosMetaData == null) {
            return false; // if at any point an error occurs ; return false;
        }

        try {
            onMetaDataChanged(sonosMetaData);
        } catch (final JsonException e) {
            Logger.error(getClass().getSimpleName(), "addSonosGroup", "SonosMetaData : parsing error : ", e);
            return false;
        }
        return true;
    }

    /**
     * Sorts the list in place: the coordinator goes first and the remaining ids are in descending
     * order. For example, coordinator 5 with ids 3, 5, 9 gives 5, 9, 3.
     */
    private void arrangeCooridnatorFirst(final int coOrdinatorId, final List<SonosRequestData> speakerGroup) {
        Collections.sort(speakerGroup, new Comparator<SonosRequestData>() {
            @Override
            public int compare(final SonosRequestData lhs, final SonosRequestData rhs) {
                if (lhs.getDeviceId() == coOrdinatorId) {
                    return -1;
                }
                if (rhs.getDeviceId() == coOrdinatorId) {
                    return 1;
                }
                return Integer.valueOf(rhs.getDeviceId()).compareTo(lhs.getDeviceId());
            }

        });
    }

    private void clearDeviceIdSonosGroups(final String deviceType) {
        if (deviceType == null) {
            return;
        }
        // Walks from the last index down so that deleting an entry does not shift indices not yet
        // visited.
        int i = sonosDeviceMetaData.size() - 1;
        long key;
        String type;
        while (i >= 0) {

            key = sonosDeviceMetaData.keyAt(i);
            type = sonosDeviceMetaData.get(key, null).getType();
            if (type != null && type.equalsIgnoreCase(deviceType)) {
                sonosDeviceMetaData.delete(key);
            }
            i--;
        }
    }

    /**
     * Returns the group of the first coordinator, in ascending key order, that matches the type
     * and is in the activity. If its group fails to parse, the result is null and the search still
     * stops there.
     */
    private List<SonosRequestData> getActivitySonosGroups(final String deviceType) {
        if (deviceType == null) {
            return null;
        }
        List<SonosRequestData> deviceIdSonosGroups = null;
        for (int i = 0; i < sonosDeviceMetaData.size(); i++) {

            final long sonosGroupParentDeviceId = sonosDeviceMetaData.keyAt(i);
            final MetaData metaData = sonosDeviceMetaData.get(sonosGroupParentDeviceId, null);
            if (metaData != null && metaData.isCoordinator()
                    && metaData.isIncludedInActivity()
                    && metaData.getType() != null && metaData.getType().equalsIgnoreCase(deviceType)) {
                try {
                    deviceIdSonosGroups = parseSonosGroup(metaData.getGroupArray());
                } catch (final JsonException e) {
                    Logger.error(getClass().getSimpleName(), "getActivitySonosGroups", e.getMessage(), e);
                }
                break;
            }
        }
        return deviceIdSonosGroups;
    }

    /**
     * Like getActivitySonosGroups but ignores the activity flag. On a parse failure it logs and
     * tries the next matching coordinator, and it returns null when none parses.
     */
    private List<SonosRequestData> getCoordinateSonosGroups(final String deviceType) {
        if (deviceType == null) {
            return null;
        }
        List<SonosRequestData> deviceIdSonosGroups = null;
        for (int i = 0; i < sonosDeviceMetaData.size(); i++) {

            final long sonosGroupParentDeviceId = sonosDeviceMetaData.keyAt(i);
            final MetaData metaData = sonosDeviceMetaData.get(sonosGroupParentDeviceId, null);
            if (metaData != null && metaData.isCoordinator()
                    && metaData.getType() != null && metaData.getType().equalsIgnoreCase(deviceType)) {
                try {
                    return parseSonosGroup(metaData.getGroupArray());
                } catch (final JsonException e) {
                    Logger.error(getClass().getSimpleName(), "getCoordinateSonosGroups", e.getMessage(), e);
                }
            }
        }
        return deviceIdSonosGroups;
    }

    /**
     * For an array payload, the type of the last element that has one wins. For example, elements
     * typed "a", untyped, then "b" give "b". Elements that fail to read are logged and skipped.
     */
    private String getDeviceType(final JsonObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        JsonObject jsonObj;
        String type = null;
        final JsonArray musicMetaDataJAry = jsonObject.optJsonArray(MUSIC_META);

        if (musicMetaDataJAry != null) {
            for (int i = 0; i < musicMetaDataJAry.length(); i++) {
                try {
                    jsonObj = musicMetaDataJAry.getJsonObject(i);
                    if (jsonObj.has("type")) {
                        type = jsonObj.getString("type");
                    }
                } catch (final JsonException e) {
                    Logger.error(getClass().getSimpleName(), "getDeviceType", e.getMessage(), e);
                }
            }
        } else {
            jsonObj = jsonObject.optJsonObject(MUSIC_META);
            try {
                if (jsonObj != null && jsonObj.has("type")) {
                    type = jsonObj.getString("type");
                }
            } catch (final JsonException e) {
                Logger.error(getClass().getSimpleName(), "getDeviceType", e.getMessage(), e);
            }
        }
        return type;
    }


    /**
     * A null list gives an empty array. With removeMute true, each entry carries only its id,
     * because getJSON then omits vol and mute.
     */
    private JsonArray getGroupJSON(final List<SonosRequestData> speakerGroup, final boolean removeMute) {
        final JsonArray groupArray = new JsonArray();

        if (speakerGroup == null) {
            return groupArray;
        }

        int i = 0;
        for (final SonosRequestData sonosDevice : speakerGroup) {
            try {
                groupArray.put(i++, sonosDevice.getJSON(removeMute));
            } catch (final JsonException e) {
                Logger.error(getClass().getSimpleName(), "getGroupJSON", e.getMessage(), e);
            }
        }
        return groupArray;
    }

    /**
     * Updates are dropped silently unless "deviceId" is present and numeric. An existing entry is
     * reused, so updateSonosInfo applies to the same object that other callers already hold.
     */
    private void onMetaDataChanged(final JsonObject jsonObject) {

        if (jsonObject == null) {
            return;
        }
        Logger.debug("MetaDataHandler", "sonosMetaData", " sonosMetaData");
        if (!jsonObject.has("deviceId")) {
            return;
        }

        final String deviceIdStr = jsonObject.getString("deviceId");
        if (!Utils.isNumeric(deviceIdStr)) {
            return;
        }

        final long deviceId = Long.parseLong(deviceIdStr);
        MetaData meta = sonosDeviceMetaData.get(deviceId, null);
        if (meta == null) {
            meta = new MetaData();
        }

        meta.updateSonosInfo(jsonObject);

        // Needed for a newly created entry; for a reused entry it stores the same object again.
        sonosDeviceMetaData.put(deviceId, meta);

        // Re-parses the group array just stored. A null array leaves the previous list in the
        // group map. A JsonException from parsing propagates to addSonosGroup.
        final List<SonosRequestData> speakerGroup = parseSonosGroup(meta.getGroupArray());
        if (speakerGroup != null) {
            allSonosGroup.put(deviceIdStr, speakerGroup);
        }
        final IEntity device;
        // Only a coordinator that is also in the activity becomes the activity device; losing
        // either flag clears the id, but only when it belongs to this same device.
        if (meta.isCoordinator() && meta.isIncludedInActivity()) {
            activityDeviceId = deviceIdStr;
        } else if (deviceIdStr.equals(activityDeviceId)) {
            activityDeviceId = null;
        }
        // The display name is resolved through the hub's configuration and is skipped when no hub
        // or config manager is available.
        if (mHub != null && mHub.getConfigManager() != null) {
            device = mHub.getConfigManager().getDeviceFromId(deviceIdStr);
            if (device != null) {
                meta.updateDeviceName(device.getName());
            }
        }
    }

    /**
     * Each element must have an "id" that parses as an int, and its "vol" is read with optInt. A
     * null array gives null rather than an empty list, which callers use to mean "no group".
     */
    private List<SonosRequestData> parseSonosGroup(final JsonArray speakerGroupJSONArray) {
        Logger.debug("MetaDataHandler", "parseSonosGroup", " in");
        if (speakerGroupJSONArray == null) {
            return null;
        }
        final List<SonosRequestData> speakerGroupList = new ArrayList<>(
                speakerGroupJSONArray.length());
        JsonObject sonosDevice;
        for (int i = 0; i < speakerGroupJSONArray.length(); i++) {
            sonosDevice = speakerGroupJSONArray.getJsonObject(i);
            final String deviceID = sonosDevice.optString("id");
            final int volume = sonosDevice.optInt("vol");
            speakerGroupList.add(new SonosRequestData(Integer.parseInt(deviceID), volume));
        }

        Logger.debug("MetaDataHandler", "parseSonosGroup", " mSonosGroups" + speakerGroupList.toString());

        return speakerGroupList;
    }

    public String getActivityDeviceId() {
        return activityDeviceId;
    }

    /**
     * Returns the field itself, so changes made by a caller alter the handler's state.
     */
    public Map<String, List<SonosRequestData>> getAllSonosGroup() {
        return allSonosGroup;
    }

    /**
     * Chooses the coordinator in this order: an explicit nonzero id, then the first listed device
     * stored as a coordinator, then the first device. For example, ids 3, 7, 9 with argument 0 and
     * device 7 stored as coordinator give deviceId "7" and reorder the list to 7, 9, 3. The
     * caller's list is sorted in place.
     */
    public JsonObject getCreateSonosGroupJSON(final List<SonosRequestData> speakerGroup, final String status,
                                              final boolean includeInActivity, int coOrdinateDeviceId) {
        final JsonObject json = new JsonObject();
        String cordinateDeviceIdStr = String.format("%d", coOrdinateDeviceId);
        // if no coordinator id is given, use the group's coordinator speaker, else its first device
        if (speakerGroup != null && speakerGroup.size() > 0) {
            for (SonosRequestData group : speakerGroup) {
                if (group != null) {
                    if (isCoordinator(String.valueOf(group.mDeviceId)) && coOrdinateDeviceId == 0) {
                        cordinateDeviceIdStr = String.valueOf(group.mDeviceId);
                        coOrdinateDeviceId = group.mDeviceId;
                        break;
                    }
                }
            }
            // Reached with 0 when no listed device is stored as a coordinator, so the first listed
            // device is used.
            if (coOrdinateDeviceId == 0) {
                coOrdinateDeviceId = speakerGroup.get(0).getDeviceId();
                cordinateDeviceIdStr = String.valueOf(coOrdinateDeviceId);
            }
            arrangeCooridnatorFirst(coOrdinateDeviceId, speakerGroup);
        }
        try {
            json.put("deviceId", cordinateDeviceIdStr);
            // A non-null status strips volume and mute from every group entry.
            json.put("group", getGroupJSON(speakerGroup, status != null));
            json.put("channel", status);

            // "activity" is written, as true, only when includeInActivity is false.
            if (!includeInActivity) {
                json.putBoolean("activity", true);
            }
        } catch (final JsonException e) {
            Logger.error(getClass().getSimpleName(), "getCreateSonosGroupJSON", e.getMessage(), e);
        }

        return json;
    }


    /**
     * Like the other id-string getters, this parses the id with Long.parseLong, so a non-numeric
     * string throws NumberFormatException. A null or unknown id gives 0.
     */
    public int getGroupVolumeLevel(final String deviceId) {

        if (deviceId == null) {
            return 0;
        }

        final long metaDataKey = Long.parseLong(deviceId);

        final MetaData collectionData = sonosDeviceMetaData.get(metaDataKey, null);

        if (collectionData != null) {
            return collectionData.getGroupVolume();
        } else {
            return 0;
        }
    }

    public MetaData getMetaData(final String deviceId) {
        if (deviceId == null) {
            return null;
        }

        final long collectionKey = Long.parseLong(deviceId);
        return sonosDeviceMetaData.get(collectionKey, null);
    }

    /**
     * Null and unknown ids give false; parsing works as in getGroupVolumeLevel.
     */
    public boolean getMuteState(final String deviceId) {

        if (deviceId == null) {
            return false;
        }

        final long metaDataKey = Long.parseLong(deviceId);

        final MetaData collectionData = sonosDeviceMetaData.get(metaDataKey, null);
        return collectionData != null && collectionData.isMuteState();
    }

    public boolean getRepeatState(final String deviceId) {

        if (deviceId == null) {
            return false;
        }

        final long metaDataKey = Long.parseLong(deviceId);
        final MetaData collectionData = sonosDeviceMetaData.get(metaDataKey, null);
        return collectionData != null && collectionData.isRepeatState();
    }

    public boolean getShuffleState(final String deviceId) {

        if (deviceId == null) {
            return false;
        }

        final long metaDataKey = Long.parseLong(deviceId);

        final MetaData collectionData = sonosDeviceMetaData.get(metaDataKey, null);
        return collectionData != null && collectionData.isSuffleState();
    }

    /**
     * The lookup uses the exact string stored at update time, so "007" does not find a group
     * stored under "7".
     */
    public List<SonosRequestData> getSonosGroup(final String deviceId) {
        if (deviceId != null && allSonosGroup.containsKey(deviceId)) {
            return allSonosGroup.get(deviceId);
        } else {
            return null;
        }
    }

    /**
     * Prefers the group of the activity coordinator of this type. If that is null or empty, it
     * falls back to any coordinator of the type.
     */
    public List<SonosRequestData> getSonosGroupInvolvedInActivity(final String deviceType) {
        Logger.debug("SonosManager", "getSonosGroupInvolvedInActivity", "deviceType");

        List<SonosRequestData> listOfSonosGroups = getActivitySonosGroups(deviceType);
        if (listOfSonosGroups == null || listOfSonosGroups.size() == 0) {
            listOfSonosGroups = getCoordinateSonosGroups(deviceType);
        }
        return listOfSonosGroups;
    }

    /**
     * Picks deviceId from the first listed device whose stored metadata says coordinator. If that
     * device is in the activity, or ignoreActivity is set, it is used and later devices are
     * skipped. Otherwise it becomes the fallback, the last such device wins, and the scan goes on.
     * Example: 4 is a coordinator outside the activity and 8 is one inside it, which gives 8. If 8
     * is not a coordinator, the result is 4, or 0 when ignoreActivity is set. A null or empty list
     * gives an empty object.
     */
    public JsonObject getSonosGroupVolumeJSON(final List<SonosRequestData> sonosGroup, final boolean useVolume,
                                              final int volume, final boolean useMute, final boolean ignoreActivity) {
        final JsonObject json = new JsonObject();

        if (sonosGroup == null || sonosGroup.size() == 0) {
            return json;
        }

        MetaData meta;
        int coordinateDeviceIdInActivity = 0; // device is in current activity
        int coordinateDeviceIdNotInActivity = 0; // device is not in current activity yet it is coordinator
        for (final SonosRequestData group : sonosGroup) {
            meta = sonosDeviceMetaData.get(group.getDeviceId(), null);
            if (coordinateDeviceIdInActivity != 0 || meta == null || !meta.isCoordinator()) {
                continue;
            }
            // Coordinator found and it is currently part of current activity ; OR include non-associated groups too
            if (ignoreActivity || meta.isIncludedInActivity()) {
                // The stored device id string must parse as an int.
                coordinateDeviceIdInActivity = Integer.parseInt(meta.getDeviceID());
            } else { // coordinator found but not in current activity
                coordinateDeviceIdNotInActivity = Integer.parseInt(meta.getDeviceID());
            }
        }
        try {
            // if ignoreActivity then if coordinator found put coordinator deviceId
            // else coordinator not fond => put last nodeId
            json.putInt(ignoreActivity ? coordinateDeviceIdInActivity : (coordinateDeviceIdInActivity != 0) ?
                            coordinateDeviceIdInActivity : (coordinateDeviceIdNotInActivity != 0) ?
                    coordinateDeviceIdNotInActivity : 0,
                    "deviceId");
            json.putBoolean("activity", true);

            // Exactly one of "gVol" and "gMute" is sent; "gMute" carries useMute's value.
            if (useVolume) {
                json.putInt(volume, "gVol");
            } else {
                json.putBoolean("gMute", useMute);
            }
        } catch (final JsonException e) {
            Logger.error(getClass().getSimpleName(), "getSonosGroupVolumeJSON", e.getMessage(), e);
        }

        return json;
    }

    /**
     * Counts devices that have reported a group, not distinct groups; two members reporting the
     * same group count twice.
     */
    public int getSpeakerGroupSize() {
        return allSonosGroup.size();
    }


    public String getStatus(final String deviceId) {
        if (deviceId == null) {
            return null;
        }

        final long metaDataKey = Long.parseLong(deviceId);

        final MetaData collectionData = sonosDeviceMetaData.get(metaDataKey, null);
        return collectionData != null ? collectionData.getStatus() : null;
    }

    public boolean isCoordinator(final String deviceId) {

        if (deviceId == null) {
            return false;
        }

        final long metaDataKey = Long.parseLong(deviceId);

        final MetaData collectionData = sonosDeviceMetaData.get(metaDataKey, null);
        return collectionData != null && collectionData.isCoordinator();
    }

    /**
     * Unknown ids give false.
     */
    public boolean isDevicePartOfActivity(final long deviceId) {
        if (sonosDeviceMetaData.size() == 0) {
            return false;
        }
        final MetaData metaData = sonosDeviceMetaData.get(deviceId, null);
        return metaData != null && metaData.isIncludedInActivity();
    }

    /**
     * Expects the payload as a JsonObject under "jsonValue" in the message info. Error is
     * published when that is missing, or when "musicMeta" is neither an array nor an object.
     * Complete is published otherwise, even if some entries failed and even for an empty array.
     */
    public void parseSonosJSON(final AsyncEventMessage message) {
        final JsonObject jsonObject = (JsonObject) message.getInfo().get("jsonValue");
        Log.i("test", "parseSonosJSON:" + jsonObject);
        if (jsonObject != null) {

            // A pull replaces state: entries of the payload's type are dropped first, so devices
            // absent from the pull lose their metadata. Only the last type found in the payload is
            // cleared.
            if (message.getBoolean("pull", false)) {
                clearDeviceIdSonosGroups(getDeviceType(jsonObject));
            }

            final JsonArray jsonArray = jsonObject.optJsonArray(MUSIC_META);
            JsonObject jsonObj = null;
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        jsonObj = jsonArray.getJsonObject(i);
                        addSonosGroup(jsonObj);

                    } catch (final JsonException e) {
                        Logger.error(getClass().getSimpleName(), "parseSonosJSON", e.getMessage(), e);
                    }
                }
            } else {
                jsonObj = jsonObject.optJsonObject(MUSIC_META);
                addSonosGroup(jsonObj);
            }

            EventManager.publishEvent(SDKManager.EventType.GetMetaData, (jsonObj == null) && (jsonArray == null) ?
                    EventManager.EventOperation.Error : EventManager.EventOperation.Complete, message);
        } else {
            EventManager.publishEvent(SDKManager.EventType.GetMetaData, EventManager.EventOperation.Error, message);
        }
    }

    /**
     * The id must be numeric and already have stored metadata, because the looked-up entry is used
     * directly.
     */
    public void setGroupVolumeLevel(final String deviceId, final int vol) {
        if (deviceId == null) {
            return;
        }

        final long metaDataKey = Long.parseLong(deviceId);

        sonosDeviceMetaData.get(metaDataKey, null).setGroupVolume(vol);
    }

    public void setHub(final IHub hub) {
        mHub = (BaseHub) hub;
    }

    @Override
    public String toString() {
        return "";
    }

    public boolean getCrossFadeState(String deviceId) {
        if (deviceId == null) {
            return false;
        }

        final long metaDataKey = Long.parseLong(deviceId);

        final MetaData collectionData = sonosDeviceMetaData.get(metaDataKey, null);
        return collectionData != null && collectionData.isCrossFadeState();
    }

    /**
     * One speaker entry in a request: a device id plus an optional volume and mute, where -1 means
     * unset and the field is left out of the JSON.
     */
    public static class SonosRequestData {
        public static final int GROUP_REQUEST = 1;
        public static final int MUTE_REQUEST = 2;
        public static final int VOLUME_REQUEST = 3;

        private final int mDeviceId;
        private int vol = -1;
        /**
         * -1 means unset, 1 sends mute true, and any other value sends false.
         */
        private int mute = -1;

        public SonosRequestData(final int deviceId) {
            mDeviceId = deviceId;
        }

        public SonosRequestData(final int deviceId, final int vol) {
            this(deviceId);
            this.vol = vol;
        }

        /**
         * When true, only "id" is written; getGroupJSON passes its removeMute flag here.
         */
        private JsonObject getJSON(final boolean groupRequest) {
            final JsonObject json = new JsonObject();
            try {
                json.put("id", String.valueOf(mDeviceId));
                if (!groupRequest) {
                    if (vol != -1) {
                        json.putInt(vol, "vol");
                    }

                    if (mute != -1) {
                        json.putBoolean("mute", mute == 1);
                    }
                }
            } catch (final JsonException e) {
                Logger.error(getClass().getSimpleName(), "getJSON", e.getMessage(), e);
            }
            return json;
        }

        public int getDeviceId() {
            return mDeviceId;
        }

        public void setMute(final int mute) {
            this.mute = mute;
        }

        @Override
        public String toString() {
            return String.valueOf(mDeviceId);
        }
    }

}
