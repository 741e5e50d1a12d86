/*
 * Callbacks a sign-in client receives: a response, disconnection, a sign-in result with an account
 * accessor, and cancellation.
 */
package signin;

import account.AccountAccessor;

import api.ApiClient;

import signinclient.SignInResponse;

public interface SignInCallbacks extends ApiClient
{

    public abstract void onResult(SignInResponse response);

    public abstract void onDisconnected();

    public abstract void onSignInResult(AccountAccessor accountAccessor, boolean flag);

    public abstract void onCancel();
}
