/*
 * Exercises the main screen's batch menu actions on a simulated device with three user apps and
 * one system app. A, B and S are hidden under the profile-owner role before MainActivity starts.
 * select() picks an item and then waits with Device.settle() for the background work and what it
 * posts, so checks see the final state. Results are read from the package manager, from the latest
 * toast with its done and failed counts, and from the recorded loading values. The last test
 * drives ActionResultConsumer directly to cover the three outcomes of leaving the admin role.
 */
package sia.eric.appfroster;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import app.ui.ActionResultConsumer;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** Batch unfreeze of a list, and leaving the device-admin role. */
@RunWith(RobolectricTestRunner.class)
public class BatchTest {
  /**
   * C stays visible, so a count of 2 for user apps shows that only frozen ones are counted.
   */
  static final String A = "com.example.a", B = "com.example.b", C = "com.example.c", S = "com.android.s";
  ComponentName admin;
  MainActivity activity;
  /**
   * Every value the loading LiveData emits, in order; a finished batch ends with true followed by
   * false.
   */
  final List<Boolean> loading = new ArrayList<>();

  @Before
  public void setUp() throws Exception {
    Device.freshViewModelFactory();
    admin = new ComponentName(Device.context(), App.class);
    for (String p : new String[] {A, B, C}) Device.install(p, false);
    Device.install(S, true);
    Device.makeProfileOwner();
    for (String p : new String[] {A, B, S}) Device.policy().setApplicationHidden(admin, p, true);
    activity = Device.startMain();
    activity.viewModel.loading.observeForever(loading::add);
  }

  void select(int item) {
    activity.onOptionsItemSelected(new RoboMenuItem(item));
    Device.settle();
  }

  boolean hidden(String pkg) {
    // read without the owner role: a hidden package is left out of the installed list
    return Device.context().getPackageManager().getInstalledApplications(0).stream().noneMatch(a -> a.packageName.equals(pkg));
  }

  void assertToast(int id, Object... counts) {
    // Formats the expected toast from the same resource and counts, so the test does not depend on
    // the wording.
    assertEquals(activity.getString(id, counts), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void unfreezeUserAppsCountsOnlyFrozenOnes() {
    // tunnelListRuntime unfreezes user apps: A and B return, S stays hidden, and the toast reports
    // 2 done, 0 failed.
    select(R.id.tunnelListRuntime);
    assertFalse(hidden(A) || hidden(B));
    assertTrue(hidden(S));
    assertToast(R.string.freeze_result, 2, 0);
    assertEquals(List.of(true, false), loading.subList(loading.size() - 2, loading.size()));
  }

  @Test
  public void unfreezeSystemApps() {
    // awgLogLegacy unfreezes only system apps: S returns while A stays hidden, and the toast
    // reports 1 done.
    select(R.id.awgLogLegacy);
    assertFalse(hidden(S));
    assertTrue(hidden(A));
    assertToast(R.string.export_result, 1, 0);
    assertFalse(activity.viewModel.loading.getValue());
  }

  @Test
  public void unfreezeAllThenLeaveTheProfileOwnerRole() {
    // tunnelListClipboard unfreezes every app and then gives up the profile-owner role.
    select(R.id.tunnelListClipboard);
    assertFalse(hidden(A) || hidden(B) || hidden(S));
    assertFalse(Device.policy().isProfileOwnerApp(activity.getPackageName()));
    assertToast(R.string.profile_removed);
  }

  @Test
  public void failuresAndEmptyListsAreReported() {
    // With the admin removed, hiding calls fail, so the two frozen user apps count as two
    // failures.
    Device.policy().removeActiveAdmin(admin); // the policy manager now refuses
    select(R.id.tunnelListRuntime);
    assertToast(R.string.freeze_result, 0, 2);
    // An empty list reports 0 and 0 and still clears loading.
    activity.viewModel.mUserApps.setValue(List.of());
    select(R.id.tunnelListRuntime);
    assertToast(R.string.freeze_result, 0, 0);
    assertFalse(activity.viewModel.loading.getValue());
  }

  @Test
  public void leavingTheRoleHasThreeBranches() {
    ActionResultConsumer leave = new ActionResultConsumer(activity, 0);
    DevicePolicyManager owner = activity.devicePolicyManager;
    // The stub claims the owner role but refuses to clear it, so the exception's message appears
    // in the toast.
    activity.devicePolicyManager = new DevicePolicyManager(activity, null) {
      @Override public boolean isProfileOwnerApp(String pkg) { return true; }
      @Override public void clearProfileOwner(ComponentName admin) { throw new SecurityException("denied"); }
    };
    leave.accept(0, 0);
    assertToast(R.string.profile_removal_failed, "denied");

    activity.devicePolicyManager = owner;
    // No longer owner but still an active admin, so the consumer removes the admin.
    owner.clearProfileOwner(admin);
    shadowOf(owner).setActiveAdmin(admin);
    leave.accept(0, 0);
    assertFalse(owner.isAdminActive(admin));
    assertToast(R.string.admin_removed);

    // With neither role left, the consumer opens the uninstall screen for this package.
    leave.accept(0, 0);
    Intent uninstall = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
    assertEquals("package:" + activity.getPackageName(), uninstall.getDataString());
  }
}
