/*
 * Turns one device record from a JSON configuration into a read-only device object. The
 * constructor reads the identity fields and passes the record's controlGroup array to two parsers:
 * the config manager fills the main command map, and this class fills a second map with only the
 * "Miscellaneous" group. It also records which device owns each group name, reformats the added
 * date, and builds a capability map from several keys. The getters then return these fields.
 * Sorting and saving position both depend on a DeviceModel stored as the custom object.
 */
package com.garnelix.harmonyhub.sdk.core.config;

import android.text.TextUtils;

import com.garnelix.harmonyhub.data.DBManager;
import com.garnelix.harmonyhub.data.DeviceModel;
import com.garnelix.harmonyhub.sdk.ICommand;
import com.garnelix.harmonyhub.sdk.IConfigManager;
import com.garnelix.harmonyhub.sdk.IDevice;
import com.garnelix.harmonyhub.sdk.IDeviceStateChangeObserver;
import com.garnelix.harmonyhub.sdk.IHEDevice;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.Loggly;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sdk.imp.Command;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import json.JsonArray;
import json.JsonException;
import json.JsonObject;

public class HEDevice implements IHEDevice {

    /**
     * Compared case-insensitively against each control group name in parseMiscellaneousCommands.
     */
    public static final String MISCELLANEOUS = "Miscellaneous";
    /**
     * Set through setCustomObject; compareTo and savePosInDB cast it to DeviceModel, so it must
     * hold one before either is called.
     */
    private Object mCustomObj = null;

    protected String id;
    protected String name;
    protected String model;
    protected String manufacturer;
    protected String type;
    protected String icon;
    protected DeviceType deviceType;
    protected int transport;
    /**
     * Stays null unless the JSON carries a non-empty value, and getContentProfileKey then falls
     * back to id.
     */
    protected String mContentProfileKey;
    protected String ipScanId;
    protected String deviceProfileUri;
    protected String deviceAddedDate;
    protected boolean isJRFControlled;
    /**
     * Insertion-ordered, so getCommands returns commands in the order cfgMgr.parseCommands added
     * them.
     */
    protected LinkedHashMap<String, ICommand> commands = new LinkedHashMap<String, ICommand>();
    /**
     * Holds only functions of groups named Miscellaneous, keyed by command id; a repeated id
     * replaces the earlier command.
     */
    protected LinkedHashMap<String, ICommand> miscellaneousCommands = new LinkedHashMap<String, ICommand>();
    /**
     * Group name to owning device id; every entry written by the constructor carries this device's
     * id.
     */
    protected HashMap<String, String> commandTypeMap = new HashMap<String, String>();
    /**
     * Capability key to optional detail; only the keyboard entry can carry a detail, and all
     * others map to null, so presence of the key is what counts.
     */
    protected HashMap<String, String> capabilities = new HashMap<String, String>();
    private List<HEDevice> sonosGroupDevice = null;
    /**
     * The "Parameters" array of registerSection, left null when that key is absent.
     */
    protected JsonArray ipPairingEncodeParams = null;

    protected IConfigManager cfgMgr;


