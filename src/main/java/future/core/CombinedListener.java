/*
 * Single listener type that handles both success and failure outcomes.
 */
package future.core;

public interface CombinedListener extends SuccessListener, FailureListener {
}
