/*
 * Offers a rescue when the device reboots repeatedly while a stored list of disabled apps exists.
 * On a locked boot, before the user unlocks, it reads that list from device-protected storage and
 * counts boots that follow each other within five minutes. The third such boot starts RescueTask
 * at once. Earlier boots post a lock-screen notification, and tapping it sends
 * ACTION_RESCUE_UNFREEZE back here, which starts the same task. restoreDisabledApps re-enables
 * each listed package, either by unhiding it through DevicePolicyManager when the app is profile
 * owner or by piping pm enable commands into a root shell, then backs the list up and deletes it.
 */
package sia.eric.appfroster;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import androidx.core.app.NotificationCompat;
import rescue.RescueTask;

public class RescueReceiver extends BroadcastReceiver {

    public static final int DEFAULT_MODE = 0;

    /**
     * Copies src to dst through file channels in one transferTo call; FileOutputStream creates or
     * truncates dst, and try-with-resources closes all four handles even if the transfer throws.
     */
    public static void copyFile(File src, File dst) throws IOException {
        try (FileInputStream in = new FileInputStream(src);
             FileOutputStream out = new FileOutputStream(dst);
             FileChannel inChannel = in.getChannel();
             FileChannel outChannel = out.getChannel()) {
            inChannel.transferTo(0, inChannel.size(), outChannel);
        }
    }

