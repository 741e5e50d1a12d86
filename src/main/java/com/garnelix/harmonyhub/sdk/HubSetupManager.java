/*
 * Runs hub setup over Bluetooth: each public method starts a named thread that runs a private
 * worker, which sends a fixed JSON command through BluetoothManager.request, checks it with
 * isErrorResponse, reads the reply's data and publishes a Complete or Error event for its
 * EventType, with any result under "key:btReqResult". Callers get nothing back directly and must
 * listen for those events. The workers share two static fields: a cached Wi-Fi scan and a string
 * map of hub and network state that several of them add to and publish whole. doGetStateDigest
 * relies on the firmware version stored by doGetFwStatus.
 */
package com.garnelix.harmonyhub.sdk;

import com.garnelix.harmonyhub.data.WiFiNetwork;
import com.garnelix.harmonyhub.sdk.SDKManager.EventType;
import com.garnelix.harmonyhub.sdk.imp.BluetoothManager;
import com.garnelix.harmonyhub.sdk.imp.BluetoothManager.RFController;
import com.garnelix.harmonyhub.sdk.imp.EventManager;
import com.garnelix.harmonyhub.sdk.imp.EventManager.EventOperation;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import json.JsonArray;
import json.JsonException;
import json.JsonObject;

public class HubSetupManager {

    /**
     * Last scan kept by doGetWiFiNetworks, with one entry per SSID; null until a scan parses
     * without error, and returned as is when no rescan is forced.
     */
    private static ArrayList<WiFiNetwork> mNtwList;
    /**
     * Hub and network state as strings under keys such as "btHub:Firmware",
     * "btHub:IsFwUpdateAvailable", "btNetwork:IP" and "btHub:IsProvisioned". Created on first use,
     * filled by several workers, and put into event data as the same map object, not a copy.
     * doIsHubProvisioned replaces it with an empty map.
     */
    private static HashMap<String, String> mNtwState;

    /**
     * Every request is a JSON command with the fixed id 1.
     */
    private static final String BTREQ_NONCE = "{\"cmd\": \"bt.nonce\", \"id\":1}";

    // Bluetooth Requests for Setup
    private static final String BTREQ_FW_STATUS = "{\"cmd\": \"setup.firmware?status\", \"id\":1}";
    private static final String BTREQ_GET_STATEDIGEST = "{\"cmd\": \"connect.statedigest?get\", \"id\":1}";
    /**
     * Sent without a data block; doGetHubIP and doGetWiFiStatus both use it, to read the
     * connection details.
     */
    private static final String BTREQ_HUB_IP_INFO = "{\"cmd\": \"wifi.connect\", \"id\":1}";
    private static final String BTREQ_HUB_RF_CONTROLLER_INFO = "{\"cmd\":\"rf.info\", \"id\":1}";
    private static final String BTREQ_HUB_UID = "{\"cmd\": \"connect.ping\", \"id\":1}";
    private static final String BTREQ_IS_HUB_PROVISIONED = "{\"cmd\": \"setup.account?getProvisionInfo\", \"id\":1}";
    /**
     * doSetProvision replaces "***" with the discovery server and "@@@" with the channel before
     * sending; String.replace rewrites every occurrence of a marker.
     */
    private static final String BTREQ_SET_PROVISION = "{\"cmd\": \"setup.account?provision\", \"data\": {\"provisionInfo\":{" +
            "\"authToken\": \"\", \"discoveryServer\": \"***\", \"susChannel\": \"@@@\", " +
            "\"email\": \"\", \"name\": \"Harmony Hub\", \"mode\": \"2\"}}, \"id\":1}";
    /**
     * doSetWiFiNetwork fills "@@@" with the SSID, "###" with the encryption type and "***" with
     * the password, in that order.
     */
    private static final String BTREQ_WIFI_CONNECT = "{\"cmd\": \"wifi.connect\", " +
            "\"data\": {\"encryption\": \"###\", \"password\": \"***\", \"ssid\": \"@@@\"}, \"id\":1}";
    private static final String BTREQ_WIFI_NETWORKS = "{\"cmd\": \"wifi.networks\", \"id\":1}";

