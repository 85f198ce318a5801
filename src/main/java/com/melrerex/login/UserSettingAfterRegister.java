/*
 * Lets a user edit their nickname, intro, gender and avatar, either right after registering or
 * when opened from the profile page. onCreate reads the intent extras, then builds the views and
 * loads the logged-in user's profile; any profile passed in from Weibo is then laid over those
 * fields. A picked or shot image comes back through onActivityResult and is saved as a local file
 * in avatorUri. Saving checks the nickname, uploads that file if there is one, and then sends
 * every field to UserManager. On success the screen either moves on to the next activity or hands
 * RESULT_OK back to its caller.
 */
package com.melrerex.login;


import com.melrerex.base.manager.BaseManager.OperationCallback;
import android.app.LoaderManager;
import android.content.Context;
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
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.helper.AlertDialogHelper;
import com.melrerex.helper.SelectPhotoPopupHelper;
import com.melrerex.helper.UploadFileHelper;
import com.melrerex.logger.Logger;
import com.melrerex.base.manager.BaseManager;
import com.melrerex.manager.UserManager;
import com.melrerex.base.bean.LZUser;
import com.melrerex.util.ImageUtil;
import com.melrerex.util.KitkatGetImageUtil;
import com.melrerex.view.LZProgressDialog;
import com.melrerex.base.view.LZToast;
import com.melrerex.view.RoundedImageView;
import com.melrerex.base.view.SwitcherView;
import com.melrerex.view.TitleBarView;

import java.io.File;
import java.util.HashMap;

/**
 * Activity that listens to both the title bar (back and save) and avatar taps; the fields below
 * hold the edit state that is shared by the async callbacks.
 */
