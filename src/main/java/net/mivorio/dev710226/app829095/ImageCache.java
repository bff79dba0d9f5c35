/*
 * Keeps decoded photos in an LRU map whose budget is counted in kilobytes and hands misses to
 * Glide. getBitmap either returns a hit or starts a Glide load into the caller's ImageLoadTask,
 * which calls put once the bitmap arrives, so a null result means "loading" and the task, not the
 * caller, later sets the view. The single instance is replaced whenever a different application
 * context is passed in, which also drops everything cached.
 */
package net.mivorio.dev710226.app829095;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import com.bumptech.glide.Glide;

/**
 * The app's memory cache of decoded photos, keyed by asset path. A photo that is not cached yet
 * is loaded by Glide into the ImageLoadTask that asked for it, which caches it.
 */
public class ImageCache {

    private static ImageCache instance;

    private final Context context;
    private final LruCache<String, BitmapDrawable> memoryCache;

    private ImageCache(Context context) {
        this.context = context;
        // An eighth of the heap, counted in kilobytes.
        memoryCache = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                // Counted in KB to match the budget: a 1024 × 1024 ARGB_8888 bitmap is 4194304
                // bytes and counts as 4096.
                return value.getBitmap().getByteCount() / 1024;
            }
        };
    }

    /** One cache for the whole app, held with the application context. */
    public static synchronized ImageCache getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A different application context object discards the old instance together with its
        // cached photos.
        if (instance == null || instance.context != appContext) {
            instance = new ImageCache(appContext);
        }
        return instance;
    }

    /**
     * Returns the cached photo for the asset path, or starts the task's load and returns null.
     */
    public BitmapDrawable getBitmap(String key, ImageLoadTask task) {
        BitmapDrawable drawable = memoryCache.get(key);
        if (drawable == null) {
            Glide.with(context).load("file:///android_asset/" + key).asBitmap().atMost().into(task);
        }
        return drawable;
    }

    /**
     * Package-private; ImageLoadTask stores each photo here once Glide has decoded it.
     */
    void put(String key, BitmapDrawable drawable) {
        memoryCache.put(key, drawable);
    }
}
