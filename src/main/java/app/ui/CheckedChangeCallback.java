/*
 * Reports the outcome of a check box change: success shows the message briefly, failure sets the
 * box to the opposite of revertValue and shows the message longer.
 */
package app.ui;

import android.widget.CompoundButton;
import android.widget.Toast;

import java.util.function.BiConsumer;

public final class CheckedChangeCallback implements BiConsumer {
    public final CompoundButton button;
    public final boolean revertValue;

    public CheckedChangeCallback(CompoundButton button, boolean revertValue) {
        this.button = button;
        this.revertValue = revertValue;
    }

    @Override
    public final void accept(Object value, Object message) {
        // Value must be a Boolean; a null would throw on unboxing.
        boolean success = (Boolean) value;
        String text = (String) message;

        if (success) {
            Toast.makeText(this.button.getContext(), text, Toast.LENGTH_SHORT).show();
        } else {
            this.button.setChecked(!this.revertValue);
            Toast.makeText(this.button.getContext(), text, Toast.LENGTH_LONG).show();
        }
    }
}
