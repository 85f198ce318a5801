/*
 * Shows one picture full-screen in a zoomable PhotoView and can save it to storage. The intent's
 * "type" extra picks the toolbar layout and sets isComment, and isComment decides what the
 * download icon does. When it is true, the icon downloads the picture on a new thread, inserts the
 * file into the MediaStore and passes the result through downloadPicHandler, which reports it on
 * the main thread. When it is false, the icon shows a prompt that opens the news detail screen.
 * The right title button and a RESULT_OK for request code 0 both go through the download icon's
 * click.
 */
package com.melrerex.news.gallery;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.activity.BaseActivity;
import com.melrerex.base.debug.DebugLogger;
import com.melrerex.base.dialog.AlertDialogHelper;
import com.melrerex.base.image.ImageLoader;
import com.melrerex.base.interfaces.ResponseListener;
import com.melrerex.erciyuan.News.manager.NewsManager;
import com.melrerex.erciyuan.R;
import com.melrerex.base.bean.LZComment;
import com.melrerex.model.LZNews;
import com.melrerex.util.DownloadPicUtil;
import com.melrerex.util.SdcardUtils;
import com.melrerex.view.LZProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 新闻/评论图片浏览
 */
public class NewsPictureViewActivity extends BaseActivity {

	/**
	 * Values for the "type" extra, which defaults to 0, this value, when absent.
	 */
	public static final int NEWS_PIC_TYPE = 0;

	public static final int JUST_WATCH_PIC_TYPE = 1;

	public static final int WATCH_PIC_AND_DOWNLOAD = 2;

	public static final int COMMENT_PIC_TYPE = 3;

	private long newsId;

	private String pictureUrl;

	private PhotoView pictureImageView;

	private ImageView downloadPicImageView;

	private ImageView shareImageView;

	private TextView praiseOrEditPicTextView;

	private LZProgressDialog progressDialog;
	
	private AlertDialogHelper alertDialogHelper;

	/**
	 * Controls whether the download icon saves the picture or shows the prompt. It is set true by
	 * WATCH_PIC_AND_DOWNLOAD and by a RESULT_OK for request 0.
	 */
	private boolean isComment = false;

	private int currentType = NEWS_PIC_TYPE;

	private LZNews news;

