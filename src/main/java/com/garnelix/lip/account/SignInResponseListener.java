/*
 * Wraps a sign-in callback. On success it may persist the sign-in, copies the social value from
 * the user info onto the returned token, and passes the token on. Errors are logged and forwarded
 * unchanged.
 */
package com.garnelix.lip.account;

import app.auth.AuthErrorCode;
import app.auth.ResultCallback;
import app.log.DebugLog;

import com.garnelix.lip.account.model.AccountToken;
import com.garnelix.lip.account.model.SignInResponse;
import com.garnelix.lip.account.model.UserInfo;

public final class SignInResponseListener extends ResultCallback {
  public final boolean persist;
  public final UserInfo userInfo;
  public final ResultCallback callback;

  public SignInResponseListener(UserInfo userInfo, ResultCallback callback) {
    this.userInfo = userInfo;
    this.callback = callback;
    // The persist flag is read once here, so userInfo must be non-null when this constructor runs.
    this.persist = userInfo.isPersist();
  }

  @Override
  public void onError(AuthErrorCode errorCode, String errorMsg) {
    DebugLog.error("c", "SignInResponseListener", "onError errorCode =" + errorCode + "errorMsg =" + errorMsg);
    if (this.callback != null) {
      this.callback.onError(errorCode, errorMsg);
    }
  }

  @Override
  public void onSuccess(Object result) {
    // The result must be a SignInResponse, or the cast throws ClassCastException.
    SignInResponse response = (SignInResponse) result;
    DebugLog.info("c", "SignInResponseListener", "onSuccess");
    // Persistence does not depend on the callback check, so it still happens when no callback is
    // set.
    if (this.persist) {
      AccountHelper.persistSignIn(response, this.userInfo);
    }
    if (this.callback != null) {
      AccountToken accountToken = response.getAccountToken();
      // The social value is set on the token taken from the response before it is forwarded.
      if (this.userInfo != null && this.userInfo.getSocial() != null) {
        accountToken.setSocial(this.userInfo.getSocial());
      }
      this.callback.onSuccess(accountToken);
    }
  }
}
