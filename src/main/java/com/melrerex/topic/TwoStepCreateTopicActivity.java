/*
 * Collects a name and a badge image, checks both, then passes the name to
 * TopicManager.getTopicByTitle with CreateTopicCallback. setupViews sizes the tips area, badge
 * group, badge image, divider and name field from the screen size in Define, and makes the picture
 * button open an album picker. onActivityResult handles several request codes. Most branches
 * either hand the picked file to SelectPhotoPopupHelper.startCrop or, when cropping does not
 * start, load, save and show the image themselves and set photoUri. submitTopic runs from the
 * title bar's right button and reads the name field and photoUri set by those branches.
 */
package com.melrerex.topic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.helper.AlertDialogHelper;
import com.melrerex.helper.SelectPhotoPopupHelper;
import com.melrerex.im.IMSelectPictureActivity;
import com.melrerex.manager.TopicManager;
import com.melrerex.util.ImageUtil;
import com.melrerex.util.KitkatGetImageUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.LZProgressDialog;
import com.melrerex.view.RoundedImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * 第二步 
 * 填写次元名称并选择徽章，完成后提交创建次元
 *
 */
public class TwoStepCreateTopicActivity extends BaseActivity{

	private ImageView selectPictureView;
	RoundedImageView indexImage;
	EditText topicNameEdit;
	private RelativeLayout indexGroup;
	/**
	 * Points at the saved badge file; submitTopic will not go on while it is null or has an empty
	 * path, and each image branch sets it only after the bitmap has been saved.
	 */
	Uri photoUri;
	
