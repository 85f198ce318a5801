package com.melrerex.topic;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.util.ImageUtil;

import java.io.File;

/**
 * Below KitKat: looks up the file of a cover picked from the album (its DATA column) for
 * CiyuanTopicEditActivity and shows it as the new cover, kept in tmp2.png like the other picks.
 */
class photoLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
	final CiyuanTopicEditActivity activity;
	private final Uri uri;
	private final String[] projection;

	photoLoaderCallbacks(CiyuanTopicEditActivity activity, Uri uri, String[] projection) {
		this.activity = activity;
		this.uri = uri;
		this.projection = projection;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(activity, uri, projection, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (cursor == null || !cursor.moveToFirst()) {
			return;
		}
		String path = cursor.getString(cursor.getColumnIndexOrThrow(projection[0]));
		Bitmap bitmap = path == null ? null : ImageUtil.loadBitmap(activity, path, 720, 432);
		if (bitmap != null) {
			ImageUtil.compressImage(bitmap, 512);
			String filePath = ErCiYuanApp.getInstance().getCachePath() + "tmp2.png";
			ImageUtil.saveBitmap(filePath, bitmap);
			activity.coverImage.setImageBitmap(bitmap);
			activity.coverUri = Uri.fromFile(new File(filePath));
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
}
