/*
 * Stand-in for the maker's sign-in library (not served): its login screen. With restoreSession and
 * a kept account it hands that account's token back at once; otherwise it shows the e-mail and
 * password form (app.login.ui.LoginForm), signs in through AccountManager against the account
 * service and tells LoginManager's listener how it ended. A rejected sign-in keeps the form open
 * with the app's error text.
 */
package com.garnelix.lip.ui.login;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.garnelix.harmonyhub.R;
import com.garnelix.lip.LoginOptions;
import com.garnelix.lip.account.AccountManager;
import com.garnelix.lip.account.model.AccountToken;
import com.garnelix.lip.account.model.UserInfo;

import app.auth.AuthErrorCode;
import app.auth.ResultCallback;
import app.login.ui.LoginForm;
import login.LoginManager;

public class LoginSelectorActivity extends LoginBaseActivity
        implements KeyboardHost, LoginListener, UserLoginInfoListener {

    public UserInfo loginInfo;
    private LoginForm form;
    private boolean finished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginOptions options = LoginManager.getInstance().getOptions();
        AccountManager accounts = AccountManager.getInstance();
        accounts.configure(this, null);
        if (options != null && options.restoreSession && !options.createAccount
                && accounts.getCurrentToken() != null) {
            accounts.fetchToken(false, new ResultCallback<AccountToken>() {
                @Override
                public void onSuccess(AccountToken token) {
                    onLoginSuccess(new UserInfo(AccountManager.getInstance().getEmail(), null, true), token);
                }

                @Override
                public void onError(AuthErrorCode errorCode, String errorMessage) {
                    showForm();
                }
            });
        } else {
            showForm();
        }
    }

    private void showForm() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        LoginOptions options = LoginManager.getInstance().getOptions();
        form = LoginForm.newInstance(options != null ? options.email : null);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, form).commitAllowingStateLoss();
    }

    /** Called by the form once its fields are valid. */
    public void signIn(String email, String password) {
        LoginOptions options = LoginManager.getInstance().getOptions();
        boolean persist = options == null || options.cachedLogin || options.saveCredentials || options.renewToken;
        loginInfo = new UserInfo(email, password, persist);
        form.setBusy(true);
        AccountManager.getInstance().signIn(loginInfo, new ResultCallback<AccountToken>() {
            @Override
            public void onSuccess(AccountToken token) {
                onLoginSuccess(loginInfo, token);
            }

            @Override
            public void onError(AuthErrorCode errorCode, String errorMessage) {
                showLoginError(errorCode, errorMessage);
            }
        });
    }

    public void showLoginError(AuthErrorCode errorCode, String message) {
        if (form == null) {
            return;
        }
        form.setBusy(false);
        form.showError(getString(errorCode == AuthErrorCode.NETWORK_AUTHUNTICATION_ERROR
                ? R.string.LOGIN_ErrorMsgNoMatch : R.string.LOGIN_ErrorMsgGeneric));
    }

    @Override
    public void onLoginSuccess(UserInfo userInfo, AccountToken accountToken) {
        if (finished) {
            return;
        }
        finished = true;
        finish();
        LoginManager.getInstance().loginSucceeded(userInfo, accountToken);
    }

    @Override
    public void onLoginError(UserInfo userInfo, int errorCode, String message) {
        if (finished) {
            return;
        }
        finished = true;
        finish();
        LoginManager.getInstance().loginFailed(userInfo, errorCode, message);
    }

    @Override
    public void onBackPressed() {
        onLoginError(loginInfo, AuthErrorCode.ERROR_CODE_USER_CANCEL.ordinal(), "");
    }

    @Override
    public void hideKeyboard() {
        View focus = getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