    // Bluetooth Requests for log retriever
    private static final String BTREQ_RETERIVE_HUB_LOG = "{\"cmd\": \"sys.logread\", \"id\":1}";
    private static final String BTREQ_SEND_HUB_LOG = "{\"cmd\": \"harmony.log?create\", \"id\":1}";

    /**
     * Reads data.nonce from the bt.nonce reply and publishes it as the BTGetNonce result.
     */
    private static void doGetBTNonce() {
        JsonObject jsonResponse = BluetoothManager.request(BTREQ_NONCE);
        EventType eventPost = EventType.BTGetNonce;
        // When this returns true, isErrorResponse has already published the Error event, so the
        // worker only returns.
        if (isErrorResponse(jsonResponse, eventPost)) return;

        HashMap<String, Object> eventData = new HashMap<String, Object>();
        try {
            Logger.debug("HupSetupManager", "doGetBTNonce", "nonce");
            JsonObject data = jsonResponse.getJsonObject("data");
            String nonce = data.getString("nonce");

            eventData.put("key:btReqResult", nonce);
            EventManager.publishEvent(eventPost, EventOperation.Complete, new AsyncEventMessage(eventData));

        } catch (JsonException e) {
            e.printStackTrace();
            // A missing or mistyped field lands here: an Error with code E1001 and the parser's
            // message, and no result.
            EventManager.publishEvent(EventType.BTGetNonce, EventOperation.Error,
                    new AsyncEventMessage(eventData, "E1001", e.getLocalizedMessage()));
        }
    }

    private static void doGetFwStatus() {
        JsonObject jsonResponse = BluetoothManager.request(BTREQ_FW_STATUS);
        // The map is created before the error check, so it exists afterwards even if the request
        // fails.
        if (mNtwState == null) {
            mNtwState = new HashMap<String, String>();
        }

        if (isErrorResponse(jsonResponse, EventType.BTGetFwStatus)) return;

        HashMap<String, Object> eventData = new HashMap<String, Object>();
        try {
            JsonObject data = jsonResponse.getJsonObject("data");
            // Stores the reported currentVersion; doGetStateDigest later compares this value
            // against "3.6.3".
            mNtwState.put("btHub:Firmware", data.optString("currentVersion"));
            // The whole state map is published, so listeners also see any keys that earlier
            // workers stored.
            eventData.put("key:btReqResult", mNtwState);

            EventManager.publishEvent(EventType.BTGetFwStatus, EventOperation.Complete, new AsyncEventMessage(eventData));
        }
        catch (JsonException e) {
            e.printStackTrace();
            EventManager.publishEvent(EventType.BTGetFwStatus, EventOperation.Error,
                    new AsyncEventMessage(eventData, "E1001", e.getLocalizedMessage()));
        }
    }

    private static void doGetHubIP() {
        JsonObject jsonResponse = BluetoothManager.request(BTREQ_HUB_IP_INFO);
        EventType eventPost = EventType.BTGetHubIP;
        if (isErrorResponse(jsonResponse, eventPost)) return;

        HashMap<String, Object> eventData = new HashMap<String, Object>();
        try {
            JsonObject data = jsonResponse.getJsonObject("data");
            // getString throws if ip_address is absent, which leads to the E1001 Error instead of
            // a Complete with no value.
            String ip = data.getString("ip_address");

            eventData.put("key:btReqResult", ip);
            EventManager.publishEvent(eventPost, EventOperation.Complete, new AsyncEventMessage(eventData));

        } catch (JsonException e) {
            e.printStackTrace();
            EventManager.publishEvent(EventType.BTGetHubIP, EventOperation.Error,
                    new AsyncEventMessage(eventData, "E1001", e.getLocalizedMessage()));
        }
    }

