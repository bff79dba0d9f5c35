/*
 * Shows a swipeable pager of photos bundled as assets, one PhotoViewerFragment per entry of three
 * parallel string arrays (file names, titles, captions). Caption visibility is a single
 * activity-wide flag, captionsVisible, which is saved and restored under "CaptionState" and pushed
 * to live fragments on scroll, on page selection and when the options menu toggles it. The context
 * and options menus offer sharing, a chooser over a content URI into the asset provider, and
 * setting the photo as wallpaper. The wallpaper action first goes through the write-storage
 * permission check, then either streams the asset to WallpaperManager or copies it into the public
 * pictures folder, registers it with MediaStore and hands it to an attach-data chooser. A receiver
 * registered in onCreate and unregistered in onDestroy hears wallpaper-changed broadcasts and
 * shows a success toast only when the direct path has set wallpaperPending.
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
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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

public class Gallery160415_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**
     * Request code sent with the storage permission request; onRequestPermissionsResult matches
     * the literal 2, so the two values must stay equal.
     */
    private static int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 2;

    int pageIndex = -1;

    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;

    /**
     * Set by checkStoragePermission before any request, so the rationale dialog's OK button asks
     * with the same code that onRequestPermissionsResult expects.
     */
    private int permissionRequestCode;

    /**
     * When true, onCreate opens the pager at the "index_position" extra of the launching intent.
     */
    private boolean useIntentIndex = true;
	/**
	 * Read once when the activity is constructed; it gates the wallpaper menu entries and both
	 * paths in setAsWallpaper.
	 */
	private boolean wallpaperEnabled = !BuildFlags.isWallpaperDisabled();
	private boolean shareEnabled = true;
	/**
	 * Caption state used when nothing was saved; when false, onCreateOptionsMenu removes the
	 * captions toggle.
	 */
	private boolean captionsDefault = true;

    /**
     * Shared by all instances; isParentReachable asks it whether the "material" theme is in use.
     */
    private static MivorioActivity.ThemeHelper helper = new MivorioActivity.ThemeHelper();

	/**
	 * Final so the same instance that onCreate registers is the one onDestroy unregisters.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
	/**
	 * Raised only just before a direct WallpaperManager.setStream call, so the success toast
	 * appears for this app's own change; it is lowered on IOException or once the toast is shown.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Field initializers run in textual order, so captionsDefault is already set when this copies
	 * it; onCreate then overwrites it from saved state.
	 */
	private boolean captionsVisible = captionsDefault;

    /**
     * Stays null until onCreate fetches the shared cache, which every fragment built by getItem
     * receives.
     */
    private ImageCache imageCache = null;

    /**
     * Builds one PhotoViewerFragment per photo and tracks the live fragments by position with weak
     * references. This lets the captions toggle reach pages the pager still holds without keeping
     * destroyed fragments alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keys are never removed; destroyItem only clears the reference, so a lookup can return a
         * reference whose get() is null.
         */
        Map<Integer, WeakReference<Fragment> > fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
		    super(fm);
	    }

        @Override
        public final Fragment getItem(int position) {
            // Stays null, and is returned as null, when resources or any of the arrays are
            // unavailable.
            Fragment fragment = null;

            final Resources resources = getResources();
			if (resources != null) {
                final String[] photoFileNames = resources
                        .getStringArray(R.array.Gallery160415_photo_files);
                final String[] photoTitles = resources.getStringArray(R.array.Gallery160415_photo_titles);
                final String[] photoCaptions = resources
                        .getStringArray(R.array.Gallery160415_photo_captions);

				// All three arrays are read at the same position, so titles and captions need at
				// least as many entries as the file-name array, whose length is what getCount
				// reports.
				if (photoFileNames != null && photoTitles != null && photoCaptions != null) {
					// The asset folder prefix matches the one in getPhotoPath. The current caption
					// flag is passed in so that newly built pages match the pages already on
					// screen.
					fragment = PhotoViewerFragment
							.newInstance("Gallery160415/gallery_829095_710226_160415/" + photoFileNames[position],
                                    photoTitles[position], photoCaptions[position], captionsVisible, imageCache);
				}
			}
			return fragment;
		}

        @Override
        public final int getCount() {
            // Re-reads the array on each call rather than caching its length.
            return getResources().getStringArray(R.array.Gallery160415_photo_files).length;
		}

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment it already holds for this position, or builds
            // one through getItem.
            Object fragment = super.instantiateItem(container, position);
            if (fragment != null) {
                // Any older reference for this position is cleared before it is replaced, so at
                // most one live reference exists per key.
                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if (ref != null) {
                    ref.clear();
                }
                fragmentRefs.put(position, new WeakReference<>((PhotoViewerFragment) fragment));
            }
            return fragment;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object fragment) {
            super.destroyItem(container, position, fragment);

            // Only clears the weak reference; the map entry stays, and a later instantiateItem
            // replaces it.
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null) {
                ref.clear();
            }
        }
    }


    @Override
    public final void onPageScrollStateChanged(int state) {
        // Nothing to do
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Keep the caption state of the current and the next page in sync while scrolling.
        updateFragment(position, captionsVisible, false);
        // position is the page being dragged away from and position + 1 the page coming in, so
        // both show the current flag during the swipe.
        updateFragment(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        // Clears the pager's activeItem field before syncing captions on that page.
        pager.activeItem = null;
        updateFragment(position, captionsVisible, false);
    }

	@Override
    protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery160415_activity_title);
	}

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId() {
        // Get the base detail overrides
        int id = super.getDetailOverridesResId();

        // Swaps each of the two unpinned detail-override styles for its pinned counterpart.
        if (id == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            // Use the pinned variant of the unpinned overrides.
            id = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (id == R.style.DetailOverrides_UnpinnedNoImage) {
            id = R.style.DetailOverrides_PinnedNoImage;
        }

        // Any other id, including the pinned styles themselves, passes through unchanged.
        return id;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

	@SuppressWarnings("unused")
    @Override
    public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
    protected boolean isDetailActivity() {
		return true;
	}

	@Override
    protected boolean isParentReachable() {
		// The parent is reachable only when the shared helper reports the "material" theme.
		return helper.usesTheme(this, "material");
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
    public boolean onContextItemSelected(MenuItem item) {
        boolean menuHandled;

        // Every context-menu action works on the page the pager currently shows.
        final int currentPageIndex = pager.getCurrentItem();

        if (currentPageIndex != -1) {
            // Group ids 1 and 3 are the ones onCreateContextMenu uses for wallpaper and share.
            // Group 2 is consumed with no action, and any other group is passed to the superclass.
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        // Goes through the permission check, which sets the wallpaper right away
                        // when the permission is already granted.
                        checkStoragePermission();
                    }
                    menuHandled = true;
                    break;
                case 2:
                    menuHandled = true;
                    break;
                case 3:
                    if (shareEnabled) {
                        // The intent is null when sharing is off or the index has no photo path,
                        // and then nothing is started.
                        Intent intent = createShareIntent(currentPageIndex);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    menuHandled = true;
                    break;
                default:
                    menuHandled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            menuHandled = super.onContextItemSelected(item);
        }

        return menuHandled;
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setToolbarTitle(R.string.Gallery160415_activity_title);

        // Without saved state the flag starts from captionsDefault; with saved state a missing key
        // reads as true. This happens before the adapter is attached, because getItem passes the
        // flag to each new fragment.
        captionsVisible = savedInstanceState != null ?
                savedInstanceState.getBoolean("CaptionState", true) : captionsDefault;

        // Fetched before setAdapter because every fragment the adapter builds is given this cache.
        imageCache = ImageCache.getInstance(this);

		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
		
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

		pager = findViewById(R.id.pager);
		// Converts 16 dp to pixels for the gap between pages; at a display density of 2.0 this
		// gives 32.0, which the cast truncates to 32 px.
		float margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f,
				getResources().getDisplayMetrics());
		pager.setPageMargin((int) margin);

        pager.setAdapter(pagerAdapter);
        // The activity itself receives scroll and selection events so it can keep captions in
        // sync.
        pager.setOnPageChangeListener(this);

        if (useIntentIndex) {
            final Bundle extras = getIntent().getExtras();
			// -1 means no extra was passed, or there were no extras at all, and the pager then
			// stays on its default page.
			final int index = extras != null ? extras.getInt("index_position", -1) : -1;
			if (index != -1) {
				// false jumps straight to the page without a scroll animation.
				pager.setCurrentItem(index, false);
			}
		}

		final LinearLayout adLayout = findViewById(R.id.contentAdLayout);
		// onDelayedAdLoad repeats this same load into the same layout.
		AdHelper.loadAd(this, adLayout, AdPlacement.CONTENT);
	}

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            // All items use item id 0, so onContextItemSelected tells them apart only by group id,
            // 1 here.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            // Group 3 is the share group expected by onContextItemSelected.
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /*
	 * Initialize the contents of the Activity's standard options menu.
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item;

        MenuInflater inflater = getMenuInflater();

        // The inflated menu holds the captions and wallpaper items; the two checks below remove
        // whichever is disabled.
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

		if (menu != null) {
			if (!captionsDefault) {
				menu.removeItem(R.id.captions);
			}
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled) {
            // Share is added in code under R.id.share so that onOptionsItemSelected can match it,
            // and is always shown in the action bar with a share icon.
            item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			        item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
    public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		final LinearLayout adLayout = findViewById(R.id.contentAdLayout);
		AdHelper.loadAd(this, adLayout, AdPlacement.CONTENT);
	}

	@Override
    public void onDestroy() {
		super.onDestroy();
		
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean menuHandled = false;
		switch (item.getItemId()) {
        case R.id.share:
            // Shares the page currently shown; this path starts the chooser without a null check
            // on the intent.
            Intent intent = createShareIntent(this.pager.getCurrentItem());
            startActivity(intent);
            menuHandled = true;
            break;
        case R.id.set_as_wallpaper:
            // The wallpaper item exists only when wallpaperEnabled, because onCreateOptionsMenu
            // removes it otherwise.
            checkStoragePermission();
            menuHandled = true;
            break;

			case R.id.captions:
                // Flipping the flag first means that pages built later by getItem also pick up the
                // new state.
                captionsVisible = !captionsVisible;
                final int currentPosition = this.pager.getCurrentItem();

                // Only the visible page animates; the loop below updates every other tracked
                // fragment without animation.
                updateFragment(currentPosition, captionsVisible, true);
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    WeakReference<Fragment> fragRef = pagerAdapter.fragmentRefs.get(i);
                    // Positions never instantiated have no entry, and destroyed or collected
                    // fragments yield null; both are skipped.
                    PhotoViewerFragment fragment = fragRef == null ? null : (PhotoViewerFragment) fragRef.get();
                    if (i != currentPosition && fragment != null) {
                        fragment.setCaptionVisible(captionsVisible, false);
                    }
                }
                menuHandled = true;
                break;

            default:
			menuHandled = super.onOptionsItemSelected(item);
			break;
		}
		return menuHandled;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // This is the case when the request is from setting the wallpaper or saving to the external storage.
            case 2 : {
                // One permission was requested, so only the first result is checked; a denial does
                // nothing further.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Uses the page shown when the result arrives, which may differ from the page
                    // shown when the request was made.
                    setAsWallpaper(this.pager.getCurrentItem());
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
            // Uses the same key and default as onCreate, so both restore paths agree.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();		
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Read back by onCreate and onRestoreInstanceState.
            outState.putBoolean("CaptionState", captionsVisible);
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
		// This layout must contain the pager and contentAdLayout views that onCreate looks up.
		super.setContentView(R.layout.photo_main);
	}

    /**
     * There are three outcomes: permission already granted sets the wallpaper now, a needed
     * rationale shows a dialog whose OK requests the permission, and otherwise the permission is
     * requested directly. Requests complete asynchronously in onRequestPermissionsResult.
     */
    private void checkStoragePermission() {
        permissionRequestCode = MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.

                final String pleaseGrant = getString(R.string.file_save_permission_request);
                // Cancel only dismisses the dialog, so the wallpaper is not set on that path.
                DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery160415_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(pleaseGrant).setPositiveButton(android.R.string.ok, dialogListener).setNegativeButton(android.R.string.cancel, dialogListener);
                builder.create().show();

                // Returns early, since the request, if any, now comes from the dialog button.
                return;
            } else {

                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            }
        } else {
            // We already have permission so directly set the wallpaper.
            setAsWallpaper(this.pager.getCurrentItem());
        }
    }

    private void updateFragment(final int index, final boolean showCaptions, final boolean animate) {
		if (index >= 0 && index < pagerAdapter.getCount()) {
			// For a position the adapter already holds, instantiateItem hands back that fragment
			// instead of building a new one. The bounds check keeps position + 1 from going past
			// the last page.
			PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, index);
			// A cast failure aside, a null fragment is simply skipped.
			if (fragment != null) {
				fragment.setCaptionVisible(showCaptions, animate);
			}
		}
	}

    // Builds a file:// path in the given directory for a file name that doesn't exist yet,
    // appending a counter to the name when needed so that nothing gets overwritten.
    private static String uniqueFilePath(String path, String name, String extension) {
        // With name "wallpaper" and extension ".jpg", an existing wallpaper.jpg leads to trying
        // wallpaper1.jpg, then wallpaper2.jpg, until a free name is found.
        String newFileName = name + extension;
        File destinationFile = new File(path, newFileName);

        int counter = 0;

        while (destinationFile.exists()) {
            counter++;
            newFileName = name + counter + extension;
            destinationFile = new File(path, newFileName);
        }

        return "file://" + path + File.separator + newFileName;
    }
    /**
     * Copies the asset into newFile through buffered streams, closing both in the finally block.
     * Any IOException is printed and rethrown so that the caller can remove the partial file.
     */
    private static void copyAsset(AssetFileDescriptor afd, File newFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(newFile));

            int read;
            byte[] buffer = new byte[8192];

            // read returns -1 at end of stream; only the bytes actually read are written.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }
	/**
	 * Exports the selected image and returns a Uri pointing
	 * to the external location
	 *  
	 */
	private Uri exportPhoto(final int index, final boolean forWallpaperUse) {
		// The result is an empty string for an invalid index, and the method then returns null.
		final String assetPath = getPhotoPath(index);

        if (assetPath != "") {
            Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null) {
                // The last path segment of the asset path is the photo's file name.
                String newFileName = assetUri.getLastPathSegment();
                // The extension includes the dot and is taken from the last "." in the asset's
                // file name, or is ".jpg" when the name has no ".".
                String extension = newFileName.contains(".") ? newFileName.substring(newFileName.lastIndexOf(".")) : ".jpg";
                // For wallpaper use, the base name becomes "wallpaper" and the original extension
                // is kept, so "dir/photo.png" is exported as wallpaper.png, or wallpaper1.png if
                // that name is taken.
                if (forWallpaperUse) {
                    if (newFileName != null && !"".equals(newFileName) && newFileName.contains(".")) {
                        extension = newFileName.substring(newFileName.lastIndexOf("."));
                        newFileName = "wallpaper";
                    } else {
                        newFileName = "wallpaper";
                        extension = ".jpg";
                    }
                } else {
                    if (newFileName != null && !"".equals(newFileName)) {
                        // Keep the real name
                    } else {
                        newFileName = "image";
                        extension = ".jpg";
                    }
                }

                File destinationFile = null;
                Uri fileUri = null;
                String absPath;

                File appDirectory;
                // FROYO is API 8, the first level with the public Pictures directory; older levels
                // build the same folder under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    appDirectory = new File(
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Karakou Fashion");
                } else {
                    appDirectory = new File(
                            Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Karakou Fashion");
                }

                // If it doesn't exist, create the app directory
                if (!appDirectory.exists()) {
                    // Creates the app folder and any missing parents.
                    appDirectory.mkdirs();
                }

                absPath = appDirectory.getAbsolutePath();
                if (absPath != null) {
                    absPath = uniqueFilePath(absPath, newFileName, extension);
                }

                if (absPath != null) {
                    fileUri = Uri.parse(absPath);
                    if (fileUri != null) {
                        destinationFile = new File(fileUri.getPath());
                    }
                }

                if (destinationFile != null) {
                    try {
                        // The broadcast is sent only after a successful copy. An IOException
                        // removes the partial file and shows the failure.
                        copyAsset(getResources().getAssets().openFd(assetPath), destinationFile);
                        // Trigger a media scan so that this file is immediately available to other apps.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        destinationFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                // fileUri is returned even when the copy failed and the file was deleted;
                // setAsWallpaper checks whether the file exists before inserting it into
                // MediaStore.
                return fileUri;
			}
		}
		// null when the index has no photo path.
		return null;
	}

    private Intent createShareIntent(final int index) {
        Intent intent = null;
        if (shareEnabled) {
            if (shareEnabled) {
                // An ACTION_SEND intent of type image/jpeg whose stream is the asset path appended
                // to the provider's content URI, then wrapped in a chooser.
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");

                String assetPath = getPhotoPath(index);
                if (assetPath != "") {
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(
                            "content://net.mivorio.dev710226.app829095.provider.FileAssetProvider/" + assetPath));
                } else {
                    // An empty path cancels the intent, so the chooser step below is skipped and
                    // the method returns null.
                    intent = null;
                }
            }
        }
        if (intent != null) {
            intent = Intent.createChooser(intent, getString(R.string.share_using));
        }
        return intent;
    }

    private String getPhotoPath(final int index) {
		String assetPath = "";
        String[] photoFileNames = getResources()
                .getStringArray(R.array.Gallery160415_photo_files);
        if (photoFileNames != null) {
            // The empty string stands for no photo: a negative index, an index equal to or past
            // the array length, or a blank entry. With three files, index 3 gives "".
            if (index >= 0 && index < photoFileNames.length && !"".equals(photoFileNames[index])) {
                assetPath = "Gallery160415/gallery_829095_710226_160415/" + photoFileNames[index];
            }
        }
		return assetPath;
	}

    @SuppressWarnings("deprecation")
    private void setAsWallpaper(final int index) {
		if (wallpaperEnabled) {
			// Below API 9 set the wallpaper directly through the WallpaperManager,
			// otherwise hand the exported image to a "set as" chooser.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserSupported()) {
				final String assetPath = getPhotoPath(index);
                if (assetPath != "") {
                    try {
                        // Raised before setStream so that the WALLPAPER_CHANGED broadcast this
                        // triggers shows the success toast.
                        wallpaperPending = true;
                        InputStream is = getResources().getAssets().open(assetPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(is);
                        } finally {
                            // The asset stream is closed whether setStream succeeds or throws.
                            is.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e1) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
			} else {
				if (wallpaperEnabled) {
					final String assetPath = getPhotoPath(index);
                    if (assetPath != "") {
                        // Exports with forWallpaperUse true, since this branch runs only when
                        // wallpaperEnabled holds, so the copy is named wallpaper plus the photo's
                        // extension.
                        Uri fileUri = exportPhoto(index, wallpaperEnabled);
                        File destinationFile = new File(fileUri.getPath());

                        Uri imageUri;
                        final String absPath = destinationFile.getAbsolutePath();
                        final String[] projection = { MediaStore.Images.Media._ID };
                        // Find the external location
                        Cursor cursor = getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                                MediaStore.Images.Media.DATA + "=? ", new String[]{ absPath }, null);

                        if (cursor != null && cursor.moveToFirst()) {
                            int idIndex = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
                            int id = cursor.getInt(idIndex);
                            // The content URI is built from the row id; for id 42 it is the
                            // external images URI followed by "/42".
                            imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else {
                            // Without a matching row, a new one holding only the path is inserted,
                            // provided the copy exists. Otherwise imageUri stays null and nothing
                            // is launched.
                            if (destinationFile.exists()) {
                                ContentValues values = new ContentValues();

                                values.put(MediaStore.Images.Media.DATA, absPath);

                                imageUri = getContentResolver().insert(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            } else {
                                imageUri = null;
                            }
                        }
                        if (cursor != null) {
                            // Closed after both the found and not-found branches so the query's
                            // resources are released.
                            cursor.close();
                        }
                        if (imageUri != null) {
                            Intent intent = new Intent(
                                    android.content.Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(imageUri, "image/*");
                            intent.putExtra("mimeType", "image/*");

                            // Grant the current set wallpaper app extra permission
                            // because we're attaching the image to an action chooser.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            intent = Intent.createChooser(intent,
                                    getString(R.string.set_as_chooser_title));
                            // NEW_TASK is added to the chooser intent before it is started from
                            // this activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            getActivityTitleForAnalytics();

                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                // This will happen if the user has no chooser app/direct share app.
                                if (WallpaperHelper.hasFallback()) {
                                    // With no activity to handle the chooser, WallpaperHelper's
                                    // fallback is preferred when it has one.
                                    WallpaperHelper.showFallback(this);
                                } else {
                                    // Fall back to the WallpaperManager
                                    try {
                                        if (assetPath != "") {
                                            // Same direct route as the first branch, with the same
                                            // pending flag and failure toast.
                                            wallpaperPending = true;
                                            InputStream is = getResources().getAssets().open(assetPath);
                                            try {
                                                WallpaperManager.getInstance(this).setStream(is);
                                            } finally {
                                                is.close();
                                            }
                                            getActivityTitleForAnalytics();
                                        }
                                    } catch (IOException e1) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    } catch (NullPointerException e2) {
                                        // Ignored.
                                    }
                                }
                            }
                        }
                    }
				}
			}
		}
	}

	/**
	 * Inner class, so it reads and resets the activity's wallpaperPending flag. It runs for every
	 * wallpaper change while registered, including changes made by other apps.
	 */
	private final class WallpaperSetReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG)
						.show();
				// Lowered after the toast so that later wallpaper changes stay silent until the
				// next direct set.
				wallpaperPending = false;
			}
		}
	}
}
