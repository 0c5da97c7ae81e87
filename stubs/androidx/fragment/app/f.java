// Stand-in for a library internal (a fragment animation's completion signal, under its obfuscated name): only the members this project's code uses.
package androidx.fragment.app;

public class f {
    public boolean completed;

    /** Marks the animation complete. */
    public void d() {
        completed = true;
    }
}
