package com.garnelix.harmonyhub.sdk;

import android.text.TextUtils;

import com.garnelix.harmonyhub.data.WiFiNetwork;
import com.garnelix.harmonyhub.sdk.core.hub.IHubStateProcessor;

import java.util.ArrayList;
import java.util.HashMap;

import json.JsonObject;

/**
 * public interface defined for Hub class.
 *
 */
public interface IHub extends IAuthCallbacks {

    /**
     * this enum to describe Hub type values.
     *
     */
    enum HubType {
        /**
         * Each constant pairs a hub type id string, compared case-insensitively, with a display
         * name returned by toString.
         */
        HARMONY_LINK("82", "Harmony Link"),
        HARMONY_HUB("97", "Harmony Hub"),
        HARMONY_HOME_HUB("106", "Harmony Home Hub"),
        MOOSEHEAD("110", "Moosehead"),
        CRACKERJACK("115", "CrackerJack");
        private String hubID;
        private String mName;

        HubType(String hid, String s) {
            hubID = hid;
            mName = s;
        }

        /**
         * give HubType for the given id
         * @param hubID hub type id
         * @return matching HubType, or null if none matches
         * @see HubType
         */
        public static final HubType getHubTypeFromID(String hubID) {
            // Every constant is matched here, so only an unknown id yields null.
            HubType hubType = null;
            // A null or empty id returns null rather than throwing.
            if (hubID != null && !hubID.isEmpty()) {
                // The check order matters only for readability; ids are distinct, so the first
                // match wins and comparison ignores case.
                if (HARMONY_HOME_HUB.getID().equalsIgnoreCase(hubID)) {
                    hubType = HARMONY_HOME_HUB;
                } else if (HARMONY_HUB.getID().equalsIgnoreCase(hubID)) {
                    hubType = HARMONY_HUB;
                } else if (HARMONY_LINK.getID().equalsIgnoreCase(hubID)) {
                    hubType = HARMONY_LINK;
                } else if (CRACKERJACK.getID().equalsIgnoreCase(hubID)) {
                    hubType = CRACKERJACK;
                } else if (MOOSEHEAD.getID().equalsIgnoreCase(hubID)) {
                    hubType = MOOSEHEAD;
                }
            }
            return hubType;
        }

        /**
         *  give hubid
         * @return hubid
         */
        public String getID() {
            return hubID;
        }

        /**
         * give hub name string
         * @return hub name
         */
        @Override
        public String toString() {
            return mName;
        }

    }

    /**
     * this enum to describe companion remote types used in hub.
     *
     */
    enum PairedDevice {
        /**
         * Equad id, display name, skin id; equad ids need not be unique, so the skin id
         * disambiguates.
         */
        JRF("16417", "JRF", "100"),
        SpritePlus("16414", "Sprite", "98"),
        GlenLivet("16420", "Smart Keyboard", "101"),
        SpriteHomeBlack("16422", "SpriteHomeBlack", "107"),
        SpriteHomeWhite("16423", "SpriteHomeWhite", "109"),
        /**
         * None has empty equad and skin ids and is returned only for a null or empty lookup id.
         */
        None("", "StandAlone", ""),
        HopsElitePlus("16417", "HopsElitePlus", "111"),
        HopsElite("16417", "HopsElite", "112"),
        NewCastleB("16417", "NewCastle Black", "105"),
        NewCastleW("16417", "NewCastle White", "108"),
        Orville("16417", "Orville", "116");

        private String equadId;
        private String mName;
        private String mSkin;

        PairedDevice(String equadID, String name, String skinId) {
            equadId = equadID;
            mName = name;
            mSkin = skinId;
        }

