/*
 * Models a group of devices as an ordered list of member ids, and resolves each id when needed
 * through the config manager of the active hub. That manager is reached through the Activity's
 * Application, a Session, so the Context given to the constructor must be an Activity. Members are
 * looked up as HC devices first and HE devices second. getDevices and getHEDevices flatten nested
 * groups and cache the result on their first call, and later changes to the id list do not rebuild
 * those caches. Ordering comes from the DeviceModel held as the custom object: sortDevices
 * rewrites the id list in sorted order, and savePosInDB persists positions for the group and its
 * HC members.
 */
package com.garnelix.harmonyhub.ui.adapter;

import android.app.Activity;
import android.content.Context;

import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.data.DBManager;
import com.garnelix.harmonyhub.data.DeviceModel;
import com.garnelix.harmonyhub.sdk.IConfigManager;
import com.garnelix.harmonyhub.sdk.IDevice;
import com.garnelix.harmonyhub.sdk.IDeviceStateChangeObserver;
import com.garnelix.harmonyhub.sdk.IGroup;
import com.garnelix.harmonyhub.sdk.IHCDevice;
import com.garnelix.harmonyhub.sdk.IHEDevice;
import com.garnelix.harmonyhub.sdk.IScenes;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.core.config.HCGroup;
import com.garnelix.harmonyhub.sonos.SonosManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;

import json.JsonObject;

public class VirtualDeviceGroup implements IGroup, IDevice {
    protected ArrayList<String> capabilities;
    protected String manufacturer;
    private Context mContext;
    /**
     * Flattened HC members built by getDevices; null means the list has not been built yet.
     */
    private ArrayList<IHCDevice> mDevices = null;
    /**
     * Flattened HE members built by getHEDevices; null means the list has not been built yet.
     */
    private ArrayList<IHEDevice> mHEDevices = null;
    /**
     * Ordered member ids, used for child lookup, counts, sorting and position saving. add appends
     * without checking, so duplicates are kept.
     */
    private ArrayList<String> mDeviceIds = new ArrayList();

    private String id;
    /**
     * Expected to be a DeviceModel wherever ordering or positions are used; any other type fails
     * the casts in compareTo and savePosInDB.
     */
    private Object mCustomObj = null;
    private String name;
    private IDevice.DeviceType deviceType;

    public VirtualDeviceGroup(Context ctx) {
        capabilities = new ArrayList();
        this.mContext = ctx;
    }

    public void addDeviceAt(int pos, IDevice deviceToAdd) {
    }

    public void addDeviceId(String deviceId) {
        this.mDeviceIds.add(deviceId);
    }

    public void addDeviceIdAt(int pos, String deviceId) {
        this.mDeviceIds.add(pos, deviceId);
    }

    /**
     * Sorts ascending by DeviceModel.order, so orders 2 and 5 give -3. If either side has no
     * custom object, the two count as equal.
     */
    public int compareTo(IDevice other) {
        if (getCustomObject() == null || other.getCustomObject() == null) {
            return 0;
        }
        return ((DeviceModel) getCustomObject()).order - ((DeviceModel) other.getCustomObject()).order;
    }

    public boolean contains(String deviceId) {
        return this.mDeviceIds.contains(deviceId);
    }

    public ArrayList<String> getCapabilities() {
        return null;
    }

    public String getCapabilityDetails(String capability) {
        return null;
    }

    /**
     * An index past the end returns null, while a negative index throws from ArrayList.get. The
     * same id is tried as an HC device and then as an HE device, so an id unknown to both yields
     * null.
     */
    public IDevice getChildAt(int index) {
        IConfigManager cm = ((Session) ((Activity) this.mContext).getApplication()).getActiveHub().getConfigManager();
        if (index >= this.mDeviceIds.size()) {
            return null;
        }
        IDevice device = cm.getHCDeviceFromId(this.mDeviceIds.get(index));
        if (device == null) {
            return cm.getHEDeviceFromId(this.mDeviceIds.get(index));
        }
        return device;
    }

    public int getChildCount() {
        return this.mDeviceIds.size();
    }

    /**
     * Hands the count to the hub's own group with this group's id. It returns 0 when there is no
     * config manager or no HC device with that id.
     */
    public long getCount(DeviceType type, String filter) {
        IConfigManager cm = ((Session) ((Activity) this.mContext).getApplication()).getActiveHub().getConfigManager();
        if (cm == null) {
            return 0;
        }
        IGroup group = (IGroup) cm.getHCDeviceFromId(getId());
        if (group != null) {
            return group.getCount(type, filter);
        }
        return 0;
    }

