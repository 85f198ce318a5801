/*
 * Lists the device's image folders as albums and hands the choice of pictures to
 * IMSelectPictureActivity. onCreate reads the selection settings from the intent extras. It then
 * either opens the picture picker at once or shows the album list. In the second case
 * LoadAlbumsTask fills albums in the background, from the app-wide cache or from a MediaStore
 * scan, and only then is the adapter attached. Each row is an AlbumItemView given the same
 * settings. Results that come back from the picker under request codes 2 to 5 are passed on to
 * this activity's caller.
 */
package com.melrerex.im;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.model.LZAlbum;
import com.melrerex.model.LZTopic;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.util.ImageUtil;
import com.melrerex.view.LZProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class IMAlbumActivity extends BaseActivity {

	private PullToRefreshListView albumListView;
	private ListView listView;

	private ArrayList<LZAlbum> albums = new ArrayList<LZAlbum>();
	private LZProgressDialog progressDialog;

	private AlbumAdapter albumAdapter;
	
	private LZTopic topic;// 相册跟此topic有关

	/**
	 * Passed unchanged to every AlbumItemView; it stays 0 when the extra is absent.
	 */
	private int selectType = 0;

	/**
	 * Picks the request code in openSelectPicture and is also passed to each row.
	 */
	private int pictureSelectType = 1;

	/**
	 * -1 means no limit was given; in that case the limit is not forwarded to the picker or to the
	 * rows.
	 */
	private int maxPictureCount = -1;
	private boolean needGoToAllPictureDirect = false;
	

	@Override
	protected void clearMemory() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent().hasExtra("type")) {
			selectType = getIntent().getIntExtra("type", 0);
		}
		if(getIntent().hasExtra("imSelectPictureType")){
			pictureSelectType = getIntent().getIntExtra("imSelectPictureType", 1);
		}
		if (getIntent().hasExtra("morePictureMaxCount")) {
			maxPictureCount = getIntent().getIntExtra("morePictureMaxCount", -1);
		}
		if(getIntent().hasExtra("topic")){
			topic = (LZTopic) getIntent().getSerializableExtra("topic");
		}

		if (getIntent().hasExtra("isNeedGoToAllPictureDirect")) {
			needGoToAllPictureDirect = getIntent().getBooleanExtra("isNeedGoToAllPictureDirect",
					false);
		}
		// Direct mode skips the layout here; onResume builds the album list later and clears the
		// flag, so coming back from the picker shows the albums.
		if (needGoToAllPictureDirect) {
			openSelectPicture();
		} else {
			setContentView(R.layout.im_album_view);
			loadAlbums();
		}

	}

	@Override
	protected void reLoadAfterMemory() {
	}

	private void loadAlbums() {
		initViews();
		new LoadAlbumsTask().execute();
	}

	private void initViews() {
		setTitleText("相册");
		setTitleBarMode(2);
		titleBar.setRightButtonText("取消");

		albumListView = (PullToRefreshListView) findViewById(R.id.album_listview);
		albumListView.setMode(PullToRefreshBase.Mode.DISABLED);

		listView = albumListView.getRefreshableView();

		progressDialog = new LZProgressDialog(this);
		progressDialog.setCancel(true);
		progressDialog.setMessage("获取相册内容中");

	}

	private void setupAdapter() {
		albumAdapter = new AlbumAdapter();
		listView.setAdapter(albumAdapter);
	}

	private void openSelectPicture() {

		Intent intent = new Intent(IMAlbumActivity.this, IMSelectPictureActivity.class);
		intent.putExtra("type", pictureSelectType);
		if (maxPictureCount != -1) {
			intent.putExtra("morePictureMaxCount", maxPictureCount);
		}
		if (topic != null) {
			intent.putExtra("topic", topic);
		}
		// Types 0, 2, 3 and 4 use request codes 2, 3, 4 and 5, which onActivityResult relays. Type
		// 1 expects no result. Any other value starts nothing, though every listed case first
		// registers this activity with the app.
		switch (pictureSelectType) {
		case 0:
			ErCiYuanApp.getInstance().addActivity(this);
			startActivityForResult(intent, 2);
			break;

		case 1:
			ErCiYuanApp.getInstance().addActivity(this);
			startActivity(intent);
			break;
		case 2:
			ErCiYuanApp.getInstance().addActivity(this);
			startActivityForResult(intent, 3);
			break;
		case 3:
			ErCiYuanApp.getInstance().addActivity(this);
			startActivityForResult(intent, 4);
			break;
		case 4:
			ErCiYuanApp.getInstance().addActivity(this);
			startActivityForResult(intent, 5);
			break;
		}
		
	}

	private ArrayList<LZAlbum> scanAlbums() {
		Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

		String key_MIME_TYPE = MediaStore.Images.Media.MIME_TYPE;
		String key_DATA = MediaStore.Images.Media.DATA;

		ContentResolver contentResolver = getContentResolver();

		// Rows are sorted by DATE_MODIFIED in ascending order, and the loop walks from the last
		// row. Folders are therefore met newest first, and the first one met supplies the cover of
		// the "all pictures" entry.
		Cursor mCursor = contentResolver.query(mImageUri, new String[] { key_DATA }, key_MIME_TYPE
				+ "=? or " + key_MIME_TYPE + "=? or " + key_MIME_TYPE + "=?", new String[] {
				"image/jpg", "image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_MODIFIED);

		int pictureCount = 0;// 全部照片
		String firstPicture = "";
		if (mCursor != null) {

			if (mCursor.moveToLast()) {
				HashSet<String> dirPaths = new HashSet<String>();

				do {
					String path = mCursor.getString(0);

					File parentFile = new File(path).getParentFile();
					// Inside a do-while, continue jumps to the moveToPrevious() test, so the walk
					// keeps going.
					if (null == parentFile) {
						continue;
					}
					String dirPath = parentFile.getAbsolutePath();
					// Many rows share one folder; the set makes each folder be scanned and added
					// only once.
					if (dirPaths.contains(dirPath)) {
						continue;
					} else {
						// The count covers every file in the folder that ImageUtil.isImage accepts
						// by name, not only the MediaStore rows.
						int picturesCount = countImages(parentFile);
						String coverImagePath = findCoverImage(parentFile);
						// Sums the counts over all folders. Folders holding 3 and 5 images give a
						// total of 8.
						pictureCount += picturesCount;
						if (TextUtils.isEmpty(firstPicture)) {
							firstPicture = coverImagePath;
						}
						albums.add(new LZAlbum(dirPath, countImages(parentFile), coverImagePath));
						dirPaths.add(dirPath);
					}

				} while (mCursor.moveToPrevious());
			}

			mCursor.close();
		}
		// Collections.sort is stable, so outside the Camera folder the newest-first order from the
		// loop survives.
		Collections.sort(albums, new AlbumComparator(this));
		// 在第一排加上所有照片
		LZAlbum allImageAlbum = new LZAlbum("/ciyuan_all_picture", pictureCount,
				firstPicture);
		// The synthetic entry is inserted after sorting, so it always stays first, even ahead of
		// Camera.
		albums.add(0, allImageAlbum);
		// Later LoadAlbumsTask runs reuse this cached list instead of scanning again.
		ErCiYuanApp.getInstance().setAlbumCache(albums);

		return albums;

	}

	/**
	 * 目录中的图片数目
	 */
	private int countImages(File dir) {
		// listFiles returns null when the path is not a readable directory; the count is then 0.
		int count = 0;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (ImageUtil.isImage(file.getName())) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * 找出封面图
	 */
	private String findCoverImage(File dir) {
		File[] files = dir.listFiles();
		if (files == null)
			return null;
		// Returns the last image in listFiles order, which File does not guarantee. Returns null
		// when there is none, and that null is passed on as the album cover.
		for (int i = files.length - 1; i >= 0; i--) {
			if (ImageUtil.isImage(files[i].getName()))
				return files[i].getAbsolutePath();
		}
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing the flag makes this happen only once, on the first resume after a direct jump.
		if (needGoToAllPictureDirect) {
			needGoToAllPictureDirect = false;
			setContentView(R.layout.im_album_view);
			loadAlbums();
		}
	}

	@Override
	public void onRightButtonClick() {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks are not forwarded, and this activity stays open.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 2:
				setResult(RESULT_OK, data);
				finish();
				break;
			case 3:
				setResult(RESULT_OK, data);
				finish();
				break;
			case 4:
				setResult(RESULT_OK, data);
				finish();
				break;
			case 5:
				setResult(RESULT_OK, data);
				finish();
				break;
			}
		}
	}


	private class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return albums.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every row is an AlbumItemView, so any recycled view can be cast and rebound.
			if (convertView == null) {
				convertView = new AlbumItemView(IMAlbumActivity.this);
			}
			
			((AlbumItemView) convertView).bind(albums.get(position),selectType,pictureSelectType,topic);
			if (maxPictureCount != -1) {
				((AlbumItemView) convertView).setMorePictureMaxCount(maxPictureCount);
			}
			return convertView;
		}

	}

	private class LoadAlbumsTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (progressDialog != null && !progressDialog.isShowing()) {
				progressDialog.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// This runs off the main thread; a cache hit skips the MediaStore query and the
			// directory listings.
			if (ErCiYuanApp.getInstance().getAlbumCache() != null) {
				albums = ErCiYuanApp.getInstance().getAlbumCache();
			} else {
				albums = scanAlbums();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// The adapter is attached only after loading ends, so the list never reads a
			// half-built album list.
			setupAdapter();
		}
	}
	
	

	/** Puts the camera folder ("Camera") first; the other folders keep their order. */
	private static class AlbumComparator implements java.util.Comparator<LZAlbum> {

		AlbumComparator(IMAlbumActivity activity) {
		}

		@Override
		public int compare(LZAlbum album, LZAlbum album1) {
			String pathName = lastSegment(album.getPathName());
			String pathName1 = lastSegment(album1.getPathName());
			if (pathName.equals("Camera") && !pathName1.equals("Camera")) {
				return -1;
			} else if (pathName1.equals("Camera") && !pathName.equals("Camera")) {
				return 1;
			}
			return 0;
		}

		private static String lastSegment(String path) {
			// "/sdcard/DCIM/Camera" gives "Camera"; a path without a slash is returned whole.
			int index = path.lastIndexOf("/");
			return index != -1 ? path.substring(index + 1) : path;
		}
	}
}