    private static void doGetHubLog() {
        // 600000 ms is 10 minutes, far longer than the 90000 ms used by the scan and the set
        // requests.
        long timeOut = 600000; // 10 mins
        JsonObject jsonResponse = BluetoothManager.request(BTREQ_RETERIVE_HUB_LOG, timeOut);
        EventType eventPost = EventType.BTGetHubLog;
        if (isErrorResponse(jsonResponse, eventPost)) return;

        HashMap<String, Object> eventData = new HashMap<String, Object>();
        try {
            JsonObject data = jsonResponse.getJsonObject("data");
            String log = data.getString("log");

            eventData.put("key:btReqResult", log);
            EventManager.publishEvent(eventPost, EventOperation.Complete, new AsyncEventMessage(eventData));

        } catch (JsonException e) {
            e.printStackTrace();
            EventManager.publishEvent(EventType.BTGetHubLog, EventOperation.Error,
                    new AsyncEventMessage(eventData, "E1001", e.getLocalizedMessage()));
        }
    }

    private static void doGetHubUID() {
        JsonObject jsonResponse = BluetoothManager.request(BTREQ_HUB_UID);
        EventType eventPost = EventType.BTGetHubUID;
        if (isErrorResponse(jsonResponse, eventPost)) return;

        HashMap<String, Object> eventData = new HashMap<String, Object>();
        try {
            JsonObject data = jsonResponse.getJsonObject("data");
            // The hub's id comes from the uuid field of the connect.ping reply.
            String uid = data.getString("uuid");

            eventData.put("key:btReqResult", uid);
            EventManager.publishEvent(eventPost, EventOperation.Complete, new AsyncEventMessage(eventData));

        } catch (JsonException e) {
            e.printStackTrace();
            EventManager.publishEvent(EventType.BTGetHubUID, EventOperation.Error,
                    new AsyncEventMessage(eventData, "E1001", e.getLocalizedMessage()));
        }
    }

    /**
     * Maps the EquadID of each reported RF device to one RFController value and publishes it; when
     * no id matches, or the Devices array is empty, the result is RFController.None.
     */
    private static void doGetRFController() {
        JsonObject jsonResponse = BluetoothManager.request(BTREQ_HUB_RF_CONTROLLER_INFO);
        if (isErrorResponse(jsonResponse, EventType.BTGetRFController)) return;

        HashMap<String, Object> eventData = new HashMap<String, Object>();
        boolean hasJuniperController = false;
        boolean hasSpriteController = false;
        boolean hasGlenlivetController = false;
        RFController rfController = RFController.None;

        try {
            JsonObject data = jsonResponse.getJsonObject("data");
            JsonArray rfDeviceArr = data.getJsonArray("Devices");
            for (int i = 0, len = rfDeviceArr.length(); i < len; i++) {
                JsonObject rfDevice = rfDeviceArr.getJsonObject(i);
                String eQuadId = rfDevice.getString("EquadID");

                // IDs are compared as strings, ignoring case; continue skips the later checks once
                // a device has matched.
                if (eQuadId.equalsIgnoreCase("16417")) {
                    hasJuniperController = true;
                    continue;
                }

                if (eQuadId.equalsIgnoreCase("16422") || eQuadId.equalsIgnoreCase("16423") || eQuadId.equalsIgnoreCase("16414")) {
                    hasSpriteController = true;
                    continue;
                }

                if (eQuadId.equalsIgnoreCase("16420")) {
                    hasGlenlivetController = true;
                }
            }
        } catch (JsonException e) {
            // A parse error publishes only Error.
            e.printStackTrace();
            EventManager.publishEvent(EventType.BTGetRFController, EventOperation.Error,
                    new AsyncEventMessage(eventData, "E1001", e.getLocalizedMessage()));
            return;
        }

        // Precedence is fixed no matter what order the devices arrive in. For example, devices
        // "16420" then "16422" set both the Glenlivet and Sprite flags, and Sprite wins because it
        // is tested first.
        if (hasJuniperController) {
            rfController = RFController.Juniper;
        } else if (hasSpriteController) {
            rfController = RFController.Sprite;
        } else if (hasGlenlivetController) {
            rfController = RFController.Glenlivet;
        }
        eventData.put("key:btReqResult", rfController);
        EventManager.publishEvent(EventType.BTGetRFController, EventOperation.Complete, new AsyncEventMessage(eventData));
    }

