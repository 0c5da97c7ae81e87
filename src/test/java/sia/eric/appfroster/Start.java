package sia.eric.appfroster;

import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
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
import org.robolectric.RuntimeEnvironment;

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
    Context app = RuntimeEnvironment.getApplication();
    for (String arg : System.getProperty("start.args", "").split(" ")) {
      if (arg.isEmpty()) {
        continue;
      }
      if (arg.equals("--profile-owner")) {
        DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
        shadowOf(dpm).setProfileOwner(new ComponentName(app, App.class));
      } else {
        boolean system = arg.startsWith("system:");
        PackageInfo info = new PackageInfo();
        info.packageName = system ? arg.substring(7) : arg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app.getPackageManager()).installPackage(info);
      }
    }
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    settle();
    TabLayout tabs = activity.findViewById(R.id.tabs);
    ViewPager2 pager = activity.findViewById(R.id.pager);
    for (int i = 0; i < tabs.getTabCount(); i++) {
      pager.setCurrentItem(i, false);
      settle();
      System.out.println("== Tab " + (i + 1) + ": " + tabs.getTabAt(i).getText());
      print(activity.getWindow().getDecorView(), "");
    }
  }

  /** Lets the view model's background work and the posts it makes run to the end. */
  static void settle() throws InterruptedException {
    for (int i = 0; i < 20; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(50);
    }
  }

  static void print(View view, String indent) {
    if (view.getVisibility() != View.VISIBLE || view instanceof TabLayout) {
      return;
    }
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
