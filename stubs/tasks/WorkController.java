// Stand-in for a library internal (a controller that does its work on an executor): only the members this project's code uses.
package tasks;

public class WorkController {
    /** The executors.TaskQueue the work is queued on. */
    public Object executor;
    public Runnable work;

    public void run() {
        work.run();
    }
}
