/*
 * Test-only: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class in its method
 * signatures, and the SDK 35 framework it runs on lacks it, so WallpaperManager cannot load under
 * Robolectric without it. Nothing calls it.
 */
package android.app.wallpaper;

/**
 * Needs no members: loading the shadow only resolves this class name, so an empty final class is
 * enough for the signatures that mention it.
 */
public final class WallpaperDescription {
}
