// Stand-in for a library internal (a reference to an owner object): only the members this project's code uses.
package support;

public class OwnerRef {
    public Object owner;
}
