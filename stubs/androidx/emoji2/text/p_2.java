// Stand-in for a library internal (the font-request emoji metadata loader, under its obfuscated name): only the members this project's code uses.
package androidx.emoji2.text;

import android.content.Context;

import java.util.concurrent.Executor;

import emojiload.LoaderCallback;
import fonts.FontResult;

public class p_2 implements i_2 {
    public final Context a;
    public final Object d = new Object();
    public Executor f;
    public LoaderCallback h;

    public p_2(Context context) {
        this.a = context;
    }

    /** Registers the callback; the load itself (DispatchTask kind 6 over this) runs on f. */
    @Override
    public void a(k_2 callback) {
        synchronized (d) {
            h = callback;
        }
    }

    /** Cleans up: drops the callback. */
    public void b() {
        synchronized (d) {
            h = null;
        }
    }

    /** Fetches the font; with no font provider to ask here the result is 1 (not found). */
    public FontResult c() {
        FontResult result = new FontResult();
        result.resultCode = 1;
        return result;
    }
}
