package com.garnelix.harmonyhub.sdk.core.transport.xmpp;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.SocketFactory;

/**
 * Socket factory of the XMPP transport: connects to the hub with a 1 s timeout and enables
 * keep-alive and no delay (as XMPPManager's own factory does).
 */
public class XMPPSocketFactory extends SocketFactory {

    private static final int XMPP_SOCKET_CONN_TIMEOUT_MSEC = 1000;

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        Socket sock = new Socket();
        sock.connect(new InetSocketAddress(host, port), XMPP_SOCKET_CONN_TIMEOUT_MSEC);
        sock.setKeepAlive(true);
        sock.setTcpNoDelay(true);
        return sock;
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return createSocket(host.getHostAddress(), port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return createSocket(address.getHostAddress(), port);
    }
}
