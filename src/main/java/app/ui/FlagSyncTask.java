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
        if (!Objects.equals(this.viewModel.usageGranted.d(), this.flagA))
            this.viewModel.usageGranted.k(this.flagA);

        if (!Objects.equals(this.viewModel.deviceAdminActive.d(), this.flagB))
            this.viewModel.deviceAdminActive.k(this.flagB);

        if (!Objects.equals(this.viewModel.purchaseState.d(), this.flagC))
            this.viewModel.purchaseState.k(this.flagC);

        if (!Objects.equals(this.viewModel.acknowledged.d(), this.flagD))
            this.viewModel.acknowledged.k(this.flagD);

        // Any pending refreshTask is dropped before reposting, so repeated runs do not stack
        // callbacks. When finished is true, the chain ends here.
        this.viewModel.delayedHandler.removeCallbacks(this.viewModel.refreshTask);
        if (!this.finished) {
            this.viewModel.delayedHandler.postDelayed(this.viewModel.refreshTask, 1000L);
        }
    }
}
