package com.garnelix.harmonyhub.util;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/*
 * This class is to provide a easy access of the keyboard.
 */
public class KeyboardHandler {

    /**
     * Hides the soft keyboard
     *
     * @param token
     */
    public static void hideKeyboard(Activity activity, View token) {
        if (token == null) {
            return;
        }
        // Flags 0 hides the keyboard without conditions; nothing happens when the service is
        // unavailable.
        InputMethodManager inputMethodManager = (InputMethodManager) activity
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(token.getWindowToken(), 0);
        }
    }

    /* Displays the soft keyboard on the screen.
     * @param token the {@link View}.
     * @param activity current {@link Activity}.
     */
    public static void showKeyboard(Activity activity, View token) {
        if (token == null) {
            return;
        }
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The keyboard is requested only if the view actually took focus, since showSoftInput acts
        // on the focused view.
        if (token.requestFocus() && inputMethodManager != null) {
            inputMethodManager.showSoftInput(token, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
