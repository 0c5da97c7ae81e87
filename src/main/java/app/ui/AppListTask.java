/*
 * Carries out one background job for AppViewModel, chosen by the kind number passed at
 * construction. The jobs are collecting admin and debugging flags, loading the app list from a
 * cache file, loading or refreshing apps, resorting, queuing the flag job on the view model's
 * executor, or writing the caches. Results reach the UI only through the view model: flags are
 * posted to the main handler as a FlagSyncTask, and loading state goes through mLoading and
 * mProductsAvailable. The read and write jobs share app_list_cache.txt in the app's files
 * directory, and the writer produces the same three-field lines the reader splits. Every cache
 * write also rewrites the hidden-package list through writeDisabledList.
 */
package app.ui;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

public final class AppListTask implements Runnable {
    /**
     * Values 0 to 4 pick a case. Any other value, including a negative one, falls to the default
     * case and writes the caches.
     */
    public final int kind;
    public final AppViewModel viewModel;

    public AppListTask(AppViewModel viewModel, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                // Collects the admin and debugging state and posts it to the main thread.
                boolean rootShell = viewModel.connector.ensureShell();
                DeviceAdminManager adminManager = viewModel.adminManager;
                // The profile owner check uses the package name of the admin component held by
                // DeviceAdminManager.
                boolean profileOwner = ((DevicePolicyManager) adminManager.primary).isProfileOwnerApp(((ComponentName) adminManager.tertiary).getPackageName());
                boolean usageAccess = viewModel.hasUsageStatsPermission();
                // A missing adb_enabled setting reads as 0, which is false. The last flag is true
                // when the root shell starts or the profile owner role is held, which ends the
                // one-second poll. Results are posted to the main handler, not
                // applied here.
                viewModel.mainHandler.post(new FlagSyncTask(viewModel, rootShell, profileOwner, usageAccess, Settings.Global.getInt(viewModel.app.getContentResolver(), "adb_enabled", 0) == 1, rootShell || profileOwner));
                return;
            }
            case 1: {
                // Restores the app list from the cache file; a broken cache is deleted.
                File file = new File(viewModel.app.getFilesDir(), "app_list_cache.txt");
                // A missing cache file leaves appMap untouched and returns without calling
                // updateLists.
                if (file.exists()) {
                    try {
                        FileInputStream openFileInput = viewModel.app.openFileInput("app_list_cache.txt");
                        try {
                            InputStreamReader inputStreamReader = new InputStreamReader(openFileInput, StandardCharsets.UTF_8);
                            try {
                                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                                try {
                                    ConcurrentHashMap appMap = viewModel.appMap;
                                    // The map is cleared before reading, so after a full read it
                                    // holds only cached entries. An IOException midway leaves the
                                    // entries read so far in place, and the file is then deleted.
                                    appMap.clear();
                                    while (true) {
                                        String readLine = bufferedReader.readLine();
                                        if (readLine == null) {
                                            appMap.size();
                                            // updateLists runs only after the whole file has been
                                            // read.
                                            viewModel.updateLists();
                                            bufferedReader.close();
                                            inputStreamReader.close();
                                            if (openFileInput != null) {
                                                openFileInput.close();
                                                return;
                                            }
                                            return;
                                        } else {
                                            String[] split = readLine.split(";;;");
                                            // Lines that don't split into exactly three fields are
                                            // skipped. A label containing ;;; gives four fields,
                                            // and a line ending in an empty flag loses its
                                            // trailing empty field and gives two.
                                            // Boolean.parseBoolean reads anything other than true,
                                            // ignoring case, as false.
                                            if (split.length == 3) {
                                                String packageName = split[0];
                                                appMap.put(packageName, new AppInfo(split[1], packageName, Boolean.parseBoolean(split[2]), true, false, viewModel.pinnedPackages.contains(packageName)));
                                            }
                                        }
                                    }
                                } catch (Throwable error) {
                                    // Each nested catch closes its own stream and attaches any
                                    // close failure as suppressed before rethrowing. Only
                                    // IOException is caught outermost, so other errors leave run.
                                    try {
                                        bufferedReader.close();
                                    } catch (Throwable suppressed) {
                                        error.addSuppressed(suppressed);
                                    }
                                    throw error;
                                }
                            } catch (Throwable error) {
                                try {
                                    inputStreamReader.close();
                                } catch (Throwable suppressed) {
                                    error.addSuppressed(suppressed);
                                }
                                throw error;
                            }
                        } catch (Throwable error) {
                            if (openFileInput != null) {
                                try {
                                    openFileInput.close();
                                } catch (Throwable suppressed) {
                                    error.addSuppressed(suppressed);
                                }
                            }
                            throw error;
                        }
                    } catch (IOException e) {
                        Log.e("AppViewModel", "Failed to read app cache", e);
                        file.delete();
                        return;
                    }
                } else {
                    return;
                }
            }
            case 2: {
                try {
                    // The first run loads apps and then sets refreshPending, so later runs only
                    // refresh statuses and the billing check happens only on a full load. Because
                    // the flag is set after loadApps, a loadApps failure leaves it false and the
                    // next run tries a full load again.
                    if (viewModel.refreshPending) {
                        viewModel.refreshStatuses();
                        return;
                    }
                    viewModel.loadApps();
                    viewModel.refreshPending = true;
                    // Without the Play Store, billing setup is skipped and mProductsAvailable is
                    // posted as false.
                    if (viewModel.isPlayStoreAvailable()) {
                        viewModel.initBillingClient();
                        return;
                    } else {
                        Log.w("AppViewModel", "Billing prerequisites not met. In-app billing disabled.");
                        viewModel.mProductsAvailable.postValue(Boolean.FALSE);
                        return;
                    }
                } catch (Exception e) {
                    Log.e("AppViewModel", "Error during app loading/refresh", e);
                    return;
                } finally {
                    // mLoading is posted false on every path out of this case, including the
                    // refresh path, billing setup and errors.
                    viewModel.mLoading.postValue(Boolean.FALSE);
                }
            }
            case 3:
                // The flag is set before updateLists, which runs in the same call.
                this.viewModel.pendingResort = true;
                this.viewModel.updateLists();
                return;
            case 4: {
                // Kind 4 only queues a kind 0 task on the view model's executor, so the flag
                // collection runs there and not on the caller's thread.
                viewModel.executor.execute(new AppListTask(viewModel, 0));
                return;
            }
            default: {
                // Writes the app list to the cache file, one "package;;;label;;;flag" line per app.
                StringBuilder sb = new StringBuilder();
                ConcurrentHashMap appMap = viewModel.appMap;
                for (AppInfo appInfo : (Collection<AppInfo>) appMap.values()) {
                    sb.append(appInfo.packageName);
                    sb.append(";;;");
                    sb.append(appInfo.label);
                    sb.append(";;;");
                    // The flag is appended as true or false, which parseBoolean in the reader
                    // turns back into the same value.
                    sb.append(appInfo.system);
                    sb.append("\n");
                }
                // The hidden-package list is written even when the map is empty, which leaves that
                // file empty.
                writeDisabledList(viewModel, (Collection<AppInfo>) appMap.values());
                // An empty map writes no app cache, so any earlier cache file keeps its content.
                if (sb.length() != 0) {
                    try {
                        // MODE_PRIVATE replaces whatever the file held before.
                        FileOutputStream openFileOutput = viewModel.app.openFileOutput("app_list_cache.txt", Context.MODE_PRIVATE);
                        try {
                            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openFileOutput, StandardCharsets.UTF_8);
                            try {
                                BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter);
                                try {
                                    bufferedWriter.write(sb.toString());
                                    appMap.size();
                                    bufferedWriter.close();
                                    outputStreamWriter.close();
                                    if (openFileOutput != null) {
                                        openFileOutput.close();
                                        return;
                                    }
                                    return;
                                } catch (Throwable error) {
                                    try {
                                        bufferedWriter.close();
                                    } catch (Throwable suppressed) {
                                        error.addSuppressed(suppressed);
                                    }
                                    throw error;
                                }
                            } catch (Throwable error) {
                                try {
                                    outputStreamWriter.close();
                                } catch (Throwable suppressed) {
                                    error.addSuppressed(suppressed);
                                }
                                throw error;
                            }
                        } catch (Throwable error) {
                            if (openFileOutput != null) {
                                try {
                                    openFileOutput.close();
                                } catch (Throwable suppressed) {
                                    error.addSuppressed(suppressed);
                                }
                            }
                            throw error;
                        }
                    } catch (IOException e) {
                        Log.e("AppViewModel", "Failed to write to app cache file", e);
                        return;
                    }
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Keeps disabled_apps_cache.txt in device-protected storage holding the hidden packages, one
     * per line, so RescueReceiver can restore them after a boot loop.
     */
    static void writeDisabledList(AppViewModel viewModel, Collection<AppInfo> apps) {
        StringBuilder sb = new StringBuilder();
        for (AppInfo appInfo : apps) {
            // Only hidden entries are listed, and with none hidden the file is rewritten empty.
            if (appInfo.hidden) {
                sb.append(appInfo.packageName).append("\n");
            }
        }
        // Device-protected storage can be read before the user unlocks the device, unlike the
        // normal files directory.
        File file = new File(viewModel.app.createDeviceProtectedStorageContext().getFilesDir(), "disabled_apps_cache.txt");
        // try-with-resources closes the stream. A failure is only logged, with no retry.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e("AppViewModel", "Failed to write the disabled apps list", e);
        }
    }
}
