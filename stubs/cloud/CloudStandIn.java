/*
 * Stand-in for the maker's cloud services (a sign-in service, not rebuilt): a plain HTTP and HTTPS
 * server on 127.0.0.1 that the app's URLs are pointed at in tests and in the start command. It
 * keeps its accounts, hub secrets, discovery entries, app-compatibility answer and pages in a data
 * file (cloud-data.json beside this file) and answers from it:
 *   POST /identity/signin    e-mail + password (JSON) -> account token (access, id, refresh)
 *   POST /identity/token     account refresh token -> new account token
 *   POST /identity/signout   drops the account's tokens
 *   GET  /identity/account   account info for a bearer account token
 *   POST /oauth2/token       the hub token exchange (form: grant_type password with an account
 *                            token, or refresh_token with a hub refresh token)
 *   GET  .../Discovery.svc   the discovery list, its addresses pointing back at this server (the
 *                            entries of secureDiscovery, which the app reaches over https:// and
 *                            wss://, at its HTTPS side)
 *   GET  /appcompat          the app-compatibility answer of the data file, its paths as addresses
 *   POST /logs, /usage       the logging service: keeps the posted events (logEvents, usageEvents)
 *   GET  /setup, /pages/NAME (or /NAME) plain pages; /faq the FAQ entry of a category for a device
 *   GET  /cloudapi/hub/ID/wifi  the address of a hub of the data (Authorization: a hub refresh token)
 *   WSS  /cloudapi/connect   the connect service: a relay that hands the app's frames to the hub
 *                            named by the first frame's hubId (its WebSocket on port 8088 of the
 *                            hub's address) and the hub's frames back
 *   GET  /content/...        the content service (CloudContentSide)
 *   GET  /installer/authorize  installer token (Authorization header) -> the installer's details,
 *                            its access policy as a JSON string; the data's installerRefused if unknown
 * HTTPS uses cloud-standin.p12 (certificate for 127.0.0.1); a client trusts it through
 * cloud-trust.p12 set as the JVM's trust store. The HTTPS side ends TLS itself and hands each
 * connection on: WebSocket upgrades to the relay, everything else to a plain HTTP listener inside.
 * Start: java cloud.CloudStandIn [httpPort [httpsPort]].
 */
package cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

public final class CloudStandIn implements HttpHandler {

    /** The folder of this file, where the data file and the key store are. */
    public static final File HOME = new File(System.getProperty("cloud.standin.home", "stubs/cloud"));
    private static final char[] STORE_PASSWORD = "standin".toCharArray();

    private final JsonObject data;
    private final SecureRandom random = new SecureRandom();
    /** token -> grant; each grant knows its account, kind and expiry */
    private final Map<String, Grant> grants = new ConcurrentHashMap<>();
    /** every request seen, "METHOD path", for a reader of the log */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** the event lists posted to the logging service, each as it came */
    public final List<JsonElement> logEvents = Collections.synchronizedList(new ArrayList<>());
    /** the usage event lists posted to the logging service (LoggingService/SubmitUsageData) */
    public final List<JsonElement> usageEvents = Collections.synchronizedList(new ArrayList<>());
    /** The content service (channel search, lineups, station images): CloudContentSide. */
    public final CloudContentSide content = new CloudContentSide();
    private HttpServer http;
    /** the HTTPS side: TLS ends here, then WebSocket upgrades go to the relay, the rest to inner */
    private SSLServerSocket https;
    private HttpServer inner;

    private static final class Grant {
        final JsonObject account;
        final String kind;
        final long expiresAt;

        Grant(JsonObject account, String kind, long expiresAt) {
            this.account = account;
            this.kind = kind;
            this.expiresAt = expiresAt;
        }
    }

