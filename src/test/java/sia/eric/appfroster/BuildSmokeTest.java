package sia.eric.appfroster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The build's own check: Robolectric runs on the resources aapt linked; a library's R is the app's. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BuildSmokeTest {
  @Test
  public void resourcesResolve() {
    Application app = RuntimeEnvironment.getApplication();
    assertEquals("sia.eric.appfroster", app.getPackageName());
    assertEquals(R.string.abc_action_mode_done, androidx.appcompat.R.string.abc_action_mode_done);
    assertEquals("Done", app.getString(androidx.appcompat.R.string.abc_action_mode_done));
    assertFalse(app.getString(R.string.app_name).isEmpty());
    assertEquals(0x7f0b001e, R.layout.fragment_more); // pinned by res/values/public.xml
  }
}
