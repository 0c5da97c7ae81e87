// Stand-in for a library internal (an event store): only the members this project's code uses.
package storage;

public interface Store {
}
