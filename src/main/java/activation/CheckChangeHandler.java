/*
 * Ignores kind, the button and the new checked state. Every change only makes the activity
 * re-check the accounts page through updateAccountsStatus.
 */
package activation;

import android.widget.CompoundButton;

import sia.eric.appfroster.ActivationActivity;

// The accounts page's confirmation box: each change re-checks that page.
public final class CheckChangeHandler implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final ActivationActivity activity;

    public CheckChangeHandler(int kind, ActivationActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        activity.updateAccountsStatus();
    }
}
