/*
 * Wraps one listener with an executor and a kind code that decides which finished futures it is
 * told about. Kind 0 delivers nothing, kind 1 every future, kind 2 only unsuccessful ones and kind
 * 3 only successful ones. Delivery runs a SelectorRunnable on the stored executor, with a
 * different selector number for each kind. A null listener skips delivery.
 */
package future.core;

import java.util.concurrent.Executor;

import callbacks.ResultCallback;
import runnables.SelectorRunnable;

public final class ListenerDispatch implements CallbackDispatcher {
    /**
     * Set by whichever constructor overload is used; any value other than 0, 1 or 2 takes the
     * default branch.
     */
    public final int kind;
    public final Executor executor;
    public final Object listener;
    public final Object lock;

    /**
     * The third argument only picks this overload and is not stored; this overload produces kind
     * 3.
     */
    public ListenerDispatch(DirectExecutor executor, ResultCallback callback, Object overloadTag) {
        this.kind = 3;
        this.lock = new Object();
        this.executor = executor;
        this.listener = callback;
    }


    /**
     * The int argument only picks this overload; this overload produces kind 2.
     */
    public ListenerDispatch(DirectExecutor executor, ResultCallback callback, int overloadMarker) {
        this.kind = 2;
        this.lock = new Object();
        this.executor = executor;
        this.listener = callback;
    }

    /**
     * The only overload that accepts any Executor, such as the main-thread one; the other
     * overloads require a DirectExecutor.
     */
    public ListenerDispatch(Executor executor, CompletionListener completionListener) {
        this.kind = 1;
        this.lock = new Object();
        this.executor = executor;
        this.listener = completionListener;
    }

    public ListenerDispatch(DirectExecutor executor, ResultCallback callback) {
        this.kind = 0;
        this.lock = new Object();
        this.executor = executor;
        this.listener = callback;
    }

    @Override
    public final void dispatch(FutureImpl future) {
        switch (this.kind) {
            case 0:
                // nothing is delivered for this kind
                break;
            case 1:
                synchronized (this.lock) {
                    if (this.listener == null)
                        return;
                }

                executor.execute(new SelectorRunnable(15, this, future));
                break;
            case 2:
                if (!future.isSuccessful()) {
                    synchronized (this.lock) {
                        if (this.listener == null)
                            return;
                    }

                    executor.execute(new SelectorRunnable(16, this, future));
                    break;
                }
                break;
            default:
                if (future.isSuccessful()) {
                    synchronized (this.lock) {
                        if (this.listener == null)
                            return;
                    }

                    executor.execute(new SelectorRunnable(17, this, future));
                    break;
                }
                break;
        }
    }
}
