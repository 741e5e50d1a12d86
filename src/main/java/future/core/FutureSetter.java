package future.core;

/**
 * Completion side of a future; owns the FutureImpl it completes.
 */
public final class FutureSetter {
    public final FutureImpl future = new FutureImpl();

    /**
     * Fails the future with the given exception.
     * Returns false if the future was already complete.
     */
    public final boolean setException(Exception exception) {
        // A null exception is rejected before the lock is taken, so the future never completes
        // without a cause.
        FutureImpl future = this.future;
        if (exception == null) {
            throw new NullPointerException("Exception must not be null");
        }
        // The check and set happen under the lock, so only the first completing call wins and
        // later calls return false.
        synchronized (future.lock) {
            if (future.complete) {
                return false;
            }
            future.complete = true;
            future.exception = exception;
        }
        // Listeners are flushed outside the lock, so a listener that reads or touches the future
        // cannot deadlock on it.
        future.listenerQueue.flush(future);
        return true;
    }

}
