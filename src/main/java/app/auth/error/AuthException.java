/*
 * Checked exception carrying a message and the exception that caused it.
 */
package app.auth.error;

public class AuthException extends Exception
{

	public AuthException(String detailMessage, Exception e)
    {
        super(detailMessage, e);
    }

}
