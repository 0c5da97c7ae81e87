// Stand-in for a library internal (a transport event scheduler): only the members this project's code uses.
package events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import backend.TransportBackend;
import sync.SyncGuard;
import transport.TransportEvent;

public class EventScheduler {
    public static final Logger LOGGER = Logger.getLogger("EventScheduler");

    public final Map<String, TransportBackend> backendRegistry = new HashMap<>();
    public SyncGuard guard;
    /** Events scheduled so far. */
    public final ArrayList<TransportEvent> scheduled = new ArrayList<>();
}
