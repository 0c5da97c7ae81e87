package sia.eric.appfroster;

import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The simulated phone of the tests and the start command: its apps, the owner role, and time to settle. */
public final class Device {
  private Device() {}

  /**
   * Lifecycle's AndroidViewModelFactory keeps the first Application it saw in a static field; each
   * Robolectric test has a new one, so a test that starts an activity clears it first.
   */
  public static void freshViewModelFactory() {
    try {
      Field instance = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
      instance.setAccessible(true);
      instance.set(null, null);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  public static Context context() {
    return RuntimeEnvironment.getApplication();
  }

  public static void install(String packageName, boolean system) {
    PackageInfo info = new PackageInfo();
    info.packageName = packageName;
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = packageName;
    info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
    shadowOf(context().getPackageManager()).installPackage(info);
  }

  public static DevicePolicyManager policy() {
    return context().getSystemService(DevicePolicyManager.class);
  }

  public static void makeProfileOwner() {
    shadowOf(policy()).setProfileOwner(new ComponentName(context(), App.class));
  }

  /** Starts MainActivity past its first-run dialog and lets it settle. */
  public static MainActivity startMain() {
    context().getSharedPreferences("App", 0).edit().putBoolean("0", true).commit();
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    settle();
    return activity;
  }

  /** Lets the view model's background work, and what it posts to the main thread, run to the end. */
  public static void settle() {
    for (int i = 0; i < 20; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
  }
}
