package net.mivorio.dev710226.app829095;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MaxTextureSizeLinearLayout extends LinearLayout
{
    /**
     * Two-argument constructor. Called from LayoutInflater when inflating from XML.
     *
     * @param context this view's context
     * @param attrs attributes from the XML
     */
    public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // LinearLayout skips onDraw by default; this turns it on so the first draw can read the
        // canvas limits.
        setWillNotDraw(false);
    }

    /**
     * Three-argument constructor with a default style.
     *
     * @param context this view's context
     * @param attrs attributes from the XML
     * @param defStyle default style reference
     */
    public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Records the canvas's maximum bitmap size once, then stops drawing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && canvas.isHardwareAccelerated())
        {
            // These calls need API 14, and only a hardware canvas is read; otherwise TextureLimits
            // is left as it was.
            TextureLimits.maxWidth = canvas.getMaximumBitmapWidth();
            TextureLimits.maxHeight = canvas.getMaximumBitmapHeight();
        }
        // Set even when nothing was recorded, so a software first draw leaves the limits
        // unrecorded for good.
        setWillNotDraw(true);
    }
}
