package activation;

import android.view.Window;

import androidx.core.view.WindowCompat;

// Window set-up for the activation screen.
public final class WindowUtils {
    private WindowUtils() {
    }

    // Lays the content out behind the system bars; the insets listener pads the header and bottom bar.
    public static void configureWindow(Window window) {
        WindowCompat.setDecorFitsSystemWindows(window, false);
    }
}
