/*
 * Stand-in for the maker's sign-in library (not served): the result callback its account calls
 * take, success with a value or an AuthErrorCode with a message.
 */
package app.auth;

public abstract class ResultCallback<T> {
    public abstract void onSuccess(T result);

    public abstract void onError(AuthErrorCode errorCode, String errorMessage);
}
