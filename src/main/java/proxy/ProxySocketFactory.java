/*
 * Opens a TCP connection to the proxy in ProxySettings and runs a SOCKS4 or SOCKS5 CONNECT
 * handshake toward the requested host and port. The socket is returned once the proxy grants the
 * connection. Every createSocket overload picks the handshake by mode and passes InetAddress
 * targets as their textual address. Checked failures close the socket and surface as a
 * ProxyException, which sneakyThrow rethrows unchecked so that the createSocket methods declare
 * nothing.
 */
package proxy;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.SocketFactory;

import settings.ProxySettings;

public final class ProxySocketFactory extends SocketFactory {
	// 0 selects SOCKS4, any other value SOCKS5
	public final int mode;
	public final ProxySettings proxySettings_;

	public Socket createSocket(String host, int port) {
		switch (mode) {
		case 0:
			return connectSocks4(port, host);
		default:
			return connectSocks5(port, host);
		}
	}

	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) {
		switch (mode) {
		case 0:
			return connectSocks4(port, host);
		default:
			return connectSocks5(port, host);
		}
	}

	public Socket createSocket(InetAddress host, int port) {
		switch (mode) {
		case 0:
			return connectSocks4(port, host.getHostAddress());
		default:
			return connectSocks5(port, host.getHostAddress());
		}
	}

	public Socket createSocket(InetAddress host, int port, InetAddress localHost, int localPort) {
		switch (mode) {
		case 0:
			return connectSocks4(port, host.getHostAddress());
		default:
			return connectSocks5(port, host.getHostAddress());
		}
	}

	public ProxySocketFactory(ProxySettings ps, int mode) {
		this.mode = mode;
		proxySettings_ = ps; 
	}

	public final Socket connectSocks4(int port, String host) {
		java.lang.String proxy_host = null;
		int proxy_port = 0;
		java.lang.String user = null;
		Socket socket = null;
		try {
			ProxyType proxy_type = ProxyType.SOCKS4;
		    proxy_host = (java.lang.String) proxySettings_.host;
			proxy_port = proxySettings_.port;
			user = (java.lang.String) proxySettings_.user;
			// Connects to the proxy itself; the target is named only inside the request.
			socket = new Socket(proxy_host, proxy_port);
			java.io.InputStream in = socket.getInputStream();
			java.io.OutputStream out = socket.getOutputStream();
			// Disables Nagle's algorithm so the small handshake packets go out at once.
			socket.setTcpNoDelay(true);
			byte[] buf = new byte[1024];
			int index = 0;
			// Builds the SOCKS4 request: version 4, command 1 (connect), and the port in
			// big-endian order, so port 8080 becomes the bytes 0x1F and 0x90, followed by the
			// target's address bytes.
			buf[index] = (byte) 0x04;
			index++;
			buf[index] = (byte) 0x01;
			index++;
			buf[index++] = (byte) (port >>> 8);
			buf[index++] = (byte) (port & 0xff);
			try {
				// The target is resolved locally, and a lookup failure becomes a ProxyException,
				// which the outer handler wraps again.
				byte[] addr = InetAddress.getByName(host).getAddress();
				for (int i = 0; i < addr.length; i++) {
					buf[index++] = addr[i];
				}
			} catch (java.net.UnknownHostException e) {
				throw new ProxyException(proxy_type, e.toString(), e);
			}
			// The optional user id follows the address, and a zero byte ends the request.
			if (user != null) {
				System.arraycopy(user.getBytes(), 0, buf, index, user.length());
				index += user.length();
			}
			buf[index++] = (byte) 0x00;
			out.write(buf, 0, index);
			// receive reply
			int i = 0;
			// The SOCKS4 reply is 8 bytes; the first 6 are read here and the last 2 only on
			// success.
			int len = 6;
			while (i < len) {
				int j = in.read(buf, i, len - i);
				if (j <= 0)
					throw new ProxyException(proxy_type, "stream is closed");
				i += j;
			}
			// The reply's version byte must be 0.
			if (buf[0] != 0) {
				throw new ProxyException(proxy_type, "server returns VN " + buf[0]);
			}
			// Code 90 means the request was granted; any other code closes the socket and fails.
			if (buf[1] == 90) {
				in.read(new byte[2], 0, 2);
				return socket;
			}
			try {
				socket.close();
			} catch (Exception ee) {
			}
			throw new ProxyException(proxy_type, "ProxySOCKS4: server returns CD " + buf[1]);
		} catch (RuntimeException e1) {
			throw e1;
		} catch (Exception e) {
			if (socket != null)
				try {
					socket.close();
				} catch (Exception ee) {
				}
			throw sneakyThrow(new ProxyException(ProxyType.SOCKS4, e.toString()));
		}
	}

	public final Socket connectSocks5(int port, String host) {
		java.lang.String proxy_host = null;
		int proxy_port = 0;
		java.lang.String user = null;
		java.lang.String password = null;
		Socket socket = null;
		try {
			ProxyType proxy_type = ProxyType.SOCKS5;
			proxy_host = (java.lang.String) proxySettings_.host;
			proxy_port = proxySettings_.port;
			user = (java.lang.String) proxySettings_.user;
			password = (java.lang.String) proxySettings_.password;
			socket = new Socket(proxy_host, proxy_port);
			java.io.InputStream in = socket.getInputStream();
			java.io.OutputStream out = socket.getOutputStream();
			socket.setTcpNoDelay(true);
			byte[] buf = new byte[1024];
			int index = 0;
			// The greeting is version 5 with two methods offered: 0 (no authentication) and 2
			// (username and password).
			buf[index++] = (byte) 0x05;
			buf[index++] = (byte) 0x02;
			buf[index++] = (byte) 0x00;
			buf[index++] = (byte) 0x02;
			out.write(buf, 0, index);
			// receive
			// +----+--------+
			// |VER | METHOD |
			// +----+--------+
			// | 1 | 1 |
			// +----+--------+
			// 
			readFully(in,buf,2);
			// This becomes true only when the proxy picks no authentication or accepts the
			// credentials. Any other method, or method 2 without both user and password, fails.
			boolean result=false;
			int method = buf[1]&0xff;
			loop: {
				switch(method){
					case 0x00: result=true; break;
					case 0x02: if(user!=null && password!=null){

							   // Sub-negotiation is version 1, then each field preceded by its
							   // length byte; for user "bob" and password "pw" it writes 1, 3, b,
							   // o, b, 2, p, w, ending with index at 8.
							   buf[0]=(byte)0x01; // VER
							   buf[1]=(byte)user.length(); // ULEN
							   System.arraycopy(user.getBytes(), 0, buf, 2, user.length());
							   index=2+user.length();
							   buf[index++]=(byte)password.length(); // PLEN
							   System.arraycopy(password.getBytes(), 0, buf, index, password.length());
							   index+=password.length();
							   out.write(buf,0,index);

							   // receive
							   // +----+--------+
							   // |VER | STATUS |
							   // +----+--------+
							   // | 1 | 1 |
							   // +----+--------+
							   readFully(in,buf,2);
							   // Status 0 means the credentials were accepted.
							   if(buf[1]==(byte)0x00){
								   result=true;
							   }
						   }
						   break ;
				}
			}
			if (!result) {
				try{
					socket.close();
				}
				catch(Exception e) {}
				throw new ProxyException(proxy_type, "fail in SOCKS5 proxy");
			}
			// The CONNECT request uses address type 3, so the proxy resolves the host name itself.
			// For the host "a.io" (length 4), it writes 7 + 4 = 11 bytes.
			buf[0]=(byte)0x05; // VER
			buf[1]=(byte)0x01; // CMD
			buf[2]=(byte)0x00; // RSV

			byte[] hostb = host.getBytes();
			int len = hostb.length;
			buf[3] = (byte)0x03; // ATYP
			buf[4] = (byte)len;
			System.arraycopy(hostb, 0, buf, 5, len); // DST.ADDR
			buf[5+len] = (byte)(port >>> 8);  // DST.PORT
			buf[6+len] = (byte)(port & 0xff);

			out.write(buf, 0, 7+len);
			// receive
			// +----+-----+-------+------+----------+----------+
			// |VER | REP | RSV | ATYP | BND.ADDR | BND.PORT |
			// +----+-----+-------+------+----------+----------+
			// | 1 | 1 | X'00' | 1 | Variable | 2 |
			// +----+-----+-------+------+----------+----------+

			readFully(in,buf,4);
			// Reply code 0 is success. The rest of the reply, whose size depends on ATYP, is
			// drained so the returned stream starts at application data.
			switch(buf[1]){
				case (byte)0x00:
								 switch(buf[3]&0xff){ // ATYP
									 case 0x01:
										 readFully(in,buf,6); // BND.ADDR(IPv4), BND.PORT
										 break;
									 case 0x03:
										 readFully(in,buf,1);
										 // Reads the name's length byte first, then the name and
										 // the two port bytes.
										 readFully(in,buf,(buf[0]&0xff)+2); // BND.ADDR(DOMAINNAME), BND.PORT
										 break;
									 case 0x04:
										 readFully(in,buf,18); // BND.ADDR(IPv6), BND.PORT
										 break;
									 default:
								 }
								 return socket;
				default: break;
			}
			// Any nonzero reply code closes the socket and fails, naming that code.
			try {
				socket.close();
			} catch (Exception ee) {
			}
			throw new ProxyException(proxy_type,
					"server returns "+buf[1]);
		} catch (RuntimeException e1) {
			throw e1;
		} catch (Exception e) {
			// As with SOCKS4, checked failures close the socket and are rewrapped, here with a
			// "ProxySOCKS5:" prefix and the cause's text.
			if (socket != null)
				try {
					socket.close();
				} catch (Exception ee) {
				}
			throw sneakyThrow(new ProxyException(ProxyType.SOCKS5, "ProxySOCKS5: " + e.toString(), e));
		}
	}
	/**
	 * Fills the start of buf with exactly len bytes, looping over short reads and blocking until
	 * all of them arrive. End of stream throws a SOCKS5 ProxyException.
	 */
	public static void readFully(InputStream in, byte [] buf, int len) throws IOException {
		int i = 0;
		while (i < len) {
			int j = in.read(buf, i, len - i);
			if (j <= 0)
				throw new ProxyException(ProxyType.SOCKS5, "stream is closed");
			i+=j;
		}
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the checked exception escapes as it is; the return type lets
		// callers write throw at the call site.
		throw (T) thrown;
	}

}