    /**
     * Without forceFetch, publishes the current state map (null if nothing has created it yet) and
     * sends nothing to the hub. With forceFetch, the hub is asked for its state digest only when a
     * firmware version is known and Utils.compareVersions("3.6.3", it) returns exactly 1.
     */
    private static void doGetStateDigest(boolean forceFetch) {
        HashMap<String, Object> eventData = new HashMap<String, Object>();
        if (!forceFetch) {
            eventData.put("key:btReqResult", mNtwState);
            EventManager.publishEvent(EventType.BTGetStateDigest, EventOperation.Complete, new AsyncEventMessage(eventData));
            return;
        }

        if (mNtwState == null) {
            mNtwState = new HashMap<String, String>();
        }
        // Unless the known firmware passes the 3.6.3 version check, report a firmware update as available.
        if (!(mNtwState.containsKey("btHub:Firmware") &&
                Utils.compareVersions("3.6.3", mNtwState.get("btHub:Firmware"))==1)) {
            // On this path the hub is never queried, and any earlier "btHub:IsFwUpdateAvailable"
            // value is overwritten.
            mNtwState.put("btHub:IsFwUpdateAvailable", "true");

            eventData.put("key:btReqResult", mNtwState);
            EventManager.publishEvent(EventType.BTGetStateDigest, EventOperation.Complete, new AsyncEventMessage(eventData));
            return;
        }

        JsonObject jsonResponse = BluetoothManager.request(BTREQ_GET_STATEDIGEST);
        if (mNtwState == null) {
            mNtwState = new HashMap<String, String>();
        }

        EventType eventPost = EventType.BTGetStateDigest;
        if (isErrorResponse(jsonResponse, eventPost)) return;

        try {
            JsonObject data = jsonResponse.getJsonObject("data");
            // The hub's hubUpdate value replaces the stored update flag as a string.
            mNtwState.put("btHub:IsFwUpdateAvailable", data.optString("hubUpdate"));

            eventData.put("key:btReqResult", mNtwState);
        } catch (JsonException e) {
            e.printStackTrace();
            EventManager.publishEvent(EventType.BTGetStateDigest, EventOperation.Error,
                    new AsyncEventMessage(eventData, "E1001", e.getLocalizedMessage()));
            return;
        }
        // On success, Complete is published once below; after a parse error, only the Error event
        // is sent.
        Logger.info("HubSetupManager", "doGetHubLog", "");

        EventManager.publishEvent(eventPost, EventOperation.Complete, new AsyncEventMessage(eventData));
    }

    /**
     * Publishes the cached scan unless a rescan is forced or no scan has succeeded yet; otherwise
     * asks the hub for networks and waits up to 90000 ms.
     */
    private static void doGetWiFiNetworks(boolean forceRescan) {
        HashMap<String, Object> eventData = new HashMap<String, Object>();
        // Return cached Network list
        if ((mNtwList != null) && (!forceRescan)) {
            eventData.put("key:btReqResult", mNtwList);
            EventManager.publishEvent(EventType.BTGetWiFiNetwork, EventOperation.Complete,
                    new AsyncEventMessage(eventData));
            return;
        }

        // Fetch the network list from the hub
        JsonObject jsonResponse = BluetoothManager.request(BTREQ_WIFI_NETWORKS, 90000);
        if (isErrorResponse(jsonResponse, EventType.BTGetWiFiNetwork)) return;

        ArrayList<WiFiNetwork> ntwList = new ArrayList<WiFiNetwork>();
        ArrayList<String> ntwNamesList = new ArrayList<String>();
        try {
            // Unlike the other replies, data is an array here, one object per network.
            JsonArray data = jsonResponse.getJsonArray("data");
            WiFiNetwork newNtw;

            for (int i = 0; i < data.length(); i++) {
                JsonObject ntw = data.getJsonObject(i);
                String secType = "";
                // Networks with an empty SSID are left out of the list.
                if (ntw.getString("ssid").length() > 0) {
                    JsonArray ntwSecurity = ntw.getJsonArray("encryption");

                    // The security type is the first encryption entry that is not "WPS", ignoring
                    // case. For example, ["WPS", "WPA2"] gives "WPA2", while ["WPS"] or an empty
                    // array leaves it "".
                    for (int j = 0, lenJ = ntwSecurity.length(); j < lenJ; j++) {
                        if (!ntwSecurity.getString(j).equalsIgnoreCase("WPS")) {
                            secType = ntwSecurity.getString(j);
                            break;
                        }
                    }

                    // When an SSID repeats, the first entry wins, so its signal strength and
                    // security type are the ones kept.
                    if (!ntwNamesList.contains(ntw.getString("ssid"))) {
                        ntwNamesList.add(ntw.getString("ssid"));
                        newNtw = new WiFiNetwork(ntw.getString("ssid"),
                                String.valueOf(ntw.optInt("signal_strength")),
                                secType,
                                "");
                        ntwList.add(newNtw);
                    }
                }
            }
            // The cache is replaced only after the whole array parses; after a JsonException the
            // earlier list stays cached.
            mNtwList = ntwList;

            eventData.put("key:btReqResult", mNtwList);
            EventManager.publishEvent(EventType.BTGetWiFiNetwork, EventOperation.Complete,
                    new AsyncEventMessage(eventData));

        } catch (JsonException e) {
            e.printStackTrace();
            EventManager.publishEvent(EventType.BTGetWiFiNetwork, EventOperation.Error,
                    new AsyncEventMessage(eventData, "E1001", e.getLocalizedMessage()));
        }
    }

