/*
 * A window-insets listener that adds the system bars' top inset to the header's saved top padding
 * and their bottom inset to the bottom bar's saved bottom padding. All other sides keep their
 * saved values. Because it starts from the saved paddings rather than the current ones, repeated
 * inset passes don't stack.
 */
package activation;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

// Pads the header by the top system-bar inset and the bottom bar by the bottom one, over their saved paddings.
public final class PaddingApplier implements OnApplyWindowInsetsListener {
    public final View header;
    public final int hL, hT, hR, hB;
    public final View bottom;
    public final int bL, bT, bR, bB;

    public PaddingApplier(View header, int hL, int hT, int hR, int hB, View bottom, int bL, int bT, int bR, int bB) {
        this.header = header;
        this.hL = hL;
        this.hT = hT;
        this.hR = hR;
        this.hB = hB;
        this.bottom = bottom;
        this.bL = bL;
        this.bT = bT;
        this.bR = bR;
        this.bB = bB;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        // For example, a saved top padding of 16 with a 24-pixel bar gives 40 on every pass.
        header.setPadding(hL, hT + bars.top, hR, hB);
        bottom.setPadding(bL, bT, bR, bB + bars.bottom);
        // The insets are returned unconsumed.
        return insets;
    }
}