    /**
     * Returns false when there is no cache file, reading it fails, or (without the owner role) the
     * root shell does not run. Otherwise the list is backed up, deleted, and true is returned.
     */
    public static boolean restoreDisabledApps(Context context) {
        // 同样需要指向设备保护存储区查找文件
        Context dpContext = context.isDeviceProtectedStorage()
                ? context : context.createDeviceProtectedStorageContext();
        // The cache is looked up in device-protected storage, the same place onReceive checks, so
        // it can be read before the user unlocks the device.
        File listFile = new File(dpContext.getFilesDir(), "disabled_apps_cache.txt");
        if (!listFile.exists()) return false;

        DevicePolicyManager mDpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName mAdminName = new ComponentName(context, App.class);
        // Profile ownership picks the path: as owner, the app unhides packages through
        // DevicePolicyManager with App as the admin component; otherwise it needs a root shell.
        boolean isProfileOwner = mDpm != null && mDpm.isProfileOwnerApp(context.getPackageName());

        Process suProcess = null;
        DataOutputStream os = null;
        // The owner path counts as success from the start, because failures for single packages
        // are swallowed. The root path succeeds only if the shell later exits with status 0. If su
        // fails to start, os stays null, nothing is written and restored stays false.
        boolean restored = isProfileOwner;
        if (!isProfileOwner) {
            try {
                suProcess = Runtime.getRuntime().exec("su");
                os = new DataOutputStream(suProcess.getOutputStream());
            } catch (IOException e) {
                Log.e("RescueReceiver", "Failed to start root shell for rescue", e);
            }
        }

        try (BufferedReader reader = new BufferedReader(new FileReader(listFile))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line is trimmed and blank lines are skipped, so stray spaces or empty lines
                // in the cache produce no commands.
                String pkg = line.trim();
                if (pkg.isEmpty()) continue;
                if (isProfileOwner) {
                    try {
                        // Passing false makes the package visible again; an exception for one
                        // package is ignored, so the rest of the list is still processed.
                        mDpm.setApplicationHidden(mAdminName, pkg, false);
                    } catch (Exception ignored) {}
                } else if (os != null) {
                    try {
                        // Each command is flushed at once, so the shell runs it while the list is
                        // still being read.
                        os.writeBytes("pm enable " + pkg + "\n");
                        os.flush();
                    } catch (IOException ignored) {}
                }
            }
        } catch (IOException e) {
            Log.e("RescueReceiver", "Critical error during rescue I/O", e);
            // A read failure returns false before the backup and delete below, so the cache stays
            // in place for a later attempt; the finally block still closes the shell.
            return false;
        } finally {
            // Writing exit lets the shell end so waitFor returns. destroy still runs if writing or
            // waiting threw.
            // Status 0 tells that su ran the shell; a refused su ends with another.
            if (os != null) {
                try {
                    os.writeBytes("exit 0\n");
                    os.flush();
                    restored = suProcess.waitFor() == 0;
                } catch (Exception ignored) {}
                suProcess.destroy();
            }
        }
        if (!restored) return false;
        try {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            // The backup name carries the local time in yyyyMMdd_HHmmss form, so separate rescues
            // keep separate copies.
            File successBackup = new File(dpContext.getFilesDir(), "brick_list_" + timeStamp + ".txt");
            copyFile(listFile, successBackup);
        } catch (IOException e) {
            Log.e("RescueReceiver", "Failed to create rescue backup", e);
        }
        // Deleting the cache ends the rescue cycle, because onReceive acts only while the file
        // exists and is non-empty.
        listFile.delete();
        return true;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (Intent.ACTION_LOCKED_BOOT_COMPLETED.equals(action)) {
            // LOCKED_BOOT_COMPLETED arrives before credential-protected storage is unlocked, so
            // only device-protected storage, reached through this context, can be read.
            Context dpContext = context.createDeviceProtectedStorageContext();
            File listFile = new File(dpContext.getFilesDir(), "disabled_apps_cache.txt");

            // An absent or empty list means there is nothing to rescue, and the boot is not
            // counted at all.
            if (listFile.exists() && listFile.length() != 0) {
                SharedPreferences prefs = dpContext.getSharedPreferences("rescue_prefs", Context.MODE_PRIVATE);
                int bootCount = prefs.getInt("boot_count", 0);
                long lastBootTime = prefs.getLong("last_boot_time", 0);
                long currentTime = System.currentTimeMillis();
                int FIVE_MINUTES_MS = 5 * 60 * 1000;
                // The first boot ever compares against 0, so the count becomes 1. Boots at 0, 3
                // and 6 minutes each come less than five minutes after the previous one, giving
                // counts 1, 2 and 3, and the third triggers rescue. A gap of five minutes or more
                // resets the count to 1.
                if (currentTime - lastBootTime < FIVE_MINUTES_MS) {
                    bootCount++;
                } else {
                    bootCount = 1;
                }

                prefs.edit()
                        .putInt("boot_count", bootCount)
                        .putLong("last_boot_time", currentTime)
                        .apply();

                if (bootCount >= 3) {
                    Log.w("RescueReceiver", "Boot loop detected! Initiating automatic rescue.");
                    // The counter is zeroed so the boot after a rescue starts a new sequence
                    // instead of triggering again.
                    prefs.edit().putInt("boot_count", 0).apply();
                    // goAsync keeps the broadcast alive beyond onReceive so the rescue can run on
                    // its own thread; the PendingResult is handed to the task.
                    final BroadcastReceiver.PendingResult result = goAsync();
                    new Thread(new RescueTask(context, result, 5)).start();
                    return;
                }

                String channelId = "rescue_channel";
                // Notification channels exist only from Android O; creating a channel whose id
                // already exists reuses it, so repeating this on every counted boot adds no
                // duplicates.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        String name = context.getString(R.string.rescue_channel_name);
                        String description = context.getString(R.string.rescue_channel_desc);
                        NotificationChannel channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_HIGH);
                        channel.setDescription(description);
                        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                        NotificationManager nm = context.getSystemService(NotificationManager.class);
                        if (nm != null) nm.createNotificationChannel(channel);
                    }
                }

                // This explicit intent targets this receiver with the rescue action, so tapping
                // the notification reaches the second branch below.
                Intent i = new Intent(context, RescueReceiver.class);
                i.setAction("com.example.appfroster.ACTION_RESCUE_UNFREEZE");
                int flags = PendingIntent.FLAG_UPDATE_CURRENT;
                // FLAG_IMMUTABLE is defined only from API 23, hence the version check.
                // FLAG_UPDATE_CURRENT with request code 0 reuses one PendingIntent across boots.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    flags |= PendingIntent.FLAG_IMMUTABLE;
                }
                PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, flags);

                // Public visibility, maximum priority and the alarm category let the prompt appear
                // on the lock screen, where the device still is when this runs.
                Notification n = new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(R.drawable.ic_frosted)
                        .setContentTitle(context.getString(R.string.rescue_notification_title))
                        .setContentText(context.getString(R.string.rescue_notification_text))
                        .setPriority(Notification.PRIORITY_MAX)
                        .setCategory(Notification.CATEGORY_ALARM)
                        .setVisibility(Notification.VISIBILITY_PUBLIC)
                        .setAutoCancel(true)
                        .setContentIntent(pi)
                        .setTimeoutAfter(300000) // 5 分钟后自动撤回通知
                        .build();

                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The fixed id 1997 makes a later boot replace the earlier prompt instead of
                // stacking a second one.
                if (nm != null) nm.notify(1997, n);
            }
        } else if ("com.example.appfroster.ACTION_RESCUE_UNFREEZE".equals(action)) {
            // This starts the same rescue as the automatic path, with the same argument, but from
            // the notification tap.
            final PendingResult result = goAsync();
            new Thread(new RescueTask(context, result, 5)).start();
        }
    }
}