    private static void doGetWiFiStatus() {
        HashMap<String, Object> eventData = new HashMap<String, Object>();
        if (mNtwState == null) {
            mNtwState = new HashMap<String, String>();
        }
        JsonObject jsonResponse = BluetoothManager.request(BTREQ_HUB_IP_INFO);
        EventType eventPost = EventType.BTGetWiFiStatus;
        // On timeout or failure the freshly created empty map is kept, and none of the network
        // keys are written.
        if (isErrorResponse(jsonResponse, eventPost)) return;

        try {
            JsonObject data = jsonResponse.getJsonObject("data");
            // The keys are written one at a time, so if a later field is missing, those already
            // written stay updated before the Error is sent.
            mNtwState.put("btNetwork:Status", data.getString("connect_status"));
            mNtwState.put("btNetwork:Name", data.getString("ssid"));
            mNtwState.put("btNetwork:IP", data.getString("ip_address"));

            eventData.put("key:btReqResult", mNtwState);
            EventManager.publishEvent(eventPost, EventOperation.Complete, new AsyncEventMessage(eventData));

        } catch (JsonException e) {
            e.printStackTrace();
            EventManager.publishEvent(EventType.BTGetWiFiStatus, EventOperation.Error,
                    new AsyncEventMessage(eventData, "E1001", e.getLocalizedMessage()));
        }
    }

    private static void doIsHubProvisioned() {
        JsonObject jsonResponse = BluetoothManager.request(BTREQ_IS_HUB_PROVISIONED);
        // Any firmware, network or update values stored earlier are lost here, even when the
        // request then fails. A later forced state digest therefore finds no firmware and reports
        // an update as available.
        mNtwState = null;
        mNtwState = new HashMap<String, String>();
        if (isErrorResponse(jsonResponse, EventType.BTIsHubProvisioned)) return;

        HashMap<String, Object> eventData = new HashMap<String, Object>();
        try {
            JsonObject data = jsonResponse.getJsonObject("data");
            String authToken = data.optString("authToken", "");
            int mode = -1;

            try {
                // If mode is absent or not an integer, the exception is ignored and mode stays -1,
                // which cannot meet the mode == 3 test below.
                mode = data.getInt("mode");
            }
            catch (Exception e) { }

            String accountId = data.optString("accountId","");
            boolean isProvisioned = false;
            // The hub counts as set up when it has an auth token, or when it has an account id and
            // mode 3. The published result, though, is only whether the account id is non-empty.
            // For example, token "x" with account id "" stores "true" in the map but publishes
            // false. When neither condition holds, Complete is sent with no result key at all.
            if ((authToken.length() > 0) || (accountId.length() > 0 && mode == 3)) {
                isProvisioned = accountId.length() > 0;
                eventData.put("key:btReqResult", isProvisioned);
                mNtwState.put("btHub:IsProvisioned", "true");
                mNtwState.put("btHub:Email", data.optString("email"));
            }
            EventManager.publishEvent(EventType.BTIsHubProvisioned, EventOperation.Complete, new AsyncEventMessage(eventData));
        } catch (JsonException e) {
            e.printStackTrace();
            EventManager.publishEvent(EventType.BTIsHubProvisioned, EventOperation.Error,
                    new AsyncEventMessage(eventData, "E1001", e.getLocalizedMessage()));
        }
    }

