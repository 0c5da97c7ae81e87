// Stand-in for a library internal (a serial task queue): only the members this project's code uses.
package executors;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class TaskQueue {
    private final Executor executor = Executors.newSingleThreadExecutor();

    public void enqueue(Runnable task) {
        executor.execute(task);
    }
}
