/*
 * Lists the device's image folders so the user can pick an album, then relays the pictures chosen
 * in IMSelectPictureActivity back to its own caller. onCreate reads the optional limit, topic and
 * direct-launch flag. Normally it shows the list and runs GetAlbumTask, which reuses the album
 * list cached on ErCiYuanApp or builds it from MediaStore and caches it, then binds AlbumAdapter.
 * With the direct flag it first launches the all-pictures picker and builds the list later in
 * onResume. Every picker launch uses GET_PICTURE_DATA_REQUEST_CODE, and onActivityResult forwards
 * an OK result and finishes.
 */
package com.melrerex.erciyuan.IM.selectpicture;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.MediaColumns;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.base.activity.BaseActivity;
import com.melrerex.model.LZAlbum;
import com.melrerex.model.LZTopic;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.base.utils.ImageUtil;
import com.melrerex.base.view.LZProgressDialog;
import com.melrerex.erciyuan.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

public class IMAlbumActivity extends BaseActivity {

	/**
	 * AlbumItemView rows and IMPictureItemView's camera launch share this code with the picker
	 * launched here, so onActivityResult can match each result.
	 */
	public final static int GET_PICTURE_DATA_REQUEST_CODE = 10000;


	private PullToRefreshListView pullToRefreshListView;
	private ListView albumListView;

	private AlbumAdapter adapter;

	private LZProgressDialog progressDialog;
	
	private LZTopic topic;

	/**
	 * Filled on the background thread by getImagePathsByContentProvider, or replaced by the cached
	 * list. The adapter reads it only after onPostExecute.
	 */
	private ArrayList<LZAlbum> albums = new ArrayList<LZAlbum>();

	/**
	 * -1 means no limit, and only other values are passed on to the picker and the rows.
	 */
	private int morePictureMaxCount = -1;
	
