// Stand-in for a library internal (the emoji metadata lookup node, under its obfuscated name): only the members this project's code uses.
package androidx.emoji2.text;

import java.util.ArrayList;

public class r_2 {
    public final ArrayList<u_2> items;

    public r_2(int capacity) {
        items = new ArrayList<>(capacity);
    }

    /** Adds item for its code points start to end. */
    public void a(u_2 item, int start, int end) {
        items.add(item);
    }
}
