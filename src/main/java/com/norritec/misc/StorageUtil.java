/*
 * Small helpers for external storage: whether it is mounted, creating a folder under its root, and
 * whether a path exists.
 */
package com.norritec.misc;

import android.os.Environment;

import java.io.File;

public class StorageUtil {
    public static boolean isExternalStorageMounted()
    {
        String state=Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts, so a read-only mount returns false.
        if (state.equals(Environment.MEDIA_MOUNTED)){
            return true;
        } else {
            return false;
        }
    }

    public static boolean createExternalDirectory(String path)
    {
        // path is relative to the storage root, e.g. "NMEA_Tool" gives root + "/NMEA_Tool". mkdirs
        // also creates any missing parents, and an existing folder returns true.
        File dir= new File(Environment.getExternalStorageDirectory().toString() + "/"+ path);
        dir.toString();
        if(!dir.exists()) {
            return dir.mkdirs();
        }
        return true;
    }

    public static boolean fileExists(final  String path)
    {
        File file=new File(path);
        return file.exists();
    }
}
