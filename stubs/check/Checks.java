// Stand-in for a library internal (argument checks): only the members this project's code uses.
package check;

public class Checks {
    public static void require(String message, boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }
}
