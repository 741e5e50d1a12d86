/*
 * Holds the identity, address and credential state of one hub and converts it between a database
 * row, a discovery map, a JSON object and outgoing auth data. Instances come from a Cursor or from
 * toJSON output (tokens decrypted with the email), from a discovery map (tokens taken raw), or
 * from a Bluetooth device or plain IP address (only the address is known). Later protocol replies
 * patch fields through the update methods, and updateDeviceInfo can persist the result through the
 * app strategy's saveHubInfo. Token dates are kept as Calendar objects and exchanged as
 * "MM/dd/yyyy HH:mm:ss" strings. Email must be set before tokens are decrypted or encrypted, and
 * each full constructor also copies it into AnalyticEventManager.mEmail.
 */
package com.garnelix.harmonyhub.sdk;

import android.bluetooth.BluetoothDevice;
import android.database.Cursor;
import android.text.TextUtils;

import com.garnelix.harmonyhub.sdk.imp.AnalyticEventManager;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;

import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import json.JsonArray;
import json.JsonException;
import json.JsonObject;

public class HubInfo {

    /**
     * Defaults to "Wi-Fi"; only the Bluetooth constructor ("BT"), the IP constructor ("IP") and
     * setDiscoveryType change it.
     */
    private String mDiscoveryType = "Wi-Fi";
    /**
     * mSsid starts as "" rather than null, and the map and JSON constructors reset it to "" when
     * the ssid key is absent, so getSsid returns null only when a Cursor supplies a null ssid or
     * setSsid is given null.
     */
    private String mUId, mHubType, mHubIp, mEmail, mAccountId, mHubName, mFwVersion, mDiscoveryServerUri, mAuthToken,
            mRefreshToken, mAuthBaseUrl, mBaseImageUri, mExternalImageUri, mRemoteId, mSsid = "", mMacAddrWifi,
            mMacAddrEthernet, mIpWifi, mIpEthernet,mHubSecret;
    /**
     * Filled only through its setter; getAuthData places this object unchanged under
     * "logitech_hubs" when the firmware major version is below 4, so it stays null unless the
     * setter was called first.
     */
    private JsonObject logitechHubsDetails;
    private int mPort;
    private boolean mIsSetupComplete;
    /**
     * mIsAlreadyPaired becomes true only in the Cursor constructor, so a hub read back from the
     * database counts as paired and every other source leaves it false.
     */
    private boolean mIsAlreadyPaired, mIsNewIP = false;
    private boolean mIsOohEnabled = false;
    private Calendar mTokenExpiryDate = Calendar.getInstance(), mTokenRefreshDate = Calendar.getInstance();
    /**
     * Refresh interval written as "logitech_refresh_in" by getAuthData and toJSON; every
     * constructor that reads a stored value falls back to 7200000 when the key or column is
     * missing.
     */
    private int mTokenRefreshIn = 7200000;
    /**
     * Starts at 101; the Cursor constructor replaces it with 102, and otherwise only
     * setConnectionType changes it.
     */
    private int mConnectionType = 101;
    private BluetoothDevice mBtDevice;
    /**
     * Both lists stay null until updateDeviceInfo rebuilds them, so callers of getPairedDevices
     * and getUSBRFID must handle null.
     */
    private ArrayList<IHub.PairedDevice> mPairedDevices = null;
    private ArrayList<String> mUsbRfId = null;

    /**
     * Captured when the object is created, so until setHubConnectingStartTime is called it
     * measures from construction time.
     */
    private long mHubConnectingStartTime = Calendar.getInstance().getTimeInMillis();
    private String mFAQBaseUrl;
    private String mBTInstructionURL;

    /**
     * Raw JSON of the last device-information reply; persisted in the database column and in
     * toJSON so updateDeviceInfo can fall back to it.
     */
    private String mPairedJson = "";

    /**
     * When true, getDBAuthToken and getDBRefreshToken hide the tokens while getAuthToken and
     * getRefreshToken still return them.
     */
    private boolean isInstallerToken = false;

