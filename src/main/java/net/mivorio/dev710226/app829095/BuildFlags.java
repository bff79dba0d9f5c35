/*
 * Static checks on the platform wallpaper service, reached through the application singleton, so
 * MivorioApplication.onCreate must have run before either check is called.
 */
package net.mivorio.dev710226.app829095;

import android.app.WallpaperManager;
import android.os.Build;

/**
 * What this device or user allows the app to do.
 */
public final class BuildFlags {

    private BuildFlags() {
    }

    /**
     * True when no wallpaper can be set here: the device has none (API 23+) or the user may not
     * change it (API 24+).
     */
    public static boolean isWallpaperDisabled() {
        WallpaperManager manager = WallpaperManager.getInstance(MivorioApplication.getInstance());
        // The API-level test guards isWallpaperSupported, which exists only from API 23; older
        // devices skip this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !manager.isWallpaperSupported()) {
            return true;
        }
        // Below API 24 this line is always false, so on those devices setting a wallpaper counts
        // as allowed.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !manager.isSetWallpaperAllowed();
    }
}
