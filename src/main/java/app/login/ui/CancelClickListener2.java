/*
 * Click handler that leaves the login selector. When the activity holds a token and login is not
 * optional, it first reports a user cancel and logs out.
 */
package app.login.ui;

import android.view.View;

import app.amazon.AmazonAuthorizationClient;
import app.auth.AuthErrorCode;

import com.garnelix.lip.account.AccountManager;
import com.garnelix.lip.ui.login.LoginSelectorActivity;

public final class CancelClickListener2 implements View.OnClickListener {
    public final LoginSelectorFragment fragment;

    public CancelClickListener2(LoginSelectorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        LoginSelectorFragment fragment = this.fragment;
        LoginActionListener activity = fragment.listener;
        // With no listener attached the click does nothing; otherwise the back press runs whether
        // or not the token branch fired.
        if (activity != null) {
            // A pending token is reported as a user cancel and dropped before leaving
            if (((LoginSelectorActivity) activity).getAccountToken() != null && !AmazonAuthorizationClient.isLoginOptional()) {
                ((LoginSelectorActivity) fragment.listener).reportLoginError(AuthErrorCode.ERROR_CODE_USER_CANCEL, "");
                AccountManager.logout(null, null);
            }
            ((LoginSelectorActivity) fragment.listener).onBackPressed();
        }
    }
}