    /**
     * Rebuilds a hub from the current row of a database cursor; the cursor must already be
     * positioned on a row, since every column is read directly without moving it.
     */
    public HubInfo(Cursor hubCursor) {
        Logger.debug("HubInfo", "constructor", "cursor.getCount() =" + hubCursor.getCount());
        mUId = hubCursor.getString(hubCursor.getColumnIndex(Key.HUB_ID));
        mHubType = hubCursor.getString(hubCursor.getColumnIndex(Key.HUB_TYPE));
        mHubIp = hubCursor.getString(hubCursor.getColumnIndex(Key.HUB_IP));
        mIsNewIP = false;
        mEmail = hubCursor.getString(hubCursor.getColumnIndex(Key.EMAIL));
        // The static analytics email is overwritten by whichever HubInfo was built last.
        AnalyticEventManager.mEmail = mEmail;
        mAccountId = hubCursor.getString(hubCursor.getColumnIndex(Key.ACCOUNT_ID));
        mHubName = hubCursor.getString(hubCursor.getColumnIndex(Key.HUB_NAME));
        mFwVersion = hubCursor.getString(hubCursor.getColumnIndex(Key.FW_VERSION));
        mIsSetupComplete = true; // presence implies setup is complete
        mDiscoveryServerUri = hubCursor.getString(hubCursor.getColumnIndex(Key.DISCOVERY_URL));
        mRemoteId = hubCursor.getString(hubCursor.getColumnIndex(Key.REMOTE_ID));
        mIsOohEnabled = hubCursor.getInt(hubCursor.getColumnIndex(Key.OOH_ENABLED)) > 0;
        mConnectionType = 102; // the connection type is not stored in the database
        // The three stored secrets are decrypted with mEmail as the key, which is why the email
        // column is read before them; an empty or null column leaves the field null.
        String encryptedToken = hubCursor.getString(hubCursor.getColumnIndex(Key.AUTH_TOKEN));
        if (!TextUtils.isEmpty(encryptedToken)) {
            mAuthToken = Utils.decryptToken(mEmail, encryptedToken);
        }
        encryptedToken = hubCursor.getString(hubCursor.getColumnIndex(Key.REFRESH_TOKEN));
        if (!TextUtils.isEmpty(encryptedToken)) {
            mRefreshToken = Utils.decryptToken(mEmail, encryptedToken);
        }
        encryptedToken = hubCursor.getString(hubCursor.getColumnIndex(Key.HUB_SECRET));
        if (!TextUtils.isEmpty(encryptedToken)) {
            mHubSecret = Utils.decryptToken(mEmail, encryptedToken);
        }
        mAuthBaseUrl = hubCursor.getString(hubCursor.getColumnIndex(Key.AUTH_BASE_URL));
        mBaseImageUri = hubCursor.getString(hubCursor.getColumnIndex(Key.BASE_IMAGE_URI));
        mExternalImageUri = hubCursor.getString(hubCursor.getColumnIndex(Key.EXTERNAL_IMAGE_URI));
        // Same pattern toJSON and getTokenExpiryAsString write, so a stored date round-trips; for
        // example "03/15/2024 18:30:00" parses back to that moment.
        DateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        String tokenExpiry = hubCursor.getString(hubCursor.getColumnIndex(Key.TOKEN_EXPIRY_DATE));
        mTokenExpiryDate = Calendar.getInstance();
        try {
            mTokenExpiryDate.setTime(format.parse(tokenExpiry));
        }
        catch (ParseException e) {
            e.printStackTrace();
            mTokenExpiryDate = Calendar.getInstance();
        }
        mSsid = hubCursor.getString(hubCursor.getColumnIndex(Key.SSID));
        mIsAlreadyPaired = true;

        String tokenRefresh;
        // getColumnIndex returns -1 for a column the table lacks, so refresh date, refresh
        // interval and paired devices are read only when present and otherwise take defaults.
        int keyColumn = hubCursor.getColumnIndex(Key.TOKEN_REFRESH_DATE);
        if (keyColumn != -1) {
            tokenRefresh = hubCursor.getString(keyColumn);
        }
        else {
            tokenRefresh = "tokenExpiry"; // because we cannot parse a null string...
            // So, we put one that makes nonsense.
        }
        mTokenRefreshDate = Calendar.getInstance();
        try {
            mTokenRefreshDate.setTime(format.parse(tokenRefresh));
        }
        catch (ParseException e) {
            e.printStackTrace();
            mTokenRefreshDate = Calendar.getInstance();
        }
        keyColumn = hubCursor.getColumnIndex(Key.TOKEN_REFRESH_IN);
        if (keyColumn != -1) {
            mTokenRefreshIn = hubCursor.getInt(keyColumn);
        }
        else {
            mTokenRefreshIn = 7200000;
        }

        keyColumn = hubCursor.getColumnIndex(Key.PAIRED_DEVICES);
        if (keyColumn != -1) {
            mPairedJson = hubCursor.getString(keyColumn);
        }
        else {
            mPairedJson = "";
        }

    }

    /**
     * Constructor that takes a map of strings parsed from the discovery string. Tokens are taken
     * as they are, without decryption.
     * 
     * @param {Map<String, Object>} hubInfo
     */
    public HubInfo(Map<String, Object> hubInfo) {
        mDiscoveryType = "Wi-Fi";
        // The map's "uuid" becomes the unique ID and "hubId" becomes the hub type string; the
        // Cursor constructor uses the same mapping through Key.HUB_ID and Key.HUB_TYPE.
        mUId = (String)hubInfo.get("uuid");
        mHubType = (String)hubInfo.get("hubId");
        if (hubInfo.containsKey("email")) {
            mEmail = (String)hubInfo.get("email");
            AnalyticEventManager.mEmail = mEmail;
        }
        if (hubInfo.containsKey("ip")) {
            mHubIp = (String)hubInfo.get("ip");
        }
        mIsNewIP = false;
        mFwVersion = (String)hubInfo.get("current_fw_version");

        // Host names arrive URL-encoded, so "Living%20Room" becomes "Living Room"; if decoding
        // fails, including a missing key that passes null, the raw value is kept instead.
        try {
            mHubName = URLDecoder.decode((String)hubInfo.get("host_name"), "UTF-8");
        } catch (Exception ex) {
            mHubName = (String)hubInfo.get("host_name");
        }

        if (hubInfo.containsKey("macaddr_wifi")) {
            mMacAddrWifi = (String)hubInfo.get("macaddr_wifi");
        }

        if (hubInfo.containsKey("macaddr_ethernet")) {
            mMacAddrEthernet = (String)hubInfo.get("macaddr_ethernet");
        }

        if (hubInfo.containsKey("ip_ethernet")) {
            mIpEthernet = (String)hubInfo.get("ip_ethernet");
        }

        if (hubInfo.containsKey("ip_wifi")) {
            mIpWifi = (String)hubInfo.get("ip_wifi");
        }

        if (hubInfo.containsKey("discoveryServerUri")) {
            mDiscoveryServerUri = (String)hubInfo.get("discoveryServerUri");
        }
        else {
            mDiscoveryServerUri = null;
        }
        int isSetup = hubInfo.containsKey("setupStatus")
                ? Integer.parseInt((String)hubInfo.get("setupStatus")) : 0;
        int setupType = hubInfo.containsKey("setupSessionType")
                ? Integer.parseInt((String)hubInfo.get("setupSessionType")) : 0;
        // Setup counts as complete only when status is 0 and the session type is not 1: status "0"
        // with type "2" is complete, status "0" with type "1" is not, and status "3" is never
        // complete.
        mIsSetupComplete = (isSetup == 0) && setupType != 1;

        if (hubInfo.containsKey("accountId")) {
            mAccountId = (String)hubInfo.get("accountId");
        }
        if (hubInfo.containsKey("remoteId")) {
            mRemoteId = (String)hubInfo.get("remoteId");
        }
        // checkOohEnabled reads mFwVersion and mHubType, both assigned above, so this line must
        // stay after them.
        mIsOohEnabled = hubInfo.containsKey("oohEnabled")
                ? Boolean.valueOf((String)hubInfo.get("oohEnabled")) : checkOohEnabled();

        if (hubInfo.containsKey("access_token")) {
            mAuthToken = (String)hubInfo.get("access_token");
        }

        if (hubInfo.containsKey("hubSecret")) {
            mHubSecret = (String)hubInfo.get("hubSecret");
        }

        if (hubInfo.containsKey("refresh_token")) {
            mRefreshToken = (String)hubInfo.get("refresh_token");
        }
        if (hubInfo.containsKey("base_url")) {
            mAuthBaseUrl = (String)hubInfo.get("base_url");
        }
        if (hubInfo.containsKey("base_image_uri")) {
            mBaseImageUri = (String)hubInfo.get("base_image_uri");
        }
        if (hubInfo.containsKey("ext_img_uri")) {
            mExternalImageUri = (String)hubInfo.get("ext_img_uri");
        }
        // Without "expires_in" the expiry keeps the current time from field initialisation; the
        // same holds for the refresh date below.
        if (hubInfo.containsKey("expires_in")) {
            String expiresIn = (String)hubInfo.get("expires_in");
            DateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault());
            mTokenExpiryDate = Calendar.getInstance();
            try {
                mTokenExpiryDate.setTime(format.parse(expiresIn));
            }
            catch (ParseException e) {
                Logger.error("HubInfo", "HubInfo(Map<String, Object> hubInfo)", e.getMessage(), e);
                mTokenExpiryDate = Calendar.getInstance();
            }
        }

