/*
 * Stand-in for a class of the XMPP library's packet package that the served Smack does not have,
 * named by its obfuscated name: the key type of EnumNames.putTypedEntry; no members are called.
 */
package org.jivesoftware.smack.packet;

public final class s_2 {
    private s_2() {
    }
}
