/*
 * Runs one of several jobs chosen by kind, with first, second and third cast to whatever that job
 * needs. Kind 0 applies a loaded icon to a row, and kind 1 hides every package listed in a text
 * file, then posts the counts back through the view model's main handler. Kind 2 passes a command
 * result to a CheckedChangeCallback and clears the loading flag, kind 3 starts emoji font loading
 * on a given executor, and other kinds route a transport event to its registered backend.
 */
package app.ui;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import backend.TransportBackend;
import backends.DecoratingBackend;
import com.google.android.gms.internal.play_billing.u0;
import emoji.EmojiLoadCallback;
import emoji.EmojiLoader;
import events.EventScheduler;
import events.SchedulingTask;
import hooks.ScheduleHook;
import common.CommandResult;
import store.GuardedExecutor;
import sync.SyncGuard;
import transport.TransportContext;
import transport.TransportEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.logging.Logger;

public final class BackgroundTask implements Runnable {
    /**
     * The second constructor fixes this at 4, which reaches the default branch.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public BackgroundTask(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                AppViewHolder holder = (AppViewHolder) this.first;
                ImageView iconView = holder.iconView;

                // verify icon still belongs to the same package to prevent recycling bugs
                if (iconView.getTag() != null && iconView.getTag().equals((String) this.second)) {
                    Drawable icon = (Drawable) this.third;
                    if (icon != null) {
                        iconView.setImageDrawable(icon);
                    } else {
                        iconView.setImageDrawable(AppListAdapter.defaultIcon);
                    }
                }
                break;
            case 1:
                Uri uri = (Uri) this.second;
                AppViewModel viewModel = (AppViewModel) this.first;
                int successful = 0;
                int errors = 0;
                try (InputStream is = viewModel.app.getContentResolver().openInputStream(uri);
                        BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
                    String line;

                    while ((line = reader.readLine()) != null) {
                        line = line.trim();
                        if (!line.isEmpty()) {
                            // Only the first space-separated token is used, so a line such as
                            // "com.example.app  Example" yields com.example.app; blank lines were
                            // already skipped.
                            int spacePos = line.indexOf(' ');
                            if (spacePos != -1) {
                                line = line.substring(0, spacePos);
                            }

                            // setHidden is called with true for every listed package, and each
                            // result is counted separately.
                            CommandResult result = viewModel.setHidden(line, true);
                            if (result.success) {
                                successful++;
                            } else {
                                errors++;
                                Log.e("AppViewModel", "Import failed for " + line + ": " + result.message);
                            }
                        }
                    }
                } catch (IOException | SecurityException e) {
                    // A read error ends the import early, but the counts gathered so far are still
                    // reported below.
                    Log.e("AppViewModel", "Error during package import from file", e);
                }

                // refresh the lists if any package was changed
                if (successful > 0) {
                    viewModel.updateLists();
                }

                // The result goes through the main handler so the consumer runs on that handler's
                // thread, whether or not any line succeeded.
                viewModel.mainHandler.post(new CallbackDispatchTask(viewModel, (ActionResultConsumer) this.third, successful, errors, 1));
                break;
            case 2:
                AppViewModel vm = (AppViewModel) this.first;
                CheckedChangeCallback callback = (CheckedChangeCallback) this.second;
                CommandResult result = (CommandResult) this.third;
                Boolean success = result.success;
                String message = result.message;
                // The callback runs before the loading flag is cleared.
                callback.accept(success, message);
                vm.mLoading.setValue(Boolean.FALSE);
                break;
            case 3:
                EmojiLoader initializer = (EmojiLoader) this.first;
                EmojiLoadCallback listener = (EmojiLoadCallback) this.second;
                ThreadPoolExecutor executor = (ThreadPoolExecutor) this.third;

                try {
                    androidx.emoji2.text.g provider = u0.h(initializer.context);
                    if (provider == null) {
                        // A missing provider is thrown so the catch below reports it through the
                        // same failure path as any other error.
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }

                    androidx.emoji2.text.p_2 mutableMetadata =
                            (androidx.emoji2.text.p_2) ((androidx.emoji2.text.i_2) provider.b);
                    synchronized (mutableMetadata.d) {
                        mutableMetadata.f = executor;
                    }

                    androidx.emoji2.text.k_2 resultCallback = new androidx.emoji2.text.k_2(listener, executor);
                    ((androidx.emoji2.text.i_2) provider.b).a(resultCallback);
                } catch (Throwable ex) {
                    // On any failure, including the missing provider, the listener is told and the
                    // executor is shut down.
                    listener.onFailed(ex);
                    executor.shutdown();
                }
                break;
            default:
                Logger logger = EventScheduler.LOGGER;

                EventScheduler scheduler = (EventScheduler) this.first;
                TransportContext clientEvent = (TransportContext) this.second;
                String transportName = clientEvent.backendName;
                TransportEvent transportEvent = (TransportEvent) this.third;

                try {
                    // Events are routed by the backend name carried in the transport context; an
                    // unregistered name only logs a warning and the event is not scheduled.
                    TransportBackend targetBackend = scheduler.backendRegistry.get(transportName);

                    if (targetBackend == null) {
                        String errorMsg = "Transport backend '" + transportName + "' is not registered";
                        logger.warning(errorMsg);
                        new IllegalArgumentException(errorMsg);
                    } else {
                        // The backend decorates the event first, and the decorated event is what
                        // gets wrapped in a kind 0 SchedulingTask and run through the scheduler's
                        // guard.
                        TransportEvent finalEvent = ((DecoratingBackend) targetBackend).decorate(transportEvent);
                        SyncGuard targetScheduler = scheduler.guard;
                        SchedulingTask task = new SchedulingTask(scheduler, clientEvent, finalEvent, 0);
                        GuardedExecutor guardedExecutor = (GuardedExecutor) targetScheduler;
                        guardedExecutor.runGuarded(task);
                    }
                } catch (Exception ex) {
                    // Errors while scheduling are logged and not rethrown, so they never reach the
                    // thread running this task.
                    logger.warning("Error scheduling event " + ex.getMessage());
                }
        }
    }

    /**
     * Selects the event scheduling branch; the hook argument is not stored.
     */
    public BackgroundTask(EventScheduler first, TransportContext second, ScheduleHook ignored, TransportEvent third) {
        this.kind = 4;
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
