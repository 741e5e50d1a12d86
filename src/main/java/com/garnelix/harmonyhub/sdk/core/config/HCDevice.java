package com.garnelix.harmonyhub.sdk.core.config;

import android.text.TextUtils;

import app.authorization.EnumNames;

import com.garnelix.harmonyhub.data.DBManager;
import com.garnelix.harmonyhub.data.DeviceModel;
import com.garnelix.harmonyhub.sdk.IConfigManager;
import com.garnelix.harmonyhub.sdk.IDevice;
import com.garnelix.harmonyhub.sdk.IDeviceStateChangeObserver;
import com.garnelix.harmonyhub.sdk.IEntity;
import com.garnelix.harmonyhub.sdk.IGateway;
import com.garnelix.harmonyhub.sdk.IHCDevice;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.core.ConfigManager;
import com.garnelix.harmonyhub.sdk.core.util.JSONUtil;

import java.util.ArrayList;

import json.JsonArray;
import json.JsonException;
import json.JsonObject;

/**
 * HCDevice represents a device such as a light bulb or a thermostat exposed through a gateway. It provides the API for
 * reading the device state and sending state changes.
 */
public abstract class HCDevice implements IHCDevice {
    private static final String TAG = HCDevice.class.getName();

    protected String                           gatewayId;
    protected String                           manufacturer;
    protected String                           model;
    /**
     * Store the name of device.
     */
    protected String                           name;
    /**
     * Store the id of HCDevice within the Gateway.
     */
    protected String                           id;
    /**
     * Type of device interface.
     */
    protected IDevice.DeviceType               deviceType;
    /**
     * Contains all the attributes that can be read and set of the device
     */
    protected JsonObject                       deviceConfig;
    /**
     * Stores the current state of device
     */
    protected JsonObject                       deviceState = null;
    /**
     * Holds a reference to config manager
     */
    protected IConfigManager                   cfgMgr;
    /**
     * Holds a reference to all the observers which are interested in getting notifications on state change of the
     * device.
     */
    protected ArrayList<IDeviceStateChangeObserver> observerLst = null;
    /**
     * Stores the list of capabilities supported by device.
     */
    protected ArrayList<String>                capability  = new ArrayList<String>();
    /**
     * The device ids passed along with state change notifications for this HCDevice.
     */
    protected ArrayList<String>                devIdList   = new ArrayList<String>(1);
    /**
     * Store the image key for device
     */
    protected String                           imageKey;
    private Object                             mCustomObj  = null;
    protected String                           statusMsg;
    protected IDevice.DeviceStatus             deviceStatus;
    protected boolean                          isCriticalDevice = true;
    private static boolean                     setStateOnForce = false;
    protected static JsonObject                STALE_STATE = null;
    /*************************
     * String Constants
     ************************/
    public static final String                 DEVICE_THEMOSTAT = "thermostat.";
    public static final String                 CAPABILITIES_NEST_PRESENCE = "presence";
    public static final String                 MANUFACTURER_NEST = "nest";
    public static final String                 DEV_STATE_DEVICE_NOT_REACHABLE = "nodev";
    public static final String                 DEV_STATE_GATEWAY_NOT_REACHABLE = "nocon";
    public static final String                 DEV_STATE_DEVICE_LOCKED = "locked";
    public static final String                 DEV_STATE_DEVICE_VACON = "vacon";
    public static final String                 DEV_STATE_GATEWAY_API_LIMIT = "limex";
    public static final String                 DEV_STATE_GATEWAY_AUTH_ERROR = "noauth";
    public static final String                 DEV_STATE_DEVICE_NOT_READY = "notrdy";
    public static final String                 DEV_STATE_UNKNOWN = "unknwn";
    public static final String                 GATEWAY_LUTRON_CASETA = "caseta";

