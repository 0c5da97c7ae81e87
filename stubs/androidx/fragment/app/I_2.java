// Stand-in for a library internal (FragmentManager, under its obfuscated name): only the members this project's code uses.
package androidx.fragment.app;

public class I_2 {
    /** Whether logging at this level is on. */
    public static boolean E(int level) {
        return FragmentManager.isLoggingEnabled(level);
    }
}
