/*
 * Combines member devices and scenes, looked up by id through the config manager, into one group
 * entity. Reads such as getBool, getInt, getDouble, getString and isNULL evaluate one JSON path
 * against every member's deviceState and return a value only when all members that have it agree;
 * otherwise they return the caller's default. setState turns one requested state into per-member
 * incremental changes under a single request id, sends them as one batch and notifies observers. A
 * cached ordered member list is built from database records by sortDevices and written back by
 * savePosInDB. The group observes each member so that member changes are passed on to the group's
 * own observers.
 */
package com.garnelix.harmonyhub.sdk.core.config;

import com.garnelix.harmonyhub.data.DBManager;
import com.garnelix.harmonyhub.data.DeviceModel;
import com.garnelix.harmonyhub.sdk.IConfigManager;
import com.garnelix.harmonyhub.sdk.IDevice;
import com.garnelix.harmonyhub.sdk.IDeviceStateChangeObserver;
import com.garnelix.harmonyhub.sdk.IGroup;
import com.garnelix.harmonyhub.sdk.IHCDevice;
import com.garnelix.harmonyhub.sdk.IScenes;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.core.ConfigManager;
import com.garnelix.harmonyhub.sdk.core.util.JPath;
import com.garnelix.harmonyhub.sdk.core.util.JSONUtil;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import json.JsonArray;
import json.JsonException;
import json.JsonObject;

public class HCGroup extends HCDevice implements IGroup, IDeviceStateChangeObserver {

    /**
     * Member devices keyed by device id; HashMap iteration order is unspecified, so which member
     * is read first in the getters varies, and display order is kept separately in mSortedDevices.
     */
    HashMap<String, IHCDevice> deviceLst = new HashMap<>();
    /**
     * LinkedHashMap keeps scenes in the order of the sceneIds array.
     */
    LinkedHashMap<String, IScenes> sceneLst = new LinkedHashMap<>();
    GroupType grpType;
    String imgUri;
    boolean isAuto;
    /**
     * Ordered view of the members, rebuilt by getSortedDevices and sortDevices and edited in place
     * by addDeviceAt and removeDeviceAt.
     */
    private ArrayList<IHCDevice> mSortedDevices = new ArrayList<IHCDevice>();

    public HCGroup(IConfigManager cm, String id, JsonObject json) {
        super(cm, id, json);
        // Reset so that the first member seen sets the type instead of whatever the superclass
        // assigned.
        deviceType = null;
        try {
            JsonArray devices = json.optJsonArray("deviceIds");
            JsonArray scenes = json.optJsonArray("sceneIds");
            // Local derived type, shadowing the field; it is used only when the JSON has no
            // explicit groupType.
            GroupType grpType = null;
            for (int i = 0; devices != null && i < devices.length(); i++) {
                String devid = devices.getString(i);
                IDevice dev = cm.getHCDeviceFromId(devid);
                DeviceType dt = dev.getDeviceType();
                // Keeps one type while all members match: Light then Light stays Light, Light then
                // Lock becomes Heterogeneous, and Heterogeneous then stays because it differs from
                // every later type.
                deviceType = (deviceType != null && deviceType != dt) ? DeviceType.Heterogeneous : dev.getDeviceType();
                if (grpType == null) {
                    grpType = getGroupTypeFromDeviceType(dt);
                } else if (grpType != getGroupTypeFromDeviceType(dt)) {
                    grpType = GroupType.Heterogeneous;
                }
                // The group's capabilities are the union of all members' capabilities.
                capability.addAll(dev.getCapabilities());
                ((HashMap) deviceLst).put(devid, dev);
                // Registering makes onStateChanged run when this member reports a change.
                dev.registerObserver(this);
            }

            for (int i = 0; scenes != null && i < scenes.length(); i++) {
                String devid = scenes.getString(i);
                IScenes dev = cm.getHCSceneFromId(devid);
                // Scene ids that the config manager cannot resolve are skipped without error.
                if (dev != null) {
                    DeviceType dt = dev.getSceneDeviceType();
                    deviceType = (deviceType != null && deviceType != dt) ? DeviceType.Heterogeneous : dev.getSceneDeviceType();
                    if (grpType == null) {
                        grpType = getGroupTypeFromDeviceType(dt);
                    } else if (grpType != getGroupTypeFromDeviceType(dt)) {
                        grpType = GroupType.Heterogeneous;
                    }
                    sceneLst.put(devid, dev);
                }
            }

            // A group with no resolvable members or scenes ends up Heterogeneous.
            if (this.deviceType == null) {
                this.deviceType = DeviceType.Heterogeneous;
            }

            // An explicit groupType in the JSON takes precedence over the type derived from the
            // members.
            if (json.has("groupType")) {
                String gt = json.getString("groupType");
                this.grpType = GroupType.getGroupTypeFromString(gt);
            } else {
                this.grpType = grpType;
            }

            this.imgUri = json.optString("image");

        } catch (JsonException e) {
            e.printStackTrace();
        }

        // Defaults to false when "auto" is missing or not readable as a boolean, because the
        // exception is swallowed.
        this.isAuto = false;
        try {
            this.isAuto = json.getBoolean("auto");
        } catch (Exception ex) {
        }
        // The Capability Prefix for Group is the same for all groups irrespective of their Type.
        parseCapabilities("group.");
    }

