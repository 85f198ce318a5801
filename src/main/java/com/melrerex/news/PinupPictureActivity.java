/*
 * Lets the user lay a sticker image, a "memo", over a photo, then saves the picture as one image
 * and passes it on to SendNewsActivity. The photo comes from a local "path" extra or is downloaded
 * from "originalPicUrl" on a worker thread, and downloadPicHandler then shows it on the main
 * thread. A memo is picked from the thumbnail row that addMemo fills from downloaded folders, or
 * from the gallery through onActivityResult. The memo's contentLayout is then scaled, rotated and
 * moved by two-finger gestures or by dragging the handle. Every gesture path reads and writes the
 * shared mScaleFactor, mRotationDegrees and mFocusX/mFocusY, and isSingle decides whether the
 * gesture detectors get events at all.
 */
package com.melrerex.news;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.gesture.MoveGestureDetector;
import com.melrerex.gesture.RotateGestureDetector;
import com.melrerex.helper.MemoPopupHelper;
import com.melrerex.manager.NewsManager;
import com.melrerex.model.LZMemo;
import com.melrerex.model.LZMemoData;
import com.melrerex.model.LZTopic;
import com.melrerex.util.BitmapUtils;
import com.melrerex.util.DownloadPicUtil;
import com.melrerex.util.ImageUtil;
import com.melrerex.view.MemoItemView;
import com.melrerex.view.LZProgressDialog;
import com.melrerex.view.TitleBarView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PinupPictureActivity extends BaseActivity implements View.OnClickListener, TitleBarView.OnTitleBarItemClickListener {

	/**
	 * contentLayout holds the memo overlay and is the one view that every gesture scales, rotates
	 * and translates.
	 */
	private RelativeLayout contentLayout, wholeContentRelativeLayout;

	private HorizontalScrollView horizontalScrollView;

	private TitleBarView titleBarView;

	/**
	 * photoImageView shows the base photo and memoImageView shows the chosen memo inside
	 * contentLayout. downloadMemoImageView opens the memo download page and carries the "new memo"
	 * badge.
	 */
	private ImageView photoImageView, addPhotoImageView, memoImageView, deleteImageView, touchImageView, downloadMemoImageView;

	private RelativeLayout touchRelativeLayout;

	private ScrollView photoScrollView;

	private LinearLayout memoLinearLayout;

	private LZTopic topic;
	
	/**
	 * A non-null originalPicUrl means the picture is a reply, so Done adds isComment and replyId
	 * to the SendNewsActivity intent.
	 */
	private String originalPicUrl;

	// 添加缩放手势识别器
	private ScaleGestureDetector mScaleDetector;

	/**
	 * The rotate and move detectors, like the scale detector, are fed only from
	 * dispatchTouchEvent, and only while isSingle is false.
	 */
	private RotateGestureDetector mRotateDetector;

	private MoveGestureDetector mMoveDetector;

	// 模拟缩放数据
	private float mScaleFactor = 1.f;

	/**
	 * Rotation in degrees, added to by both RotateListener and the handle's getAngle. It goes back
	 * to 0 whenever a new memo is chosen.
	 */
	private float mRotationDegrees = 0.f;

	/**
	 * mFocusX and mFocusY add up the move gesture's focus deltas in pixels and are applied as
	 * contentLayout's translation.
	 */
	private float mFocusX = 0.f;

	private float mFocusY = 0.f;

	// 是否单指点击，为了解决二指缩放，单指点击也触发onClick
	private boolean isSingle = true;

	private View markView;

	/**
	 * The mark view's x and y inside its parent, truncated to int. getMarkData fills it, and the
	 * handle's scale and rotation both use it as their centre.
	 */
	int loaction[] = new int[2];

	/**
	 * The distance from the mark to the first press on the handle, used as the divisor for
	 * scaling. -1 means not yet measured, and picking a new memo sets it back to -1 so the next
	 * press measures again.
	 */
	private float markToBoundary = -1;

	/**
	 * While this is 0, the addMemo layout listener still has to fill the memo row. Once the row is
	 * filled it becomes 1.
	 */
	private int addMemoCount = 0;

	/**
	 * The height the photo is shown at. It caps the memo overlay height when a memo is selected,
	 * and stays 0 until a photo has been loaded.
	 */
	private int contentLinearLayoutInitHeight = 0;

	private LZProgressDialog progressDialog;
	
	/**
	 * The replyId is passed on only when originalPicUrl is set; -1 is the default when the extra
	 * is missing.
	 */
	private long replyId = -1;
	
	/**
	 * The local file of the base photo. It is set from the "path" extra or to the tmp1.jpg
	 * download target, and the download callback writes it on the worker thread before the handler
	 * reads it.
	 */
	private String path;
	
	/**
	 * This becomes false once the user leaves for the download page or presses Done. From then on,
	 * onResume rebuilds the memo row and shows the editing frame again.
	 */
	private boolean isFirstRun = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pinup_picture_view);
		
		if (getIntent().hasExtra("topic")) {
			topic = (LZTopic) getIntent().getSerializableExtra("topic");
		}

		if (getIntent().hasExtra("originalPicUrl")) {
			originalPicUrl = getIntent().getStringExtra("originalPicUrl");
			replyId = getIntent().getLongExtra("replyId", -1);
			// The file name is fixed, so each download overwrites the previous temporary picture.
			final String downloadPath = ErCiYuanApp.getInstance().getPicPath() + "tmp1.jpg";
			
			progressDialog = new LZProgressDialog(this);
			// The dialog cannot be cancelled, so the user waits until the download callback
			// dismisses it.
			progressDialog.setCancel(false);
			progressDialog.setMessage("正在努力下载图片");
			progressDialog.show();

			// The download runs off the main thread. The picture is shown only after the handler
			// message brings control back to the main thread.
			new Thread() {		
				
				@Override
				public void run() {
				
					DownloadPicUtil.newDownLoadPic(originalPicUrl, downloadPath, new DownloadPicUtil.DownloadZipProgress() {
							
							@Override
							public void onProgress(int value) {
							}
							
							@Override
							public void onComplete(boolean isSuccess, String filePath) {
								if (progressDialog != null && progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								
								// path is set before the message is sent, so handleMessage can
								// read it. A failed download sets path but sends no message, so
								// nothing is shown.
								path = downloadPath;
								if (isSuccess) {
									downloadPicHandler.sendEmptyMessage(0);
								}
							}
					
						});
				}
			}.start();
		}		
		
		
		// initView must run before getHasNewMemo, because that callback writes into
		// downloadMemoImageView.
		initView();
		getHasNewMemo();
	}
	
	/**
	 * Shows the "new" badge on the download button when a memo flagged isNew "1" has not been seen
	 * yet. The preference "alreadyKnowNewMemoId" holds the package id already seen. For example,
	 * with the preference "A" and a new memo "B", the preference is cleared but the local copy is
	 * still "A", so no badge yet. The next new memo in the loop reads "" and sets the badge. A new
	 * memo whose id equals the stored one changes nothing.
	 */
	private void getHasNewMemo() {
		NewsManager.getInstance().getAllMemo(new NewsManager.GetAllMemoCallback() {
			
			@Override
			public void onMemoCallback(List<LZMemo> memos) {
				for (int i = 0; i < memos.size(); i++) {
					if (memos.get(i).getIsNew() != null
							&& memos.get(i).getIsNew().equals("1")) {	
						String alreadyKnowNewMemoIdString = AppSettings
								.loadStringPreferenceByKey(
										"alreadyKnowNewMemoId", "");
						if (!memos.get(i).getPackageId()
								.equals(alreadyKnowNewMemoIdString)
								&& !alreadyKnowNewMemoIdString.equals("")) {
							AppSettings.saveStringPreferenceByKey(
									"alreadyKnowNewMemoId", "");						
						}						
						if (alreadyKnowNewMemoIdString.equals("") ) {
							downloadMemoImageView.setImageResource(R.drawable.add_pic_new);
							return;							
						}						
					}
				}	
			}
			
			@Override
			public void onErrorResponse(ErrorData error) {
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Setting the count to 0 lets the listener that addMemo registers fill the row again.
		addMemoCount = 0;
		if (!isFirstRun) {
			// The row is emptied and only the two buttons are added back. Thumbnails are then
			// inserted at index 0, so they sit ahead of the buttons.
			memoLinearLayout.removeAllViews();
			memoLinearLayout.addView(addPhotoImageView);
			memoLinearLayout.addView(downloadMemoImageView);
			addMemo();
			// This restores the memo border, handle and delete button that Done hid before
			// capturing the picture.
			memoImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.pinup_shape));
			touchRelativeLayout.setVisibility(View.VISIBLE);
			deleteImageView.setVisibility(View.VISIBLE);		
		}
		// The plain icon is set first; getHasNewMemo may then switch it to the badge.
		downloadMemoImageView.setImageResource(R.drawable.add_pic);
		getHasNewMemo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView() {
		titleBarView = (TitleBarView) findViewById(R.id.title_bar_view);
		titleBarView.setMode(TitleBarView.MODE_BOTH);
		titleBarView.setTitle(getResources().getString(R.string.edit_picture));
		titleBarView.setRightButtonText(getResources().getString(R.string.done));
		titleBarView.setOnItemClickListener(this);

		contentLayout = (RelativeLayout) findViewById(R.id.rl_content);
		photoImageView = (ImageView) findViewById(R.id.iv_photo);
		wholeContentRelativeLayout = (RelativeLayout) findViewById(R.id.rl_whole_content);

		memoLinearLayout = (LinearLayout) findViewById(R.id.ll_memo);

		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.sv_memo);

		addPhotoImageView = (ImageView) findViewById(R.id.iv_add_photo);

		touchRelativeLayout = (RelativeLayout) findViewById(R.id.rl_touch);

		memoImageView = (ImageView) findViewById(R.id.iv_memo);

		deleteImageView = (ImageView) findViewById(R.id.iv_delete);

		touchImageView = (ImageView) findViewById(R.id.iv_touch);

		photoScrollView = (ScrollView) findViewById(R.id.sv_photo);

		downloadMemoImageView = (ImageView) findViewById(R.id.iv_download_memo);

		// 初始化ScaleGestureDetector
		mScaleDetector = new ScaleGestureDetector(this, new ScaleListener());

		mRotateDetector = new RotateGestureDetector(this, new RotateListener());

		mMoveDetector = new MoveGestureDetector(this, new MoveListener());
		
		// The listener registered here waits for a layout pass, so the add button's layout params
		// exist before they are copied to the thumbnails.
		addMemo();
		
		// 点击下载，先去下载页面
		downloadMemoImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PinupPictureActivity.this, DownloadMemoActivity.class);
				startActivity(intent);
				// isFirstRun is cleared so that onResume rebuilds the memo row when the user comes
				// back from the download page.
				isFirstRun = false;
				addMemoCount = 0;
			}
		});

		// 点击删除
		deleteImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deleting only hides the overlay. The memo image and its transform stay until the
				// next memo is chosen.
				isSingle = false;
				contentLayout.setVisibility(View.INVISIBLE);
			}
		});
		// 点击添加照片
		addPhotoImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent albumIntent = new Intent(Intent.ACTION_GET_CONTENT);
				albumIntent.setType("image/*");
				// Request code 4001 is the one that onActivityResult handles.
				startActivityForResult(albumIntent, 4001);
			}
		});
		// 解决监听问题，不然不会触发scrollview的
		horizontalScrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A press sets isSingle true, which turns off the gesture detectors, and a release
				// sets it false. The listener returns false, so the scroll view still scrolls.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isSingle = true;
					break;
				case MotionEvent.ACTION_UP:
					isSingle = false;
					break;
				case MotionEvent.ACTION_MOVE:
					isSingle = true;
					break;
				}
				return false;
			}
		});

		photoScrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Unlike the memo row, a move on the photo scroll view leaves isSingle as it is.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isSingle = true;
					break;
				case MotionEvent.ACTION_UP:
					isSingle = false;
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				}
				return false;
			}
		});

		// 托时间响应
		touchRelativeLayout.setOnTouchListener(new View.OnTouchListener() {

			float newX = 0;

			float newY = 0;

			float clickX = 0;

			float clickY = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("look1", "onTouch");
				switch (event.getAction()) {
				// The first press after a new memo measures markToBoundary from the mark. Later
				// presses only record the click point.
				case MotionEvent.ACTION_DOWN:
					clickX = event.getX();
					clickY = event.getY();
					if (markToBoundary == -1) {
						getMarkData(event);
					}
					isSingle = true;
					break;
				case MotionEvent.ACTION_UP:
					isSingle = false;
					break;
				case MotionEvent.ACTION_MOVE:
					// This keeps the photo scroll view from taking the drag as a scroll.
					photoScrollView.requestDisallowInterceptTouchEvent(true);

					float scaleXAndY = getDistanceFromClickToCentre(event);
					contentLayout.setScaleX(scaleXAndY);
					contentLayout.setScaleY(scaleXAndY);
					
					float rotation = getAngle(null, new PointF(event.getX(), event.getY()), new PointF(clickX, clickY));
					contentLayout.setRotation(rotation);
					Log.i("mRotationDegrees", String.valueOf(rotation));
					Log.i("getRotation", String.valueOf(contentLayout.getRotation()));
					break;
				}
				return false;
			}

			// Scales by the ratio of the finger's distance from the mark to markToBoundary, and
			// the ratio multiplies the factor each time rather than replacing it. With
			// markToBoundary 100 and the finger 120 from the mark, 1.0 becomes 1.2, and a second
			// accepted move at 120 gives 1.44. A move under 2 px on either axis since the last
			// accepted point returns the factor unchanged.
			private float getDistanceFromClickToCentre(MotionEvent event) {
				if (Math.abs(event.getX() - newX) < 2 || Math.abs(event.getY() - newY) < 2) {
					return mScaleFactor;
				}

				newX = event.getX();
				newY = event.getY();
				float oldX = loaction[0];
				float oldY = loaction[1];
				float distanceX = newX - oldX;
				float distanceY = newY - oldY;
				float distance = (float) Math.sqrt(distanceX * distanceX + distanceY * distanceY);
				float scarl = distance / markToBoundary;
				mScaleFactor = mScaleFactor * scarl;
				return mScaleFactor;
			}

			/**
			 * 用于获得旋转度的函数，以标记点为中心计算累计的旋转角度
			 * 
			 * @param s
			 *            当前触摸点
			 * @return 角度
			 */
			private float getAngle(PointF o,PointF s,PointF e){
				// The centre is the mark position. The reference point is at twice the mark's x
				// and at the handle's full height.
				PointF o1 = new PointF(loaction[0], loaction[1]);
				PointF e1 = new PointF(loaction[0] * 2, touchRelativeLayout.getHeight());
				double cosfi, fi, norm;
				double dsx = s.x - o1.x;
				double dsy = s.y - o1.y;
				double dex = e1.x - o1.x;
				double dey = e1.y - o1.y;

				// This is the cosine of the angle between centre→touch and centre→reference: the
				// dot product divided by the product of the two lengths.
				cosfi = dsx * dex + dsy * dey;
				norm = (dsx * dsx + dsy * dsy) * (dex * dex + dey * dey);
				cosfi /= Math.sqrt(norm);

				// When the vectors are exactly parallel or opposite, the result is 0 or Math.PI
				// and mRotationDegrees is left unchanged.
				if (cosfi >= 1.0)
					return 0;
				if (cosfi <= -1.0)
					return (float) Math.PI;

				fi = Math.acos(cosfi);
				
				// A touch within 10 px of the reference on either axis keeps the current rotation.
				if (Math.abs(s.y - e1.y) < 10 || Math.abs(s.x - e1.x) < 10) {
					return mRotationDegrees;
				}

				boolean isClockWise = false;

				// A touch more than 6 px below or to the right of the reference counts as
				// clockwise.
				if (s.y - e1.y > 6 || s.x - e1.x > 6) {
					isClockWise = true;
				} else {
					isClockWise = false;
				}
				Log.i("shun", isClockWise ? "顺时针	" : "逆时针");

				Log.i("click", "x:" + String.valueOf(e1.x) + "---y:" + String.valueOf(e1.y));
				
				Log.i("click", "centrex:" + String.valueOf(o1.x) + "---y:" + String.valueOf(o1.y));
				// acos gives 0 to 180 degrees. That angle is added to or taken from the running
				// total on each accepted move; for example, a perpendicular touch adds or removes
				// 90.
				if ((180 * fi / Math.PI) < 180) {
					if(isClockWise){
						mRotationDegrees += 180 * fi / Math.PI;
					}else{
						mRotationDegrees -= 180 * fi / Math.PI;
					}
				} else {
					mRotationDegrees += 360 - (180 * fi / Math.PI);
				}
				return mRotationDegrees;
	    	}
		});
		contentLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Keeping the scroll view from intercepting touches on the overlay lets
					// two-finger gestures reach the detectors.
					photoScrollView.requestDisallowInterceptTouchEvent(true);
					break;
				case MotionEvent.ACTION_UP:
					break;
				case MotionEvent.ACTION_MOVE:
					photoScrollView.requestDisallowInterceptTouchEvent(true);
					break;
				}
				return false;
			}
		});

		contentLayout.setScaleX(mScaleFactor);
		contentLayout.setScaleY(mScaleFactor);

		if (getIntent().hasExtra("path")) {
			path = getIntent().getStringExtra("path");
			// The bitmap is loaded bounded by the screen size. Its aspect ratio then sets the
			// shown height at full screen width: a 1080 px screen and an 800×600 bitmap give 1080
			// / 1.333 = 810.
			Bitmap bitmap = ImageUtil.loadBitmap(this, path, Define.widthPx, Define.heightPx);
			ImageUtil.compressBmpToFile(bitmap, new File(path), 300);
			int height = bitmap.getHeight();
			int width = bitmap.getWidth();

			int rHeight = (int) (Define.widthPx / ((float) width / height));
			photoImageView.setImageBitmap(bitmap);
			photoImageView.getLayoutParams().height = rHeight;
			// The overlay container gets the same height, so the memo sits over the photo's area.
			contentLayout.getLayoutParams().height = rHeight;

			contentLinearLayoutInitHeight = rHeight;
		}
	}
	
	/**
	 * The handler is created as a field while the activity is built, so handleMessage runs on the
	 * main thread and may touch views.
	 */
	private Handler downloadPicHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Bitmap bitmap = ImageUtil.loadBitmap(PinupPictureActivity.this, path, Define.widthPx, Define.heightPx);
			// A download that saved no picture (an error page) leaves nothing to show.
			if (bitmap == null) {
				return;
			}
			
			ImageUtil.compressImage(bitmap, 300);
			// The loaded bitmap is saved back to path. It is sized the same way as the local-path
			// branch in initView.
			ImageUtil.saveBitmap(path, bitmap);
			int height = bitmap.getHeight();
			int width = bitmap.getWidth();
			
			int rHeight = (int) (Define.widthPx / ((float) width / height));
			photoImageView.setImageBitmap(bitmap);
			photoImageView.getLayoutParams().height = rHeight;
			contentLayout.getLayoutParams().height = rHeight;

			contentLinearLayoutInitHeight = rHeight;
		}
	};

	/**
	 * A global layout listener runs on each layout pass until it has added the downloaded memos,
	 * then removes itself; onResume adds a new one when the row is rebuilt. The addMemoCount guard
	 * adds them only once, until onResume or the download button sets it back to 0. The count
	 * rises only when memo data exists, so a null result is tried again on the next layout.
	 */
	private void addMemo() {
		ViewTreeObserver vto = addPhotoImageView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public synchronized void onGlobalLayout() {
				if (addMemoCount < 1) {
					// Each thumbnail reuses the add button's layout params, so all the thumbnails
					// have the button's size.
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) addPhotoImageView.getLayoutParams();

					LZMemoData memoData = NewsManager.getInstance().loadDownedMemoData();

					if (memoData != null) {
						for (int i = 0; i < memoData.getMemos().size(); i++) {
							LZMemo lzMemo = memoData.getMemos().get(i);
							// Each memo's files sit in memoPath/<folder>/<folder> under the
							// picture directory.
							String path = ErCiYuanApp.getInstance().getPicPath() + "memoPath/" + lzMemo.getLocalFolderName() + "/"
									+ lzMemo.getLocalFolderName();
							File file = new File(path);
							String[] allMemoFileArray = file.list();
							
							// A missing or empty folder makes list() return null or an empty
							// array, and that memo gets no thumbnail.
							if (allMemoFileArray == null || allMemoFileArray.length == 0) {
								continue;
							}
							List<String> allMemoPathList = new ArrayList<String>();
							for (int j = 0; j < allMemoFileArray.length; j++) {
								String singleMemoPath = path + "/" + allMemoFileArray[j];
								allMemoPathList.add(singleMemoPath);
							}
							
							ImageView meImageView = new ImageView(PinupPictureActivity.this);
							try {
								meImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.memo_shape));
								// The first listed file becomes the thumbnail. If decoding runs
								// out of memory, the postal_bg drawable is shown instead.
								Bitmap bitmap = BitmapFactory.decodeFile(allMemoPathList.get(0));
								meImageView.setImageBitmap(bitmap);
							} catch (OutOfMemoryError e) {
								meImageView.setImageResource(R.drawable.postal_bg);
							}
							meImageView.setLayoutParams(layoutParams);
							meImageView.setOnClickListener(new MemoClickListener(allMemoPathList));
							
							// 解决监听问题，不然不会触发scrollview的
							meImageView.setOnTouchListener(new View.OnTouchListener() {
								
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									switch (event.getAction()) {
									case MotionEvent.ACTION_DOWN:
										isSingle = true;
										break;
									case MotionEvent.ACTION_UP:
										break;
									case MotionEvent.ACTION_MOVE:
		
										break;
									}
									return false;
								}
							});
							// Inserting each thumbnail at index 0 reverses the list order. Memos
							// A, B end up as B, A, then the add and download buttons.
							memoLinearLayout.addView(meImageView, 0);

						}
						
						addMemoCount++;
						// The listener is removed only after memo data was found, so it keeps
						// running on later layouts until then.
						addPhotoImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				}
			}

		});
	}

	/**
	 * There is one listener per thumbnail. Its popup is built on the first click and reused, and
	 * it keeps that thumbnail's file list.
	 */
	private class MemoClickListener implements View.OnClickListener {

		private List<String> memoPathList;
		private MemoPopupHelper memoPopupHelper;

		public MemoClickListener(List<String> memoPathList) {
			this.memoPathList = memoPathList;
		}

		@Override
		public void onClick(View v) {
			isSingle = true;
			if (memoPopupHelper == null) {
				// The popup gets the row height plus 30 as a size. Dismissing it sets isSingle
				// false so gestures work again.
				memoPopupHelper = new MemoPopupHelper(PinupPictureActivity.this, memoLinearLayout.getHeight() + 30, memoPathList, new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						isSingle = false;
					}
				}, new MemoItemView.MemoResCallback() {

					@Override
					public void onSelectMemo(String memoPath, Bitmap bitmap) {
						Bitmap memoBitmap = BitmapFactory.decodeFile(memoPath);
						memoBitmap.getWidth();
						memoBitmap.getHeight();

						memoImageView.setImageBitmap(memoBitmap);

						RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
						
						// For a 1080 px wide screen this gives 1080 / 9 × 5 = 600 wide and 600 ×
						// 1.35 = 810 high, before the cap to the photo height.
						float minWidthOrHeight = Define.widthPx / 9 * 5;
						
						layoutParams.height = (int) (minWidthOrHeight * 1.35);
						layoutParams.width = (int) minWidthOrHeight;
						
						// 限制图片大小最大为内容区，过大的话，等于隐藏
						if (layoutParams.height > contentLinearLayoutInitHeight) {
							layoutParams.height = contentLinearLayoutInitHeight;
						}

						// A new memo starts untransformed. markToBoundary set to -1 makes the next
						// handle press measure its distance again.
						mScaleFactor = 1.f;
						contentLayout.setScaleX(mScaleFactor);
						contentLayout.setScaleY(mScaleFactor);

						mFocusX = mFocusY = 0;
						contentLayout.setTranslationX(mFocusX);
						contentLayout.setTranslationY(mFocusY);

						mRotationDegrees = 0;

						contentLayout.setRotation(mRotationDegrees);

						markToBoundary = -1;

						memoPopupHelper.hideReportPopup();
						isSingle = false;
						contentLayout.setVisibility(View.VISIBLE);
					}
				});
			}
			memoPopupHelper.showReportPopup(memoLinearLayout);
		}
	}

	/**
	 * 获取标记点的x与y坐标，以及该坐标与原点距离，当成分母。目的是为了方便图片的缩放
	 * 
	 * @param event
	 */
	private void getMarkData(MotionEvent event) {
		// The mark's x and y are relative to its parent, while the event coordinates are relative
		// to the handle layout. For example, a mark at (200,300) and a press at (260,380) give
		// 100.
		markView = findViewById(R.id.v_mark);
		loaction[0] = (int) markView.getX();
		loaction[1] = (int) markView.getY();
		float newX = event.getX();
		float newY = event.getY();
		float oldX = loaction[0];
		float oldY = loaction[1];
		float distanceX = newX - oldX;
		float distanceY = newY - oldY;
		markToBoundary = (float) Math.sqrt(distanceX * distanceX + distanceY * distanceY);
	}

	/**
	 * 根据屏幕方向获取预览显示的角度
	 * 
	 * @return 预览角度
	 */
	public int getPreviewDegree() {
		// 获得手机的方向
		int rotation = this.getWindowManager().getDefaultDisplay().getRotation();
		// Maps the display rotation to a preview angle: 0→90, 90→0, 180→270 and 270→180. Any other
		// value gives 0.
		int degree = 0;
		switch (rotation) {
		case Surface.ROTATION_0:
			degree = 90;
			break;
		case Surface.ROTATION_90:
			degree = 0;
			break;
		case Surface.ROTATION_180:
			degree = 270;
			break;
		case Surface.ROTATION_270:
			degree = 180;
			break;
		}
		return degree;
	}

	@Override
	public void onTitleBarItemClick(int index) {
		switch (index) {
		// Index 1 closes the editor and index 2 is the Done button.
		case 1:
			finish();
			break;
		case 2:
			// The border, handle and delete button are hidden so they don't show up in the
			// captured picture. isFirstRun is cleared so onResume shows them again.
			memoImageView.setBackgroundDrawable(null);
			touchRelativeLayout.setVisibility(View.INVISIBLE);
			deleteImageView.setVisibility(View.INVISIBLE);
			isFirstRun = false;
			try {
				String memoOrCommentPath = ErCiYuanApp.getInstance().getPicPath() + "tmp1memo.jpg";

				// The scroll view's content, the photo with the memo overlay, is saved to
				// tmp1memo.jpg. That file path is what SendNewsActivity receives.
				Bitmap memoOrCommentBitmap = BitmapUtils.saveBitmapFromScrollView(photoScrollView, memoOrCommentPath);
				
				ImageUtil.compressBmpToFile(memoOrCommentBitmap, new File(memoOrCommentPath), 300);

				Intent intent = new Intent(this, SendNewsActivity.class);
				intent.putExtra("memoOrCommentPath", memoOrCommentPath);
				if (topic != null) {
					intent.putExtra("topic", topic);
				}
				if (originalPicUrl != null) {
					intent.putExtra("isComment", true);
					intent.putExtra("replyId", replyId);
				}
				
				startActivity(intent);
				ErCiYuanApp.getInstance().addPinupPictureActivity(this);
			} catch (OutOfMemoryError e) {
				// If memory runs out, a "clearFragment" broadcast is sent and the collector is
				// asked to run. The user sees a toast and stays on this screen.
				Intent intent = new Intent();
				intent.setAction("clearFragment");
				sendBroadcast(intent);
				
				System.gc();

				Toast.makeText(this, getResources().getString(R.string.save_pic_fail), Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks and any other request code are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 获取相册图片
			case 4001:
				if (data != null) {
					final Uri originalUri = data.getData();
					final String[] proj = { MediaStore.Images.Media.DATA };

					@SuppressWarnings("deprecation")
					Loader existingLoader = getLoaderManager().getLoader(0);
					if (existingLoader != null) {
						getLoaderManager().destroyLoader(0);
					}
					getLoaderManager().initLoader(0, null, new LoaderManager.LoaderCallbacks<Cursor>() {

						@Override
						public Loader<Cursor> onCreateLoader(int id, Bundle args) {
							// Only the DATA column is queried, which gives the image's file path
							// for decoding.
							return new CursorLoader(PinupPictureActivity.this, originalUri, proj, null, null, null);
						}

						@Override
						public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
							if (cursor != null && cursor.moveToFirst()) {
								int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
								String string = cursor.getString(column_index);
								
								try {
									// If decodeFile returns null, getWidth throws. The catch below
									// then shows the get_pic_fail toast.
									Bitmap memoBitmap = BitmapFactory.decodeFile(string);
									
									int width = memoBitmap.getWidth();
									int height = memoBitmap.getHeight();

									memoImageView.setImageBitmap(memoBitmap);

									RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
									
									// Images under 300 px wide get a 300×300 frame. Others keep
									// their width and get 1.35 times their height: 800×600 becomes
									// 800×810.
									if (width < 300) {
										layoutParams.height = 300;
										layoutParams.width = 300;
									} else {
										layoutParams.height = (int) (height * 1.35);
										layoutParams.width = width;
									}

									mScaleFactor = 1.f;
									contentLayout.setScaleX(mScaleFactor);
									contentLayout.setScaleY(mScaleFactor);

									mFocusX = mFocusY = 0;
									contentLayout.setTranslationX(mFocusX);
									contentLayout.setTranslationY(mFocusY);

									mRotationDegrees = 0;

									contentLayout.setRotation(mRotationDegrees);

									markToBoundary = -1;

									isSingle = false;
									contentLayout.setVisibility(View.VISIBLE);
								} catch (Exception e) {
									Toast.makeText(PinupPictureActivity.this, getResources().getString(R.string.get_pic_fail), Toast.LENGTH_LONG).show();
								}
							}

						}

						@Override
						public void onLoaderReset(Loader<Cursor> loader) {
						}
					});
				}
				break;
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The gesture detectors get events only while isSingle is false. Every event still goes on
		// to the normal view dispatch.
		if (!isSingle) {
			mScaleDetector.onTouchEvent(event);
			mRotateDetector.onTouchEvent(event);
			mMoveDetector.onTouchEvent(event);
		}
		return super.dispatchTouchEvent(event);
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Scaling multiplies the same mScaleFactor that the handle drag changes, so the two
			// methods add up.
			mScaleFactor *= detector.getScaleFactor();
			Log.i("mScaleFactor", String.valueOf(mScaleFactor));
			contentLayout.setScaleX(mScaleFactor);
			contentLayout.setScaleY(mScaleFactor);
			return true;
		}
	}

	/**
	 * 添加手势旋转控制器
	 */
	private class RotateListener extends RotateGestureDetector.SimpleOnRotateGestureListener {
		@Override
		public boolean onRotate(RotateGestureDetector detector) {
			// The detector's delta is subtracted from the shared rotation that getAngle also adds
			// to.
			mRotationDegrees -= detector.getRotationDegreesDelta();
			contentLayout.setRotation(mRotationDegrees);
			return true;
		}
	}

	/**
	 * 添加移动手势控制器
	 */
	private class MoveListener extends MoveGestureDetector.SimpleOnMoveGestureListener {
		@Override
		public boolean onMove(MoveGestureDetector detector) {
			// Each move adds the focus delta to the running translation.
			PointF d = detector.getFocusDelta();
			mFocusX += d.x;
			mFocusY += d.y;
			contentLayout.setTranslationX(mFocusX);
			contentLayout.setTranslationY(mFocusY);
			return true;
		}
	}

}