	private LZComment comment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_picture_view);
		pictureUrl = getIntent().getStringExtra("pictureUrl");
		newsId = getIntent().getLongExtra("newsId", -1);
		currentType = getIntent().getIntExtra("type", 0);
		if(getIntent().hasExtra("news")){
			news = (LZNews) getIntent().getSerializableExtra("news");
		}
		if (getIntent().hasExtra("comment")) {
			comment = (LZComment) getIntent().getSerializableExtra("comment");
		}
		init();
		// Loading starts after init, so the views it draws into already exist.
		loadPicture();
	}

	private void init() {
		initViews();
		checkAndSetIsUserAvatarType();
	}

	@Override
	protected void clearMemory() {

	}

	private void initViews() {
		shareImageView = (ImageView) findViewById(R.id.iv_share);
		praiseOrEditPicTextView = (TextView) findViewById(R.id.tv_praise);
		pictureImageView = (PhotoView) findViewById(R.id.pv_picture);
		downloadPicImageView = (ImageView) findViewById(R.id.iv_download_pic);
		progressDialog = new LZProgressDialog(NewsPictureViewActivity.this);
		progressDialog.setMode(101);
		progressDialog.setMessage("正在保存图片");
		
		setTitle("预览");
		
		// Shown when saving is not allowed. The positive button opens the news detail screen for
		// newsId.
		alertDialogHelper = new AlertDialogHelper(this, "", "发图不易，给我评论把图抱走吧，阿里嘎多 ˇ 3ˇ", 0, new AlertDialogHelper.ButtonClickListener() {
			
			@Override
			public void onPositiveClick() {
				ActivityLauncher.startToNewsDetailActivity(NewsPictureViewActivity.this, newsId, 0);
			}
			
			@Override
			public void onNegativeClick() {
				
			}
		});
		alertDialogHelper.setPositiveButtonText("好哒");
		
		pictureImageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

			@Override
			public void onPhotoTap(View view, float x, float y) {
				// A tap anywhere on the picture closes the viewer.
				finish();
			}
		});
		

		downloadPicImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isComment) {
					
					progressDialog.show();
					
					try {
						// Only errors raised while creating or starting the thread reach the
						// OutOfMemoryError catch below; errors inside run() do not.
						new Thread() {

							public void run() {
								
								// File name is the current time in milliseconds plus ".jpg",
								// placed under the path from SdcardUtils.
								final String picName = System.currentTimeMillis() + ".jpg";

								final String savePicPath = SdcardUtils.getInstance().getSavePicPath() + picName;

								DownloadPicUtil.newDownLoadPic(pictureUrl, savePicPath, new DownloadPicUtil.DownloadZipProgress() {

									@Override
									public void onProgress(int progess) {

										progressDialog.setProgress(progess);
									}

									@Override
									public void onComplete(boolean isSuccess, String errorMsg) {
										
										// Insertion into the gallery is tried before the result is
										// posted, and its exceptions are caught inside
										// sendIntentForInsertImage.
										sendIntentForInsertImage(savePicPath, picName);
										
										Message msg = Message.obtain();
										
										Bundle bundle = new Bundle();

										bundle.putBoolean("isSuccess", isSuccess);

										msg.setData(bundle);

										// The result goes to downloadPicHandler, so the dialogs
										// are touched on the main thread, not on the download
										// thread.
										downloadPicHandler.sendMessage(msg);
									}
								});

							}

						}.start();

					} catch (OutOfMemoryError e) {
						// 清楚内存
						Intent intent = new Intent();
						// On OutOfMemoryError it sends a "clearFragment" broadcast and asks for
						// garbage collection, and the progress dialog stays shown.
						intent.setAction("clearFragment");
						sendBroadcast(intent);
						System.gc();
					}

				} else {
					alertDialogHelper.show();
				}
			}
		});
	}

	private void checkAndSetIsUserAvatarType() {
		// A type value outside the four constants matches no case, and the default layout stays.
		switch (currentType) {
		case NEWS_PIC_TYPE:
			downloadPicImageView.setVisibility(View.VISIBLE);
			if(news != null){
				praiseOrEditPicTextView.setText("");
				praiseOrEditPicTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.magic_stick_clear, 0, 0, 0);
				praiseOrEditPicTextView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});
				shareImageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
					}
				});
			}
			break;
		case JUST_WATCH_PIC_TYPE:
			// The toolbar is hidden and the download icon keeps its layout visibility, so this
			// type only views the picture.
			findViewById(R.id.ll_toolbar).setVisibility(View.GONE);
			setTitleMode(1);
			break;
		case WATCH_PIC_AND_DOWNLOAD:
			findViewById(R.id.ll_toolbar).setVisibility(View.GONE);
			downloadPicImageView.setVisibility(View.VISIBLE);
			// Turns saving on and labels the right title button, whose click runs the same save
			// through onTitleRightClick.
			isComment = true;
			setTitleMode(0);
			titleBar.setRightButtonText("保存");
			break;
		case COMMENT_PIC_TYPE:
			downloadPicImageView.setVisibility(View.VISIBLE);
			// Saving is off here, so the download icon shows the prompt instead of saving.
			isComment = false;
			if(comment != null){
				praiseOrEditPicTextView.setText(String.valueOf(comment.getLikeCount()));
				// The count and heart show the comment's like state as it was passed in the
				// intent.
				praiseOrEditPicTextView.setCompoundDrawablesWithIntrinsicBounds(comment.isLike() ? R.drawable.heart_pink_filled : R.drawable.heart_blank, 0, 0, 0);
				praiseOrEditPicTextView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Updates the local comment object and the view at once. For example, a
						// liked comment with 5 likes becomes unliked with 4 and a blank heart.
						if (comment.isLike()) {
							unlikeComment();
							int likeCount = comment.getLikeCount() - 1;
							comment.setLike(false);
							comment.setLikeCount(likeCount);
							praiseOrEditPicTextView.setText(String.valueOf(likeCount));
							praiseOrEditPicTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_blank, 0, 0, 0);
						} else {
							likeComment();
							int likeCount = comment.getLikeCount() + 1;
							comment.setLike(true);
							comment.setLikeCount(likeCount);
							praiseOrEditPicTextView.setText(String.valueOf(likeCount));
							praiseOrEditPicTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_pink_filled, 0, 0, 0);
						}
					}
				});
				shareImageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
					}
				});
			}
			
			break;
		}
	}
	
	private void likeNews(){
		MobclickAgent.onEvent(this, "like");
		// Needs news to be non-null, and it sends news.getId() rather than the newsId extra.
		NewsManager.getInstance().likeNews(news.getId(), new ResponseListener<JSONObject>() {

			@Override
			public void onResponse(JSONObject latestMessage) {
				try {
					if (latestMessage.has("liked_count")) {
						latestMessage.getInt("liked_count");
					}
				} catch (JSONException e) {
					DebugLogger.getInstance().logException(e);
				}
			}
		});
	}
	
	private void unLikeNews(){
		NewsManager.getInstance().unlikeNews(news.getId(), new ResponseListener<JSONObject>() {

			@Override
			public void onResponse(JSONObject latestMessage) {
				try {
					if (latestMessage.has("liked_count")) {
						latestMessage.getInt("liked_count");
					}
				} catch (JSONException e) {
					DebugLogger.getInstance().logException(e);
				}
			}
		});
	}
	
	private void unlikeComment(){
	}
	
	private void likeComment(){
		
	}

	private Handler downloadPicHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Reads the flag that onComplete put in the message bundle.
			boolean isSuccess = msg.getData().getBoolean("isSuccess");
			// A viewer closed before the save ended has no window left for either dialog.
			if (isFinishing()) {
				return;
			}
			// Only success shows a dialog; failure just closes the progress dialog below.
			if (isSuccess) {
				
				AlertDialogHelper helper = new AlertDialogHelper(NewsPictureViewActivity.this, getResources().getString(R.string.app_name), "图片已经保存", 2, null);
				helper.setButtonText("知道了");
				helper.show();
			}
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	};

	public void sendIntentForInsertImage(String filePath , String picName){
		try {
			// Copies the saved file into the MediaStore with picName as its title and an empty
			// description. The scan broadcast then registers the file's own path.
			MediaStore.Images.Media.insertImage(ErCiYuanApp.getApp().getContentResolver(), filePath, picName, "");
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = Uri.fromFile(new File(filePath));
			intent.setData(uri);
			sendBroadcast(intent);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	private void loadPicture() {
		ImageLoader.getInstance().displayImage(pictureUrl, pictureImageView, -1, -1, null);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Request 0 with RESULT_OK turns saving on and starts it right away through the
			// download icon's click.
			case 0:
				isComment = true;
				downloadPicImageView.performClick();
				break;
			}
		}
	}
	
	public void onTitleRightClick(){
		// Routes through the download icon, so it saves or prompts depending on isComment.
		downloadPicImageView.performClick();
	}

	@Override
	protected void reLoadAfterMemory() {

	}

}
