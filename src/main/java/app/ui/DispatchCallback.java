package app.ui;

import androidx.lifecycle.Observer;

import java.util.List;

import tasks.WorkController;

/**
 * Kind 0 observes an AppListFragment's list and hands it to the adapter's differ. Kind 8 is the
 * Runnable that does a WorkController's work on its executor.
 */
public final class DispatchCallback implements Observer, Runnable {
    public final int kind;
    public final Object target;

    public DispatchCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onChanged(Object value) {
        AppListFragment fragment = (AppListFragment) this.target;
        // After the differ commits the list, DispatchTask kind 0 scrolls to the top if asked.
        fragment.adapter.differ.submitList((List) value, new DispatchTask(0, fragment));
    }

    @Override
    public final void run() {
        ((WorkController) this.target).run();
    }
}
