// Stand-in for a library internal (a transport backend): only the members this project's code uses.
package backend;

public interface TransportBackend {
}
