// Stand-in for a library internal (a two-argument runnable selected by kind): only the members this project's code uses.
package runnables;

import android.app.Application;

import recreate.RecreateCallbacks;

public class PairRunnable implements Runnable {
    public final Object first;
    public final Object second;
    public final int kind;

    public PairRunnable(Object first, Object second, int kind, boolean unused) {
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public void run() {
        // 10 hands the recreating token to the callbacks; 11 unregisters them.
        if (kind == 10) {
            ((RecreateCallbacks) first).token = second;
        } else {
            ((Application) first).unregisterActivityLifecycleCallbacks((RecreateCallbacks) second);
        }
    }
}
