/*
 * Covers the wallpaper action from index screens and viewers. A photo asset is copied into a
 * per-gallery folder under the public Pictures directory, and a chooser wrapping an ATTACH_DATA
 * intent for the copy's MediaStore URI is started. Tests grant or withhold the storage permission
 * through Robolectric's shadow application. They then check the request with code 2, the rationale
 * dialog and the carry-on after a grant. When no activity can take the chooser, the bitmap goes to
 * WallpaperManager and one toast reports it. Two Gallery subclasses feed a blank first photo entry
 * through overridden Resources to show that such an entry starts nothing.
 */
package net.mivorio.dev710226.app829095;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Setting a photo as the wallpaper, through the storage permission, a copy in Pictures
 * and the "Set as" chooser, or straight through WallpaperManager where nothing takes the chooser.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void indexScreenCopiesThePhotoAndOffersSetAs() {
        // Granting the permission first makes the action skip the request and go straight to the
        // copy and the chooser.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Gallery160415 screen = Robolectric.buildActivity(Gallery160415.class).setup().get();

        // The same photo is set twice, so the second copy must not overwrite the first: it gets a
        // 1 after the base name, wallpaper1.jpg.
        ShareTest.chooseFromContextMenu(thumbnail(screen, 0), "Wallpaper");
        // Each check removes one started intent, so the second check sees the second chooser.
        assertSetAsChooser(screen);
        ShareTest.chooseFromContextMenu(thumbnail(screen, 0), "Wallpaper");
        assertSetAsChooser(screen);

        assertCopied("Karakou Fashion/wallpaper.jpg", "Gallery160415/gallery_829095_710226_160415/photo_1.jpg");
        assertCopied("Karakou Fashion/wallpaper1.jpg", "Gallery160415/gallery_829095_710226_160415/photo_1.jpg");
    }

    @Test
    public void viewerCopiesTheCurrentPhotoAndOffersSetAs() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Gallery160417_Content viewer = Robolectric.buildActivity(Gallery160417_Content.class, ViewerTest.startAt(2)).setup().get();

        ViewerTest.menuOf(viewer).performIdentifierAction(R.id.set_as_wallpaper, 0);

        assertSetAsChooser(viewer);
        // startAt(2) shows photo_3.jpg, and this gallery's copies go to its own folder.
        assertCopied("Sample Gallery/wallpaper.jpg", "Gallery160417/gallery_829095_710226_160417/photo_3.jpg");
    }

    @Test
    public void withoutThePermissionItIsRequestedAndAGrantCarriesOn() {
        // No permission is granted, so the action must ask for it before copying.
        Gallery160414 screen = Robolectric.buildActivity(Gallery160414.class).setup().get();

        ShareTest.chooseFromContextMenu(thumbnail(screen, 1), "Wallpaper");

        // Robolectric records the request as a started activity. Removing it here lets the chooser
        // check after the grant read the chooser intent.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(screen).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        // The shadow is granted too, so the permission state agrees with the result passed next.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Called directly with the same code 2, as the system would after the user accepts.
        screen.onRequestPermissionsResult(2, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertSetAsChooser(screen);
        assertCopied("Sample Studio/wallpaper.jpg", "Gallery160414/gallery_829095_710226_160414/photo_2.jpg");
    }

    @Test
    public void rationaleDialogAsksBeforeTheRequest() {
        // With the rationale flag set, the screen must explain itself in a dialog before asking.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        Gallery160416_Content viewer = Robolectric.buildActivity(Gallery160416_Content.class, ViewerTest.startAt(0)).setup().get();

        ViewerTest.menuOf(viewer).performIdentifierAction(R.id.set_as_wallpaper, 0);

        // This dialog is a support AlertDialog, unlike the android.app one that shows context
        // menus.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.file_save_permission_request),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // No request is made until the user answers the dialog.
        assertNull(shadowOf(viewer).getLastRequestedPermission());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work queued on the main looper by the button click, so the request is recorded
        // before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(viewer).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withNoSetAsAppThePhotoIsSetDirectlyAndReportedOnce() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With checkActivities on, starting an intent that no installed activity resolves fails.
        // The chooser then cannot launch, and the screen falls back to WallpaperManager.
        shadowOf(app).checkActivities(true);
        Gallery160416 screen = Robolectric.buildActivity(Gallery160416.class).setup().get();

        ShareTest.chooseFromContextMenu(thumbnail(screen, 2), "Wallpaper");

        // The shadow keeps the bitmap set for the system wallpaper, so a non-null value means it
        // was set directly.
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // Two change broadcasts are sent to check that the success toast is shown only once.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        // Delivers the queued broadcasts before the toasts are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deviceThatDisallowsWallpapersGetsNoWallpaperItem() {
        // WallpaperManager now reports that setting a wallpaper is not allowed, and the viewer
        // must leave the item out of its menu.
        shadowOf(WallpaperManager.getInstance(app)).setIsSetWallpaperAllowed(false);
        Gallery160415_Content viewer = Robolectric.buildActivity(Gallery160415_Content.class, ViewerTest.startAt(0)).setup().get();

        assertNull(ViewerTest.menuOf(viewer).findItem(R.id.set_as_wallpaper));
        assertNotNull(ViewerTest.menuOf(viewer).findItem(R.id.share));
    }

    @Test
    public void aBlankPhotoEntryIsNoPhotoToCopyOrShare() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Built as the subclasses but held as their base types, since only getResources differs.
        Gallery160414 first = Robolectric.buildActivity(BlankFirstPhoto160414.class).setup().get();
        Gallery160415 second = Robolectric.buildActivity(BlankFirstPhoto160415.class).setup().get();

        ShareTest.chooseFromContextMenu(thumbnail(first, 0), "Wallpaper");
        ShareTest.chooseFromContextMenu(thumbnail(first, 0), "Share");
        ShareTest.chooseFromContextMenu(thumbnail(second, 0), "Wallpaper");

        // Null means no chooser, permission request or any other activity was started for the
        // blank entry.
        assertNull(shadowOf(first).getNextStartedActivity());
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    public static class BlankFirstPhoto160414 extends Gallery160414 {
        private Resources resources;

        @Override
        public Resources getResources() {
            // Built on the first call and kept in the field, so later calls return the same
            // wrapped Resources.
            return resources != null ? resources : (resources = withBlankFirstEntry(super.getResources(), R.array.Gallery160414_photo_files));
        }
    }

    public static class BlankFirstPhoto160415 extends Gallery160415 {
        private Resources resources;

        @Override
        public Resources getResources() {
            return resources != null ? resources : (resources = withBlankFirstEntry(super.getResources(), R.array.Gallery160415_photo_files));
        }
    }

    /** The same resources, but the array's first entry is blank: a "" read from them, not the literal. */
    @SuppressWarnings("deprecation")
    private static Resources withBlankFirstEntry(Resources real, int arrayId) {
        // Uses the deprecated public constructor, sharing the real asset manager, display metrics
        // and configuration so every other lookup behaves as before.
        return new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
            @Override
            public String[] getStringArray(int id) {
                String[] entries = super.getStringArray(id);
                // Only the array given as arrayId is changed. Other string arrays come back as the
                // real resources give them.
                if (id == arrayId) {
                    // new String() is empty but a different object from the "" literal, so only an
                    // equality or emptiness check treats it as blank.
                    entries[0] = new String();
                }
                return entries;
            }
        };
    }

    private static View thumbnail(Activity indexScreen, int position) {
        // Needs the grid laid out, which the activity's setup gives.
        return ((RecyclerView) indexScreen.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static void assertSetAsChooser(Activity screen) {
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        // The data must be a content URI under the external images table, meaning the copy was
        // added to MediaStore.
        assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
    }

    private void assertCopied(String copy, String asset) {
        // The copy path is relative to the public Pictures directory, for example the gallery
        // folder followed by wallpaper.jpg.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), copy);
        assertTrue(copy + " was not written", file.isFile());
        // Only the lengths are compared, so a copy with the right size but different bytes still
        // passes.
        assertEquals(file.length(), assetLength(asset));
    }

    private long assetLength(String asset) {
        try (AssetFileDescriptor photo = app.getAssets().openFd(asset)) {
            // openFd reports the length of the asset as stored in the package.
            return photo.getLength();
        } catch (IOException e) {
            // The checked IOException becomes an AssertionError, so callers need no throws clause
            // and a missing asset fails the test.
            throw new AssertionError(e);
        }
    }
}
