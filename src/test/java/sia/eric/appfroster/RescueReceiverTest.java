/*
 * Robolectric tests for the boot-loop rescue and the device-admin receiver. The rescue depends on
 * a list of hidden packages in device-protected storage. Each locked-boot broadcast raises a
 * counter in prefs and posts a notification. A third boot inside the time window, or a tap on that
 * notification, unhides the listed packages, copies the list to a timestamped backup and deletes
 * it. The helpers build this state directly. send delivers a broadcast and drains the main looper,
 * awaitRescue blocks until the rescue thread finishes, and backup finds the copy. setUp must
 * locate the registered receiver before awaitRescue can use it.
 */
package sia.eric.appfroster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastPendingResult;
import org.robolectric.shadows.ShadowToast;

/** The boot-loop rescue and the device-admin receiver. */
@RunWith(RobolectricTestRunner.class)
public class RescueReceiverTest {
  /**
   * Package names that Device.install puts on the simulated phone; they exist only for these
   * tests.
   */
  static final String NOTES = "com.example.notes", MAIL = "com.example.mail";
  /**
   * The action the notification's content intent must broadcast to start the rescue.
   */
  static final String RESCUE = "com.example.appfroster.ACTION_RESCUE_UNFREEZE";
  Context ctx;
  File dir, list;
  SharedPreferences prefs;
  NotificationManager nm;
  ComponentName admin;
  RescueReceiver receiver;

  @Before
  public void setUp() {
    ctx = Device.context();
    // Device-protected storage, which stays readable before the user unlocks, where a locked-boot
    // broadcast arrives.
    dir = ctx.createDeviceProtectedStorageContext().getFilesDir();
    list = new File(dir, "disabled_apps_cache.txt");
    prefs = ctx.createDeviceProtectedStorageContext().getSharedPreferences("rescue_prefs", 0);
    nm = ctx.getSystemService(NotificationManager.class);
    // App is the admin component passed to every DevicePolicyManager hide or unhide check below.
    admin = new ComponentName(ctx, App.class);
    // The receiver the manifest declares, as Robolectric registered it.
    for (ShadowApplication.Wrapper wrapper : shadowOf((Application) ctx).getRegisteredReceivers()) {
      if (wrapper.broadcastReceiver instanceof RescueReceiver) {
        receiver = (RescueReceiver) wrapper.broadcastReceiver;
      }
    }
  }

  void send(String action) {
    ctx.sendBroadcast(new Intent(action));
    // Idling runs onReceive on the main looper now, so the assertions after send see its effects.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Waits for the rescue thread to finish its pending result. */
  void awaitRescue() throws Exception {
    // The pending result's future completes when the receiver finishes it; get throws
    // TimeoutException after 5 seconds.
    ShadowBroadcastPendingResult result = Shadow.extract(shadowOf(receiver).getOriginalPendingResult());
    result.getFuture().get(5, java.util.concurrent.TimeUnit.SECONDS);
  }

  void hideAndList(String... packages) throws Exception {
    Device.makeProfileOwner();
    for (String p : packages) {
      Device.install(p, false);
      Device.policy().setApplicationHidden(admin, p, true);
    }
    // Writes the list directly, one package per line with a trailing newline, bypassing the app's
    // own bookkeeping.
    Files.writeString(list.toPath(), String.join("\n", packages) + "\n");
  }

  File backup() {
    // Matches brick_list_, eight digits, an underscore, six digits and .txt. Zero or several
    // matches give null, so null means no single backup was made.
    File[] files = dir.listFiles((d, name) -> name.matches("brick_list_\\d{8}_\\d{6}\\.txt"));
    return files.length == 1 ? files[0] : null;
  }

  @Test
  public void threeQuickBootsUnhideWhatTheAppHid() throws Exception {
    Device.freshViewModelFactory();
    Device.makeProfileOwner();
    Device.install(NOTES, false);
    Device.install(MAIL, false);
    Device.install("com.android.settings", true);
    MainActivity activity = Device.startMain();
    assertTrue(activity.viewModel.setHidden(NOTES, true).success);
    assertTrue(activity.viewModel.setHidden(MAIL, true).success);
    Device.settle();
    String saved = Files.readString(list.toPath());
    // Compared as sets because the code does not fix the order in which the app saves packages.
    assertEquals(new HashSet<>(Arrays.asList(NOTES, MAIL)), new HashSet<>(Arrays.asList(saved.split("\n"))));

    // Boots one and two only warn: the counter equals the boot number, and notification 1997 is
    // high-importance and auto-cancels. Its 300000 ms timeout is five minutes.
    for (int boot = 1; boot <= 2; boot++) {
      // Cleared before each boot so the notification checked is the one this boot posted.
      nm.cancelAll();
      send(Intent.ACTION_LOCKED_BOOT_COMPLETED);
      assertEquals(boot, prefs.getInt("boot_count", 0));
      Notification n = shadowOf(nm).getNotification(1997);
      assertEquals("rescue_channel", n.getChannelId());
      assertEquals("Reboot loop?", n.extras.getString(Notification.EXTRA_TITLE));
      assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags & Notification.FLAG_AUTO_CANCEL);
      assertEquals(300000, n.getTimeoutAfter());
      assertEquals(NotificationManager.IMPORTANCE_HIGH, nm.getNotificationChannel("rescue_channel").getImportance());
      assertTrue(shadowOf(n.contentIntent).isBroadcast());
      assertEquals(RESCUE, shadowOf(n.contentIntent).getSavedIntent().getAction());
    }
    nm.cancelAll();
    // The third boot: the rescue cancels the notification and resets the counter. A default of -1
    // proves it was written as 0, not removed. It also unhides both apps, backs up the list byte
    // for byte and deletes it.
    send(Intent.ACTION_LOCKED_BOOT_COMPLETED);
    awaitRescue();
    assertNull(shadowOf(nm).getNotification(1997));
    assertEquals(0, prefs.getInt("boot_count", -1));
    assertFalse(Device.policy().isApplicationHidden(admin, NOTES));
    assertFalse(Device.policy().isApplicationHidden(admin, MAIL));
    assertEquals(saved, Files.readString(backup().toPath()));
    assertFalse(list.exists());
  }

