/*
 * Lets the user edit their nickname, signature, avatar and cover image, and sign out. onCreate
 * reads the user passed in the intent and fills the fields. The photo popups start camera or album
 * requests whose results return in onActivityResult, which scales the image, saves it to a temp
 * file and records its URI. Saving uploads the avatar and then the cover through uploadPic; each
 * callback stores the returned URL and starts the next step, ending in updateUserInfo. The two URI
 * fields hold picked images and the two URL fields hold uploaded ones.
 */
package com.melrerex.preference;


import com.melrerex.base.manager.BaseManager.OperationCallback;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Images;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.helper.SelectPhotoPopupHelper;
import com.melrerex.helper.UnbindPopupHelper;
import com.melrerex.helper.UploadFileHelper;
import com.melrerex.logger.Logger;
import com.melrerex.login.LoginActivity;
import com.melrerex.base.manager.BaseManager;
import com.melrerex.manager.UserManager;
import com.melrerex.base.bean.LZUser;
import com.melrerex.util.ImageUtil;
import com.melrerex.view.TitleBarView;

import java.io.File;

public class UserSettingActivity extends BaseActivity implements
		TitleBarView.OnTitleBarItemClickListener, View.OnClickListener {

	private TitleBarView titleBarView;

	/**
	 * Read from the "user" intent extra. When it is null, initData is skipped and the fields start
	 * empty, but updateUserInfo still calls user.getId() after a save.
	 */
	private LZUser user = null;
	private EditText nicknameEditText;
	private EditText introEditText;
	private ImageView coverImageView;
	private ImageView avatorImageView;

	/**
	 * Non-null only after a picked image was decoded and saved in onActivityResult. A later pick
	 * replaces it, so the latest pick is the one uploaded.
	 */
	private Uri avatorUri;
	private Uri coverUri;
	private TextView introLengthTextView;

	/**
	 * Stays null unless a cover upload returns a URL. In that case updateUserInfo passes null for
	 * the cover.
	 */
	private String coverUrl;
	private String avatorUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() != null) {
			user = (LZUser) getIntent().getSerializableExtra("user");
		}
		setContentView(R.layout.user_setting_view);
		initView();
		if (user != null) {
			initData();
		}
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
		titleBarView = (TitleBarView) findViewById(R.id.title_bar_view);
		titleBarView.setMode(TitleBarView.MODE_BOTH);
		titleBarView.setTitle(getResources().getString(R.string.user_setting));
		titleBarView.setRightButtonText(getResources()
				.getString(R.string.save));
		titleBarView.setOnItemClickListener(this);

		findViewById(R.id.tv_edit_cover).setOnClickListener(this);
		findViewById(R.id.ll_avator).setOnClickListener(this);
		// The corner radius is 5 density units truncated to an int, e.g. 10 on a density of 2.0.
		findViewById(R.id.ll_avator).setBackgroundDrawable(
				ImageUtil.createRectRoundStrokeDrawable(
						getResources().getColor(R.color.setting_divider),
						2,
						getResources().getColor(R.color.white),
						Float.valueOf(5 * Define.DENSITY).intValue()));

		findViewById(R.id.ll_bindging).setOnClickListener(this);

		findViewById(R.id.ll_logout).setOnClickListener(this);
		findViewById(R.id.ll_logout).setBackgroundDrawable(
				ImageUtil.createRectRoundStrokeDrawable(
						getResources().getColor(R.color.setting_divider),
						2,
						getResources().getColor(R.color.white),
						Float.valueOf(5 * Define.DENSITY).intValue()));

		coverImageView = (ImageView) findViewById(R.id.iv_cover);
		coverImageView = (ImageView) findViewById(R.id.iv_cover);
		// The cover is as wide as the screen and 0.42 of that high, e.g. 1080 wide gives 1080 *
		// 0.42 = 453.6, cast to 453.
		int width = Define.widthPx;
		int height = (int) (Define.widthPx * 0.42);
		coverImageView.getLayoutParams().width = width;
		coverImageView.getLayoutParams().height = height;

		avatorImageView = (ImageView) findViewById(R.id.iv_avator);
		nicknameEditText = (EditText) findViewById(R.id.et_nickname);

		introEditText = (EditText) findViewById(R.id.et_intro);
		introLengthTextView = (TextView) findViewById(R.id.tv_intro_length);
		introEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows how many of the 70 characters are left, e.g. 12 typed shows 58. The value
				// is not clamped, and no limit is set in this method.
				int count = s.toString().length();
				// remaining characters out of 70
				introLengthTextView
						.setText(String
								.valueOf(70
										- count));
			}
		});
	}

	/**
	 * Images whose URL is null keep whatever the layout shows. Setting the signature text fires
	 * the watcher above, so the counter matches the loaded text.
	 */
	private void initData() {
		if (user.getCoverUrl() != null) {
			ImageCacheManager.getInstance().getImage(user.getCoverUrl(),
					coverImageView, R.drawable.default_img_org,
					R.drawable.default_img_org, R.drawable.default_img_org);
		}
		if (user.getAvatarUrl() != null) {
			ImageCacheManager.getInstance().getImage(user.getAvatarUrl(),
					avatorImageView, R.drawable.postal_bg,
					R.drawable.postal_bg, R.drawable.postal_bg);
		}
		nicknameEditText.setText(user.getNickName());
		introEditText.setText(user.getSignature());
	}

	@Override
	public void onTitleBarItemClick(int index) {
		// Index 2 is the save button. It starts the avatar upload if one was picked, else the
		// cover upload, else the profile update directly. The activity finishes right away either
		// way, so those callbacks run after the screen is closed.
		if (index == 2) {
			if (avatorUri != null) {
				uploadPic(avatorUri);
			} else if (coverUri != null) {
				uploadPic(coverUri);
			} else {
				updateUserInfo();
			}
		}
		finish();
	}

	/**
	 * The uri is compared with the two fields to tell which upload finished, so the avatar step
	 * can chain on to the cover. A null URL or an error response only ends the chain, and
	 * updateUserInfo is then not called.
	 */
	private void uploadPic(final Uri uri) {
		UploadFileHelper uploadFileHelper = new UploadFileHelper(this, uri);
		uploadFileHelper.uploadPicture(new UploadFileHelper.UploadFileCallback() {
			@Override
			public void onResponse(String url) {
				if (url != null) {
					if (uri.equals(avatorUri)) {
						avatorUrl = url;
						if (coverUri != null) {
							uploadPic(coverUri);
						}else{
							updateUserInfo();
						}
					} else if (uri.equals(coverUri)) {
						coverUrl = url;
						updateUserInfo();
					}
				}
			}

			@Override
			public void onErrorResponse(ErrorData errorData) {
				Logger.getInstance().error(errorData);
			}
		});

	}

	/**
	 * The text is read when this runs, which may be after the uploads finish. Avatar and cover
	 * URLs that were never uploaded go out as null.
	 */
	private void updateUserInfo() {
		String nickname = nicknameEditText.getText().toString();
		String intro = introEditText.getText().toString();
		UserManager.getInstance().updateUserInfo(nickname, intro, avatorUrl,
				coverUrl, null, new BaseManager.OperationCallback() {

					@Override
					public void onResponse(boolean isSuccess) {
						// Reloads the user by id whatever isSuccess holds.
						UserManager.getInstance().loadUserInfo(user.getId(),
								null);
					}

					@Override
					public void onErrorResponse(ErrorData errorData) {
						Logger.getInstance().error(errorData);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_edit_cover: {
			// These are the cover codes, and onActivityResult treats 4002 and 4003 as cover
			// results. The avatar popup below passes no codes, and results 4000 and 4001 take the
			// avatar branch.
			int[] requestCode = { 4002, 4003 };
			SelectPhotoPopupHelper selectPhotoPopupHelper = new SelectPhotoPopupHelper(
					this);
			selectPhotoPopupHelper.showWithOptions(
					getWindow().getDecorView()
							.findViewById(android.R.id.content).getRootView(),
					requestCode, false);
			break;
		}
		case R.id.ll_avator: {
			SelectPhotoPopupHelper selectPhotoPopupHelper = new SelectPhotoPopupHelper(
					this);
			selectPhotoPopupHelper.show(getWindow()
					.getDecorView().findViewById(android.R.id.content)
					.getRootView());
			break;
		}
		case R.id.ll_bindging: {
			UnbindPopupHelper unbindPopupHelper = new UnbindPopupHelper(this);
			unbindPopupHelper.showReportPopup(getWindow().getDecorView()
					.findViewById(android.R.id.content).getRootView());
			break;
		}
		case R.id.ll_logout: {
			signout();
			break;
		}

		default:
			break;
		}

	}

	/**
	 * Only a null error counts as success. It clears the stored sign-in data, opens the login
	 * screen and exits the app; on an error nothing visible happens.
	 */
	private void signout() {
		UserManager.getInstance().signout(new UserManager.SignoutCallback() {

			@Override
			public void callback(ErrorData errorData) {
				if (errorData == null) {
					AppSettings.clearUserSigninInfo();
					Intent intent = new Intent(UserSettingActivity.this,
							LoginActivity.class);
					startActivity(intent);
					ErCiYuanApp.getInstance().exit();

				}
			}
		});

	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode,
			Intent data) {
		// A cancelled or failed result is ignored, so any image picked earlier stays set.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			// camera shots are written to output.png
			case 4000:
			case 4002: {
				// The camera result is read from output.png in the app picture path rather than
				// from data. If that file is missing, nothing changes.
				File file = new File(ErCiYuanApp.getInstance().getPicPath()
						+ "output.png");
				if (file.exists()) {
					// Avatar shots load at 240 wide and a third of the screen width high, e.g. 360
					// on a 1080 screen. Cover shots load at 720 by 403.
					int width =0;
					if(requestCode == 4000){
						width =240;
					}else{
						width = 720;
					}
	                int height = 0;
	                if(requestCode == 4000){
	                	height = Define.widthPx/3;
	                }else{
	                	height = 403;
	                }
					Bitmap mBitmap = ImageUtil.loadBitmapRotate(this,
							file.getAbsolutePath(), true, width, height);
					if (mBitmap != null) {
						ImageUtil.compressImage(mBitmap, 512);
						// The avatar is saved as tmp1.jpg and the cover as tmp2.png. Each pick
						// overwrites the same file before its URI is stored for the save button.
						if (requestCode == 4000) {
							String path = ErCiYuanApp.getInstance().getPicPath()
									+ "tmp1.jpg";
							ImageUtil.saveBitmap(path, mBitmap);
							avatorImageView.setImageBitmap(mBitmap);
							avatorUri = Uri.fromFile(new File(path));
						} else {
							String path = ErCiYuanApp.getInstance().getPicPath()
									+ "tmp2.png";
							ImageUtil.saveBitmap(path, mBitmap);
							coverImageView.setImageBitmap(mBitmap);
							coverUri = Uri.fromFile(new File(path));
						}
					}

				}
				break;
			}

			// album picks: resolve the file path of the chosen image
			case 4001:
			case 4003:
				if (data != null) {
					final Uri originalUri = data.getData();
					// Only the file-path column is queried, to turn the content URI into a path
					// that loadBitmap can read.
					final String[] proj = { Images.Media.DATA };
					// initLoader with an id that is already in use would keep the old loader, its
					// query URI and its callbacks. Destroying id 0 first makes this pick run its
					// own query.
					Loader loader = getLoaderManager().getLoader(0);
					if (loader != null) {
						getLoaderManager().destroyLoader(0);
					}
					getLoaderManager().initLoader(0, null,
									new LoaderManager.LoaderCallbacks<Cursor>() {

										@Override
										public Loader<Cursor> onCreateLoader(
												int id, Bundle args) {
											return new CursorLoader(
													UserSettingActivity.this,
													originalUri, proj, null,
													null, null);

										}

										@Override
										public void onLoadFinished(
												Loader<Cursor> loader,
												Cursor cursor) {
											// A null or empty cursor leaves the current images and
											// URIs unchanged.
											if (cursor != null && cursor.moveToFirst()) {
												// Throws if the provider returns no such column.
												int column_index = cursor
														.getColumnIndexOrThrow(Images.Media.DATA);
												String path = cursor
														.getString(column_index);
												int width =0;
												// Uses the same sizes as the camera branch: 4001 is
												// the avatar size and 4003 the cover size.
												if(requestCode == 4001){
													width =240;
												}else{
													width = 720;
												}
								                int height = 0;
								                if(requestCode == 4001){
								                	height = Define.widthPx/3;
								                }else{
								                	height = 403;
								                }
												Bitmap mBitmap = ImageUtil
														.loadBitmap(
																UserSettingActivity.this,
																path,
																width,
																height);
												if (mBitmap != null) {
													ImageUtil
															.compressImage(
																	mBitmap,
																	512);
													// The chosen file is not uploaded directly. The
													// scaled bitmap is saved to the same temp file the
													// camera branch uses, so later steps treat both
													// sources alike.
													if (requestCode == 4001) {
														path = ErCiYuanApp
																.getInstance()
																.getPicPath()
																+ "tmp1.jpg";
														ImageUtil.saveBitmap(
																path, mBitmap);
														avatorImageView
																.setImageBitmap(mBitmap);
														avatorUri = Uri
																.fromFile(new File(
																		path));
													} else {
														path = ErCiYuanApp
																.getInstance()
																.getPicPath()
																+ "tmp2.png";
														ImageUtil.saveBitmap(
																path, mBitmap);
														coverImageView
																.setImageBitmap(mBitmap);
														coverUri = Uri
																.fromFile(new File(
																		path));

													}
												}
											}

										}

										// The cursor is only used inside onLoadFinished, so there
										// is nothing to release here.
										@Override
										public void onLoaderReset(
												Loader<Cursor> loader) {
										}
									});
				}

				break;

			default:
				break;
			}
		}
	}

}
