// Stand-in for a library internal (the fragment's host callback): only the members this project's code uses.
package host;

import android.content.Context;

public class FragmentHost {
    public final Context context;

    public FragmentHost(Context context) {
        this.context = context;
    }
}
