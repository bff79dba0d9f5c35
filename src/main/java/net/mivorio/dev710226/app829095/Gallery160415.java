/*
 * Shows the photos listed in a string-array resource as a grid of square thumbnails loaded from
 * the app's assets. Tapping a thumbnail opens a detail activity for that position. Long-pressing
 * one opens a context menu to set it as wallpaper or share it. Setting a wallpaper first needs the
 * storage permission, with pendingPosition carrying the position across the permission request.
 * The asset is then copied to the public Pictures folder and handed to an ATTACH_DATA chooser, or
 * written straight into WallpaperManager when no chooser is available. A wallpaper-changed
 * receiver registered in onCreate and unregistered in onDestroy shows a success toast only when
 * wallpaperPending was set by a direct write.
 */
package net.mivorio.dev710226.app829095;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore.Images;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery160415 extends MivorioActivity implements ItemClickListener {
    /**
     * Static so the nested static ThumbnailHolder can read it; it decides whether a context menu
     * is attached and whether it gets a share item.
     */
    private static boolean shareEnabled = true;
    /**
     * Read once when the class loads; every wallpaper path and the wallpaper menu item check this
     * value first.
     */
    private static boolean wallpaperEnabled = ! BuildFlags.isWallpaperDisabled();

    private static MivorioActivity.ThemeHelper activityHelper = new MivorioActivity.ThemeHelper();
    /**
     * -1 marks the scheme as not yet resolved; onCreate fills it from ThemeHelper only while it
     * still holds -1.
     */
    int colorScheme = -1;
    private int lastPosition = -1;
    /**
     * Set true just before a direct WallpaperManager write so the next ACTION_WALLPAPER_CHANGED
     * broadcast produces a success toast; reset on IOException so a later unrelated change shows
     * no toast.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Side length in pixels of each square thumbnail, computed in onCreate from the display size
     * and passed to the adapter.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * 0 selects a vertical list, 1 a grid with columnCount columns plus spacing decoration; any
     * other value falls back to the list.
     */
    private int layoutType = 1;

    protected RecyclerView recyclerView;
    ThumbnailAdapter adapter;

    protected RecyclerView.LayoutManager layoutManager;

    /**
     * Set to 2 before asking for the storage permission; onRequestPermissionsResult treats request
     * code 2 as the wallpaper flow.
     */
    int permissionRequestCode;

    // Position of the photo waiting for the storage permission.
    private int pendingPosition;


    /**
     * Copies the asset at this position into the public Pictures subfolder under a unique name and
     * asks the media scanner to index it. Returns null when the position has no file. An
     * IOException during the copy removes the partial file and shows the failure; the URI is still
     * returned, so callers check that the file exists.
     */
    private Uri prepareImageUri(int position, boolean forWallpaper) {
        String assetFilePath = getImagePath(position);
        if (assetFilePath == "") {
            return null;
        }

        Uri assetFileUri = Uri.parse(assetFilePath);
        if (assetFileUri == null) {
            return null;
        }

        // Get file name and extension
        String fileName = assetFileUri.getLastPathSegment();
        // Takes the text from the last dot, so "look.01.png" gives ".png"; a name without a dot
        // gets ".jpg".
        String fileExt = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : ".jpg";

        // Override for wallpapers
        if (forWallpaper) {
            // Wallpaper copies are all named "wallpaper" and keep the source extension, so
            // repeated copies become wallpaper.png, wallpaper1.png and so on through
            // buildUniqueFileUri.
            if (fileName == null || "".equals(fileName) || !fileName.contains(".")) {
                fileName = "wallpaper";
                fileExt = ".jpg";
            }
            else {
                fileExt = fileName.substring(fileName.lastIndexOf("."));
                fileName = "wallpaper";
            }
        }
        else {
            if (fileName == null || "".equals(fileName)) {
                fileName = "image";
                fileExt = ".jpg";
            }
        }

        // Get location of pictures folder
        File dir;
        // getExternalStoragePublicDirectory exists from API 8 (FROYO); older devices get the same
        // Pictures subfolder built by hand from the storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            dir = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), File.separator + "Karakou Fashion");
        } else {
            dir = new File(android.os.Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Karakou Fashion");
        }

        // Does the gallery subfolder exist?
        if (!dir.exists()) {
            // The result of mkdirs is not checked; if the folder is still missing, opening the
            // output stream in copyAsset throws and the catch below handles it.
            dir.mkdirs();
        }

        // Build URI
        String fileUriString = dir.getAbsolutePath();
        if (fileUriString != null){
            fileUriString = buildUniqueFileUri(fileUriString, fileName, fileExt);
        }

        // Get file object from URI
        Uri destFileUri = null;
        File destFile = null;
        if (fileUriString != null){
            destFileUri = Uri.parse(fileUriString);
            if (destFileUri != null) {
                destFile = new File(destFileUri.getPath());
            }
        }

        // Copy file from assets and add to media store
        if (destFile != null) {
            try {
                // Get asset and destination.
                AssetFileDescriptor afd = getResources().getAssets().openFd(assetFilePath);

                // Copy file
                copyAsset(afd, destFile);

                // Add image to gallery.
                sendBroadcast(new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destFileUri));
            } catch (IOException e) {
                e.printStackTrace();
                destFile.delete();
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }
        return destFileUri;
    }


    private static String buildUniqueFileUri(String destinationDir, String fileName, String fileExt) {
        String testFileName;
        File testFile;
        int serialNumber = 0;
        testFileName = fileName + fileExt;
        testFile = new File(destinationDir, testFileName);
        while (testFile.exists()){
            serialNumber++;
            testFileName = fileName + serialNumber + fileExt;
            testFile = new File(destinationDir, testFileName);
        }
        return "file://" + destinationDir + File.separator + testFileName;
    }


    /**
     * Streams the asset through an 8 KB buffer until read returns -1; errors are printed and
     * rethrown so prepareImageUri can delete the partial file.
     */
    private static void copyAsset(AssetFileDescriptor assetSource, File fileDest) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        int bufferSize = 8192; // 8K;
        byte[] bytes = new byte[bufferSize];
        int bytesRead;

        try {
            in = new BufferedInputStream(assetSource.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(fileDest));

            while ((bytesRead = in.read(bytes)) != -1)
                out.write(bytes, 0, bytesRead);
        }
        catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            // Both streams are closed here whether or not the copy succeeded.
            try {
                if (in != null) {
                    in.close();
                }

                if (out != null){
                    out.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }


    /**
     * Maps a grid position to an asset path under the gallery folder; an empty array entry gives
     * "", which callers treat as "no file". The thumbnails come from a different array, so
     * positions assume both arrays share the same order and length.
     */
    private String getImagePath(int position) {
        String[] photoFiles = getResources().getStringArray(R.array.Gallery160415_photo_files);
        if (!"".equals(photoFiles[position])) {
            String photoBaseFolder = "Gallery160415/gallery_829095_710226_160415/";
            return photoBaseFolder + photoFiles[position];
        }
        else {
            return "";
        }
    }


    /**
     * Takes one of two routes: a direct WallpaperManager write on pre-Gingerbread devices without
     * chooser support, or a copy to shared storage handed to a "set as" chooser.
     */
    private void setAsWallpaper(int position) {
        if (!wallpaperEnabled) {
            return;
        }

        InputStream wallpaperInputStream;


        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserSupported()) {
            String assetFilePath = getImagePath(position);
            if (assetFilePath != "") {
                try {
                    // Set the wallpaper directly; the receiver reports success.
                    wallpaperPending = true;
                    wallpaperInputStream = getResources().getAssets().open(assetFilePath);
                    try {
                        WallpaperManager.getInstance(this).setStream(wallpaperInputStream);
                    } finally {
                        wallpaperInputStream.close();
                    }
                    getActivityTitleForAnalytics();
                }
                catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }

        else if (wallpaperEnabled) {
            // Prepare image and convert image URI to file object
            String assetFilePath = getImagePath(position);
            if (assetFilePath != "") {
                // wallpaperEnabled is true on this branch, so the copy gets the "wallpaper" file
                // name.
                Uri wallpaperFileUri = prepareImageUri(position, wallpaperEnabled);
                File wallpaperFile = new File(wallpaperFileUri.getPath());
                Intent attachIntent;
                String wallpaperPath = wallpaperFile.getAbsolutePath();
                ContentResolver contentResolver = getContentResolver();
                Cursor cursor = contentResolver.query(Images.Media.EXTERNAL_CONTENT_URI, new String[]{Images.Media._ID}, Images.Media.DATA + "=? ", new String[]{wallpaperPath}, null);
                Uri providerUri = null;


                if (cursor != null && cursor.moveToFirst()) {
                    int imageID = cursor.getInt(cursor.getColumnIndex(Images.Media._ID));
                    // A match builds the content URI by appending the row's _ID to the external
                    // images URI.
                    providerUri = Uri.withAppendedPath(Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageID));
                } else {
                    // When the scanner has not indexed the copy yet, a row holding only its path
                    // is inserted, but only if the copy really exists on disk.
                    if (wallpaperFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(Images.Media.DATA, wallpaperPath);
                        providerUri = contentResolver.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                }
                // Closes the cursor on both the found and the not-found branch.
                if (cursor != null) {
                    cursor.close();
                }
                if (providerUri != null) {
                    // ATTACH_DATA with an image type lets the user pick an app to use the picture;
                    // the grant flags let that app open the content URI.
                    attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    attachIntent.setDataAndType(providerUri, "image/*");
                    attachIntent.putExtra("mimeType", "image/*");
                    attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    final Intent finalIntent = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
                    finalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(finalIntent);
                    } catch (ActivityNotFoundException e) {
                        if (WallpaperHelper.hasFallback()) {
                            WallpaperHelper.showFallback(this);
                        } else {
                            // No chooser available: set the wallpaper directly.
                            try {
                                if (assetFilePath != "") {
                                    try {
                                        wallpaperPending = true;
                                        wallpaperInputStream = getResources().getAssets().open(assetFilePath);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(wallpaperInputStream);
                                        } finally {
                                            wallpaperInputStream.close();
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException e1) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                            catch (NullPointerException exc) {
                                return;
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Runs on every wallpaper change while registered, but toasts only after a direct write from
     * this activity and then clears the flag, so each direct write gives at most one toast. The
     * chooser route never sets the flag.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }


    /**
     * Binds each row of the photo_index_files array to a thumbnail view, looked up through the
     * shared ImageCache by asset path.
     */
    public static final class ThumbnailAdapter extends RecyclerView.Adapter {
        private ImageCache thumbnailCache = null;
        private final LayoutInflater inflater;
        private int thumbnailSize;
        private ItemClickListener clickListener;
        Resources resources;
        int photoArrayResId = R.array.Gallery160415_photo_index_files;
        String[] photoFiles;

        /**
         * Forwards taps and context-menu creation to the activity, reading the adapter position at
         * event time rather than at bind time.
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            private ItemClickListener clickListener;
            ImageView thumbnail = null;

            public ThumbnailHolder(View v, int imageSize, ItemClickListener listener) {
                super(v);
                clickListener = listener;
                v.setOnClickListener(this);
                // No context menu is attached when both wallpaper and sharing are off.
                if (Gallery160415.wallpaperEnabled || Gallery160415.shareEnabled) {
                    v.setOnCreateContextMenuListener(this);
                }

                thumbnail = v.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces every thumbnail into an imageSize by imageSize square.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageSize, imageSize);
                    thumbnail.setLayoutParams(layoutParams);
                }
            }


            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the item's
                    // position is being recomputed; that value is passed on unchanged.
                    int position = getAdapterPosition();
                    clickListener.onItemClick(position);
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (Gallery160415.wallpaperEnabled) {
                    // The menu item id carries the adapter position and the group selects the
                    // action (1 wallpaper, 3 share); onContextItemSelected decodes both and sends
                    // id -1 to the superclass.
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (Gallery160415.shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }


        public ThumbnailAdapter(Context context, int imageSize, ItemClickListener listener) {
            inflater = LayoutInflater.from(context);
            thumbnailCache = ImageCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoArrayResId);
            thumbnailSize = imageSize;
            clickListener = listener;
        }


        // Create new views (invoked by the layout manager)
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Create a new view.
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.index_grid_entry, viewGroup, false);

            return new ThumbnailHolder(v, thumbnailSize, clickListener);
        }


        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ThumbnailHolder holder = (ThumbnailHolder) viewHolder;

            // Replace the contents of the view with that element
            if (holder != null && holder.thumbnail != null) {
                // The path is stored as the view's tag; when the cache already holds the bitmap it
                // is shown at once and the tag cleared, while a miss leaves the tag set to the
                // path.
                String path = "Gallery160415/gallery_829095_710226_160415/" + photoFiles[position];
                ImageLoadTask task = new ImageLoadTask(holder.thumbnail, path);
                holder.thumbnail.setTag(path);
                BitmapDrawable drawable = thumbnailCache.getBitmap(path, task);
                if (drawable != null) {
                    holder.thumbnail.setImageDrawable(drawable);
                    holder.thumbnail.setTag(null);
                }
            }
        }


        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // The grid size follows the thumbnail array, not the photo_files array used for
            // wallpaper and share.
            return photoFiles.length;
        }

    }  // End of ThumbnailAdapter class definition.




    /**
     * Resolves the detail activity by class name and sends the tapped position as
     * "index_position"; CLEAR_TOP removes activities stacked above an already running instance,
     * and a missing class leaves the tap with no effect.
     */
    @SuppressWarnings("unchecked")
    @Override
    public final void onItemClick(int position) {
        Intent contentIntent;
        String className = "net.mivorio.dev710226.app829095.Gallery160415_Content";
        Class contentClass = null;

        try {
            contentClass = Class.forName(className);
            contentIntent = new Intent(this, contentClass);
            contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            contentIntent.putExtra("index_position", position);
            IntentLauncher.start(this, contentIntent);
        }
        catch (ClassNotFoundException e) {
        }
    }


    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery160415_activity_title);
    }


    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }


    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }


    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }


    @Override
    protected boolean isDetailActivity () {
        return false;
    }


    @Override
    protected boolean isParentReachable() {
        // The parent is reachable only when the activity runs under the "material" theme.
        return activityHelper.usesTheme(this, "material");
    }


    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Item id -1 goes straight to the superclass; any other id is a thumbnail position, acted on
     * according to the item's group.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position;
        final int itemId = item.getItemId();

        switch(itemId){
            case -1:
                return super.onContextItemSelected(item);

            default:
                switch (item.getGroupId()) {
                    case 1:
                        if (wallpaperEnabled) {
                            permissionRequestCode = 2;
                            position = itemId;
                            // Saved because the permission callback receives only the request
                            // code, not the position.
                            pendingPosition = position;

                            if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                // When the system wants a rationale, a dialog explains it first;
                                // OK asks for the permission and Cancel drops the request.
                                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    final DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch(which){
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    ActivityCompat.requestPermissions(
                                                            Gallery160415.this,
                                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                            permissionRequestCode);
                                                    break;

                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    // Do nothing.
                                                    break;
                                            }
                                        }
                                    };

                                    final String message = getString(R.string.file_save_permission_request);

                                    new android.support.v7.app.AlertDialog.Builder(this)
                                        .setMessage(message)
                                        .setPositiveButton(android.R.string.ok, buttonListener)
                                        .setNegativeButton(android.R.string.cancel, buttonListener)
                                        .create()
                                        .show();

                                }
                                else {
                                    ActivityCompat.requestPermissions(
                                            this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            permissionRequestCode);
                                }

                            }
                            else {
                                // With the permission already held, the wallpaper is set at once
                                // without a callback round trip.
                                setAsWallpaper(position);
                            }
                        }
                        break;

                    // The thumbnail menu never adds group 2 items, so this case only consumes the
                    // event.
                    case 2:
                        break;

                    case 3:
                        // Share image URI.
                        if (shareEnabled) {
                            Intent shareIntent = null;

                            if (shareEnabled) {
                                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                sharingIntent.setType("image/jpeg");
                                String imageFilePath = getImagePath(itemId);
                                if (imageFilePath != "") {
                                    // The share URI addresses the asset through the app's
                                    // FileAssetProvider authority; the type is always image/jpeg,
                                    // whatever the file's extension.
                                    Uri imageUri = Uri.parse("content://net.mivorio.dev710226.app829095.provider.FileAssetProvider/" + imageFilePath);
                                    sharingIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                                    shareIntent = Intent.createChooser(sharingIntent, getString(R.string.share_using));
                                }
                            }

                            if (shareIntent != null) {
                                startActivity(shareIntent);
                                return true;
                            }
                        }
                        break;

                    default:
                        return super.onContextItemSelected(item);
                }
                // Groups 1, 2 and 3 all report the event as handled, even when nothing was
                // started.
                return true;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set up a receiver to notify user when photo is set as the wallpaper.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy; the receiver acts only on wallpaper-changed
        // broadcasts.
        registerReceiver(wallpaperReceiver, filter);

        if (colorScheme == -1) {
            colorScheme = ThemeHelper.getColorScheme(this);
        }

        // Set title.
        setToolbarTitle(R.string.Gallery160415_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // Starts from a third of the shorter screen side; on 1920×1080 that is min(640, 360) =
            // 360.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);

            // Different layout options: list and grid.
            columnCount = display.getWidth() / thumbnailSize;
            // Rounds the column count up when the width is not an exact multiple; 1920 / 360 = 5,
            // but 5 < 5.33, so 6 columns.
            if (columnCount < ((double)display.getWidth() / thumbnailSize)) {
                columnCount++;
            }
            // Shrinks each cell so the columns fill the width: 1920 / 6 = 320 pixels. On 1080×1920
            // the result stays at 3 columns of 360.
            thumbnailSize = display.getWidth() / columnCount;

            // use this setting to improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView
            recyclerView.setHasFixedSize(true);


            switch (layoutType) {
                case 0:    // List layout.
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:    // Grid layout with columnCount columns.
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:   // List layout.
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            // specify an adapter
            adapter = new ThumbnailAdapter(this, thumbnailSize, this);

            if (layoutType == 1) {
                // Spacing is added only in grid mode, after the layout manager and before the
                // adapter is attached.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
            }

            recyclerView.setAdapter(adapter);
        }

        // Initialize ads.
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);

        // Ads load into contentAdLayout when the activity is created.
        AdHelper.loadAd(this, adLayout);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // Initialize ads.
        LinearLayout layout = findViewById(R.id.contentAdLayout);
        // Reloads the ad into the same container when the superclass signals a delayed load.
        AdHelper.loadAd(this, layout);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(wallpaperReceiver);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2:
                // If the request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pendingPosition);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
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
        setContentView(R.layout.photo_index_main);
    }


}
