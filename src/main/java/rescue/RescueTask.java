package rescue;

import android.content.BroadcastReceiver;
import android.content.Context;

import sia.eric.appfroster.RescueReceiver;

// Runs the rescue off the main thread, then ends the broadcast kept alive by goAsync.
public final class RescueTask implements Runnable {
    public final Context context;
    public final BroadcastReceiver.PendingResult result;
    public final int kind;

    public RescueTask(Context context, BroadcastReceiver.PendingResult result, int kind) {
        this.context = context;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public final void run() {
        try {
            RescueReceiver.restoreDisabledApps(context);
        } finally {
            result.finish();
        }
    }
}
