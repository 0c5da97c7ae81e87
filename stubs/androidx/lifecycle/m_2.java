// Stand-in for a library internal (lifecycle events, under their obfuscated name): only the members this project's code uses.
package androidx.lifecycle;

public enum m_2 {
    ON_PAUSE, ON_STOP
}