public class UserSettingAfterRegister extends BaseActivity implements
		TitleBarView.OnTitleBarItemClickListener, View.OnClickListener {

	/**
	 * Profile loaded from the server; stays null if that load fails, so the back check then always
	 * asks to save.
	 */
	private LZUser user;
	private TitleBarView titleBarView;

	private EditText nicknameEditText;
	private EditText introEditText;
	private RoundedImageView avatorImageView;
	private LZProgressDialog progressDialog;
	private SwitcherView switcherView;
	/**
	 * Value sent to the server; it defaults to "male" when neither the server nor Weibo gives a
	 * gender and the switcher is never touched.
	 */
	private String gender = "male";

	private HashMap<String, String> infoFromWeibo;// 从新浪微博获取的头像和昵称
	/**
	 * Remote avatar URL that is passed to updateUserInfo; it is set from Weibo data or from a
	 * finished upload, and otherwise stays null.
	 */
	private String avatorUrl;
	/**
	 * Local file of a newly chosen avatar; being non-null both means an upload must happen before
	 * saving and counts as an unsaved change.
	 */
	private Uri avatorUri;

	/**
	 * When true, saving returns RESULT_OK to the caller instead of opening the next screen.
	 */
	private boolean isFromUserInfo = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_setting_after_register);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// The Weibo map is read here but applied only after the server profile arrives, so its
		// values win over the server's.
		if (getIntent().hasExtra("infoFromWeibo")) {
			infoFromWeibo = (HashMap<String, String>) getIntent()
					.getSerializableExtra("infoFromWeibo");
		}
		// 从个人中心进入，有返回结果
		if (getIntent().hasExtra("isFromUserInfo")) {
			isFromUserInfo = getIntent().getBooleanExtra(
					"isFromUserInfo", false);
		}
		// init runs initViews before initData because the profile callback writes straight into
		// those views.
		init();
	}

	private void init() {
		initViews();
		initData();
	}

	/**
	 * Fills the form from the server profile, then applies Weibo data on both success and failure
	 * so the form is filled either way.
	 */
	private void initData() {
		UserManager.getInstance().getLoginUserInfo(
				new UserManager.GetUserInfoCallback() {
					@Override
					public void onResponse(LZUser user) {
						UserSettingAfterRegister.this.user = user;
						if (user.getAvatarUrl() != null) {
							ImageCacheManager.getInstance().getImage(
									user.getAvatarUrl(), avatorImageView,
									R.drawable.default_250, R.drawable.default_250,
									R.drawable.default_250);
						}
						if (!TextUtils.isEmpty(user.getNickName())) {
							nicknameEditText.setText(user.getNickName());
						}

						if (!TextUtils.isEmpty(user.getSignature())) {
							introEditText.setText(user.getSignature());
						}
						
						// Index 0 is male and any other value selects index 1, matching the
						// mapping in the switcher listener.
						if (!TextUtils.isEmpty(user.getGender())) {
							gender = user.getGender();
							if (gender.equals("male")) {
								switcherView.setSelectedIndex(0);
							} else {
								switcherView.setSelectedIndex(1);
							}
						}
						
						getDataWhenHasWeiboInfo();
					}

					@Override
					public void onErrorResponse(ErrorData errorData) {
						getDataWhenHasWeiboInfo();
					}
				});
	}
	
	/**
	 * Overwrites the avatar, nickname, intro and gender with the Weibo values; empty nickname and
	 * intro are skipped, so earlier text stays.
	 */
	private void getDataWhenHasWeiboInfo() {
		if (infoFromWeibo != null) {
			String avatarUrl, gender, des, username;
			avatarUrl = infoFromWeibo.get("avatarUrl");
			gender = infoFromWeibo.get("gender");
			des = infoFromWeibo.get("des");
			username = infoFromWeibo.get("username");
			if (avatarUrl != null) {
				ImageCacheManager.getInstance().getImage(avatarUrl,
						avatorImageView, R.drawable.default_250,
						R.drawable.default_250, R.drawable.default_250);
				// Keeping the Weibo URL means a user who never picks a new image still saves the
				// Weibo avatar.
				this.avatorUrl = avatarUrl;
			}

			if (!TextUtils.isEmpty(username))
				nicknameEditText.setText(username);
			if (!TextUtils.isEmpty(des))
				introEditText.setText(des);

			// Unlike the other Weibo fields, gender is applied without an emptiness check.
			this.gender = gender;
			if (gender.equals("male")) {
				switcherView.setSelectedIndex(0);
			} else {
				switcherView.setSelectedIndex(1);
			}
		}
	}

	private void initViews() {
		titleBarView = (TitleBarView) findViewById(R.id.title_bar_view);
		titleBarView.setMode(TitleBarView.MODE_BOTH);
		titleBarView.setTitle("修改资料");
		titleBarView.setRightButtonText("保存");
		titleBarView.setOnItemClickListener(this);

		avatorImageView = (RoundedImageView) findViewById(R.id.riv_avator);
		nicknameEditText = (EditText) findViewById(R.id.et_nickname);
		introEditText = (EditText) findViewById(R.id.et_intro);
		avatorImageView.setOnClickListener(this);
		switcherView = (SwitcherView) findViewById(R.id.switcher_view);

		// The titles, backgrounds and text colours are parallel arrays indexed 0 and 1; initItems
		// is called last, after all of them are set.
		switcherView.setItemTitles(new String[] { "男", "女" });
		switcherView.setItemBackGrounds(new int[] {
				getResources().getColor(R.color.title_bar_bg),
				getResources().getColor(R.color.white) });
		switcherView.setItemTextColors(new int[] {
				getResources().getColor(R.color.white),
				getResources().getColor(R.color.title_bar_bg) });
		switcherView.setSwitcherViewBackGround(getResources().getColor(
				R.color.timeline_top));
		switcherView.setHasIcon(false);
		switcherView.setOnSwitchListener(new SwitcherView.OnSwitchListener() {
			@Override
			public void doSwitch(int selectedIndex) {
				switch (selectedIndex) {
				case 0:
					gender = "male";
					break;
				case 1:
					gender = "female";
					break;

				default:
					break;
				}
			}
		});

		switcherView.initItems();
	}

	@Override
	public void onTitleBarItemClick(int index) {
		switch (index) {
		case 1:
			// Leaves without asking only when the profile is loaded, nickname and intro match it
			// exactly and no new image was picked; for example, a typed nickname that differs by
			// one character brings up the save dialog.
			if (user != null && nicknameEditText.getText().toString()
					.equals(user.getNickName())
					&& introEditText.getText().toString()
							.equals(user.getSignature())
					&& avatorUri == null) {
				finish();
			} else {
				showDialog("", "是否保存修改的内容？");
			}
			break;

		case 2:
			saveInfo();
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The keyboard is hidden first so it does not cover the photo popup, which is anchored to
		// the root view.
		case R.id.riv_avator:
			closeInput();
			SelectPhotoPopupHelper selectPhotoPopupHelper = new SelectPhotoPopupHelper(
					this);
			selectPhotoPopupHelper
					.show(getWindow().getDecorView().findViewById(
							android.R.id.content).getRootView());
			break;

		default:
			break;
		}
	}

	private void sendInfoBroadcast() {
	}

	/**
	 * Positive saves and negative leaves, so both answers of the dialog end the edit.
	 */
	private void showDialog(String title, String content) {
		AlertDialogHelper alertDialogHelper = new AlertDialogHelper(this, title,
				content, 0, new AlertDialogHelper.DialogCallback() {
					@Override
					public void onPositiveClick() {
						saveInfo();
					}

					@Override
					public void onNegativeClick() {
						finish();
					}
				});
		alertDialogHelper.setPositiveText("保存");
		alertDialogHelper.setNegativeText("不保存");
		alertDialogHelper.show();
	}

	/**
	 * Entry point for saving from the title bar and the dialog; the progress dialog opened here is
	 * dismissed by the upload or update callbacks.
	 */
	private void saveInfo() {
		String nickname = nicknameEditText.getText().toString();
		// Rejects any nickname containing @, #, a space, -, / or *; for example "a b" shows the
		// warning and nothing is sent.
		if (nickname.contains("@") || nickname.contains("#")
				|| nickname.contains(" ") || nickname.contains("-")
				|| nickname.contains("/") || nickname.contains("*")) {
			AlertDialogHelper alertDialogHelper = new AlertDialogHelper(this,
					"次元", "有奇怪的东西混在ID里了！太奇怪的符号别人会记不住的啦～～",
					2, null);
			alertDialogHelper.setNegativeText("确定");
			alertDialogHelper.show();
		} else {
			progressDialog = new LZProgressDialog(this, R.string.about);
			progressDialog.setMessage("正在提交数据");
			progressDialog.show();

			// With a new image the update waits until the upload returns a URL; otherwise it runs
			// at once with the current avatorUrl.
			if (avatorUri != null) {
				uploadPic(avatorUri);
			} else {
				updateUserInfo();
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (user != null && nicknameEditText.getText().toString()
					.equals(user.getNickName())
					&& introEditText.getText().toString()
							.equals(user.getSignature())
					&& avatorUri == null) {
				finish();
			} else {
				showDialog("", "是否保存修改的内容？");
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Uploads the local image and, once it has a URL, continues the save through updateUserInfo.
	 */
	private void uploadPic(final Uri uri) {
		UploadFileHelper uploadFileHelper = new UploadFileHelper(this, uri);
		uploadFileHelper.uploadPicture(new UploadFileHelper.UploadFileCallback() {
			@Override
			public void onResponse(String url) {
				// The URL is used only if this uri is still the current selection, so a later pick
				// made during the upload is not replaced by the older image's URL.
				if (url != null && uri.equals(avatorUri)) {
					avatorUrl = url;
					updateUserInfo();
				}
			}

			@Override
			public void onErrorResponse(ErrorData errorData) {
				progressDialog.dismiss();
				LZToast.makeText(UserSettingAfterRegister.this, "上传图片失败",
						Toast.LENGTH_SHORT).show();
				Logger.getInstance().error(errorData);
			}
		});
	}

	/**
	 * Reads nickname and intro at the moment of sending, so edits made during an image upload are
	 * included.
	 */
	private void updateUserInfo() {
		String nickname = nicknameEditText.getText().toString();
		String intro = introEditText.getText().toString();

		UserManager.getInstance().updateUserInfo(nickname, intro, avatorUrl,
				null, gender, new BaseManager.OperationCallback() {
					@Override
					public void onResponse(boolean isSuccess) {
						progressDialog.dismiss();
						if (!isSuccess) {
							LZToast.makeText(UserSettingAfterRegister.this,
									"保存失败", Toast.LENGTH_SHORT).show();
							return;
						}
						// Reloading the profile by id refreshes the user data cached by
						// UserManager after the change.
						if (user != null) {
							UserManager.getInstance().loadUserInfo(user.getId(),
									null);
						}
						sendInfoBroadcast();

						// After registration the flow goes on to NewTestFourActivity and closes
						// the login or register screens; from the profile page only a result is
						// set.
						if (!isFromUserInfo) {
							gotoTestActivity();
							ErCiYuanApp.getInstance().closeLoginOrRegisterActivity();
						} else {
							setResult(RESULT_OK);
						}
						finish();
					}

					@Override
					public void onErrorResponse(ErrorData errorData) {
						progressDialog.dismiss();
						Logger.getInstance().error(errorData);
						// Reads only the first error entry, so the error data must hold at least
						// one error.
						if (errorData.getErrors().get(0).getCode() == 20004) {
							LZToast.makeText(UserSettingAfterRegister.this,
									"您的昵称已被注册", Toast.LENGTH_SHORT).show();
						} else {
							LZToast.makeText(UserSettingAfterRegister.this,
									"保存失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	private void gotoTestActivity() {
		Intent testIntent = new Intent(this, NewTestFourActivity.class);
		startActivity(testIntent);
		finish();
	}

	private void closeInput() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The avatar view's window token is used because hideSoftInputFromWindow needs a token
		// from this window.
		imm.hideSoftInputFromWindow(avatorImageView.getWindowToken(), 0);
	}
	
	/**
	 * Any result other than RESULT_OK is ignored; each accepted branch saves a scaled copy to a
	 * fixed temp file and points avatorUri at it, so every new pick overwrites the same file.
	 */
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		if (resultCode != RESULT_OK) {
			return;
		}  
		 
		Bitmap mBitmap = null;
		switch (requestCode) {
		// Reads the camera output file; its height is a third of the screen width, e.g. 1080 / 3 =
		// 360 at width 144. The rounded bitmap is shown, but the unrounded one is saved as
		// tmp1.jpg.
		case 4000:// 拍照
			File file1 = new File(ErCiYuanApp.getInstance().getPicPath() + "output.png");
			if (file1.exists()) {
				Uri.fromFile(file1);
				new SelectPhotoPopupHelper(this);
				boolean isJump = false;
				if (!isJump) {
					// 图片大小
					int photoHeight = Define.widthPx / 3;
					int photoWidth = 144;
					mBitmap = ImageUtil.loadBitmapRotate(this, file1.getAbsolutePath(), true, photoWidth, photoHeight);
					if (mBitmap != null) {
						ImageUtil.compressImage(mBitmap, 512);
						String imagePath = ErCiYuanApp.getInstance().getPicPath() + "tmp" + 1 + ".jpg";
						ImageUtil.saveBitmap(imagePath, mBitmap);
						
						mBitmap = ImageUtil.toRoundBitmap(mBitmap);
						avatorImageView.setImageBitmap(mBitmap);
						
						avatorUri = Uri.fromFile(new File(imagePath));
					}
				}
			}

			break;
			
		case 4002:// 拍照
			File file = new File(ErCiYuanApp.getInstance().getPicPath() + "output.png");
			if (file.exists()) {
				// 图片大小
				int photoHeight = 432;
				int photoWidth = 720;
				ImageUtil.loadBitmapRotate(this, file.getAbsolutePath(), true, photoWidth, photoHeight);
			}
			break;

		// On API 19 and above KitkatGetImageUtil turns the content uri into a file path; older
		// systems look up the DATA column through a CursorLoader.
		case 4001:// 选择本地图片
			if (data != null) {
				Uri curImageUri = data.getData();

				if (Build.VERSION.SDK_INT >= 19) {
					// 4.4及以上系统使用这个方法处理图片  
					String imagePath = KitkatGetImageUtil.getPath(this, curImageUri);
					if (null != imagePath) {
						int photoWidth = 720;
						int photoHeight = 432;
						// This path keeps the full 720x432 target and tmp2.png, with no rounding,
						// like the 4003 branch.
						mBitmap = ImageUtil.loadBitmap(this, imagePath, photoWidth, photoHeight);
						if (mBitmap != null) {
							ImageUtil.compressImage(mBitmap, 512);
							imagePath = ErCiYuanApp.getInstance().getPicPath() + "tmp" + 2 + ".png";
							ImageUtil.saveBitmap(imagePath, mBitmap);
							avatorImageView.setImageBitmap(mBitmap);
							
							avatorUri = Uri.fromFile(new File(imagePath));
						}
					} else {
						Toast.makeText(this, "获取图片失败,请选择图库的图片", Toast.LENGTH_SHORT).show();
					}
				} else {
					new SelectPhotoPopupHelper(this);
					boolean isJump = false;
					if (!isJump) {
						final String[] proj = {MediaStore.Images.Media.DATA};
						final Uri originalUri = curImageUri;
						// Loader id 0 is shared by both gallery branches; initLoader reuses an
						// existing loader with the same id, so destroying it after each load lets
						// the next pick query its new uri.
						getLoaderManager().initLoader(0, null, new LoaderManager.LoaderCallbacks<Cursor>() {
								@Override
								public Loader<Cursor> onCreateLoader(int id, Bundle args) {
									CursorLoader loader = new CursorLoader(
											UserSettingAfterRegister.this, originalUri, proj, null, null, null);
									return loader;
								}

								@Override
								public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
									if (cursor != null && cursor.moveToFirst()) {
										int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
										
										String imagePath = cursor.getString(column_index);
										// Height is a fifth of the screen width, e.g. 1080 / 5 =
										// 216 at width 144, and the result is rounded and saved as
										// tmp1.jpg.
										int photoHeight = Define.widthPx / 5;
										int photoWidth = 144;
										Bitmap mBitmap = ImageUtil.loadBitmap(UserSettingAfterRegister.this, imagePath, photoWidth, photoHeight);
										if (mBitmap != null) {
											ImageUtil.compressImage(mBitmap, 512);
											String temPath = ErCiYuanApp.getInstance().getPicPath() + "tmp" + 1 + ".jpg";
											ImageUtil.saveBitmap(temPath, mBitmap);
											
											mBitmap = ImageUtil.toRoundBitmap(mBitmap);
											avatorImageView.setImageBitmap(mBitmap);
											
											avatorUri = Uri.fromFile(new File(temPath));
										}
									}
									// Destroying the loader also runs when the cursor is empty, so
									// a failed lookup does not leave the old uri loaded.
									Loader<Cursor> loader2 = getLoaderManager().getLoader(0);  
								    if (loader2 != null) {  
								    	getLoaderManager().destroyLoader(0);  
								    }   
								}

								@Override
								public void onLoaderReset(Loader<Cursor> loader) {

								}
							});
					}
				}
			}
 
			break;
			
		// Same as the 4001 branch, except the older-system path also uses 720x432, tmp2.png and no
		// rounding.
		case 4003:// 选择本地图片
			if (data != null) {
				Uri curImageUri = data.getData();

				if (Build.VERSION.SDK_INT >= 19) {
					// 4.4及以上系统使用这个方法处理图片  
					String imagePath = KitkatGetImageUtil.getPath(this, curImageUri);
					if (null != imagePath) {
						int photoWidth = 720;
						int photoHeight = 432;
						mBitmap = ImageUtil.loadBitmap(this, imagePath, photoWidth, photoHeight);
						if (mBitmap != null) {
							ImageUtil.compressImage(mBitmap, 512);
							imagePath = ErCiYuanApp.getInstance().getPicPath() + "tmp" + 2 + ".png";
							ImageUtil.saveBitmap(imagePath, mBitmap);
							avatorImageView.setImageBitmap(mBitmap);
							
							avatorUri = Uri.fromFile(new File(imagePath));
						}
					} else {
						Toast.makeText(this, "获取图片失败,请选择图库的图片", Toast.LENGTH_SHORT).show();
					}
				} else {
					final String[] proj = {MediaStore.Images.Media.DATA};
					final Uri originalUri = curImageUri;
					getLoaderManager().initLoader(0, null, new LoaderManager.LoaderCallbacks<Cursor>() {
							@Override
							public Loader<Cursor> onCreateLoader(int id, Bundle args) {
								CursorLoader loader = new CursorLoader(
										UserSettingAfterRegister.this, originalUri, proj, null, null, null);
								return loader;
							}

							@Override
							public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
								if (cursor != null && cursor.moveToFirst()) {
									int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
									
									String imagePath = cursor.getString(column_index);
									int photoWidth = 720;
									int photoHeight = 432;
									Bitmap mBitmap = ImageUtil.loadBitmap(UserSettingAfterRegister.this, imagePath, photoWidth, photoHeight);
									if (mBitmap != null) {
										ImageUtil.compressImage(mBitmap, 512);
										String temPath = ErCiYuanApp.getInstance().getPicPath() + "tmp" + 2 + ".png";
										ImageUtil.saveBitmap(temPath, mBitmap);
										avatorImageView.setImageBitmap(mBitmap);
										
										avatorUri = Uri.fromFile(new File(temPath));
									}
								}
								Loader<Cursor> loader2 = getLoaderManager().getLoader(0);  
							    if (loader2 != null) {  
							    	getLoaderManager().destroyLoader(0);  
							    }   
							}

							@Override
							public void onLoaderReset(Loader<Cursor> loader) {

							}
						});
				}
			}
 
			break;
			
		// Takes the bitmap from the "data" extra rather than from a file, saves it as tmp1.jpg and
		// shows it without scaling or rounding.
		case 4004:
			if(data != null && data.getExtras() != null) {
				Bitmap bitmap = data.getParcelableExtra("data");
				String tmpImagePath = ErCiYuanApp.getInstance().getPicPath() + "tmp" + 1 + ".jpg";
				ImageUtil.saveBitmap(tmpImagePath, bitmap); 
				
				avatorImageView.setImageBitmap(bitmap);
				
				avatorUri = Uri.fromFile(new File(tmpImagePath));
			}
			break;

		default:
			break;
		}
	}

}
