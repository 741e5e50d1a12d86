/*
 * Runs each task synchronously on the calling thread, before execute returns.
 */
package future.core;

import java.util.concurrent.Executor;

public final class DirectExecutor implements Executor {
    @Override
    public final void execute(Runnable command) {
        command.run();
    }
}
