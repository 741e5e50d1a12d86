/*
 * Merges the keyboard, login and user-login-info callback interfaces into one type that a host
 * activity can implement.
 */
package app.login.ui;

import com.garnelix.lip.ui.login.KeyboardHost;
import com.garnelix.lip.ui.login.LoginListener;
import com.garnelix.lip.ui.login.UserLoginInfoListener;

public interface LoginUiListener extends KeyboardHost, LoginListener,
        UserLoginInfoListener {}
