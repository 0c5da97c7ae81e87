// Stand-in for a library internal (a font-request emoji config, under its obfuscated name): only the members this project's code uses.
package androidx.emoji2.text;

public class g {
    /** Its metadata loader. */
    public final i_2 b;

    public g(i_2 loader) {
        this.b = loader;
    }
}