        if (hubInfo.containsKey("ssid")) {
            mSsid = (String)hubInfo.get("ssid");
        }
        else {
            mSsid = "";
        }

        if (hubInfo.containsKey("refresh_date")) {

            String refreshDate = (String)hubInfo.get("refresh_date");
            DateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault());
            mTokenRefreshDate = Calendar.getInstance();
            try {
                mTokenRefreshDate.setTime(format.parse(refreshDate));
            }
            catch (ParseException e) {
                Logger.error("HubInfo", "HubInfo(Map<String, Object> hubInfo)", e.getMessage(), e);
                mTokenRefreshDate = Calendar.getInstance();
            }
        }

        if (hubInfo.containsKey("logitech_refresh_in")) {
            // Unlike the string-valued keys, this one is cast from the map directly, so the caller
            // must store an Integer rather than a String.
            mTokenRefreshIn = (int)hubInfo.get("logitech_refresh_in");
        }
        else {
            mTokenRefreshIn = 7200000;
        }

    }

    /**
     * Constructor that takes bluetooth device from bluetooth discovery results.
     * 
     * @param {android.bluetooth.BluetoothDevice} btDevice
     */
    public HubInfo(BluetoothDevice btDevice) {
        super();
        mBtDevice = btDevice;
        mDiscoveryType = "BT";
        mUId = null;
        mHubIp = null;
        mDiscoveryServerUri = null;
    }

    /**
     * Constructor that takes a JSON object generated by {@link HubInfo#toJSON()}
     * 
     * @param {JsonObject} hubInfoJSON
     */
    public HubInfo(JsonObject hubInfoJSON) {
        try {
            if (hubInfoJSON.hasKey("host_name")) {
                try {
                    mHubName = URLDecoder.decode(hubInfoJSON.getString("host_name"), "UTF-8");
                } catch (Exception ex) {
                    mHubName = hubInfoJSON.getString("host_name");
                }
            }
            // Email is read before any token because decryptToken uses it as the key; a JSON with
            // a different email than the one used by toJSON will not decrypt.
            mEmail = hubInfoJSON.getNullableString("email");
            AnalyticEventManager.mEmail = mEmail;
            mHubType = hubInfoJSON.getNullableString("hubId");
            mUId = hubInfoJSON.getNullableString("uuid");
            mFwVersion = hubInfoJSON.getNullableString("current_fw_version");
            mHubIp = hubInfoJSON.getNullableString("ip");
            mIsNewIP = false;
            // Absent port defaults to 5222, while the map constructor leaves the port at 0.
            if (hubInfoJSON.hasKey(Key.PORT)) {
                mPort = hubInfoJSON.getInt(Key.PORT);
            }
            else {
                mPort = 5222;
            }
            String discoveryString = null;
            // "discoveryServerUri" is the name toJSON writes, "discoveryServer" the name
            // provisioning replies use; the first key present wins, and with neither the URI is
            // null.
            if (hubInfoJSON.hasKey("discoveryServerUri")) {
                discoveryString = (String)hubInfoJSON.get("discoveryServerUri");
                mDiscoveryServerUri = discoveryString;
            }
            else if (hubInfoJSON.hasKey("discoveryServer")) {
                discoveryString = hubInfoJSON.getString("discoveryServer");
                mDiscoveryServerUri = discoveryString;
            }
            else {
                mDiscoveryServerUri = null;
            }

            // toJSON writes a ready-made isSetupComplete flag; raw discovery JSON instead carries
            // status and session type, combined with the same rule as the map constructor.
            if (hubInfoJSON.hasKey("formatVersion")) {
                mIsSetupComplete = hubInfoJSON.getBoolean("isSetupComplete");
            }
            else {
                boolean isSetup = hubInfoJSON.getIntValue("setupStatus") == 0;
                int setupType = hubInfoJSON.getIntValue("setupSessionType");
                mIsSetupComplete = isSetup && setupType != 1;
            }
            mDiscoveryType = "Wi-Fi";
            if (hubInfoJSON.hasKey("accountId")) {
                mAccountId = hubInfoJSON.getString("accountId");
            }
            if (hubInfoJSON.hasKey(Key.REMOTE_ID)) {
                discoveryString = hubInfoJSON.getString(Key.REMOTE_ID);
                mRemoteId = discoveryString;
            }
            else if (hubInfoJSON.hasKey("activeRemoteId")) {
                int remoteId = hubInfoJSON.getIntValue("activeRemoteId");
                discoveryString = String.valueOf(remoteId);
                mRemoteId = discoveryString;
            }
            mIsOohEnabled = hubInfoJSON.hasKey("oohEnabled")
                    ? hubInfoJSON.getBooleanValue("oohEnabled") : checkOohEnabled();
            // Tokens here were encrypted by toJSON, so they are decrypted; the map constructor
            // instead receives them unencrypted.
            if (hubInfoJSON.hasKey("access_token")) {
                mAuthToken = Utils
                        .decryptToken(mEmail, hubInfoJSON.getString("access_token"));
            }

            if (hubInfoJSON.hasKey("hubSecret")) {
                mHubSecret = Utils
                        .decryptToken(mEmail, hubInfoJSON.getString("hubSecret"));
            }

            if (hubInfoJSON.hasKey("refresh_token")) {
                mRefreshToken = Utils.decryptToken(mEmail,
                        hubInfoJSON.getString("refresh_token"));
            }
            if (hubInfoJSON.hasKey("base_url")) {
                mAuthBaseUrl = hubInfoJSON.getString("base_url");
            }
            if (hubInfoJSON.hasKey("base_image_uri")) {
                mBaseImageUri = (String)hubInfoJSON.get("base_image_uri");
            }
            if (hubInfoJSON.hasKey("ext_img_uri")) {
                mExternalImageUri = (String)hubInfoJSON.get("ext_img_uri");
            }
            if (hubInfoJSON.hasKey("expires_in")) {
                String expiresIn = hubInfoJSON.getString("expires_in");
                DateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss",
                        Locale.getDefault());
                mTokenExpiryDate = Calendar.getInstance();
                try {
                    mTokenExpiryDate.setTime(format.parse(expiresIn));
                }
                catch (ParseException e) {
                    e.printStackTrace();
                    mTokenExpiryDate = Calendar.getInstance();
                }
            }
            if (hubInfoJSON.hasKey("ssid")) {
                mSsid = hubInfoJSON.getString("ssid");
            }
            else {
                mSsid = "";
            }

            if (hubInfoJSON.hasKey("refresh_date")) {
                String refreshDate = hubInfoJSON.getString("refresh_date");
                DateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss",
                        Locale.getDefault());
                mTokenRefreshDate = Calendar.getInstance();
                try {
                    mTokenRefreshDate.setTime(format.parse(refreshDate));
                }
                catch (ParseException e) {
                    Logger.error("HubInfo", "HubInfo(Map<String, Object> hubInfo)", e.getMessage(),
                            e);
                    mTokenRefreshDate = Calendar.getInstance();
                }
            }
            if (hubInfoJSON.hasKey("logitech_refresh_in")) {
                mTokenRefreshIn = hubInfoJSON.getInt("logitech_refresh_in");
            }
            else {
                mTokenRefreshIn = 7200000;
            }

            // Restores the last device-information JSON so updateDeviceInfo has a fallback after a
            // reload.
            if (hubInfoJSON.hasKey("devicePairInfo")) {
                mPairedJson = hubInfoJSON.getString("devicePairInfo");
            }
            else {
                mPairedJson = "";
            }

        }
        catch (JsonException ex) {
            throw new IllegalArgumentException(
                    "E5006:Hub deserialization failed as the JSON format is invalid", ex);
        }
    }

    /**
     * Used when only an address is known; discovery type becomes "IP" and, as with the Bluetooth
     * constructor, UID and discovery URI stay null.
     */
    public HubInfo (String ipAddress){
        super();
        mDiscoveryType = "IP";
        mHubIp = ipAddress;
        mUId = null;
        mDiscoveryServerUri = null;
    }

    /**
     * Both conditions are required: the hub must allow remote access and a refresh token must be
     * held to renew access.
     */
    public boolean canConnectOverOoh() {
        return mIsOohEnabled && mRefreshToken != null;
    }

    /**
     * Falls back to true only for a hub whose type ID maps to HARMONY_HOME_HUB and whose firmware
     * version is known; the constructors call it only when no explicit oohEnabled value is given.
     */
    public boolean checkOohEnabled() {
        return (mFwVersion != null) && (getHubType() == IHub.HubType.HARMONY_HOME_HUB);
    }

    /**
     * Clones by serialising and re-reading, so only fields written by toJSON survive; the
     * Bluetooth device, MAC and per-interface addresses, paired-device lists, installer flag and
     * connection type are not carried over, and the copy's discovery type is "Wi-Fi".
     */
    public HubInfo copy(String hostAddress) {
        HubInfo newHubInfo = new HubInfo(toJSON());
        newHubInfo.setHostAddress(hostAddress);
        return newHubInfo;
    }

    /**
     * Merges server-side data from another instance of the same hub; a null argument changes
     * nothing.
     */
    public void copyInfo(HubInfo inHubInfo) {
        if (inHubInfo != null) {
            String newPid = inHubInfo.getRemoteId();
            // Credentials are taken only when both objects report the same non-empty remote ID;
            // e.g. "12345" versus "12345" copies tokens, while a null or different ID copies only
            // the three URLs below.
            if (!TextUtils.isEmpty(newPid) && newPid.equals(mRemoteId)) {
                mAuthToken = inHubInfo.getAuthToken();
                mRefreshToken = inHubInfo.getRefreshToken();
                // The Calendar objects are assigned by reference, so both instances share them and
                // a later mutation through one is visible in the other.
                mTokenExpiryDate = inHubInfo.getTokenExpiryDate();
                mIsOohEnabled = inHubInfo.getOohEnabled();
                mHubSecret = inHubInfo.getHubSecret();
                mTokenRefreshDate = inHubInfo.getTokenRefreshDate();
                mTokenRefreshIn = inHubInfo.getTokenRefreshIn();
            }
            // These three are copied whatever the remote IDs, including null values that erase
            // this object's URLs.
            mAuthBaseUrl = inHubInfo.getAuthBaseUrl();
            mBaseImageUri = inHubInfo.getBaseImageUri();
            mExternalImageUri = inHubInfo.getExternalImageUri();
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Two hubs match when their UIDs are equal or their non-empty remote IDs are equal; a hub
        // found by IP with a null UID can thus still equal a stored hub through its remote ID.
        if (HubInfo.class.isInstance(obj)) {
            HubInfo inputObj = (HubInfo)obj;
            if ((mUId != null) && mUId.equals(inputObj.getUID())) {
                return true;
            }
            if (!TextUtils.isEmpty(mRemoteId) && mRemoteId.equals(inputObj.getRemoteId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns hub account id used for provisioning this hub.
     * 
     * @return {String} Hub account id used for provisioning this hub.
     */
    public String getAccountId() {
        // An empty account ID is reported as null, as are empty tokens, secret, image URIs and
        // remote ID in the getters below.
        return TextUtils.isEmpty(mAccountId) ? null : mAccountId;
    }

    /**
     * Joins each paired device's string form with "_" and always ends with "hub": devices A and B
     * give "A_B_hub", and a null list gives just "hub".
     */
    public String getAllPairedDevices() {
        StringBuilder pdStrBuilder = new StringBuilder();
        if (mPairedDevices != null) {
            for (IHub.PairedDevice device : mPairedDevices) {
                pdStrBuilder.append(device.toString());
                pdStrBuilder.append('_');
            }
        }
        pdStrBuilder.append("hub");
        return pdStrBuilder.toString();
    }

    public String getAuthBaseUrl() {
        return mAuthBaseUrl;
    }

    /**
     * Builds the token payload the hub is given; the hub-details block is keyed by this hub's
     * remote ID, and a JsonException is printed and whatever was built so far is returned.
     */
    public JsonObject getAuthData() {
        JsonObject logitechHubsObj = new JsonObject();
        JsonObject hubDetails = new JsonObject();
        try {

            JsonObject obj = new JsonObject();
            obj.put("username", mEmail);
            obj.put("productIdentifier", getHubType().getID());
            obj.put("skinId", getHubType().getID());
            obj.put("name", mHubName);
            obj.put("hubSecret", mHubSecret);
            // For firmware "3.x.y" the major version is 3, so the externally supplied hubs object
            // is sent instead of the one built from this hub's fields.
            if (getMajorFWVersion() < 4) {
                logitechHubsObj = logitechHubsDetails;
            }
            else {
                logitechHubsObj.put(mRemoteId, obj);
            }
            hubDetails.put("logitech_hubs", logitechHubsObj);
            // putInt takes the value first and the key second; "expires_in" is always 7200 here
            // regardless of the stored expiry date.
            hubDetails.putInt(7200, "expires_in");
            hubDetails.putInt(mTokenRefreshIn, "logitech_refresh_in");
            hubDetails.put("token_type", "bearer");
            hubDetails.put("refresh_token", mRefreshToken);
            hubDetails.put("scope", "local,remote");
            hubDetails.put("access_token", mAuthToken);
        }
        catch (JsonException ex) {
            ex.printStackTrace();
        }
        return hubDetails;
    }

    /**
     * Returns hub access token set by calling {@link #setAuthToken(String)}.
     * 
     * @return {String} Hub access token set by calling {@link #setAuthToken(String)}
     */
    synchronized public String getAuthToken() {
        return TextUtils.isEmpty(mAuthToken) ? null : mAuthToken;
    }

    public String getBTInstructionURL() {
        return mBTInstructionURL;
    }

    /**
     * Returns hub base image URI used for provisioning this hub.
     * 
     * @return {String} Hub base image URI used for provisioning this hub.
     */
    public String getBaseImageUri() {
        return TextUtils.isEmpty(mBaseImageUri) ? null : mBaseImageUri;
    }

    public BluetoothDevice getBtDevice() {
        return mBtDevice;
    }

    public int getConnectionType() {
        return mConnectionType;
    }

    /*
     * Only return tokens if it is NOT an installer token
     */
    synchronized public String getDBAuthToken() {
        return isInstallerToken ? null : getAuthToken();
    }

    /*
     * Only return refresh token if it is NOT an installer token
     */
    synchronized public String getDBRefreshToken() {
        return isInstallerToken ? null : getRefreshToken();
    }

    /**
     * Returns hub discovery server URL used for provisioning this hub.
     * 
     * @return {String} Hub discovery server URL used for provisioning this hub.
     */
    public String getDiscoveryServerUri() {
        return mDiscoveryServerUri;
    }

    /**
     * Returns hub discovery type specified in the discovery string.
     * 
     * @return {String} Hub discovery type specified in the discovery string.
     */
    public String getDiscoveryType() {
        return mDiscoveryType;
    }

    /**
     * Returns hub email used for provisioning this hub.
     * 
     * @return {String} Hub email used for provisioning this hub.
     */
    public String getEmail() {
        return mEmail;
    }

    public String getExternalImageUri() {
        return TextUtils.isEmpty(mExternalImageUri) ? null : mExternalImageUri;
    }

    public String getFAQBaseUrl() {
        return mFAQBaseUrl;
    }

    public String getFWVersion() {
        return mFwVersion;
    }

    /**
     * Returns IP address (host name) of the hub.
     * 
     * @return {String} IP address (host name) of the hub.
     */
    public String getHostAddress() {
        return mHubIp;
    }

    public long getHubConnectingStartTime() {
        return mHubConnectingStartTime;
    }

    public String getHubId() {
        return mHubType;
    }

    public String getHubSecret() {return TextUtils.isEmpty(mHubSecret) ? null : mHubSecret;}

    /**
     * Converts the stored hub type string into the enum each time it is called; checkOohEnabled
     * and getAuthData rely on it.
     */
    public IHub.HubType getHubType() {
        return IHub.HubType.getHubTypeFromID(mHubType);
    }

    public String getMacAddrEthernet() {
        return mMacAddrEthernet;
    }

    public String getMacAddrWifi() {
        return mMacAddrWifi;
    }

    /**
     * Takes the digits before the first dot: "4.15.206" yields 4. An empty or null version yields
     * 0.
     */
    public int getMajorFWVersion() {
        if (!TextUtils.isEmpty(mFwVersion)) {
            int startIndex = mFwVersion.indexOf(".");
            return Integer.parseInt(mFwVersion.substring(0, startIndex));
        }
        return 0;
    }

    /**
     * Returns hub name used for provisioning this hub.
     * 
     * @return {String} Hub name used for provisioning this hub.
     */
    public String getName() {
        return mHubName;
    }

    public boolean getOohEnabled() {
        return mIsOohEnabled;
    }

    /**
     * Returns hub array of paired devices.
     * 
     * @return {ArrayList<IHub.PairedDevice>} Hub array of paired devices.
     */
    public ArrayList<IHub.PairedDevice> getPairedDevices() {
        return mPairedDevices;
    }

    /**
     * Returns port specified in the JSON.
     * 
     * @return {int} Port specified in the JSON.
     */
    public int getPort() {
        return mPort;
    }

    public String getRefreshToken() {
        return TextUtils.isEmpty(mRefreshToken) ? null : mRefreshToken;
    }

    /**
     * Returns remote hub ID specified in the discovery string.
     * 
     * @return {String} Remote hub ID specified in the discovery string.
     */
    public String getRemoteId() {
        return TextUtils.isEmpty(mRemoteId) ? null : mRemoteId;
    }

    public String getSsid() {
        return mSsid;
    }

    public String getmIpEthernet() {
        return mIpEthernet;
    }

    public String getmIpWifi() {
        return mIpWifi;
    }

    /**
     * A null expiry is replaced by the current time and kept, so the getter also initialises the
     * field; the output uses the pattern the constructors parse.
     */
    public String getTokenExpiryAsString() {
        if (mTokenExpiryDate == null) {
            mTokenExpiryDate = Calendar.getInstance();
        }
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault());
        return sdf.format(mTokenExpiryDate.getTime());
    }

    public Calendar getTokenExpiryDate() {
        return mTokenExpiryDate;
    }

    /**
     * Same lazy initialisation and pattern as the expiry string, applied to the refresh date.
     */
    public String getTokenRefreshAsString() {
        if (mTokenRefreshDate == null) {
            mTokenRefreshDate = Calendar.getInstance();
        }
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault());

        return sdf.format(mTokenRefreshDate.getTime());
    }

    public Calendar getTokenRefreshDate() {
        return mTokenRefreshDate;
    }

    public int getTokenRefreshIn() {
        return mTokenRefreshIn;
    }

    /**
     * Returns hub unique ID specified in the discovery string.
     * 
     * @return {String} Hub unique ID specified in the discovery string.
     */
    public String getUID() {
        return mUId;
    }

    public ArrayList<String> getUSBRFID() {
        return mUsbRfId;
    }

    /**
     * Hashes the UID alone.
     */
    @Override
    public int hashCode() {
        return mUId.hashCode();
    }

    /**
     * Returns whether or not the hub is already paired.
     * 
     * @return {boolean} true if the hub is already paired
     */
    public boolean isAlreadyPaired() {
        return mIsAlreadyPaired;
    }

    public boolean isInstallerToken() {
        return isInstallerToken;
    }

    /**
     * Returns whether or not the hub has a new ip address.
     * 
     * @return {boolean} true if the hub has a new ip address.
     */
    public boolean isNewIp() {
        return mIsNewIP;
    }

    /**
     * Returns whether hub setup is complete.
     * 
     * @return {boolean} true if hub setup is complete.
     */
    public boolean isSetupComplete() {
        return mIsSetupComplete;
    }

    public void setAuthBaseUrl(String authBaseUrl) {
        mAuthBaseUrl = authBaseUrl;
    }

    /**
     * Sets an access token (OAuth) for the connected hub.
     * 
     * @param {String} accessToken : OAuth access token.
     */
    synchronized public void setAuthToken(String accessToken) {
        mAuthToken = accessToken;
    }

    public void setBTInstructionURL(String btInstructionURL) {
        mBTInstructionURL = btInstructionURL;
    }

    /**
     * Sets hub base image URI provisioned with this hub.
     * 
     * @param {String} baseImageUri: Hub base image URI provisioned with this hub.
     */
    public void setBaseImageUri(String baseImageUri) {
        mBaseImageUri = baseImageUri;
    }

    public void setConnectionType(int connectionType) {
        mConnectionType = connectionType;
    }

    /**
     * Sets hub discovery type specified in the discovery string.
     * 
     * @param {String} discoveryType Hub discovery type specified in the discovery string.
     */
    public void setDiscoveryType(String discoveryType) {
        mDiscoveryType = discoveryType;
    }

    /**
     * Sets hub email used for provisioning this hub.
     * 
     * @param {String} email Hub email used for provisioning this hub.
     */
    public void setEmail(String email) {
        mEmail = email;
    }

    public void setExternalImageUri(String mExternalImageUri) {
        this.mExternalImageUri = mExternalImageUri;
    }

    public void setFAQBaseUrl(String FAQBaseUrl) {
        mFAQBaseUrl = FAQBaseUrl;
    }

    public void setFWVersion(String fwversion) {
        mFwVersion = fwversion;
    }

    /**
     * Sets IP address (host name) of the hub.
     * 
     * @param hostAddress
     *            : IP address (host name) of the hub.
     */
    public void setHostAddress(String hostAddress) {
        mHubIp = hostAddress;
    }

    public void setHubConnectingStartTime(long connectingStartTime) {
        mHubConnectingStartTime = connectingStartTime;
    }

    public void setHubSecret(String hubSecret) {mHubSecret = hubSecret;}

    /**
     * Sets hub type ID specified in the discovery string.
     * 
     * @param {String} hubType Hub type ID specified in the discovery string.
     */
    public void setHubType(String hubType) {
        mHubType = hubType;
    }

    /**
     * Synchronized so the DB token getters see the flag and the tokens under one lock.
     */
    synchronized public void setInstallerToken(boolean is_installer_token) {
        this.isInstallerToken = is_installer_token;
    }

    public void setIsOohEnabled(boolean isOohEnabled) {
        mIsOohEnabled = isOohEnabled;
    }

    /**
     * Stores the object by reference; getAuthData places it unchanged in its output for firmware
     * below major version 4.
     */
    public void setLogitechHubsDetails(JsonObject logitech_hubs) {
        this.logitechHubsDetails = logitech_hubs;
    }

    /**
     * Sets hub name used for provisioning this hub.
     * 
     * @param {String} hubName Hub name used for provisioning this hub.
     */
    public void setName(String hubName) {
        mHubName = hubName;
    }

    public void setNewIp(boolean isNewIP) {
        mIsNewIP = isNewIP;
    }

    /**
     * Sets port specified in the JSON.
     * 
     * @param {int} port Port specified in the JSON.
     */
    public void setPort(int port) {
        mPort = port;
    }

    public void setRefreshToken(String refreshToken) {
        mRefreshToken = refreshToken;
    }

    /**
     * Sets remote hub ID specified in the discovery string.
     * 
     * @param {String} remoteId Remote hub ID specified in the discovery string.
     */
    public void setRemoteId(String remoteId) {
        mRemoteId = remoteId;
    }

    /**
     * Sets Hub SSID.
     * 
     * @param ssid
     *            : Hub SSID.
     */
    public void setSsid(String ssid) {
        mSsid = ssid;
    }

    public void setTokenExpiryDate(Calendar tokenExpiryDate) {
        mTokenExpiryDate = tokenExpiryDate;
    }

    public void setTokenRefreshDate(Calendar refreshDate) {
        mTokenRefreshDate = refreshDate;
    }

    /**
     * Sets the token refresh interval.
     * 
     * @param refreshIn
     *            : Token refresh interval.
     */
    public void setTokenRefreshIn(int refreshIn) {
        mTokenRefreshIn = refreshIn;
    }

    /**
     * Sets hub unique ID specified in the discovery string.
     * 
     * @param {String} uid Hub unique ID specified in the discovery string.
     */
    public void setUID(String uid) {
        mUId = uid;
    }

    /**
     * Returns this object as a JSON object. Note that the tokens will be encrypted before adding
     * to the JSON object.
     * 
     * @return {JsonObject}
     */
    public JsonObject toJSON() {

        JsonObject json = new JsonObject();
        try {
            // Defines the format of the serialized HubInfo
            json.putInt(1, "formatVersion");

            json.put("host_name", mHubName);
            json.put("email", mEmail);
            json.put("hubId", mHubType);
            json.put("uuid", mUId);
            json.put("current_fw_version", mFwVersion);
            json.put("ip", mHubIp);
            json.putInt(mPort, "port");
            json.put("discoveryServerUri", mDiscoveryServerUri);
            json.putBoolean("isSetupComplete", mIsSetupComplete);
            // Firmware versions beginning with "3." omit the remote ID and all three secrets, so a
            // hub round-tripped through copy loses them.
            if (!mFwVersion.startsWith("3.")) {
                json.put("remoteId", mRemoteId);
                if (!TextUtils.isEmpty(mAuthToken)) {
                    json.put("access_token", Utils.encryptToken(mEmail, mAuthToken));
                }
                if (!TextUtils.isEmpty(mRefreshToken)) {
                    json.put("refresh_token", Utils.encryptToken(mEmail, mRefreshToken));
                }
                if (!TextUtils.isEmpty(mHubSecret)) {
                    json.put("hubSecret", Utils.encryptToken(mEmail, mHubSecret));
                }
            }
            json.putBoolean("oohEnabled", mIsOohEnabled);
            json.put("base_url", mAuthBaseUrl);
            json.put("base_image_uri", mBaseImageUri);
            json.put("ext_img_uri", mExternalImageUri);
            json.put("accountId", mAccountId);
            // Dates use the pattern the constructors parse, so expiry and refresh times survive a
            // round trip to the second.
            DateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault());
            json.put("expires_in", format.format(mTokenExpiryDate.getTime()));
            json.put("refresh_date", format.format(mTokenRefreshDate.getTime()));
            json.putInt(mTokenRefreshIn, "logitech_refresh_in");
            json.put("ssid", mSsid);
            json.put("devicePairInfo", mPairedJson);

        }
        catch (JsonException ex) {
            // On a JSON error the partially filled object is still returned after logging.
            Logger.error("HubInfo", "toJSON", "Error Converting object to JSON. " + ex.getMessage(), ex);
        }

        return json;

    }

    /**
     * Returns string form of this object.
     * 
     * @return {String}
     */
    @Override
    public String toString() {
        StringBuilder descriptionBuilder = new StringBuilder();
        // The string carries the tokens, every address and ID, and formatted dates; building it
        // may initialise null dates through the two string getters.
        descriptionBuilder.append("AuthToken: ").append(mAuthToken).append("; RefreshToken: ")
                .append(mRefreshToken).append("; Expiry Date: ").append(getTokenExpiryAsString())
                .append("; Refresh Date: ").append(getTokenRefreshAsString()).append("; Refresh In: ")
                .append(mTokenRefreshIn).append("; discoveryType: ").append(mDiscoveryType)
                .append("; mUId: ").append(mUId).append("; mHubType: ").append(mHubType)
                .append("; mHubIp: ").append(mHubIp).append("; mPort: ").append(mPort)
                .append("; mEmail: ").append(mEmail).append("; mAccountId: ").append(mAccountId)
                .append("; mHubName: ").append(mHubName).append("; mFwVersion: ").append(mFwVersion)
                .append("; mIsSetupComplete: ").append(mIsSetupComplete)
                .append("; mDiscoveryServerUri: ").append(mDiscoveryServerUri)
                .append("; mRemoteId: ").append(mRemoteId).append("; mIsOohEnabled: ")
                .append(mIsOohEnabled).append("; mConnectionType: ").append(mConnectionType)
                .append("; mAuthBaseUrl: ").append(mAuthBaseUrl).append("; mBaseImageUri: ")
                .append(mBaseImageUri).append("; mExternalImageUri: ").append(mExternalImageUri)
                .append("; mSsid: ").append(mSsid).append("\n");
        return descriptionBuilder.toString();
    }

    // Updates the paired device information; falls back to the stored pairing JSON on error
    public boolean updateDeviceInfo(JsonObject obj, boolean updateDipi) {
        try {
            // The count, not the array length, bounds the loop, so a count larger than the array
            // ends in a JsonException and the fallback path.
            int deviceCount = obj.getIntValue("DeviceCount");

            JsonArray jArray = obj.getJsonArray("Devices");
            // Lists are replaced before parsing, so a failure partway leaves the devices read so
            // far in place unless the fallback succeeds.
            mPairedDevices = new ArrayList<IHub.PairedDevice>(6);
            mUsbRfId = new ArrayList<String>();
            // A count of 0 yields a list holding only PairedDevice.None rather than an empty list.
            if (deviceCount == 0) {
                mPairedDevices.add(IHub.PairedDevice.None);
            }
            else {
                for (int i = 0; i < deviceCount; i++) {
                    JsonObject curObj = jArray.getJsonObject(i);
                    String equadId = curObj.getNullableString("EquadID");
                    String skinName = curObj.getNullableString("SkinId");
                    IHub.PairedDevice device = IHub.PairedDevice.getPairedDeviceFromID(equadId, skinName);
                    // Entries with no matching known device are kept by their "RFID" value in
                    // mUsbRfId instead of the device list.
                    if (device == null) {
                        mUsbRfId.add(curObj.getString("RFID"));
                    }
                    else {
                        mPairedDevices.add(device);
                    }
                }
            }
        }
        catch (JsonException e) {
            // Retries once with the stored JSON; with no stored JSON, control falls through and
            // the failing reply itself is stored and reported as success.
            try {
                if (!TextUtils.isEmpty(mPairedJson)) {
                    JsonObject savedObj = new JsonObject(mPairedJson);
                    // The stored JSON is cleared before re-entry, so if the saved JSON also fails
                    // the nested call has no fallback and stores the saved JSON again.
                    mPairedJson = "";
                    if (updateDeviceInfo(savedObj, updateDipi)) {
                        return true;
                    }
                }
            }
            catch (JsonException ex) {
                Logger.error("HubInfo", "updateDeviceInfo", "Unable to retrieve element. " + ex.getMessage(), ex);
                return false;
            }
        }

        // Recording the reply here is what the Cursor and JSON constructors later read back into
        // mPairedJson.
        mPairedJson = obj.toString();
        // Saving passes this object to the app strategy, which is how the new device data reaches
        // storage.
        if (updateDipi) {
            SDKManager.getAppStrategy().saveHubInfo(this);
        }
        return true;
    }

    // Updates information from a discovery result
    public boolean updateDiscoveryInfo(JsonObject obj) {
        try {
            try {
                mHubName = URLDecoder.decode(obj.getString("host_name"), "UTF-8");
            } catch (Exception ex) {
                mHubName = obj.getString("host_name");
            }
            // A missing email becomes "unknown" instead of failing, and that value also goes to
            // the analytics email.
            mEmail = obj.getStringOrDefault("email", "unknown");
            AnalyticEventManager.mEmail = mEmail;
            mHubType = obj.getString("hubId");
            mUId = obj.getString("uuid");
            mFwVersion = obj.getString("current_fw_version");
            mHubIp = obj.getString("ip");
            mIsNewIP = false;
            mDiscoveryServerUri = obj.getString("discoveryServerUri");
            mAccountId = obj.getString("accountId");
            // An absent remote ID keeps the existing one, so a stored ID survives a discovery
            // reply that lacks it.
            if (obj.hasKey("remoteId")) {
                mRemoteId = (String)obj.get("remoteId");
            }

            boolean isSetup = false;
            // Same two setup encodings as the JSON constructor; e.g. status 0 with session type 1
            // marks setup as incomplete.
            if (obj.hasKey("formatVersion")) {
                isSetup = obj.getBoolean("isSetupComplete");
            }
            else {
                isSetup = obj.getInt("setupStatus") == 0;
                int setupType = obj.getInt("setupSessionType");
                isSetup = isSetup && setupType != 1;
            }
            mIsSetupComplete = isSetup;

            mDiscoveryType = "Wi-Fi";
            // Evaluated last so checkOohEnabled sees the firmware version and hub type just
            // written.
            mIsOohEnabled = obj.hasKey("oohEnabled") ? obj.getBooleanValue("oohEnabled")
                    : checkOohEnabled();
        }
        catch (JsonException e) {
            Logger.error("HubInfo", "updateDiscoveryInfo", "Unable to retrieve element. " + e.getMessage(), e);
            return false;
        }
        return true;
    }

    // Updates the firmware version
    public boolean updateFWInfo(String version) {
        if ((version!=null) && (!version.isEmpty())) {
            mFwVersion = version;
        }
        else {
            return false;
        }
        return true;
    }

    // Updates information from a pairing confirmation
    public boolean updatePairInfo(JsonObject obj) {
        try {
            mUId = obj.getString("serverIdentity");
            mHubName = obj.getString("friendlyName");
            mHubType = obj.getString("hubId");
        }
        catch (JsonException e) {
            Logger.error("DiscoveryResult", "updatePairInfo", "Unable to retrieve element. " + e.getMessage(), e);
            return false;
        }
        return true;
    }

    // Updates information from a provisioning confirmation
    public boolean updateProvisionInfo(JsonObject obj) {
        try {
            mDiscoveryServerUri = obj.getString("discoveryServer");
            mEmail = obj.getStringOrDefault("email", "unknown");
            mAccountId = obj.getNullableString("accountId");
            AnalyticEventManager.mEmail = mEmail;
        }
        catch (JsonException e) {
            Logger.error("DiscoveryResult", "updateProvisionInfo", "Unable to retrieve element. " + e.getMessage(),
                    e);
            return false;
        }
        return true;
    }

    // Updates the firmware version from system information
    public boolean updateSystemInfo(JsonObject obj) {
        try {
            mFwVersion = obj.getString("fw_ver");
        }
        catch (JsonException e) {
            Logger.error("DiscoveryResult", "updateSystemInfo", "Unable to retrieve element. " + e.getMessage(), e);
            return false;
        }
        return true;
    }

    /**
     * Database column names read by the Cursor constructor; PORT and REMOTE_ID are also JSON keys
     * in the JSON constructor, and note that HUB_ID names the UID column while HUB_TYPE names the
     * hub type column.
     */
    public static final class Key {
        public static final String HUB_ID = "hubId";
        public static final String HUB_TYPE = "hubType";
        public static final String HUB_IP = "hubIp";
        public static final String EMAIL = "userEmail";
        public static final String ACCOUNT_ID = "accountId";
        public static final String HUB_NAME = "hubName";
        public static final String FW_VERSION = "fwVersion";
        public static final String DISCOVERY_URL = "discoveryUrl";
        public static final String REMOTE_ID = "remoteId";
        public static final String OOH_ENABLED = "isOohEnabled";
        public static final String PORT = "port";
        public static final String AUTH_TOKEN = "authToken";
        public static final String REFRESH_TOKEN = "refreshToken";
        public static final String HUB_SECRET = "hubSecret";
        public static final String TOKEN_REFRESH_IN = "refreshIn";
        public static final String TOKEN_EXPIRY_DATE = "tokenExpiry";
        public static final String TOKEN_REFRESH_DATE = "tokenRefresh";
        public static final String AUTH_BASE_URL = "authBaseUrl";
        public static final String BASE_IMAGE_URI = "baseImageUri";
        public static final String EXTERNAL_IMAGE_URI = "externalImageUri";
        public static final String SSID = "ssid";
        public static final String PAIRED_DEVICES = "pairedDevices";

    }
}
