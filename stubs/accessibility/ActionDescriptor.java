// Stand-in for a library internal (an accessibility action: label and id): only the members this project's code uses.
package accessibility;

public class ActionDescriptor {
    public final CharSequence label;
    public final int id;

    public ActionDescriptor(CharSequence label, int id) {
        this.label = label;
        this.id = id;
    }
}
