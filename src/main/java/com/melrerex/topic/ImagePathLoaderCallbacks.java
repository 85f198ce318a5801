package com.melrerex.topic;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

/**
 * Below KitKat: looks up the file path of a picture picked from the album (its DATA column) and
 * hands the file to TwoStepCreateTopicActivity as its badge.
 */
class ImagePathLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
	final TwoStepCreateTopicActivity activity;
	private final Uri uri;
	private final String[] projection;

	ImagePathLoaderCallbacks(TwoStepCreateTopicActivity activity, Uri uri, String[] projection) {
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
		if (cursor != null && cursor.moveToFirst()) {
			String path = cursor.getString(cursor.getColumnIndexOrThrow(projection[0]));
			if (path != null) {
				activity.setPhotoFromFile(new File(path));
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
}
