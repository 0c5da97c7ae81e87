// Stand-in for a library internal (a scheduling hook): only the members this project's code uses.
package hooks;

public class ScheduleHook {
}
