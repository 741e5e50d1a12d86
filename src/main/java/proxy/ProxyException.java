/*
 * An IOException for proxy failures whose message holds "Proxy Exception", the proxy type and the
 * given text. The three-argument form appends the cause's string to the message but does not chain
 * the cause.
 */
package proxy;

import java.io.IOException;

public final class ProxyException extends IOException {
    public ProxyException() {
        super("Proxy Exception HTTP : Unknown Error");
    }

    public ProxyException(ProxyType type, String message) {
        super("Proxy Exception " + type.toString() + " : " + message);
    }

    public ProxyException(ProxyType type, String message, Exception e) {
        super("Proxy Exception " + type.toString() + " : " + message + ", " + e);
    }
}
