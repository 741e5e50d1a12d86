package app.amazonlogin;

import account.AccountCallback;
import amazonauth.AmazonRequestListener;

/**
 * Forwards the outcome of an Amazon login request to the registered account callback.
 */
public final class LoginActionTask implements Runnable {

	/**
	 * Selects which callback method run() invokes; values other than 0, 1 and 2 fall through to
	 * success.
	 */
	public final int actionCode;
	/**
	 * Supplies the login fragment whose callbacks receive the outcome.
	 */
	public final AmazonRequestListener listener;

	/**
	 * Constructor
	 *
	 * @param listener   : the listener calling the task
	 * @param actionCode : the action to be executed
	 */
	public LoginActionTask(final AmazonRequestListener listener, final int actionCode) {
		this.actionCode = actionCode;
		this.listener = listener;
	}

	@Override
	public final void run() {
		// Codes 0 and 2 report failures with codes 19 and 8, code 1 reports the added identity,
		// and any other code counts as success. Every branch assumes a callback is registered
		// under "REQUEST_LOGIN".
		switch (this.actionCode) {
			case 0:
				((AccountCallback) ((AmazonLoginFragment) listener.loginFragment).callbacks.get("REQUEST_LOGIN")).onFailure(19, ((AmazonLoginFragment) listener.loginFragment).getHostActivity().getString(2131756383));
				break;
			case 1:
				((AccountCallback) ((AmazonLoginFragment) listener.loginFragment).callbacks.get("REQUEST_LOGIN")).onIdentityAdded(((AmazonLoginFragment) listener.loginFragment).socialIdentity);
				break;
			case 2:
				((AccountCallback) ((AmazonLoginFragment) listener.loginFragment).callbacks.get("REQUEST_LOGIN")).onFailure(8, ((AmazonLoginFragment) listener.loginFragment).getHostActivity().getString(2131756376));
				break;
			default:
				((AccountCallback) ((AmazonLoginFragment) listener.loginFragment).callbacks.get("REQUEST_LOGIN")).onSuccess();
				break;
		}
	}
}
