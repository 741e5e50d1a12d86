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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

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

    /** A reply: hub status code, message and data object. */
    public static class Reply {
        public final String code;
        public final String msg;
        public final JsonObject data;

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
                // A keyboard report for the running activity's keyboard device.
                return "-1".equals(currentActivity()) ? new Reply("400", "No activity", null) : ok(new JsonObject());
            case "harmony.engine?helpSync":
                return helpSync(str(params, "deviceId"), str(params, "state"), str(params, "value"));
            case "harmony.engine?bluetoothPairing":
                return bluetoothPairing(params);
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
        pairedBluetooth.add(id);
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
        } else if (uri.endsWith("/DeviceList")) {
            data.add("resource", config.getAsJsonObject("userConfig").get("device"));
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

    /**
     * A speaker group request: "group" (members, coordinator first) regroups the speakers, "gVol"
     * and "gMute" set the group's volume and mute; the new now-playing state is announced.
     */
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
        new Thread(() -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                return;
            }
            synchronized (this) {
                contentVersion++;
                stateVersion++;
            }
            publish("connect.stateDigest?notify", digest());
        }).start();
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
        for (JsonElement d : config.getAsJsonObject("userConfig").getAsJsonArray("device")) {
            if (deviceId.equals(str(d.getAsJsonObject(), "id"))) {
                return true;
            }
        }
        return false;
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
