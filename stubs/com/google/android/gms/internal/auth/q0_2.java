/*
 * Stand-in for a Google Play services class (not served), named by its obfuscated name: the code
 * uses it only as a parameter type (EnumNames.assertNullOrThrow), so it has no members.
 */
package com.google.android.gms.internal.auth;

public final class q0_2 {
    private q0_2() {
    }
}
