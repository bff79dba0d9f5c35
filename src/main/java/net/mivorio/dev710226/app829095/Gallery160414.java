/*
 * Shows the app's bundled asset photos as a grid of square thumbnails and lets the user open,
 * share or set one as wallpaper. A tap sends the grid position to a separate detail activity that
 * is looked up by name. A long press opens a context menu: the item id holds the position and the
 * group id the action, and onContextItemSelected reads both back. Setting a wallpaper may first
 * need the storage permission, so the position waits in pendingPosition until
 * onRequestPermissionsResult. The photo is then copied to public Pictures storage, looked up or
 * added in MediaStore, and offered to a "Set as" chooser, with a direct WallpaperManager write as
 * the fallback. A receiver registered in onCreate and removed in onDestroy shows a success toast
 * only while wallpaperSetPending is set.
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
import android.content.res.AssetManager;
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

public class Gallery160414 extends MivorioActivity implements ItemClickListener {

	PhotoAdapter photoAdapter;
	/**
	 * Set to 2 before the rationale dialog is shown; the dialog's OK button passes this field as
	 * the request code, which onRequestPermissionsResult matches as case 2.
	 */
	int requestCode;
	/**
	 * -1 means "not loaded yet"; onCreate fills it from ThemeHelper only in that case.
	 */
	int colorScheme = -1;
	
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	
	private int unusedIndex = -1;
    /**
     * Set just before a direct WallpaperManager.setStream call and cleared on IOException or by
     * WallpaperReceiver, so the success toast only follows wallpaper changes started on that path.
     */
    private boolean wallpaperSetPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Both values are filled in onCreate: columnWidth becomes the square thumbnail size and
     * spanCount the number of grid columns.
     */
    private int columnWidth = 0;
	private int spanCount = 0;
	/**
	 * onCreate also adds grid spacing only in mode 1.
	 */
	private int layoutMode = 1; // 0 for LinearLayout, 1 for GridLayout
	private final static boolean shareEnabled = true;
	/**
	 * Evaluated once when the class loads; it gates the context menu entry, the holder's context
	 * menu registration and every branch of setAsWallpaper.
	 */
	private final static boolean wallpaperEnabled = !BuildFlags.isWallpaperDisabled();
    /**
     * Keeps the chosen grid position across the asynchronous permission request so the wallpaper
     * flow can resume on the same photo.
     */
    private int pendingPosition;

    private Uri exportPhotoToGallery(int index, boolean forWallpaper) {
        String photoPath = getPhotoPath(index);
        if (photoPath != "") {
            Uri assetUri = Uri.parse(photoPath);
            if (assetUri != null) {
                File dstFile = null;
                String assetFileName = assetUri.getLastPathSegment();
                // The extension keeps its dot and is taken after the last dot, e.g. "beach.png"
                // gives ".png"; a name without a dot gets ".jpg".
                String fileExtension = assetFileName.contains(".") ? assetFileName.substring(assetFileName.lastIndexOf(".")) : ".jpg";
                String fileName = "image";
                // For a wallpaper the base name is fixed, so "beach.png" is saved as
                // "wallpaper.png" (or "wallpaper1.png" and so on if that exists).
                if (forWallpaper) {
                    if (assetFileName != null && !"".equals(assetFileName) && assetFileName.contains(".")) {
                        fileExtension = assetFileName.substring(assetFileName.lastIndexOf("."));
                    } else {
                        fileExtension = ".jpg";
                    }
                    fileName = "wallpaper";
                } else {
                    if (assetFileName != null && !"".equals(assetFileName)) {
                        fileName = assetFileName;
                    } else {
                        fileExtension = ".jpg";
                    }
                }
                File targetDir;
                // getExternalStoragePublicDirectory exists from API 8; older versions build the
                // same Pictures path by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    targetDir = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "Sample Studio");
                } else {
                    targetDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Sample Studio");
                }
                // Creates the whole directory chain on the first export.
                if (!targetDir.exists()) {
                    targetDir.mkdirs();
                }
                String uniqueFileName = null;
                String dstDirPath = targetDir.getAbsolutePath();
                if (dstDirPath != null) {
                    uniqueFileName = findUniqueFilePath(dstDirPath, fileName, fileExtension);
                }
                Uri dstUri = null;
                if (uniqueFileName != null) {
                    dstUri = Uri.parse(uniqueFileName);
                    if (dstUri != null) {
                        dstFile = new File(dstUri.getPath());
                    }
                }
                if (dstFile != null) {
                    AssetManager assetManager = getResources().getAssets();
                    try {
                        // AssetManager.openFd only works for assets stored uncompressed in the
                        // package; otherwise it throws an IOException subclass, which the catch
                        // below handles.
                        AssetFileDescriptor afd = assetManager.openFd(photoPath);
                        copyAssetToFile(afd, dstFile);
                        // The scan broadcast asks MediaStore to index the new file; setAsWallpaper
                        // later looks the file up there by path.
                        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, dstUri);
                        sendBroadcast(scanFileIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        dstFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return dstUri;
            }
        }
        return null;
    }

    private static String findUniqueFilePath(String directoryPath, String fileName, String fileExtension) {
        String uid = "";
        int uidCounter = 0;
        File uniqueFile = new File(directoryPath, fileName + uid + fileExtension);
        while (uniqueFile.exists()) {
            uid = "" + ++uidCounter;
            uniqueFile = new File(directoryPath, fileName + uid + fileExtension);
        }
        String filePrefix = "file://";
        return filePrefix + directoryPath + File.separator + fileName + uid + fileExtension;
    }

    /**
     * Streams the asset into dstFile in 8 KB chunks. An IOException from reading, writing or
     * closing is logged and rethrown, so the caller's catch can delete the file.
     */
    private static void copyAssetToFile(AssetFileDescriptor sourceFd, File dstFile) throws IOException {
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            byte[] buffer = new byte[8192];
            int read;
            bis = new BufferedInputStream(sourceFd.createInputStream());
            bos = new BufferedOutputStream((new FileOutputStream(dstFile)));
            while ((read = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (bis != null) {
                    bis.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Receives ACTION_WALLPAPER_CHANGED while the activity is registered. The toast appears only
     * while a direct set is pending, and clearing the flag gives at most one toast per setStream
     * call.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {

        private WallpaperReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    @Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}


	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}


	/**
	 * Fixed label reported to analytics for this screen; the title below comes from the activity
	 * title string.
	 */
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}
	 
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery160414_activity_title);
	}


    /**
     * Maps a position to an asset path by indexing R.array.Gallery160414_photo_files; an empty
     * entry yields "". An index outside the array throws ArrayIndexOutOfBoundsException.
     * Thumbnails come from a different array, so a grid position picks the entry at the same index
     * here.
     */
    private String getPhotoPath(int index) {
		String[] fileNamesArray = getResources().getStringArray(R.array.Gallery160414_photo_files);
		String photoPath = "";
		if (!"".equals(fileNamesArray[index])) {
			photoPath = "Gallery160414/gallery_829095_710226_160414/" + fileNamesArray[index];
		}
		return photoPath;
	}
	

	/**
	 * onCreateContextMenu stores the adapter position as the item id and the action as the group
	 * id: 1 is wallpaper and 3 is share. A position of -1, meaning the item left the adapter, is
	 * handed to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int position = item.getItemId();
		if (position == -1) {
			return super.onContextItemSelected(item);
		}
		switch (item.getGroupId()) {
		// Without the storage permission, this asks for it either through a rationale dialog or
		// directly, then returns. onRequestPermissionsResult resumes with pendingPosition. With
		// the permission already granted, the wallpaper is set at once.
		case 1:
			if (wallpaperEnabled) {
	            requestCode = 2;
	            pendingPosition = position;
	            int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
	                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

	                    String message = getString(R.string.file_save_permission_request);
	                    DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {

	                        @Override
	                        public void onClick(DialogInterface dialogInterface, int which) {
	                            switch (which) {
	                                case DialogInterface.BUTTON_POSITIVE: {
	                                    ActivityCompat.requestPermissions(Gallery160414.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
	                                }
	                                break;
	                                // Cancel closes the dialog without a request, so nothing
	                                // further happens for this item.
	                                case DialogInterface.BUTTON_NEGATIVE: {
	                        	    }
	                                break;
	                            }
	                        }
	                    }; 
	                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	                    AlertDialog permissionDialog = builder.setMessage(message)
	                            .setPositiveButton(android.R.string.ok, buttonListener)
	                            .setNegativeButton(android.R.string.cancel, buttonListener).create();
	                    permissionDialog.show();
	                } else {
	                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
	                }
	            	return true;
	            }
	            setAsWallpaper(pendingPosition);
			}
			break;
		case 3: //Share
            if (shareEnabled) {
    			Intent shareIntent = null;
            	if (shareEnabled) {
    				Intent sendIntent = new Intent(Intent.ACTION_SEND);
    				sendIntent.setType("image/jpeg");
        			String photoPath = getPhotoPath(position);
    				if (photoPath != "") {
        		    	Uri photoUri = Uri.parse("content://net.mivorio.dev710226.app829095.provider.FileAssetProvider/" + photoPath);
        		    	sendIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
        		    	shareIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
        			}
    			}
    			if (shareIntent != null) {
    	    		startActivity(shareIntent);
    			}
            }
			break;
		// No entry in onCreateContextMenu uses group 2; such an item is consumed with no action.
		case 2:
			break;
		default:
			return super.onContextItemSelected(item);
		}
		return true;
	}


    /**
     * On Gingerbread or later, or when WallpaperHelper reports chooser support, this exports the
     * photo, gets a MediaStore content Uri for it and opens a "Set as" chooser. If no activity can
     * handle the chooser, WallpaperHelper's fallback is used, or else the asset is written
     * straight to WallpaperManager. Older systems without chooser support take that direct path at
     * once.
     */
    private void setAsWallpaper(int position) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.isChooserSupported()) {
            if (wallpaperEnabled) {
                Intent intent = null;
                Uri imageUri;
                Uri fileUri;
                File imageFile;
                String imagePath;
                ContentResolver cr;
                Cursor imageCursor;
                String photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    // wallpaperEnabled is true inside this branch, so the export always uses the
                    // "wallpaper" file name.
                    fileUri = exportPhotoToGallery(position, wallpaperEnabled);
                    imageFile = new File(fileUri.getPath());
                    imagePath = imageFile.getAbsolutePath();
                    cr = getContentResolver();

                    String[] projection = { MediaStore.Images.Media._ID };
                    String where = MediaStore.Images.Media.DATA + "=? ";
                    String[] selectionArgs = new String[] { imagePath };
                    // Looks for an existing MediaStore row whose DATA column equals the exported
                    // path. The scan started by the export runs asynchronously, so the row may not
                    // exist yet.
                    imageCursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, where, selectionArgs, null);
                    if (imageCursor != null && imageCursor.moveToFirst()) {
                        // Set up the projection to get the unique ID of the media,
                        // based on the column containing the ID.
                        String mediaIDColumnName = MediaStore.Images.ImageColumns._ID;
                        int mediaIdColumnIndex = imageCursor.getColumnIndex(mediaIDColumnName);
                        int mediaId = imageCursor.getInt(mediaIdColumnIndex);
                        imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(mediaId));
                    } else if (imageFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, imagePath);
                        imageUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    } else {
                        imageUri = null;
                    }
                    if (imageCursor != null) {
                        imageCursor.close();
                    }

                    if (imageUri != null) {
                        // ACTION_ATTACH_DATA with the content Uri, plus read and write grants,
                        // lets the chosen app (such as a wallpaper or contact picker) use the
                        // image.
                        intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(imageUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        try {
                            startActivity(chooserIntent);
                        } catch (ActivityNotFoundException ex) {
                            // Reached when no activity can handle the chooser.
                            if (WallpaperHelper.hasFallback()) {
                                WallpaperHelper.showFallback(this);
                            } else {
                                try {
                                    if (photoPath != "") {
                                        try {
                                            // Schedule the wall paper to be set
                                            wallpaperSetPending = true;
                                            // The pending flag is already set when setStream
                                            // triggers the change broadcast, so the receiver shows
                                            // the success toast; a failure clears it so an
                                            // unrelated later change gives no toast.
                                            AssetManager assetManager = getResources().getAssets();
                                            InputStream ims = assetManager.open(photoPath);
                                            WallpaperManager wm = WallpaperManager.getInstance(this);
                                            try {
                                                wm.setStream(ims);
                                            } finally {
                                                ims.close();
                                            }
                                            getActivityTitleForAnalytics();
                                        } catch (IOException e) {
                                            wallpaperSetPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException npex) {
                                    // We should never get here
                                }
                            }

                        }
                    }
                }
            }
        } else if (wallpaperEnabled) {
            // Same direct write as the fallback above, without export, MediaStore or permission
            // use.
            String photoPath = getPhotoPath(position);
            if (photoPath != "") {
                try {
                    // Schedule the wall paper to be set
                    wallpaperSetPending = true;
                    AssetManager assetManager = getResources().getAssets();
                    InputStream ims = assetManager.open(photoPath);
                    WallpaperManager wm = WallpaperManager.getInstance(this);
                    try {
                        wm.setStream(ims);
                    } finally {
                        ims.close();
                    }
                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    wallpaperSetPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
	}


	/**
	 * The receiver is registered first so it is active for the whole lifetime that ends with the
	 * unregister in onDestroy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Register for notifications on wallpaper changed
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

		if (colorScheme == -1) {
			colorScheme = ThemeHelper.getColorScheme(this);
		}
		setToolbarTitle(R.string.Gallery160414_activity_title);
		recyclerView = findViewById(R.id.recycler);
		if (recyclerView != null) {
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// Columns are at most a third of the shorter side, and the count is rounded up to fill
			// the width. At 1080x720: min(360,240)=240, 1080/240=4, 4<4.5 gives 5 columns, and the
			// width becomes 1080/5=216. At 1080x1920: 360, 3 columns, width stays 360.
			columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			spanCount = display.getWidth() / columnWidth;
			if (spanCount < (double) display.getWidth() / columnWidth) {
				++spanCount;
			}
			columnWidth = display.getWidth() / spanCount;
			recyclerView.setHasFixedSize(true);
			switch (layoutMode) {
            case 1:
				layoutManager = new GridLayoutManager(this, spanCount);
                break;
			case 0:
			default:
				layoutManager = new LinearLayoutManager(this);
				break;
			}
			recyclerView.setLayoutManager(layoutManager);
			// The adapter gets the final column width as the square thumbnail size and this
			// activity as the click listener.
			photoAdapter = new PhotoAdapter(this, columnWidth, this);
			if (layoutMode == 1) {
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4f));
			}
			recyclerView.setAdapter(photoAdapter);
		}

		// The ad container is loaded here and again from onDelayedAdLoad.
		AdHelper.loadAd(this, findViewById(R.id.contentAdLayout));
	}
	
    /**
     * Code 2 comes from both the direct request and the dialog path. A grant resumes with the
     * stored position. A denial, or an empty result array from a cancelled request, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pendingPosition);
                }
            }
            break;
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
            break;
        }
    }

    @Override
	public void onBackPressed() {
		super.onBackPressed();
	}


	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

        // Pairs with the registration in onCreate so the receiver doesn't outlive the activity.
        unregisterReceiver(wallpaperReceiver);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}
	
	/**
	 * One static ThemeHelper is shared by all instances; the parent screen counts as reachable
	 * only under the "material" theme.
	 */
	private static MivorioActivity.ThemeHelper parentChecker = new MivorioActivity.ThemeHelper();
	@Override
	protected boolean isParentReachable() {
		return parentChecker.usesTheme(this, "material");
	}
	
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}


	// Nested classes
    public static final class PhotoAdapter extends RecyclerView.Adapter {

    	private final LayoutInflater inflater;
    	private ImageCache imageCache = null;
		String[] photoFiles;
    	Resources resources;
    	/**
    	 * The thumbnail list; its length is the item count, and each entry is joined to the asset
    	 * folder to form the cache key.
    	 */
    	int arrayResId = R.array.Gallery160414_photo_index_files ;
        /**
         * Width and height in pixels for each thumbnail, from onCreate's column width.
         */
        private int thumbSize;
        private ItemClickListener clickListener;

    	public PhotoAdapter(Context context, int size, ItemClickListener listener) {
			inflater = LayoutInflater.from(context);
			imageCache = ImageCache.getInstance(context);
    		resources = context.getResources();
			photoFiles = resources.getStringArray(arrayResId);
			thumbSize = size;
            clickListener = listener;
    	}


	    @Override
	    public int getItemCount() {
	        return photoFiles.length;
	    }
	    
	    /**
	     * The asset path doubles as the memory cache key. The tag is set before the lookup and
	     * cleared only on a hit, so a recycled view still waiting for an image carries the key of
	     * its latest binding.
	     */
	    @Override
	    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
	    	PhotoViewHolder photoViewHolder = (PhotoViewHolder)holder;
			if (photoViewHolder == null || photoViewHolder.thumbnail == null) {
				return;
			}
	    	String memoryCacheKey = "Gallery160414/gallery_829095_710226_160414/" + photoFiles[position];
	    	ImageLoadTask task = new ImageLoadTask(photoViewHolder.thumbnail, memoryCacheKey);
	    	photoViewHolder.thumbnail.setTag(memoryCacheKey);
	    	BitmapDrawable cachedBitmapDrawable = imageCache.getBitmap(memoryCacheKey, task);
	    	if (cachedBitmapDrawable != null) {
	    		photoViewHolder.thumbnail.setImageDrawable(cachedBitmapDrawable);
	    		photoViewHolder.thumbnail.setTag(null);
	    	}
	    }
        
	    /**
	     * Each holder inflates its own grid entry and gets the thumbnail size and click listener
	     * that the adapter was built with.
	     */
	    @Override
	    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	        Context context = parent.getContext();
	        LayoutInflater inflater = LayoutInflater.from(context);
	        View entryView = inflater.inflate(R.layout.index_grid_entry, parent, false);
	        return new PhotoViewHolder(entryView, thumbSize, clickListener);
	    }

	    /**
	     * Turns taps into listener.onItemClick(position) and long presses into the wallpaper and
	     * share context menu.
	     */
	    public static final class PhotoViewHolder extends RecyclerView.ViewHolder
	    	implements View.OnClickListener, View.OnCreateContextMenuListener {
	    	
	    	private ItemClickListener listener;
	        ImageView thumbnail = null;

	        public PhotoViewHolder(View itemView, int photoSize, ItemClickListener clickListener) {
	            super(itemView);
	            listener = clickListener;
	            itemView.setOnClickListener(this);
	            // shareEnabled is a constant true, so every holder registers for the context menu.
	            if (wallpaperEnabled || shareEnabled) {
	            	itemView.setOnCreateContextMenuListener(this);
	            }
	            thumbnail = itemView.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					// Forces each thumbnail to a square of the computed column width.
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(photoSize, photoSize));
				}
	        }

			@Override
			public void onClick(View view) {
				if (listener != null) {
					// This can be -1 if the item is no longer in the adapter; it is passed to
					// onItemClick unchanged.
					int position = getAdapterPosition();
					listener.onItemClick(position);
				}
			}

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				// The position is captured when the menu opens and travels as the item id; the
				// group ids 1 and 3 are the values onContextItemSelected switches on.
				int position = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (wallpaperEnabled) {
					menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				}
				if (shareEnabled) {
					menu.add(3, position, 0, R.string.photo_context_menu_share);
				}
			}
	    }
	}


	@Override
	protected void onPause() {
    	super.onPause();
	}


	/**
	 * Resolves the detail activity by name at runtime. If that class isn't present, the tap is
	 * ignored. Otherwise the position goes in as "index_position" with CLEAR_TOP, so an existing
	 * detail instance above this one is reused instead of stacked.
	 */
	@Override
	public void onItemClick(int index_position) {
		try {
			Class<?> detailClass = Class.forName("net.mivorio.dev710226.app829095.Gallery160414_Content");
			Intent intent = new Intent(this, detailClass);
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        intent.putExtra("index_position", index_position);
	        IntentLauncher.start(this, intent);
		} catch (ClassNotFoundException e) {
			// Detail activity is not available.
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
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Reloads the ad into the same container once the superclass handles the delayed load.
	 */
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdHelper.loadAd(this, findViewById(R.id.contentAdLayout));
	}
}