        /**
         * Given pairedDeviceID,returns PairedDevice enum.
         * @param pairedDeviceID pairedDeviceID
         * @return paired device enum, None if the id is empty, or null if there is no match
         */
        public static final PairedDevice getPairedDeviceFromID(String pairedDeviceID) {
            PairedDevice pairedDevice = null;
            // Only a null or empty id maps to None; a non-empty unknown id gives null, so callers
            // must handle both.
            if (pairedDeviceID != null && !pairedDeviceID.isEmpty()) {
                // Several constants share JRF's equad id, so this single-argument lookup always
                // reports JRF for them; the skin id is needed to tell them apart.
                if (JRF.getID().equalsIgnoreCase(pairedDeviceID)) {
                    pairedDevice = JRF;
                } else if (SpriteHomeBlack.getID().equalsIgnoreCase(pairedDeviceID)) {
                    pairedDevice = SpriteHomeBlack;
                } else if (SpriteHomeWhite.getID().equalsIgnoreCase(pairedDeviceID)) {
                    pairedDevice = SpriteHomeWhite;
                } else if (SpritePlus.getID().equalsIgnoreCase(pairedDeviceID)) {
                    pairedDevice = SpritePlus;
                } else if (GlenLivet.getID().equalsIgnoreCase(pairedDeviceID)) {
                    pairedDevice = GlenLivet;
                } else if (Orville.getID().equalsIgnoreCase(pairedDeviceID)) {
                    pairedDevice = Orville;
                }
            } else {
                pairedDevice = None;
            }
            return pairedDevice;
        }

        /**
         * Given a pairedDeviceID and skinId,returns PairedDevice enum.
         * @param pairedDeviceID pairedDeviceID
         * @param skinId skinId
         * @return paired device enum
         */
        public static final PairedDevice getPairedDeviceFromID(String pairedDeviceID, String skinId) {
            // Starts from the id-only result so that an empty skin id, or a skin id with no match
            // below, keeps that result.
            PairedDevice pairedDevice = getPairedDeviceFromID(pairedDeviceID);
            if (TextUtils.isEmpty(skinId)) {
                return pairedDevice;
            } else {
                // Both the equad id and the skin id must match; a known equad id with an unknown
                // skin stays as the id-only result.
                if (HopsElitePlus.getID().equalsIgnoreCase(pairedDeviceID)
                        && !TextUtils.isEmpty(skinId) && HopsElitePlus.getSkinID().equalsIgnoreCase(skinId)) {
                    pairedDevice = HopsElitePlus;
                } else if (HopsElite.getID().equalsIgnoreCase(pairedDeviceID)
                        && !TextUtils.isEmpty(skinId) && HopsElite.getSkinID().equalsIgnoreCase(skinId)) {
                    pairedDevice = HopsElite;
                } else if (NewCastleB.getID().equalsIgnoreCase(pairedDeviceID)
                        && !TextUtils.isEmpty(skinId) && NewCastleB.getSkinID().equalsIgnoreCase(skinId)) {
                    pairedDevice = NewCastleB;
                } else if (NewCastleW.getID().equalsIgnoreCase(pairedDeviceID)
                        && !TextUtils.isEmpty(skinId) && NewCastleW.getSkinID().equalsIgnoreCase(skinId)) {
                    pairedDevice = NewCastleW;
                } else if (Orville.getID().equalsIgnoreCase(pairedDeviceID)
                        && !TextUtils.isEmpty(skinId) && Orville.getSkinID().equalsIgnoreCase(skinId)) {
                    pairedDevice = Orville;
                }
            }
            return pairedDevice;
        }

        /**
         * check if we can update fw based on paired device list.
         * @param pairedDevices pairedDevices
         * @return true/false
         */
        public static boolean canPairedDeviceUpdateFW(ArrayList<PairedDevice> pairedDevices) {
            // Throws NullPointerException on a null list; an empty list returns false.
            if (pairedDevices.contains(IHub.PairedDevice.JRF)
                    || pairedDevices.contains(IHub.PairedDevice.NewCastleB)
                    || pairedDevices.contains(IHub.PairedDevice.NewCastleW)
                    || pairedDevices.contains(IHub.PairedDevice.HopsElitePlus)
                    || pairedDevices.contains(IHub.PairedDevice.HopsElite)
                    || pairedDevices.contains(IHub.PairedDevice.Orville))
                return true;
            return false;
        }

        /**
         * return pairedDeviceEquadID
         * @return pairedDeviceEquadID
         */
        public String getID() {
            return equadId;
        }

        /**
         * return skin id
         * @return skin id
         */
        public String getSkinID() {
            return mSkin;
        }

        /**
         *  return name of PairedDevice
         * @return PairedDevice name
         */
        @Override
        public String toString() {
            return mName;
        }
    }

    /**
     * this enum to describe fixitType values.
     *
     */
    enum FixItType {

