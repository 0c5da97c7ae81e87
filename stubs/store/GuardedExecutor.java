// Stand-in for a library internal (runs work inside a critical section): only the members this project's code uses.
package store;

import sync.SyncGuard;

public class GuardedExecutor implements SyncGuard {
    public synchronized void runGuarded(Runnable work) {
        work.run();
    }
}
