package com.norritec.fm_saf;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.IOException;

/**
 * Paths and sizes of the Uris that the pickers hand out: file:// Uris and external-storage
 * document Uris such as content://com.android.externalstorage.documents/document/primary:a/b.nmea.
 */
public class SafUriUtil {
    public static final String EXTERNAL_STORAGE_AUTHORITY = "com.android.externalstorage.documents";

    /**
     * The file path of a file:// or external-storage document Uri; its last path segment for any
     * other Uri.
     */
    public static String getPathFromUri(Uri uri) {
        if ("file".equals(uri.getScheme())) return uri.getPath();
        if (EXTERNAL_STORAGE_AUTHORITY.equals(uri.getAuthority())) {
            String docId = uri.getPathSegments().contains("document")
                    ? DocumentsContract.getDocumentId(uri) : DocumentsContract.getTreeDocumentId(uri);
            // "primary:NMEA_Tool/a.nmea" -> <external storage>/NMEA_Tool/a.nmea
            String relative = docId.substring(docId.indexOf(':') + 1);
            return Environment.getExternalStorageDirectory().getAbsolutePath()
                    + (relative.length() == 0 ? "" : "/" + relative);
        }
        return uri.getLastPathSegment();
    }

    /**
     * Shown through Utils.getFileName, which takes what follows the last '/'.
     */
    public static String getDisplayName(Uri uri) {
        return getPathFromUri(uri);
    }

    public static long getFileSize(Context ctx, Uri uri) {
        try (ParcelFileDescriptor pfd = ctx.getContentResolver().openFileDescriptor(uri, "r")) {
            return pfd.getStatSize();
        } catch (IOException e) {
            return 0;
        }
    }

    public static void updateMediaStoreFileSize(Context ctx, String path, long size) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.SIZE, size);
        ctx.getContentResolver().update(MediaStore.Files.getContentUri("external"), values,
                MediaStore.MediaColumns.DATA + "=?", new String[]{path});
    }
}
