// Stand-in for a library internal (the spring animations' frame handler): only the members this project's code uses.
package animation;

import java.util.ArrayList;

import androidx.collection.SimpleArrayMap;
import common.ValueRef;
import support.OwnerRef;

public class FrameHandler {
    public OwnerRef ownerRef = new OwnerRef();
    public final ArrayList animations = new ArrayList();
    public final SimpleArrayMap delayedStartTimes = new SimpleArrayMap(0);
    public boolean listDirty;
    public final ValueRef scaleListenerRef = new ValueRef();
    public final ValueRef choreographerRef = new ValueRef();
    public Runnable frameTarget;
    public float durationScale = 1.0F;
}
