/*
 * Finds hubs on the local Wi-Fi network by sending UDP probes and accepting TCP replies to them.
 * init binds a TCP server socket on DISCOVERY_SERVER_PORT and, only if that works, starts two
 * daemon threads. One thread sends a probe every PROBEREQUEST ms. The probe goes to the global and
 * subnet broadcast addresses, or to a single configured address. The other thread accepts
 * connections, parses each reply into a key/value map, filters it and reports it to the observer.
 * The threads share the server socket and two volatile cancel flags, and stopDiscovery sets the
 * flags and closes the socket to end them.
 */
package com.garnelix.harmonyhub.sdk.core.discovery;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.garnelix.harmonyhub.sdk.DiscoveryConfig;
import com.garnelix.harmonyhub.sdk.HubInfo;
import com.garnelix.harmonyhub.sdk.IDiscoveryObserver;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.Loggly;
import com.garnelix.harmonyhub.sdk.SDKManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class WiFiDiscovery extends BaseDiscovery {
    /**
     * Period in ms between probes. The constructor also copies it into the default DiscoveryConfig
     * iteration interval.
     */
    private static final long PROBEREQUEST = 3000L;
    private static final String OPENAPI_REV_SERVICETYPE = "_logitech-reverse-bonjour._tcp.local.";
    private static final int DISCOVERY_PROBE_SERVER_PORT = 5224;
    private static final int DISCOVERY_SERVER_PORT = 5446;
    private static final String MULTICAST_ADDR = "224.0.0.1";
    /**
     * Preference (in "pref:HarmonySetup") holding the one address the discovery probe is sent
     * to instead of the broadcast addresses; unset means broadcast.
     */
    public static final String PREF_PROBE_ADDRESS = "pref:DiscoveryProbeAddress";
    /**
     * Allowed values per reply key, read by filterHub on the response thread. Null means every hub
     * is accepted.
     */
    Map<String, ArrayList<String>> filter;
    /**
     * Lets the E0011 warning be posted once per run of failures rather than on every probe.
     */
    private boolean hasBroadcastAddress = true;
    /**
     * Lets an accept timeout be logged once until a successful read resets it.
     */
    private boolean hasSocketTimeoutException = false;
    /**
     * Volatile because they are written by stop calls on the caller's thread and read by the loops
     * on the worker threads.
     */
    private volatile boolean probeCancelFlag;
    /**
     * Subnet broadcast address of the last matching interface, or the multicast address once the
     * fallback has been taken. Rewritten on each probe.
     */
    private InetAddress groupAddr;
    private String iPAddress;
    private volatile boolean responseCancelFlag;
    private Thread responseThread;
    private ServerSocket serverSocket;
    /**
     * Probe loop: sends, then sleeps, so the first probe leaves at once. An interrupt only logs
     * and does not end the loop; only probeCancelFlag does.
     */
    Runnable mSendProbeRunnable = new Runnable() {
        @Override
        public void run() {
            while (!probeCancelFlag) {
                sendProbeRequest();
                try {
                    Thread.sleep(PROBEREQUEST);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Accept loop: an empty map (timeout, error or empty reply) is skipped, and every non-empty
     * reply that passes filterHub becomes a HubInfo for the observer.
     */
    final Runnable mResponseRunnable = new Runnable() {
        public void run() {
            while (!responseCancelFlag) {
                Map<String, Object> hubInfo = getProbeResponse();
                if ((!hubInfo.isEmpty()) && filterHub(hubInfo)) {
                    discObserver.onItemFound(new HubInfo(hubInfo));
                }
            }
        }
    };
    private InetAddress globalBrdcstAddr;
    private InetAddress multicastAddr;

    public WiFiDiscovery() {
        attributes = new HashMap<>();
        attributes.put("DiscoveryType", "Wi-Fi");
        attributes.put("SupportedTransport", "100,101,102");
        attributes.put("Protocol", "UDP");
        attributes.put("DiscoveryLatency", 3000);
        discConfig = new DiscoveryConfig();
        discConfig.iterationInterval = PROBEREQUEST;
    }

    /**
     * Accepts one connection and parses a single read of at most 1024 bytes as "key:value" pairs
     * split on ';', decoded with the platform charset. Extra ':' pieces are rejoined into the
     * value, so "ip:fe80::1" splits into ["ip","fe80","","1"] and is stored as ip -> "fe80::1". A
     * pair without a value, such as "a:", stores "". A later duplicate key overwrites an earlier
     * one.
     */
    private Map<String, Object> getProbeResponse() {
        Map<String, Object> hubInfo = new HashMap<>();
        try {
            // With a timeout of 0, accept blocks until a hub connects or the socket is closed by
            // stopProbeResponse.
            Socket sock = serverSocket.accept();
            try {
                try {
                    InputStream sockStream = sock.getInputStream();
                    int bytesToRead = 1024;
                    byte[] buf = new byte[bytesToRead];
                    int bytesRead = sockStream.read(buf, 0, bytesToRead);
                    if (bytesRead > 0) {
                        String str = new String(buf, 0, bytesRead);
                        String[] keyValuePairs = str.split(";");
                        String[] keyValue = null;
                        for (int i = 0; i < keyValuePairs.length; i++) {
                            String keyValuePair = keyValuePairs[i];
                            keyValue = keyValuePair.split(":");
                            if (keyValue.length > 2) {
                                for (int j = 2; j < keyValue.length; j++) {
                                    keyValue[1] += ":" + keyValue[j];
                                }
                            }
                            if (keyValue.length < 2) {
                                hubInfo.put(keyValue[0], "");
                            } else {
                                hubInfo.put(keyValue[0], keyValue[1]);
                            }
                        }
                    }
                    hasSocketTimeoutException = false;
                } catch (Exception e) {
                    Logger.error("WiFiDiscovery", "getProbeResponse", "Socket read Exception=" + e.getMessage(), e);
                }
            } finally {
                // The connection is closed even when the read or parse throws, so each reply uses
                // exactly one connection.
                sock.close();
            }
        } catch (SocketTimeoutException e1) {
            if (!hasSocketTimeoutException) {
                Logger.debug("WiFiDiscovery", "getProbeResponse", "Socket.accept  SocketTimeoutException=" + e1.getMessage());
                hasSocketTimeoutException = true;
            }
            return hubInfo;
        } catch (Exception e2) {
            // Closing the socket during a stop makes accept throw. Because the cancel flag is set
            // first, that expected error is not logged.
            if (!responseCancelFlag) {
                Logger.error("WiFiDiscovery", "getProbeResponse", "Socket.accept Exception =" + e2.getMessage(), e2);
            }
            return hubInfo;
        }
        Logger.debug("WiFiDiscovery", "getProbeResponse", "hubInfo=");
        return hubInfo;
    }

    /**
     * Probe flag first, then the response side, which also releases the server socket so
     * isInitalized turns false and a later init can bind again.
     */
    public void destroy() {
        stopDiscoveryProbe();
        stopProbeResponse();
    }

    @Override
    public HubInfo discover(long timeout, Map<String, ArrayList<String>> filter, DiscoveryConfig discConfig) {
        return null;
    }

    /**
     * Rejects a hub only when it carries a key the filter constrains and its value is not in that
     * key's list. Keys absent from the reply pass. For example, filter {type:[A,B]} accepts
     * {type:A} and {name:x} but rejects {type:C}.
     */
    public boolean filterHub(Map<String, Object> hubInfo) {
        if (filter != null) {
            for (String key : filter.keySet()) {
                if (hubInfo.containsKey(key) && filter.containsKey(key) &&
                        !filter.get(key).contains(hubInfo.get(key))) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }


    /**
     * Does nothing while the server socket is open, so repeated starts do not spawn extra threads.
     */
    public void init() {

        if (isInitalized()) {
            return;
        }
        try {
            multicastAddr = InetAddress.getByName(MULTICAST_ADDR);
            // If either lookup throws, multicastAddr is cleared and globalBrdcstAddr may stay
            // null. sendProbeRequest checks both for null.
            globalBrdcstAddr = InetAddress.getByName("255.255.255.255");
        } catch (Exception e) {
            multicastAddr = null;
            Logger.debug("WiFiDiscovery", "init", "Multicast Address intialization failed with exception=" + e.getMessage());
            Loggly.post(SDKManager.getContext(), "E0012",
                    "Error getting Multicast Address", "Error getting Multicast Address", "warning");
        }
        // The flags are reset before the threads start, otherwise loops left cancelled by an
        // earlier stop would exit at once.
        hasSocketTimeoutException = false;
        responseCancelFlag = false;
        probeCancelFlag = false;
        // If the bind fails, the observer has already been given E0003 and no thread is started.
        boolean socketInit = initializeSocket();
        if (socketInit) {
            startDiscoveryProbe();
            startProbeResponse();
        }

    }

    /**
     * True only while a bound, open server socket is held. stopProbeResponse and a failed bind
     * both leave the field null.
     */
    public boolean isInitalized() {
        return serverSocket != null && !serverSocket.isClosed();
    }

    private synchronized void cleanup() {
        try {

            Logger.debug("WiFiDiscovery", "cleanup", "mServerSocket=");

            if (serverSocket != null && !serverSocket.isClosed()) {
                Logger.info("WiFiDiscovery", "cleanup", "closing the socket");
                serverSocket.close();
                serverSocket = null;
            }
        } catch (IOException e) {
            Logger.error("WiFiDiscovery", "cleanup", "Error closing Server Socket : " + e.getLocalizedMessage(), e);
        } finally {
            serverSocket = null;
        }

    }

    public void reinitialize() {
        if (isInitalized()) {
            return;
        }
    }

    /**
     * Picks the local IPv4 address and subnet broadcast from the network interfaces. Only
     * addresses with a broadcast address (IPv4) count, loopback is skipped, and the last match
     * overwrites earlier ones. If nothing matches, iPAddress and groupAddr keep their previous
     * values.
     */
    private void initializeProbeRequest() throws UnknownHostException {
        try {
            for (Enumeration<NetworkInterface> netIntfEnum = NetworkInterface.getNetworkInterfaces();
                 netIntfEnum.hasMoreElements(); ) {
                for (InterfaceAddress interfaceAddress : netIntfEnum.nextElement().getInterfaceAddresses()) {

                    if (interfaceAddress == null || interfaceAddress.getBroadcast() == null) {
                        continue;
                    }
                    InetAddress inetAddr = interfaceAddress.getAddress();
                    if (!inetAddr.isLoopbackAddress()) {
                        // InetAddress.toString gives "hostname/literal", so index 1 is the numeric
                        // address.
                        iPAddress = inetAddr.toString().split("/")[1];
                        groupAddr = interfaceAddress.getBroadcast();
                    }
                }
            }
        } catch (SocketException e) {
            // Fallback through WifiManager, whose int address holds the first octet in the lowest
            // byte, so the bytes are read low to high.
            Logger.debug("WiFiDiscovery", "initializeProbeRequest", "Socket exception while retrieving broadcast address. Trying legacy way.");
            WifiManager wifi = (WifiManager) SDKManager.getContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiinfo = wifi.getConnectionInfo();
            int ipAddress = wifiinfo.getIpAddress();
            byte[] rawBytes = {
                    (byte) (ipAddress & 0xff),
                    (byte) (ipAddress >> 8 & 0xff),
                    (byte) (ipAddress >> 16 & 0xff),
                    (byte) (ipAddress >> 24 & 0xff)
            };

            iPAddress = Integer.toString(rawBytes[0] & 0xff) + "." + Integer.toString(rawBytes[1] & 0xff) + "."
                    + Integer.toString(rawBytes[2] & 0xff) + "." + Integer.toString(rawBytes[3] & 0xff);

            DhcpInfo dhcpinfo = wifi.getDhcpInfo();
            if (dhcpinfo == null) {
                groupAddr = null;
                return;
            }
            int broadcast = (dhcpinfo.ipAddress & dhcpinfo.netmask) | ~dhcpinfo.netmask;

            byte[] quads = new byte[4];
            quads[0] = (byte) (broadcast & 0xff);
            quads[1] = (byte) (broadcast >> 8 & 0xff);
            quads[2] = (byte) (broadcast >> 16 & 0xff);
            quads[3] = (byte) (broadcast >> 24 & 0xff);

            groupAddr = InetAddress.getByAddress(quads);
        }
        Logger.debug("WiFiDiscovery", "initializeProbeRequest", "Broadcast address: ", null);
    }


    /**
     * Address reuse is set before bind, where it takes effect, so a quick restart can rebind the
     * port.
     */
    private boolean initializeSocket() {
        try {
            serverSocket = new ServerSocket();
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(DISCOVERY_SERVER_PORT));
            serverSocket.setSoTimeout(0);
        } catch (Exception localException) {
            try {
                if (serverSocket != null) {
                    serverSocket.close();
                }
            } catch (Exception ee) {
            }
            serverSocket = null;
            // Reported as a discovery error through the observer rather than thrown, and init then
            // starts no threads.
            discObserver.onDiscoveryError("E0003", "Port 5446 is not available for discovery", false);
        }


        return serverSocket != null;

    }

    /**
     * Builds the probe payload: service type, a newline, the reply port, and, if known, the local
     * IP plus the literal "string". Hubs are expected to connect back to that port. Address
     * discovery is redone on every probe so network changes are picked up.
     */
    private void sendProbeRequest() {
        Logger.debug("WiFiDiscovery", "sendProbeRequest", "In");
        DatagramSocket dsocket;

        try {
            // initalizing all possible address combination possible
            initializeProbeRequest();
        } catch (Exception localException) {
            // Only failures that escape initializeProbeRequest reach here. SocketException is
            // handled inside it through the WifiManager path.
            if (groupAddr == null) {
                //Handle the failure to get Broadcast address build by exposing error.
                if (hasBroadcastAddress) {
                    hasBroadcastAddress = false;
                    Loggly.post(SDKManager.getContext(), "E0011",
                            "Error getting Broadcast Address",
                            "Error getting Broadcast Address", "warning");
                }
            } else {
                //Prevent building the Loggly with failed to get Broadcast address, this need to be called only once.
                hasBroadcastAddress = true;
            }
        }
        StringBuilder sb = new StringBuilder();

        sb.append(OPENAPI_REV_SERVICETYPE).append('\n');
        sb.append(DISCOVERY_SERVER_PORT);

        if (iPAddress != null) {
            sb.append('\n').append(iPAddress).append('\n').append("string");
        }

        byte[] buf = sb.toString().getBytes();

        // When the probe address is set (e.g. 127.0.0.1), the probe goes to that address alone,
        // instead of to the broadcast addresses below.
        String probeAddress = SDKManager.getContext().getSharedPreferences("pref:HarmonySetup", Context.MODE_PRIVATE)
                .getString(PREF_PROBE_ADDRESS, null);
        if (probeAddress != null && !probeAddress.isEmpty()) {
            try (DatagramSocket probeSocket = new DatagramSocket()) {
                probeSocket.send(new DatagramPacket(buf, buf.length, InetAddress.getByName(probeAddress), DISCOVERY_PROBE_SERVER_PORT));
            } catch (IOException ex) {
                Logger.debug("WiFiDiscovery", "sendProbeRequest", "IOException=" + ex.getMessage());
            }
            return;
        }

        dsocket = null;
        try {
            if (globalBrdcstAddr != null) {
                dsocket = new DatagramSocket();
                dsocket.setBroadcast(true);
                DatagramPacket dpkt = new DatagramPacket(buf, buf.length, globalBrdcstAddr, DISCOVERY_PROBE_SERVER_PORT);
                Logger.debug("WiFiDiscovery", "sendProbeRequest", "prob on Global Broadcast Address on ", null);
                dsocket.send(dpkt);
            } else {
                Logger.debug("WiFiDiscovery", "sendProbeRequest", "prob on Global Broadcast Address NOT DONE");
            }
        } catch (UnknownHostException e) {
            Logger.error("WiFiDiscovery", "sendProbeRequest", "UnkownHostException=" + e.getMessage(), e);
        } catch (IOException ex) {
            Logger.debug("WiFiDiscovery", "sendProbeRequest", "IOException=" + ex.getMessage());
        } finally {
            if (dsocket != null) {
                dsocket.close();
            }
        }

        // Second send: the subnet broadcast, or the multicast address when no broadcast address is
        // known.
        dsocket = null;
        try {
            dsocket = new DatagramSocket();
            if (groupAddr != null) {
                dsocket.setBroadcast(true);
            } else if (multicastAddr != null) {
                // The multicast fallback is stored in groupAddr, so later probes keep using it
                // until initializeProbeRequest finds a broadcast address.
                groupAddr = multicastAddr;
            }

            if (groupAddr != null) {
                DatagramPacket dpkt = new DatagramPacket(buf, buf.length, groupAddr, DISCOVERY_PROBE_SERVER_PORT);
                Logger.debug("WiFiDiscovery", "sendProbeRequest", "prob on Broadcast Address on ");
                dsocket.send(dpkt);
            } else {
                Logger.debug("WiFiDiscovery", "sendProbeRequest", "prob on Broadcast Address NOT DONE");
            }
        } catch (UnknownHostException e) {
            Logger.error("WiFiDiscovery", "sendProbeRequest", "UnkownHostException=" + e.getMessage(), e);
            e.printStackTrace();
        } catch (IOException ex) {
            Logger.debug("WiFiDiscovery", "sendProbeRequest", "IOException=" + ex.getMessage());
        } finally {
            if (dsocket != null) {
                dsocket.close();
            }
        }
    }

    /**
     * Daemon thread, so it does not keep the process alive. It runs until probeCancelFlag is set,
     * and the next check comes after the current sleep.
     */
    private void startDiscoveryProbe() {
        Thread probeThread = new Thread(mSendProbeRunnable);
        probeThread.setName("Discovery client thread");
        probeThread.setDaemon(true);
        probeThread.start();
    }

    /**
     * The thread reference is kept in responseThread, but stopping relies on the flag and on
     * closing the socket, not on the thread.
     */
    private void startProbeResponse() {
        responseThread = new Thread(mResponseRunnable);
        responseThread.setDaemon(true);
        responseThread.setName("Discovery Server thread on port:" + DISCOVERY_SERVER_PORT);
        responseThread.start();
    }


    private void stopDiscoveryProbe() {
        probeCancelFlag = true;
    }

    /**
     * The flag is set before the close so the accept error that follows is not logged. The field
     * is cleared at once so isInitalized reports false before the close finishes on its own
     * thread.
     */
    private void stopProbeResponse() {
        responseCancelFlag = true;
        if (responseCancelFlag) {
            // close the socket if its active
            final ServerSocket socketToClose = serverSocket;
            serverSocket = null;
            Thread closeThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (socketToClose != null && !socketToClose.isClosed()) {
                            socketToClose.close();
                        }
                    } catch (IOException e) {
                        Logger.error("WiFiDiscovery", "stopProbeResponse", "Error closing Server Socket : " + e.getLocalizedMessage(), e);
                    }
                }
            });


            closeThread.start();

        }
    }

    /**
     * The observer, filter and config are stored before init because the worker threads read these
     * fields on each pass. A call while discovery is running also swaps in the new observer and
     * filter without restarting the threads.
     */
    @Override
    public boolean startDiscovery(IDiscoveryObserver observer, Map<String, ArrayList<String>> filter,
                                  DiscoveryConfig discOptions) {
        this.discObserver = observer;
        this.filter = filter;
        this.discConfig = discOptions;
        init();
        return false;
    }

    @Override
    public boolean stopDiscovery() {
        destroy();
        return false;
    }
}
