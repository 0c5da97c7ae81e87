/*
 * Runs one of two actions on the main activity, chosen by the code given at construction.
 */
package app.ui;

import android.widget.Toast;

import sia.eric.appfroster.MainActivity;
import sia.eric.appfroster.R;

public final class MainActivityRunnable implements Runnable {
    public final int action;
    public final MainActivity activity;

    public MainActivityRunnable(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                Toast.makeText(activity, R.string.please_wait, Toast.LENGTH_SHORT).show();
                return;
            case 1:
                // Action 1 jumps the pager to index 3, its fourth page; any code other than 0 or 1
                // does nothing.
                activity.viewPager.setCurrentItem(3);
                return;
            default:
                return;
        }
    }
}
