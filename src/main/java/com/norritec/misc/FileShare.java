/*
 * Helpers for handing files to other apps and for screen sizing. scanFiles asks the media scanner
 * to index given paths and logs each scanned path with its content URI. dpToPx converts
 * density-independent pixels to real pixels. shareFiles turns local paths into FileProvider
 * content URIs and opens a chooser to send them all in one intent.
 */
package com.norritec.misc;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import java.io.File;
import java.util.ArrayList;

public class FileShare {
    /* Emulate the scanning for gallery
     *  filenames stores all file path
     * */
    public static void scanFiles(Context ctx, String[] filenames) {
        MediaScannerConnection.scanFile(ctx, filenames, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
                Log.i("scanner", "scanned" + path + ":");
                Log.i("scanner", "->uri=" + uri);
            }
        });
    }

    /* convert dp to pixel in device */
    public static float dpToPx(Context ctx, int valueInDp) {
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        // applyDimension multiplies by the display density, e.g. 16 dp on a screen with density
        // 2.0 gives 32.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, metrics);
    }

    public static void shareFiles(Context ctx, ArrayList<String> filename) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        ArrayList<Uri> uris = new ArrayList<>();

        for (int i=0;i<filename.size();i++)
        {
            // The authority must match a FileProvider declared for the app, and each file must lie
            // under one of its configured paths, or getUriForFile throws.
            Uri u = FileProvider.getUriForFile(ctx, "com.example.nmeapaserpro.myfileprovider",new File(filename.get(i)));
            uris.add(u);
        }

        // The wildcard type lets any app that accepts streams of mixed types receive the files.
        shareIntent.setType("*/*");
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // The read grant lets the chosen app open these content URIs without storage permission of
        // its own.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        ctx.startActivity(Intent.createChooser(shareIntent, "Share file using"));
    }
}
