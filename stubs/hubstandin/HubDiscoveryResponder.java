/*
 * Part of the hub stand-in (see HubStandIn): answers the app's Wi-Fi discovery probe. The probe is
 * a UDP datagram to port 5224 ("<service type>\n<reply port>[\n<ip>\nstring]"); the hub answers
 * by connecting over TCP to the prober (the datagram's source address) on the reply port and
 * writing its info as "key:value;key:value;...".
 */
package hubstandin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

class HubDiscoveryResponder implements Runnable {

    static final int PROBE_PORT = 5224;
    private static final String SERVICE_TYPE = "_logitech-reverse-bonjour._tcp.local.";

    private final HubStandIn hub;
    private final DatagramSocket socket;

    HubDiscoveryResponder(HubStandIn hub) throws IOException {
        this.hub = hub;
        socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getByName(HubStandIn.ADDRESS), PROBE_PORT));
        Thread t = new Thread(this, "hub stand-in discovery");
        t.setDaemon(true);
        t.start();
    }

    @Override
    public void run() {
        byte[] buf = new byte[1024];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(packet);
                String[] lines = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).split("\n");
                if (lines.length < 2 || !SERVICE_TYPE.equals(lines[0].trim())) {
                    continue;
                }
                reply(packet.getAddress(), Integer.parseInt(lines[1].trim()));
            } catch (IOException | NumberFormatException e) {
                if (!socket.isClosed()) {
                    System.err.println("hub stand-in: discovery probe not answered: " + e);
                }
            }
        }
    }

    private void reply(InetAddress prober, int port) throws IOException {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(prober, port), 2000);
            OutputStream out = s.getOutputStream();
            out.write(hub.discoveryString().getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    void close() {
        socket.close();
    }
}
