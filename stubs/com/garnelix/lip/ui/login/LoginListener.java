/*
 * Stand-in for the maker's sign-in library (not served): told how an interactive login ended.
 */
package com.garnelix.lip.ui.login;

import com.garnelix.lip.account.model.AccountToken;
import com.garnelix.lip.account.model.UserInfo;

public interface LoginListener {
    void onLoginSuccess(UserInfo userInfo, AccountToken accountToken);

    void onLoginError(UserInfo userInfo, int errorCode, String message);
}
