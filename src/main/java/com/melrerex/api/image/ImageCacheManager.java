/*
 * Gives the app one entry point for loading pictures into views and bitmaps, through three
 * libraries. init(Context, ...) builds Volley's ImageLoader over a memory, disk or two-level cache
 * chosen by CacheType. init() takes the Universal Image Loader instance that the getImage,
 * displayImage, getBitmat and cache lookups go through, so it must run before them. Many display
 * and load variants trim the url, build display options from three placeholder resources and end
 * in getImage(url, imgView, options, listener). The Glide-based methods load straight into a view,
 * a file or a listener.
 */
package com.melrerex.api.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.melrerex.base.net.RequestManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 说明:
 * 	图片缓存管理: Volley的ImageLoader(内存/磁盘缓存)与Nostra13图片库的加载与显示
*/
public class ImageCacheManager {
	
	/**
	 * Null until init() runs; clearMemoryCache is the only method here that checks for that.
	 */
	protected com.nostra13.universalimageloader.core.ImageLoader universalimageloader;
	
	/**
	 * Both are set only by init(Context, ...); before then getImageLoader returns null and
	 * putBitmap throws.
	 */
	private ImageLoader mImageLoader;
	private ImageLoader.ImageCache mImageCache;
	
	private static ImageCacheManager mInstance;
	
	/**
	 * Picks the cache init(Context, ...) builds: disk only, memory only, or memory in front of
	 * disk.
	 */
	public enum CacheType {
		DISK, MEMORY, BOTH
	}
	
	/**
	 * The lock is taken only while no instance exists, and the second null check keeps two threads
	 * that both saw null from each creating one.
	 */
	public static ImageCacheManager getInstance() {
		if (mInstance == null) {
			synchronized (ImageCacheManager.class) {
				if (mInstance == null) {
					mInstance = new ImageCacheManager();
				}
			}
		}
		return mInstance;
	}
	
	/**
	 * cacheSize, compressFormat and quality reach only the disk caches; MEMORY ignores them and
	 * sizes its cache at a quarter of the heap. The ImageLoader is rebuilt on every call over
	 * RequestManager's shared queue, so calling init again replaces both the cache and the loader.
	 */
	public void init(Context context, int cacheSize, Bitmap.CompressFormat compressFormat, int quality, CacheType type) {
		switch (type) {
			case DISK:
				mImageCache = new DiskLruImageCache(context, cacheSize, compressFormat, quality);
				break;
			case MEMORY:
				mImageCache = new BitmapLruImageCache(getDefaultLruCacheSize());
				break;
			case BOTH:
				mImageCache = new LruAndDiskImageCache(context, cacheSize, compressFormat, quality, type);
				break;
			default:
				break;
		}
		
		mImageLoader = new ImageLoader(RequestManager.getRequestQueue(), mImageCache);
	}
	
	/**
	 * 获取Nostra13图片库的ImageLoader实例
	 * 
	 */
	public void init() {
		universalimageloader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
	}
	
	/**
	 * A quarter of the heap limit in bytes, the unit BitmapLruImageCache.sizeOf counts in: a limit
	 * of 268435456 gives 67108864.
	 */
	public static int getDefaultLruCacheSize() {
		final int maxMemory = (int) Runtime.getRuntime().maxMemory();
		final int cacheSize = maxMemory / 4;// 分配1/4最大内存的图片缓存空间
		return cacheSize;
	}
	
	/**
	 * Stores through the Volley-side cache chosen in init(Context, ...); a NullPointerException,
	 * as when that init has not run, is reported as an IllegalStateException.
	 */
	public void putBitmap(String url, Bitmap bitmap) {
		try {
			mImageCache.putBitmap(url, bitmap);
		} catch (NullPointerException e) {
			throw new IllegalStateException("Disk Cache Not initialized");
		}
	}
	
	/**
	 * Loads synchronously on the calling thread with the loader's default options; the url is
	 * trimmed first, and a null url is passed on as null.
	 */
	public Bitmap getBitmat(String url) {
		url = url != null ? url.trim() : url;
		return universalimageloader.loadImageSync(url);
	}
	
