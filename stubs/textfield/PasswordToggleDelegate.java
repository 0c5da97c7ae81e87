// Stand-in for a library internal (Material's password-toggle end-icon delegate): only the members this project's code uses.
package textfield;

import android.widget.EditText;

public class PasswordToggleDelegate {
    public EditText editText;

    /** The stand-in draws no icon, so there is nothing to refresh. */
    public void refreshToggleIcon() {
    }
}
