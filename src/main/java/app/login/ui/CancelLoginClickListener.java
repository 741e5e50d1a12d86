/*
 * Cancels an email login. It first removes pending message 2000 from the fragment's timeout
 * handler, so the delayed message scheduled in onResume cannot arrive after the activity's
 * cancelLogin(true).
 */
package app.login.ui;

import android.view.View;

import com.garnelix.lip.ui.login.LoginSelectorActivity;

public final class CancelLoginClickListener implements View.OnClickListener {
    public final EmailLoginFragment host;

    @Override
    public void onClick(View view) {
        host.handler.removeMessages(2000);
        ((LoginSelectorActivity) host.listener).cancelLogin(true);
    }

    public CancelLoginClickListener(EmailLoginFragment emailLoginFragment) {
        host = emailLoginFragment;
    }
}
