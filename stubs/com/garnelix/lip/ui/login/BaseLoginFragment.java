/*
 * Stand-in for the maker's sign-in library (not served): the base of the library's login
 * fragments, with the toast they show messages in.
 */
package com.garnelix.lip.ui.login;

import androidx.fragment.app.Fragment;

import y3.CustomToast;

public class BaseLoginFragment extends Fragment {
    /** the toast a login screen shows its messages in */
    public CustomToast customToast;
}
