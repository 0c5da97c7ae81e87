// Stand-in for a library internal (the emoji load callback that shuts down its executor, under its obfuscated name): only the members this project's code uses.
package androidx.emoji2.text;

import java.util.concurrent.ThreadPoolExecutor;

import emoji.EmojiLoadCallback;
import emojiload.LoaderCallback;

public class k_2 extends LoaderCallback {
    public final EmojiLoadCallback listener;
    public final ThreadPoolExecutor executor;

    public k_2(EmojiLoadCallback listener, ThreadPoolExecutor executor) {
        this.listener = listener;
        this.executor = executor;
    }

    @Override
    public void onLoaded(Object metadata) {
        try {
            listener.onLoaded(metadata);
        } finally {
            executor.shutdown();
        }
    }

    @Override
    public void onFailed(Throwable error) {
        try {
            listener.onFailed(error);
        } finally {
            executor.shutdown();
        }
    }
}
