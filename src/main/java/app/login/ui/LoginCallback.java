/*
 * Result callback for a login attempt that routes the outcome to the fragment's
 * LoginSelectorActivity. Errors are reported and, while the fragment is attached, shown after
 * popping back. On success the token is stored through the activity, and the login then either
 * opens e-mail verification or finishes. The two flags are passed unchanged to handleAccountToken.
 */
package app.login.ui;

import app.amazon.AmazonAuthorizationClient;
import app.auth.AuthErrorCode;
import app.auth.ResultCallback;
import app.util.TokenUtils;

import com.garnelix.lip.account.model.AccountToken;
import com.garnelix.lip.account.model.UserInfo;
import com.garnelix.lip.ui.login.LoginSelectorActivity;

public final class LoginCallback extends ResultCallback {
    public final LoginSelectorFragment fragment;
    public final boolean autoLogin;
    public final boolean saveToken;

    public LoginCallback(final LoginSelectorFragment fragment, boolean saveToken, boolean autoLogin) {
        this.fragment = fragment;
        this.saveToken = saveToken;
        this.autoLogin = autoLogin;
    }

    @Override
    public final void onError(final AuthErrorCode errorCode, final String message) {
        // Without a listener the error is dropped; a detached fragment still reports it but skips
        // the navigation and the error display.
        if (this.fragment.listener != null) {
            ((LoginSelectorActivity) this.fragment.listener).reportLoginError(errorCode, message);
            if (!this.fragment.isDetached()) {
                ((LoginSelectorActivity) this.fragment.listener).onBackPressed();
                ((LoginSelectorActivity) this.fragment.listener).showLoginError(errorCode, message);
            }
        }
    }

    @Override
    public final void onSuccess(final Object o) {
        final AccountToken accountToken = (AccountToken) o;
        ((LoginSelectorActivity) this.fragment.listener).handleAccountToken(accountToken, true, this.saveToken, this.autoLogin);
        // Reads the token the activity holds after handleAccountToken rather than the raw result;
        // unlike onError, this path assumes the listener is set.
        final AccountToken token = ((LoginSelectorActivity) this.fragment.listener).getAccountToken();
        final UserInfo userInfo = TokenUtils.parseUserInfo(token.getIdToken());
        // An unverified e-mail leads to the verification screen instead of finishing the login
        if (AmazonAuthorizationClient.isEmailVerificationRequired() && !token.isEmailVerified() && (userInfo == null || !userInfo.isEmailStatus())) {
            ((LoginSelectorActivity) this.fragment.listener).onBackPressed();
            ((LoginSelectorActivity) this.fragment.listener).showEmailVerificationScreen();
            // Returning skips finishLogin. The e-mail counts as verified if either the token flag
            // or the parsed user info's status is true.
            return;
        }
        ((LoginSelectorActivity) this.fragment.listener).finishLogin(true);
    }
}
