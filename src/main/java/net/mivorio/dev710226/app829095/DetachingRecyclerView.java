/*
 * A RecyclerView that drops its adapter whenever it leaves the window, so the adapter and its item
 * views are released; a caller must set an adapter again after reattaching.
 */
package net.mivorio.dev710226.app829095;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {

    public DetachingRecyclerView(Context ctx) {
        super(ctx);
    }

    public DetachingRecyclerView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }

    public DetachingRecyclerView(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Passing true recycles the current item views while removing the adapter.
        swapAdapter(null, true);
    }
}
