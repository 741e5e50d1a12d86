/*
 * Handles the terms screen's title-bar back button. While the activity holds a login callback, it
 * first reports a user-cancel error with an empty message and then clears the callbacks kept by
 * AccountHelper. Back navigation happens either way, and nothing happens while the fragment has no
 * navigation listener.
 */
package app.login.ui;

import android.view.View;

import app.auth.AuthErrorCode;
import com.garnelix.lip.account.AccountHelper;
import com.garnelix.lip.ui.login.LoginSelectorActivity;

public final class CancelClickListener implements View.OnClickListener {
    public final TermsFragment host;

    @Override
    public void onClick(View view) {
        if (host.navigationListener != null) {
            if (((LoginSelectorActivity) host.navigationListener).getCallback() != null) {
                AuthErrorCode errorCode = AuthErrorCode.ERROR_CODE_USER_CANCEL;
                ((LoginSelectorActivity) host.navigationListener).reportError(errorCode, "");
                AccountHelper.setCallbacks(null, null);
            }
            ((LoginSelectorActivity) host.navigationListener).onBackPressed();
        }
    }

    public CancelClickListener(TermsFragment termsFragment) {
        host = termsFragment;
    }
}
