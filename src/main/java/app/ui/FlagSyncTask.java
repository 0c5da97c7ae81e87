package app.ui;

import java.util.Objects;

/**
 * Copies four flags into the view model, then reschedules periodicRefreshTask one second later unless
 * finished is true.
 */
public final class FlagSyncTask implements Runnable {

    public final AppViewModel viewModel;
    public final boolean rootShell;
    public final boolean profileOwner;
    public final boolean usageAccess;
    public final boolean adbEnabled;
    public final boolean finished;

    public FlagSyncTask(AppViewModel viewModel, boolean rootShell, boolean profileOwner, boolean usageAccess, boolean adbEnabled, boolean finished) {
        this.viewModel = viewModel;
        this.rootShell = rootShell;
        this.profileOwner = profileOwner;
        this.usageAccess = usageAccess;
        this.adbEnabled = adbEnabled;
        this.finished = finished;
    }

    @Override
    public final void run() {
        // Each field is written only when its current value differs from the new flag, so an
        // unchanged flag causes no write.
        if (!Objects.equals(this.viewModel.mRootAvailable.getValue(), this.rootShell))
            this.viewModel.mRootAvailable.setValue(this.rootShell);

        if (!Objects.equals(this.viewModel.mProfileOwner.getValue(), this.profileOwner))
            this.viewModel.mProfileOwner.setValue(this.profileOwner);

        if (!Objects.equals(this.viewModel.mUsageAccess.getValue(), this.usageAccess))
            this.viewModel.mUsageAccess.setValue(this.usageAccess);

        if (!Objects.equals(this.viewModel.mAdbEnabled.getValue(), this.adbEnabled))
            this.viewModel.mAdbEnabled.setValue(this.adbEnabled);

        // Any pending periodicRefreshTask is dropped before reposting, so repeated runs do not stack
        // callbacks. When finished is true, the chain ends here.
        this.viewModel.refreshHandler.removeCallbacks(this.viewModel.periodicRefreshTask);
        if (!this.finished) {
            this.viewModel.refreshHandler.postDelayed(this.viewModel.periodicRefreshTask, 1000L);
        }
    }
}
