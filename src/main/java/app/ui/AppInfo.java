package app.ui;

import java.util.Objects;

/**
 * An immutable snapshot of one app. A change to any flag makes two snapshots unequal.
 */
public final class AppInfo implements Comparable {
    // core application fields
    public final String name;
    public final String packageName;
    public final boolean enabled;
    public final boolean suspended;
    public final boolean blocked;
    public final boolean autoStart;

    /**
     * Compares two applications based on their display names for alphabetical ordering.
     */
    @Override
    public final int compareTo(Object info) {
        AppInfo another = (AppInfo) info;
        // case-insensitive name comparison
        return this.name.compareToIgnoreCase(another.name);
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
        // All six fields take part. A null name or package name on this object throws.
        return enabled == other.enabled && suspended == other.suspended && blocked == other.blocked && autoStart == other.autoStart && name.equals(other.name) && packageName.equals(other.packageName);
    }

    @Override
    public final int hashCode() {
        // Hashes the same fields that equals compares, so equal objects hash equally.
        return Objects.hash(name, packageName, enabled, suspended, blocked, autoStart);
    }

    public AppInfo(String name, String packageName, boolean enabled, boolean suspended, boolean blocked, boolean autoStart) {
        this.name = name;
        this.packageName = packageName;
        this.enabled = enabled;
        this.suspended = suspended;
        this.blocked = blocked;
        this.autoStart = autoStart;
    }

    // The names the view model reads these fields by.
    public String getLabel() {
        return name;
    }

    public boolean isSystem() {
        return enabled;
    }

    public boolean isHidden() {
        return suspended;
    }

    public boolean isRunning() {
        return blocked;
    }

    public boolean isPinned() {
        return autoStart;
    }
}
