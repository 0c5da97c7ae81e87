// Stand-in for a library internal (the emoji metadata loader's callback and font mapping): only the members this project's code uses.
package emojiload;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import metadata.MetadataList;

public abstract class LoaderCallback {
    public abstract void onLoaded(Object metadata);

    public abstract void onFailed(Throwable error);

    /** Maps the font file behind uri read-only; null when it cannot be opened. */
    public static MappedByteBuffer mapFont(Context context, Uri uri) {
        try (ParcelFileDescriptor fd = context.getContentResolver().openFileDescriptor(uri, "r");
                FileInputStream in = new FileInputStream(fd.getFileDescriptor())) {
            FileChannel channel = in.getChannel();
            return channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
        } catch (Exception e) {
            return null;
        }
    }

    /** Reads the metadata table whose offset the buffer's first int holds. */
    public static MetadataList readMetadata(ByteBuffer buffer) {
        return new MetadataList(buffer, buffer.getInt(buffer.position()) + buffer.position());
    }
}
