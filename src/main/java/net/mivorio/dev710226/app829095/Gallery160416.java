/*
 * Shows a grid of photo thumbnails drawn from bundled assets, and lets the user open a photo, set
 * it as wallpaper or share it. PhotoAdapter binds one thumbnail per entry of an index string
 * array. Its holders report taps to onItemClick, which opens a detail activity with the position.
 * They also build a long-press menu whose item id is that same position. onContextItemSelected
 * checks storage permission, or resumes after onRequestPermissionsResult, before setAsWallpaper
 * copies the asset out and hands it to the system. A receiver registered in onCreate and
 * unregistered in onDestroy shows a success toast when wallpaperPending is set.
 */
package net.mivorio.dev710226.app829095;

import android.Manifest;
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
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

/**
 * Implements ItemClickListener so the adapter's holders can pass taps straight back to this
 * activity.
 */
public class  Gallery160416 extends MivorioActivity implements ItemClickListener {
    int colorScheme = -1;
    /**
     * Read once when the class loads; it gates the wallpaper menu entry, the context-menu listener
     * in ThumbnailHolder and setAsWallpaper itself.
     */
    private static boolean allowWallpaper = !BuildFlags.isWallpaperDisabled();
    private static boolean allowShare = true;
    private int savedPosition = -1;
    /**
     * Keeps the chosen position while a permission request is in flight, so
     * onRequestPermissionsResult can resume with it.
     */
    private int selectedPosition;
    /**
     * Set just before a direct WallpaperManager call and cleared on failure; WallpaperReceiver
     * shows its toast only while this is true.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Both values are computed from the display size in onCreate before the adapter is built;
     * layoutType 1 picks the grid, any other value a single list.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    private int layoutType = 1;

    protected RecyclerView.LayoutManager layoutManager;

    @Override
    public final void onItemClick(int position) {
        // The detail activity is looked up by name at runtime; if that class cannot be loaded, the
        // tap is silently ignored.
        try {
            Class<?> clazz = Class.forName("net.mivorio.dev710226.app829095.Gallery160416_Content");
            Intent intent = new Intent(this, clazz);
            // CLEAR_TOP lets an already running detail activity in this task be brought forward
            // instead of stacking another; the position travels in the index_position extra.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            IntentLauncher.start(this, intent);
        }
        catch (ClassNotFoundException ignored) { }
    }

    private Uri copyAssetToPictures(int position, boolean forWallpaper) {
        String photoPath = getPhotoPath(position);
        Uri pathUri = photoPath != "" ? Uri.parse(photoPath) : null;
        if (pathUri != null) {
            String name = pathUri.getLastPathSegment();
            // The extension is taken from the last dot and defaults to ".jpg"; for a wallpaper
            // copy, an asset named beach.png becomes wallpaper.png.
            String extension = name.contains(".") ? name.substring(name.lastIndexOf(".")) : ".jpg";
            if (forWallpaper) {
                if (name != null && !"".equals(name) && name.contains(".")) {
                    extension = name.substring(name.lastIndexOf("."));
                    name = "wallpaper";
                } else {
                    name = "wallpaper";
                    extension = ".jpg";
                }
            } else if (name == null || "".equals(name)) {
                name = "image";
                extension = ".jpg";
            }

            // Save to the app specific photos directory.
            File photos;
            // From FROYO on the public Pictures path comes from the platform; older builds
            // assemble the same Pictures subfolder under external storage by hand.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                photos = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        File.separator + "Example Gallery");
            } else {
                photos = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" +
                        File.separator + "Example Gallery");
            }
            // Creates the target folder on first use.
            if (!photos.exists()) {
                photos.mkdirs();
            }
            String path = photos.getAbsolutePath();

            if (path != null) {
                path = uniqueFileUri(path, name, extension);
            }
            pathUri = path != null ? Uri.parse(path) : null;

            File fdest = (pathUri != null ? new File(pathUri.getPath()) : null);
            if (fdest != null) {
                try {
                    AssetFileDescriptor fd = getResources().getAssets().openFd(photoPath);
                    copyStream(fd, fdest);
                    // Scan the new media.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, pathUri);
                    sendBroadcast(intent);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A partial copy is removed so it does not linger in Pictures.
                    fdest.delete();
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }


            return pathUri;
        }
        return null;
    }

    private static String uniqueFileUri(String path, String name, String extension) {
        File fp = new File(path, name + extension);

        int num = 0;
        while (fp.exists()) {
            ++num;
            fp = new File(path, name + num + extension);
        }

        return "file://" + path + File.separator + name + (num > 0 ? num : "") + extension;
    }

    /**
     * Copies in 8 KB chunks through buffered streams; any IOException is logged and rethrown so
     * the caller can delete the partial file and warn the user.
     */
    private static void copyStream(AssetFileDescriptor infd, File outfile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(infd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outfile));
            int bytesRead;
            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        }
        finally {
            // Both streams are closed in finally whether or not the copy succeeded.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }
            catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    /**
     * Returns "" for an empty array entry, which callers treat as "no photo"; otherwise the
     * asset-relative path under the gallery folder. i must be a valid index into the array.
     */
    private String getPhotoPath(int i) {
        int itemArrayId = R.array.Gallery160416_photo_files;
        String[] pathNames = getResources().getStringArray(itemArrayId);
        return !"".equals(pathNames[i]) ? "Gallery160416/gallery_829095_710226_160416/" + pathNames[i] : "";
    }

    /**
     * Takes one of two routes. On builds before GINGERBREAD without chooser support, it streams
     * the asset straight into WallpaperManager. Otherwise it copies the asset to Pictures, finds
     * or creates its media-store row and offers a "set as" chooser. If no activity handles that
     * chooser, it uses the helper's fallback or the direct WallpaperManager route.
     */
    private void setAsWallpaper(int position) {
        if (allowWallpaper) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserSupported()) {
                // Set the wallpaper directly from the asset.
                String path = getPhotoPath(position);
                if (path != "") {
                    try {
                        // The flag is raised before setStream, so the WALLPAPER_CHANGED broadcast
                        // it causes finds the flag already set.
                        wallpaperPending = true;
                        InputStream stream = getResources().getAssets().open(path);
                        try {
                            WallpaperManager.getInstance(this).setStream(stream);
                        } finally {
                            stream.close();
                        }
                        getActivityTitleForAnalytics();
                    }
                    catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                // Returning here keeps the legacy route from also running the copy-and-chooser
                // route below.
                return;
            }
            String path = getPhotoPath(position);
            if (path != "") {
                Uri fileUri = copyAssetToPictures(position, true);
                File file = new File(fileUri.getPath());
                String realPath = file.getAbsolutePath();

                Uri uri = null;
                // Looks for an existing media-store row whose DATA column equals the copy's
                // absolute path; a match with _ID 42 yields the content Uri .../images/media/42.
                Cursor cursor = getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media._ID},
                        MediaStore.Images.Media.DATA + "=? ",
                        new String[]{realPath},
                        null );
                if (cursor != null && cursor.moveToFirst()) {
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                }
                else if (file.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, realPath);
                    uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
                if (cursor != null) {
                    cursor.close();
                }

                if (uri != null) {
                    try {
                        // ACTION_ATTACH_DATA with an image type lets the user pick a "set as"
                        // target; the grant flags let that app open the content Uri.
                        Intent setAs = new Intent(Intent.ACTION_ATTACH_DATA);
                        setAs.setDataAndType(uri, "image/*");
                        setAs.putExtra("mimeType", "image/*");
                        setAs.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooser = Intent.createChooser(setAs, getString(R.string.set_as_chooser_title));
                        // NEW_TASK is added to the chooser intent before it is started.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        startActivity(chooser);
                    }
                    catch (ActivityNotFoundException ex) {
                        // Reached when no activity can take the chooser; the helper's fallback is
                        // preferred, otherwise the asset is written directly as in the legacy
                        // route.
                        if (WallpaperHelper.hasFallback()) {
                            WallpaperHelper.showFallback(this);
                        }
                        else {
                            try {
                                if (path != "") {
                                    try {
                                        wallpaperPending = true;
                                        InputStream stream = getResources().getAssets().open(path);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(stream);
                                        } finally {
                                            stream.close();
                                        }
                                        getActivityTitleForAnalytics();
                                    }
                                    catch (IOException e) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                            catch (NullPointerException ignored) {
                            }
                        }
                    }
                }
            }
        }
    }

    PhotoAdapter adapter;

    int permissionRequestCode;

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Code 2 is the value the wallpaper menu stores in permissionRequestCode. Only a grant of
        // the first permission resumes setAsWallpaper; a denial does nothing, and any other code
        // goes to the superclass.
        switch (requestCode) {
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;

            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(selectedPosition);
                }
                break;
        }
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery160416_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // The parent screen counts as reachable only when the theme helper reports the "material"
        // theme.
        return activityHelper.usesTheme(this, "material");
    }

    protected RecyclerView recyclerView;

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        boolean consumed = false;
        if (position != -1) {
            switch (item.getGroupId()) {
                case 1: // Wallpaper
                    consumed = true;
                    if (allowWallpaper) {
                        // Must match the case handled in onRequestPermissionsResult so the grant
                        // result leads back to setAsWallpaper.
                        permissionRequestCode = 2;
                        selectedPosition = position;

                        // The image is saved to external storage before it is set as wallpaper,
                        // so the write permission is needed.
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            // Storage permission has not been granted. Request it.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // One listener serves both buttons; only the positive button
                                // triggers the request, so cancel just closes the dialog.
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery160416.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        permissionRequestCode);
                                                break;
                                        }
                                    }
                                };
                                String message = getString(R.string.file_save_permission_request);
                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                builder.setMessage(message)
                                        .setPositiveButton(android.R.string.ok, listener)
                                        .setNegativeButton(android.R.string.cancel, listener)
                                        .create().show();
                            }
                            else {
                                // Storage permission has not been granted before. Request it.
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                            }
                        }
                        else {
                            // The file permission has already been granted. Proceed to the wallpaper method.
                            setAsWallpaper(selectedPosition);
                        }
                    }
                    break;

                case 2: // Nothing to do for this group.
                    consumed = true;
                    break;

                case 3: // Share
                    consumed = true;
                    if (allowShare) {
                        Intent intent = createShareIntent(position);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(item);
            }
        }
        // Returns true once a known group was handled; otherwise the superclass decides.
        return consumed || super.onContextItemSelected(item);
    }

    private Intent createShareIntent(int position) {
        Intent shareIntent = null;
        if (allowShare) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("image/jpeg");
            String path = getPhotoPath(position);
            if (path != "") {
                Uri uri = Uri.parse("content://net.mivorio.dev710226.app829095.provider.FileAssetProvider/" + path);
                sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
            }
        }
        return shareIntent;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdHelper.loadAd(this, contentAdLayout);
    }

    @Override
    protected void setContentView() {
        // The layout must supply the recycler and contentAdLayout views that onCreate looks up.
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // this activity.
        registerReceiver(wallpaperReceiver, intentFilter);

        // -1 means the colour scheme is not resolved yet, so the theme helper is asked only once.
        if (colorScheme == -1) {
            colorScheme = ThemeHelper.getColorScheme(this);
        }

        setToolbarTitle(R.string.Gallery160416_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            final Display display = wm.getDefaultDisplay();
            // Starts from a third of the shorter screen side, rounds the column count up, then
            // fills the width exactly. For a 1000x1800 display: min(333, 600) = 333, 1000/333 = 3,
            // 3 < 3.003 so 4 columns, then a size of 1000/4 = 250.
            thumbnailSize = Math.min(display.getWidth()/3, display.getHeight()/3);
            columnCount = display.getWidth() / thumbnailSize;
            if (columnCount < (double) display.getWidth()/thumbnailSize)
                columnCount++;
            thumbnailSize = display.getWidth()/columnCount;

            recyclerView.setHasFixedSize(true);
            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);

            adapter = new PhotoAdapter(this, thumbnailSize, this);
            // Spacing is added only in grid mode, where the 4.0f gap separates the columns.
            if (layoutType == 1)
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
            recyclerView.setAdapter(adapter);
        }

        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdHelper.loadAd(this, contentAdLayout);
    }

    /**
     * One theme helper is shared by every instance and used by isParentReachable.
     */
    private static MivorioActivity.ThemeHelper activityHelper = new MivorioActivity.ThemeHelper();

    /**
     * Serves one thumbnail per entry of the index array, sized square to the value the activity
     * computed. Taps and long presses go through ThumbnailHolder, which passes adapter positions
     * on.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private ImageCache imageCache = null;
        private final LayoutInflater inflater;
        private ItemClickListener clickListener;
        private int thumbnailSize;
        String[] photoNames;
        Resources resources;

        /**
         * Thumbnails come from this index array, while wallpaper and share read the photo_files
         * array. The same position indexes both.
         */
        int photoArrayId = R.array.Gallery160416_photo_index_files;

        public static final class ThumbnailHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private ItemClickListener itemClickListener;

            /**
             * The context-menu listener is attached only when at least one menu action is enabled.
             * The thumbnail gets square LinearLayout params of the given size.
             */
            public ThumbnailHolder(View itemView, int thumbnailSize, ItemClickListener itemClickListener) {
                super(itemView);
                this.itemClickListener = itemClickListener;
                itemView.setOnClickListener(this);

                if (allowWallpaper || allowShare) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View v) {
                if(itemClickListener != null) {
                    itemClickListener.onItemClick(this.getAdapterPosition());
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
            {
                // Each entry's item id is the holder's adapter position, and groups 1 and 3 match
                // the wallpaper and share cases in onContextItemSelected.
                int position = this.getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (allowWallpaper) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (allowShare) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }

        public PhotoAdapter(Context context, int thumbnailSize, ItemClickListener itemClickListener) {
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            photoNames = resources.getStringArray(photoArrayId);
            this.thumbnailSize = thumbnailSize;
            clickListener = itemClickListener;
        }

        @Override
        public final int getItemCount() {
            return photoNames.length;
        }

        @Override public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailHolder itemHolder = (ThumbnailHolder) holder;
            if (itemHolder != null && itemHolder.thumbnail != null) {
                String itemName = "Gallery160416/gallery_829095_710226_160416/" + photoNames[position];
                ImageLoadTask imageLoadTask = new ImageLoadTask(itemHolder.thumbnail, itemName);
                // The view is tagged with the asset name before the cache lookup. A drawable
                // returned at once is shown and the tag cleared; otherwise the tag stays and the
                // ImageLoadTask handed to the cache holds the view and name.
                itemHolder.thumbnail.setTag(itemName);
                BitmapDrawable drawable = imageCache.getBitmap(itemName, imageLoadTask);
                if (drawable != null) {
                    itemHolder.thumbnail.setImageDrawable(drawable);
                    itemHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without attaching to the parent, which RecyclerView requires; the holder
            // then applies the thumbnail size.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(view, thumbnailSize, this.clickListener);
        }
    }

    /**
     * An inner class, so it can read and clear the activity's wallpaperPending. A change made
     * through the chooser never sets the flag and so shows no toast here.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The parent class names come from a resource string array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }
}
