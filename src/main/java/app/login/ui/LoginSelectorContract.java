/*
 * Combines the keyboard, login and user login info listener interfaces into one type.
 */
package app.login.ui;

import com.garnelix.lip.ui.login.KeyboardHost;
import com.garnelix.lip.ui.login.LoginListener;
import com.garnelix.lip.ui.login.UserLoginInfoListener;

public interface LoginSelectorContract extends KeyboardHost, LoginListener, UserLoginInfoListener {
}
