// Stand-in for a library internal (a view drag helper): only the members this project's code uses.
package draghelper;

public class DragTracker {
    /** Advances a settle animation; true while it is still moving. This stand-in has none running. */
    public boolean continueSettling() {
        return false;
    }
}
