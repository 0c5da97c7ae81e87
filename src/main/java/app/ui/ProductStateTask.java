/*
 * Freezes or unfreezes one package on a background thread, then reports the result back on the
 * main thread.
 */
package app.ui;


import common.CommandResult;

/** @noinspection ClassCanBeRecord*/
public final class ProductStateTask implements Runnable {
    /**
     * hidden is passed as the frozen flag to setHidden for this one package.
     */
    public final AppViewModel viewModel;
    public final String packageName;
    public final boolean hidden;
    public final CheckedChangeCallback callback;

    public ProductStateTask(AppViewModel viewModel, String packageName, boolean hidden, CheckedChangeCallback callback) {
        this.viewModel = viewModel;
        this.packageName = packageName;
        this.hidden = hidden;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // The call runs synchronously on the thread that runs this task.
        CommandResult result = this.viewModel.setHidden(packageName, hidden);
        // The lists are rebuilt only on success, so a failed call leaves them unchanged.
        if (result.success) this.viewModel.updateLists();
        // The result is sent through a mode 2 BackgroundTask on the main handler, where the
        // callback can touch the UI.
        this.viewModel.mainHandler.post(new BackgroundTask(this.viewModel, this.callback, result, 2));
    }
}
