/*
 * Shows a swipeable viewer of photos bundled as app assets, with titles and captions from string
 * array resources, and lets the user share the current photo or set it as wallpaper. The pager
 * adapter creates one viewer fragment per position and keeps weak references to them, so the
 * caption toggle can reach every live fragment. Page-change callbacks push the shared
 * captionsVisible flag into the pages on screen. Setting a wallpaper first passes a storage
 * permission check, then either streams the asset straight into WallpaperManager or copies it to
 * the public pictures folder, registers it in MediaStore and opens a "set as" chooser. The
 * wallpaperPending flag ties these calls to a broadcast receiver, registered in onCreate and
 * unregistered in onDestroy, that shows a success toast when the system reports a wallpaper
 * change.
 */
package net.mivorio.dev710226.app829095;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import net.mivorio.dev710226.app829095.ads.AdPlacement;

public class Gallery160416_Content extends MivorioActivity
        implements ViewPager.OnPageChangeListener {
    /**
     * Static, so all instances share it; it is only used by isParentReachable to test whether the
     * "material" theme is active.
     */
    private static MivorioActivity.ThemeHelper themeHelper = new MivorioActivity.ThemeHelper();
    int currentPosition = -1;
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    /**
     * Set to 2 in checkStoragePermission and passed by the rationale dialog;
     * onRequestPermissionsResult matches the literal 2, so the two values must stay equal.
     */
    private int permissionRequestCode;
    /**
     * When true, onCreate reads the "index_position" extra and opens the pager at that photo
     * instead of the first one.
     */
    private boolean restorePositionEnabled;
    /**
     * Computed once per instance from BuildFlags; it gates the context menu item, the options menu
     * item and setAsWallpaper itself.
     */
    private boolean wallpaperEnabled = !BuildFlags.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsDefault = true;
    /**
     * Final, so it is created in the constructor; it must exist before onCreate registers it.
     */
    private final BroadcastReceiver wallpaperReceiver;
    /**
     * Set to true just before a direct WallpaperManager.setStream call and back to false on
     * failure or once the receiver has shown its toast, so wallpaper changes made elsewhere
     * produce no toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Shared caption state: it starts from captionsDefault, is overridden by saved state in
     * onCreate and onRestoreInstanceState, is flipped by the captions menu item, and is read by
     * getItem and the page callbacks.
     */
    private boolean captionsVisible;
    /**
     * Obtained in onCreate and handed to every fragment that getItem creates, so all pages share
     * one cache.
     */
    private ImageCache imageCache = null;

    /**
     * Field initializers run before this body, so captionsDefault is already true when it is
     * copied into captionsVisible.
     */
    public Gallery160416_Content() {
        this.restorePositionEnabled = true;
        this.captionsVisible = this.captionsDefault;
        this.wallpaperReceiver = new WallpaperSetReceiver();
    }

    /**
     * Copies the photo asset at the given position into the public pictures folder
     * and returns the file URI of the copy, or null if there is no such photo.
     */
    private Uri copyPhotoToPictures(int position, boolean forWallpaper) {
        // Returns null when there is no photo at the position. The returned file URI is kept even
        // if copying fails (the partial file is removed), so callers must check that it exists.
        String assetPath = this.getPhotoAssetPath(position);
        // Stays null unless a target path can be resolved; in that case nothing is copied, but the
        // URI is still returned.
        File file = null;
        if (assetPath != "") {
            Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null) {
                String fileName = assetUri.getLastPathSegment();
                // Example: a last segment of "beach.png" gives extension ".png"; a segment with no
                // dot gives ".jpg".
                String extension = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : ".jpg";
                // Wallpaper copies always use the base name "wallpaper" and keep the asset's
                // extension, or ".jpg" when the asset has no file name or no extension.
                if (forWallpaper) {
                    if (fileName != null && !"".equals(fileName) && fileName.contains(".")) {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    } else {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    }
                } else if (fileName == null || "".equals(fileName)) {
                    fileName = "image";
                    extension = ".jpg";
                }
                File directory;
                // getExternalStoragePublicDirectory exists only from API 8, so older devices build
                // the same Pictures subfolder by hand from the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Karakou Fashion");
                } else {
                    directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"
                            + File.separator + "Karakou Fashion");
                }
                // The mkdirs result is not checked; if the folder cannot be created, opening the
                // output stream throws an IOException, which is handled below.
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                String absolutePath = directory.getAbsolutePath();
                if (absolutePath != null) {
                    absolutePath = Gallery160416_Content.uniqueFileUrl(absolutePath, fileName, extension);
                }
                Uri fileUri;
                if (absolutePath != null) {
                    fileUri = Uri.parse(absolutePath);
                    if (fileUri != null) {
                        file = new File(fileUri.getPath());
                    }
                } else {
                    fileUri = null;
                }
                if (file != null) {
                    try {
                        // openFd throws an IOException for assets stored compressed in the
                        // package; that path ends in the catch below.
                        AssetFileDescriptor assetFileDescriptor = this.getResources().getAssets().openFd(assetPath);
                        Gallery160416_Content.copyAssetToFile(assetFileDescriptor, file);
                        // Asks the media scanner to index the new file, so it appears in galleries
                        // and may already be found by the MediaStore query in setAsWallpaper.
                        this.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", fileUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Removing the partial copy makes the file.exists check in setAsWallpaper
                        // fail, so no MediaStore row is created for a broken file.
                        file.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return fileUri;
            }
        }
        return null;
    }

    /**
     * Returns a file URL in the directory that does not exist yet, appending a counter
     * to the base name when needed.
     */
    private static String uniqueFileUrl(String directory, String baseName, String extension) {
        String fileName = baseName + extension;
        File file = new File(directory, fileName);
        // Example: if "wallpaper.jpg" exists, this tries "wallpaper1.jpg", then "wallpaper2.jpg",
        // and so on, so earlier copies are never overwritten.
        int n = 0;
        while (file.exists()) {
            n++;
            fileName = baseName + n + extension;
            file = new File(directory, fileName);
        }
        return "file://" + directory + File.separator + fileName;
    }

    /**
     * Single entry point for the wallpaper action from both menus. If the permission is already
     * granted, it sets the current page as wallpaper at once; otherwise the flow continues in
     * onRequestPermissionsResult.
     */
    private void checkStoragePermission() {
        this.permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // True after the user has denied the permission once, so a dialog explains the reason
            // before the system prompt is shown again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                String message = this.getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        // Only the positive button requests the permission. Any other
                        // button closes the dialog without asking.
                        switch (which) {
                            default: {
                                return;
                            }
                            case DialogInterface.BUTTON_POSITIVE: 
                        }
                        ActivityCompat.requestPermissions(Gallery160416_Content.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Gallery160416_Content.this.permissionRequestCode);
                    }
                };
                new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
            } else {
                // Uses the same code 2 that onRequestPermissionsResult checks.
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
            }
        } else {
            this.setAsWallpaper(this.pager.getCurrentItem());
        }
    }

    /**
     * instantiateItem returns the fragment already attached for that position, or creates one
     * through getItem. Positions outside the adapter are ignored, for example position + 1 while
     * on the last page during a swipe.
     */
    private void updateFragment(int position, boolean visible, boolean animate) {
        if (position >= 0 && position < this.pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.pager, position);
            if (fragment != null) {
                fragment.setCaptionVisible(visible, animate);
            }
        }
    }

    /**
     * Copies in 8 KB chunks. IOExceptions are logged and rethrown so that copyPhotoToPictures can
     * delete the partial file and show its toast.
     */
    private static void copyAssetToFile(AssetFileDescriptor descriptor, File file) throws IOException {
        InputStream input = null;
        OutputStream output = null;
        try {
            byte[] buffer = new byte[8192];
            input = new BufferedInputStream(descriptor.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(file));
            while (true) {
                int read = input.read(buffer);
                if (read == -1) break;
                output.write(buffer, 0, read);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            // Closing the BufferedOutputStream flushes its last buffered bytes, so a write failure
            // can surface here and is rethrown as well.
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * The stream extra is a content URI served by the app's asset provider, so the receiving app
     * reads the asset without a copy on storage. Returns a chooser, or null when sharing is off or
     * the position has no photo.
     */
    private Intent createShareIntent(int position) {
        Intent intent = null;
        if (this.shareEnabled) {
            if (this.shareEnabled) {
                intent = new Intent("android.intent.action.SEND");
                intent.setType("image/jpeg");
                String assetPath = this.getPhotoAssetPath(position);
                if (assetPath != "") {
                    intent.putExtra("android.intent.extra.STREAM", Uri.parse("content://net.mivorio.dev710226.app829095.provider.FileAssetProvider/" + assetPath));
                } else {
                    intent = null;
                }
            }
            if (intent != null) {
                return Intent.createChooser(intent, this.getString(R.string.share_using));
            }
        }
        return null;
    }

    /**
     * Maps a pager position to its asset path. It returns "" for a position out of range or a
     * blank array entry, and every caller treats "" as "no photo here".
     */
    private String getPhotoAssetPath(int position) {
        String[] photoFiles = this.getResources().getStringArray(R.array.Gallery160416_photo_files);
        if (position >= 0 && position < photoFiles.length && !"".equals(photoFiles[position])) {
            return "Gallery160416/gallery_829095_710226_160416/" + photoFiles[position];
        }
        return "";
    }

    /**
     * Two strategies: before Gingerbread without chooser support, the asset is streamed directly
     * into WallpaperManager; otherwise it is copied to the pictures folder, given a MediaStore URI
     * and offered through a "set as" chooser, with the direct stream as the last fallback.
     */
    private void setAsWallpaper(int position) {
        if (!this.wallpaperEnabled) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserSupported()) {
            String assetPath = this.getPhotoAssetPath(position);
            if (assetPath != "") {
                try {
                    // Set before setStream so that the WALLPAPER_CHANGED broadcast it triggers
                    // finds the flag true and shows the success toast.
                    this.wallpaperPending = true;
                    InputStream stream = this.getResources().getAssets().open(assetPath);
                    try {
                        WallpaperManager.getInstance(this).setStream(stream);
                    } finally {
                        stream.close();
                    }
                    this.getActivityTitleForAnalytics();
                    return;
                }
                catch (IOException e) {
                    this.wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }
            }
            return;
        }
        if (!this.wallpaperEnabled) return;
        String assetPath = this.getPhotoAssetPath(position);
        if (assetPath == "") return;
        // wallpaperEnabled is true at this point, so the copy is named "wallpaper", with a counter
        // when needed.
        Uri fileUri = this.copyPhotoToPictures(position, this.wallpaperEnabled);
        File file = new File(fileUri.getPath());
        String absolutePath = file.getAbsolutePath();
        // Looks for the copy in MediaStore by its path in the _data column; if the scanner has
        // already indexed it, its existing row id is reused for the content URI.
        Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{absolutePath}, null);
        Uri imageUri;
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put("_data", absolutePath);
            imageUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            imageUri = null;
        }
        if (cursor != null) {
            cursor.close();
        }
        if (imageUri == null) return;
        // ATTACH_DATA with an image type lists apps that can use the picture, such as wallpaper
        // setters. The grant flags let the chosen app open the content URI.
        Intent intent = new Intent("android.intent.action.ATTACH_DATA");
        intent.setDataAndType(imageUri, "image/*");
        intent.putExtra("mimeType", "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
        // NEW_TASK starts the chosen app in its own task rather than inside this activity's task.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.getActivityTitleForAnalytics();
        try {
            this.startActivity(chooser);
        }
        catch (ActivityNotFoundException notFound) {
            // No app handles the chooser: a helper fallback is shown when one exists; otherwise
            // the asset is streamed directly, as in the older-device branch.
            if (WallpaperHelper.hasFallback()) {
                WallpaperHelper.showFallback(this);
                return;
            }
            try {
                if (assetPath != "") {
                    try {
                        this.wallpaperPending = true;
                        InputStream stream = this.getResources().getAssets().open(assetPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(stream);
                        } finally {
                            stream.close();
                        }
                        this.getActivityTitleForAnalytics();
                    }
                    catch (IOException e) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
            catch (NullPointerException e) {
                return;
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float offset, int positionOffsetPixels) {
        // During a swipe both the outgoing page and the incoming one are visible, so both get the
        // current caption state without animation.
        this.updateFragment(position, this.captionsVisible, false);
        this.updateFragment(position + 1, this.captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        // Cleared on every page change before the newly selected page receives the caption state.
        this.pager.activeItem = null;
        this.updateFragment(position, this.captionsVisible, false);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery160416_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId() {
        // Unpinned detail styles are swapped for their pinned counterparts; any other style id
        // passes through unchanged.
        int resId = super.getDetailOverridesResId();
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }
        return resId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // Up navigation to the parent is offered only when the material theme is in use.
        return themeHelper.usesTheme(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // Dispatches on group id: the groups match those added in onCreateContextMenu (1 for
        // wallpaper, 3 for share), and group 2 is consumed with no action.
        int position = this.pager.getCurrentItem();
        if (position == -1) {
            return super.onContextItemSelected(menuItem);
        }
        switch (menuItem.getGroupId()) {
            default: {
                return super.onContextItemSelected(menuItem);
            }
            case 3: {
                if (this.shareEnabled) {
                    Intent intent = this.createShareIntent(position);
                    if (intent != null) {
                        this.startActivity(intent);
                    }
                }
                return true;
            }
            case 2: {
                return true;
            }
            case 1: {
                if (this.wallpaperEnabled) {
                    this.checkStoragePermission();
                }
                return true;
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setToolbarTitle(R.string.Gallery160416_activity_title);
        // Saved state wins and defaults to true when the key is missing; a fresh launch uses
        // captionsDefault.
        this.captionsVisible = bundle != null ? bundle.getBoolean("CaptionState", true) : this.captionsDefault;
        this.imageCache = ImageCache.getInstance(this);
        IntentFilter intentFilter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        // Registered before any wallpaper can be set from this screen and paired with
        // unregisterReceiver in onDestroy.
        this.registerReceiver(this.wallpaperReceiver, intentFilter);
        this.pagerAdapter = new PhotoPagerAdapter(this.getSupportFragmentManager());
        this.pager = this.findViewById(R.id.pager);
        // Converts a 16 dp gap between pages to pixels, for example 32 px at a display density of
        // 2.0.
        this.pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, this.getResources().getDisplayMetrics()));
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setOnPageChangeListener(this);
        int position = -1;
        if (this.restorePositionEnabled) {
            Bundle extras = this.getIntent().getExtras();
            if (extras != null) {
                // -1 means no position was passed and the pager stays on the first photo; the jump
                // is made without animation.
                position = extras.getInt("index_position", -1);
            }
            if (position != -1) {
                this.pager.setCurrentItem(position, false);
            }
        }
        // Loads the content ad into its layout; onDelayedAdLoad repeats the same call.
        AdHelper.loadAd(this, this.findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            // The group ids given here are the ones onContextItemSelected switches on.
            contextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            contextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem menuItem;
        this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // The inflated menu holds the captions and wallpaper items, which are removed when
            // their features are off.
            if (!this.captionsDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        // Share is added in code rather than inflated, always shown in the action bar with the
        // share icon.
        if (this.shareEnabled && (menuItem = menu.add(0, R.id.share, 0, R.string.options_menu_share)) != null) {
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            if (menuItem != null) {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menuItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdHelper.loadAd(this, this.findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            default: {
                return super.onOptionsItemSelected(menuItem);
            }
            case R.id.captions: {
                this.captionsVisible = !this.captionsVisible;
                int currentItem = this.pager.getCurrentItem();
                // The current page animates its change; the loop below updates every other live
                // page without animation and skips the entries whose weak reference was cleared
                // when the adapter destroyed the page.
                this.updateFragment(currentItem, this.captionsVisible, true);
                for (int i = 0; i < this.pagerAdapter.getCount(); ++i) {
                    Fragment fragment = null;
                    WeakReference<Fragment> reference = this.pagerAdapter.fragmentRefs.get(i);
                    if (reference != null) {
                        fragment = reference.get();
                    }
                    PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) fragment;
                    if (i == currentItem || photoViewerFragment == null) continue;
                    photoViewerFragment.setCaptionVisible(this.captionsVisible, false);
                }
                return true;
            }
            case R.id.share: {
                Intent intent = this.createShareIntent(this.pager.getCurrentItem());
                // createShareIntent returns null when sharing is off or the position has no photo.
                this.startActivity(intent);
                return true;
            }
            // This case falls out of the switch to the permission check below, while every other
            // unmatched id returns early through default.
            case R.id.set_as_wallpaper: 
        }
        this.checkStoragePermission();
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 2) {
            // An empty result array or a denial does nothing; only a grant continues to set the
            // wallpaper.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.setAsWallpaper(this.pager.getCurrentItem());
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        if (bundle != null) {
            // Runs after onCreate and reapplies the saved caption state, again defaulting to true.
            this.captionsVisible = bundle.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(bundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (bundle != null) {
            // Written after super so the key is stored beside the state the base class saves.
            bundle.putBoolean("CaptionState", this.captionsVisible);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.photo_main);
    }

    /**
     * FragmentStatePagerAdapter destroys off-screen fragments and keeps their saved state.
     * fragmentRefs maps each position to a weak reference, so the activity can reach live
     * fragments without keeping destroyed ones in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public final void destroyItem(ViewGroup viewGroup, int position, Object object) {
            super.destroyItem(viewGroup, position, object);
            // The map entry stays, but its referent is cleared, so the caption loop treats that
            // position as having no fragment.
            WeakReference<Fragment> weakReference = this.fragmentRefs.get(position);
            if (weakReference != null) {
                weakReference.clear();
            }
        }

        @Override
        public final int getCount() {
            // The count is the length of the file array; the title and caption arrays are indexed
            // with the same positions, so they must be at least as long.
            return Gallery160416_Content.this.getResources().getStringArray(R.array.Gallery160416_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            PhotoViewerFragment photoViewerFragment = null;
            Resources resources = Gallery160416_Content.this.getResources();
            if (resources != null) {
                String[] photoFiles = resources.getStringArray(R.array.Gallery160416_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Gallery160416_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Gallery160416_photo_captions);
                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    // Builds the same asset folder prefix as getPhotoAssetPath, and passes the
                    // current caption state so a newly created page opens matching the others.
                    String assetPath = "Gallery160416/gallery_829095_710226_160416/" + photoFiles[position];
                    photoViewerFragment = PhotoViewerFragment.newInstance(assetPath, photoTitles[position], photoCaptions[position], Gallery160416_Content.this.captionsVisible, Gallery160416_Content.this.imageCache);
                }
            }
            return photoViewerFragment;
        }

        @Override
        public final Object instantiateItem(ViewGroup viewGroup, int position) {
            // The base class returns the existing fragment or calls getItem. The old reference is
            // replaced each time, so the map always points at the latest instance for the
            // position.
            Object object = super.instantiateItem(viewGroup, position);
            if (object != null) {
                PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) object;
                WeakReference<Fragment> weakReference = this.fragmentRefs.get(position);
                if (weakReference != null) {
                    weakReference.clear();
                }
                this.fragmentRefs.put(position, new WeakReference<Fragment>(photoViewerFragment));
            }
            return object;
        }
    }

    /**
     * Reacts to WALLPAPER_CHANGED broadcasts by showing the success toast only while
     * wallpaperPending is set, then resets the flag so later changes stay silent.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        private WallpaperSetReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (Gallery160416_Content.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery160416_Content.this.wallpaperPending = false;
            }
        }
    }

}