    public CloudStandIn(File dataFile) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        // an installer's hub refresh token is its account's, as the installer service gave it out
        for (JsonElement element : data.getAsJsonArray("installers")) {
            JsonObject policy = element.getAsJsonObject().getAsJsonObject("access_policy");
            JsonObject account = findAccount(element.getAsJsonObject().get("email").getAsString());
            if (account != null) {
                grants.put(policy.get("refresh_token").getAsString(), new Grant(account, "hub-refresh", Long.MAX_VALUE));
            }
        }
    }

    public CloudStandIn() throws IOException {
        this(new File(HOME, "cloud-data.json"));
    }

    /** Starts both listeners on 127.0.0.1; a port of 0 takes a free one. */
    public CloudStandIn start(int httpPort, int httpsPort) throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.createContext("/", this);
        http.start();
        inner = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        inner.createContext("/", ex -> serve(ex, "https://"));
        inner.start();
        https = (SSLServerSocket) serverContext().getServerSocketFactory().createServerSocket(httpsPort, 50, loopback);
        Thread accept = new Thread(this::acceptTls, "cloud-tls");
        accept.setDaemon(true);
        accept.start();
        return this;
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (inner != null) inner.stop(0);
        close(https);
    }

    public String httpBase() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public String httpsBase() {
        return "https://127.0.0.1:" + https.getLocalPort();
    }

    /** host:port of the HTTPS listener, the form the app keeps as a hub's auth base. */
    public String httpsAuthority() {
        return "127.0.0.1:" + https.getLocalPort();
    }

    /** Lets the next use of this account or hub token count as expired. */
    public void expire(String token) {
        Grant grant = grants.get(token);
        if (grant != null) {
            grants.put(token, new Grant(grant.account, grant.kind, 0));
        }
    }

    private static SSLContext serverContext() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(HOME, "cloud-standin.p12"))) {
            store.load(in, STORE_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, STORE_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        serve(ex, "http://");
    }

    /** Answers one request that came on the side of this scheme. */
    private void serve(HttpExchange ex, String scheme) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        requests.add(method + " " + path);
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String base = scheme + ex.getRequestHeaders().getFirst("Host");
            if (path.endsWith("Discovery.svc") || path.endsWith("/discovery")) {
                reply(ex, 200, discovery(base));
            } else if (path.equals("/identity/signin") && method.equals("POST")) {
                signIn(ex, JsonParser.parseString(body).getAsJsonObject());
            } else if (path.equals("/identity/token") && method.equals("POST")) {
                refreshAccount(ex, JsonParser.parseString(body).getAsJsonObject());
            } else if (path.equals("/identity/signout") && method.equals("POST")) {
                signOut(ex, JsonParser.parseString(body).getAsJsonObject());
            } else if (path.equals("/identity/account")) {
                accountInfo(ex);
            } else if (path.equals("/oauth2/token") && method.equals("POST")) {
                hubToken(ex, form(body.isEmpty() ? ex.getRequestURI().getRawQuery() : body));
            } else if (path.equals("/installer/authorize")) {
                authorizeInstaller(ex);
            } else if (path.equals("/logs") && method.equals("POST")) {
                logEvents.add(JsonParser.parseString(body));
                reply(ex, 200, new JsonObject());
            } else if (path.equals("/usage") && method.equals("POST")) {
                usageEvents.add(JsonParser.parseString(body));
                reply(ex, 200, new JsonObject());
            } else if (path.equals("/appcompat")) {
                reply(ex, 200, addresses(data.get("appCompatibility"), base));
            } else if (path.matches("/cloudapi/hub/[^/]+/wifi")) {
                hubAddress(ex, path.split("/")[3]);
            } else if (path.equals("/faq")) {
                faq(ex, form(ex.getRequestURI().getRawQuery()));
            } else if (path.startsWith("/content/")) {
                content.handle(ex, path.substring("/content/".length()));
            } else if (path.equals("/setup")) {
                page(ex, "Hub setup");
            } else if (pages().has(path.replaceFirst("^/(pages/)?", ""))) {
                JsonObject page = pages().getAsJsonObject(path.replaceFirst("^/(pages/)?", ""));
                page(ex, page.get("title").getAsString(), optString(page, "body"));
            } else {
                reply(ex, 404, error("not_found"));
            }
        } catch (RuntimeException e) {
            reply(ex, 400, error("invalid_request"));
        }
    }

    private void authorizeInstaller(HttpExchange ex) throws IOException {
        String token = ex.getRequestHeaders().getFirst("Authorization");
        for (JsonElement element : data.getAsJsonArray("installers")) {
            JsonObject installer = element.getAsJsonObject();
            if (installer.get("token").getAsString().equals(token)) {
                JsonObject details = installer.deepCopy();
                details.remove("token");
                details.addProperty("access_policy", installer.get("access_policy").toString());
                reply(ex, 200, details);
                return;
            }
        }
        reply(ex, 200, data.get("installerRefused"));
    }

    private JsonObject pages() {
        return data.getAsJsonObject("pages");
    }

    private JsonObject discovery(String base) {
        JsonArray items = new JsonArray();
        for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject("discovery").entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("Identifier", entry.getKey());
            item.addProperty("Name", entry.getKey());
            item.addProperty("Address", base + entry.getValue().getAsString());
            items.add(item);
        }
        for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject("secureDiscovery").entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("Identifier", entry.getKey());
            item.addProperty("Name", entry.getKey());
            item.addProperty("Address", httpsBase() + entry.getValue().getAsString());
            items.add(item);
        }
        JsonObject result = new JsonObject();
        result.add("GetJson2UrisResult", items);
        return result;
    }

    private JsonObject findAccount(String email) {
        for (JsonElement element : data.getAsJsonArray("accounts")) {
            JsonObject account = element.getAsJsonObject();
            if (account.get("email").getAsString().equalsIgnoreCase(email)) {
                return account;
            }
        }
        return null;
    }

    private void signIn(HttpExchange ex, JsonObject request) throws IOException {
        String email = optString(request, "email");
        String password = optString(request, "password");
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            reply(ex, 400, error("invalid_request"));
            return;
        }
        JsonObject account = findAccount(email);
        if (account == null) {
            reply(ex, 401, error("account_not_found"));
            return;
        }
        if (!account.get("password").getAsString().equals(password)) {
            reply(ex, 401, error("invalid_credentials"));
            return;
        }
        reply(ex, 200, accountToken(account));
    }

    private JsonObject accountToken(JsonObject account) {
        int seconds = data.get("accountTokenSeconds").getAsInt();
        String access = issue(account, "account-access", seconds);
        String refresh = issue(account, "account-refresh", 0);
        JsonObject token = new JsonObject();
        token.addProperty("access_token", access);
        token.addProperty("refresh_token", refresh);
        token.addProperty("id_token", idToken(account));
        token.addProperty("expires_in", seconds);
        token.addProperty("email", account.get("email").getAsString());
        token.addProperty("email_verified", account.get("emailVerified").getAsBoolean());
        return token;
    }

    /** A readable, unsigned id token: header.claims.signature, base64url like a JWT. */
    private static String idToken(JsonObject account) {
        JsonObject claims = new JsonObject();
        claims.addProperty("sub", account.get("accountId").getAsString());
        claims.addProperty("email", account.get("email").getAsString());
        claims.addProperty("email_verified", account.get("emailVerified").getAsBoolean());
        java.util.Base64.Encoder enc = java.util.Base64.getUrlEncoder().withoutPadding();
        return enc.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + enc.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".";
    }

    private void refreshAccount(HttpExchange ex, JsonObject request) throws IOException {
        Grant grant = valid(optString(request, "refresh_token"), "account-refresh");
        if (grant == null) {
            reply(ex, 401, error("invalid_grant"));
            return;
        }
        reply(ex, 200, accountToken(grant.account));
    }

    private void signOut(HttpExchange ex, JsonObject request) throws IOException {
        Grant grant = grants.get(String.valueOf(optString(request, "access_token")));
        if (grant != null) {
            grants.values().removeIf(g -> g.account == grant.account);
        }
        reply(ex, 200, new JsonObject());
    }

    private void accountInfo(HttpExchange ex) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Grant grant = auth == null ? null : valid(auth.replaceFirst("^Bearer ", ""), "account-access");
        if (grant == null) {
            reply(ex, 401, error("invalid_token"));
            return;
        }
        JsonObject info = new JsonObject();
        info.addProperty("accountId", grant.account.get("accountId").getAsString());
        info.addProperty("email", grant.account.get("email").getAsString());
        info.addProperty("email_verified", grant.account.get("emailVerified").getAsBoolean());
        reply(ex, 200, info);
    }

    /** The hub token exchange: an account token (grant password) or a hub refresh token. */
    private void hubToken(HttpExchange ex, Map<String, String> form) throws IOException {
        String grantType = form.get("grant_type");
        Grant grant;
        if ("password".equals(grantType)) {
            grant = valid(form.get("access_token"), "account-access");
        } else if ("refresh_token".equals(grantType)) {
            grant = valid(form.get("refresh_token"), "hub-refresh");
        } else {
            reply(ex, 400, error("unsupported_grant_type"));
            return;
        }
        if (grant == null) {
            // OAuth 2 (RFC 6749, 5.2): a grant that is not (or no longer) valid is a 400
            reply(ex, 400, error(grantType.equals("password") ? "unauthorized_client" : "invalid_grant"));
            return;
        }
        int seconds = data.get("hubTokenSeconds").getAsInt();
        int refreshIn = data.get("hubRefreshSeconds").getAsInt();
        JsonObject token = new JsonObject();
        token.addProperty("access_token", issue(grant.account, "hub-access", seconds));
        token.addProperty("refresh_token", issue(grant.account, "hub-refresh", 0));
        token.addProperty("token_type", "bearer");
        token.addProperty("expires_in", seconds);
        token.addProperty("logitech_refresh_in", refreshIn);
        token.add("logitech_hubs", grant.account.getAsJsonObject("hubs").deepCopy());
        reply(ex, 200, token);
    }

    private String issue(JsonObject account, String kind, int seconds) {
        byte[] bytes = new byte[18];
        random.nextBytes(bytes);
        String token = java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        long expiresAt = seconds == 0 ? Long.MAX_VALUE : System.currentTimeMillis() + seconds * 1000L;
        grants.put(token, new Grant(account, kind, expiresAt));
        return token;
    }

    private Grant valid(String token, String kind) {
        Grant grant = token == null ? null : grants.get(token);
        if (grant == null || !grant.kind.equals(kind) || grant.expiresAt <= System.currentTimeMillis()) {
            return null;
        }
        return grant;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> map = new HashMap<>();
        if (body == null) {
            return map;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static String optString(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject error(String code) {
        JsonObject error = new JsonObject();
        error.addProperty("error", code);
        return error;
    }

    private static void page(HttpExchange ex, String title) throws IOException {
        page(ex, title, null);
    }

    private static void page(HttpExchange ex, String title, String body) throws IOException {
        String html = "<html><head><title>" + title + "</title></head><body><h1>" + title
                + "</h1>" + (body == null ? "" : body) + "</body></html>";
        send(ex, 200, "text/html; charset=utf-8", html);
    }

    /** A copy of the answer with each path ("/...") as an address on the side it was asked on. */
    private static JsonElement addresses(JsonElement element, String base) {
        if (element.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                copy.add(entry.getKey(), addresses(entry.getValue(), base));
            }
            return copy;
        }
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString() && element.getAsString().startsWith("/")) {
            return new com.google.gson.JsonPrimitive(base + element.getAsString());
        }
        return element;
    }

    /** The FAQ entry of the data for the asked category, for the asked device. */
    private void faq(HttpExchange ex, Map<String, String> query) throws IOException {
        JsonElement entry = data.getAsJsonObject("faq").get(String.valueOf(query.get("category")));
        if (entry == null) {
            reply(ex, 404, error("not_found"));
            return;
        }
        String device = (query.getOrDefault("manufacturer", "") + " " + query.getOrDefault("model", "")).trim();
        send(ex, 200, "text/html; charset=utf-8", "<div><h2>" + device + "</h2><p>" + entry.getAsString() + "</p></div>");
    }

    /** The hub of the data with this remote id (of any account), or null. */
    private JsonObject findHub(String remoteId) {
        for (JsonElement element : data.getAsJsonArray("accounts")) {
            JsonObject hubs = element.getAsJsonObject().getAsJsonObject("hubs");
            if (hubs.has(remoteId)) {
                return hubs.getAsJsonObject(remoteId);
            }
        }
        return null;
    }

    /** GET /cloudapi/hub/ID/wifi: the hub's address, for a hub refresh token of its account. */
    private void hubAddress(HttpExchange ex, String remoteId) throws IOException {
        Grant grant = valid(ex.getRequestHeaders().getFirst("Authorization"), "hub-refresh");
        if (grant == null || !grant.account.getAsJsonObject("hubs").has(remoteId)) {
            reply(ex, 401, error("invalid_token"));
            return;
        }
        JsonObject answer = new JsonObject();
        answer.add("ip", grant.account.getAsJsonObject("hubs").getAsJsonObject(remoteId).get("address"));
        reply(ex, 200, answer);
    }

    private void acceptTls() {
        while (!https.isClosed()) {
            try {
                Socket app = https.accept();
                new Thread(() -> route(app), "cloud-tls-connection").start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    /** Reads the request head of a TLS connection and hands the connection to the relay or to the HTTP listener. */
    private void route(Socket app) {
        try {
            String head = readHead(app.getInputStream());
            if (head == null) {
                close(app);
            } else if (head.toLowerCase(Locale.ROOT).contains("\nupgrade: websocket")) {
                requests.add("WSS " + head.split(" ")[1]);
                relay(app, head);
            } else {
                Socket server = new Socket(InetAddress.getByName("127.0.0.1"), inner.getAddress().getPort());
                server.getOutputStream().write((head + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                pipe(app, server);
                pipe(server, app);
            }
        } catch (IOException | RuntimeException e) {
            close(app);
        }
    }

    /**
     * The connect service: answers the app's WebSocket upgrade, reads the hub's id from the app's
     * first frame, opens the WebSocket of that hub (port 8088 of its address in the data) as its
     * client, and from then on hands the frames of each side to the other as they are.
     */
    private void relay(Socket app, String head) throws IOException {
        OutputStream toApp = app.getOutputStream();
        toApp.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                + "Sec-WebSocket-Accept: " + acceptKey(header(head, "sec-websocket-key")) + "\r\n\r\n")
                .getBytes(StandardCharsets.ISO_8859_1));
        toApp.flush();
        ByteArrayOutputStream first = new ByteArrayOutputStream();
        String hubId = JsonParser.parseString(readFrame(app.getInputStream(), first)).getAsJsonObject()
                .get("hubId").getAsString();
        JsonObject hubData = findHub(hubId);
        if (hubData == null) {
            close(app);
            return;
        }
        String address = hubData.get("address").getAsString();
        Socket hub = new Socket(address, 8088);
        byte[] key = new byte[16];
        random.nextBytes(key);
        hub.getOutputStream().write(("GET /?hubId=" + hubId + " HTTP/1.1\r\nHost: " + address + ":8088\r\n"
                + "Upgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Version: 13\r\nSec-WebSocket-Key: "
                + java.util.Base64.getEncoder().encodeToString(key) + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        String answer = readHead(hub.getInputStream());
        if (answer == null || !answer.startsWith("HTTP/1.1 101")) {
            close(hub);
            close(app);
            return;
        }
        hub.getOutputStream().write(first.toByteArray());
        pipe(app, hub);
        pipe(hub, app);
    }

    /** Reads one frame (kept as it came in raw) and gives its payload as text. */
    private static String readFrame(InputStream in, ByteArrayOutputStream raw) throws IOException {
        byte[] start = in.readNBytes(2);
        raw.write(start);
        long length = start[1] & 0x7f;
        byte[] extended = in.readNBytes(length == 126 ? 2 : length == 127 ? 8 : 0);
        raw.write(extended);
        if (extended.length > 0) {
            length = 0;
            for (byte b : extended) {
                length = (length << 8) | (b & 0xff);
            }
        }
        byte[] mask = in.readNBytes((start[1] & 0x80) != 0 ? 4 : 0);
        byte[] payload = in.readNBytes((int) length);
        raw.write(mask);
        raw.write(payload);
        for (int i = 0; mask.length > 0 && i < payload.length; i++) {
            payload[i] ^= mask[i % 4];
        }
        return new String(payload, StandardCharsets.UTF_8);
    }

    private static String acceptKey(String key) {
        try {
            return java.util.Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String header(String head, String name) {
        for (String line : head.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }

    /** The request or answer head up to its blank line, without it; null at the stream's end. */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            head.write(c);
            String text = head.toString(StandardCharsets.ISO_8859_1);
            if (text.endsWith("\r\n\r\n")) {
                return text.substring(0, text.length() - 4);
            }
        }
        return null;
    }

    /** Copies what one socket receives to the other until either ends, then closes both. */
    private static void pipe(Socket from, Socket to) {
        Thread copy = new Thread(() -> {
            try {
                from.getInputStream().transferTo(to.getOutputStream());
            } catch (IOException ended) {
                // one side closed
            } finally {
                close(from);
                close(to);
            }
        }, "cloud-pipe");
        copy.setDaemon(true);
        copy.start();
    }

    private static void close(java.io.Closeable closeable) {
        try {
            if (closeable != null) closeable.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    static void reply(HttpExchange ex, int status, JsonElement json) throws IOException {
        send(ex, status, "application/json", json.toString());
    }

    static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8480;
        int httpsPort = args.length > 1 ? Integer.parseInt(args[1]) : 8443;
        CloudStandIn cloud = new CloudStandIn().start(httpPort, httpsPort);
        System.out.println("cloud stand-in: " + cloud.httpBase() + " and " + cloud.httpsBase());
    }
}
