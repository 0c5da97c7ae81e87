/*
 * Turns a radio-group selection into a mode number and stores it in the shared view model only
 * when it differs from the current mode.
 */
package app.ui;

import android.widget.RadioGroup;

import sia.eric.appfroster.R;

public final class ModeCheckListener implements RadioGroup.OnCheckedChangeListener {
    public final MoreFragment fragment;

    public ModeCheckListener(MoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        Integer currentMode = (Integer) fragment.viewModel.mode.getValue();
        int mode;
        // Device policy maps to 2 and root to 3; any other id, including -1 when the group is
        // cleared, maps to 1.
        if (checkedId == R.id.mode_device_policy) {
            mode = 2;
        } else if (checkedId == R.id.mode_root) {
            mode = 3;
        } else {
            mode = 1;
        }
        // Skipping an equal value stops setChecked calls made while the screen refreshes from
        // writing the same mode back.
        if (currentMode == null || currentMode != mode) {
            fragment.viewModel.setMode(mode);
        }
    }
}
