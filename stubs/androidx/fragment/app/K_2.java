// Stand-in for a library internal (the fragment manager's view model of retained fragments, under its obfuscated name): only the members this project's code uses.
package androidx.fragment.app;

import java.util.HashSet;

public class K_2 {
    public final HashSet<r_2> retained = new HashSet<>();

    /** Removes a retained fragment. */
    public void d(r_2 fragment) {
        retained.remove(fragment);
    }
}
