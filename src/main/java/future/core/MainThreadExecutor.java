/*
 * Runs tasks on the Android main thread by posting them to a handler bound to the main Looper;
 * execute returns without waiting for the task.
 */
package future.core;

import android.os.Looper;

import java.util.concurrent.Executor;

import messaging.LooperHandler;

public final class MainThreadExecutor implements Executor {

    public final LooperHandler handler = new LooperHandler(Looper.getMainLooper(), 3);

    @Override
    public final void execute(Runnable r) {
        handler.post(r);
    }

}
