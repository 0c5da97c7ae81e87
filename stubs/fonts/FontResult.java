// Stand-in for a library internal (a font fetch result): only the members this project's code uses.
package fonts;

import android.net.Uri;

public class FontResult {
    public int resultCode;
    public Uri uri;
}
