// Stand-in for a library internal (the emoji metadata list, a flatbuffers table): only the members this project's code uses.
package metadata;

import java.nio.ByteBuffer;

import compat.FlatTable;

public class MetadataList extends FlatTable {
    public MetadataList(ByteBuffer buffer, int position) {
        super(buffer, position);
    }
}
