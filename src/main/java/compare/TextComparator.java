/*
 * Sorts case-insensitively, so "apple" comes before "Banana", while plain String order would put
 * "Banana" first.
 */
package compare;

import java.util.Comparator;

/** Orders names alphabetically, ignoring case. */
public final class TextComparator implements Comparator<String> {
    public final int kind;

    public TextComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(String a, String b) {
        return a.compareToIgnoreCase(b);
    }
}
