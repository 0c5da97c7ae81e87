/*
 * Runs one of three jobs chosen by kind, casting first and second to the types that job needs, so
 * a mismatched pair throws ClassCastException. Kinds 1 and 3 do their work in run and then post a
 * follow-up task to the view model's main-thread handler. Kind 2 runs its callback task at once on
 * the calling thread.
 */
package actions;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BiConsumer;

import app.ui.ActionResultConsumer;
import app.ui.AppInfo;
import app.ui.AppViewHolder;
import app.ui.BackgroundTask;
import app.ui.CallbackDispatchTask;
import app.ui.AppViewModel;
import sia.eric.appfroster.MainActivity;

/**
 * Kind 1 loads a row's app icon into the cache; kind 2 reports an empty batch; kind 3 exports the
 * hidden apps to a document, one package per line.
 */
public final class AppActionTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public AppActionTask(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1: {
                AppViewHolder holder = (AppViewHolder) first;
                String packageName = (String) second;
                AppViewModel viewModel = holder.viewModel;
                Drawable icon = null;
                try {
                    // An unknown package throws NameNotFoundException, which leaves icon null and
                    // uncached. The BackgroundTask is still posted, with that null.
                    icon = viewModel.metadataCache.packageManager.getApplicationIcon(packageName);
                    viewModel.metadataCache.iconCache.put(packageName, icon);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.w("AppMetadataCache", "No icon for package: " + packageName);
                }
                viewModel.mainHandler.post(new BackgroundTask(holder, packageName, icon, 0));
                break;
            }
            case 2:
                // The callback task runs in place with zero counts rather than being posted.
                new CallbackDispatchTask((AppViewModel) first, (BiConsumer) second, 0, 0, 0).run();
                break;
            // Any kind other than 1 or 2 takes this branch.
            default: {
                MainActivity activity = (MainActivity) first;
                AppViewModel viewModel = activity.viewModel;
                StringBuilder sb = new StringBuilder();
                int exported = 0;
                int failed = 0;
                for (AppInfo info : viewModel.appMap.values()) {
                    if (info.hidden) {
                        // For example, two hidden apps give "a.b\nc.d\n". Apps that are not hidden
                        // are left out.
                        sb.append(info.packageName).append('\n');
                        exported++;
                    }
                }
                // A null stream makes out.write throw, and the catch below handles that like a
                // write failure.
                try (OutputStream out = activity.getContentResolver().openOutputStream((Uri) second)) {
                    out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
                } catch (Exception e) {
                    Log.e("AppViewModel", "Error during package export to file", e);
                    // On failure, every package counted is reported as failed and none as
                    // exported.
                    failed = exported;
                    exported = 0;
                }
                // The result is posted whether the write succeeded or not.
                viewModel.mainHandler.post(new CallbackDispatchTask(viewModel, new ActionResultConsumer(activity, 2), exported, failed, 1));
                break;
            }
        }
    }
}