    public HEDevice(IConfigManager cfgMgr, JsonObject device) {
        this.cfgMgr = cfgMgr;

        try {
            // optString with a null default, so isEmpty rejects both a missing key and an empty
            // string.
            String contentProfileKey = device.optString("contentProfileKey", null);
            if (!TextUtils.isEmpty(contentProfileKey))
                mContentProfileKey = contentProfileKey;
            // getString throws JsonException for a missing key, which skips every later assignment
            // and leaves those fields at their defaults.
            id = device.getString("id");
            name = device.getString("label");
            model = device.getString("model");
            manufacturer = device.getString("manufacturer");
            type = device.getString("type");
            icon = device.getString("icon");
            // The same "type" value is read again and converted to the enum.
            deviceType = DeviceType.getDeviceTypeFromString(device.getString("type"));

            transport = device.getInt("Transport");

            JsonArray controlGroup = device.getJsonArray("controlGroup");
            // The same controlGroup array feeds both parsers, so a Miscellaneous command can sit
            // in both maps.
            cfgMgr.parseCommands(commands, controlGroup);
            parseMiscellaneousCommands(miscellaneousCommands, controlGroup);

            int numControlGroup = controlGroup.length();
            for (int i = 0; i < numControlGroup; i++) {
                // A group without a name is stored under a null key, which HashMap allows.
                String name = controlGroup.getJsonObject(i).optString("name", null);
                // The control group name maps to this device's id
                commandTypeMap.put(name, id);
            }
            if (device.has("uuid")) {
                ipScanId = device.getString("uuid");
            }
            if (device.has("registerSection"))
                ipPairingEncodeParams = device.getJsonObject("registerSection").optJsonArray("Parameters");
            deviceProfileUri = device.optString("deviceProfileUri", null);
            String addedDate = device.optString("deviceAddedDate", null);
            if (!TextUtils.isEmpty(addedDate)) {
                // The added date is expected in a "(<millis>+<offset>)" form: the text after "("
                // and before the offset sign or ")" is read as epoch milliseconds, e.g. "/Date(1400000000000+0000)/"
                // gives 1400000000000. Input without "(" throws ArrayIndexOutOfBoundsException,
                // and non-numeric millis throw NumberFormatException; neither is caught by the
                // JsonException handler below.
                String[] splitTimZone = addedDate.split("\\(");
                // The split happens only at a '+', '-' or ')' that follows a digit, so in
                // "(-5+0000)" the leading minus is kept and Long.parseLong receives "-5".
                String[] splitMilli = splitTimZone[1].split("(?<=\\d)[+\\-)]");
                long longdate = Long.parseLong(splitMilli[0]);
                Date d = new Date(longdate);
                // The stored date is always rendered in GMT with a literal 'Z' suffix, so the
                // offset after the millis is dropped and never applied to the value.
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                df.setTimeZone(TimeZone.getTimeZone("GMT"));
                deviceAddedDate = df.format(d);
            }
            // Only the presence of the key is tested, not its value; the detail comes from
            // DongleRFID, or is null when that key is missing.
            if (device.has("IsKeyboardAssociated")) {
                capabilities.put("capability_keyboard", device.optString("DongleRFID", null));
            }
            if (device.has("Capabilities")) {
                JsonArray capabilitiesJsonArray = device.getJsonArray("Capabilities");
                int count = capabilitiesJsonArray.length();
                for (int i = 0; i < count; i++) {
                    // Ids with no mapping return null and are skipped; repeated ids collapse into
                    // one map key.
                    String capability = getCapabilityFromId(capabilitiesJsonArray.getInt(i));
                    if (capability != null) {
                        // The value is null, so getCapabilityDetails returns null here just as for
                        // an absent capability; use hasCapability to tell them apart.
                        capabilities.put(capability, null);
                    }
                }
            }

            // Only a ControlPort of "0" sets the flag; a missing key falls back to "-1" and gives
            // false.
            isJRFControlled = device.optString("ControlPort", "-1").equalsIgnoreCase("0");

        } catch (JsonException e) {
            // The whole device JSON is attached to the log entry, and the object stays partly
            // built.
            Loggly.post(SDKManager.getContext(), "E5003",
                    "HEDevice Internal exception that was handled", e.getMessage(), "error", device);
            e.printStackTrace();
        }
    }

