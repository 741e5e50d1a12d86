/*
 * Stand-in for a class of the XMPP library's packet package that the served Smack does not have,
 * named by its obfuscated name: the int-valued entry EnumNames.putTypedEntry stores.
 */
package org.jivesoftware.smack.packet;

public final class t_2 {
    public final int value;

    public t_2(int value) {
        this.value = value;
    }
}
