/*
 * Decides whether a failed JavaScript SDK response is retried. handleError returns true only after
 * asking the session's JavaScript interface to resend the request, which makes
 * ClientRequestHandler keep the request pending. Any other outcome returns false, and the
 * request's callback then receives the failure. A retry needs a live current activity, a known
 * retryable error code and a timeout or server-error status.
 */
package com.garnelix.harmonyhub.sdk.core.fastsetup.communication;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.garnelix.harmonyhub.common.BaseActivity;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.ui.fastsetup.ErrorMessageHelper;
import com.garnelix.harmonyhub.ui.fastsetup.FastSetupErrorDialogFragment;

import java.net.HttpURLConnection;

import json.JsonException;
import json.JsonObject;

class JSdkErrorHandler {

    private final Session session;

    public JSdkErrorHandler(Session session) {
        this.session = session;
    }

    private boolean showErrorDialog(int statusCode, String errorMessageId) {
        Activity activity = session.getGlobalUIListener().getCurrentActivity();
        if (activity instanceof BaseActivity) {
            if (!((BaseActivity) activity).isActivityResumed()) {
                return false;
            }
        }
        FragmentActivity fragmentActivity = (FragmentActivity) activity;
        FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment dialogFragment = fragmentManager.findFragmentByTag(FastSetupErrorDialogFragment.TAG);
        if (dialogFragment != null) {
            transaction.remove(dialogFragment);
        }
        transaction.add(android.R.id.content, FastSetupErrorDialogFragment.newInstance(errorMessageId, statusCode), null);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
        return true;
    }

    public boolean handleError(ClientRequest request, JavaScriptResponse result) {
        if (session == null || session.getGlobalUIListener() == null) {
            return false;
        }
        Activity activity = session.getGlobalUIListener().getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        // Without an error payload there is nothing to classify, so the failure goes straight to
        // the callback.
        if (result.response == null) {
            return false;
        }
        try {
            JsonObject errorMsgPacket = new JsonObject(result.response.toString());
            String errorCode = errorMsgPacket.getString("errorCode");
            int statusCode = errorMsgPacket.optInt("status");
            if (!TextUtils.isEmpty(errorCode)) {
                ErrorMessageHelper.ErrorCodeInfo errorCodeInfo = ErrorMessageHelper.getErrorCodeInfo(errorCode);
                if (errorCodeInfo != null) {
                    boolean retry = errorCodeInfo.canRetry();
                    // Allows one retry per request, for status 408 or any value from 500 to 599.
                    // Example: a first 503 with retryCount 0 is retried; a second 503 finds
                    // retryCount 1 and falls through.
                    if (retry && request.retryCount < 1 && (statusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT
                            || (statusCode >= HttpURLConnection.HTTP_INTERNAL_ERROR && statusCode <= 599))) {
                        request.retryCount += 1;
                        session.getJavaScriptInterface().retryRequest(request.getRequestId());
                        return true;
                    } else {
                        // When no retry is made, the error info is told to just dismiss, and the
                        // failure still reaches the request callback.
                        errorCodeInfo.justDismissDialog();
                    }
                }
            }
        } catch (JsonException ignored) {
        }
        return false;
    }
}