        /**
         * toString returns the name given here.
         */
        Power("Power"),
        Input("Input");
        private String mName;

        FixItType(String s) {
            mName = s;
        }

        /**
         * this returns string representation of fixitType
         * @return string representation of fixitType
         */
        @Override
        public String toString() {
            return mName;
        }

    }

    /**
     * return hub type
     * @return hub type
     */
    HubType getHubType();

    /**
     * this returns the hub UID
     *
     * @return hub UID
     */
    String getHubUID();

    /**
     * return PairedDevice.
     *
     * @see PairedDevice
     * @return returns PairedDevice
     */
    PairedDevice getPairedDevice();

    /**
     * this Returns current activity of hub.
     *
     * @return current activity
     * @see IHarmonyActivity
     */
    IHarmonyActivity getCurrentActivity();

    /**
     * this Returns hub connection type.
     *
     * @return Returns hub connection type.
     */
    int getConnectionType();

    /**
     * this requests the list of devices present in the setup.
     */

    void getDeviceList();


    /**
     * this connects to hub and allows to access all hub commands.
     *
     * @param callback this will have caller information .so in asynch mode also callback will be given based on this info.
     * @param connMode doLocalConnect/ doRemoteConnect
     * @param syncWithServer do a synchronization with the server after connect
     */
    void connect(IRequestCallback callback, int connMode, boolean syncWithServer);

    /**
     * this connects to hub and allows to access all hub commands. after completion of connect sync with backend if need sync
     * @param callback this will have caller information .so in asynch mode also callback will be given based on this info.
     * @param connectionType mConnectionType local or remote
     * @param syncWithBackend syncWithBackend
     * @param hubInfo hubInfo
     * @param authToken Hub authtoken, when hub info is cloudHub.
     * @param pwToken pwtoken
     * if auth token and pwtoken available that will be considered while connection to cloudhub server
     */
    void connect(IRequestCallback callback, int connectionType, boolean syncWithBackend, HubInfo
            hubInfo, String authToken, String pwToken);

    /**
     * this is to connect to hub using wifi.
     * @param callback this will have caller information .so in asynch mode also callback will be given based on this info.
     * @param currentWiFi currentWiFi
     */
    void connectWiFi(IRequestCallback callback, WiFiNetwork currentWiFi);

    /**
     * this is to connect to hub without syncing with backend.
     * @param callback this will have caller information .so in asynch mode also callback will be given based on this info.
     * @param connectionType connectionType
     */
    void onlyConnect(IRequestCallback callback, int connectionType);

    /**
     * this is to connect to hub with authentication.
     * @param callback this will have caller information .so in asynch mode also callback will be given based on this info.
     * @param mConnectionType mConnectionType
     */
    void partialConnect(IRequestCallback callback, int mConnectionType);

    /**
     *   this restarts the threadpool.
     */
    void restartThreadPool();

    /**
     * this  This asynch request to synchronize Harmony backend service
     * with the hub.
     * @param callback this will have caller information .so in asynch mode also callback will be given based on this info.
     */
    void syncWithBackend(IRequestCallback callback);

    /**
     * internal function to update harmony backend.
     *
     */
    void doUpdateSla();

    /**
     * this function fetches the hub auth token.
     */
    void fetchToken(boolean isReset);

    /**
     * this  Disconnect from hub.
     */
    void disconnect();

    /**
     * this will return hubinfo which has hub remoteid ,ip address and version.
     * @return HubInfo HubInfo
     */
    HubInfo getHubInfo();

    /**
     * this  internal mathod to reset all failed ip command device.
     *
     * @param equad equad
     */
    void resetFailedCmdsCounter(String equad);

    /**
     * this  internal method to get device failed ip commands.
     *
     * @param equad equad
     * @return failed count
     */
    int getIpCmdsFailedDevices(String equad);

    /**
     * * this internal method to add device failed ip commands.
     *
     * @param equad equad
     */
    void addIpCommandsFailedDevices(String equad);

    /**
     * this_s gives setup in json format. so that this can be send to client endpoint
     *
     * @return Returns setup in json format
     */
    JsonObject toJSON();

    /**
     * this sends a request to the hub.
     *
     * @param message       message
     * @param requestConfig requestConfig
     * @return Returns HarmonyMessage in synchronous mode.
     * @see HarmonyMessage
     */
    HarmonyMessage request(Request message, RequestConfig requestConfig);

