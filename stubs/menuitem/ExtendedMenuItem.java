// Stand-in for a library internal (a support menu item): only the members this project's code uses.
package menuitem;

import androidx.core.internal.view.SupportMenuItem;

public interface ExtendedMenuItem extends SupportMenuItem {
}
