// Stand-in for a library internal (a work scheduler): only the members this project's code uses.
package scheduling;

public interface Scheduler {
}