    /**
     * Maps a numeric capability id to its key string; 33 and 66 yield the same key, and any other
     * unlisted id gives null.
     */
    public static String getCapabilityFromId(int id) {
        switch (id) {
            case 0:
                return "capability_none";
            case 1:
                return "capability_volume";
            case 2:
                return "capability_display";
            case 3:
                return "capability_changing_channel";
            case 4:
                return "capability_play_game";
            case 5:
                return "capability_play_media";
            case 6:
                return "capability_play_movie";
            case 7:
                return "capability_run_logitech_google_tv";
            case 8:
                return "capability_input_switching";
            case 9:
                return "capability_controls_netflix";
            case 10:
                return "capability_access_internet";
            case 11:
                return "capability_video_calling";
            case 12:
                return "capability_controls_apple_tv";
            case 13:
                return "capability_controls_roku";
            case 14:
                return "capability_automation_gateway";
            case 15:
                return "capability_controls_computer";
            case 16:
                return "capability_keyboard_text_entry";
            case 17:
                return "capability_bluetooth_hid";
            case 18:
                return "capability_usb_hid";
            case 19:
                return "capability_ipcontrol";
            case 20:
                return "capability_bluetooth_avrcp";
            case 21:
                return "capability_home_automation";
            case 22:
                return "capability_mac_os";
            case 23:
                return "capability_windows_os";
            case 24:
                return "capability_is_smart_tv";
            case 25:
                return "capability_trackpad_hid";
            case 26:
                return "capability_accelerated_trackpad_hid";
            case 27:
                return "capability_channels";
            case 28:
                return "capability_content_meta_data";
            case 29:
                return "capability_single_ipdevice";
            case 30:
                return "capability_infrared";
            case 31:
                return "capability_no_text_entry_support";
            case 32:
                return "capability_controls_media_player";
            case 33:
                return "capability_controls_sonos";
            case 66:
                return "capability_controls_sonos";
            default:
                return null;
        }
    }

    /**
     * Null until setSonosGroupDevice is called, because the field starts as null.
     */
    public List<HEDevice> getSonosGroupDevice() {
        return sonosGroupDevice;
    }

    public void setSonosGroupDevice(List<HEDevice> sonosGroupDevices) {
        this.sonosGroupDevice = sonosGroupDevices;
    }

    /**
     * Registration does nothing, and getState and setState also keep no state, so observers are
     * never notified.
     */
    @Override
    public void registerObserver(IDeviceStateChangeObserver observer) {
    }

    @Override
    public void unRegisterObserver(IDeviceStateChangeObserver observer) {
    }

