// Stand-in for a library internal (the step that stores a scheduled event): only the members this project's code uses.
package events;

import transport.TransportContext;
import transport.TransportEvent;

public class SchedulingTask implements Runnable {
    public final EventScheduler scheduler;
    public final TransportContext context;
    public final TransportEvent event;

    public SchedulingTask(EventScheduler scheduler, TransportContext context, TransportEvent event, int kind) {
        this.scheduler = scheduler;
        this.context = context;
        this.event = event;
    }

    @Override
    public void run() {
        scheduler.scheduled.add(event);
    }
}
