// Stand-in for a library internal (a flatbuffers table): only the members this project's code uses.
package compat;

import java.nio.ByteBuffer;

public class FlatTable {
    public final ByteBuffer buffer;
    public final int position;

    public FlatTable(ByteBuffer buffer, int position) {
        this.buffer = buffer;
        this.position = position;
    }

    /** Offset of a field from its vtable slot, or 0 when the table lacks it. */
    public int fieldOffset(int slot) {
        int vtable = position - buffer.getInt(position);
        return slot < buffer.getShort(vtable) ? buffer.getShort(vtable + slot) : 0;
    }
}