  @Test
  public void bootsCountOnlyWithinFiveMinutes() throws Exception {
    hideAndList(NOTES);
    long now = System.currentTimeMillis();
    // commit writes synchronously, so the receiver reads a count of 2 with a last boot six minutes
    // ago, outside the window.
    prefs.edit().putInt("boot_count", 2).putLong("last_boot_time", now - 6 * 60 * 1000).commit();
    send(Intent.ACTION_LOCKED_BOOT_COMPLETED); // too late: counting starts again
    assertEquals(1, prefs.getInt("boot_count", 0));
    assertNotNull(shadowOf(nm).getNotification(1997));
    assertTrue(list.exists());

    // Four minutes ago is inside the window, so with a count of 2 this boot is the third.
    prefs.edit().putInt("boot_count", 2).putLong("last_boot_time", now - 4 * 60 * 1000).commit();
    send(Intent.ACTION_LOCKED_BOOT_COMPLETED); // the third within the window
    awaitRescue();
    assertFalse(Device.policy().isApplicationHidden(admin, NOTES));
    assertFalse(list.exists());
  }

  @Test
  public void anEmptyOrMissingListIsNotCounted() throws Exception {
    // First with no list file, then with an empty one; neither may touch the counter or post a
    // notification.
    send(Intent.ACTION_LOCKED_BOOT_COMPLETED);
    Files.writeString(list.toPath(), "");
    send(Intent.ACTION_LOCKED_BOOT_COMPLETED);
    assertFalse(prefs.contains("boot_count"));
    assertEquals(0, shadowOf(nm).size());
    list.delete();
    // With no list, restore reports false and leaves no backup.
    assertFalse(RescueReceiver.restoreDisabledApps(ctx));
    assertNull(backup());
  }

  @Test
  public void tappingTheNotificationRunsTheRescue() throws Exception {
    hideAndList(NOTES, MAIL);
    send(Intent.ACTION_LOCKED_BOOT_COMPLETED);
    // Sending the content intent broadcasts the rescue action; the idle below delivers it.
    shadowOf(nm).getNotification(1997).contentIntent.send();
    shadowOf(Looper.getMainLooper()).idle();
    awaitRescue();
    assertFalse(Device.policy().isApplicationHidden(admin, NOTES));
    assertFalse(Device.policy().isApplicationHidden(admin, MAIL));
    assertFalse(list.exists());
  }

  @Test
  public void withoutAnOwnerARefusedSuKeepsTheList() throws Exception {
    // No profile owner is set here. The blank middle line checks that a refused restore leaves the
    // file exactly as written.
    Files.writeString(list.toPath(), NOTES + "\n\n" + MAIL + "\n");
    assertFalse(RescueReceiver.restoreDisabledApps(ctx)); // su refuses here
    assertEquals(NOTES + "\n\n" + MAIL + "\n", Files.readString(list.toPath()));
    assertNull(backup());
  }

  @Test
  public void adminReceiverWarnsThenOpensTheUninstallScreen() {
    App app = new App();
    // onDisableRequested returns the warning text the system shows before the admin is removed.
    assertEquals(ctx.getString(R.string.uninstall_request_title), app.onDisableRequested(ctx, new Intent()));
    app.onDisabled(ctx, new Intent());
    assertEquals(ctx.getString(R.string.device_admin_disabled), ShadowToast.getTextOfLatestToast());
    assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    // onDisabled starts the uninstall screen for the app's own package. FLAG_ACTIVITY_NEW_TASK is
    // required because it starts from a non-activity context.
    Intent delete = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(Intent.ACTION_DELETE, delete.getAction());
    assertEquals(Uri.parse("package:sia.eric.appfroster"), delete.getData());
    assertTrue((delete.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
  }
}
