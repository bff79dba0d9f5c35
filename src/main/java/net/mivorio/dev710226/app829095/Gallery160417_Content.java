/*
 * Shows the bundled photo assets in a swipeable pager, one PhotoViewerFragment per entry of three
 * parallel string arrays holding file names, titles and captions. The activity keeps one caption
 * flag. It saves that flag across recreation and pushes it into fragments as pages scroll or the
 * toggle is used, reaching live fragments through the weak map the adapter fills in
 * instantiateItem. Setting a wallpaper goes through the storage permission check first. The asset
 * is then copied into the public pictures folder, its media-store row is found or added, and an
 * attach-data chooser is offered, with direct WallpaperManager writes on old platforms or when no
 * activity handles the chooser. A receiver registered in onCreate and unregistered in onDestroy
 * shows a success toast only while wallpaperPending is set.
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
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import net.mivorio.dev710226.app829095.ads.AdPlacement;

public class Gallery160417_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * Constructor sets this to true and nothing shown changes it; it seeds captionsVisible on a
     * fresh start and decides whether the captions menu item is kept.
     */
    private boolean captionsDefault;
    /**
     * Caption state shared by every page; saved under "CaptionState" and read by getItem so newly
     * created fragments match the current toggle.
     */
    private boolean captionsVisible;
    private final BroadcastReceiver wallpaperReceiver;
    /**
     * Set to 2 in ensureStoragePermission, while onRequestPermissionsResult compares against the
     * literal 2, so the two values must stay equal.
     */
    private int permissionRequestCode;
    private ImageCache imageCache;
    private boolean shareEnabled;
    private boolean wallpaperEnabled;
    /**
     * True only between a WallpaperManager write and either its IOException or the next
     * WALLPAPER_CHANGED broadcast, so the receiver toasts once per wallpaper this activity set.
     */
    private boolean wallpaperPending;
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    int pendingIndex = -1;
    /**
     * Always true here; it gates reading the start page from the launching intent in onCreate.
     */
    private boolean restoreIndex = true;
    /**
     * Created once in the static initializer and shared by all instances; only isParentReachable
     * uses it.
     */
    private static MivorioActivity.ThemeHelper navHelper;
    
    static {
        Gallery160417_Content.navHelper = new MivorioActivity.ThemeHelper();
    }
    
    public Gallery160417_Content() {
        super();
        this.wallpaperEnabled = !BuildFlags.isWallpaperDisabled();
        this.shareEnabled = true;
        this.captionsDefault = true;
        this.wallpaperReceiver = new WallpaperSetReceiver();
        this.wallpaperPending = false;
        // Must follow the captionsDefault assignment, since it copies that value.
        this.captionsVisible = Gallery160417_Content.this.captionsDefault;
        this.imageCache = null;
    }
    
    /**
     * Copies the photo asset into the public pictures folder under a free file name
     * and returns the file URI of the copy.
     */
    private Uri copyAssetToPictures(final int index, final boolean forWallpaper) {
        final String photoPath = this.getPhotoPath(index);
        File file = null;
        if (photoPath != "") {
            final Uri assetUri = Uri.parse(photoPath);
            if (assetUri != null) {
                String fileName = assetUri.getLastPathSegment();
                // The extension is taken from the last dot, so "sunset.photo.png" gives ".png"; a
                // name without a dot falls back to ".jpg".
                String extension = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : ".jpg";
                // For wallpapers the base name becomes "wallpaper" and the extension is kept, so
                // repeated copies land as wallpaper.png, wallpaper1.png and so on through
                // buildUniqueFileUri.
                if (forWallpaper) {
                    if (fileName != null && !"".equals(fileName) && fileName.contains(".")) {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                    else {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    }
                }
                else if (fileName == null || "".equals(fileName)) {
                    fileName = "image";
                    extension = ".jpg";
                }
                File dir;
                // From Froyo on, the platform supplies the public pictures directory; earlier
                // releases build the same Pictures path under the external storage root by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Sample Gallery");
                }
                else {
                    dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Sample Gallery");
                }
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                String absolutePath = dir.getAbsolutePath();
                if (absolutePath != null) {
                    absolutePath = buildUniqueFileUri(absolutePath, fileName, extension);
                }
                Uri fileUri;
                if (absolutePath != null) {
                    fileUri = Uri.parse(absolutePath);
                    if (fileUri != null) {
                        file = new File(fileUri.getPath());
                    }
                }
                else {
                    fileUri = null;
                }
                if (file != null) {
                    try {
                        copyAssetToFile(this.getResources().getAssets().openFd(photoPath), file);
                        // Asks the media scanner to index the new copy so gallery apps, and the
                        // MediaStore query in setAsWallpaper, can find it.
                        this.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", fileUri));
                        return fileUri;
                    }
                    catch (IOException ex) {
                        // A failed copy deletes the partial file and shows a toast, but the URI is
                        // still returned; setAsWallpaper then finds no row and no file, so it ends
                        // without a chooser.
                        ex.printStackTrace();
                        file.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return fileUri;
                    }
                }
                return fileUri;
            }
        }
        return null;
    }
    
    /**
     * Returns a file URI in the given folder for baseName + extension, adding a counter
     * to the name until no such file exists.
     */
    private static String buildUniqueFileUri(final String dir, final String baseName, final String extension) {
        String fileName = baseName + extension;
        File file = new File(dir, fileName);
        int i = 0;
        // The counter starts at 1 on the first clash; with photo.jpg and photo1.jpg present, the
        // loop tries photo1.jpg and then returns the URI for photo2.jpg.
        for (; file.exists(); file = new File(dir, fileName)) {
            i++;
            fileName = baseName + i + extension;
        }
        return "file://" + dir + File.separator + fileName;
    }
    
    private void ensureStoragePermission() {
        this.permissionRequestCode = 2;
        // When the permission is already held, the wallpaper is set at once.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // If the user declined before, a dialog explains the need first; only the positive
            // button sends the request, so cancel ends the flow without a wallpaper.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                final String message = this.getString(R.string.file_save_permission_request);
                final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialog, final int which) {
                        if (which != DialogInterface.BUTTON_POSITIVE) {
                            return;
                        }
                        ActivityCompat.requestPermissions(Gallery160417_Content.this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, Gallery160417_Content.this.permissionRequestCode);
                    }
                };
                new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
                return;
            }
            // The answer arrives in onRequestPermissionsResult, which calls setAsWallpaper for the
            // current page when the permission is granted.
            ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, 2);
        }
        else {
            this.setAsWallpaper(this.pager.getCurrentItem());
        }
    }
    
    private void updateFragmentAt(final int position, final boolean visible, final boolean animate) {
        // Positions outside the adapter are ignored, such as position + 1 while dragging on the
        // last page.
        if (position >= 0 && position < this.pagerAdapter.getCount()) {
            // FragmentStatePagerAdapter.instantiateItem returns the fragment already held for the
            // position or creates one, and the override below also records it in fragmentRefs.
            final PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment)this.pagerAdapter.instantiateItem(this.pager, position);
            if (photoViewerFragment != null) {
                photoViewerFragment.setCaptionVisible(visible, animate);
            }
        }
    }
    
    /**
     * Streams the asset through an 8 KB buffer until read returns -1. IOExceptions are logged and
     * rethrown so copyAssetToPictures can delete the partial file and report the failure.
     */
    private static void copyAssetToFile(final AssetFileDescriptor assetFileDescriptor, final File file) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            final byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        }
        finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
            catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }
    
    /**
     * Builds an ACTION_SEND for image/jpeg whose stream extra is a content URI under the app's
     * FileAssetProvider authority with the asset path appended. It returns a chooser around it, or
     * null when sharing is off or the index has no file.
     */
    private Intent createShareIntent(final int index) {
        if (this.shareEnabled) {
            Intent result;
            if (this.shareEnabled) {
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("image/jpeg");
                final String photoPath = this.getPhotoPath(index);
                if (photoPath != "") {
                    intent.putExtra("android.intent.extra.STREAM", Uri.parse("content://net.mivorio.dev710226.app829095.provider.FileAssetProvider/" + photoPath));
                }
                else {
                    intent = null;
                }
                result = intent;
                if (intent != null) {
                    return Intent.createChooser(intent, this.getString(R.string.share_using));
                }
            }
            else {
                result = null;
            }
            return result;
        }
        return null;
    }
    
    private String getPhotoPath(final int index) {
        // Returns the asset path for the index, or "" when it is outside the photo array. The folder
        // prefix must match the one in PhotoPagerAdapter.getItem.
        final String[] photoFiles = this.getResources().getStringArray(R.array.Gallery160417_photo_files);
        // Empty array entries are treated like out-of-range indexes, so a blank file name also
        // yields "".
        if (index >= 0 && index < photoFiles.length && !"".equals(photoFiles[index])) {
            return "Gallery160417/gallery_829095_710226_160417/" + photoFiles[index];
        }
        return "";
    }
    
    private void setAsWallpaper(final int index) {
        if (!this.wallpaperEnabled) {
            return;
        }
        // Old platforms without chooser support skip the copy and the media store and write the
        // asset stream straight to the wallpaper.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserSupported()) {
            final String photoPath = this.getPhotoPath(index);
            if (photoPath != "") {
                try {
                    // Set before setStream so the WALLPAPER_CHANGED broadcast this write causes
                    // produces the success toast; it is reset on IOException so a later unrelated
                    // change does not toast.
                    this.wallpaperPending = true;
                    final InputStream stream = this.getResources().getAssets().open(photoPath);
                    try {
                        WallpaperManager.getInstance(this).setStream(stream);
                    } finally {
                        stream.close();
                    }
                    this.getActivityTitleForAnalytics();
                }
                catch (IOException ex) {
                    this.wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
            return;
        }
        if (!this.wallpaperEnabled) {
            return;
        }
        final String photoPath = this.getPhotoPath(index);
        if (photoPath == "") {
            return;
        }
        final File file;
        // wallpaperEnabled is known true here, so the copy uses the "wallpaper" naming.
        final Uri fileUri = this.copyAssetToPictures(index, this.wallpaperEnabled);
        final String absolutePath = (file = new File(fileUri.getPath())).getAbsolutePath();
        // Looks up the media-store row whose _data column equals the copied file's path; a hit
        // with id 42 becomes EXTERNAL_CONTENT_URI with "/42" appended.
        final Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" }, "_data=? ", new String[] { absolutePath }, null);
        Uri uri;
        if (cursor != null && cursor.moveToFirst()) {
            final int id = cursor.getInt(cursor.getColumnIndex("_id"));
            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        else if (file.exists()) {
            final ContentValues contentValues = new ContentValues();
            contentValues.put("_data", absolutePath);
            uri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        }
        else {
            uri = null;
        }
        if (cursor != null) {
            cursor.close();
        }
        if (uri != null) {
            // ATTACH_DATA with the media URI lets the user pick which app uses the image, for
            // example a wallpaper or contact picker.
            final Intent intent = new Intent("android.intent.action.ATTACH_DATA");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("mimeType", "image/*");
            // Read and write access for the app that receives the image.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            final Intent chooser = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.getActivityTitleForAnalytics();
            try {
                this.startActivity(chooser);
            }
            catch (ActivityNotFoundException notFound) {
                if (WallpaperHelper.hasFallback()) {
                    WallpaperHelper.showFallback(this);
                    return;
                }
                try {
                    if (photoPath != "") {
                        try {
                            this.wallpaperPending = true;
                            final InputStream stream = this.getResources().getAssets().open(photoPath);
                            try {
                                WallpaperManager.getInstance(this).setStream(stream);
                            } finally {
                                stream.close();
                            }
                            this.getActivityTitleForAnalytics();
                        }
                        catch (IOException ex) {
                            this.wallpaperPending = false;
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                catch (NullPointerException ex) {}
            }
        }
    }
    
    @Override
    public final void onPageScrollStateChanged(final int state) {
    }
    
    @Override
    public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        // While dragging, both the page being left and the one being revealed to its right get the
        // current caption state without animation, so a neighbour created mid-swipe matches.
        this.updateFragmentAt(position, this.captionsVisible, false);
        this.updateFragmentAt(position + 1, this.captionsVisible, false);
    }
    
    @Override
    public final void onPageSelected(final int position) {
        this.pager.activeItem = null;
        this.updateFragmentAt(position, this.captionsVisible, false);
    }
    
    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery160417_activity_title);
    }
    
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }
    
    /**
     * Maps each of the two unpinned detail styles to its pinned counterpart and passes any other
     * style through unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        final int detailOverridesResId = super.getDetailOverridesResId();
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }
        return detailOverridesResId;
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
        return Gallery160417_Content.navHelper.usesTheme(this, "material");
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
    public boolean onContextItemSelected(final MenuItem menuItem) {
        // The group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share,
        // while group 2 is consumed without action. Handled groups return true even when the
        // feature is off or no share intent was built.
        final int currentItem = this.pager.getCurrentItem();
        Intent shareIntent;
        if (currentItem != -1) {
            switch (menuItem.getGroupId()) {
                default: {
                    return super.onContextItemSelected(menuItem);
                }
                case 1: {
                    if (this.wallpaperEnabled) {
                        this.ensureStoragePermission();
                        return true;
                    }
                    return true;
                }
                case 2: {
                    return true;
                }
                case 3: {
                    if (this.shareEnabled) {
                        shareIntent = this.createShareIntent(currentItem);
                        if (shareIntent != null) {
                            this.startActivity(shareIntent);
                            return true;
                        }
                        return true;
                    }
                    return true;
                }
            }
        }
        return super.onContextItemSelected(menuItem);
    }
    
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setToolbarTitle(R.string.Gallery160417_activity_title);
        // On recreation the saved flag wins, defaulting to shown when the key is absent; a fresh
        // start uses captionsDefault.
        this.captionsVisible = ((bundle != null) ? bundle.getBoolean("CaptionState", true) : this.captionsDefault);
        this.imageCache = ImageCache.getInstance(this);
        // This registration is paired with unregisterReceiver in onDestroy; unregistering a
        // receiver that was never registered throws, so the two must stay balanced.
        this.registerReceiver(this.wallpaperReceiver, new IntentFilter("android.intent.action.WALLPAPER_CHANGED"));
        this.pagerAdapter = new PhotoPagerAdapter(this.getSupportFragmentManager());
        this.pager = this.findViewById(R.id.pager);
        // A 16 dp gap between pages, e.g. 32 px at density 2.0.
        this.pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, this.getResources().getDisplayMetrics()));
        // The adapter must be attached before setCurrentItem below, or there are no pages to jump
        // to.
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setOnPageChangeListener(this);
        // The start page comes from the "index_position" extra. A missing extra or -1 leaves the
        // pager on page 0, and false jumps without a scroll animation.
        if (this.restoreIndex) {
            final Bundle extras = this.getIntent().getExtras();
            int index;
            if (extras != null) {
                index = extras.getInt("index_position", -1);
            }
            else {
                index = -1;
            }
            if (index != -1) {
                this.pager.setCurrentItem(index, false);
            }
        }
        AdHelper.loadAd(this, this.findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }
    
    @Override
    public void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
        // Group ids 1 and 3 are the values onContextItemSelected switches on.
        if (this.wallpaperEnabled) {
            contextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            contextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // The captions toggle is dropped when captions default to off, and the wallpaper item
            // is dropped when wallpapers are disabled.
            if (!this.captionsDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (this.shareEnabled) {
            // Added in code with R.id.share so onOptionsItemSelected matches it like the inflated
            // items.
            final MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                // Always shown as an action, which keeps share in the toolbar.
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads the same content-placement ad into the same container as onCreate.
        AdHelper.loadAd(this, this.findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(this.wallpaperReceiver);
    }
    
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            default: {
                return super.onOptionsItemSelected(menuItem);
            }
            case R.id.captions: {
                // The toggle flips the shared flag and animates only the visible page. Every other
                // live fragment in fragmentRefs updates instantly: with ten photos on page 4, page
                // 4 animates, held pages such as 3 and 5 switch at once, and cleared references
                // are skipped. Pages created later read the flag in getItem.
                this.captionsVisible = !this.captionsVisible;
                final int currentItem = this.pager.getCurrentItem();
                this.updateFragmentAt(currentItem, this.captionsVisible, true);
                for (int i = 0; i < this.pagerAdapter.getCount(); ++i) {
                    Fragment fragment = null;
                    final WeakReference<Fragment> weakReference = this.pagerAdapter.fragmentRefs.get(i);
                    if (weakReference != null) {
                        fragment = weakReference.get();
                    }
                    final PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment)fragment;
                    if (i != currentItem && photoViewerFragment != null) {
                        photoViewerFragment.setCaptionVisible(this.captionsVisible, false);
                    }
                }
                return true;
            }
            case R.id.share: {
                this.startActivity(this.createShareIntent(this.pager.getCurrentItem()));
                return true;
            }
            case R.id.set_as_wallpaper: {
                this.ensureStoragePermission();
                return true;
            }
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        if (requestCode != 2) {
            // Other request codes are left to the superclass.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // An empty result array, which comes from a cancelled request, or a denial leaves the
        // wallpaper unset.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            this.setAsWallpaper(this.pager.getCurrentItem());
        }
    }
    
    @Override
    protected void onRestoreInstanceState(final Bundle bundle) {
        if (bundle != null) {
            // Reads the same key onSaveInstanceState writes, defaulting to shown.
            this.captionsVisible = bundle.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(bundle);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (bundle != null) {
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
     * Builds one PhotoViewerFragment per photo and keeps a weak reference per position, so the
     * activity can reach live fragments without keeping destroyed ones in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {
        /**
         * Keys are page positions. destroyItem clears a reference but leaves its key, so entries
         * can hold null referents.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs;
        
        public PhotoPagerAdapter(final FragmentManager fragmentManager) {
            super(fragmentManager);
            this.fragmentRefs = new HashMap<>();
        }
        
        @Override
        public final void destroyItem(final ViewGroup viewGroup, final int position, final Object object) {
            super.destroyItem(viewGroup, position, object);
            final WeakReference weakReference = this.fragmentRefs.get(position);
            if (weakReference != null) {
                weakReference.clear();
            }
        }
        
        @Override
        public final int getCount() {
            // The file-name array sets the page count; the title and caption arrays need at least
            // as many entries, or getItem indexes past their end.
            return Gallery160417_Content.this.getResources().getStringArray(R.array.Gallery160417_photo_files).length;
        }
        
        @Override
        public final Fragment getItem(final int position) {
            final Resources resources = Gallery160417_Content.this.getResources();
            if (resources != null) {
                final String[] photoFiles = resources.getStringArray(R.array.Gallery160417_photo_files);
                final String[] photoTitles = resources.getStringArray(R.array.Gallery160417_photo_titles);
                final String[] photoCaptions = resources.getStringArray(R.array.Gallery160417_photo_captions);
                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    // Uses the same folder prefix as getPhotoPath and passes the current caption
                    // flag and the shared image cache to each new page.
                    return PhotoViewerFragment.newInstance("Gallery160417/gallery_829095_710226_160417/" + photoFiles[position], photoTitles[position], photoCaptions[position], Gallery160417_Content.this.captionsVisible, Gallery160417_Content.this.imageCache);
                }
            }
            return null;
        }
        
        @Override
        public final Object instantiateItem(final ViewGroup viewGroup, final int position) {
            final Object object = super.instantiateItem(viewGroup, position);
            if (object != null) {
                final PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment)object;
                // A stale reference for the position is cleared and then replaced by the fragment
                // just returned.
                final WeakReference<Fragment> weakReference = this.fragmentRefs.get(position);
                if (weakReference != null) {
                    weakReference.clear();
                }
                this.fragmentRefs.put(position, new WeakReference<Fragment>(photoViewerFragment));
            }
            return object;
        }
    }
    
    /**
     * WALLPAPER_CHANGED arrives whatever changed the wallpaper, so the pending flag decides
     * whether to toast, and clearing it limits each set to one toast.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver
    {
        private WallpaperSetReceiver() {
        }
        
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            if (Gallery160417_Content.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery160417_Content.this.wallpaperPending = false;
            }
        }
    }
}
