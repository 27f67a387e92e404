/*
 * Copies one of the app's database files to a path on external storage, then asks the media
 * scanner to index the copy. exportDatabase returns -1 and shows a toast when storage is not
 * mounted. Otherwise it deletes any old file at the destination, copies with Utils.copyFile and
 * returns that call's 0 or -1.
 */
package com.norritec.misc;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.norritec.nmeapaserpro.R;

import java.io.File;

public class DatabaseExporter {

    /* Scan all media files
     *  filenames stores all file path
     * */
    public static void scanMediaFiles(Context ctx, String[] filenames) {
        MediaScannerConnection.scanFile(ctx, filenames, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
                Log.i("scanner", "scanned" + path + ":");
                Log.i("scanner", "->uri=" + uri);
            }
        });
    }

    /* export db to sdcard */
    public  static  int exportDatabase(Context ctx, String db_name, String dst_path) {
        int res=0;

        if (StorageUtil.isExternalStorageMounted()==false) {
            Toast.makeText(ctx, R.string.SDCardNotFound, Toast.LENGTH_LONG).show();
            res = -1;
        } else {
            File src_file = ctx.getDatabasePath(db_name);
            File dst_file = new File(dst_path);
            // The result of delete is ignored, so a destination that does not exist yet is fine.
            dst_file.delete();
            // The same path is listed twice, so the scanner is asked about it twice.
            String[] media_filename = {dst_path, dst_path};

            Log.i("nmea","src : " + src_file.getAbsolutePath() + "\r\ndst : "+dst_path);
            res = Utils.copyFile(src_file, dst_file);

            // The scan is requested even when copyFile returned -1.
            scanMediaFiles(ctx,media_filename);

        }
        return res;
    }



}
