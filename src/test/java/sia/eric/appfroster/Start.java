/*
 * A command-line entry point that runs the launch test through JUnitCore, so Robolectric builds
 * its environment, and exits with 0 on success or 1 otherwise. launch applies the arguments in
 * order, starts MainActivity and settles. It then switches the pager to each tab and prints the
 * visible text and toggle state as an indented view tree, followed by the latest dialog if it is
 * still showing.
 */
package sia.eric.appfroster;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command: installs the given packages on Robolectric's simulated phone (a name written
 * system:NAME as a system app), makes the app profile owner with --profile-owner, starts
 * MainActivity and prints what each tab shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
  public static void main(String[] argv) {
    // The test runs in Robolectric's own class loader, so the arguments travel as a property.
    System.setProperty("start.args", String.join(" ", argv));
    Result result = new JUnitCore().run(Request.method(Start.class, "launch"));
    for (Failure failure : result.getFailures()) {
      System.err.println(failure.getTrace());
    }
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @Test
  public void launch() throws Exception {
    // Arguments are split on single spaces. Empty pieces, from no arguments or doubled spaces, are
    // skipped, so an argument cannot itself contain a space.
    for (String arg : System.getProperty("start.args", "").split(" ")) {
      if (arg.equals("--profile-owner")) {
        Device.makeProfileOwner();
      } else if (!arg.isEmpty()) {
        // The prefix is stripped for the name but decides the flag: system:com.android.settings
        // installs com.android.settings as a system app.
        Device.install(arg.replaceFirst("^system:", ""), arg.startsWith("system:"));
      }
    }
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    Device.settle();
    TabLayout tabs = activity.findViewById(R.id.tabs);
    ViewPager2 pager = activity.findViewById(R.id.pager);
    for (int i = 0; i < tabs.getTabCount(); i++) {
      // false switches the page without smooth scrolling, so the settle that follows sees the new
      // tab in place.
      pager.setCurrentItem(i, false);
      Device.settle();
      System.out.println("== Tab " + (i + 1) + ": " + tabs.getTabAt(i).getText());
      print(activity.getWindow().getDecorView(), "");
    }
    android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
    if (dialog != null && dialog.isShowing()) {
      System.out.println("== Dialog");
      print(dialog.getWindow().getDecorView(), "");
    }
  }

  static void print(View view, String indent) {
    // A view that is not VISIBLE hides its whole subtree. TabLayout is skipped because each tab's
    // title is already printed in the header.
    if (view.getVisibility() != View.VISIBLE || view instanceof TabLayout) {
      return;
    }
    // Text views with empty text print nothing themselves, but their children are still walked.
    // Checkable ones get [x] or [ ] after the text.
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      String state = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? " [x]" : " [ ]") : "";
      System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText() + state);
    } else if (view instanceof CompoundButton) {
      System.out.println(indent + view.getClass().getSimpleName() + (((CompoundButton) view).isChecked() ? " [x]" : " [ ]"));
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        print(group.getChildAt(i), indent + "  ");
      }
    }
  }
}