	private LinearLayout tipsLayout;
	LZProgressDialog progressDialog;
	private View divider;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.two_step_create_topic_view);
		initViews();
	}
	
	private void initViews(){
		setupViews();
		initListeners();
	}
	
	private void setupViews(){
		progressDialog = new LZProgressDialog(this);
		divider = findViewById(R.id.divider);
		
		indexGroup = (RelativeLayout) findViewById(R.id.rl_index_group);
		setTitleBarMode(0);
		titleBar.setRightButtonText("\u4e0b\u4e00\u6b65");
		setTitleText("\u521b\u5efa\u6b21\u5143");
		selectPictureView = (ImageView) findViewById(R.id.iv_select_picture);
		tipsLayout = (LinearLayout) findViewById(R.id.ll_tips);
		indexImage = (RoundedImageView) findViewById(R.id.riv_index);
		topicNameEdit = (EditText) findViewById(R.id.et_topic_name);
		
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tipsLayout.getLayoutParams();
		// Gives the tips area roughly 23 percent of the screen height.
		float height = Define.screenHeight / 100 * 23;
		lp.height = (int) height;
		tipsLayout.setLayoutParams(lp);
		
		// Integer division runs before the multiply, so a 1080 px wide screen gives 1080 / 100 =
		// 10, then 10 * 56 = 560.
		int groupWidth = Define.screenWidth / 100 * 56;
		LinearLayout.LayoutParams rp = (LinearLayout.LayoutParams) indexGroup.getLayoutParams();
		rp.width = groupWidth;
		indexGroup.setLayoutParams(rp);
		
		// Removes twice the 8 percent margin from the group width and scales the rest by 1.185;
		// for 1080 px that is 560 - 160 = 400, times 1.185, about 474 px after the cast truncates.
		int indexW = (int)(1.185F * (groupWidth - (Define.screenWidth /100 * 8 * 2)));
		RelativeLayout.LayoutParams indexLp = (RelativeLayout.LayoutParams) indexImage.getLayoutParams();
		indexLp.width = indexW;
		indexLp.height = indexW;
		indexImage.setLayoutParams(indexLp);
		RelativeLayout.LayoutParams selectPictureLp = (RelativeLayout.LayoutParams) selectPictureView.getLayoutParams();
		// Uses the same 8 percent margin that the badge width calculation above subtracts twice.
		selectPictureLp.rightMargin = Define.screenWidth/ 100* 8;
		selectPictureLp.topMargin = Define.screenWidth/ 100 * 8;
		selectPictureView.setLayoutParams(selectPictureLp);
		
		divider.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		RelativeLayout.LayoutParams dividerLp = (RelativeLayout.LayoutParams) divider.getLayoutParams();
		// The divider and the name field below both take the badge width, so the three line up.
		dividerLp.width = indexW;
		divider.setLayoutParams(dividerLp);
		RelativeLayout.LayoutParams nameEditLp = (RelativeLayout.LayoutParams) topicNameEdit.getLayoutParams();
		nameEditLp.width = indexW;
		topicNameEdit.setLayoutParams(nameEditLp);
		selectPictureView.setOnClickListener(selectPictureListener);
	}
		
	
	

	private void initListeners(){
		
	}
	
	
	@Override
	protected void clearMemory() {
	}

	@Override
	protected void reLoadAfterMemory() {
	}

	@Override
	public void onRightButtonClick() {
		// The title bar's right button is the only caller of submitTopic shown here.
		submitTopic();
	}
	
	/** 提交创建次元 */
	private void submitTopic(){
		String name = topicNameEdit.getText().toString();
		// The checks run in order (empty name, then a length outside 2 to 20, then a missing
		// badge), and only the first failure shows a dialog; for example, a one-character name
		// reaches the length dialog. length() counts UTF-16 chars, not visible characters.
		if (TextUtils.isEmpty(name)) {
			AlertDialogHelper helper = new AlertDialogHelper(TwoStepCreateTopicActivity.this, 
					getResources().getString(R.string.app_name), "\u8bf7\u8f93\u5165\u6b21\u5143\u540d\u79f0", 
					1, 
					new NameEmptyListener(TwoStepCreateTopicActivity.this));
			helper.setPositiveText("\u77e5\u9053\u4e86");
			helper.show();
		}else if (name.length() < 2 || name.length() > 20) {
			AlertDialogHelper helper = new AlertDialogHelper(TwoStepCreateTopicActivity.this, 
					getResources().getString(R.string.app_name), 
					"\u522b\u95f9\u5566~\u6b21\u5143\u540d\u5b57\u8981\u6c422\u523020\u4e2a\u5b57\u7b26", 
					1, 
					new NameLengthListener(TwoStepCreateTopicActivity.this));
			helper.setPositiveText("\u77e5\u9053\u4e86");
			helper.show();
		}else {
			// photoUri is set only when an image was saved, so this catches a form with no badge
			// chosen yet.
			if (photoUri == null || TextUtils.isEmpty(photoUri.getPath())) {
				AlertDialogHelper helper = new AlertDialogHelper(TwoStepCreateTopicActivity.this, 
						getResources().getString(R.string.app_name), 
						"\u8bf7\u9009\u62e9\u5fbd\u7ae0", 
						1, 
						new PhotoMissingListener(TwoStepCreateTopicActivity.this));
				helper.setPositiveText("\u77e5\u9053\u4e86");
				helper.show();
			}else {
				// 上传次元
				hideKeyBoardInBse(titleBar);
				// The keyboard is hidden and the progress dialog shown before the name check.
				// createTopicCallback receives the result: a free name goes on to the type step.
				showProgressDialog(progressDialog, true);
				TopicManager.getInstance().getTopicByTitle(name,createTopicCallback);
			}
		}
	}
	
	/**
	 * Built when the activity is constructed and holds a reference to it, so it is ready before
	 * any submit.
	 */
	private TopicManager.TopicCallback createTopicCallback = new CreateTopicCallback(this);
	
	
	View.OnClickListener selectPictureListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			hideKeyBoardInBse(titleBar);
			// The picker's answer comes back to onActivityResult under
			// IMSelectPictureActivity.GET_SELECT_PICTURE_REQUEST_CODE.
			ActivityLauncher.startToIMAlbumActivityWithResult(TwoStepCreateTopicActivity.this, 1, true, IMSelectPictureActivity.GET_SELECT_PICTURE_REQUEST_CODE);
		}
	};
	
	
	/** 设置选择的照片 */
	void setPhotoFromFile(File f){
		// Tries the crop screen first and leaves photoUri alone if it starts. Otherwise it loads
		// the file rotated, capped at a third of the screen width (1080 px gives 360), saves it as
		// tmp1.jpg in the image cache and shows a round copy.
		Uri uri = Uri.fromFile(f);
		boolean isSettingStarted = false;
		isSettingStarted = new SelectPhotoPopupHelper(TwoStepCreateTopicActivity.this).startCrop(uri);
		
		if (!isSettingStarted) {
			int maxSize = Define.screenWidth/3; // 动态计算最大值
			Bitmap bm = ImageUtil.loadBitmapRotate(TwoStepCreateTopicActivity.this, f.getAbsolutePath(), true, 144, maxSize);
			if (bm != null) {
				ImageUtil.compressImage(bm, 512);
				String path = ErCiYuanApp.getInstance().getImageCachePath() + "tmp1.jpg";
				ImageUtil.saveBitmap(path, bm);
				// Only the displayed copy is round; the saved tmp1.jpg that photoUri points to
				// keeps the square bitmap.
				Bitmap output = ImageUtil.toRoundBitmap(bm);
				indexImage.setImageBitmap(output);
				photoUri = Uri.fromFile(new File(path));
				// Once a badge is set, tapping the badge itself reopens the picker.
				indexImage.setOnClickListener(selectPictureListener);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// Only successful results are handled, so a cancelled pick keeps whatever badge was
		// already set.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// On KitKat and later the returned URI is turned into a file path first, and a null
			// path only shows a toast. The fallback load uses bounds 720 and 432, saves as
			// tmp2.png and shows the bitmap without rounding, unlike the other branches.
			case 4001: // 从相册选取
				if (intent != null) {
					Uri uri = intent.getData();
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
						String path = KitkatGetImageUtil.getPath(this, uri);
						if (path == null) {
							UIHelper.ToastBadMessage(R.string.toast_fetch_image_failed);
						} else {
							uri = Uri.fromFile(new File(path));
							boolean isSettingStarted = false;
							isSettingStarted = new SelectPhotoPopupHelper(TwoStepCreateTopicActivity.this).startCrop(uri);
							
							if (!isSettingStarted) {
								Bitmap bm = ImageUtil.loadBitmap(this, path, 720, 432);
								if (bm != null) {
									ImageUtil.compressImage(bm, 512);
									String path1 = ErCiYuanApp.getInstance().getImageCachePath() + "tmp2.png";
									ImageUtil.saveBitmap(path1, bm);
									indexImage.setImageBitmap(bm);
									photoUri = Uri.fromFile(new File(path1));
									indexImage.setOnClickListener(selectPictureListener);
								}
							}
						}
					} else {
						// Before KitKat the URI is used as returned. If cropping does not start, a
						// loader queries the MediaStore DATA column through
						// ImagePathLoaderCallbacks; initLoader with id 0 reuses an existing loader
						// of that id instead of creating a new one.
						boolean isSettingStarted = false;
						isSettingStarted = new SelectPhotoPopupHelper(TwoStepCreateTopicActivity.this).startCrop(uri);
						if (!isSettingStarted) {
							String[] proj = { MediaStore.Images.Media.DATA };
							getLoaderManager().initLoader(
									0,
									null,
									new ImagePathLoaderCallbacks(
											TwoStepCreateTopicActivity.this, uri, proj));
						}
					}
				}
				break;
			// Takes the bitmap from the "data" extra and saves it to tmp1.jpg as is, with no
			// scaling, compression or rounding.
			case 4004:
				if (intent != null) {
					Bundle extras = intent.getExtras();
					if (extras != null) {
						Bitmap bm = extras.getParcelable("data");

						String path1 = ErCiYuanApp.getInstance().getImageCachePath() + "tmp1.jpg";
						ImageUtil.saveBitmap(path1, bm);
						indexImage.setImageBitmap(bm);
						photoUri = Uri.fromFile(new File(path1));
						indexImage.setOnClickListener(selectPictureListener);
					}
				}
				break;
			// Reads output.png from the image cache and does nothing if it is missing; otherwise
			// it follows the same crop-or-fallback steps as setPhotoFromFile.
			case 4000:
				File from = new File(ErCiYuanApp.getInstance().getImageCachePath() + "output.png");
				if (from.exists()) {
					Uri uri = Uri.fromFile(from);

					boolean isSettingStarted = false;
					isSettingStarted = new SelectPhotoPopupHelper(TwoStepCreateTopicActivity.this).startCrop(uri);

					if (!isSettingStarted) {
						int maxSize = Define.screenWidth/3; // 动态计算最大值
						Bitmap bm = ImageUtil.loadBitmapRotate(TwoStepCreateTopicActivity.this, from.getAbsolutePath(), true, 144, maxSize);
						if (bm != null) {
							ImageUtil.compressImage(bm, 512);
							String path = ErCiYuanApp.getInstance().getImageCachePath() + "tmp1.jpg";
							ImageUtil.saveBitmap(path, bm);
							Bitmap output = ImageUtil.toRoundBitmap(bm);
							indexImage.setImageBitmap(output);
							photoUri = Uri.fromFile(new File(path));
							indexImage.setOnClickListener(selectPictureListener);
						}
					}
				}
				break;
			case IMSelectPictureActivity.GET_SELECT_PICTURE_REQUEST_CODE:{
				if (null!=intent&&intent.hasExtra("alreadySelectPicturePaths")) {
					ArrayList<String> photoArrayList = intent.getStringArrayListExtra("alreadySelectPicturePaths");
					String selectedPath = photoArrayList.get(0);
					String realFileName = selectedPath.replace("file://", "");
					setPhotoFromFile(new File(realFileName));
				}
				break;
			}
			// The photoPath extra is used as a plain file path without stripping any prefix.
			case 30001:{
				if (null != intent && intent.hasExtra("photoPath")) {
					String photoPath = intent.getStringExtra("photoPath");
					setPhotoFromFile(new File(photoPath));
				}
				break;
			}
			default:
				break;
			}
		}
	}
}
