package app.ui;

import widget.Callback;

import java.util.List;

import sia.eric.appfroster.MainActivity;

public final class LoadingHideObserver implements androidx.lifecycle.B_2, Callback {
    public final MainActivity activity;

    public LoadingHideObserver(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void n(Object obj) {
        List list = (List) obj;
        MainActivity mainActivity = this.activity;
        // Acts only while rootLayout is VISIBLE (0). A null or empty list is ignored, and the
        // observer stays attached for the next update.
        if (mainActivity.rootLayout.getVisibility() == 0 && list != null && !list.isEmpty()) {
            if (mainActivity.rootLayout.getVisibility() == 0) {
                mainActivity.rootLayout.clearAnimation();
                // 8 is GONE and 0 is VISIBLE, so the pager replaces rootLayout.
                mainActivity.rootLayout.setVisibility(8);
                mainActivity.viewPager.setVisibility(0);
            }
            mainActivity.viewModel.items.j(this);
        }
    }
}
