/*
 * Mutable statics that each new ImageLoadTask reads as its Glide target size; tasks built earlier
 * keep the values they read.
 */
package net.mivorio.dev710226.app829095;

/**
 * The largest bitmap the device can draw. MaxTextureSizeLinearLayout records the device's own
 * limits on its first hardware-accelerated draw; until then 2048 is assumed.
 */
public final class TextureLimits {

    public static int maxWidth = 2048;
    public static int maxHeight = 2048;

    private TextureLimits() {
    }
}
