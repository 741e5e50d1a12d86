/*
 * Part of the cloud stand-in (CloudStandIn): the maker's content service, which the hub's config
 * names as its content hosts (channel search, a household's preferences, a device's lineup, a
 * provider's channels, station images). Routes under /content/, answered from cloud-content.json:
 *   GET Country/US/Station;NAME         the stations whose name contains NAME: [{id, shortName}]
 *   GET User;HOUSEHOLD                  {"preferences": the household's preferences}
 *   GET Device;PROFILE                  {"services": {serviceId: {"dialPositions": [...]}}}
 *   GET Service/PROVIDER                {"channels": [{number, station: {id, shortName}}]}
 *   GET station/ID/image;maxX=W;maxY=H  a plain PNG of W x H in a colour of the station
 *   GET image/FILE;maxX=W;maxY=H        a plain PNG of W x H in a colour of the file name
 */
package cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

public final class CloudContentSide {

    /** The content data: stations, users, devices, providers (a test may put its own). */
    public JsonObject data;

    public CloudContentSide() throws IOException {
        data = load(new File(CloudStandIn.HOME, "cloud-content.json"));
    }

    public static JsonObject load(File dataFile) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /** Answers one request of the content service; route is the path after /content/. */
    void handle(HttpExchange ex, String route) throws IOException {
        String[] parts = route.split(";");
        String path = parts[0];
        String key = parts.length > 1 ? parts[1] : "";
        Map<String, String> params = new HashMap<>();
        for (String part : parts) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                params.put(part.substring(0, eq), part.substring(eq + 1));
            }
        }
        JsonObject station = path.startsWith("station/") ? station(path.split("/")[1]) : null;
        JsonElement found = null;
        if (path.startsWith("Country/") && path.endsWith("/Station")) {
            found = search(key);
        } else if (path.equals("User")) {
            found = wrap("preferences", data.getAsJsonObject("users").get(key));
        } else if (path.equals("Device")) {
            found = wrap("services", data.getAsJsonObject("devices").get(key));
        } else if (path.startsWith("Service/")) {
            found = channels(path.substring("Service/".length()));
        } else if (station != null || path.startsWith("image/")) {
            image(ex, path, params);
            return;
        }
        if (found == null) {
            CloudStandIn.send(ex, 404, "text/plain", "no content for " + route);
        } else {
            CloudStandIn.reply(ex, 200, found);
        }
    }

    private JsonObject station(String id) {
        for (JsonElement station : data.getAsJsonArray("stations")) {
            if (station.getAsJsonObject().get("id").getAsString().equals(id)) {
                return station.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject wrap(String name, JsonElement value) {
        if (value == null) {
            return null;
        }
        JsonObject object = new JsonObject();
        object.add(name, value);
        return object;
    }

    /** The stations whose name or short name contains the query, whatever its case. */
    private JsonArray search(String query) {
        JsonArray found = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("stations")) {
            JsonObject station = element.getAsJsonObject();
            String names = station.get("name").getAsString() + " " + station.get("shortName").getAsString();
            if (names.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT))) {
                found.add(summary(station));
            }
        }
        return found;
    }

    private static JsonObject summary(JsonObject station) {
        JsonObject summary = new JsonObject();
        summary.add("id", station.get("id"));
        summary.add("shortName", station.get("shortName"));
        return summary;
    }

    /** A provider's channels, each with its station's id and short name. */
    private JsonObject channels(String providerId) {
        JsonArray lineup = data.getAsJsonObject("providers").getAsJsonArray(providerId);
        if (lineup == null) {
            return null;
        }
        JsonArray channels = new JsonArray();
        for (JsonElement element : lineup) {
            JsonObject channel = new JsonObject();
            channel.add("number", element.getAsJsonObject().get("number"));
            channel.add("station", summary(station(element.getAsJsonObject().get("station").getAsString())));
            channels.add(channel);
        }
        return wrap("channels", channels);
    }

    /** A plain PNG of the size asked (96 x 96 when none is), one colour per station or file. */
    private static void image(HttpExchange ex, String path, Map<String, String> params) throws IOException {
        int width = Integer.parseInt(params.getOrDefault("maxX", "96"));
        int height = Integer.parseInt(params.getOrDefault("maxY", "96"));
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int colour = path.hashCode() & 0xFFFFFF;
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, colour);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.size());
        try (OutputStream out = ex.getResponseBody()) {
            png.writeTo(out);
        }
    }
}
