/*
 * Lists the image folders found in the device's media store, or jumps straight to the picker for
 * all pictures when the isNeedGoToAllPictureDirect extra is true. The folder list is built by
 * scanAlbums on a background AsyncTask and kept in the application-wide cache, which later loads
 * reuse. It is shown as AlbumItemView rows through AlbumAdapter. The morePictureMaxCount and topic
 * extras are forwarded to every picker launch. An OK result under request code 10000 is passed
 * back unchanged to this activity's caller, which then finishes.
 */
package com.melrerex.im.selectpicture;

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
import java.util.Comparator;
import java.util.HashSet;

/**
 * 相册相关管理Activity
 * 
 */
public class IMAlbumActivity extends BaseActivity {

	private PullToRefreshListView albumListView;
	private ListView listView;
	private AlbumAdapter adapter;

	/**
	 * -1 means the caller gave no limit.
	 */
	private int morePictureMaxCount = -1;

	/**
	 * scanAlbums adds into this same list and caches it, so this field and the cache can hold one
	 * shared list object.
	 */
	private ArrayList<LZAlbum> albums = new ArrayList<LZAlbum>();
	private LZProgressDialog progressDialog;
	/**
	 * 话题
	 */
	private LZTopic topic;

	/**
	 * 直接进入所有图片界面
	 */
	private boolean goToAllPictureDirect = false;// default false

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent().hasExtra("morePictureMaxCount")) {
			morePictureMaxCount = getIntent().getIntExtra("morePictureMaxCount", -1);
		}
		if (getIntent().hasExtra("topic")) {
			this.topic = (LZTopic) getIntent().getSerializableExtra("topic");
		}
		if (getIntent().hasExtra("isNeedGoToAllPictureDirect")) {
			this.goToAllPictureDirect = getIntent().getBooleanExtra("isNeedGoToAllPictureDirect", false);
		}

		// In direct mode no layout is set here; the album list is built later in onResume.
		if (this.goToAllPictureDirect) {
			openPicker();
			
		}else {
			setContentView(R.layout.im_album_view);
			startLoading();
		}

	}

	private void startLoading() {
		initViews();
		new LoadAlbumsTask().execute();

	}

	/**
	 * 初始化控件
	 */
	private void initViews() {

		setTitleText("相册");
		setTitleBarMode(2);
		titleBar.setRightButtonText("取消");
		albumListView = (PullToRefreshListView) findViewById(R.id.album_listview);
		// Pull-to-refresh is turned off, so the list behaves as a plain ListView.
		albumListView.setMode(PullToRefreshBase.Mode.DISABLED);

		listView = (ListView) albumListView.getRefreshableView();

		progressDialog = new LZProgressDialog(IMAlbumActivity.this);
		progressDialog.setCancel(true);
		progressDialog.setMessage("获取相册内容中");
	}

	/**
	 * Called from onPostExecute, once albums holds its final list.
	 */
	private void setupAdapter() {

		adapter = new AlbumAdapter();
		listView.setAdapter(adapter);
	}

	/**
	 * 打开图片选择器
	 */
	private void openPicker() {
		Intent intent = new Intent(IMAlbumActivity.this, IMSelectPictureActivity.class);
		if (morePictureMaxCount != -1) {
			intent.putExtra("morePictureMaxCount", morePictureMaxCount);
		}
		if (topic != null) {
			intent.putExtra("topic", topic);
		}
		ErCiYuanApp.getInstance().addActivity(IMAlbumActivity.this);
		startActivityForResult(intent, 10000);
	}

	/**
	 * 获取图片目录集
	 * 
	 * @return
	 */
	private ArrayList<LZAlbum> scanAlbums() {

		// Path of the newest image across all folders; taken from the first folder visited.
		String lastImage = "";
		int sumImageCount = 0;
		Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		ContentResolver mContentResolver = getContentResolver();

		// 只查询一些类型的图片
		Cursor cursor = mContentResolver.query(mImageUri, new String[] { MediaStore.Images.Media.DATA }, MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?", new String[] { "image/jpg", "image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_MODIFIED);
		if (cursor != null) {
			if (cursor.moveToLast()) {

				HashSet<String> mDirPaths = new HashSet<String>();// 临时的辅助类，用于防止同一个文件夹的多次扫描
				do {
					// 获取图片的路径
					String path = cursor.getString(0);

					// 获取该图片的父路径名
					File parentFile = new File(path).getParentFile();
					if (parentFile == null) {
						continue;
					}
					String dirPath = parentFile.getAbsolutePath();

					// 利用一个HashSet防止多次扫描同一个文件夹
					if (mDirPaths.contains(dirPath)) {
						continue;
					}

					// The count comes from listing the directory itself, so it covers every file
					// ImageUtil.isImage accepts there, not only the rows the query returned.
					int picSize = countImages(parentFile);
					String tempLastImage = findLatestImage(parentFile);

					// Summed over distinct folders, e.g. 12 in Camera plus 5 in Screenshots gives
					// 17 for the all-pictures entry.
					sumImageCount += picSize;

					if (TextUtils.isEmpty(lastImage)) {
						lastImage = tempLastImage;
					}

					LZAlbum album = new LZAlbum(dirPath, countImages(parentFile), tempLastImage);
					albums.add(album);

					mDirPaths.add(dirPath);// 添加目录
				} while (cursor.moveToPrevious());
			}

			// 关闭cursor
			cursor.close();

		}

		// Stable sort that only moves folders named Camera ahead; all other pairs compare equal
		// and keep their newest-first order from the scan.
		Collections.sort(albums, new Comparator<LZAlbum>() {
			@Override
			public int compare(LZAlbum album, LZAlbum album1) {
				int indext;
				String pathName;

				indext = album.getPathName().lastIndexOf("/");
				pathName = album.getPathName();
				if (indext != -1 && indext < pathName.length()) {
					pathName = pathName.substring(indext + 1, pathName.length());
				}

				int indext1 = album1.getPathName().lastIndexOf("/");
				String pathName1 = album1.getPathName();
				if (indext1 != -1 && indext1 < pathName1.length()) {
					pathName1 = pathName1.substring(indext1 + 1, pathName1.length());
				}

				if (pathName.equals("Camera")) {
					return pathName1.equals("Camera") ? 0 : -1;
				}

				else if (pathName1.equals("Camera")) {
					return 1;
				}

				return 0;
			}

		});
		// Inserted after sorting so the all-pictures entry stays first, ahead of Camera.
		LZAlbum album = new LZAlbum("/ciyuan_all_picture", sumImageCount, lastImage);
		albums.add(0, album);

		// LoadAlbumsTask skips the scan whenever this cached list is non-null.
		ErCiYuanApp.getInstance().setCachedAlbums(albums);

		return albums;
	}

	/** 返回一个文件夹中的图片个数 */
	private int countImages(File imageDir) {
		int totalImage = 0;
		File[] allImage = imageDir.listFiles();
		if (allImage != null) {
			for (File image : allImage) {
				if (ImageUtil.isImage(image.getName())) {
					++totalImage;
				}
			}
		}
		return totalImage;
	}

	/** 查找最新创建的图片 */
	private String findLatestImage(File imageDir) {
		// Returns the last entry in listFiles order that passes ImageUtil.isImage, or null for an
		// unreadable directory or one without images.
		File[] allImage = imageDir.listFiles();
		if (allImage != null) {
			int totalImage = allImage.length;
			for (int index = totalImage - 1; index >= 0; --index) {
				File image = allImage[index];
				if (ImageUtil.isImage(image.getName())) {
					return image.getAbsolutePath();
				}
			}
		}
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After a direct launch, the next resume clears the flag once and builds the album list,
		// so it is there if the picker is left without a result.
		if (goToAllPictureDirect) {
			goToAllPictureDirect = false;
			setContentView(R.layout.im_album_view);
			startLoading();
		}
	}

	private class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return albums.size();
		}

		@Override
		public Object getItem(int position) {
			// getView reads albums by position directly, so item and id are not used.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {

			// Reused rows are rebound every time; AlbumItemView.bind resets its own per-album
			// state.
			if (view == null) {
				view = new AlbumItemView(IMAlbumActivity.this);
			}
			((AlbumItemView) view).bind(albums.get(position), topic);

			// 设置照片最大张数
			if (morePictureMaxCount != -1) {
				((AlbumItemView) view).setMorePictureMaxCount(morePictureMaxCount);
			}

			return view;
		}

	}

	@Override
	public void onRightButtonClick() {
		finish();
	}

	@Override
	protected void clearMemory() {
	}

	@Override
	protected void reLoadAfterMemory() {
	}

	/**
	 * 加载相册Task
	 * 
	 */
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
			// A non-null cached list is used as is, with no rescan.
			if (ErCiYuanApp.getInstance().getCachedAlbums() != null) {
				albums = ErCiYuanApp.getInstance().getCachedAlbums();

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

			setupAdapter();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK under request 10000 is handled; a cancelled picker leaves this activity
		// open on the album list.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 10000:

				setResult(RESULT_OK, data);
				finish();

				break;

			}
		}
	}
}
