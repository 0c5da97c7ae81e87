// Stand-in for a library internal (a cancellation listener): only the members this project's code uses.
package signal;

public interface CancelCallback {
    void onCancel();
}
