/*
 * Stores scheme images of two kinds, previews and coaches, in two private app directories and
 * keeps decoded bitmaps in a weak-reference memory cache. saveImage decodes a base64 image, caches
 * the scaled bitmap and writes the raw bytes to disk; loadBitmapIfCan checks the cache first and
 * then decodes the file from disk. Both paths share decodeScaleBitmap, which reports the chosen
 * sample size through the caller's mutable wrapper. Public methods are synchronized on the
 * instance, so cache and file work from different threads runs one call at a time.
 */
package com.bellenor.cd.app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.bellenor.liban.base.CommonClasses$IntMutableWrp;
import com.bellenor.liban.base.CustomCollections$CacheWeakRef;
import com.bellenor.liban.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BpSchemaDb
{
	private final static String TAG = "BpSchemaDb";
	
	private final Context context;
	private final File dirPreviews;
	private final File dirCoaches;
	private final CustomCollections$CacheWeakRef<String, Bitmap> cacheBitmaps = new CustomCollections$CacheWeakRef<String, Bitmap>();
	
	
	public BpSchemaDb(GlobalContext gc)
	{
		this.context = gc.getAndroidContext();
		this.dirPreviews = context.getDir("bp_schema_previews", Context.MODE_PRIVATE);
		this.dirCoaches = context.getDir("bp_schema_coaches", Context.MODE_PRIVATE);
		
		if(!dirPreviews.exists()) dirPreviews.mkdir();
		if(!dirCoaches.exists()) dirCoaches.mkdir();
	}
	
	public synchronized Bitmap loadBitmapIfCan(String key, boolean isPreview, int reqMaxWidth, int reqMaxHeight, CommonClasses$IntMutableWrp outSampleSize)
	{
		// The prefix keeps preview and coach images with the same key apart in the shared cache.
		final String filename = (isPreview ? "p:" : "c:") + key;
		// The memory cache is keyed by image kind and key. A hit returns whatever bitmap was stored
		// under them, regardless of the requested bounds.
		final Bitmap bitmp = cacheBitmaps.get(filename);
		
		if(bitmp != null) return bitmp;
		
		final File file = new File(isPreview ? this.dirPreviews : this.dirCoaches, key);
		
		if(file.exists())
		{
			// outSampleSize is set only on this disk path, not on a cache hit or a missing file.
			Bitmap bmp = decodeScaleBitmap(reqMaxWidth, reqMaxHeight, outSampleSize, new IBitmapDecoder() {
				@Override public Bitmap decodeBitmap(BitmapFactory.Options options) {
					return BitmapFactory.decodeFile(file.getPath(), options); } });
			
			cacheBitmaps.put(filename, bmp);
			return bmp;
		}
		else return null;
	}
	
	public synchronized Bitmap saveImage(String key, boolean isPreview, String base64Image, int reqMaxWidth, int reqMaxHeight, CommonClasses$IntMutableWrp outSampleSize)
	{
		final String filename = (isPreview ? "p:" : "c:") + key;
		
		// Malformed base64 makes Base64.decode throw IllegalArgumentException, which propagates to
		// the caller.
		final byte[] imageBytes = Base64.decode(base64Image, Base64.DEFAULT);
		
		final Bitmap bmp = decodeScaleBitmap(reqMaxWidth, reqMaxHeight, outSampleSize, new IBitmapDecoder() {
			@Override public Bitmap decodeBitmap(BitmapFactory.Options options) {
				return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options); } });

		// An undecodable image is neither cached nor written to disk.
		if(bmp == null) return null;
		
		cacheBitmaps.put(filename, bmp);
		
		FileOutputStream fos = null;
		try 
		{
			File file = new File(isPreview ? this.dirPreviews : this.dirCoaches, key);
			fos = new FileOutputStream(file);
			// The original bytes are stored, not the scaled bitmap, so later loads can rescale to
			// other bounds; write failures are only logged and the bitmap is still returned.
			fos.write(imageBytes);
		}
		catch (Exception e) { LogUtils.e(TAG, "saveImage thrown exception", e); }
		finally 
		{
			if(fos != null) try { fos.close(); } catch (IOException e) { LogUtils.e(TAG, "saveImage thrown exception while closing stream", e); }
		}
		
		return bmp;
	}
	
	public synchronized void clearCoachImages()
	{
		// Only coach images are deleted; preview files and bitmaps already in the memory cache
		// stay.
		for(File f : dirCoaches.listFiles())
			f.delete();
	}
	
	// doubles the sample size until the decoded bitmap fits into the requested bounds
	private Bitmap decodeScaleBitmap(int reqMaxWidth, int reqMaxHeight, CommonClasses$IntMutableWrp outSampleSize, IBitmapDecoder decoder)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only pass fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		decoder.decodeBitmap(options);

		options.inSampleSize = 1;
		// Example: a 1000x600 image with bounds 300x300 tries 1 (1000x600), then 2 (500x300), then
		// 4 (250x150), which fits, so inSampleSize is 4.
		while(true)
		{
			int width = options.outWidth / options.inSampleSize;
			int height = options.outHeight / options.inSampleSize;
	
			if(width <= reqMaxWidth && height <= reqMaxHeight) break;
			
			options.inSampleSize *= 2;
		}

		options.inJustDecodeBounds = false;
		outSampleSize.value = options.inSampleSize;
		return decoder.decodeBitmap(options);
	}
	
	private interface IBitmapDecoder
	{
		Bitmap decodeBitmap(BitmapFactory.Options options);
	}
}
