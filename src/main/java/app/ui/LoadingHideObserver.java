package app.ui;

import android.view.View;

import androidx.appcompat.widget.SearchView;

import java.util.List;

import sia.eric.appfroster.MainActivity;

public final class LoadingHideObserver implements androidx.lifecycle.Observer, SearchView.OnQueryTextListener {
    public final MainActivity activity;

    public LoadingHideObserver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(Object value) {
        List list = (List) value;
        // Acts only while rootLayout is VISIBLE. A null or empty list is ignored, and the
        // observer stays attached for the next update.
        if (activity.rootLayout.getVisibility() == View.VISIBLE && list != null && !list.isEmpty()) {
            if (activity.rootLayout.getVisibility() == View.VISIBLE) {
                activity.rootLayout.clearAnimation();
                activity.rootLayout.setVisibility(View.GONE);
                activity.viewPager.setVisibility(View.VISIBLE);
            }
            activity.viewModel.systemApps.removeObserver(this);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        filter(query);
        // false lets the SearchView hide the keyboard after a submit.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        filter(newText);
        return true;
    }

    /** Stores the query and the pager's current tab on the view model, then republishes the lists. */
    private void filter(String query) {
        AppViewModel viewModel = this.activity.viewModel;
        viewModel.searchQuery = query;
        viewModel.selectedTab = this.activity.viewPager.getCurrentItem();
        viewModel.executor.execute(viewModel::updateLists);
    }
}