    public HCDevice(IConfigManager cfgMgr, String id, JsonObject devCfg) {
        this.cfgMgr = cfgMgr;
        deviceConfig = devCfg;
        this.id = id;
        // A user rename takes priority over the configured name.
        String name = deviceConfig.has("rename") ? deviceConfig.optString("rename") : deviceConfig.optString("name");
        this.name = name;
        if (deviceConfig.has("image")) {
            imageKey = deviceConfig.optString("image");
        }
        devIdList.add(id);
        String manufacturerName = deviceConfig.optString("manufacturer");
        gatewayId = devCfg.optString("gatewayId");
        // optString returns "" rather than null for a missing key, so this branch may never run.
        // With an empty id the gateway lookup simply fails, and manufacturer and model stay null.
        if(gatewayId == null) {
            manufacturer = null;
            model = null;
        }
        else {
            IGateway gt = cfgMgr.getGatewayFromId(gatewayId);
            if(gt != null) {
                // For Caseta gateways the device's own manufacturer is kept when it is given;
                // otherwise the gateway type stands in as the manufacturer.
                if(GATEWAY_LUTRON_CASETA.equalsIgnoreCase(gt.getType()) && !TextUtils.isEmpty(manufacturerName)) {
                    manufacturer = manufacturerName;
                }
                else {
                    manufacturer = gt.getType();
                }
                // If the gateway has no product name, the model falls back to the manufacturer
                // value.
                model = gt.getProduct() != null ? gt.getProduct() : manufacturer;
            }
        }
        // deviceState starts as a copy of the shared stale object, so changes made before
        // setFullDeviceState stay with this device.
        deviceState = JSONUtil.cloneJSON(getDefaultStaleState());
        deviceStatus = DeviceStatus.Stale;
        statusMsg = DEV_STATE_DEVICE_NOT_READY;
    }

    public JsonObject getDefaultStaleState() {
        // STALE_STATE is built once and shared by every HCDevice, so callers that keep or change
        // it must work on a clone. getState, setFullDeviceState and the constructor clone it.
        if(STALE_STATE == null) {
            try {
                STALE_STATE = new JsonObject();
                // Status code 2 is the code this class writes into its default stale state;
                // setFullDeviceState reads it back through DeviceStatus.getDeviceStatusFromCode.
                STALE_STATE.putInt(2, "status");
                STALE_STATE.put("statusMsg", DEV_STATE_UNKNOWN);
            } catch(JsonException ex) {
                // If a put fails after the object was created, the partly filled object stays
                // cached; the new object is made only when STALE_STATE is still null.
                if(STALE_STATE == null) {
                    STALE_STATE = new JsonObject();
                }
            }
        }
        return STALE_STATE;
    }

    @Override
    public boolean isCriticalDevice() {
        return isCriticalDevice;
    }

    @Override
    public void setAsCriticalDevice(boolean isCriticalDevice) {
        this.isCriticalDevice = isCriticalDevice;
    }

    @Override
    public String getGatewayId() {
        return gatewayId;
    }

    @Override
    public String getManufacturerName() {
        return manufacturer;
    }

    @Override
    public String getModelNumber() {
        return model;
    }

    @Override
    public void setNoStateFilter() {
        setStateOnForce = true;
    }

    @Override
    public boolean isHCDevice() {
        return true;
    }

    @Override
    public boolean isGroup() {
        return false;
    }

