/*
 * Hosts UserHomeFragment for the user passed in the launching intent and feeds a picked image into
 * the comment box. initView adds the fragment with a mode argument: CURRENT when the user's id
 * matches the stored "uid" preference, OTHER otherwise. Camera and gallery results are each loaded
 * at 720 by 403 and passed to ImageUtil.compressImage with 512. The image is then saved as
 * tmp1.jpg under the app's picture path and handed, as a bitmap and a file Uri, to the
 * CommentBoxView with id commentBox. The fragment closes the activity through onFinished.
 */
package com.melrerex.user;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.erciyuan.R;
import com.melrerex.base.activity.BaseFragmentActivity;
import com.melrerex.base.bean.LZUser;
import com.melrerex.news.CommentBoxView;
import com.melrerex.util.ImageUtil;
import com.melrerex.view.TitleBarView;

import java.io.File;

public class UserHomeActivity extends BaseFragmentActivity implements TitleBarView.OnTitleBarItemClickListener,
		UserHomeFragment.FinishCallback {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_home_view);

		initView();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		UserHomeFragment userFragment = new UserHomeFragment();
		userFragment.setFinishCallback(this);
		Bundle bundle = new Bundle();
		// OTHER is the default and is overwritten below for the current user's own page.
		bundle.putInt("mode", UserHomeFragment.UserMode.OTHER.mode);
		if (getIntent() != null) {
			LZUser user = (LZUser) getIntent().getSerializableExtra("user");
			bundle.putSerializable("user", user);

			// A missing stored uid yields -1, so without a saved uid the mode stays OTHER for any
			// user id other than -1.
			if (user.getId() == AppSettings.loadLongPreferenceByKey("uid", -1)) {
				bundle.putInt("mode", UserHomeFragment.UserMode.CURRENT.mode);
			}
		}
		userFragment.setArguments(bundle);
		transaction.add(R.id.content, userFragment);
		transaction.commit();
	}

	@Override
	public void onTitleBarItemClick(int index) {
		switch (index) {
		case 1:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored for both request codes.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			// 拍照
			case 4000: {
				// The captured image is read from output.png in the picture path; if that file is
				// absent, nothing happens.
				final File file = new File(ErCiYuanApp.getInstance().getPicPath() + "output.png");
				if (file.exists()) {
					// A null bitmap from loading skips the save and the comment box update.
					Bitmap mBitmap = ImageUtil.loadBitmapRotate(this, file.getAbsolutePath(), true, 720, 403);
					if (mBitmap != null) {
						ImageUtil.compressImage(mBitmap, 512);
						String path = ErCiYuanApp.getInstance().getPicPath() + "tmp1.jpg";
						ImageUtil.saveBitmap(path, mBitmap);

						CommentBoxView commentBoxView = (CommentBoxView) findViewById(R.id.commentBox);
						commentBoxView.setImageData(mBitmap, Uri.fromFile(new File(path)));
					}
				}
			}
				break;

			// 照片
			case 4001:
				// The selected image's Uri comes from the result intent; without an intent there
				// is nothing to load.
				if (data == null) {
					return;
				}
				final Uri originalUri = data.getData();

				final String[] proj = { MediaStore.Images.Media.DATA };

				// initLoader reuses an existing loader with the same id and would keep its old
				// query, so loader 0 is destroyed first so that this new Uri is queried.
				Loader<Cursor> loader = getLoaderManager().getLoader(0);
				if (loader != null) {
					getLoaderManager().destroyLoader(0);
				}

				getLoaderManager().initLoader(0, null, new LoaderManager.LoaderCallbacks<Cursor>() {

					@Override
					public Loader<Cursor> onCreateLoader(int id, Bundle args) {
						return new CursorLoader(UserHomeActivity.this, originalUri, proj, null, null, null);
					}

					@Override
					public void onLoaderReset(Loader<Cursor> loader) {
					}

					@Override
					public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
						String path = null;
						// A null or empty cursor leaves the comment box untouched; otherwise the
						// file path is read from the DATA column of the first row.
						if (cursor != null && cursor.moveToFirst()) {
							int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							path = cursor.getString(column_index);

							Bitmap mBitmap = ImageUtil.loadBitmap(UserHomeActivity.this, path, 720, 403);
							if (mBitmap != null) {
								ImageUtil.compressImage(mBitmap, 512);
								// The path variable is reused for the output file, so the comment
								// box receives tmp1.jpg rather than the original file.
								path = ErCiYuanApp.getInstance().getPicPath() + "tmp1.jpg";
								ImageUtil.saveBitmap(path, mBitmap);

								CommentBoxView commentBoxView = (CommentBoxView) findViewById(R.id.commentBox);
								commentBoxView.setImageData(mBitmap, Uri.fromFile(new File(path)));
							}
						}
					}
				});
				break;
			default:
				break;
			}
		}

	}

	@Override
	public void onFinished() {
		finish();
	}

}
