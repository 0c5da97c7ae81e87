// Stand-in for a library internal (Fragment's own fields, under their obfuscated names): only the members this project's code uses.
package androidx.fragment.app;

public class r_2 extends Fragment {
    /** Fragment-store names (who, added, retained, child manager). */
    public String k;
    public boolean q;
    public boolean G;
    public ChildManager z;

    /** Child fragment manager stand-in: its fragment store. */
    public static class ChildManager {
        public FragmentStore c;
    }

    /** The child manager's fragment store. */
    public interface FragmentStore {
        r_2 findFragmentRecursive(String who);
    }
}
