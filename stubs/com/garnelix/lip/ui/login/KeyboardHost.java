/*
 * Stand-in for the maker's sign-in library (not served): a login screen that can hide the keyboard.
 */
package com.garnelix.lip.ui.login;

public interface KeyboardHost {
    void hideKeyboard();
}
