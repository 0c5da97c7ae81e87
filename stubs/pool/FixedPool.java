// Stand-in for a library internal (a fixed-size object pool): only the members this project's code uses.
package pool;

public class FixedPool {
    public final Object[] items;

    public FixedPool(int size) {
        items = new Object[size];
    }
}