    @Override
    public EntityType getEntityType() {
        return EntityType.HEDevice;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getIcon() {
        return icon;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setDeviceName(String deviceName) {
        this.name = deviceName;
    }

    @Override
    public DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    @Override
    public DeviceStatus getDeviceStatus() {
        return DeviceStatus.Current;
    }

    @Override
    public String getDeviceStatusMsg() {
        return null;
    }

    @Override
    public Collection<ICommand> getCommands() {
        // A live view of the map's values, so later changes to the map appear in it.
        return commands.values();
    }

    @Override
    public ICommand getCommandFromId(String commandId) {
        // An exact, case-sensitive key lookup, unlike the case-insensitive scan in
        // getCommandByDeviceId.
        return commands.get(commandId);
    }

    /**
     * Linear scan in insertion order that returns the first command whose device id matches
     * exactly and whose command id matches ignoring case; null if either argument is null or
     * nothing matches.
     */
    public ICommand getCommandByDeviceId(String deviceId, String commandId) {
        ICommand command = null;

        if (deviceId != null && commandId != null) {
            for (ICommand icommand : commands.values()) {
                if (icommand.getDeviceID().equals(deviceId) && icommand.getID().equalsIgnoreCase(commandId)) {
                    command = icommand;
                    break;
                }
            }
        }

        return command;
    }

    @Override
    public String getModelNumber() {
        return model;
    }

    @Override
    public String getManufacturerName() {
        return manufacturer;
    }

    @Override
    public boolean setState(JsonObject jsonObj) {
        return false;
    }

    @Override
    public JsonObject getState() {
        return null;
    }

    @Override
    public int getTransport() {
        return transport;
    }

    @Override
    public boolean isHCDevice() {
        return false;
    }

    @Override
    public boolean isGroup() {
        return false;
    }

    @Override
    public JsonArray getPinEncodingParams() {
        return ipPairingEncodeParams;
    }

    @Override
    public ArrayList<String> getCapabilities() {
        // A new list of the keys in HashMap iteration order, which is not the order of the input
        // array.
        return new ArrayList<>(capabilities.keySet());
    }

    @Override
    public String getCapabilityDetails(String capability) {
        return capabilities.get(capability);
    }

    @Override
    public boolean hasCapability(String capability) {
        return capabilities.containsKey(capability);
    }

    @Override
    public String getContentProfileKey() {
        if (!TextUtils.isEmpty(mContentProfileKey))
            return mContentProfileKey;
        else
            return id;
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * True only when functionName was recorded as a control group and deviceID equals this
     * device's id, because every entry maps to that id.
     */
    public boolean isControlFunctionFound(String functionName, String deviceID) {
        if (functionName == null || commandTypeMap == null || deviceID == null)
            return false;
        String commandType = commandTypeMap.get(functionName);
        return commandType != null && commandType.equals(deviceID);
    }

    @Override
    public String getIPScanId() {
        return ipScanId;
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
    public String getDeviceProfileUri() {
        return deviceProfileUri;
    }

    @Override
    public String getDeviceAddedDate() {
        return deviceAddedDate;
    }

    @Override
    public boolean isNonHubIRControlled() {
        return isJRFControlled;
    }

    @Override
    public String toString() {
        // Builds JSON-like text that uses '=' instead of ':'; deviceType must be non-null.
        return "{\"id\"=\"" + id + "\", \"name\"=\"" + name + "\", \"type\"=\""
                + deviceType.toString() + "\" }";
    }

    /**
     * Adds each function of every group named Miscellaneous as a Command keyed by its id. A
     * JsonException, such as a Miscellaneous group with no "function" array, ends the whole loop,
     * and commands already added stay in the map.
     */
    public void parseMiscellaneousCommands(LinkedHashMap<String, ICommand> commandMap, JsonArray controlGroup) {

        for (int i = 0; i < controlGroup.length(); i++) {
            try {
                JsonObject group = controlGroup.getJsonObject(i);
                String groupName = group.optString("name", "");

                if (groupName.equalsIgnoreCase(MISCELLANEOUS)) {
                    JsonArray commandsArray = group.getJsonArray("function");

                    for (int j = 0; j < commandsArray.length(); j++) {
                        Command c = new Command(commandsArray.getJsonObject(j));
                        commandMap.put(c.getID(), c);
                    }
                }
            } catch (JsonException je) {
                Logger.error(HEDevice.class.getSimpleName(), "parseMiscellaneousCommands", "Command parsing error. " + je.getMessage(), je);
                je.printStackTrace();
                break;
            }
        }
    }

    /**
     * Works like getCommandByDeviceId, but searches only the Miscellaneous commands.
     */
    public ICommand getMiscellaneousCommandsByDeviceId(String deviceId, String commandId) {
        ICommand command = null;

        if (deviceId != null && commandId != null) {
            for (ICommand icommand : miscellaneousCommands.values()) {
                if (icommand.getDeviceID().equals(deviceId) && icommand.getID().equalsIgnoreCase(commandId)) {
                    command = icommand;
                    break;
                }
            }
        }
        return command;
    }

    @Override
    public int compareTo(IDevice another) {
        // Returns 0 unless both devices hold a custom object; for example, orders 3 and 5 give -2,
        // which sorts this device first.
        int order = 0;
        if (getCustomObject() != null && another.getCustomObject() != null) {
            DeviceModel deviceModel = (DeviceModel) getCustomObject();
            DeviceModel anotherDeviceModel = (DeviceModel) another.getCustomObject();
            order = deviceModel.order - anotherDeviceModel.order;
        }
        return order;
    }

    @Override
    public void savePosInDB(int order, String keyValue) {
        // Throws NullPointerException if no custom object is set; the new order is written into
        // the model and then persisted.
        DeviceModel deviceModel = (DeviceModel) getCustomObject();
        deviceModel.order = order;
        DBManager.update(deviceModel);
    }
}
