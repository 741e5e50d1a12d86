/*
 * Part of the hub stand-in (see HubStandIn): port 8088 on 127.0.0.1, where the hub serves both
 * plain HTTP POSTs ({"id","cmd","params"} -> {"id","code","msg","data"}) and the WebSocket
 * transport (requests {"hubId","timeout","hbus":{"id","cmd","params"}}, replies
 * {"id","code","msg","data"}, events {"type","data"}). Both share the port, so the HTTP request
 * head is read here and an upgrade request continues as a WebSocket (RFC 6455 framing, text
 * frames, ping/pong and close).
 */
package hubstandin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class HubWebServer implements Runnable {

    static final int PORT = 8088;
    private static final String WS_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    private final HubStandIn hub;
    private final ServerSocket server;

    HubWebServer(HubStandIn hub) throws IOException {
        this.hub = hub;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(HubStandIn.ADDRESS), PORT));
        Thread t = new Thread(this, "hub stand-in http/websocket");
        t.setDaemon(true);
        t.start();
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "hub stand-in connection");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    void close() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    private void serve(Socket s) {
        try {
            InputStream in = s.getInputStream();
            String head = readHead(in);
            if (head == null) {
                s.close();
                return;
            }
            String[] lines = head.split("\r\n");
            Map<String, String> headers = new HashMap<>();
            for (int i = 1; i < lines.length; i++) {
                int colon = lines[i].indexOf(':');
                if (colon > 0) {
                    headers.put(lines[i].substring(0, colon).trim().toLowerCase(Locale.ROOT), lines[i].substring(colon + 1).trim());
                }
            }
            if ("websocket".equalsIgnoreCase(headers.get("upgrade"))) {
                new WebSocketClientConnection(s, headers.get("sec-websocket-key")).run();
            } else {
                serveHttp(s, lines[0], headers, in);
            }
        } catch (IOException e) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            head.write(c);
            int n = head.size();
            byte[] b = head.toByteArray();
            if (n >= 4 && b[n - 4] == '\r' && b[n - 3] == '\n' && b[n - 2] == '\r' && b[n - 1] == '\n') {
                return new String(b, 0, n - 4, StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    private void serveHttp(Socket s, String requestLine, Map<String, String> headers, InputStream in) throws IOException {
        int length = headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0;
        byte[] body = in.readNBytes(length);
        int status = 200;
        JsonObject response = new JsonObject();
        if (!requestLine.startsWith("POST ")) {
            status = 405;
        } else {
            if (hub.isBusy()) {
                return;
            }
            try {
                JsonObject request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                JsonElement params = request.get("params");
                HubStandIn.Reply reply = hub.handle("http", request.get("cmd").getAsString(),
                        params != null && params.isJsonObject() ? params.getAsJsonObject() : null);
                while (reply.then != null) {
                    // HTTP has one answer: the request's own, after the progress
                    reply = reply.then.get();
                }
                response.add("id", request.get("id"));
                response.addProperty("code", Integer.parseInt(reply.code));
                response.addProperty("errorCode", reply.code);
                response.addProperty("msg", reply.msg);
                if (reply.data != null) {
                    response.add("data", reply.data);
                }
            } catch (RuntimeException e) {
                status = 400;
            }
        }
        byte[] out = status == 200 ? response.toString().getBytes(StandardCharsets.UTF_8) : new byte[0];
        OutputStream os = s.getOutputStream();
        os.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: application/json; charset=utf-8\r\n"
                + "Content-Length: " + out.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        os.write(out);
        os.flush();
        s.close();
    }

    /** One open WebSocket of the app. */
    private class WebSocketClientConnection implements HubStandIn.EventSink {
        private final Socket socket;
        private final String key;
        private OutputStream out;

        WebSocketClientConnection(Socket socket, String key) {
            this.socket = socket;
            this.key = key;
        }

        void run() throws IOException {
            out = socket.getOutputStream();
            String accept;
            try {
                accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                        .digest((key + WS_GUID).getBytes(StandardCharsets.ISO_8859_1)));
            } catch (NoSuchAlgorithmException e) {
                throw new IOException(e);
            }
            try {
                synchronized (this) {
                    // The connection is the hub's before the client can see it open (a drop then reaches it); events wait for the answer.
                    hub.sinks.add(this);
                    out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                            + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                }
                InputStream in = socket.getInputStream();
                ByteArrayOutputStream message = new ByteArrayOutputStream();
                while (true) {
                    int b0 = in.read();
                    if (b0 == -1) break;
                    int b1 = in.read();
                    boolean fin = (b0 & 0x80) != 0;
                    int opcode = b0 & 0x0f;
                    long len = b1 & 0x7f;
                    if (len == 126) {
                        len = ((in.read() & 0xff) << 8) | (in.read() & 0xff);
                    } else if (len == 127) {
                        len = 0;
                        for (int i = 0; i < 8; i++) len = (len << 8) | (in.read() & 0xff);
                    }
                    byte[] mask = (b1 & 0x80) != 0 ? in.readNBytes(4) : null;
                    byte[] payload = in.readNBytes((int) len);
                    if (mask != null) {
                        for (int i = 0; i < payload.length; i++) payload[i] ^= mask[i % 4];
                    }
                    if (opcode == 8) {
                        send(8, payload);
                        break;
                    } else if (opcode == 9) {
                        send(10, payload);
                    } else if (opcode == 1 || opcode == 0) {
                        message.write(payload);
                        if (fin) {
                            onText(message.toString("UTF-8"));
                            message.reset();
                        }
                    }
                }
            } finally {
                hub.sinks.remove(this);
                socket.close();
            }
        }

        private void onText(String text) throws IOException {
            JsonObject reply = new JsonObject();
            try {
                JsonObject request = JsonParser.parseString(text).getAsJsonObject();
                JsonObject hbus = request.getAsJsonObject("hbus");
                if (hub.isBusy()) {
                    long timeout = request.has("timeout") ? request.get("timeout").getAsLong() : 1;
                    timedOut(hbus.get("id"), timeout * 1000);
                    return;
                }
                HubStandIn.Reply r = hub.handle(hbus);
                for (; r.then != null; r = r.then.get()) {
                    // a progress reply (200.2) first, then the request's own
                    send(1, answer(hbus.get("id"), r).toString().getBytes(StandardCharsets.UTF_8));
                }
                reply = answer(hbus.get("id"), r);
            } catch (RuntimeException e) {
                // not a request the hub can read: answered with code 400 and no id
                reply.addProperty("code", 400);
                reply.addProperty("msg", "Bad request");
            }
            send(1, reply.toString().getBytes(StandardCharsets.UTF_8));
        }

        /** The frame of a reply to the request of that id. */
        private JsonObject answer(JsonElement id, HubStandIn.Reply r) {
            JsonObject reply = new JsonObject();
            reply.add("id", id);
            reply.add("code", JsonParser.parseString(r.code));
            reply.addProperty("msg", r.msg);
            if (r.data != null) {
                reply.add("data", r.data);
            }
            return reply;
        }

        /** Answers with the hub's timeout code once the request's time is up. */
        private void timedOut(JsonElement id, long afterMs) {
            Thread t = new Thread(() -> {
                try {
                    Thread.sleep(afterMs);
                    JsonObject reply = new JsonObject();
                    reply.add("id", id);
                    reply.addProperty("code", 5504);
                    reply.addProperty("msg", "Request timed out");
                    send(1, reply.toString().getBytes(StandardCharsets.UTF_8));
                } catch (InterruptedException | IOException e) {
                    drop();
                }
            }, "hub stand-in timeout");
            t.setDaemon(true);
            t.start();
        }

        @Override
        public void sendRaw(String text) {
            try {
                send(1, text.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                drop();
            }
        }

        @Override
        public void sendEvent(String type, JsonObject data) {
            JsonObject event = new JsonObject();
            event.addProperty("type", type);
            event.add("data", data);
            try {
                send(1, event.toString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                drop();
            }
        }

        private synchronized void send(int opcode, byte[] payload) throws IOException {
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            frame.write(0x80 | opcode);
            if (payload.length < 126) {
                frame.write(payload.length);
            } else if (payload.length < 65536) {
                frame.write(126);
                frame.write(payload.length >> 8);
                frame.write(payload.length);
            } else {
                frame.write(127);
                for (int i = 7; i >= 0; i--) frame.write((int) ((long) payload.length >> (8 * i)));
            }
            frame.write(payload);
            out.write(frame.toByteArray());
            out.flush();
        }

        @Override
        public void drop() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
