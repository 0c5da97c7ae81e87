// Stand-in for a library internal (the typeface compat helper): only the members this project's code uses.
package support;

import android.content.Context;
import android.graphics.Typeface;

import fonts.FontResult;

public class TypefaceHelper {
    public static final TypefaceHelper impl = new TypefaceHelper();

    /** Builds a typeface from the first font's file; null when it cannot be read. */
    public Typeface createTypeface(Context context, FontResult[] fonts, int style) {
        try (android.os.ParcelFileDescriptor fd = context.getContentResolver().openFileDescriptor(fonts[0].uri, "r")) {
            return new Typeface.Builder(fd.getFileDescriptor()).build();
        } catch (Exception e) {
            return null;
        }
    }
}
