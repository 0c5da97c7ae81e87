// Stand-in for a library internal (a fragment's state manager, under its obfuscated name): only the members this project's code uses.
package androidx.fragment.app;

public class N_2 {
    /** The fragment it manages. */
    public r_2 c;
}