    /**
     * Copies minimal operations to amend the target state with changes in the source state.
     * The source state will operate as the master of this comparison. No element present
     * in the target and not available in source will be deleted from the target state.
     * If a change happens in the source, the changed value is replaced in target.
     * Sub-objects missing in target are created; other values missing in target are only
     * added when addMissingElements is true.
     *
     * @param source source JSON state object
     * @param target target JSON object to be amended with the source changes
     * @param mirror receives a copy of the amendments done to target, may be null
     * @param addMissingElements true - source values missing in target are added to target
     * @return true if a change to target was made or the no-state-filter flag was set, false otherwise
     */
    public static boolean copySelective(JsonObject source, JsonObject target, JsonObject mirror, boolean addMissingElements) {
        JsonArray arr = source.names();
        // An empty or key-less source returns false before the force flag is checked, so a pending
        // setNoStateFilter stays set.
        if(arr == null || arr.length() == 0) {
            return false;
        }
        boolean modified = false;
        int len = arr.length();
        for(int i =0; i < len; i ++) {
            try {
                String key = arr.getString(i);
                Object object = source.get(key);

                //If the object is JSONObject, then recurse for sub-nodes
                if(object instanceof JsonObject) {
                    if(!target.has(key)) {
                        JsonObject jObj = new JsonObject();
                        target.put(key, jObj);
                        modified = true;
                    }
                    boolean subResult;
                    if(mirror == null) {
                        subResult = copySelective((JsonObject)object, target.getJsonObject(key), null, addMissingElements);
                    }
                    else {
                        // The mirror gets the same sub-object shape as target, so the change set
                        // sent to the gateway keeps the nesting of the request.
                        if(!mirror.has(key)) {
                            JsonObject jObj = new JsonObject();
                            mirror.put(key, jObj);
                        }
                        subResult = copySelective((JsonObject)object, target.getJsonObject(key), mirror.getJsonObject(key), addMissingElements);
                    }
                    if(subResult) {
                        modified = true;
                    }
                }
                else {
                    if(target.has(key)) {
                        // A value equal to the one already held is still written into target and
                        // mirror, so the mirror holds every requested key that target already had,
                        // not only the ones that differ. Only the modified flag reflects a real
                        // difference.
                        if(!target.get(key).equals(object)) {
                            modified = true;
                        }
                        target.put(key, object);
                        if(mirror != null) {
                            mirror.put(key, object);
                       }
                    }
                    else if(addMissingElements) {
                        modified = true;
                        target.put(key, object);
                        if(mirror != null) {
                            mirror.put(key, object);
                        }
                    }
                }
            } catch (JsonException e) {
                EnumNames.logErrorWithCause(e, new StringBuilder("copying values failed."), "HCDevice", "copySelective", e);
            }
        }
        boolean value = false;
        // setStateOnForce is static, so one setNoStateFilter call on any device forces a true
        // result from the next copySelective call on any device, and then the flag is cleared. A
        // recursive call on a sub-object also consumes the flag, so the outer call may see it
        // already cleared.
        if(setStateOnForce) {
            setStateOnForce = false;
            value = true;
        }
        else {
            value = modified;
        }
        return value;
    }

    /**
     * Get the capability details to understand the various different features
     * of the device.
     *
     * @return the details of the given capability, or null if not available
     */
    @Override
    public String getCapabilityDetails(String type) {
        String result = null;
        if(deviceConfig.has("capabilities")) {
            try {
                JsonObject capability = deviceConfig.getJsonObject("capabilities");
                // A capability key that is absent gives "" from optString, not null; null comes
                // back only when the device has no capabilities node at all.
                result = capability.optString(type);
            }
            catch (JsonException jsonEx) {
                EnumNames.logErrorWithCause(jsonEx, new StringBuilder("Error retrieving capabilities node"), "HCDevice", "getCapabilityAttributes", jsonEx);
            }
        }
        return result;
    }

    /**
     * @see com.garnelix.harmonyhub.sdk.IEntity#registerObserver(com.garnelix.harmonyhub.sdk.IDeviceStateChangeObserver)
     */
    @Override
    public void registerObserver(IDeviceStateChangeObserver o) {
        // The list is created lazily without a lock, so two threads registering an observer at the
        // same moment can each create a list.
        if(observerLst == null) {
            observerLst = new ArrayList<IDeviceStateChangeObserver>();
        }
        synchronized (observerLst) {
            // Duplicate registrations are ignored, so each observer is notified once per change.
            if(!observerLst.contains(o)) {
                observerLst.add(o);
            }
        }
    }

