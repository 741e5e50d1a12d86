/*
 * Stand-in for the maker's sign-in library (not served): the base of the library's login fragments.
 */
package com.garnelix.lip.ui.login;

import androidx.fragment.app.Fragment;

public class BaseLoginFragment extends Fragment {
}
