package common;

/** Outcome of a hide or show request: whether it worked, and the message to show. */
public final class CommandResult {
    public final boolean success;
    public final String message;

    public CommandResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }
}
