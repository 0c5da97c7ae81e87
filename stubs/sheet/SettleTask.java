// Stand-in for a library internal (a sheet's settle runnable): only the members this project's code uses.
package sheet;

public class SettleTask {
    public Object behavior;
    public int targetState;
    public boolean pending;

    /** Asks for the settle step (DispatchTask kind 9 over this) again, towards state. */
    public void schedule(int state) {
        targetState = state;
        pending = true;
    }
}
