package app.ui;

import android.os.Handler;
import android.util.Log;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;

import actions.AppActionTask;
import common.CommandResult;

/** @noinspection ClassCanBeRecord*/
public final class AppToggleTask implements Runnable {
    /**
     * In mode 0, every hidden app in userApps (enable true) or systemApps is unhidden, and
     * payload is the BiConsumer for the counts. In any other mode, the package named by payload is
     * pinned or unpinned.
     */
    public final int mode;
    public final AppViewModel viewModel;
    public final boolean enable;
    public final Object payload;

    public AppToggleTask(AppViewModel viewModel, boolean enable, Object payload, int mode) {
        this.mode = mode;
        this.viewModel = viewModel;
        this.enable = enable;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                androidx.lifecycle.LiveData target = enable ? this.viewModel.userApps : this.viewModel.systemApps;
                List<AppInfo> targetList = (List<AppInfo>) target.getValue();
                Handler handler = this.viewModel.mainHandler;
                BiConsumer callback = (BiConsumer) this.payload;

                // A null or empty list skips the loop, and an AppActionTask is posted in place of the
                // counts.
                if (targetList == null || targetList.isEmpty()) {
                    Log.e("AppViewModel", "No apps to enable for batch operation; list is null or empty.");
                    handler.post(new AppActionTask(2, this.viewModel, callback));
                    break;
                }

                int successCount = 0;
                int failCount = 0;

                for (AppInfo appInfo : targetList) {
                    // Only hidden entries are counted. Entries that are not hidden add to
                    // neither successCount nor failCount.
                    if (appInfo.hidden) {
                        String packageName = appInfo.packageName;
                        CommandResult result = this.viewModel.setHidden(packageName, false);
                        if (result.success) {
                            successCount++;
                        } else {
                            failCount++;
                            Log.e("AppViewModel", "Batch enable failed for " + packageName + ": " + result.message);
                        }
                    }
                }

                // Lists are rebuilt only if at least one app changed. For example, 3 successes and
                // 1 failure still reach the callback as (3, 1).
                if (successCount > 0) {
                    this.viewModel.updateLists();
                }

                // The callback is posted to mainHandler rather than called here, so it runs on
                // that handler's thread.
                handler.post(new CallbackDispatchTask(this.viewModel, callback, successCount, failCount, 0));
                break;
            }
            default: {
                Set<String> pinnedSet = this.viewModel.pinnedPackages;
                boolean isPinned = this.enable;
                String packageName = (String) this.payload;

                if (isPinned) {
                    pinnedSet.add(packageName);
                } else {
                    pinnedSet.remove(packageName);
                }

                // A fresh HashSet is stored, so the preferences get a snapshot and not the
                // pinnedPackages set itself.
                this.viewModel.prefs.edit().putStringSet("1", new HashSet<>(pinnedSet)).apply();

                // A package missing from appMap is still saved as pinned, but no AppInfo is
                // rebuilt and the lists are left as they are.
                AppInfo originalAppInfo = this.viewModel.appMap.get(packageName);
                if (originalAppInfo != null) {
                    // Only the pinned flag changes. All other fields come from the old AppInfo.
                    AppInfo updatedAppInfo = new AppInfo(
                            originalAppInfo.label,
                            originalAppInfo.packageName,
                            originalAppInfo.system,
                            originalAppInfo.hidden,
                            originalAppInfo.running,
                            isPinned
                    );
                    this.viewModel.appMap.put(packageName, updatedAppInfo);
                    this.viewModel.updateLists();
                }

                break;
            }
        }
    }
}
