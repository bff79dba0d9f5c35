package net.mivorio.dev710226.app829095;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements a
{
    @Override
    public final void a(final f_2 builder) {
        // Requests PREFER_ARGB_8888, full 32-bit colour with alpha, when images are decoded.
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