    /**
     * Folds src into dest so that dest keeps only values both agree on. Nested objects are merged
     * recursively, a differing scalar becomes JSON null, and a key that is already null stays
     * null. Keys found only in src are not added to dest. Example: dest {"on":true} with src
     * {"on":false} leaves dest {"on":null}.
     */
    public static void copySelective(JsonObject src, JsonObject dest) {
        JsonArray names = src.names();
        if (names == null || names.length() == 0) {
            return;
        }
        for (int i = 0, num = names.length(); i < num; i++) {
            try {
                String key = names.getString(i);
                Object sval = src.get(key);
                if (dest.has(key)) {
                    if (sval instanceof JsonObject) {
                        HCGroup.copySelective((JsonObject) sval, dest.getJsonObject(key));
                    } else {
                        boolean nullValue = dest.isNull(key);
                        if (!nullValue) {
                            // Values are compared by their string forms.
                            String destVal = dest.getString(key);
                            String srcVal = src.getString(key);
                            if (!destVal.equals(srcVal)) {
                                dest.put(key, JsonObject.NULL);
                            }
                        }
                    }
                } else {
                    src.put(key, sval);
                }
            } catch (JsonException ex) {
                // The error is logged and the loop moves on to the next key, so one bad key does
                // not stop the merge.
                Logger.error("HCGroup", "copySelective", "copying values failed." + ex.getMessage(), ex);
            }
        }
    }

    /**
     * All sensor-like device types map to Sensor, and any type not listed maps to Heterogeneous;
     * dt must be non-null, because a switch on null throws.
     */
    public static GroupType getGroupTypeFromDeviceType(DeviceType dt) {
        switch (dt) {
            case Covering:
                return GroupType.Covering;
            case Light:
                return GroupType.Light;
            case Lock:
                return GroupType.Lock;
            case Thermostat:
                return GroupType.Thermostat;
            case WaterHeater:
                return GroupType.WaterHeater;
            case AnalogSensor:
            case BinarySensor:
            case MultiDevice:
            case N_ArySensor:
                return GroupType.Sensor;
            default:
                return GroupType.Heterogeneous;
        }
    }

    @Override
    public boolean getBool(String arg0, boolean bDef) {
        JPath jp = new JPath(arg0);
        boolean ret = bDef, nullValue = false;
        for (IHCDevice dev : deviceLst.values()) {
            Object retObj = JSONUtil.getObjectAtPath(((HCDevice) dev).deviceState, jp);
            if (retObj == null) {
                continue;
            }
            if (JsonObject.NULL.equals(retObj)) {
                continue;
            }
            if (!nullValue) {
                ret = Boolean.parseBoolean(retObj.toString());
                nullValue = true;
            } else {
                boolean b = Boolean.parseBoolean(retObj.toString());
                if (b != ret) {
                    // The first disagreement settles the result, so the remaining members are not
                    // read.
                    ret = bDef;
                    break;
                }
            }
        }
        return nullValue ? ret : bDef;
    }

