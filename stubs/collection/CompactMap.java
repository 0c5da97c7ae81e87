// Stand-in for a library internal (a compact array map): only the members this project's code uses.
package collection;

import java.util.HashMap;

public class CompactMap extends HashMap {
    public CompactMap(int capacity) {
        super(Math.max(capacity, 1));
    }
}
