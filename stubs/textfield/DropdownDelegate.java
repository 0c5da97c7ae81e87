// Stand-in for a library internal (Material's dropdown-menu end-icon delegate): only the members this project's code uses.
package textfield;

import android.widget.AutoCompleteTextView;

public class DropdownDelegate {
    public AutoCompleteTextView autoCompleteView;
    public boolean popupShowing;

    /** Reflects the popup's state on the text field's end icon. */
    public void setPopupState(boolean showing) {
        autoCompleteView.setActivated(showing);
    }
}