    @Override
    public String getCapabilityDetails(String arg0) {
        return null;
    }

    @Override
    public int getChildCount() {
        return deviceLst.size();
    }

    @Override
    public long getCount(DeviceType dev, String arg0) {
        JPath jp = new JPath(arg0);
        long count = 0;
        for (IHCDevice devObj : deviceLst.values()) {
            if (devObj.getDeviceType() == dev) {
                Object retObj = JSONUtil.getObjectAtPath(((HCDevice) devObj).deviceState, jp);
                if (retObj != null && devObj.getDeviceStatus() != DeviceStatus.Stale) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public Set<String> getDeviceIdList() {
        // Returns the map's live key set, so it reflects later changes to the members.
        return deviceLst.keySet();
    }

    @Override
    public DeviceStatus getDeviceStatus() {
        DeviceStatus s = DeviceStatus.Current;
        for (IHCDevice dev : deviceLst.values()) {
            if (dev.getDeviceStatus() == DeviceStatus.Transient) {
                s = DeviceStatus.Transient;
            } else if (dev.getDeviceStatus() == DeviceStatus.Stale) {
                s = DeviceStatus.Stale;
                break;
            }
        }
        return s;
    }

    @Override
    public String getDeviceStatusMsg() {
        // Each non-empty member message is prefixed with ", ", and substring(2) strips the leading
        // separator, giving "a, b"; null is returned when no member has a message.
        StringBuilder sb = new StringBuilder();
        for (IHCDevice dev : deviceLst.values()) {
            String msg = dev.getDeviceStatusMsg();
            if (msg != null && msg.length() > 0) {
                sb.append(", ").append(msg);
            }
        }

        String s = sb.toString();
        if (s.length() > 0) {
            return s.substring(2);
        }
        return null;
    }

    @Override
    public Collection<IHCDevice> getDevices() {
        return deviceLst.values();
    }

    @Override
    public double getDouble(String arg0, double dDef) {
        // Uses the same agreement rule as getBool with exact numeric comparison; a value that is
        // not numeric makes parseDouble throw NumberFormatException.
        JPath jp = new JPath(arg0);
        double ret = dDef;
        boolean nullValue = false;
        for (IHCDevice dev : deviceLst.values()) {
            Object retObj = JSONUtil.getObjectAtPath(((HCDevice) dev).deviceState, jp);
            if (retObj == null) {
                continue;
            }
            if (JsonObject.NULL.equals(retObj)) {
                continue;
            }
            if (!nullValue) {
                ret = Double.parseDouble(retObj.toString());
                nullValue = true;
            } else {
                double b = Double.parseDouble(retObj.toString());
                if (b != ret) {
                    ret = dDef;
                    break;
                }
            }
        }
        return nullValue ? ret : dDef;
    }

    @Override
    public EntityType getEntityType() {
        return EntityType.Group;
    }

    @Override
    public GroupType getGroupType() {
        return grpType;
    }

    @Override
    public String getImageURI() {
        return imgUri;
    }

    @Override
    public int getInt(String arg0, int iDef) {
        JPath jp = new JPath(arg0);
        int ret = iDef;
        boolean nullValue = false;
        for (IHCDevice dev : deviceLst.values()) {
            Object retObj = JSONUtil.getObjectAtPath(((HCDevice) dev).deviceState, jp);
            if (retObj == null) {
                continue;
            }
            if (JsonObject.NULL.equals(retObj)) {
                continue;
            }
            if (!nullValue) {
                ret = Integer.parseInt(retObj.toString());
                nullValue = true;
            } else {
                int b = Integer.parseInt(retObj.toString());
                if (b != ret) {
                    ret = iDef;
                    break;
                }
            }
        }
        return nullValue ? ret : iDef;
    }

    @Override
    public Collection<IScenes> getScenes() {
        return sceneLst.values();
    }

    @Override
    public ArrayList<IHCDevice> getSortedDevices(String $hubUid) {
        // Rebuilt when the list is empty or its size differs from the member map. An empty group
        // therefore re-sorts on every call, and a list whose size was changed by addDeviceAt or
        // removeDeviceAt is rebuilt from deviceLst.
        if (mSortedDevices.size() == 0 || mSortedDevices.size() != deviceLst.size()) {
            sortDevices($hubUid);
        }
        return mSortedDevices;
    }

    @Override
    public synchronized JsonObject getState() {
        JsonObject rep = null;
        for (IHCDevice dev : deviceLst.values()) {
            JsonObject newRep;
            if (dev.isGroup()) {
                newRep = dev.getState();
            } else {
                newRep = ((HCDevice) dev).deviceState;
            }

            if (rep == null) {
                rep = JSONUtil.cloneJSON(newRep);
            } else {
                copySelective(newRep, rep);
            }
        }
        return rep;
    }

    @Override
    public String getString(String arg0, String dDef) {
        JPath jp = new JPath(arg0);
        String ret = dDef;
        boolean nullValue = false;
        for (IHCDevice dev : deviceLst.values()) {
            Object retObj = JSONUtil.getObjectAtPath(((HCDevice) dev).deviceState, jp);
            if (retObj == null) {
                continue;
            }
            if (JsonObject.NULL.equals(retObj)) {
                continue;
            }
            if (!nullValue) {
                ret = retObj.toString();
                nullValue = true;
            } else {
                String b = retObj.toString();
                if (!b.equalsIgnoreCase(ret)) {
                    ret = dDef;
                    break;
                }
            }
        }
        return nullValue ? ret : dDef;
    }

    @Override
    public boolean has(String arg0) {
        // True if any member has the path at all; a JSON null counts.
        JPath jp = new JPath(arg0);
        boolean hasValue = false;
        for (IHCDevice dev : deviceLst.values()) {
            Object retObj = JSONUtil.getObjectAtPath(((HCDevice) dev).deviceState, jp);
            if (retObj != null) {
                hasValue = true;
                break;
            }
        }
        return hasValue;
    }

    @Override
    public boolean isAuto() {
        return isAuto;
    }

    @Override
    public boolean isCriticalDevice() {
        for (IHCDevice dev : deviceLst.values()) {
            if (dev.isCriticalDevice()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isGroup() {
        return true;
    }

    @Override
    public boolean isNULL(String arg0) {
        Object nullValue = JsonObject.NULL;
        boolean isNull = true;
        JPath jp = new JPath(arg0);
        for (IHCDevice dev : deviceLst.values()) {
            Object retObj = JSONUtil.getObjectAtPath(((HCDevice) dev).deviceState, jp);
            if (retObj == null) {
                continue;
            }
            if (JsonObject.NULL.equals(retObj)) {
                continue;
            }
            if (isNull) {
                nullValue = retObj;
                isNull = false;
            } else {
                if (!retObj.equals(nullValue)) {
                    nullValue = JsonObject.NULL;
                    break;
                }
            }
        }

        return isNull ? true : JsonObject.NULL.equals(nullValue);
    }

    @Override
    public void onStateChanged(ArrayList<String> updatedDevIdLst) {
        // Passes member changes on to the group's observers, using the inherited devIdList rather
        // than the ids passed in.
        ConfigManager.sendDeviceStateChangeNotification(observerLst, devIdList);
    }

    @Override
    public void refreshDeviceState() {
    }

    @Override
    public void removeDeviceAt(int index) {
        mSortedDevices.remove(index);
    }

    @Override
    public void savePosInDB(int parentPos, String hubUid) {
        super.savePosInDB(parentPos, hubUid);
        for (int i = 0; i < mSortedDevices.size(); i++) {
            IDevice device = mSortedDevices.get(i);
            boolean isDuplicate = cfgMgr.isDeviceDuplicate((IHCDevice) device);
            DeviceModel deviceModel = (DeviceModel) device.getCustomObject();
            if (isDuplicate) {
                // a duplicate device keeps its own record per group, keyed by hub, device and group id
                DeviceModel d = DBManager.getDevice(hubUid, device.getId(), getId());
                // With no stored record, the device's custom model is inserted for this group; an
                // existing record is updated instead; if neither exists, nothing is saved.
                if (d == null && deviceModel != null) {
                    deviceModel.groupId = getId();
                    deviceModel.order = i;
                    DBManager.insert(deviceModel);
                } else if (d != null) {
                    d.groupId = getId();
                    d.order = i;
                    DBManager.update(d);
                }
            } else {
                // otherwise the device saves its own position within the group
                if (deviceModel != null) {
                    deviceModel.groupId = getId();
                }
                device.savePosInDB(i, hubUid);
            }
        }

    }

    @Override
    public synchronized boolean setState(JsonObject rep) {
        Logger.debug("HCGroup", "setState", "in", null);
        JsonObject devsRep = new JsonObject();
        ArrayList<String> updatedDevIdLst = new ArrayList<>();
        Long trId = cfgMgr.getNextDeviceStateReqId();
        for (IHCDevice dev : deviceLst.values()) {
            HCDevice deviceImpl = (HCDevice) dev;
            JsonObject changedValues = deviceImpl.getIncrementalChange(trId, rep);
            if (changedValues != null) {
                try {
                    devsRep.put(dev.getId(), changedValues);
                    updatedDevIdLst.add(dev.getId());
                } catch (JsonException ex) {
                    ex.printStackTrace();
                }
            }
        }

        if (updatedDevIdLst.size() > 0) {
            // Duplicate ids are removed before the batch is sent to the hub.
            updatedDevIdLst = Utils.getUniqueIdList(updatedDevIdLst);
            cfgMgr.sendDeviceStateChange(trId, updatedDevIdLst, devsRep);
            // The group's own id is added only after sending, so observers hear about the group
            // while the hub request lists only member devices.
            if (!updatedDevIdLst.contains(id)) {
                updatedDevIdLst.add(id);
            }
            ConfigManager.sendDeviceStateChangeNotification(observerLst, updatedDevIdLst);
            return true;
        }

        return false;
    }

    @Override
    public void sortDevices(String $hubUid) {
        if (deviceLst == null) {
            return;
        }

        mSortedDevices.clear();
        mSortedDevices = new ArrayList<IHCDevice>(deviceLst.values());
        for (IHCDevice device : mSortedDevices) {
            // A database record for this device in this group is used first. Otherwise the
            // device's custom model is filled in with order set to the member count, for example 5
            // in a five-device group, so every fallback device gets the same order value.
            DeviceModel dm = DBManager.getDevice($hubUid, device.getId(), getId());
            if (dm == null) {
                dm = (DeviceModel) device.getCustomObject();
                if (dm == null) {
                    // A device with neither a record nor a custom model stays in the list with its
                    // custom object unchanged.
                    continue;
                }
                dm.deviceID = device.getId();
                dm.groupId = getId();
                dm.hubUID = $hubUid;
                dm.order = mSortedDevices.size();
            }
            device.setCustomObject(dm);
        }
        // Sorting uses the natural ordering of the IHCDevice elements, so each element must be
        // Comparable.
        Collections.sort(mSortedDevices);
    }

    @Override
    public void addDeviceAt(int index, IDevice device) {
        // Changes only the ordered view; the member map is untouched.
        mSortedDevices.add(index, (IHCDevice) device);
    }

    @Override
    public String toString() {
        // Prints the group's configuration JSON.
        return deviceConfig.toString();
    }

}
