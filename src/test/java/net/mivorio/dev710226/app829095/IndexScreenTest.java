/*
 * Builds the Gallery160416 index under Robolectric, waits for Glide to deliver each thumbnail, and
 * checks that the drawable shown is the very object now cached under that asset path and is
 * decoded in full colour. A second test taps a cell, inspects the intent the tap starts, and
 * checks that destroying the screen detaches the grid's adapter. Glide's process-wide state is
 * reset before every test through reflection.
 */
package net.mivorio.dev710226.app829095;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.RequestManagerRetriever;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * An index screen shows its thumbnails through Glide and the ImageCache, and a tap opens
 * the gallery's viewer at the tapped photo.
 */
@RunWith(RobolectricTestRunner.class)
public class IndexScreenTest {

    /**
     * Thumbnail paths are this prefix plus thumb_N.jpg, with N starting at 1.
     */
    private static final String FOLDER = "Gallery160416/gallery_829095_710226_160416/";

    /**
     * Glide is one per process, and Robolectric drops the main-looper messages that an earlier
     * test's loads had still to deliver: Glide would attach this test's loads to those dead jobs.
     */
    @Before
    public void startGlideAfresh() throws Exception {
        // tearDown is not public, so it is reached by reflection; it drops the Glide singleton.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        // RequestManagerRetriever keeps its application-wide manager on its own, so it is cleared
        // as well; otherwise the next Glide.with would reuse a manager bound to the old Glide.
        Field applicationManager = RequestManagerRetriever.class.getDeclaredField("applicationManager");
        applicationManager.setAccessible(true);
        applicationManager.set(RequestManagerRetriever.get(), null);
    }

    @Test
    public void thumbnailsLoadIntoTheGridAndTheCache() throws Exception {
        Gallery160416 screen = Robolectric.buildActivity(Gallery160416.class).setup().get();
        RecyclerView grid = screen.findViewById(R.id.recycler);
        // The grid lays out exactly three cells.
        assertEquals(3, grid.getChildCount());

        for (int position = 0; position < 3; position++) {
            ImageView thumbnail = thumbnailAt(grid, position);
            // Waits until Glide has delivered and the task has set the drawable.
            Drawable shown = awaitDrawable(thumbnail);
            assertNotNull("thumbnail " + position + " was never loaded", shown);
            // Adapter position 0 maps to thumb_1.jpg.
            String file = FOLDER + "thumb_" + (position + 1) + ".jpg";
            // The null task is never used here: the thumbnail has already loaded, so the lookup is
            // a hit, and assertSame demands the identical cached object.
            assertSame(shown, ImageCache.getInstance(screen).getBitmap(file, null));
            // GlideConfiguration, named in the manifest, asks for full colour.
            assertEquals(Bitmap.Config.ARGB_8888, ((BitmapDrawable) shown).getBitmap().getConfig());
        }
    }

    @Test
    public void tapOpensTheViewerAtThatPhotoAndLeavingDropsTheAdapter() {
        ActivityController<Gallery160416> controller = Robolectric.buildActivity(Gallery160416.class).setup();
        Gallery160416 screen = controller.get();
        RecyclerView grid = screen.findViewById(R.id.recycler);

        // Taps the second cell, at adapter position 1.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();

        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(Gallery160416_Content.class.getName(), started.getComponent().getClassName());
        // index_position carries the tapped adapter position; the default of -1 would show it was
        // missing.
        assertEquals(1, started.getIntExtra("index_position", -1));

        // Destroying the screen must detach the adapter from the grid.
        controller.pause().stop().destroy();
        assertNull(grid.getAdapter());
    }

    private static ImageView thumbnailAt(RecyclerView grid, int position) {
        // Looks the view holder up by adapter position, so this works only for cells currently
        // laid out.
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumbnail);
    }

    /** Glide decodes on its own threads and delivers on the main looper. */
    private static Drawable awaitDrawable(ImageView view) throws InterruptedException {
        // Polls up to 200 × 25 ms, about 5 seconds, draining the main looper each round so that
        // Glide's results get delivered.
        for (int i = 0; i < 200 && view.getDrawable() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return view.getDrawable();
    }
}
