// Stand-in for a library internal (a long-keyed sparse map): only the members this project's code uses.
package collection;

import java.util.HashMap;

public class SparseMap extends HashMap<Long, Object> {
}
