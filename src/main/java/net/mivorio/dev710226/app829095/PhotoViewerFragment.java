/*
 * Builds each page from its argument Bundle, so the values survive the pager or the system
 * destroying and re-creating the fragment. The photo comes from the shared ImageCache on a hit, or
 * later from an ImageLoadTask, which fills the view only if the view's tag still names the path.
 * setCaptionVisible writes to the arguments first and to the view second, so a page whose view is
 * not built yet picks up the choice in onCreateView.
 */
package net.mivorio.dev710226.app829095;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of a photo viewer: the photo, its title and its caption. The page's values live in its
 * arguments, so the pager can recreate it; the caption's visibility is kept there too.
 */
public class PhotoViewerFragment extends Fragment {

    private static final String ARG_ASSET_PATH = "assetPath";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTION_VISIBLE = "captionVisible";

    /**
     * Set by newInstance, but a fragment that the system re-creates comes back without it, so
     * onCreateView fetches the app-wide cache in that case.
     */
    private ImageCache imageCache;
    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private View captionView;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
                                                  boolean captionVisible, ImageCache cache) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ASSET_PATH, assetPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTION_VISIBLE, captionVisible);
        fragment.setArguments(args);
        // A plain field, not part of the arguments, so it is not saved with the fragment.
        fragment.imageCache = cache;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_viewer_page, container, false);
        ((TextView) view.findViewById(R.id.photo_title)).setText(args.getString(ARG_TITLE));
        TextView caption = view.findViewById(R.id.photo_caption);
        caption.setText(args.getString(ARG_CAPTION));
        captionView = caption;
        // Taken from the arguments, so a page rebuilt after setCaptionVisible shows the last
        // choice.
        captionView.setVisibility(args.getBoolean(ARG_CAPTION_VISIBLE) ? View.VISIBLE : View.GONE);

        if (imageCache == null) {
            imageCache = ImageCache.getInstance(inflater.getContext());
        }
        ImageView photo = view.findViewById(R.id.photo);
        String assetPath = args.getString(ARG_ASSET_PATH);
        // The same tag protocol as the index thumbnails: the tag names the photo while it loads.
        photo.setTag(assetPath);
        // A task is passed on every bind; on a miss the cache starts the load and returns null,
        // leaving the view empty until the task delivers.
        BitmapDrawable cached = imageCache.getBitmap(assetPath, new ImageLoadTask(photo, assetPath));
        if (cached != null) {
            photo.setImageDrawable(cached);
            // With the tag cleared, no ImageLoadTask will draw onto this view.
            photo.setTag(null);
        }
        // A long press on the photo opens the screen's context menu (Wallpaper, Share).
        registerForContextMenu(photo);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped so that setCaptionVisible on a page without a view only updates the arguments
        // and the old view is not kept alive.
        captionView = null;
    }

    /**
     * Shows or hides the caption, with a short fade when animate is set. Before the page has a
     * view, the choice is kept for when it is made.
     */
    public void setCaptionVisible(boolean show, boolean animate) {
        // getArguments is non-null for every page made by newInstance, which this line relies on.
        getArguments().putBoolean(ARG_CAPTION_VISIBLE, show);
        // Returns when nothing would change: show set to true on a caption that is already VISIBLE
        // does nothing, so the fade does not replay.
        if (captionView == null || (captionView.getVisibility() == View.VISIBLE) == show) {
            return;
        }
        if (animate) {
            AlphaAnimation fade = show ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
            // A 200 ms fade, in or out depending on show.
            fade.setDuration(200);
            captionView.startAnimation(fade);
        }
        captionView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
