/*
 * A Glide target tied to one asset path and one ImageView. The decoded bitmap is wrapped, stored
 * in the ImageCache under its key, and shown only if the view's tag still equals that key, so
 * callers must set the tag before they request the load.
 */
package net.mivorio.dev710226.app829095;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Receives one photo from Glide, no larger than the device can draw. The photo goes into the
 * ImageCache, and onto the view only while the view's tag still names this photo: a recycled
 * view that has been bound to another photo since is left alone.
 */
public class ImageLoadTask extends SimpleTarget<Bitmap> {

    private final ImageView imageView;
    private final String key;

    public ImageLoadTask(ImageView imageView, String key) {
        // The target size is read when the task is built, so limits that TextureLimits records
        // later apply only to tasks made after that.
        super(TextureLimits.maxWidth, TextureLimits.maxHeight);
        this.imageView = imageView;
        this.key = key;
    }

    @Override
    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
        BitmapDrawable drawable = new BitmapDrawable(imageView.getResources(), bitmap);
        ImageCache.getInstance(imageView.getContext()).put(key, drawable);
        // A view that took its photo from the cache has a null tag, so this also leaves such a
        // view untouched.
        if (key.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
        }
    }
}
