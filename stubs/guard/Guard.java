// Stand-in for a library internal (a synchronization guard): only the members this project's code uses.
package guard;

public interface Guard {
}
