/*
 * Part of the hub stand-in (see HubStandIn): what the hub answers to the app's settings screens --
 * the sleep timer, the firmware check, update and its progress, the Wi-Fi status and networks,
 * the log upload and the account sync. It is not the hub; it keeps this state from the stand-in's
 * data file (hub-config.json) and changes it as the requests say:
 *   "hub".current_fw_version       the firmware the hub runs
 *   "firmware".newVersion          a newer firmware the hub can fetch (absent or empty: none)
 *   "firmware".canUpdateOta        whether the hub can update over the air (absent: true)
 *   "firmware".totalBytes, .bytesPerPoll   the size of the download and how much of it each
 *                                  status request finds done
 *   "wifi".ssid, .address          the network the hub is on ("wifi".ethernet: the wired address)
 *   "wifi".networks                the networks the hub sees (ssid, signal_strength, encryption,
 *                                  password); joining one needs its password
 */
package hubstandin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class HubSettingsSide {

    private final JsonObject hub;
    private final JsonObject firmware;
    private final JsonObject wifi;
    private int nextTimerId = 1;
    private int timerId = -1;
    private long timerEndsAt;
    private long downloaded = -1;
    private int syncs;
    private int logs;

    HubSettingsSide(JsonObject config) {
        this.hub = config.getAsJsonObject("hub");
        this.firmware = config.has("firmware") ? config.getAsJsonObject("firmware") : new JsonObject();
        this.wifi = config.has("wifi") ? config.getAsJsonObject("wifi") : new JsonObject();
    }

    /** The reply to one request, or null when the command is not one of these. */
    synchronized HubStandIn.Reply handle(String c, JsonObject params) {
        switch (c) {
            case "harmony.engine?setsleeptimer":
                return setSleepTimer(params.has("interval") ? params.get("interval").getAsLong() : -1);
            case "harmony.engine?gettimerinterval": {
                JsonObject data = new JsonObject();
                data.addProperty("interval", sleepSecondsLeft());
                return ok(data);
            }
            case "firmware?check":
                return ok(firmwareCheck());
            case "firmware?update":
                if (newVersion().isEmpty()) {
                    return new HubStandIn.Reply("400", "No firmware update available", null);
                }
                downloaded = 0;
                return ok(new JsonObject());
            case "firmware?status":
                return ok(firmwareStatus());
            case "wifi.status":
                return ok(wifiStatus());
            case "wifi.networks":
                return ok(wifiNetworks());
            case "wifi.connect":
                return joinWifi(params);
            case "harmony.log?create":
                logs++;
                return ok(new JsonObject());
            case "setup.sync":
                syncs++;
                return ok(new JsonObject());
            default:
                return null;
        }
    }

    /** The running sleep timer's id, or -1. */
    public synchronized int sleepTimerId() {
        return sleepSecondsLeft() > 0 ? timerId : -1;
    }

    /** The seconds left on the sleep timer, or -1 when none runs. */
    public synchronized long sleepSecondsLeft() {
        if (timerId == -1) return -1;
        long left = (timerEndsAt - System.currentTimeMillis()) / 1000;
        return left > 0 ? left : -1;
    }

    public synchronized String firmwareVersion() {
        return hub.get("current_fw_version").getAsString();
    }

    public synchronized int syncs() {
        return syncs;
    }

    public synchronized int logs() {
        return logs;
    }

    /** interval in minutes; -1 (or any value below 1) cancels the running timer. */
    private HubStandIn.Reply setSleepTimer(long minutes) {
        JsonObject data = new JsonObject();
        if (minutes > 0) {
            timerId = nextTimerId++;
            timerEndsAt = System.currentTimeMillis() + minutes * 60000L;
        } else {
            timerId = -1;
        }
        data.addProperty("timerId", timerId);
        return ok(data);
    }

    private String newVersion() {
        JsonElement v = firmware.get("newVersion");
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    private JsonObject firmwareCheck() {
        JsonObject data = new JsonObject();
        String newer = newVersion();
        data.addProperty("currentVersion", firmwareVersion());
        data.addProperty("canUpdateOta", !firmware.has("canUpdateOta") || firmware.get("canUpdateOta").getAsBoolean());
        if (newer.isEmpty()) {
            data.addProperty("status", 0);
        } else {
            data.addProperty("status", downloaded >= 0 ? 2 : 1);
            data.addProperty("newVersion", newer);
        }
        return data;
    }

    /** Each status request finds bytesPerPoll more downloaded; the last one installs the update. */
    private JsonObject firmwareStatus() {
        JsonObject data = new JsonObject();
        long total = firmware.has("totalBytes") ? firmware.get("totalBytes").getAsLong() : 1;
        long step = firmware.has("bytesPerPoll") ? firmware.get("bytesPerPoll").getAsLong() : total;
        data.addProperty("stage", 1);
        data.addProperty("expectedStages", 1);
        data.addProperty("totalBytes", total);
        if (downloaded >= 0) {
            downloaded = Math.min(total, downloaded + step);
            if (downloaded >= total) {
                hub.addProperty("current_fw_version", newVersion());
                firmware.addProperty("newVersion", "");
                downloaded = -1;
                data.addProperty("status", 0);
                data.addProperty("bytesDownloaded", total);
            } else {
                data.addProperty("status", 2);
                data.addProperty("bytesDownloaded", downloaded);
            }
        } else {
            data.addProperty("status", 0);
            data.addProperty("bytesDownloaded", 0);
        }
        data.addProperty("currentVersion", firmwareVersion());
        // the hub's other firmware packages (e.g. its remote's "moosehead"), as the data gives them
        data.add("packages", firmware.has("packages") ? firmware.get("packages").deepCopy() : new JsonObject());
        return data;
    }

    private JsonObject wifiStatus() {
        JsonObject data = new JsonObject();
        JsonObject wlan = new JsonObject();
        String ssid = wifi.has("ssid") ? wifi.get("ssid").getAsString() : "";
        wlan.addProperty("status", ssid.isEmpty() ? "inactive" : "active");
        wlan.addProperty("ssid", ssid);
        wlan.addProperty("address", wifi.has("address") ? wifi.get("address").getAsString() : HubStandIn.ADDRESS);
        data.add("wlan", wlan);
        JsonObject eth = new JsonObject();
        String wired = wifi.has("ethernet") ? wifi.get("ethernet").getAsString() : "";
        eth.addProperty("status", wired.isEmpty() ? "inactive" : "active");
        eth.addProperty("address", wired);
        data.add("eth1", eth);
        return data;
    }

    /** Joins the named network the hub sees when the password is its own (open networks need none). */
    private HubStandIn.Reply joinWifi(JsonObject params) {
        String ssid = params.has("ssid") ? params.get("ssid").getAsString() : "";
        String password = params.has("password") && !params.get("password").isJsonNull()
                ? params.get("password").getAsString() : "";
        JsonArray networks = wifi.has("networks") ? wifi.getAsJsonArray("networks") : new JsonArray();
        for (JsonElement e : networks) {
            JsonObject n = e.getAsJsonObject();
            if (!n.get("ssid").getAsString().equals(ssid)) continue;
            boolean open = n.getAsJsonArray("encryption").size() == 0;
            String wanted = n.has("password") ? n.get("password").getAsString() : "";
            if (!open && !wanted.equals(password)) {
                return new HubStandIn.Reply("401", "Wrong password for " + ssid, null);
            }
            wifi.addProperty("ssid", ssid);
            return ok(new JsonObject());
        }
        return new HubStandIn.Reply("404", "No network " + ssid, null);
    }

    /** The network the hub is on now. */
    public synchronized String wifiNetwork() {
        return wifi.has("ssid") ? wifi.get("ssid").getAsString() : "";
    }

    /** The networks the hub sees, one object each, keyed by their order. */
    private JsonObject wifiNetworks() {
        JsonObject data = new JsonObject();
        JsonArray networks = wifi.has("networks") ? wifi.getAsJsonArray("networks") : new JsonArray();
        for (int i = 0; i < networks.size(); i++) {
            JsonObject n = networks.get(i).getAsJsonObject().deepCopy();
            n.remove("password");
            data.add(String.valueOf(i), n);
        }
        return data;
    }

    private static HubStandIn.Reply ok(JsonObject data) {
        return new HubStandIn.Reply("200", "OK", data);
    }
}
