// Stand-in for a library internal (a transport event): only the members this project's code uses.
package transport;

public class TransportEvent {
}
