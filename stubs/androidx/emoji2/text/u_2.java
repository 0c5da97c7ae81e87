// Stand-in for a library internal (one emoji's metadata, under its obfuscated name): only the members this project's code uses.
package androidx.emoji2.text;

import java.nio.ByteBuffer;

import compat.FlatTable;
import metadata.MetadataList;

public class u_2 {
    /** The metadata repo (app.ui.DeviceAdminManager, whose primary is the MetadataList). */
    public final Object repo;
    public final int index;

    public u_2(Object repo, int index) {
        this.repo = repo;
        this.index = index;
    }

    /** This entry's table in the metadata list's vector (field 6). */
    public FlatTable b() {
        MetadataList list;
        try {
            list = (MetadataList) repo.getClass().getField("primary").get(repo);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ByteBuffer buf = list.buffer;
        int field = list.position + list.fieldOffset(6);
        int entry = field + buf.getInt(field) + 4 + index * 4;
        return new FlatTable(buf, entry + buf.getInt(entry));
    }
}