	/**
	 * The one resource fills all three placeholder slots, with memory and disk caching and EXIF
	 * orientation turned on.
	 */
	public Bitmap getBitmat(String url,int defaultResource) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(defaultResource)
		.showImageForEmptyUri(defaultResource)
		.showImageOnFail(defaultResource)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true).build();
		url = url != null ? url.trim() : url;
		return universalimageloader.loadImageSync(url,options);
	}
	
	/**
	 * defaultResource shows while loading, emptyResource for a null or empty url, and failResource
	 * after a failed load.
	 */
	public void getImage(String url, ImageView imgView, int defaultResource, int emptyResource, int failResource) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(defaultResource)
		.showImageForEmptyUri(emptyResource)
		.showImageOnFail(failResource)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true).build();
		url = url != null ? url.trim() : url;
		getImage(url, imgView, options);
	}
	
	/**
	 * The caller's listener takes the place of the fade-in listener, so pictures loaded this way
	 * get no first-display animation.
	 */
	public void getImageHasListener(String url, ImageView imgView, int defaultResource, int emptyResource, int failResource,ImageLoadingListener listener) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(defaultResource)
		.showImageForEmptyUri(emptyResource)
		.showImageOnFail(failResource)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true).build();
		url = url != null ? url.trim() : url;
		getImage(url, imgView, options,listener);
	}
	
	/**
	 * No options are passed, so the loader's configured defaults apply; each call gets a new
	 * AnimateFirstDisplayListener, but all of them share its static record of shown urls.
	 */
	public void getImage(String url, ImageView imgView) {
		url = url != null ? url.trim() : url;
		universalimageloader.displayImage(url, imgView, new AnimateFirstDisplayListener());
	}
	
	public void getImage(String url, ImageView imgView, DisplayImageOptions options) {
		url = url != null ? url.trim() : url;
		getImage(url, imgView, options,null);
	}
	
	/**
	 * A null listener falls back to the fade-in listener.
	 */
	public void getImage(String url, ImageView imgView, DisplayImageOptions options, ImageLoadingListener listener) {
		ImageLoadingListener animateFirstDisplayListener = listener == null ? new AnimateFirstDisplayListener() : listener;
		url = url != null ? url.trim() : url;
		universalimageloader.displayImage(url, imgView, options, animateFirstDisplayListener);
	}
	/**
	 * As the four-argument form, also handing a progress listener to the loader.
	 */
	public void getImage(String url, ImageView imgView, DisplayImageOptions options, ImageLoadingListener listener,ImageLoadingProgressListener progressListener) {
		ImageLoadingListener animateFirstDisplayListener = listener == null ? new AnimateFirstDisplayListener() : listener;
		url = url != null ? url.trim() : url;
		universalimageloader.displayImage(url, imgView, options, animateFirstDisplayListener,progressListener);
	}
	
	public ImageLoader getImageLoader() {
		return mImageLoader;
	}
	
	/**
	 * Maps a url to its hashCode written in decimal, so two urls with equal hash codes get the
	 * same key.
	 */
	private String createKey(String url) {
		return String.valueOf(url.hashCode());
	}

	///图片动画加载
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized so every listener instance, on any loader thread, shares one
		 * record of urls already shown.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		/**
		 * Fades in over 500 ms only the first time a trimmed url is shown; later loads of it
		 * appear at once. The view must be an ImageView, as each getImage here passes one.
		 */
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri.trim());
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri.trim());
				}
			}
		}
	}

	public com.nostra13.universalimageloader.core.ImageLoader getUniversalimageloader() {
		return universalimageloader;
	}

	// ---- the names other screens call these by (ImageLoader's and ImageCacheManager's) ----

	private DisplayImageOptions options(int defaultResource, int emptyResource, int failResource) {
		// The same placeholder, caching and EXIF settings that getImage with three resources
		// builds inline, used by the overload that takes an Object listener.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultResource)
				.showImageForEmptyUri(emptyResource)
				.showImageOnFail(failResource)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true).build();
	}

	public void displayImage(String url, ImageView imgView) {
		getImage(url, imgView);
	}

	public void displayImage(String url, ImageView imgView, int defaultResource, int emptyResource, int failResource) {
		getImage(url, imgView, defaultResource, emptyResource, failResource);
	}

	/** As displayImage; a loading listener given last is told of the loading. */
	public void displayImage(String url, ImageView imgView, int defaultResource, int emptyResource, int failResource,
			Object listener) {
		getImage(url, imgView, defaultResource, emptyResource, failResource, listener);
	}

	/**
	 * Width and height affect only the url asked for, through sizedUrl.
	 */
	public void displayImage(String url, int width, int height, ImageView imgView, int defaultResource,
			int emptyResource, int failResource) {
		getThumbnailImageByWidthAndHeight(url, width, height, imgView, defaultResource, emptyResource, failResource);
	}

	/**
	 * Like the sized form above, but keeps the caller's listener, which is used only if it is an
	 * ImageLoadingListener.
	 */
	public void displayImage(String url, int width, int height, ImageView imgView, int defaultResource,
			int emptyResource, int failResource, Object listener) {
		getImage(sizedUrl(url, width, height), imgView, defaultResource, emptyResource, failResource, listener);
	}

	public void displayImageWithListener(String url, ImageView imgView, int defaultResource, int emptyResource,
			int failResource, Object listener) {
		getImage(url, imgView, defaultResource, emptyResource, failResource, listener);
	}

	/**
	 * Same path as displayImage with a size, as is displayResizedImage below.
	 */
	public void displaySizedImage(String url, int width, int height, ImageView imgView, int defaultResource,
			int emptyResource, int failResource) {
		getThumbnailImageByWidthAndHeight(url, width, height, imgView, defaultResource, emptyResource, failResource);
	}

	public void displayResizedImage(String url, int width, int height, ImageView imgView, int defaultResource,
			int emptyResource, int failResource) {
		getThumbnailImageByWidthAndHeight(url, width, height, imgView, defaultResource, emptyResource, failResource);
	}

	public void display(String url, ImageView imgView, int defaultResource, int emptyResource, int failResource) {
		getImage(url, imgView, defaultResource, emptyResource, failResource);
	}

	public void loadImage(String url, ImageView imgView, int defaultResource, int emptyResource, int failResource) {
		getImage(url, imgView, defaultResource, emptyResource, failResource);
	}

	public void loadImage(String url, ImageView imgView, int defaultResource, int emptyResource, int failResource,
			Object listener) {
		getImage(url, imgView, defaultResource, emptyResource, failResource, listener);
	}

	public void showImage(String url, ImageView imgView) {
		getImage(url, imgView);
	}

	public void displayLocalImage(String path, ImageView imgView) {
		getImage(path == null || path.startsWith("file://") ? path : "file://" + path, imgView);
	}

	/** Shows a drawable of the app (no loading). */
	public void displayDrawable(int drawableResource, ImageView imgView, int defaultResource, int emptyResource,
			int failResource) {
		imgView.setImageResource(drawableResource);
	}

	/**
	 * This and the next two methods load the url as given, with no size added, through getImage.
	 */
	public void getOriginalImage(String url, ImageView imgView, int defaultResource, int emptyResource, int failResource) {
		getImage(url, imgView, defaultResource, emptyResource, failResource);
	}

	public void getOriginalImageForNewsDetail(String url, ImageView imgView, int defaultResource, int emptyResource,
			int failResource) {
		getImage(url, imgView, defaultResource, emptyResource, failResource);
	}

	public void getOriginalImageWithGif(String url, ImageView imgView, int defaultResource, int emptyResource,
			int failResource) {
		getImage(url, imgView, defaultResource, emptyResource, failResource);
	}

	/** The picture loaded anew (not from the memory cache). */
	public void getImageWithoutCache(String url, ImageView imgView) {
		// With both flags off, this load is kept out of both caches; the builder's defaults leave
		// no placeholders set.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false).build();
		getImage(url, imgView, options);
	}

	public void getImageSupportStringDrawable(String url, ImageView imgView) {
		getImage(url, imgView);
	}

	/** As getImage; a listener given last (an ImageLoadingListener) is told of the loading. */
	public void getImage(String url, ImageView imgView, int defaultResource, int emptyResource, int failResource,
			Object listener) {
		url = url != null ? url.trim() : url;
		// A listener of any other type, or null, becomes null, and the four-argument getImage then
		// uses the fade-in listener.
		getImage(url, imgView, options(defaultResource, emptyResource, failResource),
				listener instanceof ImageLoadingListener ? (ImageLoadingListener) listener : null);
	}

	/** The picture at the size given (qiniu pictures are asked for at that size). */
	public void getThumbnailImageByWidthAndHeight(String url, int width, int height, ImageView imgView,
			int defaultResource, int emptyResource, int failResource) {
		getImage(sizedUrl(url, width, height), imgView, defaultResource, emptyResource, failResource);
	}

	/** A qiniu picture without a query is asked for at the size given; any other url stays as it is. */
	private static String sizedUrl(String url, int width, int height) {
		if (url != null && width > 0 && height > 0 && com.melrerex.util.ImageUtil.isFromQiniu(url) && !url.contains("?")) {
			return url.trim() + "?imageView2/1/w/" + width + "/h/" + height;
		}
		return url;
	}

	/** Loads the picture as a bitmap and hands it to the listener (Glide). */
	public void getImage(String url, com.bumptech.glide.request.RequestListener<String, Bitmap> listener) {
		// The SimpleTarget does nothing with the bitmap, so it reaches the caller only through the
		// listener; the load is tied to the application context rather than to a screen.
		com.bumptech.glide.Glide.with(com.melrerex.erciyuan.ErCiYuanApp.getInstance()).load(url).asBitmap()
				.listener(listener).into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(Bitmap resource,
							com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
					}
				});
	}

	/**
	 * Loads a picture (a GIF as a GIF) into imgView with Glide, telling the listener when it starts,
	 * fails or finishes; a width or height of -1 keeps the picture's own size.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public void loadImage(final String url, final ImageView imgView, boolean isGif, int width, int height,
			final com.github.glide.OnGlideProgressListener listener) {
		// onStart runs on the calling thread before the request is built, so the listener must not
		// be null.
		listener.onStart(imgView, url);
		com.bumptech.glide.DrawableRequestBuilder<String> request = com.bumptech.glide.Glide.with(imgView.getContext()).load(url);
		// Any size of zero or less, not only -1, leaves the picture at its own size.
		if (width > 0 && height > 0) {
			request = request.override(width, height);
		}
		request.listener(new com.bumptech.glide.request.RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
			@Override
			public boolean onException(Exception e, String model,
					com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
				listener.onFailed(imgView, url, null);
				// Returning false lets Glide go on with its own handling, such as setting the
				// drawable into imgView; onFailed gets no error drawable here.
				return false;
			}

			@Override
			public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model,
					com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target,
					boolean isFromMemoryCache, boolean isFirstResource) {
				listener.onLoadFinish(resource, imgView, url);
				return false;
			}
		}).into(imgView);
	}

	/**
	 * Fetches a large picture to a file with Glide and shows it tiled in the large-image view.
	 */
	public void loadLargeImage(final String url,
			final com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView imageView,
			final com.github.glide.OnGlideProgressListener<java.io.File, com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView> listener) {
		listener.onStart(imageView, url);
		com.bumptech.glide.Glide.with(imageView.getContext()).load(url).downloadOnly(
				new com.bumptech.glide.request.target.SimpleTarget<java.io.File>() {
					@Override
					public void onResourceReady(java.io.File resource,
							com.bumptech.glide.request.animation.GlideAnimation<? super java.io.File> glideAnimation) {
						// downloadOnly gives a file the view decodes in tiles instead of one whole
						// bitmap; the image is set before onLoadFinish, so the listener runs with
						// the view already given its source.
						imageView.setImage(com.davemorrissey.labs.subscaleview.ImageSource.uri(android.net.Uri.fromFile(resource)));
						listener.onLoadFinish(resource, imageView, url);
					}

					@Override
					public void onLoadFailed(Exception e, android.graphics.drawable.Drawable errorDrawable) {
						listener.onFailed(imageView, url, errorDrawable);
					}
				});
	}

	public void loadBitmap(String url, com.bumptech.glide.request.RequestListener<String, Bitmap> listener) {
		getImage(url, listener);
	}

	public Bitmap getBitmap(String url) {
		return getBitmat(url);
	}

	/**
	 * Looks only in Universal Image Loader's memory cache, where one url may be held at several
	 * sizes; returns the first match, or null when there is none, and loads nothing.
	 */
	public Bitmap getCachedBitmap(String url) {
		List<Bitmap> found = com.nostra13.universalimageloader.utils.MemoryCacheUtils.findCachedBitmapsForImageUri(url,
				universalimageloader.getMemoryCache());
		return found.isEmpty() ? null : found.get(0);
	}

	public com.nostra13.universalimageloader.cache.disc.DiskCache getDiscCache() {
		return universalimageloader.getDiskCache();
	}

	/** Empties the memory cache of pictures. */
	public static void clearMemory() {
		// Goes through getInstance, so it creates the manager if none exists; if init() has not
		// run, nothing is cleared.
		getInstance().clearMemoryCache();
	}

	public void clearMemoryCache() {
		if (universalimageloader != null) {
			universalimageloader.clearMemoryCache();
		}
	}

	public void releaseMemory() {
		clearMemoryCache();
	}
}
