/*
 * Checked exception signalling a missing account; the constructor discards its message, so
 * getMessage returns null.
 */
package com.garnelix.harmonyhub.sdk.core.fastsetup.config;

public class AccountNotExist extends Exception
{

	public AccountNotExist(String msg)
	{
	}

}
