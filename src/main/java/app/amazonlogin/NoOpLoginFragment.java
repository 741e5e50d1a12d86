/*
 * Fulfils the login fragment contract with no behavior: it supplies a null login view, and both
 * activity results and release do nothing.
 */
package app.amazonlogin;

import android.content.Intent;

import login.AbstractLoginFragment;

import ui.LoginView;

/**
 * Login fragment whose operations do nothing.
 */
public final class NoOpLoginFragment extends AbstractLoginFragment {

	@Override
	public final LoginView getLoginView() {
		return null;
	}

	@Override
	public final void handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
	}

	@Override
	public final void release() {
	}
}
