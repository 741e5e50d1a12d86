/*
 * Stand-in for the maker's sign-in library (not served): a login screen's host that holds who is
 * signing in.
 */
package com.garnelix.lip.ui.login;

public interface UserLoginInfoListener {
}
