/*
 * Configures Glide to decode images preferring ARGB_8888 and registers no custom components.
 */
package net.mivorio.dev710226.app829095;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule
{
    @Override
    public final void applyOptions(final Context context, final GlideBuilder builder) {
        // Four bytes per pixel, so a 1000 x 1000 image takes about 4,000,000 bytes in memory.
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public void registerComponents(final Context context, final Glide glide) {
    }
}
