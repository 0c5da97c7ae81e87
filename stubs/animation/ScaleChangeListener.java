// Stand-in for a library internal (the animator duration-scale listener): only the members this project's code uses.
package animation;

import android.animation.ValueAnimator;

public interface ScaleChangeListener extends ValueAnimator.DurationScaleChangeListener {
}
