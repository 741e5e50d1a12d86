/*
 * Stand-in for the maker's sign-in library (not served): the task its start-up runs on a thread of
 * its own, loading the account kept by an earlier run before the first login asks for it.
 */
package r1;

import com.garnelix.lip.account.AccountManager;

public final class PrefetchTask implements Runnable {
    /** kind: what to prefetch; the kept account is the one thing this stand-in prefetches. */
    public PrefetchTask(int kind) {
    }

    @Override
    public void run() {
        AccountManager.getInstance().loadKept();
    }
}
