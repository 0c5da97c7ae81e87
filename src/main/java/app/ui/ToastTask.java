/*
 * Shows a long toast with a fixed message on the activity, posted as a Runnable so it runs on the
 * thread of the handler it is posted to.
 */
package app.ui;

import android.widget.Toast;

import sia.eric.appfroster.MainActivity;

/** @noinspection ClassCanBeRecord*/
public final class ToastTask implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final String message;

    public ToastTask(MainActivity activity, String message, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        // Every kind, 0 or any other, shows the same long toast.
        switch (kind) {
            default: {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                break;
            }
            case 0: {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                break;
            }
        }

    }
}
