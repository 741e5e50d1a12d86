/*
 * Shared executor singletons: one posts tasks to the main looper, the other runs them inline.
 */
package future.core;

public abstract class ExecutorsHolder {
    public static final MainThreadExecutor mainThread = new MainThreadExecutor();
    public static final DirectExecutor directExecutor = new DirectExecutor();
}
