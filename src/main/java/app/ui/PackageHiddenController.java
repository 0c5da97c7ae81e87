/*
 * Contract for hiding or unhiding a package and reading its hidden state.
 */
package app.ui;

import common.CommandResult;

public interface PackageHiddenController {
    CommandResult setApplicationHidden(String packageName, boolean hidden);
    boolean isApplicationHidden(String packageName);
}
