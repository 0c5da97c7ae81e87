// Stand-in for a library internal (a frame callback that runs its target): only the members this project's code uses.
package animation;

import android.view.Choreographer;

public class NextFrameCallback implements Choreographer.FrameCallback {
    public final Runnable target;

    public NextFrameCallback(Runnable target) {
        this.target = target;
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        target.run();
    }
}
