package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import sia.eric.appfroster.App;
import sia.eric.appfroster.Device;

/** The rules behind the three app lists: split and order, labels, running apps, search, cache, backend choice. */
@RunWith(RobolectricTestRunner.class)
public class AppListRulesTest {

    private static List<String> names(LiveData<List<AppInfo>> list) {
        List<String> names = new ArrayList<>();
        for (AppInfo info : list.getValue()) {
            names.add(info.label);
        }
        return names;
    }

    /** A view model on the simulated phone with the app as profile owner, after its first load. */
    private static AppViewModel loaded() {
        Device.install("com.example.apple", false);
        Device.install("com.example.Banana", false);
        Device.install("com.example.zed", false);
        Device.install("nodot", false);
        Device.install("com.android.clock", true);
        PackageInfo mail = new PackageInfo();
        mail.packageName = "org.mail.app";
        mail.applicationInfo = new ApplicationInfo();
        mail.applicationInfo.packageName = mail.packageName;
        mail.applicationInfo.nonLocalizedLabel = "Mail";
        shadowOf(Device.context().getPackageManager()).installPackage(mail);
        Device.context().getSharedPreferences("App", 0).edit().putStringSet("1", Collections.singleton("com.example.zed")).commit();
        // A live process for the clock, recent use for Banana, use earlier today (an hour in the
        // foreground) for apple.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.pkgList = new String[] {"com.android.clock"};
        shadowOf(Device.context().getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
        long now = System.currentTimeMillis();
        UsageStatsManager usage = Device.context().getSystemService(UsageStatsManager.class);
        shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_DAILY, UsageStatsBuilder.newBuilder()
                .setPackageName("com.example.Banana").setFirstTimeStamp(now - 60000).setLastTimeStamp(now).setLastTimeUsed(now - 60000).build());
        shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_DAILY, UsageStatsBuilder.newBuilder()
                .setPackageName("com.example.apple").setFirstTimeStamp(now - 60000).setLastTimeStamp(now).setLastTimeUsed(now - 7200000)
                .setTotalTimeInForeground(3600000).build());
        Device.makeProfileOwner();
        AppViewModel vm = new AppViewModel(RuntimeEnvironment.getApplication());
        Device.settle();
        return vm;
    }

    @Test
    public void listsSplitOrderLabelsAndRunning() {
        AppViewModel vm = loaded();
        // Pinned first, then by name ignoring case; the app itself is never listed.
        assertEquals(Arrays.asList("zed", "apple", "Banana", "Mail", "nodot"), names(vm.userApps));
        assertEquals(Arrays.asList("clock"), names(vm.systemApps));
        assertEquals(Arrays.asList("Banana", "clock"), names(vm.runningApps));

        // Without usage access only live processes count.
        AppOpsManager appOps = Device.context().getSystemService(AppOpsManager.class);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), Device.context().getPackageName(), AppOpsManager.MODE_IGNORED);
        vm.refreshStatuses();
        Device.settle();
        assertEquals(Arrays.asList("clock"), names(vm.runningApps));
    }

    @Test
    public void searchFiltersTheSelectedTabOnly() {
        AppViewModel vm = loaded();
        vm.searchQuery = "COM.";
        vm.selectedTab = 1;
        vm.updateLists();
        Device.settle();
        assertEquals(Arrays.asList("clock"), names(vm.systemApps));
        assertEquals(5, vm.userApps.getValue().size());

        vm.searchQuery = "Ma";
        vm.selectedTab = 0;
        vm.updateLists();
        Device.settle();
        assertEquals(Arrays.asList("Mail"), names(vm.userApps));
        assertEquals(Arrays.asList("Banana", "clock"), names(vm.runningApps));
    }

    @Test
    public void cachedListsComeBackOnTheNextStart() {
        loaded();
        assertTrue(Device.context().getFileStreamPath("app_list_cache.txt").exists());
        // Next start without any owner role: no load, the lists come from the cache.
        Device.policy().clearProfileOwner(new ComponentName(Device.context(), App.class));
        AppViewModel next = new AppViewModel(RuntimeEnvironment.getApplication());
        Device.settle();
        assertNull(next.manager);
        assertEquals(Arrays.asList("zed", "apple", "Banana", "Mail", "nodot"), names(next.userApps));
        assertEquals(Arrays.asList("clock"), names(next.systemApps));
    }

    @Test
    public void backendFollowsModeAndGrantedStates() {
        AppViewModel vm = new AppViewModel(RuntimeEnvironment.getApplication());
        // The stored mode (1) stays until both states are known.
        vm.mProfileOwner.setValue(true);
        assertNull(vm.manager);
        assertEquals(Integer.valueOf(1), vm.mode.getValue());

        // Only device admin: mode 2 and the device-policy backend.
        vm.mRootAvailable.setValue(false);
        assertEquals(Integer.valueOf(2), vm.mode.getValue());
        assertSame(vm.adminManager, vm.manager);

        // Mode 3 with its state picks the shell; mode 2 without device admin moves to 3.
        vm.mRootAvailable.setValue(true);
        vm.setMode(3);
        assertSame(vm.connector, vm.manager);
        vm.setMode(2);
        assertSame(vm.adminManager, vm.manager);
        vm.mProfileOwner.setValue(false);
        assertEquals(Integer.valueOf(3), vm.mode.getValue());
        assertSame(vm.connector, vm.manager);
        assertEquals(3, vm.prefs.getInt("2", 0));
        assertFalse(vm.isProfileOwner());

        // Neither state: mode 1, no backend, and the status tells of it.
        vm.mRootAvailable.setValue(false);
        Device.settle();
        assertEquals(Integer.valueOf(1), vm.mode.getValue());
        assertNull(vm.manager);
        assertFalse(vm.mBackendChosen.getValue());
    }
}
