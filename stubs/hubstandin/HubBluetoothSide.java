/*
 * Stand-in for the hub's Bluetooth setup channel (the side of the hub device that a phone pairs
 * with to set up a new hub). It is not the hub: it reads the requests that the app's
 * BluetoothManager writes to its RFCOMM socket (a short header, then a JSON command with an "id")
 * and writes back the JSON reply, from a small data file (stubs/hubstandin/hub-bluetooth.json by
 * default): the hub's UID, the Wi-Fi networks it sees, joining one of them (a wrong password is
 * refused), its Wi-Fi state and IP address, its RF controller, firmware, provisioning and nonce,
 * its state digest, and its log (the commands it received; "harmony.log?create" uploads it).
 *
 * Tests hand it the two ends of the socket (under Robolectric, ShadowBluetoothSocket's output
 * sink and input feeder): new HubBluetoothSide(hubInfo, data).serve(fromApp, toApp).
 */
package hubstandin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HubBluetoothSide {

    public static final String DEFAULT_DATA = "stubs/hubstandin/hub-bluetooth.json";

    private final JsonObject hubInfo;
    private final JsonObject data;
    private final List<JsonObject> received = new CopyOnWriteArrayList<>();
    private JsonObject joined;
    private boolean provisioned;
    private volatile int logUploads;
    private volatile boolean stopped;

    /**
     * @param hubInfo the hub's identity ("uuid", "accountId", "email"), e.g. HubStandIn's hubInfo()
     * @param data    the Bluetooth side's data: networks, ipAddress, rfDevices, firmware, nonce,
     *                provisioned
     */
    public HubBluetoothSide(JsonObject hubInfo, JsonObject data) {
        this.hubInfo = hubInfo;
        this.data = data;
        this.provisioned = data.has("provisioned") && data.get("provisioned").getAsBoolean();
        // a hub set up before is on a network already ("onNetwork": its ssid)
        for (JsonElement e : data.getAsJsonArray("networks")) {
            if (data.has("onNetwork") && e.getAsJsonObject().get("ssid").getAsString().equals(data.get("onNetwork").getAsString())) {
                joined = e.getAsJsonObject();
            }
        }
    }

    public static JsonObject loadData(String path) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /** The commands received so far, in order. */
    public List<JsonObject> received() {
        return received;
    }

    /** The network the hub joined last, or null. */
    public JsonObject joinedNetwork() {
        return joined;
    }

    /** How often the hub was asked to upload its log. */
    public int logUploads() {
        return logUploads;
    }

    /**
     * Serves the channel on its own thread until stop(). A pipe whose writing thread has ended
     * reports an error while it is empty; the channel then waits for the app's next request.
     */
    public Thread serve(final InputStream fromApp, final OutputStream toApp) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!stopped) {
                    try {
                        String request = readRequest(fromApp);
                        if (request == null) {
                            return;
                        }
                        JsonObject command = JsonParser.parseString(request).getAsJsonObject();
                        received.add(command);
                        toApp.write(answer(command).toString().getBytes(StandardCharsets.UTF_8));
                        toApp.flush();
                    } catch (IOException e) {
                        if ("Pipe closed".equals(e.getMessage())) {
                            return;
                        }
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException ie) {
                            return;
                        }
                    }
                }
            }
        }, "hub stand-in bluetooth");
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    public void stop() {
        stopped = true;
    }

    /**
     * One request: 0xff, six header bytes, then the payload length (0b10NNNNNN, or 0b11NNNNNN and
     * a second byte for the lower 8 bits), then the payload. Null at the end of the stream.
     */
    static String readRequest(InputStream in) throws IOException {
        int b;
        do {
            b = in.read();
            if (b < 0) return null;
        } while (b != 0xff);
        for (int i = 0; i < 6; i++) {
            if (in.read() < 0) return null;
        }
        int len = in.read();
        if (len < 0) return null;
        if ((len & 0xC0) == 0xC0) {
            int low = in.read();
            if (low < 0) return null;
            len = ((len & 0x3F) << 8) | low;
        } else {
            len = len & 0x3F;
        }
        byte[] payload = new byte[len];
        int off = 0;
        while (off < len) {
            int n = in.read(payload, off, len - off);
            if (n < 0) return null;
            off += n;
        }
        return new String(payload, StandardCharsets.UTF_8);
    }

    JsonObject answer(JsonObject command) {
        String cmd = command.get("cmd").getAsString();
        JsonObject reply = new JsonObject();
        reply.add("id", command.get("id"));
        JsonElement result;
        switch (cmd) {
            case "connect.ping":
                result = object("uuid", hubInfo.get("uuid").getAsString());
                break;
            case "wifi.networks":
                JsonArray networks = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("networks")) {
                    JsonObject n = e.getAsJsonObject();
                    JsonObject seen = new JsonObject();
                    seen.addProperty("ssid", n.get("ssid").getAsString());
                    seen.add("encryption", n.get("encryption"));
                    seen.add("signal_strength", n.get("signal_strength"));
                    networks.add(seen);
                }
                result = networks;
                break;
            case "wifi.connect":
                if (command.has("data")) {
                    result = join(command.getAsJsonObject("data"));
                    if (result == null) {
                        return error(reply, "401", "unable to join the network");
                    }
                } else {
                    JsonObject state = new JsonObject();
                    state.addProperty("connect_status", joined != null ? "connected" : "disconnected");
                    state.addProperty("ssid", joined != null ? joined.get("ssid").getAsString() : "");
                    state.addProperty("ip_address", joined != null ? data.get("ipAddress").getAsString() : "");
                    result = state;
                }
                break;
            case "rf.info":
                JsonObject rf = new JsonObject();
                rf.add("Devices", data.getAsJsonArray("rfDevices"));
                result = rf;
                break;
            case "setup.firmware?status":
                result = object("currentVersion", data.get("firmware").getAsString());
                break;
            case "setup.account?getProvisionInfo":
                JsonObject info = new JsonObject();
                info.addProperty("authToken", provisioned ? "token-" + hubInfo.get("uuid").getAsString() : "");
                info.addProperty("accountId", provisioned ? hubInfo.get("accountId").getAsString() : "");
                info.addProperty("email", provisioned ? hubInfo.get("email").getAsString() : "");
                info.addProperty("mode", provisioned ? 3 : 2);
                result = info;
                break;
            case "setup.account?provision":
                // the hub takes the account's settings and is provisioned from then on
                provisioned = true;
                result = command.getAsJsonObject("data");
                break;
            case "connect.statedigest?get":
                result = object("hubUpdate", String.valueOf(data.has("newFirmware")));
                break;
            case "harmony.log?create":
                logUploads++;
                result = new JsonObject();
                break;
            case "sys.logread":
                StringBuilder log = new StringBuilder();
                for (JsonObject received : received) {
                    log.append(received.get("cmd").getAsString()).append('\n');
                }
                result = object("log", log.toString());
                break;
            case "bt.nonce":
                result = object("nonce", data.get("nonce").getAsString());
                break;
            default:
                return error(reply, "404", "unknown command " + cmd);
        }
        reply.addProperty("code", 200);
        reply.addProperty("msg", "OK");
        reply.add("data", result);
        return reply;
    }

    /**
     * Joins the named network when the hub sees it and the password matches (an open network takes
     * none); null when it cannot.
     */
    private JsonObject join(JsonObject request) {
        String ssid = request.get("ssid").getAsString();
        String password = request.has("password") ? request.get("password").getAsString() : "";
        for (JsonElement e : data.getAsJsonArray("networks")) {
            JsonObject n = e.getAsJsonObject();
            if (n.get("ssid").getAsString().equals(ssid)) {
                if (!n.get("password").getAsString().equals(password)) {
                    return null;
                }
                joined = n;
                return new JsonObject();
            }
        }
        return null;
    }

    private static JsonObject object(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    private static JsonObject error(JsonObject reply, String code, String msg) {
        reply.addProperty("code", Integer.parseInt(code));
        reply.addProperty("msg", msg);
        return reply;
    }
}
