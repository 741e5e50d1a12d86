/*
 * Back button of the email login title bar: a click calls onBackPressed on the fragment's
 * activity, so the fragment must still be attached.
 */
package app.login.ui;

import android.view.View;

public final class BackClickListener implements View.OnClickListener {
    public final EmailLoginFragment host;

    @Override
    public void onClick(View view) {
        host.getActivity().onBackPressed();
    }

    public BackClickListener(EmailLoginFragment emailLoginFragment) {
        host = emailLoginFragment;
    }
}
