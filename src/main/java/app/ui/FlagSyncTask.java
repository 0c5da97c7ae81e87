package app.ui;

import java.util.Objects;

/**
 * Copies four flags into the view model, then reschedules refreshTask one second later unless
 * finished is true.
 */
public final class FlagSyncTask implements Runnable {

    public final MoreViewModel viewModel;
    public final boolean flagA;
    public final boolean flagB;
    public final boolean flagC;
    public final boolean flagD;
    public final boolean finished;

    public FlagSyncTask(MoreViewModel viewModel, boolean flagA, boolean flagB, boolean flagC, boolean flagD, boolean finished) {
        this.viewModel = viewModel;
        this.flagA = flagA;
        this.flagB = flagB;
        this.flagC = flagC;
        this.flagD = flagD;
        this.finished = finished;
    }

    @Override
    public final void run() {
        // Each field is written only when its current value differs from the new flag, so an
        // unchanged flag causes no write.
        if (!Objects.equals(this.viewModel.usageGranted.getValue(), this.flagA))
            this.viewModel.usageGranted.setValue(this.flagA);

        if (!Objects.equals(this.viewModel.deviceAdminActive.getValue(), this.flagB))
            this.viewModel.deviceAdminActive.setValue(this.flagB);

        if (!Objects.equals(this.viewModel.purchaseState.getValue(), this.flagC))
            this.viewModel.purchaseState.setValue(this.flagC);

        if (!Objects.equals(this.viewModel.acknowledged.getValue(), this.flagD))
            this.viewModel.acknowledged.setValue(this.flagD);

        // Any pending refreshTask is dropped before reposting, so repeated runs do not stack
        // callbacks. When finished is true, the chain ends here.
        this.viewModel.delayedHandler.removeCallbacks(this.viewModel.refreshTask);
        if (!this.finished) {
            this.viewModel.delayedHandler.postDelayed(this.viewModel.refreshTask, 1000L);
        }
    }
}
