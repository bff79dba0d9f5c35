/*
 * Exposes the app's bundled assets through a content provider, taking the asset path from the URI
 * path minus its leading slash. The query method opens the asset only to read its length, closes
 * it, and returns a one-row cursor with name, MIME type and data set to the URI's last segment.
 * Both open methods hand back an asset descriptor for the same path, and every file is typed as
 * JPEG whatever its content.
 */
package net.mivorio.dev710226.app829095;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves files from the app's assets as JPEG images, reporting the display name and size.
 */
public class FileAssetProvider extends ContentProvider {

    /**
     * Set in onCreate and used by query and both open methods to resolve asset paths.
     */
    private AssetManager assets;

    /**
     * Formats the unable_to_open_file string resource with the URI, using the application instance
     * rather than this provider's context.
     */
    private static String buildErrorMessage(Uri uri) {
        Context ctx = MivorioApplication.getInstance();
        return ctx.getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public boolean onCreate() {
        assets = getContext().getAssets();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] columns, String selection, String[] selectionArgs, String sortOrder) {
        String assetPath = uri.getPath().substring(1);
        long size = 0;
        if (assetPath != null) {
            try {
                // If openFd throws, for example when the asset is stored compressed, size stays 0.
                AssetFileDescriptor afd = assets.openFd(assetPath);
                if (afd != null) {
                    size = afd.getLength();

                    try {
                        afd.close();
                    } catch (IOException e) {
                    }
                }
            } catch (IOException e) {
            }
        }
        // A size of 0 drops the SIZE column entirely instead of reporting zero bytes.
        String[] cols = (size == 0) ?
                new String[] {OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA} :
                new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};

        MatrixCursor mc = new MatrixCursor(cols);
        // Row values follow the column order chosen above; for "images/a.jpg" the name and data
        // are both "a.jpg".
        mc.addRow((size == 0) ?
                new Object[] {uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()} :
                new Object[] {uri.getLastPathSegment(), size, "image/jpeg", uri.getLastPathSegment()});
        return mc;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI reports JPEG, whatever the asset actually holds.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        String assetPath = uri.getPath().substring(1);
        if (assetPath == null) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
        try {
            // The caller receives the open descriptor and is responsible for closing it.
            return assets.openFd(assetPath);
        } catch (IOException e) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        String assetPath = uri.getPath().substring(1);
        if (assetPath == null) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
        try {
            return assets.openFd(assetPath);
        } catch (IOException e) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
    }
}
