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
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (kind) {
            case 0:
                AppViewHolder holder = (AppViewHolder) owner;
                AppInfo info = holder.info;
                if (info.pinned != isChecked) {
                    AppViewModel viewModel = holder.viewModel;
                    String str = info.packageName;
                    AppToggleTask autoStartTask = new AppToggleTask(viewModel, isChecked, str, 1);
                    viewModel.executor.execute(autoStartTask);
                }
                return;
            case 1:
                AppViewHolder holder2 = (AppViewHolder) owner;
                AppInfo info2 = holder2.info;
                if (info2.hidden != isChecked) {
                    CheckedChangeCallback revertCallback = new CheckedChangeCallback(compoundButton, isChecked);
                    AppViewModel viewModel2 = holder2.viewModel;
                    viewModel2.mLoading.setValue(Boolean.TRUE);
                    ProductStateTask productStateTask = new ProductStateTask(viewModel2, info2.packageName, isChecked, revertCallback);
                    viewModel2.executor.execute(productStateTask);
                }
                return;
            default:
                Chip chip = (Chip) owner;
                // Chip's own checked-change listener is not public, so it is not forwarded here.
                return;
        }
    }
}