    public Object getCustomObject() {
        return this.mCustomObj;
    }

    public ArrayList<String> getDeviceIdArrayList() {
        return this.mDeviceIds;
    }

    public Set<String> getDeviceIdList() {
        return null;
    }

    /**
     * Starts at Current, and any Transient member raises it to Transient. The first Stale member
     * stops the scan with Stale, so Stale outranks Transient. Members Current, Transient, Current
     * give Transient; Transient followed by Stale gives Stale.
     */
    public DeviceStatus getDeviceStatus() {
        DeviceStatus deviceStatus = DeviceStatus.Current;
        Iterator it;
        IDevice dev;
        try {
            it = this.getDevices().iterator();
            while (it.hasNext()) {
                dev = (IDevice) it.next();
                Logger.debug("DeviceListAdapter", "getDeviceStatus", " getName()  :  " + dev.getName() + "    dev.getDeviceStatus() : " + dev.getDeviceStatus());

                if (DeviceStatus.Transient == dev.getDeviceStatus()) {
                    deviceStatus = DeviceStatus.Transient;
                } else if (DeviceStatus.Stale == dev.getDeviceStatus()) {
                    deviceStatus = DeviceStatus.Stale;
                    break;
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            // falls back to the HE devices when the HC devices cannot be resolved
            it = getHEDevices().iterator();
            while (it.hasNext()) {
                dev = (IDevice) it.next();
                Logger.debug("DeviceListAdapter", "getDeviceStatus", " getName()  :  " + dev.getName() + "    dev.getDeviceStatus() : " + dev.getDeviceStatus());

                if (DeviceStatus.Transient == dev.getDeviceStatus()) {
                    deviceStatus = DeviceStatus.Transient;
                } else if (DeviceStatus.Stale == dev.getDeviceStatus()) {
                    deviceStatus = DeviceStatus.Stale;
                    break;
                }
            }
        }
        return deviceStatus;
    }

    public String getDeviceStatusMsg() {
        return null;
    }

    public DeviceType getDeviceType() {
        return this.deviceType;
    }

    /**
     * Built only once. Each id is resolved as an HC device, and a nested group contributes its own
     * flattened members instead of itself, so the result holds only leaf devices.
     */
    public Collection<IHCDevice> getDevices() {
        if (this.mDevices == null) {
            ArrayList<IHCDevice> devices = new ArrayList();
            IConfigManager cm = ((Session) ((Activity) this.mContext).getApplication()).getActiveHub().getConfigManager();
            for (String deviceId : this.mDeviceIds) {
                IDevice dev = cm.getHCDeviceFromId(deviceId);
                // An id with no HC device leaves dev null, and the NullPointerException raised
                // here is the case getDeviceStatus catches.
                if (dev.isGroup()) {
                    devices.addAll(((IGroup) dev).getDevices());
                } else {
                    devices.add((IHCDevice) dev);
                }
            }
            // The cache is assigned only after the whole loop, so an exception midway leaves
            // mDevices null and the next call builds it again.
            this.mDevices = devices;
        }
        return this.mDevices;
    }

    public EntityType getEntityType() {
        return EntityType.Group;
    }

    /**
     * Each member's device type is mapped to a group type. The first one sets the result, and any
     * later difference makes it Heterogeneous, which then stays. Types A, A, B give Heterogeneous,
     * and an empty group gives null.
     */
    public GroupType getGroupType() {
        GroupType type = null;
        for (IHCDevice dev : getDevices()) {
            GroupType loopType = HCGroup.getGroupTypeFromDeviceType(dev.getDeviceType());
            if (type == null) {
                type = loopType;
            } else if (type != loopType) {
                type = GroupType.Heterogeneous;
            }
        }
        return type;
    }

    public Collection<IHEDevice> getHEDevices() {
        // Unlike getDevices, the cache is assigned before the loop and unknown ids are skipped, so
        // after an exception a partial list stays cached.
        if (this.mHEDevices == null) {
            this.mHEDevices = new ArrayList();
            IConfigManager cm = ((Session) ((Activity) this.mContext).getApplication()).getActiveHub().getConfigManager();
            for (String deviceId : this.mDeviceIds) {
                IDevice dev = cm.getHEDeviceFromId(deviceId);
                if (dev == null) {
                    continue;
                }
                if (dev.isGroup()) {
                    // A nested HE group must be a VirtualDeviceGroup for this cast to succeed.
                    this.mHEDevices.addAll(((VirtualDeviceGroup) dev).getHEDevices());
                } else {
                    this.mHEDevices.add((IHEDevice) dev);
                }
            }
        }
        return this.mHEDevices;
    }

    public String getId() {
        return this.id;
    }

    public String getImageURI() {
        return null;
    }

    public String getManufacturerName() {
        return this.manufacturer;
    }

    public String getModelNumber() {
        return null;
    }

    public String getName() {
        return this.name;
    }

    public Collection<IScenes> getScenes() {
        return null;
    }

    public ArrayList<IHCDevice> getSortedDevices(String key) {
        return null;
    }

    public JsonObject getState() {
        return null;
    }

    public boolean hasCapability(String capability) {
        return this.capabilities.contains(capability);
    }

    /**
     * Returns the index of the first occurrence, or -1 when the id is absent.
     */
    public int indexOf(String deviceId) {
        if (this.mDeviceIds.contains(deviceId)) {
            return this.mDeviceIds.indexOf(deviceId);
        }
        return -1;
    }

    public boolean isAuto() {
        return false;
    }

    public boolean isGroup() {
        return true;
    }

    public boolean isHCDevice() {
        return true;
    }

    public void registerObserver(IDeviceStateChangeObserver observer) {
    }

    /**
     * Removes only the first occurrence of the id by value.
     */
    public void removeDevice(String device) {
        this.mDeviceIds.remove(device);
    }

    public void removeDeviceAt(int pos) {
    }

    /**
     * Removes by position, so every later id shifts down by one.
     */
    public void removeDeviceIdAt(int pos) {
        this.mDeviceIds.remove(pos);
    }

    /**
     * Works only when a DeviceModel is attached: pos becomes its order and is persisted. Each HC
     * member then saves its index within this group under the same key. HE-only and unresolved ids
     * are skipped, and without a model nothing is saved, members included.
     */
    public void savePosInDB(int pos, String key) {
        DeviceModel model = (DeviceModel) getCustomObject();
        if (model != null) {
            model.order = pos;
            DBManager.update(model);
            IConfigManager cm = ((Session) ((Activity) this.mContext).getApplication()).getActiveHub().getConfigManager();
            for (int i = 0; i < this.mDeviceIds.size(); i++) {
                IDevice device = cm.getHCDeviceFromId(this.mDeviceIds.get(i));
                if (device != null) {
                    device.savePosInDB(i, key);
                }
            }
        }
    }

    public void setCapabilities(ArrayList<String> capabilities) {
        this.capabilities = capabilities;
    }

    public void setCustomObject(Object obj) {
        this.mCustomObj = obj;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Forwards the state to the hub's device that has this group's id, and returns false when
     * there is none.
     */
    public boolean setState(JsonObject state) {
        IDevice dev = ((Session) ((Activity) this.mContext).getApplication()).getActiveHub().getConfigManager().getHCDeviceFromId(getId());
        if (dev == null) {
            return false;
        }
        return dev.setState(state);
    }

    public void setType(DeviceType type) {
        this.deviceType = type;
    }

    /**
     * Resolves all HC ids and then all HE ids into one list, sorts it, and rebuilds mDeviceIds
     * from the result. Ids known to neither are dropped, and an id known as both appears twice.
     */
    public void sortDevices(String key) {
        ArrayList<IDevice> result = new ArrayList(this.mDeviceIds.size());
        IConfigManager cm = ((Session) ((Activity) this.mContext).getApplication()).getActiveHub().getConfigManager();
        for (String deviceId : this.mDeviceIds) {
            IHCDevice dev = cm.getHCDeviceFromId(deviceId);
            if (dev != null) {
                result.add(dev);
            }
        }
        for (String deviceId : this.mDeviceIds) {
            IHEDevice dev = cm.getHEDeviceFromId(deviceId);
            if (dev != null) {
                result.add(dev);
            }
        }
        // With Sonos speaker-group support, members are ordered by name; otherwise each device's
        // own compareTo decides.
        if (!SonosManager.isSpeakerGroupSupport(this)) {
            Collections.sort(result);
        } else {
            Collections.sort(result, new Comparator<IDevice>() {
                public int compare(IDevice lhs, IDevice rhs) {
                    return lhs.getName().compareTo(rhs.getName());
                }
            });
        }
        // The cached mDevices and mHEDevices are left untouched and keep the order they were built
        // in.
        this.mDeviceIds.clear();
        Iterator it = result.iterator();
        while (it.hasNext()) {
            IDevice device = (IDevice) it.next();
            this.mDeviceIds.add(device.getId());
        }
    }

    public void unRegisterObserver(IDeviceStateChangeObserver observer) {
    }
}
