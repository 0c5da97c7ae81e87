// Stand-in for a library internal (a mutable reference): only the members this project's code uses.
package common;

public class ValueRef {
    public Object value;
}
