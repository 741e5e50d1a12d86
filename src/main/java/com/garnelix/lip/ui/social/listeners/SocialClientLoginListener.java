package com.garnelix.lip.ui.social.listeners;

import com.garnelix.lip.account.model.SocialIdentity;

/**
 *
 * <p>
 *
 * Listener interface for social clients and Accountlib with login and framework specific operation.
 *
 */
public interface SocialClientLoginListener extends SocialClientListener
{

	/**
	 * method to be called by the social client on success.
	 */
	public void onSocialLoginSuccess(SocialIdentity socialIdentity);

}
