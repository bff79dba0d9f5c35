/*
 * Shows a swipeable gallery of photo assets named in a string array, one PhotoViewerFragment per
 * page, with menus for toggling captions, sharing the current photo and setting it as wallpaper.
 * The pager adapter builds each page from parallel file, title and caption arrays and keeps a weak
 * map of created fragments, so the activity can push caption visibility to live pages. Sharing
 * hands a content URI under a fixed provider authority to a chooser. Setting a wallpaper first
 * checks the storage write permission, then copies the asset into the public Pictures folder,
 * finds or inserts a MediaStore row for it and offers an ATTACH_DATA chooser, falling back to
 * WallpaperManager. A receiver registered in onCreate and unregistered in onDestroy shows a
 * success toast when a direct wallpaper set was pending.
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
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import net.mivorio.dev710226.app829095.ads.AdPlacement;

public class Gallery160414_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * Shared by every instance of this activity; in this class it is read only by
     * isParentReachable.
     */
    private static MivorioActivity.ThemeHelper themeHelper = new MivorioActivity.ThemeHelper();
    Gallery160414_Content.PhotoPagerAdapter adapter;
    int selectedIndex = -1;
    PhotoViewPager pager;
    /**
     * True from the start of a direct WallpaperManager set until that set fails or the next
     * WALLPAPER_CHANGED broadcast arrives. The ATTACH_DATA chooser path never sets it, so that
     * path produces no success toast.
     */
    private boolean wallpaperPending;
    /**
     * When true, onCreate opens the pager at the page given by the "index_position" intent extra.
     */
    private boolean useIntentIndex = true;
    private boolean wallpaperEnabled;
    private boolean shareEnabled;
    /**
     * Serves both as the caption state on a fresh start and as the switch that keeps the captions
     * options item; with false the item is removed in onCreateOptionsMenu.
     */
    private boolean captionsDefault = false;
    /**
     * Built once at construction so the same instance is registered in onCreate and unregistered
     * in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new Gallery160414_Content.WallpaperSetReceiver();
    private boolean captionsVisible;
    private ImageCache imageCache;
    /**
     * Set to 2 before any request is made; onRequestPermissionsResult matches the literal 2, so
     * the two values must stay equal.
     */
    private int storagePermissionRequestCode;

    /**
     * captionsVisible starts from captionsDefault here but is overwritten in onCreate; the image
     * cache is fetched in onCreate, after a Context exists.
     */
    public Gallery160414_Content() {
        this.wallpaperEnabled = !BuildFlags.isWallpaperDisabled();
        this.wallpaperPending = false;
        this.shareEnabled = true;
        this.captionsVisible = this.captionsDefault;
        this.imageCache = null;
    }

    /**
     * Either sets the wallpaper for the current page right away or starts a request for
     * WRITE_EXTERNAL_STORAGE with code 2, first showing a rationale dialog when the system asks
     * for one.
     */
    private void ensureStoragePermission() {
        this.storagePermissionRequestCode = 2;
        // With the permission granted, the wallpaper is set at once.
        // Otherwise it is set later from onRequestPermissionsResult.
        if(android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                String message = this.getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        switch(which) {
                            // Only the positive button asks. Cancel dismisses the dialog without
                            // asking, so no wallpaper is set.
                            case DialogInterface.BUTTON_POSITIVE:
                                // Reads the field, which already holds 2 by the time the dialog
                                // button can be pressed.
                                ActivityCompat.requestPermissions(Gallery160414_Content.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Gallery160414_Content.this.storagePermissionRequestCode);
                            default:
                        }
                    }
                };
                (new android.support.v7.app.AlertDialog.Builder(this)).setMessage(message).setPositiveButton(android.R.string.ok, onClick).setNegativeButton(android.R.string.cancel, onClick).create().show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
            }
        } else {
            // The page is read at the moment the wallpaper is set; on the permission path it is
            // read again when the result arrives, so a swipe in between changes which photo is
            // used.
            this.setAsWallpaper(this.pager.getCurrentItem());
        }

    }

    /**
     * The range check drops positions outside the adapter, such as position + 1 on the last page.
     * instantiateItem returns the fragment already attached at that position or creates one
     * through getItem, and in both cases records it in the adapter's weak map.
     */
    private void setFragmentCaptionsState(int position, boolean show, boolean animate) {
        if(position >= 0 && position < this.adapter.getCount()) {
            PhotoViewerFragment f = (PhotoViewerFragment)this.adapter.instantiateItem(this.pager, position);
            if(f != null) {
                f.setCaptionVisible(show, animate);
            }
        }

    }

    /**
     * During a drag, position is the page on the left and position + 1 the one coming into view,
     * so both get the current caption state without animation. Swiping from page 3 to 4 reports 3,
     * updating pages 3 and 4; on the last page, index count - 1, the second call is out of range
     * and skipped.
     */
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.setFragmentCaptionsState(position, this.captionsVisible, false);
        this.setFragmentCaptionsState(position + 1, this.captionsVisible, false);
    }

    public final void onPageScrollStateChanged(int state) {
    }

    public final void onPageSelected(int position) {
        this.pager.activeItem = null;
        // Makes sure the newly selected page shows the activity-wide caption state, without
        // animation.
        this.setFragmentCaptionsState(position, this.captionsVisible, false);
    }

    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery160414_activity_title);
    }

    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Turns the two unpinned detail styles into their pinned counterparts, e.g. UnpinnedNoImage
     * becomes PinnedNoImage; any other style id is returned unchanged.
     */
    protected int getDetailOverridesResId() {
        int resId = super.getDetailOverridesResId();
        if(resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if(resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }

        return resId;
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean isDetailActivity() {
        return true;
    }

    /**
     * The parent screen counts as reachable only when the theme helper reports the "material"
     * theme.
     */
    protected boolean isParentReachable() {
        return themeHelper.usesTheme(this, "material");
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches on the group id that onCreateContextMenu gave each item: 1 sets the wallpaper, 3
     * shares. Group 2 is consumed without action and other groups go to the superclass. Each
     * branch checks its flag again, and a null share intent, returned when the photo has no path,
     * starts nothing.
     */
    public boolean onContextItemSelected(MenuItem item) {
        int currentIndex = this.pager.getCurrentItem();
        if(currentIndex != -1) {
            switch(item.getGroupId()) {
                case 1:
                    if(this.wallpaperEnabled) {
                        this.ensureStoragePermission();
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if(this.shareEnabled) {
                        Intent shareIntent = this.createShareIntent(currentIndex);
                        if(shareIntent != null) {
                            this.startActivity(shareIntent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * The image cache is fetched before the adapter is created, because getItem passes it to every
     * new fragment. The wallpaper receiver registered here is removed in onDestroy.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setToolbarTitle(R.string.Gallery160414_activity_title);
        // The two fallbacks differ: a saved bundle without "CaptionState" gives true, while a
        // fresh start with no bundle gives captionsDefault, which is false.
        this.captionsVisible = savedInstanceState != null?savedInstanceState.getBoolean("CaptionState", true):this.captionsDefault;
        this.imageCache = ImageCache.getInstance(this);
        this.registerReceiver(this.wallpaperReceiver, new IntentFilter("android.intent.action.WALLPAPER_CHANGED"));
        this.adapter = new Gallery160414_Content.PhotoPagerAdapter(this.getSupportFragmentManager());
        this.pager = this.findViewById(R.id.pager);
        // Converts 16 dp to pixels for the gap between pages; at a display density of 2.0 this
        // gives a 32 px margin.
        this.pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, this.getResources().getDisplayMetrics()));
        this.pager.setAdapter(this.adapter);
        this.pager.setOnPageChangeListener(this);
        if(this.useIntentIndex) {
            int index = -1;
            Bundle intentExtras = this.getIntent().getExtras();
            if(intentExtras != null) {
                index = intentExtras.getInt("index_position", -1);
            }

            // -1 means that no index was passed; the jump is made without scroll animation so the
            // chosen photo is shown at once.
            if(index != -1) {
                this.pager.setCurrentItem(index, false);
            }
        }

        // Loads the content ad into contentAdLayout; onDelayedAdLoad repeats the same load.
        AdHelper.loadAd(this, this.findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    /**
     * Group ids 1 and 3 are what onContextItemSelected switches on; every item id is 0, so only
     * the group tells the items apart.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if(this.wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if(this.shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }

    }

    /**
     * Items from the inflated menu are removed when their feature is off. The share item is added
     * in code with id R.id.share, which onOptionsItemSelected handles.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if(menu != null) {
            if(!this.captionsDefault) {
                menu.removeItem(R.id.captions);
            }

            if(!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if(this.shareEnabled) {
            MenuItem newItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if(newItem != null) {
                // Shows the share item in the action bar always instead of in the overflow.
                newItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if(newItem != null) {
                    newItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    newItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdHelper.loadAd(this, this.findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    /**
     * Pairs with the registerReceiver call in onCreate.
     */
    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(this.wallpaperReceiver);
    }

    /**
     * Toggling captions animates only the visible page and updates every other live fragment
     * without animation. Pages with no live fragment pick up the new flag later, because getItem
     * passes captionsVisible to each fragment it creates.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.captions:
                this.captionsVisible = !this.captionsVisible;
                int currentIndex = this.pager.getCurrentItem();
                this.setFragmentCaptionsState(currentIndex, this.captionsVisible, true);

                for(int i = 0; i < this.adapter.getCount(); ++i) {
                    Fragment fragment = null;
                    // Entries whose fragment has been destroyed or collected give null here and
                    // are skipped by the null check below.
                    WeakReference<Fragment> ref = this.adapter.fragmentCache.get(i);
                    if(ref != null) {
                        fragment = ref.get();
                    }

                    PhotoViewerFragment photoFragment = (PhotoViewerFragment)fragment;
                    if(i != currentIndex && photoFragment != null) {
                        photoFragment.setCaptionVisible(this.captionsVisible, false);
                    }
                }

                return true;
            case R.id.share:
                this.startActivity(this.createShareIntent(this.pager.getCurrentItem()));
                return true;
            case R.id.set_as_wallpaper:
                // The same permission check as the context menu path, but without checking
                // wallpaperEnabled here; the options item is removed when that flag is off.
                this.ensureStoragePermission();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    protected void onPause() {
        super.onPause();
    }

    /**
     * Code 2 is the code used by ensureStoragePermission; any other code goes to the superclass.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            case 2:
                // An empty result array counts as a denial.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAsWallpaper(this.pager.getCurrentItem());
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * Uses the same key and the same default of true as onCreate, so the restored state matches
     * the one written in onSaveInstanceState.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * Stores the caption flag under "CaptionState", the key read back by onCreate and
     * onRestoreInstanceState.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(outState != null) {
            outState.putBoolean("CaptionState", this.captionsVisible);
        }

    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    /**
     * Supplies the photo_main layout, which holds the pager and contentAdLayout that onCreate
     * looks up.
     */
    @Override
    protected void setContentView() {
        this.setContentView(R.layout.photo_main);
    }

    // Copies the photo asset into the public Pictures folder and returns the file URI of the copy.
    private Uri exportPhoto(int photoIndex, boolean wallpaper) {
        // With wallpaper true the file is named "wallpaper" and keeps the asset's extension. For
        // example, asset "…/pic.png" becomes wallpaper.png, or wallpaper1.png if that file already
        // exists. Without an extension, .jpg is used. The result stays null when the photo has no
        // path.
        Uri result = null;
        String src = this.getPhotoPath(photoIndex);
        if(src != "") {
            Uri srcUri;
            if((srcUri = Uri.parse(src)) != null) {
                String dst = srcUri.getLastPathSegment();
                String ext = dst.contains(".") ? dst.substring(dst.lastIndexOf(".")) : ".jpg";
                if(wallpaper) {
                    if(dst != null && !"".equals(dst) && dst.contains(".")) {
                        ext = dst.substring(dst.lastIndexOf("."));
                    } else {
                        ext = ".jpg";
                    }

                    dst = "wallpaper";
                } else if(dst == null || "".equals(dst)) {
                    ext = ".jpg";
                    dst = "image";
                }

                File dstDir;
                // From API 8 the public Pictures directory is asked for; older releases build the
                // same Pictures path under external storage by hand. Both use a fixed subfolder.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    dstDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Karakou Fashion");
                } else {
                    dstDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Karakou Fashion");
                }

                if(!dstDir.exists()) {
                    dstDir.mkdirs();
                }

                String path = dstDir.getAbsolutePath();
                String file = null;
                if(path != null) {
                    file = uniqueFileName(path, dst, ext);
                }

                File dstFile = null;
                if(file != null) {
                    result = Uri.parse(file);
                    if(result != null) {
                        dstFile = new File(result.getPath());
                    }
                }

                if(dstFile != null) {
                    try {
                        // A failure from openFd or from the copy reaches the same catch. The media
                        // scanner broadcast lets MediaStore index the copy, but the scan runs
                        // asynchronously, so setAsWallpaper also copes with a row that does not
                        // exist yet.
                        copyStream(this.getResources().getAssets().openFd(src), dstFile);
                        this.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", result));
                    } catch (IOException e) {
                        // The partial copy is removed and the failure shown; the URI of the
                        // intended file is still returned, and callers check that it exists.
                        e.printStackTrace();
                        dstFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        return result;
    }

    // Appends a counter to the base name until no file with that name exists.
    private static String uniqueFileName(String path, String baseName, String ext) {
        String candName = baseName + ext;
        File candFile = new File(path, candName);
        int num = 0;

        while(candFile.exists()) {
            ++num;
            candName = baseName + num + ext;
            candFile = new File(path, candName);
        }

        return "file://" + path + File.separator + candName;
    }

    /**
     * Copies in 8 KB chunks until read returns -1. Copy and close errors are logged and rethrown,
     * so exportPhoto's catch can delete the destination file.
     */
    private static void copyStream(AssetFileDescriptor srcFd, File dstFile) throws IOException {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;

        try {
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(srcFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dstFile));

            int count;
            while((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (IOException copyError) {
            copyError.printStackTrace();
            throw copyError;
        } finally {
            try {
                if(in != null) {
                    in.close();
                }

                if(out != null) {
                    out.close();
                }
            } catch (IOException closeError) {
                closeError.printStackTrace();
                throw closeError;
            }

        }

    }

    /**
     * Wraps an ACTION_SEND intent in a chooser. The stream URI is the provider authority followed
     * by the asset path from getPhotoPath, and the MIME type is fixed at image/jpeg. Null is
     * returned when sharing is off or the index has no photo path.
     */
    private Intent createShareIntent(int photoIndex) {
        Intent shareIntent = null;
        if(this.shareEnabled) {
            if(this.shareEnabled) {
                shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("image/jpeg");
                String shareUriStart = "content://net.mivorio.dev710226.app829095.provider.FileAssetProvider/";
                String photoPath = this.getPhotoPath(photoIndex);
                if(photoPath != "") {
                    Uri shareUri = Uri.parse(shareUriStart + photoPath);
                    shareIntent.putExtra("android.intent.extra.STREAM", shareUri);
                } else {
                    shareIntent = null;
                }
            }

            if(shareIntent != null) {
                shareIntent = Intent.createChooser(shareIntent, this.getString(R.string.share_using));
            }
        }

        return shareIntent;
    }

    /**
     * Returns "" for an index outside the array or for an empty entry; otherwise, e.g. index 0
     * with entry "a.jpg", it returns the gallery asset prefix followed by "a.jpg". getItem builds
     * paths with the same prefix, so the two must stay in sync.
     */
    private String getPhotoPath(int photoIndex) {
        String path = "";
        String[] photoFiles = this.getResources().getStringArray(R.array.Gallery160414_photo_files);
        if(photoIndex >= 0 && photoIndex < photoFiles.length && !"".equals(photoFiles[photoIndex])) {
            path = "Gallery160414/gallery_829095_710226_160414/" + photoFiles[photoIndex];
        }

        return path;
    }

    /**
     * Two paths lead to a wallpaper. Before API 9 without chooser support, the asset stream is set
     * directly. Otherwise the photo is exported to a file, resolved to a MediaStore URI and
     * offered through an ATTACH_DATA chooser, with direct setting as the last fallback.
     */
    private void setAsWallpaper(int photoIndex) {
        if(this.wallpaperEnabled) {
            // Below API 9, unless WallpaperHelper supports the chooser, the asset stream is handed
            // straight to WallpaperManager.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserSupported()) {
                // Old devices: set the wallpaper directly from the asset.
                String photoPath = this.getPhotoPath(photoIndex);
                if(photoPath != "") {
                    try {
                        // Raised before setStream so the WALLPAPER_CHANGED broadcast caused by
                        // this set finds it; the catch lowers it again on failure.
                        this.wallpaperPending = true;
                        InputStream stream = this.getResources().getAssets().open(photoPath);
                        WallpaperManager manager = WallpaperManager.getInstance(this);
                        try {
                            manager.setStream(stream);
                        } finally {
                            stream.close();
                        }
                        this.getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return;
            }

            if(this.wallpaperEnabled) {
                String photoPath = this.getPhotoPath(photoIndex);
                if(photoPath != "") {
                    // Passes wallpaperEnabled, which is true at this point, so the export is named
                    // "wallpaper" plus the asset's extension.
                    Uri exported = this.exportPhoto(photoIndex, this.wallpaperEnabled);
                    File photoFile = new File(exported.getPath());
                    String photoFilePath = photoFile.getAbsolutePath();
                    // Looks for a MediaStore row whose _data column equals the exported file's
                    // absolute path. If the scanner has already indexed the file, its id is
                    // reused, e.g. id 42 gives EXTERNAL_CONTENT_URI/42. Otherwise a new row is
                    // inserted, but only if the file exists.
                    Cursor cur = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{photoFilePath}, null);
                    Uri uri = null;
                    if(cur != null && cur.moveToFirst()) {
                        int imageId = cur.getInt(cur.getColumnIndex("_id"));
                        uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
                    } else if(photoFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put("_data", photoFilePath);
                        uri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }

                    // Closed in both branches, after its id has been read.
                    if(cur != null) {
                        cur.close();
                    }

                    // With no MediaStore URI nothing is started and no message is shown.
                    if(uri != null) {
                        Intent wallpaperIntent = new Intent("android.intent.action.ATTACH_DATA");
                        wallpaperIntent.setDataAndType(uri, "image/*");
                        wallpaperIntent.putExtra("mimeType", "image/*");
                        // Grants read and write access to the URI to the app that handles it.
                        wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooser = Intent.createChooser(wallpaperIntent, this.getString(R.string.set_as_chooser_title));
                        // Starts the chooser in a new task.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.getActivityTitleForAnalytics();

                        try {
                            this.startActivity(chooser);
                        } catch (ActivityNotFoundException notFound) {
                            // When WallpaperHelper offers its own fallback, it is shown instead of
                            // setting the wallpaper directly.
                            if(WallpaperHelper.hasFallback()) {
                                WallpaperHelper.showFallback(this);
                                return;
                            }

                            // No app handles "set as": fall back to setting the wallpaper directly.
                            try {
                                if(photoPath != "") {
                                    this.wallpaperPending = true;
                                    InputStream stream = this.getResources().getAssets().open(photoPath);
                                    WallpaperManager manager = WallpaperManager.getInstance(this);
                                    try {
                                        manager.setStream(stream);
                                    } finally {
                                        stream.close();
                                    }
                                    this.getActivityTitleForAnalytics();
                                }
                            } catch (IOException e) {
                                this.wallpaperPending = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            } catch (NullPointerException e) {
                                // the fallback is best effort only
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reacts to every WALLPAPER_CHANGED broadcast, but shows the toast only while a direct set is
     * pending, then clears the flag so a later change gives no second toast.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        private WallpaperSetReceiver() {
        }

        public final void onReceive(Context context, Intent intent) {
            if(Gallery160414_Content.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery160414_Content.this.wallpaperPending = false;
            }

        }
    }

    /**
     * FragmentStatePagerAdapter saves and destroys pages that go off screen. The weak map lets the
     * activity reach fragments that are still alive without keeping destroyed ones in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keyed by page position; an entry can outlive its fragment and then yields null from
         * get().
         */
        Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Clears the weak reference but leaves the map entry, so later lookups for this position
         * find a reference that returns null.
         */
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference ref = this.fragmentCache.get(Integer.valueOf(position));
            if (ref != null) {
                ref.clear();
            }

        }

        /**
         * The page count is the length of the files array; getItem indexes the titles and captions
         * arrays with the same position, so those arrays must be at least as long.
         */
        public final int getCount() {
            return Gallery160414_Content.this.getResources().getStringArray(R.array.Gallery160414_photo_files).length;
        }

        /**
         * Each new fragment starts with the activity's current caption flag and shares the one
         * image cache. The path prefix matches getPhotoPath's.
         */
        public final Fragment getItem(int position) {
            PhotoViewerFragment result = null;
            Resources r = Gallery160414_Content.this.getResources();
            if (r != null) {
                String[] photoFiles = r.getStringArray(R.array.Gallery160414_photo_files);
                String[] photoTitles = r.getStringArray(R.array.Gallery160414_photo_titles);
                String[] photoCaptions = r.getStringArray(R.array.Gallery160414_photo_captions);
                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    result = PhotoViewerFragment.newInstance("Gallery160414/gallery_829095_710226_160414/" + photoFiles[position], photoTitles[position], photoCaptions[position], Gallery160414_Content.this.captionsVisible, Gallery160414_Content.this.imageCache);
                }
            }

            return result;
        }

        /**
         * Called by the pager and by setFragmentCaptionsState. Each call records the returned
         * fragment, clearing any earlier reference for that position before replacing it.
         */
        public final Object instantiateItem(ViewGroup container, int position) {
            Object obj = super.instantiateItem(container, position);
            if (obj != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) obj;
                WeakReference prevRef = this.fragmentCache.get(Integer.valueOf(position));
                if (prevRef != null) {
                    prevRef.clear();
                }

                this.fragmentCache.put(Integer.valueOf(position), new WeakReference(fragment));
            }

            return obj;
        }
    }
}
