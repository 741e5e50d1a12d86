/*
 * Part of the hub stand-in (see HubStandIn): the XMPP transport on 127.0.0.1:5222. It reads the
 * client's stream header and answers with its own (version 1.0, no features: no TLS, no login), then reads stanzas:
 * <iq><oa xmlns='connect.garnelix.com' mime='CMD'>key=value:key=value</oa></iq> requests are
 * answered with <iq type='result'><oa ... errorcode='200' errorstring='OK'>JSON</oa></iq>, other
 * IQs (e.g. pings) with an empty result; events go out as
 * <message><event xmlns='connect.garnelix.com' type='TYPE'>JSON</event></message>.
 * Plain text handling of the XML, enough for what the app's transport sends.
 */
package hubstandin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class HubXmppServer implements Runnable {

    static final int PORT = 5222;
    private static final Pattern ATTR = Pattern.compile("(\\w+)\\s*=\\s*(['\"])(.*?)\\2", Pattern.DOTALL);

    private final HubStandIn hub;
    private final ServerSocket server;

    HubXmppServer(HubStandIn hub) throws IOException {
        this.hub = hub;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(HubStandIn.ADDRESS), PORT));
        Thread t = new Thread(this, "hub stand-in xmpp");
        t.setDaemon(true);
        t.start();
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> new XmppClient(s).run(), "hub stand-in xmpp connection");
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

    static String attr(String tag, String name) {
        Matcher m = ATTR.matcher(tag);
        while (m.find()) {
            if (m.group(1).equals(name)) {
                return unescape(m.group(3));
            }
        }
        return null;
    }

    /**
     * Only the five predefined XML entities are decoded; XML also decodes numeric character
     * references such as &#60;, which pass through this method unchanged.
     */
    static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;");
    }

    /**
     * The body of an oa element: a JSON object (a request with full JSON data), or
     * "key=value:key=value", where ':' inside a value is written "::" (a JSON value set as such
     * keeps its single colons inside its braces). Values are kept as strings.
     */
    static JsonObject parseBody(String body) {
        if (body.trim().startsWith("{")) {
            try {
                return JsonParser.parseString(body).getAsJsonObject();
            } catch (RuntimeException e) {
                // not JSON after all: read as pairs
            }
        }
        JsonObject params = new JsonObject();
        int i = 0;
        while (i < body.length()) {
            int eq = body.indexOf('=', i);
            if (eq < 0) break;
            String key = body.substring(i, eq);
            StringBuilder value = new StringBuilder();
            int depth = 0;
            int j = eq + 1;
            while (j < body.length()) {
                char c = body.charAt(j);
                if (c == ':' && j + 1 < body.length() && body.charAt(j + 1) == ':') {
                    value.append(':');
                    j += 2;
                    continue;
                }
                if (c == ':' && depth == 0) break;
                depth += c == '{' ? 1 : c == '}' ? -1 : 0;
                value.append(c);
                j++;
            }
            params.addProperty(key, value.toString());
            i = j + 1;
        }
        return params;
    }

    /** One open XMPP stream of the app. */
    private class XmppClient implements HubStandIn.EventSink {
        private final Socket socket;
        private OutputStream out;

        XmppClient(Socket socket) {
            this.socket = socket;
        }

        void run() {
            try {
                out = socket.getOutputStream();
                Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
                StringBuilder buf = new StringBuilder();
                char[] chunk = new char[4096];
                boolean open = false;
                int n;
                while ((n = in.read(chunk)) != -1) {
                    buf.append(chunk, 0, n);
                    if (!open) {
                        int start = buf.indexOf("<stream:stream");
                        int end = start < 0 ? -1 : buf.indexOf(">", start);
                        if (end < 0) continue;
                        buf.delete(0, end + 1);
                        write("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns='jabber:client' "
                                + "xmlns:stream='http://etherx.jabber.org/streams' from='hub.example' id='"
                                + Long.toHexString(System.nanoTime()) + "' version='1.0'><stream:features/>");
                        open = true;
                        hub.sinks.add(this);
                    }
                    if (!stanzas(buf)) break;
                }
            } catch (IOException e) {
                // connection gone
            } finally {
                hub.sinks.remove(this);
                drop();
            }
        }

        /** Handles every complete stanza in buf; false when the client closed its stream. */
        private boolean stanzas(StringBuilder buf) throws IOException {
            while (true) {
                int lt = buf.indexOf("<");
                if (lt < 0) {
                    buf.setLength(0);
                    return true;
                }
                if (buf.indexOf("</stream:stream>", lt) == lt) {
                    write("</stream:stream>");
                    return false;
                }
                int gt = buf.indexOf(">", lt);
                if (gt < 0) return true;
                String head = buf.substring(lt, gt + 1);
                String name = head.substring(1).split("[\\s/>]", 2)[0];
                int end;
                if (head.endsWith("/>")) {
                    end = gt + 1;
                } else {
                    int close = buf.indexOf("</" + name + ">", gt);
                    if (close < 0) return true;
                    end = close + name.length() + 3;
                }
                String stanza = buf.substring(lt, end);
                buf.delete(0, end);
                // Only iq stanzas get a reply here: message and presence stanzas are taken out of
                // the buffer and dropped, with none of the routing or presence handling an XMPP
                // server does.
                if ("iq".equals(name)) {
                    onIq(head, stanza);
                }
            }
        }

        private void onIq(String head, String stanza) throws IOException {
            String id = attr(head, "id");
            int oaStart = stanza.indexOf("<oa");
            if (oaStart < 0) {
                write("<iq type='result' id='" + escape(String.valueOf(id)) + "' from='hub.example'/>");
                return;
            }
            int oaHeadEnd = stanza.indexOf('>', oaStart);
            String oaHead = stanza.substring(oaStart, oaHeadEnd + 1);
            String mime = attr(oaHead, "mime");
            String body = "";
            if (!oaHead.endsWith("/>")) {
                body = stanza.substring(oaHeadEnd + 1, stanza.indexOf("</oa>", oaHeadEnd));
            }
            body = body.startsWith("<![CDATA[") ? body.substring(9, body.lastIndexOf("]]>")) : unescape(body);
            if (hub.isBusy()) {
                return;
            }
            // a progress reply (200.2) first, then the request's own ("then")
            for (HubStandIn.Reply reply = hub.handle("xmpp", mime, parseBody(body)); reply != null;
                    reply = reply.then != null ? reply.then.get() : null) {
                write("<iq type='result' id='" + escape(String.valueOf(id)) + "' from='hub.example' to='guest'>"
                        + "<oa xmlns='connect.garnelix.com' mime='" + escape(mime) + "' errorcode='" + reply.code
                        + "' errorstring='" + escape(reply.msg) + "'>"
                        + (reply.data != null ? "<![CDATA[" + reply.data + "]]>" : "") + "</oa></iq>");
            }
        }

        @Override
        public void sendEvent(String type, JsonObject data) {
            try {
                write("<message from='hub.example' to='guest'><event xmlns='connect.garnelix.com' type='"
                        + escape(type) + "'><![CDATA[" + data + "]]></event></message>");
            } catch (IOException e) {
                drop();
            }
        }

        @Override
        public void sendRaw(String text) {
            try {
                write(text);
            } catch (IOException e) {
                drop();
            }
        }

        private synchronized void write(String xml) throws IOException {
            out.write(xml.getBytes(StandardCharsets.UTF_8));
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
