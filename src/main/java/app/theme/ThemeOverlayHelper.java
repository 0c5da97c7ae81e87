/*
 * Builds a themed Context for a view from its XML attributes. The overlayStyle attribute picks a
 * base overlay, optional extra style attributes add more layers, and an android:theme or app theme
 * attribute is applied last. wrapContext is the variant with no extra attributes.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import sia.eric.appfroster.R;
import wrapper.ThemeOverlayContext;

public abstract class ThemeOverlayHelper {
  public static final int[] themeAttrs =
      new int[] {
          //noinspection deprecation
          android.R.attr.theme, R.attr.theme,
  };

  public static final int[] styleAttrs = new int[] {R.attr.overlayStyle};

  public static Context wrapContext(
      Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    return wrapContextWithStyles(context, attrs, defStyleAttr, defStyleRes, new int[] {});
  }

  public static Context wrapContextWithStyles(
      Context context,
      AttributeSet attrs,
      int defStyleAttr,
      int defStyleRes,
      int[] styleResId) {
    TypedArray a = context.obtainStyledAttributes(attrs, styleAttrs, defStyleAttr, defStyleRes);
    int overlayResId = a.getResourceId(0, 0);
    a.recycle();

    boolean isSame = context instanceof ThemeOverlayContext
            && ((ThemeOverlayContext) context).themeResId == overlayResId;
    // Zero means no overlay is set, and a ThemeOverlayContext that already carries this overlay is
    // returned as is, so nested views don't stack identical wrappers.
    if (overlayResId == 0 || isSame) {
      return context;
    }

    final ThemeOverlayContext wrapperContext = new ThemeOverlayContext(context, overlayResId);

    int[] overlayResIds = new int[styleResId.length];
    if (styleResId.length > 0) {
      TypedArray t2 = context.obtainStyledAttributes(attrs, styleResId, defStyleAttr, defStyleRes);
      for (int i = 0; i < styleResId.length; i++) {
        overlayResIds[i] = t2.getResourceId(i, 0);
      }
      t2.recycle();
    }

    // Styles are applied in array order with force set to true, so a later attribute overrides an
    // earlier one; zero entries mark unset attributes.
    for (int resId : overlayResIds) {
      if (resId != 0) {
        wrapperContext.getTheme().applyStyle(resId, true);
      }
    }

    TypedArray t4 = context.obtainStyledAttributes(attrs, themeAttrs);
    int platformAttr = t4.getResourceId(0, 0);
    int anxAttr = t4.getResourceId(1, 0);
    t4.recycle();

    // The platform android:theme wins when both are set; because it is applied after the style
    // layers, it overrides them.
    int themeResId = platformAttr == 0 ? anxAttr : platformAttr;

    if (themeResId != 0) {
      wrapperContext.getTheme().applyStyle(themeResId, true);
    }

    return wrapperContext;
  }
}