    private static void doPostHubLog() {
        JsonObject jsonResponse = BluetoothManager.request(BTREQ_SEND_HUB_LOG);
        EventType eventPost = EventType.BTSendHubLog;
        if (isErrorResponse(jsonResponse, eventPost)) return;

        HashMap<String, Object> eventData = new HashMap<String, Object>();
        // The whole reply object, code included, is the result; nothing is parsed out of it.
        eventData.put("key:btReqResult", jsonResponse);
        Logger.info("HubSetupManager", "doPostHubLog", "");

        EventManager.publishEvent(eventPost, EventOperation.Complete, new AsyncEventMessage(eventData));
    }

    /**
     * Fills the provisioning template and sends it, waiting up to 90000 ms; the raw reply becomes
     * the result.
     */
    private static void doSetProvision(String discoveryServer, String susChannel) {
        String requestString = "";
        try {
            requestString = BTREQ_SET_PROVISION.replace("***", discoveryServer)
                    .replace("@@@", susChannel);
        }
        catch (Exception ex) {
            HashMap<String, String> gems = new HashMap<String, String>();
            gems.put("response", ex.toString());
            Logger.debug("HubSetupManager", "doSetProvision", "error", gems);
        }

        JsonObject jsonResponse = BluetoothManager.request(requestString, 90000);
        EventType eventPost = EventType.BTSetProvision;
        if (isErrorResponse(jsonResponse, eventPost)) return;

        HashMap<String, Object> eventData = new HashMap<String, Object>();
        eventData.put("key:btReqResult", jsonResponse);
        EventManager.publishEvent(eventPost, EventOperation.Complete, new AsyncEventMessage(eventData));
    }

    private static void doSetWiFiNetwork(WiFiNetwork wifiNetwork) {
        String requestString = "";
        try {
            // The SSID, and the password below, go through Utils.jsonEncoder before being placed
            // inside the JSON string; the security type is inserted as given.
            requestString = BTREQ_WIFI_CONNECT.replace("@@@", Utils.jsonEncoder(wifiNetwork.ssid));
            if (wifiNetwork.isOpen) {
                // For open networks, the encryption and password fields are sent as empty strings.
                requestString = requestString.replace("###", "").replace("***", "");
            } else {
                requestString = requestString.replace("###", wifiNetwork.securityType)
                        .replace("***", Utils.jsonEncoder(wifiNetwork.password));
            }
        }
        catch (Exception ex) {
            HashMap<String, String> gems = new HashMap<String, String>();
            gems.put("response", ex.toString());
            Logger.debug("HubSetupManager", "doSetWiFiNetwork", "error", gems);
        }

        JsonObject jsonResponse = BluetoothManager.request(requestString, 90000);
        EventType eventPost = EventType.BTSetWiFiNetwork;
        if (isErrorResponse(jsonResponse, eventPost)) return;

        // Success carries no data; listeners learn only that the hub accepted the request.
        EventManager.publishEvent(eventPost, EventOperation.Complete, new AsyncEventMessage());
    }

    /**
     * Like the other public request methods, this returns at once; the result arrives later as an
     * event published from the new thread.
     */
    public static void getBTNonce() {
        Thread t = new Thread() {
            public void run() {
                HubSetupManager.doGetBTNonce();
            }
        };
        t.setName("BT request - nonce");
        t.start();
    }

    public static void getFwStatus() {
        Thread t = new Thread() {
            public void run() {
                HubSetupManager.doGetFwStatus();
            }
        };
        t.setName("BT request - getSysInfo");
        t.start();
    }

    public static void getHubIP() {
        Thread t = new Thread() {
            public void run() {
                HubSetupManager.doGetHubIP();
            }
        };
        t.setName("BT request - getHubIP");
        t.start();
    }

