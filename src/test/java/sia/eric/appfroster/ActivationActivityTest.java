/*
 * Drives the activation wizard under Robolectric through its four pages and checks each page's
 * status text, color and whether Next is enabled. The pages are USB debugging on, accounts
 * removed, the adb command run, and debugging off again. Each test seeds the simulated device (the
 * adb_enabled global setting, accounts, the owner role) before start() builds the activity. Later
 * changes reach the wizard through resume() or viewModel.refresh(). The fields controller and a
 * are set only by start(), so every helper below needs start() to have run first.
 */
package sia.eric.appfroster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The four-page activation wizard. */
@RunWith(RobolectricTestRunner.class)
public class ActivationActivityTest {
  /**
   * GREEN is read from the activity, so it always matches the success color the wizard uses.
   * ORANGE is the warning color the accounts page shows after auto-removal.
   */
  static final int GREEN = ActivationActivity.COLOR_SUCCESS, ORANGE = Color.parseColor("#E65100");
  ActivityController<ActivationActivity> controller;
  ActivationActivity a;

  @Before
  public void setUp() {
    // Must run before start(); otherwise the view-model factory keeps an earlier test's
    // Application.
    Device.freshViewModelFactory();
  }

  void start() {
    // setup() takes the activity through create, start and resume, so the first page's status is
    // already shown when the assertions run.
    controller = Robolectric.buildActivity(ActivationActivity.class).setup();
    a = controller.get();
  }

  /**
   * Writes the global ADB_ENABLED setting, 1 for on and 0 for off. Until a test calls this the
   * setting is unset, and the first page treats that as off.
   */
  void adb(int on) {
    Settings.Global.putInt(Device.context().getContentResolver(), Settings.Global.ADB_ENABLED, on);
  }

  void resume() {
    // A pause and resume cycle makes the wizard re-read device state, as when the user comes back
    // from Settings.
    controller.pause().resume();
  }

  /**
   * Checks one status line against a string resource and a color, and whether that status lets the
   * user go on.
   */
  void assertStatus(TextView view, int text, int color, boolean next) {
    assertEquals(a.getString(text), view.getText().toString());
    assertEquals(color, view.getCurrentTextColor());
    assertEquals(next, a.nextButton.isEnabled());
  }

  /**
   * The progress bar runs to 4 and its value equals the page number. The left button reads Cancel
   * only on page 1, and the right one reads Finish only on page 4.
   */
  void assertStep(int n, String back, String next) {
    assertEquals("Step " + n + " of 4", a.stepIndicator.getText().toString());
    assertEquals(n, a.progressBar.getProgress());
    assertEquals(4, a.progressBar.getMax());
    assertEquals(back, a.backButton.getText().toString());
    assertEquals(next, a.nextButton.getText().toString());
  }

  @Test
  public void walksAllFourPagesToFinish() {
    adb(1);
    // One account makes page 2 block until its checkbox is ticked.
    shadowOf(AccountManager.get(Device.context())).addAccount(new Account("me@example.com", "com.google"));
    start();
    assertStep(1, "Cancel", "Next");
    assertStatus(a.usbStatus1, R.string.activation_usb_on, GREEN, true);

    a.nextButton.performClick();
    assertStep(2, "Back", "Next");
    assertEquals("1 accounts on this device. Remove all of them, or activation fails.", a.accountsStatus.getText().toString());
    assertEquals(Color.RED, a.accountsStatus.getCurrentTextColor());
    assertEquals(View.VISIBLE, a.autoRemoveAccountsButton.getVisibility());
    assertFalse(a.nextButton.isEnabled());
    // Ticking the box is enough even though the account is still there.
    a.accountsRemovedCheckBox.performClick();
    assertTrue(a.nextButton.isEnabled());

    a.nextButton.performClick();
    assertStep(3, "Back", "Next");
    assertEquals(a.getString(R.string.activation_adb_command), a.adbCommandText.getText().toString());
    assertStatus(a.activationStatus, R.string.activation_status_waiting, Color.RED, false);
    // The owner role is granted outside the wizard, so page 3 sees it only after the resume below.
    Device.makeProfileOwner();
    resume();
    assertStatus(a.activationStatus, R.string.activation_success, GREEN, true);

    a.nextButton.performClick();
    assertStep(4, "Back", "Finish");
    // On the last page the same USB-on state is red and blocks Finish, because debugging must now
    // be off.
    assertStatus(a.usbStatus2, R.string.activation_usb_on, Color.RED, false);
    adb(0);
    resume();
    assertStatus(a.usbStatus2, R.string.activation_usb_off_secure, GREEN, true);
    a.nextButton.performClick();
    assertTrue(a.isFinishing());
  }

