// Stand-in for a library internal (AppCompat's action mode): only the members this project's code uses.
package actionmode;

public abstract class BaseActionMode extends androidx.appcompat.view.ActionMode {
}
