/*
 * Loads an image for an ImageView off the UI thread. The default avatar is shown first, then the
 * bitmap comes from ImageCacheManager in the background, is shrunk by ImageUtil and, when isRound
 * is set, made round. It is then set on the view, or the default avatar is set again if no bitmap
 * was found.
 */
package com.melrerex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.erciyuan.R;

import java.util.HashMap;

/**
 * @description 异步加载图片
 */
public class LoadRoundImageTask extends AsyncTask<Void, Void, Bitmap> {
	private String url;
	private ImageView imageView;
	private Context context;
	private boolean isRound = false;
	private static HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();

	public LoadRoundImageTask(ImageView imageView, String url, Context context, boolean isRound) {
		this.imageView = imageView;
		this.url = url;
		this.context = context;
		this.isRound = isRound;
		map.put(imageView.hashCode(), this.hashCode());
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		imageView.setImageResource(R.drawable.default_avatar_selector);
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		Bitmap bitmap = ImageCacheManager.getInstance().getBitmap(this.url);
		if (bitmap == null) {
			return null;
		}
		bitmap = ImageUtil.compressBitmapMemorySizeFromByteArray(bitmap);
		if (isRound) {
			bitmap = ImageUtil.toRoundBitmap(bitmap);
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		int latsTaskHashCode = map.get(imageView.hashCode());
		// The static map keeps, per view hash, the hash of the newest task made for that view. If
		// task A and then task B are made for one view and A finishes last, A returns here and B's
		// image stays.
		if (latsTaskHashCode != this.hashCode()) {
			return;
		}
		if (result == null) {
			imageView.setImageResource(R.drawable.default_avatar_selector);
		} else {
			imageView.setImageBitmap(result);
		}
	}

}
