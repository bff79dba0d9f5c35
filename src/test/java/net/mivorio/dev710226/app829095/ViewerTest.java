/*
 * Opens viewer activities at a chosen page and checks the page fragment's title and caption, the
 * Captions toggle across existing pages, new pages and recreation, and which toolbar items are
 * offered. A viewer is started with an Intent whose index_position extra picks the first page.
 * Different viewer classes keep their page fragments in different fields, so captionOn has one
 * overload for each. startAt and menuOf are reused by ShareTest and WallpaperTest.
 */
package net.mivorio.dev710226.app829095;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The viewers page through a gallery's photos with their titles and captions, and the
 * Captions item hides or shows the captions.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    @Test
    public void startsAtTheGivenPhotoWithItsTitleAndCaption() {
        Gallery160415_Content viewer = Robolectric.buildActivity(Gallery160415_Content.class, startAt(2)).setup().get();

        // Pages count from 0, so item 2 is the third photo.
        assertEquals(2, viewer.pager.getCurrentItem());
        // Each entry of fragmentRefs is a reference, and a second get() yields the fragment.
        View page = viewer.pagerAdapter.fragmentRefs.get(2).get().getView();
        assertEquals("Blue", text(page, R.id.photo_title));
        assertEquals("A plain blue placeholder photo.", text(page, R.id.photo_caption));
        assertEquals(View.VISIBLE, page.findViewById(R.id.photo_caption).getVisibility());
    }

    @Test
    public void captionsItemHidesCaptionsOnEveryPageAndAfterRecreation() {
        // The controller is kept so the same activity can be recreated later in the test.
        ActivityController<Gallery160416_Content> controller =
                Robolectric.buildActivity(Gallery160416_Content.class, startAt(0)).setup();
        Gallery160416_Content viewer = controller.get();

        menuOf(viewer).performIdentifierAction(R.id.captions, 0);
        // Pages 0 and 1 already exist, the current page and the neighbour the pager keeps, so the
        // toggle must reach fragments that are already built.
        assertEquals(View.GONE, captionOn(viewer, 0));
        assertEquals(View.GONE, captionOn(viewer, 1));
        // Page 3 is made only now, and takes the new state.
        viewer.pager.setCurrentItem(2, false);
        assertEquals(View.GONE, captionOn(viewer, 2));

        // recreate() destroys the activity and builds a new one, as a configuration change does.
        // The hidden state must outlive the old instance.
        viewer = controller.recreate().get();
        assertEquals(View.GONE, captionOn(viewer, viewer.pager.getCurrentItem()));
        // A second toggle turns captions back on.
        menuOf(viewer).performIdentifierAction(R.id.captions, 0);
        assertEquals(View.VISIBLE, captionOn(viewer, viewer.pager.getCurrentItem()));
    }

    @Test
    public void viewerWithCaptionsOffByDefaultHasNoCaptionsItem() {
        Gallery160414_Content viewer = Robolectric.buildActivity(Gallery160414_Content.class, startAt(0)).setup().get();

        // This viewer must offer no Captions item, while Share is still there.
        assertNull(menuOf(viewer).findItem(R.id.captions));
        assertNotNull(menuOf(viewer).findItem(R.id.share));
        assertEquals(View.GONE, captionOn(viewer, 0));
    }

    static Intent startAt(int position) {
        // The extra key must match the key the viewers read.
        return new Intent().putExtra("index_position", position);
    }

    static android.view.Menu menuOf(MivorioActivity screen) {
        // Items live on the activity's Toolbar found by R.id.toolbar. Taking a MivorioActivity
        // lets index screens and viewers share this helper.
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
    }

    private static int captionOn(Gallery160414_Content viewer, int position) {
        // Gallery160414_Content keeps its pages in adapter.fragmentCache rather than
        // pagerAdapter.fragmentRefs.
        return viewer.adapter.fragmentCache.get(position).get().getView().findViewById(R.id.photo_caption).getVisibility();
    }

    private static int captionOn(Gallery160416_Content viewer, int position) {
        return viewer.pagerAdapter.fragmentRefs.get(position).get().getView().findViewById(R.id.photo_caption).getVisibility();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
