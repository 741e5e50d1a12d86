/*
 * Stand-in for the maker's sign-in library (not served): checks after a logout that no account
 * token is left; a token that is still there is signed out again.
 */
package login;

import android.util.Log;

import com.garnelix.lip.account.AccountManager;
import com.garnelix.lip.account.LipAccountConstants;
import com.garnelix.lip.account.model.AccountToken;

import app.auth.AuthErrorCode;
import app.auth.ResultCallback;

public final class LogoutCallback extends ResultCallback<AccountToken> {
    @Override
    public void onSuccess(AccountToken token) {
        Log.w(LipAccountConstants.TAG, "logout: an account token was still kept");
        AccountManager.getInstance().signOut();
    }

    @Override
    public void onError(AuthErrorCode errorCode, String errorMessage) {
        Log.i(LipAccountConstants.TAG, "logout: no account token left (" + errorCode + ")");
    }
}
