// Stand-in for a library internal (a Material text-field end-icon delegate): only the members this project's code uses.
package textfield;

public interface IconClickDelegate {
    void onIconClick();
}
