// Stand-in for a library internal (a platform MenuItem over a support one): only the members this project's code uses.
package appmenu;

import android.content.Context;

import androidx.appcompat.view.menu.MenuItemWrapperICS;

import menuitem.ExtendedMenuItem;

public class MenuItemWrapper extends MenuItemWrapperICS {
    public MenuItemWrapper(Context context, ExtendedMenuItem item) {
        super(context, item);
    }
}
