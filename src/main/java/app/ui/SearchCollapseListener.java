/*
 * Clears the search query when the search item collapses. Both expand and collapse are always
 * allowed.
 */
package app.ui;

import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;

import sia.eric.appfroster.MainActivity;

public final class SearchCollapseListener implements MenuItem.OnActionExpandListener {
    public final MainActivity activity;

    public SearchCollapseListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onMenuItemActionCollapse(MenuItem item) {
        if (activity.searchView.getQuery().length() > 0) {
            SearchView searchView = activity.searchView;
            // false changes the text without submitting it.
            searchView.setQuery("", false);
        }
        return true;
    }

    @Override
    public final boolean onMenuItemActionExpand(MenuItem item) {
        return true;
    }
}
