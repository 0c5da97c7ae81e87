// Stand-in for a library internal (a backend that decorates events before sending): only the members this project's code uses.
package backends;

import backend.TransportBackend;
import transport.TransportEvent;

public class DecoratingBackend implements TransportBackend {
    /** Returns the event with this backend's additions; this stand-in adds none. */
    public TransportEvent decorate(TransportEvent event) {
        return event;
    }
}
