/*
 * Callbacks that TermsFragment requires from its activity, checked by a cast in onAttach.
 */
package app.login.ui;

import com.garnelix.lip.ui.login.LoginListener;
import com.garnelix.lip.ui.login.UserLoginInfoListener;

public abstract interface TermsConditionUiNavigationListener
        extends UserLoginInfoListener, LoginListener {
}