    /**
     * this will return indicator if authentication required or not.
     *
     * @return boolean
     */
    boolean needTokenRefresh();

    /**
     * this sets the sleep timer
     *
     * @param callBack this will have caller information .so in asynch mode also callback will be given based on this info.
     * @param command  command
     */
    void setSleepTimer(IRequestCallback callBack, long command);

    /**
     * this Returns hub session id.
     * @return hub session id.
     */
    String getHubSessionID();

    /**
     * this  hub object
     *
     * @return an object with all the related information of this hub.
     */
    Object getCustomObject();

    /**
     * this  Method to set hub object
     *
     * @param object Object having all the related information of this hub.
     */
    void setCustomObject(Object object);

    void setDeviceList(JsonObject json);

    void startIPPairing(String equadId, Object obj, String callbackUri);

    void syncIPDeviceChannels(String equadId);

    int getLaunchSetUp();

    HashMap<String, Object> setHubToSpecialStream(boolean b);

    HashMap<String, Object> getStreamFirmwareVersion();

    String getErrorCode();

    String getErrorMsg();

    void getWifiStatus(IRequestCallback callback);

    void fetchHubIP(IRequestCallback callback);

    boolean doGetDiscoveryInfo();

    boolean shouldShowIPToIRScreen(String equad);

    String getIPIRConversionDate();

    void setIPIRConversionDate(String string);

    boolean canUpdateOta();

    /**
     * Returns whether the connect was cancelled; forceCancel is passed through to the
     * implementation.
     */
    boolean cancelConnect(boolean forceCancel);

    void disableEventHandling(boolean disable);

    /**
     * Redeclared so implementations define hub equality explicitly.
     */
    @Override
    boolean equals(Object other);

    JsonObject fetchAutomationConfig(RequestConfig requestConfig);

    void fetchBTPairedDevices(IRequestCallback callback);

    JsonObject fetchHubCapabilities(boolean forceFetch);

    JsonObject fetchHubLogs(int logType);

    JsonObject fetchUserConfig(RequestConfig requestConfig);

    void fireCommand(ICommand command, ICommand.CommandState state);

    void fireHidCommand(String command, boolean isPress);

    void fireHoldCommand(ICommand command);

    void fireReleaseCommand(ICommand command);

    void fireSequence(String sequenceId);

    IConfigManager getConfigManager();

    String getContentInfo(String key);

    void getHubFavorites(String deviceId);

    JsonObject getHubSysInfo();

    HashMap<String, Object> getIPDeviceFavorites();

    void getMetaData(String key);

    String getMinFWVersion();

    void getNewFirmwareVersion(IRequestCallback callback);

    RequestConfig getRequestConfig();

    void getSleepTimer(IRequestCallback callback);

    IHubStateProcessor getStateDigest();

    void getWiFi(IRequestCallback callback);

    boolean hasStepError();

    boolean hasTokenExpired();

    boolean isConnected();

    boolean isToShowFWUpdateDialog();

    void moveCursor(String deviceId, int x, int y, String action);

    void moveCursor(String deviceId, String direction, int distance);

    void onContentVersionChanged(int version);

    void onEventReceived(String eventType, JsonObject data);

    void onStateVersionChanged(int version);

    void resetStepError();

    void sendBTPinRequest(String address, String pin);

    boolean sendFixItCommand(FixIt fixIt, FixItType fixItType);

    boolean sendLogInfo();

    void setDeviceAsHidType(String deviceId);

    void setHubInfo(HubInfo hubInfo);

    void setHubSessionID(String sessionId);

    void setState(Long timestamp, String state);

    void setStepError(String code, String message);

    void startActivity(IRequestCallback callback, IHarmonyActivity activity);

    void startBTPairing(String address);

    void startBTUnpairing(String address);

    void startFavorite(IRequestCallback callback, IFavorite favorite);

    void startFavoriteInDeviceMode(String favoriteId, String deviceId);

    void startScene(String sceneId);

    void stopCurrentActivity(IRequestCallback callback, IHarmonyActivity activity);

    @Override
    String toString();

    void triggerHubLog();

    void updateDeviceState(String deviceId);

    void verifySmartState();
}
