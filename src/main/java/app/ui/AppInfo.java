package app.ui;

import java.util.Objects;

/**
 * An immutable snapshot of one app. A change to any flag makes two snapshots unequal.
 */
public final class AppInfo implements Comparable {
    // core application fields
    public final String label;
    public final String packageName;
    public final boolean system;
    public final boolean hidden;
    public final boolean running;
    public final boolean pinned;

    /**
     * Compares two applications based on their display names for alphabetical ordering.
     */
    @Override
    public final int compareTo(Object info) {
        AppInfo another = (AppInfo) info;
        // case-insensitive label comparison
        return this.label.compareToIgnoreCase(another.label);
    }

    @Override
    public final boolean equals(Object o) {
        // same instance reference return true
        if (this == o) {
            return true;
        }

        // standard type validation guard
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AppInfo other = (AppInfo) o;
        // All six fields take part. A null label or package name on this object throws.
        return system == other.system && hidden == other.hidden && running == other.running && pinned == other.pinned && label.equals(other.label) && packageName.equals(other.packageName);
    }

    @Override
    public final int hashCode() {
        // Hashes the same fields that equals compares, so equal objects hash equally.
        return Objects.hash(label, packageName, system, hidden, running, pinned);
    }

    public AppInfo(String label, String packageName, boolean system, boolean hidden, boolean running, boolean pinned) {
        this.label = label;
        this.packageName = packageName;
        this.system = system;
        this.hidden = hidden;
        this.running = running;
        this.pinned = pinned;
    }

}
