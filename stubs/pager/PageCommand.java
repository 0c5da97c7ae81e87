// Stand-in for a library internal (a pager's page-turn accessibility command): only the members this project's code uses.
package pager;

import androidx.core.view.accessibility.AccessibilityViewCommand;

public interface PageCommand extends AccessibilityViewCommand {
}
