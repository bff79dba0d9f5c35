/*
 * Probes the package manager with intents, through the application singleton, to see which
 * wallpaper screens exist on the device, and can open the system one.
 */
package net.mivorio.dev710226.app829095;

import android.app.Activity;
import android.content.Intent;

/**
 * Which ways of setting a wallpaper the device offers besides WallpaperManager.
 */
public final class WallpaperHelper {

    private WallpaperHelper() {
    }

    /** True when an app on the device takes an image through ACTION_ATTACH_DATA ("Set as"). */
    public static boolean isChooserSupported() {
        return canResolve(new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*"));
    }

    /** True when the device has a screen for ACTION_SET_WALLPAPER. */
    public static boolean hasFallback() {
        return canResolve(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    /** Opens the system's set-wallpaper screen. */
    public static void showFallback(Activity activity) {
        // Check hasFallback first: with no matching activity, startActivity throws
        // ActivityNotFoundException.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    private static boolean canResolve(Intent intent) {
        // Flags of 0 return every matching activity, not only those in the default category.
        return !MivorioApplication.getInstance().getPackageManager()
                .queryIntentActivities(intent, 0).isEmpty();
    }
}
