// Stand-in for a library internal (a support menu): only the members this project's code uses.
package appmenu;

import androidx.core.internal.view.SupportMenu;

public interface MenuModel extends SupportMenu {
}