    public static void getHubLog() {
        Thread t = new Thread() {
            public void run() {
                HubSetupManager.doGetHubLog();
            }
        };
        t.setName("BT request - getHubLog");
        t.start();
    }

    public static void getHubUID() {
        Thread t = new Thread() {
            public void run() {
                HubSetupManager.doGetHubUID();
            }
        };
        t.setName("BT request - getHubUID");
        t.start();
    }

    public static void getRFController() {
        Thread t = new Thread() {
            public void run() {
                HubSetupManager.doGetRFController();
            }
        };
        t.setName("BT request - getRFController");
        t.start();
    }

    public static void getStateDigest(boolean forceFetch) {
        // Copied into a final local so the anonymous Thread subclass can capture it.
        final boolean force_fetch = forceFetch;
        Thread t = new Thread() {
            public void run() {
                HubSetupManager.doGetStateDigest(force_fetch);
            }
        };
        t.setName("BT request - getStateDigest");
        t.start();
    }

    public static void getWiFiNetworks(boolean bForceRescan) {
        final boolean forceRescan = bForceRescan;
        Thread t = new Thread() {
            public void run() {
                HubSetupManager.doGetWiFiNetworks(forceRescan);
            }
        };
        t.setName("BT request - getWiFiNetworks");
        t.start();
    }

    public static void getWiFiState() {
        Thread t = new Thread() {
            public void run() {
                HubSetupManager.doGetWiFiStatus();
            }
        };
        t.setName("BT request - getWiFiNetworkState");
        t.start();
    }

    /**
     * Returns true, after logging to Loggly and publishing an Error for eventPost, when the
     * request failed. A null reply counts as a timeout (E1003). A reply whose "code" is not 200
     * counts as a failure (E1002), and so does a missing or non-integer code, which keeps the
     * default 500.
     */
    private static boolean isErrorResponse(JsonObject jsonResponse, EventType eventPost) {
        if (jsonResponse == null) { // Time out
            Loggly.post(SDKManager.getContext(), "E1003", "BT Request Timeout",
                    eventPost.toString() + " has timed out", "warning");
            EventManager.publishEvent(eventPost, EventOperation.Error,
                    new AsyncEventMessage(new HashMap<String, Object>(), "E1003", "Request Timeout"));
            return true;
        }

        int code = 500;
        try {
            code = jsonResponse.getInt("code");
        }
        catch (Exception e) { }

        if (code == 200) {  // Success
            return false;
        }

        // Error
        Loggly.post(SDKManager.getContext(), "E1002", "BT Request Failed",
                eventPost.toString() + " has failed", "warning");
        EventManager.publishEvent(eventPost, EventOperation.Error,
                new AsyncEventMessage(new HashMap<String, Object>(), "E1002", "Request Failed"));
        return true;
    }

    public static void isHubProvisioned() {
        Thread t = new Thread() {
            public void run() {
                HubSetupManager.doIsHubProvisioned();
            }
        };
        t.setName("BT request - isHubProvisioned");
        t.start();
    }

    /**
     * Setup is only as available as the device's Bluetooth support, which BluetoothManager
     * reports.
     */
    public static boolean isSetupSupportedInMobileDevice() {
        return BluetoothManager.isMobileDeviceBluetoothCapable();
    }

    public static void postHubLog() {
        Thread t = new Thread() {
            public void run() {
                HubSetupManager.doPostHubLog();
            }
        };
        t.setName("BT request - postHubLog");
        t.start();
    }

    public static void setProvision(String discoveryServer, String susChannel) {
        final String srv = discoveryServer;
        final String chl = susChannel;
        Thread t = new Thread() {
            public void run() {
                HubSetupManager.doSetProvision(srv, chl);
            }
        };
        t.setName("BT request - setProvision");
        t.start();
    }

    public static void setWiFiNetwork(WiFiNetwork ntw) {
        final WiFiNetwork wifiNtw = ntw;
        Thread t = new Thread() {
            public void run() {
                HubSetupManager.doSetWiFiNetwork(wifiNtw);
            }
        };
        t.setName("BT request - setWiFiNetworks");
        t.start();
    }
}
