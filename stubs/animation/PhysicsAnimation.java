// Stand-in for a library internal (a spring animation): only the members this project's code uses.
package animation;

import java.util.ArrayList;

public class PhysicsAnimation {
    private static final FrameHandler HANDLER = new FrameHandler();

    public long lastFrameTime;
    public float value;
    public float velocity;
    public boolean endRequested;
    public boolean running;
    public float pendingFinalPosition = Float.MAX_VALUE;
    public SpringModel spring = new SpringModel();
    public final ArrayList endListeners = new ArrayList();

    public static FrameHandler getHandler() {
        return HANDLER;
    }

    public void applyValue(float value) {
        this.value = value;
    }
}
