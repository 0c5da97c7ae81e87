/*
 * Refreshes the More screen whenever an observed status value changes. The new value itself is
 * ignored, and updateStatusDisplay re-reads everything from the view model.
 */
package app.ui;

public final class StatusObserver implements androidx.lifecycle.Observer {
    public final int kind;
    public final MoreFragment owner;

    public StatusObserver(MoreFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onChanged(Object value) {
        // MoreFragment registers kinds 0 to 4 for adbEnabled, mode, profileOwner, rootAvailable
        // and backendChosen, and every kind does the same refresh.
        switch (kind) {
            case 0:
                owner.updateStatusDisplay();
                return;
            case 1:
                owner.updateStatusDisplay();
                return;
            case 2:
                owner.updateStatusDisplay();
                return;
            case 3:
                owner.updateStatusDisplay();
                return;
            default:
                owner.updateStatusDisplay();
                return;
        }
    }
}
