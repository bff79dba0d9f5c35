/*
 * A ViewPager with one extra package-visible field; its two constructors cover creation from code
 * and inflation from an XML layout.
 */
package net.mivorio.dev710226.app829095;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The viewers' pager. activeItem is the page view in use; the viewers clear it when another page
 * is selected.
 */
public class PhotoViewPager extends ViewPager {

    View activeItem;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
