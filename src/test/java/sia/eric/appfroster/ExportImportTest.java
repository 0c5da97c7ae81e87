/*
 * Tests exporting the list of hidden apps to a text file, and importing a file to hide the
 * packages it names, both through the system document pickers. start() installs three user apps
 * and a system app. Only when owner is true does it grant the profile-owner role and hide A, so
 * exactly one app is frozen. pick() captures the picker intent the activity started for a result.
 * choose() returns a file, or a cancel when the file is null, as that result and waits for the
 * work to finish.
 */
package sia.eric.appfroster;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import app.ui.RootShell;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** Export and import of the frozen list. */
@RunWith(RobolectricTestRunner.class)
public class ExportImportTest {
  static final String A = "com.example.a", B = "com.example.b", C = "com.example.c";
  /**
   * Gives each test its own files, removed after it.
   */
  @Rule public TemporaryFolder dir = new TemporaryFolder();
  ComponentName admin;
  MainActivity activity;
  final List<Boolean> loading = new ArrayList<>();

  @Before
  public void setUp() throws Exception {
    Device.freshViewModelFactory();
    admin = new ComponentName(Device.context(), App.class);
  }

  void start(boolean owner) {
    for (String p : new String[] {A, B, C}) Device.install(p, false);
    Device.install("com.android.settings", true);
    if (owner) {
      Device.makeProfileOwner();
      Device.policy().setApplicationHidden(admin, A, true);
    }
    activity = Device.startMain();
    activity.viewModel.loading.observeForever(loading::add);
  }

  /** Picks the menu item; returns the document picker it opened, or null. */
  Intent pick(int item) {
    activity.onOptionsItemSelected(new RoboMenuItem(item));
    // Null when the menu item started nothing for a result, as happens without the owner role.
    var started = shadowOf(activity).getNextStartedActivityForResult();
    return started == null ? null : started.intent;
  }

  void choose(Intent picker, File file) {
    // A null file sends RESULT_CANCELED with no data; otherwise the file's URI is the returned
    // data.
    shadowOf(activity).receiveResult(picker, file == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
        file == null ? null : new Intent().setData(Uri.fromFile(file)));
    Device.settle();
  }

  @Test
  public void exportWritesTheHiddenAppsOnePerLine() throws Exception {
    start(true);
    Intent picker = pick(R.id.action_export);
    assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
    String title = picker.getStringExtra(Intent.EXTRA_TITLE);
    // The suggested name is eight digits, an underscore and four digits, followed by the export
    // suffix.
    assertTrue(title, title.matches("\\d{8}_\\d{4}" + Pattern.quote(RootShell.exportFileSuffix)));
    File out = dir.newFile();
    choose(picker, out);
    // Only A is hidden, so the file holds that one package and a trailing newline.
    assertEquals(A + "\n", Files.readString(out.toPath()));
    assertEquals(activity.getString(R.string.export_result, 1, 0), ShadowToast.getTextOfLatestToast());

    // A path inside a directory that does not exist cannot be written, so the export reports 0
    // done and 1 failed.
    choose(pick(R.id.action_export), new File(dir.getRoot(), "missing/list.txt"));
    assertEquals(activity.getString(R.string.export_result, 0, 1), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void importHidesThePackageOfEachLine() throws Exception {
    start(true);
    File in = dir.newFile();
    // The first word of each line is the package: trailing text and leading spaces are ignored,
    // and blank lines are skipped. B and C get hidden and the absent package fails, giving 2 done
    // and 1 failed.
    Files.writeString(in.toPath(), B + "  Notes app\n\n   \n " + C + "\ncom.example.absent\n");
    Intent picker = pick(R.id.action_import);
    assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
    assertArrayEquals(new String[] {"text/plain"}, picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
    choose(picker, in);
    assertTrue(Device.policy().isApplicationHidden(admin, B));
    assertTrue(Device.policy().isApplicationHidden(admin, C));
    assertEquals(activity.getString(R.string.import_result, 2, 1), ShadowToast.getTextOfLatestToast());
    // The list is reloaded after import, so A, B and C all show as hidden.
    assertTrue(activity.viewModel.userApps.getValue().stream().allMatch(app -> app.hidden));
    assertEquals(List.of(true, false), loading.subList(loading.size() - 2, loading.size()));
  }

  @Test
  public void cancelledPickersOnlySaySo() {
    start(true);
    choose(pick(R.id.action_export), null);
    assertEquals(activity.getString(R.string.export_cancelled), ShadowToast.getTextOfLatestToast());
    choose(pick(R.id.action_import), null);
    assertEquals(activity.getString(R.string.import_cancelled), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void withoutAGrantedStateNoPickerIsOffered() {
    // Without the owner role both menu items refuse with a toast and start no picker.
    start(false);
    assertNull(pick(R.id.action_export));
    assertEquals(activity.getString(R.string.export_no_permission), ShadowToast.getTextOfLatestToast());
    assertNull(pick(R.id.action_import));
    assertEquals(activity.getString(R.string.import_no_permission), ShadowToast.getTextOfLatestToast());
  }
}
