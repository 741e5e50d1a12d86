/*
 * Runs an Amazon login for the host activity. initialize first drops any earlier request context,
 * then builds an "amazon" social identity with a random id token, gets a request context, attaches
 * a listener to it and submits a request with two scopes. resume and pause act on that context
 * only while it is non-null: resume reports a message to the "REQUEST_LOGIN" callback and
 * schedules a 15 second timeout message, and pause reports null and cancels it. release detaches
 * the listener and drops the context.
 */
package app.amazonlogin;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.garnelix.lip.account.model.SocialIdentity;

import java.util.Collections;
import java.util.UUID;

import logging.DebugLog;

import timeout.TimeoutHandler;

import account.AccountCallback;

import amazonauth.AmazonRequestListener;

import ui.LoginView;

import login.AbstractLoginFragment;

public final class AmazonLoginFragment extends AbstractLoginFragment {

	public b1.b_2 requestContext;
	public LoginView view;
	public AmazonRequestListener listener;
	public SocialIdentity socialIdentity;
	public TimeoutHandler timeoutHandler;
	public static final int STATE_IDLE = 0;

	@Override
	public final LoginView getLoginView() {
		return this.view;
	}

	@Override
	public final void handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
	}

	@Override
	public final void resume() {
		if (this.requestContext != null) {
			this.requestContext.c();
			((AccountCallback) this.callbacks.get("REQUEST_LOGIN")).onEmailSent(getHostActivity().getString(2131756358));
			// Clears any pending timeout first, so repeated resumes keep only one scheduled
			// message.
			cancelTimeout();
			// Gives the login 15 seconds before the timeout message fires
			this.timeoutHandler = new TimeoutHandler(4, this);
			this.timeoutHandler.sendEmptyMessageDelayed(1111, 15000L);
		}
	}

	@Override
	public final void start() {
	}

	@Override
	public final void pause() {
		if (this.requestContext != null) {
			((AccountCallback) this.callbacks.get("REQUEST_LOGIN")).onEmailSent(null);
		}
		// Runs even without a context, so no timeout fires while paused.
		cancelTimeout();
	}

	@Override
	public final void initialize(final FragmentActivity context, final AccountCallback callback) {
		super.initialize(context, callback);
		// Detaches the listener from any earlier context before a new identity and context replace
		// them.
		releaseRequestContext();
		this.socialIdentity = new SocialIdentity("amazon", null, null);
		this.socialIdentity.setIdToken(UUID.randomUUID().toString());

		this.requestContext = b1.b_2.a(getHostActivity());
		this.listener = new AmazonRequestListener(this);
		if (this.requestContext != null) {
			this.requestContext.d(this.listener);
		}
		DebugLog.log("b", "initialize", "Requesting Amazon login");
		// The listener is already built at this point, but nothing is submitted when the context
		// is null.
		if (this.requestContext == null) {
			throw new IllegalArgumentException("A RequestContext is necessary for making interactive requests");
		}
		a1.d_2 request = new a1.d_2(this.requestContext);
		// The length is 0 + 2 = 2: slot 0 holds "profile" and slot 1 holds "postal_code".
		a1.g_2[] scopes = new a1.g_2[AmazonLoginFragment.STATE_IDLE + 2];
		final a1.g_2 commonProfileKey = new a1.g_2("profile", null);
		scopes[AmazonLoginFragment.STATE_IDLE] = commonProfileKey;
		final a1.g_2 commonPostCodeKey = new a1.g_2("postal_code", null);
		scopes[AmazonLoginFragment.STATE_IDLE + 1] = commonPostCodeKey;
		Collections.addAll(request.d, scopes);
		// Set to 0 + 1 = 1.
		request.e = AmazonLoginFragment.STATE_IDLE + 1;
		request.h = true;
		i2.b_2.e(request);
	}

	@Override
	public final void release() {
		releaseRequestContext();
	}

	public final void cancelTimeout() {
		if (this.timeoutHandler != null) {
			this.timeoutHandler.removeCallbacksAndMessages(null);
		}
	}

	public final void releaseRequestContext() {
		// Both must be set; the listener is only created in initialize.
		if (this.requestContext != null && this.listener != null) {
			this.requestContext.e(this.listener);
			// Nulling the context makes a second release, and later resume or pause calls, skip
			// their context work.
			this.requestContext = null;
		}
	}

}
