// Stand-in for a library internal (the emoji metadata loader interface, under its obfuscated name): only the members this project's code uses.
package androidx.emoji2.text;

public interface i_2 {
    /** Loads the metadata and reports to callback. */
    void a(k_2 callback);
}
