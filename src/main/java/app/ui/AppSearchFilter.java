/*
 * Matches an AppInfo against a search string by substring on its label or package name. The mode
 * is stored but every value takes the same branch.
 */
package app.ui;

import java.util.Locale;
import java.util.function.Predicate;

public final class AppSearchFilter implements Predicate {
    public final String query;
    public final int mode;

    public AppSearchFilter(String query, int mode) {
        this.mode = mode;
        this.query = query;
    }

    @Override
    public final boolean test(Object t) {
        switch (mode) {
            case 0:
            default: {
                AppInfo info = (AppInfo) t;
                // Only the label and package name are lowercased, not query, so the caller must
                // pass query in lowercase. For example query "cam" matches label "Camera", but
                // "Cam" does not.
                return info.label.toLowerCase(Locale.getDefault()).contains(query)
                        || info.packageName.toLowerCase(Locale.getDefault()).contains(query);
            }
        }
    }
}
