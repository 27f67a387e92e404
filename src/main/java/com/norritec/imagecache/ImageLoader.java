/*
 * Shows downscaled bitmaps in ImageViews without decoding on the UI thread. display uses the
 * memory cache when it holds the bitmap; otherwise it shows a placeholder and submits a LoadTask
 * to a five-thread pool. The task decodes a file path or content Uri, caches the result and posts
 * a ViewUpdater to the view's Activity. viewUrls holds the latest url requested for each view, and
 * isStale compares against it before decoding, after decoding and again on the UI thread, so a
 * reused view never receives an earlier url's image.
 */
package com.norritec.imagecache;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;

import com.norritec.fm.ResourceIds;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader
{
	MemoryCache memoryCache =new MemoryCache();
	DiskCache  diskCache;
	ExecutorService executor;
	/**
	 * Keys are weak, so entries go away with their views. The map is synchronized because pool
	 * threads read it while the UI thread writes it.
	 */
	private Map<ImageView, String> viewUrls=Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	Context appContext;
	/**
	 * Decides, for every load from this instance, whether urls are file paths or content Uris.
	 */
	boolean isUri;
	
    final int placeholderResId=ResourceIds.PicIds.pic48;
	

	public ImageLoader(Context context)
	{
		diskCache=new DiskCache(context);
		// At most five decodes run at once; further tasks wait in the pool's queue.
		executor=Executors.newFixedThreadPool(5);
		isUri=false;
		appContext = context;
	}
	
	public ImageLoader(Context context , boolean iUri)
	{
		diskCache=new DiskCache(context);
		executor=Executors.newFixedThreadPool(5);
		isUri=iUri;
		appContext = context;		
	}
		
	public void display(String url, ImageView imageView)
	{
		// Recording the url first makes any earlier pending task for this view stale.
		viewUrls.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if(bitmap!=null)
			imageView.setImageBitmap(bitmap);
		else
		{
			enqueueLoad(url, imageView);
			// The ViewUpdater is posted from a pool thread through runOnUiThread, so when display
			// runs on the UI thread, the bitmap cannot land before this placeholder.
			imageView.setImageResource(placeholderResId);
		}				
	}
					
	private void enqueueLoad(String url, ImageView imageView)
	{
		ImageTask task=new ImageTask(url,imageView,isUri,appContext);
		executor.submit(new LoadTask(task));
	}
		
	//Load bitmap from a file path or a content Uri
	private Bitmap loadBitmap (String url, boolean iUri,Context context)
	{
		Bitmap bmp=null;
		if (!iUri)
		{	
			File fl=new File(url);			
			bmp=decodeFile(fl);
		}
		else
		{
			Uri uri=Uri.parse(url);
			try {
				bmp=decodeUri(context, uri);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Gives back bmp as is, which is null when decoding failed or threw.
		return (bmp==null)? null: bmp;
	}
		
	private Bitmap decodeFile(File f)
	{
		Bitmap b=null;
		// Halving continues while both halves stay at least 70. For example, 1000x600 goes to
		// 500x300, 250x150 and 125x75; 62 is then below 70, so scale is 8.
		int IMAGE_MAX_SIZE=70;
		try {
			//decode image size
			BitmapFactory.Options o=new BitmapFactory.Options();
			// The first pass reads only the bounds; the stream is then closed and reopened because
			// the pass consumed it.
			o.inJustDecodeBounds=true;
			FileInputStream fis=new FileInputStream(f);
			BitmapFactory.decodeStream(fis,null,o);
			fis.close();
	
			//Find the correct scale value. It should be the power of 2
			int scale=1;
			int width_tmp=o.outWidth;
			int height_tmp=o.outHeight;
			while(true)
			{
				if(width_tmp/2<IMAGE_MAX_SIZE || height_tmp/2<IMAGE_MAX_SIZE)
				break;
				width_tmp/=2;
				height_tmp/=2;
				scale*=2;
			}
						
			//decode with inSampleSize
			BitmapFactory.Options o2=new BitmapFactory.Options();
			o2.inSampleSize=scale;
			fis=new FileInputStream(f);
			b=BitmapFactory.decodeStream(fis,null,o2);
			fis.close();
		} catch (IOException e) {
			
		}
		return b;
	}
		
	private Bitmap decodeUri(Context context, Uri uri) throws IOException
	{
		Bitmap b=null;
		int IMAGE_MAX_SIZE=70;
		ParcelFileDescriptor parcelFileDescriptor =
		        context.getContentResolver().openFileDescriptor(uri, "r");
			FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
			try {
				//decode image size
				BitmapFactory.Options o=new BitmapFactory.Options();
				o.inJustDecodeBounds=true;
	
				BitmapFactory.decodeFileDescriptor(fileDescriptor,null,o);
	
				//Find the correct scale value. It should be the power of 2
				int scale=1;
				int width_tmp=o.outWidth;
				int height_tmp=o.outHeight;
				while(true)
				{
					if(width_tmp/2<IMAGE_MAX_SIZE || height_tmp/2<IMAGE_MAX_SIZE)
					break;
					width_tmp/=2;
					height_tmp/=2;
					scale*=2;
				}
							
				//decode with inSampleSize
				BitmapFactory.Options o2=new BitmapFactory.Options();
				o2.inSampleSize=scale;
				// The same descriptor serves both passes and is closed only after the second
				// decode succeeds.
				b=BitmapFactory.decodeFileDescriptor(fileDescriptor,null,o2);
				parcelFileDescriptor.close();
			} catch (FileNotFoundException e) {
				
			}
			return b;		
	}
		
	//task for the queue
	private class ImageTask
	{
		/**
		 * ImageTask captures one request so the pool thread works from fixed values even if
		 * display is called again for the same view.
		 */
		public String url;
		public ImageView view;
        boolean isUri;
        Context context;
		
		public ImageTask(String url,ImageView view, boolean iUri, Context context)
		{
			this.url=url;
			this.view=view;
            this.isUri = iUri;
            this.context = context;
		}
	}
		
	//task to load bitmap and add to memory cache
	class LoadTask implements Runnable
	{
		ImageTask task;
		LoadTask(ImageTask imageTask)
		{
			task = imageTask;
		}
		
		@Override
		public void run()
		{
			//Skip if the imageView has been reused for another url
			if (isStale(task))
				return;
	
			Bitmap bmp=loadBitmap(task.url, task.isUri,task.context);
			// The result is cached before the staleness check, so a later display of the same url
			// can use it even when this view has moved on.
			memoryCache.put(task.url, bmp);
	
			//Need to check again as task may become stale in loadBitmap() 
			if (isStale(task)==false)
			{
				ViewUpdater u=new ViewUpdater(bmp,task);
				// The cast requires the view's Context to be an Activity.
				Activity activity=(Activity)task.view.getContext();
				activity.runOnUiThread(u);
			}
		}		
	}
		
	//check if the imageView displays the correct image	
	boolean isStale(ImageTask task)
	{
		// A null tag means the view has no recorded request.
		String tag=viewUrls.get(task.view);
		if ((tag==null) || (tag.equals(task.url)==false) )
			return true;
		return false;
	}
	
	//Task to update the UI
	class ViewUpdater implements Runnable
	{
		Bitmap bitmap;
		ImageTask task;
	
		public ViewUpdater(Bitmap b, ImageTask tk)
		{
			bitmap=b;
			task=tk;
		}
	
		@Override
		public void run()
		{
			// Checked once more on the UI thread, because display may have given the view a new
			// url after this runnable was posted.
			if (!isStale(task))
			{
				if (bitmap!=null)
					task.view.setImageBitmap(bitmap);
				else
					task.view.setImageResource(placeholderResId);
			}
		}
	}

}
