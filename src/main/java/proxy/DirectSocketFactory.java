/*
 * Creates sockets connected to the requested host and port. The overloads without a local address
 * make an unconnected socket with Proxy.NO_PROXY and then connect it, so no proxy is chosen for
 * them. The overloads that take a local address use the plain Socket constructor, which binds to
 * that local address and port and connects in one step.
 */
package proxy;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;

import javax.net.SocketFactory;

public final class DirectSocketFactory extends SocketFactory {

    public Socket createSocket(String host, int port) throws IOException {
        Socket socket = new Socket(Proxy.NO_PROXY);
        // Blocks until connected, with no timeout; the host name is resolved when the
        // InetSocketAddress is built.
        socket.connect(new InetSocketAddress(host, port));
        return socket;
    }

    public Socket createSocket(String host, int port, InetAddress localHost,
            int localPort) throws IOException {
        return new Socket(host, port, localHost, localPort);
    }

    public Socket createSocket(InetAddress host, int port) throws IOException {
        Socket socket = new Socket(Proxy.NO_PROXY);
        socket.connect(new InetSocketAddress(host, port));
        return socket;
    }

    public Socket createSocket(InetAddress host, int port,
            InetAddress localHost, int localPort) throws IOException {
        return new Socket(host, port, localHost, localPort);
    }
}
