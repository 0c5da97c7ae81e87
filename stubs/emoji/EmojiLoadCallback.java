// Stand-in for a library internal (the emoji metadata load listener): only the members this project's code uses.
package emoji;

public interface EmojiLoadCallback {
    void onLoaded(Object metadata);

    void onFailed(Throwable error);
}
