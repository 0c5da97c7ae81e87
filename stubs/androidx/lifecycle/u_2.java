// Stand-in for a library internal (a lifecycle registry, under its obfuscated name): only the members this project's code uses.
package androidx.lifecycle;

public class u_2 {
    public m_2 lastEvent;

    /** Handles a lifecycle event. */
    public void d(m_2 event) {
        lastEvent = event;
    }
}
