package app.ui;

import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;

import sia.eric.appfroster.MainActivity;

public final class SearchCollapseListener implements MenuItem.OnActionExpandListener {
    public final MainActivity activity;

    public SearchCollapseListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final boolean onMenuItemActionCollapse(MenuItem item) {
        MainActivity mainActivity = this.activity;
        // Clearing runs only when the query is non-empty, so collapsing with an empty box touches
        // nothing.
        if (mainActivity.searchView.getQuery().length() > 0) {
            SearchView searchView = mainActivity.searchView;
            searchView.setQuery("", false);
        }
        // Returning true lets the collapse go ahead.
        return true;
    }

    @Override
    public final boolean onMenuItemActionExpand(MenuItem item) {
        return true;
    }
}