	/**
	 * When true, onCreate skips building the list. The first onResume clears the flag and builds
	 * the list once.
	 */
	private boolean isNeedGoToAllPictureDirect = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().hasExtra("morePictureMaxCount")) {
			morePictureMaxCount = getIntent().getIntExtra("morePictureMaxCount", -1);
		}
		if (getIntent().hasExtra("topic")) {
			topic = (LZTopic)getIntent().getSerializableExtra("topic");
		}
		if (getIntent().hasExtra("isNeedGoToAllPictureDirect")) {
			isNeedGoToAllPictureDirect = getIntent().getBooleanExtra("isNeedGoToAllPictureDirect", false);
			
		}
		// Without setContentView here the album views don't exist until onResume runs init.
		if (isNeedGoToAllPictureDirect) {
			goToAllPicture();
		}else {
			setContentView(R.layout.im_album_view);
			init();
		}
		
		
	}

	private void init() {
		initViews();
		GetAlbumTask task = new GetAlbumTask();
		task.execute();
	}

	/**
	 * init view
	 */
	private void initViews() {
		setTitle("相册");
		setTitleMode(2);
		titleBar.setRightButtonText("取消");
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.album_listview);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		albumListView = pullToRefreshListView.getRefreshableView();
		progressDialog = new LZProgressDialog(this);
		progressDialog.setCancel(true);
		progressDialog.setMessage("获取相册内容中");
	}

	/**
	 * get all album and display
	 */
	private class GetAlbumTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressDialog != null && !progressDialog.isShowing()) {
				progressDialog.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// A cached list is used as it is, with no new MediaStore scan.
			if (ErCiYuanApp.getInstance().getAlbumList() != null) {
				albums = ErCiYuanApp.getInstance().getAlbumList();
			}else{
				getImagePathsByContentProvider();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			displayAlbum();
		}

	}

	private void displayAlbum() {
		adapter = new AlbumAdapter();
		albumListView.setAdapter(adapter);
	}
	
	private void goToAllPicture(){
		Intent goIntent = new Intent(this, IMSelectPictureActivity.class);
		if (morePictureMaxCount != -1) {
			goIntent.putExtra("morePictureMaxCount", morePictureMaxCount);
		}
		if (topic != null) {
			goIntent.putExtra("topic", topic);
		}
		// Registers this activity on the application object before the picker opens.
		ErCiYuanApp.getInstance().setAlbumActivity(this);
		startActivityForResult(goIntent, IMAlbumActivity.GET_PICTURE_DATA_REQUEST_CODE);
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
			AlbumItemView albumItemView;
			if (convertView == null) {
				// Rows are recycled, and a reused AlbumItemView is rebound through setAlbum, which
				// resets its all-pictures flag.
				convertView = new AlbumItemView(IMAlbumActivity.this);
			}
			albumItemView = (AlbumItemView) convertView;
			albumItemView.setAlbum(albums.get(position),topic);
			
			if (morePictureMaxCount != -1) {
				albumItemView.setMorePictureMaxCount(morePictureMaxCount);
			}
			return convertView;
		}
	}

	/**
	 * get picture image path by Content Provider
	 */
	private ArrayList<LZAlbum> getImagePathsByContentProvider() {
		// Builds one LZAlbum per distinct parent folder of the JPEG/PNG images from MediaStore,
		// plus a leading all-pictures entry, and stores the list on ErCiYuanApp. The query is
		// sorted by DATE_MODIFIED ascending and the cursor is walked from last to first, so
		// folders are met newest image first.
		String firstImagePath = "";
		// Sums each folder's count from a directory listing, not the number of cursor rows, so it
		// counts every file ImageUtil.isImage accepts even if the query didn't return it.
		int allCount = 0;
		Uri uri = Media.EXTERNAL_CONTENT_URI;
		ContentResolver contentResolver = getContentResolver();
		String[] projection = new String[] { MediaColumns.DATA };
		String selection = MediaColumns.MIME_TYPE + "=? or " + MediaColumns.MIME_TYPE + "=? or " + MediaColumns.MIME_TYPE + "=?";
		String[] selectionArgs = new String[] { "image/jpg", "image/jpeg", "image/png" };
		Cursor cursor = contentResolver.query(uri, projection, selection, selectionArgs, Media.DATE_MODIFIED);
		if (cursor != null) {
			if (cursor.moveToLast()) {
				HashSet<String> dirPaths = new HashSet<String>();
				do {
					String path = cursor.getString(0);
					File parentFile = new File(path).getParentFile();
					if (null == parentFile) {
						continue;
					}
					String dirPath = parentFile.getAbsolutePath();
					// Each folder is added once, and later rows from the same folder are skipped.
					if (dirPaths.contains(dirPath)) {
						continue;
					} else {
						int imageCount = getImageCount(parentFile);
						String mFirstImagePath = getFirstImagePath(parentFile);
						allCount = allCount + imageCount;
						// Only the first folder met, the one holding the newest image, supplies
						// the all-pictures thumbnail.
						if (TextUtils.isEmpty(firstImagePath)) {
							firstImagePath = mFirstImagePath;
						}
						albums.add(new LZAlbum(dirPath, getImageCount(parentFile), mFirstImagePath));
						dirPaths.add(dirPath);
					}
				} while (cursor.moveToPrevious());
			}
			cursor.close();
		}
		
		//排序
		Collections.sort(albums, new Comparator<LZAlbum>() {
			@Override
			public int compare(LZAlbum arg0, LZAlbum arg1) {
				
				// Compares folder names only to move Camera ahead of every other folder. All other
				// pairs compare equal, and because Collections.sort is stable they keep the
				// newest-first order from the scan.
				int index0 = arg0.getPathName().lastIndexOf("/");
				String albumName0 = arg0.getPathName();
				if (index0 != -1) {
					if (index0 < albumName0.length()) {
						albumName0 = albumName0.substring(index0 + 1, albumName0.length());
					}
				}
				
				int index1 = arg1.getPathName().lastIndexOf("/");
				String albumName1 = arg1.getPathName();
				if (index1 != -1) {
					if (index1 < albumName1.length()) {
						albumName1 = albumName1.substring(index1 + 1, albumName1.length());
					}
				}
				
				if (albumName0.equals("Camera")) {
					return albumName1.equals("Camera") ? 0 : -1;
				}
				if (albumName1.equals("Camera")) {
					return 1;
				}
				return 0;
			}
		});
		
		//添加所有图片分类
		LZAlbum allAlbum = new LZAlbum("/ciyuan_all_picture",allCount,firstImagePath);
		// Inserted after sorting so it stays at index 0. Its path /ciyuan_all_picture yields the
		// name ciyuan_all_picture, which AlbumItemView treats as the all-pictures row. With
		// folders of 12 and 5 images its count is 17.
		albums.add(0,allAlbum);
		ErCiYuanApp.getInstance().setAlbumList(albums);
		return albums;
	}

	/**
	 * get the number of picture files within this director
	 * 
	 * @param directory
	 * @return
	 */
	private int getImageCount(File directory) {
		// Returns 0 when listFiles gives null, such as for an unreadable folder.
		int count = 0;
		File[] files = directory.listFiles();
		if (files == null) {
			return count;
		}
		for (File file : files) {
			if (ImageUtil.isImage(file.getName())) {
				count++;
			}
		}
		return count;
	}

	/**
	 * get the first picture image path in this path directory
	 * 
	 * @param directory
	 * @return
	 */
	private String getFirstImagePath(File directory) {
		File[] files = directory.listFiles();
		if (files == null) {
			return null;
		}
		// Scans from the end of the listing and returns the last image entry, or null if there is
		// none. listFiles guarantees no order, so which file that is depends on the file system.
		int i = files.length;
		while (--i >= 0) {
			File file = files[i];
			if (ImageUtil.isImage(file.getName())) {
				return file.getAbsolutePath();
			}
		}
		return null;
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared so later resumes don't rebuild the list.
		if (isNeedGoToAllPictureDirect) {
			isNeedGoToAllPictureDirect = false;
			setContentView(R.layout.im_album_view);
			init();
		}
	}

	@Override
	public void onTitleRightClick() {
		finish();
	}

	@Override
	protected void clearMemory() {

	}

	@Override
	protected void reLoadAfterMemory() {

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for this request code is forwarded. A cancel leaves this activity open
		// on the album list.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == GET_PICTURE_DATA_REQUEST_CODE) {
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		}
	}

}
