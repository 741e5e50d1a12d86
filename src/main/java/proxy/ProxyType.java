/*
 * Proxy kinds, used here to name the handshake in ProxyException messages.
 */
package proxy;

public enum ProxyType {
    NONE,  
    HTTP, 
    SOCKS4, 
    SOCKS5
    ;
}
