// Stand-in for a library internal (Material's clear-text end-icon delegate): only the members this project's code uses.
package textfield;

import android.widget.EditText;

public class ClearTextDelegate {
    public EditText editText;

    /** The stand-in draws no icon, so there is nothing to refresh. */
    public void refreshClearIcon() {
    }
}
