/*
 * Drives each way a screen can share a photo and checks the intent it starts, then queries and
 * opens the same provider URI through the ContentResolver. Index screens take the action from a
 * thumbnail's long-press context menu. Viewers take it from a toolbar item or from a long press on
 * the photo. Robolectric keeps the activities each screen starts in order, and assertSharedStream
 * reads the first one still waiting. chooseFromContextMenu is also used by WallpaperTest.
 */
package net.mivorio.dev710226.app829095;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Sharing a photo offers a chooser for a SEND intent whose stream is the photo's
 * FileAssetProvider URI, and the provider serves the photo to the receiving app.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * Shared prefix of every expected stream URI. The asset path under the assets folder is
     * appended unchanged, so one string names both the asset and its URI.
     */
    private static final String PROVIDER = "content://net.mivorio.dev710226.app829095.provider.FileAssetProvider/";

    @Test
    public void indexScreenSharesTheLongPressedPhoto() {
        // setup() takes the activity through create, start and resume, so the grid has laid out
        // view holders to look up by position.
        Gallery160414 screen = Robolectric.buildActivity(Gallery160414.class).setup().get();
        RecyclerView grid = screen.findViewById(R.id.recycler);

        // Adapter positions count from 0 while the file names count from 1, so position 1 is
        // photo_2.jpg.
        chooseFromContextMenu(grid.findViewHolderForAdapterPosition(1).itemView, "Share");

        assertSharedStream(screen, "Gallery160414/gallery_829095_710226_160414/photo_2.jpg");
    }

    @Test
    public void viewerSharesTheCurrentPhoto() {
        // startAt(1) opens the viewer on page 1, which shows photo_2.jpg.
        Gallery160417_Content viewer = Robolectric.buildActivity(Gallery160417_Content.class, ViewerTest.startAt(1)).setup().get();

        ViewerTest.menuOf(viewer).performIdentifierAction(R.id.share, 0);

        assertSharedStream(viewer, "Gallery160417/gallery_829095_710226_160417/photo_2.jpg");
    }

    @Test
    public void viewerSharesThePhotoLongPressed() {
        // The page at position 2 is the current one, so its fragment and view exist when the view
        // is looked up.
        Gallery160416_Content viewer = Robolectric.buildActivity(Gallery160416_Content.class, ViewerTest.startAt(2)).setup().get();
        View photo = viewer.pagerAdapter.fragmentRefs.get(2).get().getView().findViewById(R.id.photo);

        chooseFromContextMenu(photo, "Share");

        assertSharedStream(viewer, "Gallery160416/gallery_829095_710226_160416/photo_3.jpg");
    }

    @Test
    public void providerDescribesAndServesTheAsset() throws IOException {
        // The same relative path feeds AssetManager.open for the expected bytes and the provider
        // URI, so both sides must describe the same file.
        String asset = "Gallery160415/gallery_829095_710226_160415/photo_1.jpg";
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        byte[] expected = readAll(RuntimeEnvironment.getApplication().getAssets().open(asset));

        // A null projection asks for the provider's default columns. try-with-resources closes the
        // cursor even when an assertion fails.
        try (Cursor cursor = resolver.query(Uri.parse(PROVIDER + asset), null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            // The display name is the last segment of the URI path, without its folders.
            assertEquals("photo_1.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            // The reported size must equal the number of bytes actually read from the asset.
            assertEquals(expected.length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
            assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex("mime_type")));
        }
        // Mode "r" opens the asset for reading, and readAll closes the stream it creates.
        try (AssetFileDescriptor file = resolver.openAssetFileDescriptor(Uri.parse(PROVIDER + asset), "r")) {
            assertArrayEquals(expected, readAll(file.createInputStream()));
        }
    }

    @Test
    public void providerReportsAMissingAssetWithItsUri() {
        Uri missing = Uri.parse(PROVIDER + "Gallery160415/none.jpg");
        try {
            // The open must throw. fail is reached only if it returns a descriptor.
            RuntimeEnvironment.getApplication().getContentResolver().openAssetFileDescriptor(missing, "r");
            fail("a missing asset was opened");
        } catch (FileNotFoundException e) {
            // The message carries the full URI string, so a failed open shows which asset was
            // asked for.
            assertEquals("Unable to open file: " + missing, e.getMessage());
        }
    }

    /** Long-presses the view and picks the item of its context menu with that title. */
    static void chooseFromContextMenu(View view, String title) {
        // performLongClick returns true only when a listener handled the press. The cast below
        // expects the context menu to be shown as an android.app.AlertDialog.
        assertTrue(view.performLongClick());
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Each adapter item's toString is compared with the title, as it appears in the menu.
            if (title.equals(items.getAdapter().getItem(i).toString())) {
                // The click passes the index as both the position and the id, with no row view.
                items.performItemClick(null, i, i);
                return;
            }
        }
        // Reached only when no item's text matches, for example when the item was left out of that
        // screen's menu.
        fail("no " + title + " in the context menu");
    }

    private static void assertSharedStream(Activity screen, String asset) {
        // getNextStartedActivity removes the intent it returns, so a second share on the same
        // screen is checked against the next intent.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the real SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.parse(PROVIDER + asset), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads in chunks of 4096 bytes until read returns -1. A 10000-byte asset comes in as
            // 4096, 4096 and 1808 bytes.
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
