/*
 * Loads a bitmap for an ImageView off the UI thread. It shows the default avatar first, fetches
 * the URL's bitmap from the image cache in the background, compresses it and optionally rounds it.
 * It then sets the result only if this task is still the latest one started for that view.
 */
package com.melrerex.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.melrerex.base.image.ImageCacheManager;
import com.melrerex.erciyuan.R;

import java.util.HashMap;

public class LoadRoundImageTask extends AsyncTask<Void, Void, Bitmap> {

	private ImageView imageView;
	private String url;
	private Context context;
	private boolean isRound = false;

	// 记录每个ImageView最后一次对应的任务，避免旧任务覆盖新图片
	private static HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();

	public LoadRoundImageTask(ImageView imageView, String url, Context context, boolean isRound) {
		this.imageView = imageView;
		this.url = url;
		this.context = context;
		this.isRound = isRound;
		// The static map keys each view by its hash code, so a newer task for the same view
		// replaces this entry and this task's result is dropped.
		map.put(imageView.hashCode(), hashCode());
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		imageView.setImageResource(R.drawable.default_avatar_selector);
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		Bitmap cached = ImageCacheManager.getInstance().getBitmap(url);
		if (cached == null) {
			return null;
		} else {
			Bitmap bitmap = ImageUtil.compressBitmapMemorySizeFromByteArray(cached);
			if (isRound) {
				bitmap = ImageUtil.toRoundBitmap(bitmap);
			}
			return bitmap;
		}
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		Integer threadId = map.get(Integer.valueOf(imageView.hashCode()));
		// Only the task whose hash is still stored for the view applies its result; a cache miss
		// gives null, which restores the default avatar.
		if (threadId == hashCode()) {
			if (result == null) {
				imageView.setImageResource(R.drawable.default_avatar_selector);
			} else {
				imageView.setImageBitmap(result);
			}
			
		}
	}

}
