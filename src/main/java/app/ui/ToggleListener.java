/*
 * Turns a checked change into background work in the view model. Kind 0 changes an app row's
 * pinned flag, kind 1 changes its hidden state, and any other kind ignores the event. Both active
 * kinds read the row's AppInfo through the AppViewHolder passed as owner and queue their task on
 * viewModel.executor.
 */
package app.ui;

import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;

public final class ToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object owner;

    public ToggleListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        switch (kind) {
            case 0:
                AppViewHolder holder = (AppViewHolder) owner;
                AppInfo info = holder.info;
                // A task starts only when the new check state differs from info.pinned, so setting
                // the control to its stored value starts nothing.
                if (info.pinned != isChecked) {
                    AppViewModel viewModel = holder.viewModel;
                    String packageName = info.packageName;
                    AppToggleTask pinTask = new AppToggleTask(viewModel, isChecked, packageName, 1);
                    viewModel.executor.execute(pinTask);
                }
                return;
            case 1:
                AppViewHolder freezeHolder = (AppViewHolder) owner;
                AppInfo freezeInfo = freezeHolder.info;
                // This uses the same guard, compared against the stored hidden flag.
                if (freezeInfo.hidden != isChecked) {
                    CheckedChangeCallback revertCallback = new CheckedChangeCallback(button, isChecked);
                    AppViewModel freezeViewModel = freezeHolder.viewModel;
                    // mLoading is set before the task is queued, so the loading state shows at
                    // once. setValue needs the main thread, which is where this listener runs.
                    freezeViewModel.mLoading.setValue(Boolean.TRUE);
                    ProductStateTask freezeTask = new ProductStateTask(freezeViewModel, freezeInfo.packageName, isChecked, revertCallback);
                    freezeViewModel.executor.execute(freezeTask);
                }
                return;
            default:
                Chip chip = (Chip) owner;
                // Chip's own checked-change listener is not public, so it is not forwarded here.
                return;
        }
    }
}
