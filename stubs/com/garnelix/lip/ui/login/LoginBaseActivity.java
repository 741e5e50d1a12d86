/*
 * Stand-in for the maker's sign-in library (not served): the base of the library's screens, and of
 * the app's screens that borrow it.
 */
package com.garnelix.lip.ui.login;

import androidx.fragment.app.FragmentActivity;

public class LoginBaseActivity extends FragmentActivity {
}
