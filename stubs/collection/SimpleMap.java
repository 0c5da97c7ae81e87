// Stand-in for a library internal (a simple array map): only the members this project's code uses.
package collection;

import java.util.HashMap;

public class SimpleMap extends HashMap {
    public SimpleMap(int capacity) {
        super(Math.max(capacity, 1));
    }
}
