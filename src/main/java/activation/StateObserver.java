package activation;

import androidx.lifecycle.Observer;

import sia.eric.appfroster.ActivationActivity;

// Observes the activation view model's status updates: each one re-checks the current page.
public final class StateObserver implements Observer<Object> {
    public final int kind;
    public final ActivationActivity activity;

    public StateObserver(int kind, ActivationActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object value) {
        activity.refreshStep();
    }
}