    /**
     * @see com.garnelix.harmonyhub.sdk.IEntity#unRegisterObserver(com.garnelix.harmonyhub.sdk.IDeviceStateChangeObserver)
     */
    @Override
    public void unRegisterObserver(IDeviceStateChangeObserver o) {
        if(observerLst != null) {
            synchronized (observerLst) {
                observerLst.remove(o);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasCapability(String deviceFnName) {
        return capability.contains(deviceFnName);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized JsonObject getState() {
        JsonObject result = null;
        if(deviceState == null) {
            result = JSONUtil.cloneJSON(getDefaultStaleState());
        }
        else {
            result = JSONUtil.cloneJSON(deviceState);
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void refreshDeviceState() {
        deviceStatus = DeviceStatus.Transient;
        cfgMgr.refreshDeviceState(id);
    }

    @Override
    public synchronized boolean setState(JsonObject jsonStateChg) {
        boolean result = false;
        //Now generate an event on the incremental change. This will update the device value
        Long reqId = cfgMgr.getNextDeviceStateReqId();
        JsonObject change = getIncrementalChange(reqId,jsonStateChg);
        if (change!= null) {
            JsonObject stateChgEvnt = null;
            try {
                stateChgEvnt = new JsonObject();
                stateChgEvnt.put(id,change);
                //Notify Gateway of New State
                cfgMgr.sendDeviceStateChange(reqId, devIdList,stateChgEvnt);
                //Notify the listners
                ConfigManager.sendDeviceStateChangeNotification(observerLst,devIdList);
                result = true;
            } catch (JsonException jsonEx) {
                jsonEx.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Gets the incremental change by comparing the jsonStateChg with deviceState. Also the deviceState is updated by
     * applying these changes. Method has been made synchronised to avoid synchronisation issues in multithreaded cases.
     * @param reqId associated reqId for the call made to the gateway
     * @param jsonStateChg the requested state change
     * @return the changes applied to deviceState, or null if nothing changed
     */
    public synchronized JsonObject getIncrementalChange(Long reqId, JsonObject jsonStateChg) {
        boolean result = false;
        JsonObject changeSet = new JsonObject();
        // The mirror changeSet collects only keys already known to deviceState. deviceState is
        // updated here, before the gateway is told, so the local state shows the requested value
        // right away.
        if(copySelective(jsonStateChg,deviceState, changeSet, false)) {
            //Since is not a full state message, update the deviceStatus to Transient
            deviceStatus = DeviceStatus.Transient;
            result = true;
        }
        return result ?  changeSet : null;
    }

    /**
     * Returns an arraylist containing all the capabilities of a device.
     *
     * @return the capability
     */
    @Override
    public ArrayList<String> getCapabilities() {
        return capability;
    }

    @Override
    public synchronized boolean setDeltaDeviceState(JsonObject jsonStateChg) {
        boolean result = false;
        //Apply the delta, adding elements that are missing in the current state
        result = copySelective(jsonStateChg, deviceState, null, true);

        // if status changed then also set the status , else statusMsg
        if(jsonStateChg.has("status")) {
            DeviceStatus newDevStatus;
            // A missing or non-integer status falls back to code 0, which is then mapped like any
            // other code.
            int statusCode = 0;
            try {
                statusCode = jsonStateChg.getInt("status");
            } catch(Exception ex) {
                //Ignore
            }
            newDevStatus = DeviceStatus.getDeviceStatusFromCode(statusCode);
            if(newDevStatus != deviceStatus) {
                result = true;
                deviceStatus = newDevStatus;
            }
        }

        if(jsonStateChg.has("statusMsg")) {
            String newStatusMsg = jsonStateChg.optString("statusMsg", null);

            // A stale device with an empty message is first given DEV_STATE_UNKNOWN, so that an
            // incoming "unknwn" does not count as a change.
            if(deviceStatus == DeviceStatus.Stale && (statusMsg == null || statusMsg.trim().isEmpty())) {
                statusMsg = DEV_STATE_UNKNOWN;
            }
            if(newStatusMsg != null && !newStatusMsg.equalsIgnoreCase(statusMsg)) {
                statusMsg = newStatusMsg;
                result = true;
            }
        }

        //If the device is not stale then the statusMsg can be dropped.
        if(deviceStatus != DeviceStatus.Stale && statusMsg != null && statusMsg.trim().length() > 0) {
            statusMsg = null;
        }

        // Observers are notified only when state, status or message actually changed, or when the
        // no-state-filter flag forced it.
        if(result ) {
            ConfigManager.sendDeviceStateChangeNotification(observerLst, devIdList);
        }
        return result;
    }

    @Override
    public synchronized void setFullDeviceState(JsonObject jsonStateChg) {
        if(jsonStateChg == null) {
            jsonStateChg = JSONUtil.cloneJSON(getDefaultStaleState());
        }
        else {
            //Merge into the default stale state in case the device status is stale.
            DeviceStatus newDevStatus;
            int statusCode = 0;
            try {
                statusCode = jsonStateChg.getInt("status");
            } catch(Exception ex) {
                //Ignore
            }
            newDevStatus = DeviceStatus.getDeviceStatusFromCode(statusCode);
            // A stale full state is laid over a clone of the default stale state. Stale states
            // then always carry status and statusMsg keys, and the caller's object is not kept.
            if(DeviceStatus.Stale == newDevStatus) {
                JsonObject defaultJsonState = JSONUtil.cloneJSON(getDefaultStaleState());
                copySelective(jsonStateChg, defaultJsonState, null, true);
                jsonStateChg = defaultJsonState;
            }
        }

        // Any other full state replaces deviceState wholesale, and the caller's object is stored
        // without a copy.
        deviceState = jsonStateChg;
        {
            //Set device Status Code
            int statusCode = 0;
            try {
                statusCode = deviceState.getInt("status");
            } catch(Exception ex) {
                //Ignore
            }
            deviceStatus = DeviceStatus.getDeviceStatusFromCode(statusCode);
        }
        statusMsg = deviceState.optString("statusMsg", null);
        // A stale device always reports a message; it falls back to DEV_STATE_UNKNOWN.
        if(deviceStatus == DeviceStatus.Stale && (statusMsg == null || statusMsg.trim().isEmpty())) {
            statusMsg = DEV_STATE_UNKNOWN;
        }

        // A full state always notifies the observers, even when nothing changed.
        ConfigManager.sendDeviceStateChangeNotification(observerLst, devIdList);
    }

    /**
     * Marks the device as stale with an unknown status message and notifies the registered observers.
     */
    @Override
    public void setDeviceStatusAsStale() {
        deviceStatus = DeviceStatus.Stale;
        statusMsg = DEV_STATE_UNKNOWN;
        // notify the observers if any are registered
        if(observerLst != null) {
            synchronized (observerLst) {
                ConfigManager.sendDeviceStateChangeNotification(observerLst, devIdList);
            }
        }
    }

    @Override
    public void savePosInDB(int position, String parent_id) {
        // The custom object must be a DeviceModel; any other type fails the cast here.
        DeviceModel devModelObj = (DeviceModel) getCustomObject();
        if (devModelObj == null) {
            Logger.debug(TAG, "savePosInDB", "DeviceModel is null");
            return;
        }
        devModelObj.order = position;
        DBManager.update(devModelObj);
    }

    @Override
    public int compareTo(IDevice act) {
        if (getCustomObject() == null || act.getCustomObject() == null) {
            return 0;
        }
        DeviceModel thisModel = (DeviceModel) this.getCustomObject();
        DeviceModel otherModel = (DeviceModel) act.getCustomObject();
        // Ordering uses the stored DeviceModel order. Devices without a custom object compare as
        // equal to everything, so they do not affect the sort.
        return thisModel.order - otherModel.order;
    }

    /**
     * Returns the id of the device within the gateway.
     *
     * @return The id assigned to device within the gateway
     */
    @Override
    public String getId() {
        return id;
    }

    /**
     * Gets the friendly name of the device.
     *
     * @return friendly name of device
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * Gets the type of the device interface.
     *
     * @return the deviceType
     */
    @Override
    public IDevice.DeviceType getDeviceType() {
        return deviceType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DeviceStatus getDeviceStatus() {
        return deviceStatus;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDeviceStatusMsg() {
        return statusMsg;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean has(String property) {
        return (JSONUtil.getObjectAtPath(deviceState, property ) != null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getInt(String property, int defValue) {
        int result = defValue;

        // While the device is stale, every typed getter returns the default value even if
        // deviceState holds values; isNULL and has do not apply this rule.
        if(deviceStatus != DeviceStatus.Stale) {
            Object value = JSONUtil.getObjectAtPath(deviceState, property);
            if (value != null && value != JsonObject.NULL) {
                if(value instanceof Integer) {
                    result = (int)value;
                }
                else {
                    try {
                        // Non-integer values such as "3" are parsed; "3.5" or any other text that
                        // does not parse gives the default value.
                        result = Integer.parseInt(value.toString());
                    }catch (NumberFormatException e) {
                        //ignore value, hence passing the default value.
                    }
                }
            }
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getDouble(String property, double defValue) {
        double result = defValue;
        if(deviceStatus != DeviceStatus.Stale) {
            Object value = JSONUtil.getObjectAtPath(deviceState, property);
            if (value != null && value != JsonObject.NULL) {
                if(value instanceof Double) {
                    result = (double)value;
                }
                else {
                    try {
                        result = Double.parseDouble(value.toString());
                    }catch (NumberFormatException e) {
                        //ignore value, hence passing the default value.
                    }
                }
            }
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getString(String property, String defValue) {
        String result = defValue;
        if(deviceStatus != DeviceStatus.Stale) {
            Object value = JSONUtil.getObjectAtPath(deviceState, property);
            if (value != null && value != JsonObject.NULL) {
                result = value.toString();
            }
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getBool(String property, boolean defValue) {
        boolean result = defValue;

        if(deviceStatus != DeviceStatus.Stale) {
            Object value = JSONUtil.getObjectAtPath(deviceState, property);
            if (value != null && value != JsonObject.NULL) {
                if(value instanceof Boolean) {
                    result = (boolean) value;
                }
                else {
                    // Only the text "true" or "false", in any case, is recognised; any other value
                    // gives the default value.
                    String strSwVal = value.toString().toLowerCase();
                    if("true".equalsIgnoreCase(strSwVal)) {
                        result = true;
                    }
                    else if("false".equalsIgnoreCase(strSwVal)){
                        result = false;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public boolean isNULL(String property) {
        boolean result = true;

        Object value = JSONUtil.getObjectAtPath(deviceState, property);
        if (value != null && value != JsonObject.NULL) {
            result = false;
        }
        return result;
    }

    @Override
    public String toString() {
        return deviceConfig.toString();
    }

    public boolean parseCapabilities(String prefix){
        JsonObject capObj = deviceConfig.optJsonObject("capabilities");
        // This check runs after the config lookup, but before any capability is added.
        if( prefix == null ) {
            throw new IllegalArgumentException("Prefix for capabilities can't be null");
        }
        if( capObj != null ) {
            JsonArray arr = capObj.names();
            int len = arr == null ? 0 : arr.length();
            for (int i = 0; i < len; i++) {
                try {
                    String val = arr.getString(i);
                    // Each capability name is stored with the prefix, for example "thermostat." +
                    // "mode" gives "thermostat.mode". hasCapability must be called with the same
                    // prefixed form.
                    capability.add(prefix + val);
                }catch(JsonException jsonEx){
                    Logger.debug(TAG, "parseCapabilities", "JSONException"+jsonEx.toString() );
                    // On a failure the loop stops and returns false, and the capabilities added
                    // before it stay in the list.
                    return false;
                }
            }
        }
        // for Nest thermostats, drop the presence mode capability
        if (MANUFACTURER_NEST.equalsIgnoreCase(getManufacturerName()) && prefix.equalsIgnoreCase(DEVICE_THEMOSTAT)) {
            if(capability.contains(prefix+CAPABILITIES_NEST_PRESENCE)){
                capability.remove(prefix+CAPABILITIES_NEST_PRESENCE);
                Logger.debug(TAG, "parseCapabilities", "For Nest ignore the presence mode.");
            }
        }
        return true;
    }

    @Override
    public void setCustomObject(Object obj) {
        mCustomObj = obj;
    }

    @Override
    public Object getCustomObject() {
        return mCustomObj;
    }

    @Override
    public IEntity.EntityType getEntityType() {
        return IEntity.EntityType.HCDevice;
    }

    @Override
    public String getImageKey() {
        // Strip the "Device/" prefix from the key
        return imageKey != null ?imageKey.replace("Device/", ""):null;
    }
}
