/*
 * Resend button handler: it posts message 2001 to the email fragment's timeout handler at once,
 * with no delay and without removing pending messages.
 */
package app.login.ui;

import android.view.View;

public final class ResendClickListener implements View.OnClickListener {
    public final EmailLoginFragment host;

    @Override
    public void onClick(View view) {
        host.handler.sendEmptyMessage(2001);
    }

    public ResendClickListener(EmailLoginFragment emailLoginFragment) {
        host = emailLoginFragment;
    }
}
