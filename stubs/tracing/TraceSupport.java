// Stand-in for a library internal (the tracing compat flags): only the members this project's code uses.
package tracing;

public class TraceSupport {
    public static int flags;
}
