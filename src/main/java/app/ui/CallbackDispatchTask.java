/*
 * Delivers stored success and failure counts to a callback, then clears the view model's loading
 * flag. It is posted to the main handler once a batch finishes.
 */
package app.ui;

import java.util.function.BiConsumer;

/** @noinspection ClassCanBeRecord*/
public final class CallbackDispatchTask implements Runnable {
    public final AppViewModel viewModel;
    public final BiConsumer callback;
    public final int successCount;
    public final int failCount;
    public final int mode;

    public CallbackDispatchTask(AppViewModel viewModel, BiConsumer callback, int success, int fail, int mode) {
        this.mode = mode;
        this.viewModel = viewModel;
        this.callback = callback;
        this.successCount = success;
        this.failCount = fail;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // The int counts are boxed to Integer for the raw BiConsumer.
                this.callback.accept(successCount, failCount);
                // Loading is cleared only after the callback has run.
                viewModel.mLoading.postValue(Boolean.FALSE);
                break;
            default:
                ((ActionResultConsumer) this.callback).accept(this.successCount, this.failCount);
                viewModel.mLoading.postValue(Boolean.FALSE);
        }
    }
}
