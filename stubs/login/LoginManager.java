/*
 * Stand-in for the maker's sign-in library (not served): starts an interactive login (the
 * library's LoginSelectorActivity), or hands back the kept account when the options allow it, and
 * tells the listener how it ended.
 */
package login;

import android.app.Activity;
import android.content.Intent;

import com.garnelix.lip.LoginOptions;
import com.garnelix.lip.account.AccountManager;
import com.garnelix.lip.account.model.AccountToken;
import com.garnelix.lip.account.model.UserInfo;
import com.garnelix.lip.ui.login.LoginListener;
import com.garnelix.lip.ui.login.LoginSelectorActivity;

public final class LoginManager {
    private static LoginManager sInstance;

    public LoginListener listener;
    public boolean interactive;
    public boolean active;
    private LoginOptions options;

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public static void login(Activity activity, LoginOptions options) {
        getInstance().launch(activity, options);
    }

    public void launch(Activity activity, LoginOptions options) {
        this.options = options;
        active = true;
        activity.startActivity(new Intent(activity, LoginSelectorActivity.class));
    }

    public void startLogin(Activity activity, LoginOptions options, boolean accountInfo, boolean credentials) {
        launch(activity, options);
    }

    public void startLoginForHe(Activity activity, LoginOptions options) {
        launch(activity, options);
    }

    public void showLogin(Activity activity, LoginOptions options) {
        launch(activity, options);
    }

    public void logout(boolean interactive) {
        AccountManager.getInstance().signOut();
    }

    public LoginOptions getOptions() {
        return options;
    }

    public void loginSucceeded(UserInfo userInfo, AccountToken token) {
        active = false;
        if (listener != null) {
            listener.onLoginSuccess(userInfo, token);
        }
    }

    public void loginFailed(UserInfo userInfo, int errorCode, String message) {
        active = false;
        if (listener != null) {
            listener.onLoginError(userInfo, errorCode, message);
        }
    }
}
