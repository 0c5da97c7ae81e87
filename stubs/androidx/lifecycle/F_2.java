// Stand-in for a library internal (the process lifecycle owner, under its obfuscated name): only the members this project's code uses.
package androidx.lifecycle;

public class F_2 implements LifecycleOwner {
    /** Started (g) and resumed (h) counts; pause (i) and stop (j) sent. */
    public int g;
    public int h;
    public boolean i;
    public boolean j;
    public final LifecycleRegistry l = new LifecycleRegistry(this);

    @Override
    public Lifecycle getLifecycle() {
        return l;
    }
}
