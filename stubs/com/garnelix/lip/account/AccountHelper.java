/*
 * Stand-in for the maker's sign-in library (not served): the static account calls of the library,
 * handed on to AccountManager.
 */
package com.garnelix.lip.account;

import com.garnelix.lip.account.model.SignInResponse;
import com.garnelix.lip.account.model.UserInfo;

import app.auth.ResultCallback;

public final class AccountHelper {
    private AccountHelper() {
    }

    public static void fetchToken(boolean forceRefresh, ResultCallback callback) {
        AccountManager.getInstance().fetchToken(forceRefresh, callback);
    }

    public static void persistSignIn(SignInResponse response, UserInfo userInfo) {
        AccountManager.getInstance().persist(response, userInfo);
    }
}
