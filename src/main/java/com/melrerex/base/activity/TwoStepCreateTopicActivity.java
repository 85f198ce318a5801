/*
 * Runs the first step of creating a topic, where the user types a name and picks a badge image.
 * Choosing a picture returns through onActivityResult under one of several request codes. Each
 * path offers the image to cropPhoto first; when that returns false, it resizes the image, saves
 * it to a temporary file and shows it. Every path then records the saved file in avatorUri, the
 * state that next() and the lookup callback share. next() checks the name and badge, then looks
 * the title up through TopicManager, and only an error response moves on to the following screen.
 */
package com.melrerex.base.activity;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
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

import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.model.LZTopic;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.dialog.AlertDialogHelper;
import com.melrerex.base.helper.SelectPhotoPopupHelper;
import com.melrerex.base.utils.ImageUtil;
import com.melrerex.util.KitkatGetImageUtil;
import com.melrerex.base.utils.SdcardUtils;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.base.view.LZProgressDialog;
import com.melrerex.view.RoundedImageView;
import com.melrerex.erciyuan.News.manager.TopicManager;
import com.melrerex.erciyuan.R;

import java.io.File;
import java.util.List;

/**
 * 创建次元第一步
 * 
 */
public class TwoStepCreateTopicActivity extends BaseActivity
{
	/**
	 * Request code for a camera result; onActivityResult reads the picture path from its
	 * "photoPath" extra and sends it through createUriAndCropPhoto.
	 */
	public static final int TAKE_PHOTO_REQUEST_CODE = 30001;
	private LZProgressDialog progressDialog;
	private View dividerView;
	private RelativeLayout indexGroupRelativeLayout;
	private ImageView selectPictureImageView;
	private LinearLayout tipsLinearLayout;
	private RoundedImageView indexRoundedImageView;
	private EditText topicNameEditText;
	/**
	 * Points at the saved badge copy (tmp1.jpg or tmp2.png), not at the picked source; it stays
	 * null until a pick succeeds without cropPhoto taking over, and next() refuses to continue
	 * while it is null or has an empty path.
	 */
	private Uri avatorUri;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.two_step_create_topic_view);
		init();
	}

	private void init()
	{
		initViews();
		initData();
	}

	private void initViews()
	{
		progressDialog = new LZProgressDialog(this);
		dividerView = findViewById(R.id.divider);
		indexGroupRelativeLayout = (RelativeLayout) findViewById(R.id.rl_index_group);
		setTitleMode(0);
		titleBar.setRightButtonText("下一步");
		setTitle("创建次元");
		selectPictureImageView = (ImageView) findViewById(R.id.iv_select_picture);
		tipsLinearLayout = (LinearLayout) findViewById(R.id.ll_tips);
		indexRoundedImageView = (RoundedImageView) findViewById(R.id.riv_index);
		topicNameEditText = (EditText) findViewById(R.id.et_topic_name);

		// The tips strip is sized to roughly 23 percent of the screen height.
		float tipsH = UIHelper.getScreenHeightPix(this) / 100 * 23;

		// 设置tipsLinearLayout参数
		LinearLayout.LayoutParams tipsparams = (LinearLayout.LayoutParams) tipsLinearLayout.getLayoutParams();
		tipsparams.height = (int) tipsH;
		tipsLinearLayout.setLayoutParams(tipsparams);

		// 设置indexGroupRelativeLayout和indexRoundedImageView参数
		int indexGroupRelativeLayoutW = UIHelper.getScreenWidthPix(this) / 100 * 56;
		LinearLayout.LayoutParams indexGroupRelativeLayoutparams = (LinearLayout.LayoutParams) indexGroupRelativeLayout.getLayoutParams();
		indexGroupRelativeLayoutparams.width = indexGroupRelativeLayoutW;
		indexGroupRelativeLayout.setLayoutParams(indexGroupRelativeLayoutparams);

		// Subtracts two 8-percent insets from the group width and scales by 1.185; with the
		// 1080-pixel example, (560 - 10*8*2) * 1.185 = 400 * 1.185 = 474, used as the square side
		// of the badge and as the width of the divider and name field so the three line up.
		float indexRoundedImageViewH = (indexGroupRelativeLayoutW - UIHelper.getScreenWidthPix(this) / 100 * 8 * 2) * 1.185f;
		RelativeLayout.LayoutParams indexRoundedImageViewparams = (RelativeLayout.LayoutParams) indexRoundedImageView.getLayoutParams();
		indexRoundedImageViewparams.width = (int) indexRoundedImageViewH;
		indexRoundedImageViewparams.height = (int) indexRoundedImageViewH;
		indexRoundedImageView.setLayoutParams(indexRoundedImageViewparams);

		// 设置selectPictureImageView参数
		RelativeLayout.LayoutParams selectPictureImageViewparams = (RelativeLayout.LayoutParams) selectPictureImageView.getLayoutParams();
		// Uses the same 8-percent unit as the insets above, e.g. 80 pixels on a 1080-pixel screen.
		selectPictureImageViewparams.rightMargin = UIHelper.getScreenWidthPix(this) / 100 * 8;
		selectPictureImageViewparams.topMargin = UIHelper.getScreenWidthPix(this) / 100 * 8;
		selectPictureImageView.setLayoutParams(selectPictureImageViewparams);

		// 设置dividerView参数
		dividerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// The divider, drawn with a software layer, is matched to the badge width computed above.
		RelativeLayout.LayoutParams dividerViewparams = (RelativeLayout.LayoutParams) dividerView.getLayoutParams();
		dividerViewparams.width = (int) indexRoundedImageViewH;
		dividerView.setLayoutParams(dividerViewparams);

		// 设置topicNameEditText参数
		RelativeLayout.LayoutParams topicNameEditTextparams = (RelativeLayout.LayoutParams) topicNameEditText.getLayoutParams();
		topicNameEditTextparams.width = (int) indexRoundedImageViewH;
		topicNameEditText.setLayoutParams(topicNameEditTextparams);

		// At first only the pick icon opens the album; the badge itself gets the same listener
		// once an image has been applied.
		selectPictureImageView.setOnClickListener(selectPictureClickListener);
	}

	private void initData()
	{

	}

	@Override
	protected void clearMemory()
	{

	}

	@Override
	protected void reLoadAfterMemory()
	{

	}

	/**
	 * Checks run in order and stop at the first failure, each showing a one-message dialog with
	 * empty callbacks: empty name, then length outside 2..20 (String.length counts UTF-16 units,
	 * so "ab" passes and a 21-unit name fails), then missing badge. Only when all pass does it
	 * hide the keyboard, show progress and look the title up.
	 */
	private void next()
	{
		String topicName = topicNameEditText.getText().toString();
		if (TextUtils.isEmpty(topicName))
		{
			AlertDialogHelper dialog = new AlertDialogHelper(TwoStepCreateTopicActivity.this, getResources().getString(R.string.app_name), "请输入次元名称", 1,
					new AlertDialogHelper.DialogCallback() {

						@Override
						public void onPositiveClick()
						{

						}

						@Override
						public void onNegativeClick()
						{

						}
					});
			dialog.setPositiveText("知道了");
			dialog.show();
		}
		else if (topicName.length() < 2 || topicName.length() > 20)
		{
			AlertDialogHelper dialog = new AlertDialogHelper(TwoStepCreateTopicActivity.this, getResources().getString(R.string.app_name), "别闹啦~次元名字要求2到20个字符", 1,
					new AlertDialogHelper.DialogCallback() {

						@Override
						public void onPositiveClick()
						{

						}

						@Override
						public void onNegativeClick()
						{

						}
					});
			dialog.setPositiveText("知道了");
			dialog.show();
		}
		else if (avatorUri == null || TextUtils.isEmpty(avatorUri.getPath()))
		{
			AlertDialogHelper dialog = new AlertDialogHelper(TwoStepCreateTopicActivity.this, getResources().getString(R.string.app_name), "请选择徽章", 1, new AlertDialogHelper.DialogCallback() {

				@Override
				public void onPositiveClick()
				{

				}

				@Override
				public void onNegativeClick()
				{

				}
			});
			dialog.setPositiveText("知道了");
			dialog.show();
		}
		else
		{
			hideKeyBoardInBse(titleBar);
			showOrDimissDialogInBase(progressDialog, true);
			// The outcome decides the flow in getLZTopicCallback, where a returned topic means the
			// name is taken.
			TopicManager.getInstance().getTopicByTitle(topicName, getLZTopicCallback);
		}
	}

	private View.OnClickListener selectPictureClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v)
		{
			hideKeyBoardInBse(titleBar);
			// Request code 20001 is matched in onActivityResult, where the first returned path is
			// used.
			ActivityLauncher.startToIMAlbumActivityWithResult(TwoStepCreateTopicActivity.this, 1, true, 20001);
		}
	};

	@Override
	public void onTitleRightClick()
	{
		next();
	}

	/**
	 * A topic returned for the title is treated as a name clash and the user stays here; an error
	 * response is the path that moves on, building an unsaved LZTopic with the typed title and, if
	 * set, the local badge path for upload by the next screen.
	 */
	private TopicManager.TopicCallback getLZTopicCallback = new TopicManager.TopicCallback() {

		@Override
		public void onResponse(LZTopic topic)
		{
			showOrDimissDialogInBase(progressDialog, false);
			UIHelper.ToastBadMessage(R.string.toast_ciyo_has_already_exixt);
		}

		@Override
		public void onErrorResponse(ErrorData error)
		{
			ErCiYuanApp.getInstance().showSplashIfNeeded(TwoStepCreateTopicActivity.this);
			showOrDimissDialogInBase(progressDialog, false);
			// The title is read from the field again here, so edits made while the lookup ran are
			// what is carried forward.
			String topicName = topicNameEditText.getText().toString();
			LZTopic topic = new LZTopic();
			topic.setTitle(topicName);
			if (avatorUri != null)
			{
				topic.setWaitForUploadIndexPath(avatorUri.getPath());
			}
			ActivityLauncher.startToSelectTypeOfCreateTopicActivity(TwoStepCreateTopicActivity.this, topic);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, leaving any earlier badge in place.
		if (resultCode == Activity.RESULT_OK)
		{
			switch (requestCode)
			{
			// A content Uri from a picker; on API 19 and up it is resolved to a file path
			// directly, below that it is looked up through a CursorLoader on the DATA column.
			case 4001:
				if (data != null)
				{
					final Uri originalUri = data.getData();
					if (Build.VERSION.SDK_INT >= 19)
					{
						String path = KitkatGetImageUtil.getPath(TwoStepCreateTopicActivity.this, originalUri);
						if (path != null)
						{
							File file = new File(path);
							Uri uri = Uri.fromFile(file);
							SelectPhotoPopupHelper helper = new SelectPhotoPopupHelper(this);
							// When cropPhoto returns false the image is used as is: loaded within
							// 720x432, compressed, written to tmp2.png and shown unrounded, unlike
							// the other branches.
							if (!helper.cropPhoto(uri))
							{
								Bitmap bitmap = ImageUtil.loadBitmap(TwoStepCreateTopicActivity.this, path, 720, 432);
								if (bitmap != null)
								{
									ImageUtil.compressImage(bitmap, 512);
									String picturePath = SdcardUtils.getInstance().getPicPath() + "tmp2.png";
									ImageUtil.saveBitmap(picturePath, bitmap);
									indexRoundedImageView.setImageBitmap(bitmap);
									avatorUri = Uri.fromFile(new File(picturePath));
									indexRoundedImageView.setOnClickListener(selectPictureClickListener);
								}
							}
						}
						else
						{
							UIHelper.ToastBadMessage(R.string.toast_fetch_image_failed);
						}
					}
					else
					{
						SelectPhotoPopupHelper helper = new SelectPhotoPopupHelper(this);
						if (!helper.cropPhoto(originalUri))
						{
							final String[] proj = { MediaStore.Images.Media.DATA };

							// Loader id 0 is destroyed in onLoadFinished so that a later pick
							// creates a fresh loader for the new Uri instead of initLoader reusing
							// the finished one.
							getLoaderManager().initLoader(0, null, new LoaderManager.LoaderCallbacks<Cursor>() {

								@Override
								public Loader<Cursor> onCreateLoader(int id, Bundle args)
								{
									CursorLoader cursorLoader = new CursorLoader(TwoStepCreateTopicActivity.this, originalUri, proj, null, null, null);
									return cursorLoader;
								}

								@Override
								public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
								{
									if (cursor != null)
									{
										int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
										cursor.moveToFirst();
										String path = cursor.getString(column_index);
										// Bounds use a width of 144 and a fifth of the screen
										// width, e.g. 216 on a 1080-pixel screen.
										int individualImageHomePageH = UIHelper.getScreenWidthPix(TwoStepCreateTopicActivity.this) / 5;
										Bitmap bitmap = ImageUtil.loadBitmap(TwoStepCreateTopicActivity.this, path, 144, individualImageHomePageH);
										if (bitmap != null)
										{
											ImageUtil.compressImage(bitmap, 512);
											String picturePath = SdcardUtils.getInstance().getPicPath() + "tmp1.jpg";
											ImageUtil.saveBitmap(picturePath, bitmap);
											Bitmap roundBitmap = ImageUtil.toRoundBitmap(bitmap);
											indexRoundedImageView.setImageBitmap(roundBitmap);
											avatorUri = Uri.fromFile(new File(picturePath));
											indexRoundedImageView.setOnClickListener(selectPictureClickListener);
										}
									}
									Loader<Cursor> existingLoader = getLoaderManager().getLoader(0);
									if (existingLoader != null)
										getLoaderManager().destroyLoader(0);
								}

								@Override
								public void onLoaderReset(Loader<Cursor> arg0)
								{
								}
							});
						}

					}
				}
				break;
			// 照相机
			case TAKE_PHOTO_REQUEST_CODE:
				// Camera result: the path arrives in the "photoPath" extra.
				if (data != null && data.hasExtra("photoPath"))
				{
					String picPath = data.getStringExtra("photoPath");
					createUriAndCropPhoto(new File(picPath));
				}
				break;
			case 4000:
				// Expects the picture at output.png in the app picture folder; if the file is
				// absent nothing changes.
				File file = new File(SdcardUtils.getInstance().getPicPath() + "output.png");
				if (file.exists())
				{
					Uri uri = Uri.fromFile(file);
					SelectPhotoPopupHelper helper = new SelectPhotoPopupHelper(this);
					if (!helper.cropPhoto(uri))
					{
						// Same fallback as createUriAndCropPhoto, but on the fixed output.png
						// file.
						int individualImageHomePageH = UIHelper.getScreenWidthPix(this) / 3;
						Bitmap bitmap = ImageUtil.loadBitmapRotate(TwoStepCreateTopicActivity.this, file.getAbsolutePath(), true, 144, individualImageHomePageH);
						if (bitmap != null)
						{
							ImageUtil.compressImage(bitmap, 512);
							String picturePath = SdcardUtils.getInstance().getPicPath() + "tmp1.jpg";
							ImageUtil.saveBitmap(picturePath, bitmap);
							Bitmap roundBitmap = ImageUtil.toRoundBitmap(bitmap);
							indexRoundedImageView.setImageBitmap(roundBitmap);
							avatorUri = Uri.fromFile(new File(picturePath));
							indexRoundedImageView.setOnClickListener(selectPictureClickListener);
						}
					}
				}
				break;
			case 4004:
				// Takes the Bitmap in the "data" extra as is, with no resizing, compression or
				// rounding, and saves it over tmp1.jpg.
				if (data != null && data.getExtras() != null)
				{
					Bundle extras = data.getExtras();
					Bitmap bitmap = (Bitmap) extras.getParcelable("data");
					String picturePath = SdcardUtils.getInstance().getPicPath() + "tmp1.jpg";
					ImageUtil.saveBitmap(picturePath, bitmap);
					indexRoundedImageView.setImageBitmap(bitmap);
					avatorUri = Uri.fromFile(new File(picturePath));
					indexRoundedImageView.setOnClickListener(selectPictureClickListener);
				}
				break;
			case 20001:
				if (data != null && data.hasExtra("alreadySelectPicturePaths"))
				{
					List<String> list = data.getStringArrayListExtra("alreadySelectPicturePaths");
					String picPath = list.get(0);
					createUriAndCropPhoto(new File(picPath.replace("file://", "")));
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Passes the file to cropPhoto first; when that returns true this method leaves the preview
	 * and avatorUri unchanged. Otherwise it loads the image with rotation within 144 by one third
	 * of the screen width (360 on a 1080-pixel screen), compresses it, overwrites tmp1.jpg, shows
	 * a rounded copy and points avatorUri at the saved file.
	 */
	private void createUriAndCropPhoto(File photoSrc)
	{
		Uri uri = Uri.fromFile(photoSrc);
		SelectPhotoPopupHelper helper = new SelectPhotoPopupHelper(this);
		if (!helper.cropPhoto(uri))
		{
			int individualImageHomePageH = UIHelper.getScreenWidthPix(this) / 3;
			Bitmap bitmap = ImageUtil.loadBitmapRotate(TwoStepCreateTopicActivity.this, photoSrc.getAbsolutePath(), true, 144, individualImageHomePageH);
			if (bitmap != null)
			{
				ImageUtil.compressImage(bitmap, 512);
				String picturePath = SdcardUtils.getInstance().getPicPath() + "tmp1.jpg";
				ImageUtil.saveBitmap(picturePath, bitmap);
				Bitmap roundBitmap = ImageUtil.toRoundBitmap(bitmap);
				indexRoundedImageView.setImageBitmap(roundBitmap);
				avatorUri = Uri.fromFile(new File(picturePath));
				// Makes the badge itself tappable so the user can choose again.
				indexRoundedImageView.setOnClickListener(selectPictureClickListener);
			}
		}
	}
}
