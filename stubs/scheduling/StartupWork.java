// Stand-in for a library internal (the work run at startup with its collaborators): only the members this project's code uses.
package scheduling;

import java.util.concurrent.Executor;

import guard.Guard;
import storage.Store;

public class StartupWork {
    public final Executor executor;
    public final Store store;
    public final Scheduler scheduler;
    public final Guard guard;

    public StartupWork(Executor executor, Store store, Scheduler scheduler, Guard guard) {
        this.executor = executor;
        this.store = store;
        this.scheduler = scheduler;
        this.guard = guard;
    }
}
