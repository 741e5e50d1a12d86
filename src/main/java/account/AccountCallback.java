/*
 * Receives the outcome of an account operation: success, failure with a code and message, an email
 * sent, or a social identity added.
 */
package account;

import com.garnelix.lip.account.model.SocialIdentity;

public interface AccountCallback {
	void onSuccess();

	void onFailure(int code, String message);

	void onEmailSent(String emailAddress);

	void onIdentityAdded(SocialIdentity socialIdentity);
}
