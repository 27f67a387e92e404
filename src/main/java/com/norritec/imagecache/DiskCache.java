/*
 * Chooses a cache directory and creates it if absent: a "TTImages_cache" folder on external
 * storage when that is mounted, otherwise the app's internal cache directory.
 */
package com.norritec.imagecache;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class DiskCache
{
	private File cacheDir;
	
	public DiskCache (Context ctx)
	{	
		//Find the dir to save cached images
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) )
			cacheDir = new File(Environment.getExternalStorageDirectory(),"TTImages_cache");
		else
			cacheDir = ctx.getCacheDir();
		if (!cacheDir.exists())
			cacheDir.mkdirs();
	}
	

}
