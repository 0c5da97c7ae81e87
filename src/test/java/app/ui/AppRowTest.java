/*
 * Robolectric tests of one row in the user-app list. Most tests start the main activity as profile
 * owner with a few packages installed. They find the row's view holder by package among the first
 * pager page's RecyclerView children, click its views and let Device.settle run the queued work.
 * Then they check device policy state, shared preferences, toasts and the row's views. Two tests
 * call the device-policy backend or the diff callback directly instead.
 */
package app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Set;

import common.CommandResult;
import diff.ItemDiffCallback;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import sia.eric.appfroster.App;
import sia.eric.appfroster.Device;
import sia.eric.appfroster.MainActivity;
import sia.eric.appfroster.R;

/** An app row's hide box, pin box, status, icon and store page. */
@RunWith(RobolectricTestRunner.class)
public class AppRowTest {
    static final String NOTES = "com.example.notes", MAIL = "com.example.mail";
    Context app;
    ComponentName admin;
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Device.freshViewModelFactory();
        app = Device.context();
        admin = new ComponentName(app, App.class);
    }

    void start(String... packages) {
        // Profile owner is set before the activity starts, so the first load already picks the
        // device-policy backend.
        Device.makeProfileOwner();
        for (String p : packages) Device.install(p, false);
        Device.install("com.android.settings", true); // the pager waits for system apps
        activity = Device.startMain();
    }

    AppViewHolder row(String pkg) {
        // Only rows attached as children are searched, so a package scrolled out of view fails
        // with the assertion error below.
        RecyclerView list = ((AppListFragment) activity.pagerAdapter.fragments.get(0)).recyclerView;
        for (int i = 0; i < list.getChildCount(); i++) {
            AppViewHolder holder = (AppViewHolder) list.getChildViewHolder(list.getChildAt(i));
            if (holder.info.packageName.equals(pkg)) return holder;
        }
        throw new AssertionError("no row for " + pkg);
    }

    void assertToast(String text, int duration) {
        // Text and duration are both checked: a successful hide shows a short toast, a failed one
        // a long toast.
        assertEquals(text, ShadowToast.getTextOfLatestToast());
        assertEquals(duration, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void hideBoxHidesTheAppThroughDevicePolicy() {
        start(NOTES);
        // Before any hide, a package with no process reads as "Not running".
        assertEquals("Not running", row(NOTES).statusView.getText().toString());
        row(NOTES).freezeBox.performClick();
        Device.settle();
        // The click runs the hide through the device policy manager; the box, status text and
        // loading flag must then all follow the result.
        assertTrue(Device.policy().isApplicationHidden(admin, NOTES));
        assertToast(app.getString(R.string.dpm_done), Toast.LENGTH_SHORT);
        assertTrue(row(NOTES).freezeBox.isChecked());
        assertEquals("Frozen", row(NOTES).statusView.getText().toString());
        assertFalse(activity.viewModel.loading.getValue());
    }

    @Test
    public void failedHideRevertsTheBoxWithALongToast() {
        start(NOTES);
        // With no backend the hide cannot run, so the box must return to unchecked and the no-mode
        // message is shown long.
        activity.viewModel.manager = null;
        row(NOTES).freezeBox.performClick();
        Device.settle();
        assertFalse(row(NOTES).freezeBox.isChecked());
        assertToast(app.getString(R.string.no_mode_selected), Toast.LENGTH_LONG);
        assertFalse(activity.viewModel.loading.getValue());
    }

    @Test
    public void devicePolicyBackendReportsEachOutcome() {
        DevicePolicyManager dpm = Device.policy();
        // Built directly, without an activity, so each result message can be checked in turn.
        DeviceAdminManager backend = new DeviceAdminManager(dpm, app.getPackageManager(), admin, app);
        Device.install(NOTES, false);
        Device.install(MAIL, false);
        // Before the app is profile owner the request is refused and nothing is hidden.
        CommandResult result = backend.setApplicationHidden(NOTES, true);
        assertFalse(result.success);
        assertEquals(app.getString(R.string.dpm_not_profile_owner), result.message);
        assertFalse(backend.isApplicationHidden(NOTES));

        Device.makeProfileOwner();
        result = backend.setApplicationHidden(NOTES, true);
        assertTrue(result.success);
        assertEquals(app.getString(R.string.dpm_done), result.message);
        assertTrue(backend.isApplicationHidden(NOTES));
        assertFalse(backend.isApplicationHidden(MAIL));
        // A package that is not installed yields the not-changed message; only the message is
        // asserted here.
        result = backend.setApplicationHidden("com.example.absent", true);
        assertEquals(app.getString(R.string.dpm_not_changed), result.message);
        // a disabled package reads as hidden
        app.getPackageManager().setApplicationEnabledSetting(MAIL, PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
        // Read back through the backend, the disabled MAIL package counts as hidden even though no
        // hide was requested for it.
        assertTrue(backend.isApplicationHidden(MAIL));

        dpm.removeActiveAdmin(admin); // the policy manager now refuses with a SecurityException
        result = backend.setApplicationHidden(NOTES, false);
        // The SecurityException comes back as a failed result whose message starts with "Not
        // allowed: ", not as a thrown exception.
        assertFalse(result.success);
        assertTrue(result.message, result.message.startsWith("Not allowed: "));
    }

    @Test
    public void pinBoxIsSavedAndPutsTheAppFirst() {
        start(NOTES, MAIL);
        // MAIL is first before any pin, so NOTES moving to the top proves the pin reorders the
        // list.
        assertEquals(MAIL, activity.viewModel.userApps.getValue().get(0).packageName);
        row(NOTES).pinBox.performClick();
        Device.settle();
        // Pins are stored as a set of package names under key "1" of the "App" preferences.
        assertEquals(Set.of(NOTES), app.getSharedPreferences("App", 0).getStringSet("1", null));
        assertEquals(NOTES, ((AppInfo) row(NOTES).adapter.differ.getCurrentList().get(0)).packageName);
        assertTrue(row(NOTES).pinBox.isChecked());

        row(NOTES).pinBox.performClick();
        Device.settle();
        // Unpinning leaves an empty set under the key rather than removing it.
        assertEquals(Set.of(), app.getSharedPreferences("App", 0).getStringSet("1", null));
        assertEquals(MAIL, ((AppInfo) row(NOTES).adapter.differ.getCurrentList().get(0)).packageName);
    }

    @Test
    public void changedFlagsRebindOnlyTheBoxesAndStatus() {
        ItemDiffCallback diff = new ItemDiffCallback();
        // Payload cases: hidden changed gives 1, running and pinned changed give 2 | 4 = 6, and a
        // changed label gives null whatever the flags.
        AppInfo plain = new AppInfo("notes", NOTES, false, false, false, false);
        assertEquals(1, diff.getChangePayload(plain, new AppInfo("notes", NOTES, false, true, false, false)));
        assertEquals(6, diff.getChangePayload(plain, new AppInfo("notes", NOTES, false, false, true, true)));
        assertNull(diff.getChangePayload(plain, new AppInfo("memo", NOTES, false, true, false, false)));

        start(NOTES);
        AppViewHolder holder = row(NOTES);
        holder.nameView.setText("marker"); // kept unless fully rebound
        // The app is hidden outside the row, so only a status refresh can show the change.
        Device.policy().setApplicationHidden(admin, NOTES, true);
        activity.viewModel.refreshStatuses();
        Device.settle();
        // The same holder keeping the marker text shows the update was bound as a payload, not a
        // full rebind.
        assertSame(holder, row(NOTES));
        assertEquals("marker", holder.nameView.getText().toString());
        assertTrue(holder.freezeBox.isChecked());
        assertEquals("Frozen", holder.statusView.getText().toString());
        // No toast proves the checked box came from the refresh and did not trigger a hide through
        // the box's listener.
        assertNull(ShadowToast.getLatestToast()); // no hide was run
    }

    @Test
    public void iconIsLoadedIntoTheCacheAndStaleLoadsAreIgnored() {
        Drawable icon = new ColorDrawable(0xff00ff00);
        shadowOf(app.getPackageManager()).setApplicationIcon(NOTES, icon);
        start(NOTES, MAIL);
        // NOTES has an icon set on the package manager and MAIL has none, so MAIL shows the
        // adapter's default icon.
        assertSame(icon, row(NOTES).iconView.getDrawable());
        assertSame(icon, activity.viewModel.metadataCache.getIcon(NOTES));
        assertSame(AppListAdapter.defaultIcon, row(MAIL).iconView.getDrawable());
        // a load for another package, finishing after the row was recycled
        new BackgroundTask(row(MAIL), NOTES, icon, 0).run();
        // The task is run directly on the test thread; its package differs from the row's, so the
        // icon is dropped and the default stays.
        assertSame(AppListAdapter.defaultIcon, row(MAIL).iconView.getDrawable());
    }

    @Test
    public void tapOpensTheStorePageOrSaysNoStoreFound() {
        start(NOTES);
        row(NOTES).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The tap opens a view of the store URL with the package name appended.
        assertEquals(RootShell.storeUrl + NOTES, intent.getDataString());

        // From here, intents with no resolving activity fail to start, so the second tap must fall
        // back to the long error toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        row(NOTES).itemView.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Could not open the store page"));
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }
}
