/*
 * Recoverable sign-in failure whose intent, when launched, lets the user resolve the problem.
 */
package app.auth.error;

import android.content.Intent;

import com.google.android.gms.auth.UserRecoverableAuthException;

public final class RecoverableAuthException extends UserRecoverableAuthException
{

	public RecoverableAuthException(String message, Intent intent)
    {
        super(message, intent);
    }

}
