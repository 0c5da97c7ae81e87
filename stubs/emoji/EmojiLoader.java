// Stand-in for a library internal (the emoji metadata loader's initializer): only the members this project's code uses.
package emoji;

import android.content.Context;

public class EmojiLoader {
    public Context context;
}
