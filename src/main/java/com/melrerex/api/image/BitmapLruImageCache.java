/*
 * Keeps decoded bitmaps in memory for Volley's ImageLoader, dropping the least recently used
 * entries once their summed byte sizes pass maxSize. getBitmap and putBitmap both key an entry by
 * the url's text from its first "http" on, and skip a null, empty or http-less url, for which
 * getBitmap returns null.
 */
package com.melrerex.api.image;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.android.volley.toolbox.ImageLoader;

/**
 * 说明: 内存级别的图片缓存, key中从"http"开始的部分作为缓存key
*/
public class BitmapLruImageCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

	private final String TAG = getClass().getSimpleName();
	
	public BitmapLruImageCache(int maxSize) {
		super(maxSize);
	}
	
	/**
	 * Sizes are counted in bytes, so maxSize is a byte budget: a 100x100 ARGB_8888 bitmap counts
	 * 40000, from getByteCount or, before API 12, row bytes (400) times height (100).
	 */
	@SuppressLint("NewApi")
	@Override
	protected int sizeOf(String key, Bitmap value) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			return value.getByteCount();
		} else {
			return value.getRowBytes() * value.getHeight();
		}
	}

	@Override
	public Bitmap getBitmap(String url) {
		Bitmap bmp = null;
		Log.v(TAG, "Retrieved item from Mem Cache");
		if (url != null && !url.equals("") && url.indexOf("http") >= 0) {
			bmp = get(url.substring(url.indexOf("http")));
		}
		return bmp;
	}
	
	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		Log.v(TAG, "Added item to Mem Cache");
		if (url != null && !url.equals("") && url.indexOf("http") >= 0) {
			put(url.substring(url.indexOf("http")), bitmap);
		}
	}

	
}
