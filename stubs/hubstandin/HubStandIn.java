/*
 * Stand-in for the hub device (the home-entertainment hub that the app finds and controls).
 * It is not the hub: it listens on 127.0.0.1 only and speaks what the app's SDK sends -- the
 * Wi-Fi discovery probe and reply (UDP 5224 -> TCP back to the prober), HTTP POSTs on port 8088,
 * the WebSocket transport on port 8088 and the XMPP transport on port 5222 -- and answers from a
 * small configuration kept in a data file (stubs/hubstandin/hub-config.json by default), changing
 * its state as the requests say (start/stop activity, power off, automation state, ...).
 *
 * Tests: HubStandIn hub = HubStandIn.start(); ... hub.stop();
 * Standalone: see README ("hub stand-in"), main() below.
 */
package hubstandin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Supplier;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HubStandIn {

    public static final String DEFAULT_CONFIG = "stubs/hubstandin/hub-config.json";
    public static final String ADDRESS = "127.0.0.1";

    /** One request as the stand-in received it. */
    public static class Received {
        public final String transport;
        public final String cmd;
        public final JsonObject params;

        Received(String transport, String cmd, JsonObject params) {
            this.transport = transport;
            this.cmd = cmd;
            this.params = params;
        }

        @Override
        public String toString() {
            return transport + " " + cmd + " " + params;
        }
    }

    /** A reply: hub status code, message and data object; a progress reply has the request's own reply to follow ("then"). */
    public static class Reply {
        public final String code;
        public final String msg;
        public final JsonObject data;
        Supplier<Reply> then;

        Reply(String code, String msg, JsonObject data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
        }
    }

    /** Somewhere events can be pushed (an open WebSocket or XMPP client). */
    interface EventSink {
        void sendEvent(String type, JsonObject data);

        void sendRaw(String text);

        void drop();
    }

    private final JsonObject config;
    private final JsonObject hub;
    private final JsonObject automationState;
    private final List<String> runningActivities = new ArrayList<>();
    private final List<String> pairedBluetooth = new ArrayList<>();
    private final List<Received> received = new CopyOnWriteArrayList<>();
    final List<EventSink> sinks = new CopyOnWriteArrayList<>();
    private String activityId = "-1";
    private int activityStatus = 0;
    private int stateVersion = 1;
    private int contentVersion = 1;
    private volatile boolean busy;
    /** While held, the safety devices that an activity works are not reached (see holdLocks). */
    private volatile boolean locksHeld;
    /** The challenges the hub has given and not yet seen answered, and the tokens shown (see handle(hbus)). */
    private final Set<String> challenges = ConcurrentHashMap.newKeySet();
    private final Set<String> shownTokens = ConcurrentHashMap.newKeySet();
    /** Sleep timer, firmware, Wi-Fi status, log and sync (the settings screens' requests). */
    public final HubSettingsSide settings;

    private HubDiscoveryResponder discovery;
    private HubWebServer web;
    private HubXmppServer xmpp;

    public HubStandIn(JsonObject config) {
        this.config = config;
        this.hub = config.getAsJsonObject("hub");
        this.hub.addProperty("ip", ADDRESS);
        this.automationState = config.has("automationState")
                ? config.getAsJsonObject("automationState") : new JsonObject();
        this.settings = new HubSettingsSide(config);
    }

    public static JsonObject loadConfig(String path) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /** Starts a stand-in with the default data file on all its ports. */
    public static HubStandIn start() throws IOException {
        return start(loadConfig(DEFAULT_CONFIG));
    }

    /**
     * Starts a stand-in with this configuration. The hub's ports are fixed, so while another
     * stand-in on this machine holds them, it waits (up to a minute) for them to be free.
     */
    public static HubStandIn start(JsonObject config) throws IOException {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            HubStandIn standIn = new HubStandIn(config);
            try {
                standIn.discovery = new HubDiscoveryResponder(standIn);
                standIn.web = new HubWebServer(standIn);
                standIn.xmpp = new HubXmppServer(standIn);
                return standIn;
            } catch (java.net.BindException e) {
                standIn.stop();
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ie) {
                    throw e;
                }
            } catch (IOException e) {
                standIn.stop();
                throw e;
            }
        }
    }

    public void stop() {
        dropConnections();
        if (discovery != null) discovery.close();
        if (web != null) web.close();
        if (xmpp != null) xmpp.close();
    }

    /** The hub drops every open WebSocket and XMPP connection at once. */
    public void dropConnections() {
        for (EventSink sink : sinks) {
            sink.drop();
        }
        sinks.clear();
    }

    /**
     * A busy hub (e.g. while it syncs) keeps its connections but completes no request: WebSocket
     * requests are answered with the hub's timeout code 5504 once their timeout (1 s when they
     * give none) has passed, XMPP and HTTP requests get no answer.
     */
    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    boolean isBusy() {
        return busy;
    }

    /** Held, the hub keeps working an activity's safety devices, and reports them reached only once let go. */
    public void holdLocks(boolean held) {
        locksHeld = held;
    }

    /** The hub pushes a text message as it is to every open WebSocket and XMPP connection. */
    public void sendRaw(String text) {
        for (EventSink sink : sinks) {
            sink.sendRaw(text);
        }
    }

    public JsonObject hubInfo() {
        return hub;
    }

    public List<Received> received() {
        return received;
    }

    /** Waits up to timeoutMs for a request whose command ends with cmdSuffix; null if none came. */
    public Received awaitRequest(String cmdSuffix, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            for (Received r : received) {
                if (r.cmd.endsWith(cmdSuffix)) {
                    return r;
                }
            }
            if (System.currentTimeMillis() >= end) {
                return null;
            }
            Thread.sleep(20);
        }
    }

    private String channel;
    private final Map<String, String> deviceChannels = new HashMap<>();

    public synchronized String currentActivity() {
        return activityId;
    }

    /** The fields of the discovery reply and of connect.discoveryinfo?get. */
    String discoveryString() {
        StringBuilder b = new StringBuilder();
        for (String key : hub.keySet()) {
            if (b.length() > 0) b.append(';');
            b.append(key).append(':').append(hub.get(key).getAsString());
        }
        return b.toString();
    }

    /**
     * A WebSocket request (its hbus: id, cmd, params and the app's token). A hub whose data has
     * "tokenRequired" takes it only with a token whose holder has shown the hub's secret (the
     * data's "hubSecret", which the cloud gives out with the hub's token): without a token it is
     * refused with 401.1; a token not shown yet is challenged (401.3 with the hub's challenge
     * "hc"), and the answer (params: "json", the request with hc and the app's "cc", and "cr",
     * its HMAC-SHA1 with the secret, base64url) is checked: a wrong one is refused with 401.4, a
     * right one shows the token and its request is answered as 200.1 (the reply nested in "json").
     */
    Reply handle(JsonObject hbus) {
        JsonElement params = hbus.get("params");
        JsonObject p = params != null && params.isJsonObject() ? params.getAsJsonObject() : null;
        JsonElement token = hbus.get("token");
        if (!config.has("tokenRequired") || !config.get("tokenRequired").getAsBoolean()
                || token != null && shownTokens.contains(token.getAsString())) {
            return handle("websocket", hbus.get("cmd").getAsString(), p);
        }
        if (token == null) {
            return new Reply("401.1", "Unauthorized Token parameter required", null);
        }
        if (p == null || !p.has("cr")) {
            JsonObject challenge = new JsonObject();
            challenge.addProperty("hc", UUID.randomUUID().toString());
            challenges.add(challenge.get("hc").getAsString());
            return new Reply("401.3", "Challenge", challenge);
        }
        String json = p.get("json").getAsString();
        JsonObject asked = JsonParser.parseString(json).getAsJsonObject();
        if (!challenges.remove(asked.get("hc").getAsString()) || !p.get("cr").getAsString().equals(signed(json))) {
            return new Reply("401.4", "Unauthorized challenge failed cr match", null);
        }
        shownTokens.add(token.getAsString());
        Reply reply = handle(asked);
        if (!reply.code.equals("200")) {
            return reply;
        }
        JsonObject body = new JsonObject();
        body.addProperty("body", reply.data == null ? "{}" : reply.data.toString());
        JsonObject outer = new JsonObject();
        outer.addProperty("body", body.toString());
        JsonObject data = new JsonObject();
        data.addProperty("json", outer.toString());
        return new Reply("200.1", reply.msg, data);
    }

    /** The HMAC-SHA1 of the text with the hub's secret, base64url without padding. */
    private String signed(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(config.get("hubSecret").getAsString().getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Handles one request of any transport. */
    Reply handle(String transport, String cmd, JsonObject params) {
        if (params == null) params = new JsonObject();
        received.add(new Received(transport, cmd, params));
        String c = cmd.substring(cmd.lastIndexOf('/') + 1).replace("vnd.logitech.", "");
        switch (c) {
            case "connect.ping":
            case "connect.statedigest?update":
                return ok(new JsonObject());
            case "connect.statedigest?get":
                return ok(digest());
            case "connect.discoveryinfo?get":
                return ok(hub.deepCopy());
            case "pair":
            case "connect.pair": {
                JsonObject data = new JsonObject();
                data.addProperty("serverIdentity", str("uuid"));
                data.addProperty("friendlyName", str("host_name"));
                data.addProperty("hubId", str("hubId"));
                return ok(data);
            }
            case "harmony.system?systeminfo": {
                JsonObject data = new JsonObject();
                data.addProperty("fw_ver", str("current_fw_version"));
                return ok(data);
            }
            case "account?getProvisionInfo":
            case "setup.account?getProvisionInfo": {
                JsonObject data = hub.deepCopy();
                data.addProperty("discoveryServer", str("discoveryServerUri"));
                // a hub with an account is provisioned (mode 3), one without is new (mode 2)
                data.addProperty("mode", str("accountId") == null || str("accountId").isEmpty() ? 2 : 3);
                return ok(data);
            }
            case "deviceinfo?get": {
                // the remotes paired with the hub (data block "pairedRemotes")
                JsonArray remotes = config.has("pairedRemotes") ? config.getAsJsonArray("pairedRemotes").deepCopy() : new JsonArray();
                JsonObject data = new JsonObject();
                data.addProperty("DeviceCount", remotes.size());
                data.add("Devices", remotes);
                return ok(data);
            }
            case "harmony.engine?config":
                return ok(config.getAsJsonObject("userConfig").deepCopy());
            case "proxy.resource?get":
                return resource(params.has("uri") ? params.get("uri").getAsString() : "");
            case "harmony.automation?getState":
                return ok(automationState(params));
            case "harmony.automation?setState":
                return setAutomationState(params.has("state") ? params.getAsJsonObject("state") : params);
            case "harmony.engine?getCurrentActivity": {
                JsonObject data = new JsonObject();
                data.addProperty("result", currentActivity());
                return ok(data);
            }
            case "harmony.engine?holdAction":
                return holdAction(params);
            case "setup.content?getAllMetadata":
                return ok(musicMeta(null));
            case "harmony.engine?changeChannel":
                return params.has("channel") ? changeChannel(str(params, "deviceId"), str(params, "channel")) : changeSpeakers(params);
            case "setup.content?syncChannels":
                return syncChannels(str(params, "deviceId"));
            case "hid.report":
            case "bthid.report":
                // A keyboard report, or a touch pad's cursor report, for the running activity's device.
                return "-1".equals(currentActivity()) ? new Reply("400", "No activity", null) : ok(new JsonObject());
            case "harmony.engine?helpSync":
                return helpSync(str(params, "deviceId"), str(params, "state"), str(params, "value"));
            case "harmony.engine?bluetoothPairing":
                return bluetoothPairing(params);
            case "harmony.engine?bluetoothUnpairing":
                return bluetoothUnpairing(str(params, "deviceId"));
            case "sys.logread":
                return ok(log(params.has("maxlines") ? params.get("maxlines").getAsInt() : 100));
            case "setup.account?updatesla":
                return updateSla(params.getAsJsonObject("data"));
            case "harmony.engine?startippair":
            case "harmony.engine?finishippair":
                return ipPairing(str(params, "uid"), c.endsWith("finishippair") ? params.get("pin") : null);
            case "proxy.resource?put":
                return putDeviceList(params);
            case "harmony.engine?startactivity":
                return runActivity(str(params, "activityId"), !"-1".equals(str(params, "activityId")));
            case "harmony.activityengine?runactivity": {
                String rule = params.has("args") ? str(params.getAsJsonObject("args"), "rule") : "start";
                Reply reply = runActivity(str(params, "activityId"), "start".equalsIgnoreCase(rule));
                if (params.has("channel") && "200".equals(reply.code)) {
                    // a favourite of an activity that was not running: the activity starts tuned to it
                    changeChannel(null, str(params, "channel"));
                }
                return reply;
            }
            default: {
                Reply reply = settings.handle(c, params);
                if (reply != null && c.endsWith("setsleeptimer")) {
                    // A new or cancelled timer changes the hub's state digest.
                    publish("connect.stateDigest?notify", digest());
                }
                return reply != null ? reply : new Reply("404", "Unknown command " + cmd, null);
            }
        }
    }

    private Reply ok(JsonObject data) {
        return new Reply("200", "OK", data);
    }

    /**
     * Pairs a Bluetooth device of the data file's "bluetooth" list: one with a PIN asks for it
     * (402) until it is given with the request; a wrong PIN or a device not in the list fails (401).
     */
    private Reply bluetoothPairing(JsonObject params) {
        String id = str(params, "deviceId");
        JsonObject devices = config.has("bluetooth") ? config.getAsJsonObject("bluetooth") : new JsonObject();
        if (!devices.has(id)) {
            return new Reply("401", "Pairing failed", null);
        }
        JsonObject device = devices.getAsJsonObject(id);
        if (device.has("pin") && !pairedBluetooth.contains(id)) {
            if (!params.has("pin")) {
                return new Reply("402", "PIN required", null);
            }
            if (!device.get("pin").getAsString().equals(str(params, "pin"))) {
                return new Reply("401", "Wrong PIN", null);
            }
        }
        if (!pairedBluetooth.contains(id)) {
            pairedBluetooth.add(id);
        }
        return ok(new JsonObject());
    }

    /** Unpairs a Bluetooth device of the data file's "bluetooth" list; another one fails (401). */
    private synchronized Reply bluetoothUnpairing(String id) {
        if (id == null || !config.has("bluetooth") || !config.getAsJsonObject("bluetooth").has(id)) {
            return new Reply("401", "Unpairing failed", null);
        }
        pairedBluetooth.remove(id);
        return ok(new JsonObject());
    }

    /** The hub's log: the last commands it received, one a line (as its Bluetooth side gives it). */
    private JsonObject log(int maxLines) {
        StringBuilder log = new StringBuilder();
        for (Received r : received.subList(Math.max(0, received.size() - maxLines), received.size())) {
            log.append(r.cmd).append('\n');
        }
        JsonObject data = new JsonObject();
        data.addProperty("log", log.toString());
        return data;
    }

    /**
     * The account accepts the licence of the date given: the config's "sla" keeps it, and the new
     * config version tells the app to read the config again.
     */
    private Reply updateSla(JsonObject data) {
        if (data == null || !data.has("accountProperties")) {
            return new Reply("400", "No account properties", null);
        }
        synchronized (this) {
            JsonObject userConfig = config.getAsJsonObject("userConfig");
            JsonObject sla = userConfig.has("sla") ? userConfig.getAsJsonObject("sla") : new JsonObject();
            sla.addProperty("latestSLAAccepted", true);
            sla.add("latestSLAAcceptedDate", data.getAsJsonObject("accountProperties").get("LatestSLAAcceptedDate"));
            userConfig.add("sla", sla);
            config.addProperty("configVersion", config.get("configVersion").getAsInt() + 1);
            stateVersion++;
        }
        publish("connect.stateDigest?notify", digest());
        return ok(new JsonObject());
    }

    /** The data's "ipDevices" entry of an IP-controlled device, or null. */
    private JsonObject ipDevice(String deviceId) {
        JsonObject devices = config.has("ipDevices") ? config.getAsJsonObject("ipDevices") : new JsonObject();
        JsonObject d = device(deviceId);
        return d != null && devices.has(deviceId) && (d.get("Transport").getAsInt() & 64) != 0
                ? devices.getAsJsonObject(deviceId) : null;
    }

    /**
     * A command to an IP device that the hub cannot send: one out of reach (593), or one that
     * needs a PIN and is not paired (401); null when it can be sent.
     */
    private synchronized Reply ipRefusal(String deviceId) {
        JsonObject ip = ipDevice(deviceId);
        JsonObject data = new JsonObject();
        data.addProperty("deviceId", deviceId);
        if (ip != null && ip.has("reachable") && !ip.get("reachable").getAsBoolean()) {
            return new Reply("593", "Device not reachable", data);
        }
        if (ip != null && ip.has("pin") && !(ip.has("paired") && ip.get("paired").getAsBoolean())) {
            return new Reply("401", "Device not paired", data);
        }
        return null;
    }

    /**
     * IP pairing of the device whose uuid is given: without a PIN it starts (the device shows its
     * PIN), with one it ends, paired when the PIN is the data's and refused (607) otherwise.
     */
    private synchronized Reply ipPairing(String uid, JsonElement pin) {
        String deviceId = null;
        for (JsonElement d : config.getAsJsonObject("userConfig").getAsJsonArray("device")) {
            if (uid != null && uid.equals(str(d.getAsJsonObject(), "uuid"))) {
                deviceId = str(d.getAsJsonObject(), "id");
            }
        }
        JsonObject ip = deviceId == null ? null : ipDevice(deviceId);
        if (ip == null) {
            return new Reply("404", "Unknown device " + uid, null);
        }
        if (pin != null) {
            if (!pin.equals(ip.get("pin"))) {
                return new Reply("607", "Pairing failed", null);
            }
            ip.addProperty("paired", true);
        }
        return ok(new JsonObject());
    }

    /**
     * The device list sent back (proxy.resource?put): each device keeps its new Transport, and the
     * new config version tells the app to read the config again.
     */
    private synchronized Reply putDeviceList(JsonObject params) {
        JsonElement resource = params.get("resource");
        if (resource == null) {
            return new Reply("400", "No resource", null);
        }
        JsonObject list = resource.isJsonObject() ? resource.getAsJsonObject()
                : JsonParser.parseString(resource.getAsString()).getAsJsonObject();
        for (JsonElement entry : list.getAsJsonArray("DevicesWithFeatures")) {
            JsonObject sent = entry.getAsJsonObject().getAsJsonObject("Device");
            JsonObject device = device(sent.get("Id-").getAsString());
            if (device != null && sent.has("Transport")) {
                device.add("Transport", sent.get("Transport"));
            }
        }
        config.addProperty("configVersion", config.get("configVersion").getAsInt() + 1);
        stateVersion++;
        publish("connect.stateDigest?notify", digest());
        return ok(new JsonObject());
    }

    private String str(String key) {
        return str(hub, key);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private Reply resource(String uri) {
        JsonObject data = new JsonObject();
        if (uri.startsWith("dynamite://HomeAutomationService/Config")) {
            data.addProperty("resource", config.getAsJsonObject("haConfig").toString());
        } else if (uri.endsWith("/CapabilityList")) {
            JsonObject capabilities = new JsonObject();
            capabilities.add("Capabilities", config.has("capabilities") ? config.get("capabilities") : new JsonArray());
            data.add("resource", capabilities);
        } else if (uri.endsWith("/InstallerInfo")) {
            // the installer who set the hub up (data block "installer"); without one the hub has
            // nothing to give (204), which the app reads as no installer
            if (!config.has("installer")) {
                return new Reply("204", "No installer", null);
            }
            data.add("resource", config.get("installer"));
        } else if (uri.endsWith("/DeviceList")) {
            // each device's id, name and control method (Transport: 64 marks it as IP-controlled)
            JsonArray devices = new JsonArray();
            for (JsonElement d : config.getAsJsonObject("userConfig").getAsJsonArray("device")) {
                JsonObject device = new JsonObject();
                device.addProperty("Id-", d.getAsJsonObject().get("id").getAsInt());
                device.add("Name", d.getAsJsonObject().get("label"));
                device.add("Transport", d.getAsJsonObject().get("Transport"));
                JsonObject entry = new JsonObject();
                entry.add("Device", device);
                devices.add(entry);
            }
            JsonObject list = new JsonObject();
            list.add("DevicesWithFeatures", devices);
            data.add("resource", list);
        } else if (uri.startsWith("content://1.0/") && config.has("contentResources")
                && config.getAsJsonObject("contentResources").has(uri.substring(14))) {
            // a household's or an IP device's favourites (data block "contentResources"), as text
            data.addProperty("resource", config.getAsJsonObject("contentResources").get(uri.substring(14)).toString());
        } else {
            return new Reply("404", "No resource " + uri, null);
        }
        return ok(data);
    }

    private synchronized JsonObject automationState(JsonObject params) {
        if (!params.has("deviceIds")) {
            return automationState.deepCopy();
        }
        JsonObject states = new JsonObject();
        for (JsonElement id : params.getAsJsonArray("deviceIds")) {
            if (automationState.has(id.getAsString())) {
                states.add(id.getAsString(), automationState.get(id.getAsString()).deepCopy());
            }
        }
        return states;
    }

    private Reply setAutomationState(JsonObject changes) {
        JsonObject changed = new JsonObject();
        synchronized (this) {
            for (String id : changes.keySet()) {
                if (!automationState.has(id)) {
                    return new Reply("404", "Unknown device " + id, null);
                }
                JsonObject state = automationState.getAsJsonObject(id);
                JsonObject change = changes.getAsJsonObject(id);
                for (String key : change.keySet()) {
                    state.add(key, change.get(key));
                }
                changed.add(id, state.deepCopy());
            }
            stateVersion++;
        }
        publish("automation.state?notify", changed);
        return ok(new JsonObject());
    }

    private Reply holdAction(JsonObject params) {
        String action = str(params, "action");
        try {
            JsonObject a = JsonParser.parseString(action).getAsJsonObject();
            if (a.has("sequenceId")) {
                return hasSequence(str(a, "sequenceId")) ? ok(new JsonObject())
                        : new Reply("404", "Unknown sequence " + str(a, "sequenceId"), null);
            }
            String deviceId = str(a, "deviceId");
            if (deviceId == null || !hasDevice(deviceId)) {
                return new Reply("404", "Unknown device " + deviceId, null);
            }
            Reply refused = ipRefusal(deviceId);
            if (refused != null) {
                return refused;
            }
            String command = str(a, "command");
            JsonObject speaker = speaker(deviceId);
            if (speaker != null && "press".equals(str(params, "status"))
                    && ("Play".equals(command) || "Pause".equals(command))) {
                synchronized (this) {
                    speaker.addProperty("status", "Play".equals(command) ? "play" : "pause");
                }
                publish("harmonyengine.metadata?notify", musicMeta(deviceId));
            }
        } catch (RuntimeException e) {
            return new Reply("400", "Bad action " + action, null);
        }
        return ok(new JsonObject());
    }

    /** The now-playing entry of a speaker (data file "musicMeta"), or null. */
    private synchronized JsonObject speaker(String deviceId) {
        if (!config.has("musicMeta")) {
            return null;
        }
        for (JsonElement m : config.getAsJsonArray("musicMeta")) {
            if (deviceId.equals(str(m.getAsJsonObject(), "deviceId"))) {
                return m.getAsJsonObject();
            }
        }
        return null;
    }

    /** {"musicMeta": [...]} with every speaker, or only deviceId's. */
    private synchronized JsonObject musicMeta(String deviceId) {
        JsonArray list = new JsonArray();
        if (config.has("musicMeta")) {
            for (JsonElement m : config.getAsJsonArray("musicMeta")) {
                if (deviceId == null || deviceId.equals(str(m.getAsJsonObject(), "deviceId"))) {
                    list.add(m.deepCopy());
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("musicMeta", list);
        return data;
    }

    /** A favourite channel tuned on the device named, or else on the running activity. */
    private synchronized Reply changeChannel(String deviceId, String channel) {
        if (deviceId != null) {
            if (!hasDevice(deviceId)) {
                return new Reply("404", "Unknown device " + deviceId, null);
            }
            deviceChannels.put(deviceId, channel);
            return ok(new JsonObject());
        }
        if (channel == null || "-1".equals(activityId)) {
            return new Reply("400", "No activity to tune", null);
        }
        this.channel = channel;
        return ok(new JsonObject());
    }

    public synchronized String channel() {
        return channel;
    }

    /** The channel last tuned on a device from its own screen, or null. */
    public synchronized String channel(String deviceId) {
        return deviceChannels.get(deviceId);
    }

    /**
     * A speaker's favourites read anew: the hub answers at once and, when the sync is done, tells
     * the app through a new content version in its state digest.
     */
    private Reply syncChannels(String deviceId) {
        if (deviceId == null || !hasDevice(deviceId)) {
            return new Reply("404", "Unknown device " + deviceId, null);
        }
        later(() -> {
            synchronized (this) {
                contentVersion++;
                stateVersion++;
            }
            publish("connect.stateDigest?notify", digest());
        });
        return ok(new JsonObject());
    }

    /** Fix It: the hub takes the device's power or input as the value given (Power or Input). */
    private synchronized Reply helpSync(String deviceId, String state, String value) {
        if (deviceId == null || !hasDevice(deviceId) || state == null) {
            return new Reply("404", "Unknown device " + deviceId, null);
        }
        for (JsonElement a : config.getAsJsonObject("userConfig").getAsJsonArray("activity")) {
            JsonObject fixit = a.getAsJsonObject().getAsJsonObject("fixit");
            if (fixit != null && fixit.has(deviceId) && value != null) {
                fixit.getAsJsonObject(deviceId).addProperty(state, value);
            }
        }
        return ok(new JsonObject());
    }

    /**
     * A speaker group request: "group" (members, coordinator first) regroups the speakers, "gVol"
     * and "gMute" set the group's volume and mute; the new now-playing state is announced.
     */
    private Reply changeSpeakers(JsonObject params) {
        String deviceId = str(params, "deviceId");
        JsonObject coordinator = deviceId == null ? null : speaker(deviceId);
        if (coordinator == null) {
            return new Reply("404", "Unknown speaker " + deviceId, null);
        }
        synchronized (this) {
            if (params.has("group")) {
                JsonArray group = params.getAsJsonArray("group");
                for (JsonElement member : group) {
                    JsonObject m = speaker(str(member.getAsJsonObject(), "id"));
                    if (m != null) {
                        m.add("group", group.deepCopy());
                        m.addProperty("coord", m == coordinator);
                    }
                }
            }
            // the request's gVol and gMute, reported as the group's groupVolume and groupMute
            if (params.has("gVol")) {
                coordinator.add("groupVolume", params.get("gVol"));
            }
            if (params.has("gMute")) {
                coordinator.add("groupMute", params.get("gMute"));
            }
        }
        publish("harmonyengine.metadata?notify", musicMeta(null));
        return ok(new JsonObject());
    }

    private boolean hasSequence(String sequenceId) {
        for (JsonElement q : config.getAsJsonObject("userConfig").getAsJsonArray("sequence")) {
            if (q.getAsJsonObject().get("id").getAsString().equals(sequenceId)) {
                return true;
            }
        }
        return false;
    }

    private boolean hasDevice(String deviceId) {
        return device(deviceId) != null;
    }

    /** The device of the configuration with this id, or null. */
    private JsonObject device(String deviceId) {
        for (JsonElement d : config.getAsJsonObject("userConfig").getAsJsonArray("device")) {
            if (deviceId.equals(str(d.getAsJsonObject(), "id"))) {
                return d.getAsJsonObject();
            }
        }
        return null;
    }

    private boolean hasActivity(String id) {
        for (JsonElement a : config.getAsJsonObject("userConfig").getAsJsonArray("activity")) {
            if (id.equals(str(a.getAsJsonObject(), "id"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts (start=true) or ends an activity; activity "-1" or ending the current one is power
     * off. The change is announced as starting/stopping and then done, through state digest
     * events, and the request is answered once the change is done.
     */
    private Reply runActivity(String id, boolean start) {
        JsonObject scenes = config.getAsJsonObject("haConfig").getAsJsonObject("scenes2");
        if (id != null && scenes != null && scenes.has(id)) {
            JsonObject states = scenes.getAsJsonObject(id).getAsJsonObject("states");
            return setAutomationState(states != null ? states : new JsonObject());
        }
        if (id == null || (!"-1".equals(id) && !hasActivity(id))) {
            return new Reply("404", "Unknown activity " + id, null);
        }
        String unpaired = start ? unpairedBluetooth(id) : null;
        if (unpaired != null) {
            // The activity starts all the same; the answer first tells the app which of its
            // Bluetooth devices is to be paired.
            later(() -> changeActivity(id, true));
            JsonObject data = new JsonObject();
            data.addProperty("deviceId", unpaired);
            return new Reply("401", "Bluetooth device not paired", data);
        }
        JsonObject safety = config.has("safetyDevices") ? config.getAsJsonObject("safetyDevices") : new JsonObject();
        if (safety.has(id)) {
            // The hub accepts the request (200.2), naming the safety devices (the data's
            // "safetyDevices" of the activity) whose state the app is to watch, then does it,
            // and reports their state (automation.state?notify) as it works them (status 1), then
            // once it has reached them, 3 s on (and not while they are held, see holdLocks).
            JsonObject data = new JsonObject();
            data.add("haState", safety.get(id));
            JsonObject watched = new JsonObject();
            watched.add("deviceIds", safety.get(id));
            Reply accepted = new Reply("200.2", "Accepted", data);
            accepted.then = () -> {
                JsonObject working = automationState(watched);
                working.keySet().forEach(lock -> working.getAsJsonObject(lock).addProperty("status", 1));
                publish("automation.state?notify", working);
                later(3000, () -> {
                    while (locksHeld) {
                        LockSupport.parkNanos(20_000_000);
                    }
                    publish("automation.state?notify", automationState(watched));
                });
                return changeActivity(id, start);
            };
            return accepted;
        }
        return changeActivity(id, start);
    }

    /** A device of the activity (its fixit list) in the data's "bluetooth" list and not paired. */
    private synchronized String unpairedBluetooth(String activityId) {
        JsonObject devices = config.has("bluetooth") ? config.getAsJsonObject("bluetooth") : new JsonObject();
        for (JsonElement a : config.getAsJsonObject("userConfig").getAsJsonArray("activity")) {
            JsonObject fixit = a.getAsJsonObject().getAsJsonObject("fixit");
            if (activityId.equals(str(a.getAsJsonObject(), "id")) && fixit != null) {
                for (String deviceId : fixit.keySet()) {
                    if (devices.has(deviceId) && !pairedBluetooth.contains(deviceId)) {
                        return deviceId;
                    }
                }
            }
        }
        return null;
    }

    /** Runs the task on its own thread a moment after the current request is answered. */
    private static void later(Runnable task) {
        later(300, task);
    }

    /** Runs the task on its own thread ms milliseconds on. */
    private static void later(long ms, Runnable task) {
        Thread t = new Thread(() -> {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                return;
            }
            task.run();
        }, "hub stand-in");
        t.setDaemon(true);
        t.start();
    }

    private Reply changeActivity(String id, boolean start) {
        synchronized (this) {
            activityStatus = start ? 1 : 3;
            if (start) activityId = id;
            stateVersion++;
        }
        publish("connect.stateDigest?notify", digest());
        synchronized (this) {
            if (start) {
                runningActivities.clear();
                runningActivities.add(id);
                activityStatus = 2;
            } else {
                runningActivities.remove(id);
                if ("-1".equals(id) || id.equals(activityId)) {
                    runningActivities.clear();
                }
                activityId = runningActivities.isEmpty() ? "-1" : runningActivities.get(0);
                activityStatus = 0;
            }
            stateVersion++;
        }
        JsonObject done = digest();
        publish("connect.stateDigest?notify", done);
        JsonObject finished = new JsonObject();
        finished.addProperty("activityId", currentActivity());
        publish("harmony.engine?startActivityFinished", finished);
        return ok(done);
    }

    synchronized JsonObject digest() {
        JsonObject d = new JsonObject();
        d.addProperty("activityId", activityId);
        d.addProperty("activityStatus", activityStatus);
        d.addProperty("runningActivityList", String.join(",", runningActivities));
        d.addProperty("configVersion", config.get("configVersion").getAsInt());
        d.addProperty("stateVersion", stateVersion);
        d.addProperty("contentVersion", contentVersion);
        d.addProperty("syncStatus", 0);
        d.addProperty("sleepTimerId", settings.sleepTimerId());
        d.addProperty("hubSwVersion", str("current_fw_version"));
        return d;
    }

    private void publish(String type, JsonObject data) {
        for (EventSink sink : sinks) {
            sink.sendEvent(type, data);
        }
    }

    /**
     * Runs the stand-in until the process ends. Arguments: [data file] (default
     * stubs/hubstandin/hub-config.json), run from the project root.
     */
    public static void main(String[] args) throws Exception {
        HubStandIn standIn = start(loadConfig(args.length > 0 ? args[0] : DEFAULT_CONFIG));
        System.out.println("Hub stand-in \"" + standIn.str("host_name") + "\" on " + ADDRESS
                + ": discovery UDP " + HubDiscoveryResponder.PROBE_PORT + ", HTTP/WebSocket "
                + HubWebServer.PORT + ", XMPP " + HubXmppServer.PORT + ". Ctrl-C stops it.");
        Runtime.getRuntime().addShutdownHook(new Thread(standIn::stop));
        Thread.currentThread().join();
    }
}
