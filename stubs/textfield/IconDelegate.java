// Stand-in for a library internal (a Material text-field end-icon delegate): only the members this project's code uses.
package textfield;

import android.view.View;

public class IconDelegate {
    public View iconView;

    /** Shows (true) or hides the icon. */
    public void animateIcon(boolean show) {
        iconView.animate().alpha(show ? 1.0F : 0.0F);
    }
}
