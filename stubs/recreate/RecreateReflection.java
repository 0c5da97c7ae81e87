// Stand-in for a library internal (reflective handles for relaunching an activity): only the members this project's code uses.
package recreate;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** None of the hidden platform members is looked up here, so every handle is null. */
public class RecreateReflection {
    public static Method relaunchMethod;
    public static Method stopMethod;
    public static Method fallbackStopMethod;
    public static Field tokenField;
    public static Field mainThreadField;
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
}
