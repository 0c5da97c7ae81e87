/*
 * Wraps a value that observers read at most once by checking and setting handled.
 */
package app.ui;

public final class OneTimeEvent {
    /**
     * Readers set this to true when they take content; it never returns to false.
     */
    public boolean handled = false;
    public final Object content;

    public OneTimeEvent(Object content) {
        this.content = content;
    }
}
