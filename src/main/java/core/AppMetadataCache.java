package core;

import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

/** Labels and icons of installed apps, kept in memory once looked up. */
public final class AppMetadataCache {
    public final PackageManager packageManager;
    public final LruCache<String, String> labelCache = new LruCache<>(500);
    public final LruCache<String, Drawable> iconCache = new LruCache<>(200);

    public AppMetadataCache(Application application) {
        this.packageManager = application.getPackageManager();
    }

    /** The cached icon of the package, or null when it has not been loaded yet. */
    public Drawable getIcon(String packageName) {
        return iconCache.get(packageName);
    }
}
