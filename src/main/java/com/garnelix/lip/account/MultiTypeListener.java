/*
 * Routes authentication results to one of several roles picked by kind, so one ResultCallback
 * subclass serves token refresh, token handling in the login activity, and polling for email
 * verification. Listeners chain. A kind 1 listener refreshes the token through a kind 0 listener
 * that wraps it, and that listener forwards the outcome to the kind 1 target. A kind 3 listener
 * wraps a kind 4 listener and reaches the email login fragment through its weak reference. The
 * fragment is held weakly, so each use checks the result of get() for null first.
 */
package com.garnelix.lip.account;

import android.app.Dialog;

import androidx.fragment.app.Fragment;

import app.amazon.AmazonAuthorizationClient;
import app.auth.AuthErrorCode;
import app.auth.ResultCallback;
import app.log.DebugLog;
import app.login.ui.EmailLoginFragment;
import app.login.ui.LoginCallback;
import app.util.TokenUtils;

import com.garnelix.lip.account.model.AccountToken;
import com.garnelix.lip.account.model.UserInfo;
import com.garnelix.lip.ui.login.LoginSelectorActivity;

import java.lang.ref.WeakReference;

public final class MultiTypeListener extends ResultCallback {
  // Selects the role: 0 forwards to the callback held by a wrapped listener, 1 refreshes the
  // token after a claims update, 2 hands tokens to the login activity, 3 and 4 watch the
  // email login fragment.
  public final int kind;
  /**
   * What this holds depends on kind: a wrapped MultiTypeListener for kinds 0 and 3, a
   * LoginCallback for kind 1, a LoginSelectorActivity for kind 2, and a WeakReference to the
   * fragment for kind 4.
   */
  public final Object target;

  public MultiTypeListener(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  public void onSuccess(AccountToken accountToken) {
    switch (this.kind) {
      case 0:
        // The target is the wrapping listener, so that listener's own target is the callback that
        // finally receives the token.
        ResultCallback callback = (ResultCallback) ((MultiTypeListener) this.target).target;
        if (callback != null) {
          callback.onSuccess(accountToken);
        }
        break;
      default:
        // Every kind other than 0 reaches this branch and treats the target as a
        // LoginSelectorActivity. onSuccess(Object) sends only kinds 0 and 2 into this overload.
        LoginSelectorActivity activity = (LoginSelectorActivity) this.target;
        activity.saveAccountToken(accountToken, false, false, false);
        // The token passed to both next steps is the token just saved.
        activity.pendingToken = accountToken;
        // A non-empty ID token goes on to Amazon authorization when the client supports it, or to
        // continueLogin otherwise. An empty one ends the login at once.
        if (!TokenUtils.isEmpty(accountToken.getIdToken())) {
          if (AmazonAuthorizationClient.isSupported()) {
            activity.authorizeWithAmazon(activity.pendingToken);
          } else {
            activity.continueLogin(activity.pendingToken);
          }
        } else {
          activity.finishLogin(true);
        }
        break;
    }
  }

  public MultiTypeListener(Fragment target) {
    this.kind = 4;
    // The weak reference keeps this listener from holding the fragment in memory after the
    // fragment is gone.
    this.target = new WeakReference<Object>(target);
  }

  public MultiTypeListener(LoginCallback target) {
    this.kind = 1;
    this.target = target;
  }

  @Override
  public void onSuccess(Object result) {
    EmailLoginFragment fragment;
    switch (this.kind) {
      case 0:
        onSuccess((AccountToken) result);
        break;
      case 1:
        // The new kind 0 listener wraps this one, so the result of the refresh reaches this
        // listener's target.
        AccountHelper.refreshToken(true, new MultiTypeListener(0, this));
        DebugLog.info("c", "UpdateClaimsListener", "refreshToken");
        break;
      case 2:
        onSuccess((AccountToken) result);
        break;
      case 3:
        // The target is a kind 4 listener, and its weak reference gives the fragment, which may
        // already have been collected.
        fragment = (EmailLoginFragment) ((WeakReference<?>) ((MultiTypeListener) this.target).target).get();
        if (fragment != null && !fragment.isDetached()) {
          Dialog progressDialog = fragment.progressDialog;
          if (progressDialog != null && progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
          }
        }
        break;
      default:
        UserInfo info = (UserInfo) result;
        fragment = (EmailLoginFragment) ((WeakReference<?>) this.target).get();
        if (fragment != null) {
          if (!fragment.isDetached()) {
            // Either verification flag ends the login through the host activity. A null info
            // counts as unverified and schedules another check 10 seconds later.
            if (info != null && (info.isEmailVerified() || info.isEmailStatus())) {
              ((LoginSelectorActivity) fragment.hostActivity).finishLogin(true);
            } else {
              // Poll the email verification state again later.
              fragment.handler.sendEmptyMessageDelayed(2000, 10000L);
            }
          } else {
            // A detached fragment stops polling, because any pending message 2000 is removed here.
            fragment.handler.removeMessages(2000);
          }
        }
        break;
    }
  }

  @Override
  public void onError(AuthErrorCode errorCode, String errorMsg) {
    Dialog dialog;
    EmailLoginFragment fragment;
    switch (this.kind) {
      case 0:
        ResultCallback callback = (ResultCallback) ((MultiTypeListener) this.target).target;
        if (callback != null) {
          callback.onError(errorCode, errorMsg);
        }
        break;
      case 1:
        DebugLog.error("c", "UpdateClaimsListener", "refreshToken");
        callback = (ResultCallback) this.target;
        if (callback != null) {
          callback.onError(errorCode, errorMsg);
        }
        break;
      case 2:
        DebugLog.error("LoginSelectorActivity", "requestAuthToken", "requestLidsAuthorize errorMessage=" + errorMsg);
        ((LoginSelectorActivity) this.target).onBackPressed();
        break;
      case 3:
        fragment = (EmailLoginFragment) ((WeakReference<?>) ((MultiTypeListener) this.target).target).get();
        if (fragment != null && !fragment.isDetached()) {
          dialog = fragment.progressDialog;
          if (dialog != null && dialog.isShowing()) {
            // A failure closes the progress dialog in the same way as success does.
            fragment.progressDialog.dismiss();
          }
        }
        break;
      default:
        fragment = (EmailLoginFragment) ((WeakReference<?>) this.target).get();
        if (fragment != null) {
          // Errors schedule the poll again in 10 seconds without checking whether the fragment is
          // detached.
          fragment.handler.sendEmptyMessageDelayed(2000, 10000L);
        }
        break;
    }
  }
}