  @Test
  public void backStepsBackAndCancelsOnTheFirstPage() {
    adb(1);
    start();
    a.nextButton.performClick();
    // Back on page 2 returns to page 1 without closing; on page 1 the same button cancels the
    // wizard.
    a.backButton.performClick();
    assertStep(1, "Cancel", "Next");
    assertFalse(a.isFinishing());
    a.backButton.performClick();
    assertTrue(a.isFinishing());
  }

  @Test
  public void usbPageNeedsDebuggingOnAndStatusUpdatesRecheck() {
    start(); // adb_enabled unset
    assertStatus(a.usbStatus1, R.string.activation_usb_off, Color.RED, false);
    adb(1);
    a.viewModel.refresh(); // pushed through statusUpdates
    assertStatus(a.usbStatus1, R.string.activation_usb_on, GREEN, true);
  }

  @Test
  public void accountsPageFollowsTheCheckboxOnly() {
    adb(1);
    AccountManager accounts = AccountManager.get(Device.context());
    shadowOf(accounts).addAccount(new Account("a@example.com", "com.google"));
    shadowOf(accounts).addAccount(new Account("b@example.com", "com.example"));
    start();
    a.nextButton.performClick();
    // The count covers every account type, not only the Google one.
    assertTrue(a.accountsStatus.getText().toString().startsWith("2 accounts"));
    // Auto-remove deletes all accounts. The status then turns to the general orange warning and
    // the button hides, yet Next stays off until the box is ticked.
    a.autoRemoveAccountsButton.performClick();
    assertEquals(0, accounts.getAccounts().length);
    assertStatus(a.accountsStatus, R.string.activation_accounts_warning_general, ORANGE, false);
    assertEquals(View.GONE, a.autoRemoveAccountsButton.getVisibility());
    a.accountsRemovedCheckBox.performClick();
    assertTrue(a.nextButton.isEnabled());
    // Unticking disables Next again, so the button follows the box state.
    a.accountsRemovedCheckBox.performClick();
    assertFalse(a.nextButton.isEnabled());

    a.openAccountsButton.performClick();
    assertEquals(Settings.ACTION_SYNC_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
  }

  @Test
  public void commandPageCopiesAndAcceptsADeviceOwner() {
    adb(1);
    start();
    a.nextButton.performClick();
    a.accountsRemovedCheckBox.performClick();
    a.nextButton.performClick();
    // The copy button puts the exact command text in the clipboard's first item.
    a.findViewById(R.id.btn_copy_command).performClick();
    ClipboardManager clipboard = a.getSystemService(ClipboardManager.class);
    assertEquals(a.getString(R.string.activation_adb_command), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    // A device owner counts as success just as a profile owner does.
    shadowOf(Device.policy()).setDeviceOwner(new android.content.ComponentName(a, App.class));
    a.viewModel.refresh();
    assertStatus(a.activationStatus, R.string.activation_success, GREEN, true);
  }

  @Test
  public void settingsFallBackToTheMainPageWithAHint() {
    adb(1);
    start();
    View devOptions = a.findViewById(R.id.btn_open_developer_options_1);
    devOptions.performClick(); // resolvable: opens as asked, no hint
    assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
    assertNull(ShadowToast.getTextOfLatestToast());

    // With checkActivities(true), Robolectric refuses intents that no activity resolves, so
    // neither developer options nor the settings fallback can open.
    shadowOf(a.getApplication()).checkActivities(true);
    devOptions.performClick(); // neither resolves: only the hint
    assertNull(shadowOf(a).getNextStartedActivity());
    assertEquals(a.getString(R.string.activation_navigate_manually), ShadowToast.getTextOfLatestToast());

    ResolveInfo settings = new ResolveInfo();
    settings.activityInfo = new ActivityInfo();
    settings.activityInfo.packageName = "com.android.settings";
    settings.activityInfo.name = "Settings";
    // Only the main settings screen is registered. Developer options still fail, so the click
    // falls back to ACTION_SETTINGS and also shows the hint.
    shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_SETTINGS), settings);
    // Clears the earlier toast so the check below sees only this click's hint.
    ShadowToast.reset();
    devOptions.performClick();
    assertEquals(Settings.ACTION_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
    assertEquals(a.getString(R.string.activation_navigate_manually), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void insetsPadTheHeaderAndTheBottomBar() {
    start();
    View header = a.findViewById(R.id.header_layout), bottom = a.findViewById(R.id.bottom_bar);
    int top = header.getPaddingTop(), below = bottom.getPaddingBottom();
    WindowInsetsCompat insets = new WindowInsetsCompat.Builder()
        .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 40, 0, 30)).build();
    // The insets are added to each view's own padding: the header gets top + 40 and the bottom bar
    // gets bottom + 30, rather than exactly 40 and 30.
    ViewCompat.dispatchApplyWindowInsets(a.findViewById(android.R.id.content), insets);
    assertEquals(top + 40, header.getPaddingTop());
    assertEquals(below + 30, bottom.getPaddingBottom());
  }
}
