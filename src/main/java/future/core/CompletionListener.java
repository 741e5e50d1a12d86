/*
 * Callback that receives the finished future; ListenerDispatch kind 1 delivers it through its
 * executor.
 */
package future.core;

public interface CompletionListener {
    void onComplete(FutureImpl futureImpl);
}
