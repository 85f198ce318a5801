/*
 * A two-level cache for Volley's ImageLoader: a memory cache of an eighth of the heap in front of
 * a disk cache. Reads try memory first and fall back to disk, and writes go to both.
 */
package com.melrerex.api.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

public class LruAndDiskImageCache implements ImageLoader.ImageCache{

	private BitmapLruImageCache bitmapLruImageCache = new BitmapLruImageCache(getDefaultLruCacheSize());
	private DiskLruImageCache diskLruImageCache;
	
	public LruAndDiskImageCache(Context context, int cacheSize, Bitmap.CompressFormat compressFormat, int quality, ImageCacheManager.CacheType type) {
		diskLruImageCache = new DiskLruImageCache(context, cacheSize, compressFormat, quality);
	}

	/**
	 * An eighth of the heap in bytes, half of what ImageCacheManager gives its memory-only cache.
	 */
	public static int getDefaultLruCacheSize() {
		final int maxMemory = (int) Runtime.getRuntime().maxMemory();
		final int cacheSize = maxMemory / 8;// 分配1/8最大内存的图片缓存空间
		return cacheSize;
	}
	
	@Override
	public Bitmap getBitmap(String url) {
		Bitmap bitmap = bitmapLruImageCache.getBitmap(url);
		// A disk hit is returned without being copied back into memory.
		if(bitmap == null){
			bitmap = diskLruImageCache.getBitmap(url);
		}
		return bitmap;
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		bitmapLruImageCache.putBitmap(url, bitmap);
		diskLruImageCache.putBitmap(url, bitmap);
	}

}
