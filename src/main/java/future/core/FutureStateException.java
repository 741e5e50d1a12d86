/*
 * Unchecked exception for invalid future states that carries a message and the underlying cause.
 */
package future.core;

public final class FutureStateException extends IllegalStateException {
    public static final int DEFAULT_CODE = 0;

    public FutureStateException(String message, Exception cause) {
        super(message, cause);
    }

}
