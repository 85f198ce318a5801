/*
 * Builds the compose screen for either a new topic post or a reply comment, depending on the
 * "isComment" extra. The screen takes text with emoticons and @mentions, up to nine pictures, a
 * topic and a location label. For a post, createPost validates the input, then uploadMultiPhoto
 * and uploadCallback upload the pictures one at a time. The collected links go into imageUrl and
 * annotationJson, and prepareConetentAndSendNews creates the topic if needed before sendNews
 * submits the post. For a comment, creatComment uploads memoOrCommentUri and then calls
 * sendComment. Every failure path shows its message through showTipsHandler and closes the shared
 * progressDialog with closeTips.
 */
package com.melrerex.news;


import com.melrerex.base.manager.BaseManager.OperationCallback;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.melrerex.ThreadEditor.ThreadEditText;
import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.Define;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.helper.AlertDialogHelper;
import com.melrerex.helper.CompressAndUploadFileOperation;
import com.melrerex.helper.MapLocationHelper;
import com.melrerex.helper.SelectPhotoPopupHelper;
import com.melrerex.helper.UploadFileHelper;
import com.melrerex.im.IMSelectPictureActivity;
import com.melrerex.im.PicturePreviewActivity;
import com.melrerex.logger.Logger;
import com.melrerex.base.manager.BaseManager;
import com.melrerex.erciyuan.News.manager.CommentManager;
import com.melrerex.manager.NewsManager;
import com.melrerex.manager.TopicManager;
import com.melrerex.model.LZAnnotation;
import com.melrerex.base.bean.LZComment;
import com.melrerex.model.LZEmoticon;
import com.melrerex.base.bean.LZError;
import com.melrerex.model.LZGeo;
import com.melrerex.model.LZNews;
import com.melrerex.news.sendnews.RepostOrCreateNewsSuccessActivity;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.model.LZVideo;
import com.melrerex.util.ImageUtil;
import com.melrerex.view.LZProgressDialog;
import com.melrerex.view.TitleBarView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

//发表帖子
public class SendNewsActivity extends BaseActivity implements
		TitleBarView.OnTitleBarItemClickListener, View.OnClickListener {
	/**
	 * Request code passed to TakePhotoActivity; onActivityResult matches on it to append the
	 * captured photo path to multiPhotoPath.
	 */
	private static final int CUSTOM_TAKE_PHOTO_CODE = 12;
	/**
	 * Mirrors the pinup ToggleButton; uploadMemoPicture reads it to decide whether the original
	 * picture is uploaded as well before sending.
	 */
	private boolean isAllowPinup = true;
	/**
	 * Set by startLocation and cleared when a location arrives; a tap on the location row opens
	 * the system location settings when it is true and LocationActivity otherwise.
	 */
	private boolean allLocationClose = false;
	/**
	 * Chosen once in onCreate and never changed; it selects the comment path (creatComment) over
	 * the post path (createPost) on send, and hides the topic row.
	 */
	private boolean isComment = false;
	// 获取图片部分
	private int photoBaseName = 66666; // 用于照片命名的基数
	/**
	 * Id of the item being replied to, passed to CommentManager.commentNews; it stays -1 unless a
	 * "replyId" extra came with "isComment".
	 */
	private long replyId = -1;
	/**
	 * commentUri is never assigned in the visible code; only the remaining URI fields below feed
	 * uploads.
	 */
	private Uri commentUri;
	private Uri originalUri; // pinup大图原图Uri
	private Uri memoOrCommentUri; // memo图或评论图原图Uri
	private float imageWidth; // 缩略图宽度
	private float imageHeight; // 缩略图高度
	private String imageUrl; // 图片Url
	private String commentUrl;
	private String memoOrCommentPath;
	private LZGeo geo;
	private LZTopic topic;
	private LZVideo video;
	private String annotationJson;
	private Button keyboardButton;
	private Button emotionButton;
	// 标题栏
	private TitleBarView titleBarView;
	// emoticon
	private ViewPager emoticonViewPager;
	private LinearLayout emoticonLinearLayout;
	// 编辑部分
	private CommentBoxView commentBoxView;
	private ImageView yanTextImageView;
	private ThreadEditText contentEditText;
	private View selectTopicView;
	private TextView topicTextView;
	private ImageView topicSelectMarkImageView;
	private RelativeLayout editImageRelativeLayout;
	private ToggleButton pinupToggleButton;
	private View selectPhoteView;
	private ImageView photoImageView;
	private ImageView photoImageView2;
	private ImageView photoImageView3;
	private ImageView photoImageView4;
	private ImageView photoImageView5;
	private ImageView photoImageView6;
	private ImageView photoImageView7;
	private ImageView photoImageView8;
	private ImageView photoImageView9;
	private LinearLayout secondGroupLinearLayout;
	private LinearLayout thirdGroupLinearLayout;
	private TextView locationTextView;
	// 上传提示部分
	private LZProgressDialog progressDialog;
	private ImageView atFriendImageView;
	/**
	 * Text length captured in beforeTextChanged, so afterTextChanged can tell growth or a
	 * same-length replacement from a deletion.
	 */
	private int lenghtOfTextChange = 0;
	
	/**
	 * The nine thumbnail slots in display order; index 0 is the primary picture, and index i shows
	 * multiPhotoPath.get(i).
	 */
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private ArrayList<String> multiPhotoPath = new ArrayList<String>();
	
	/**
	 * Extras are read before setContentView and initView because initView uses topic, isComment
	 * and multiPhotoPath to decide which rows and slots to show.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().hasExtra("topic")) {
			topic = (LZTopic) getIntent().getSerializableExtra("topic");
		}
		if (getIntent().hasExtra("isComment")) {
			// The default true is only a fallback; hasExtra already guarantees the extra exists,
			// so its real value is used.
			isComment = getIntent().getBooleanExtra("isComment", true);
			replyId = getIntent().getLongExtra("replyId", -1);
		}
		// When present, this list replaces the empty default list, and the thumbnail grid starts
		// with these pictures.
		if (getIntent().hasExtra("multiPhotoPath")) {
			multiPhotoPath = getIntent().getStringArrayListExtra("multiPhotoPath");
		}
		setContentView(R.layout.send_news_view);
		initView();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (contentEditText != null) {
			// The 500 ms delay gives the window time to attach before focus is requested and the
			// soft keyboard is forced open.
			contentEditText.postDelayed(new Runnable() {
				public void run() {
					contentEditText.requestFocus();
					showKeyBoardOnFirstAndNotInYanTextMode();
				}
			}, 500);
		}
		
	}

	/**
	 * Stops location updates started by startLocation, so the listener does not write into views
	 * after the activity is gone.
	 */
	@Override
	protected void onDestroy() {
		MapLocationHelper.getInstance().stopLocation();
		super.onDestroy();
	}

	/**
	 * Finds the views and wires their listeners, then picks the picture layout. A memo picture
	 * path lets slot 0 show that picture; comment mode keeps only slot 0, and post mode builds the
	 * full selectable grid.
	 */
	private void initView() {
		secondGroupLinearLayout = (LinearLayout) findViewById(R.id.ll_second_group);
		thirdGroupLinearLayout = (LinearLayout) findViewById(R.id.ll_thrid_group);
		titleBarView = (TitleBarView) findViewById(R.id.title_bar_view);
		titleBarView.setMode(TitleBarView.MODE_BOTH);
		titleBarView.setTitle(getResources().getString(R.string.input_content));
		titleBarView
				.setLeftButtonText(getResources().getString(R.string.cancle));
		titleBarView.setLeftButtonDrawableLeft(false);
		titleBarView.setRightButtonText(getResources().getString(R.string.send));
		titleBarView.setOnItemClickListener(this);

		yanTextImageView = (ImageView) findViewById(R.id.iv_yan_text);
		contentEditText = (ThreadEditText) findViewById(R.id.et_content);
		topicSelectMarkImageView = (ImageView) findViewById(R.id.iv_topic_select_mark);
		pinupToggleButton = (ToggleButton) findViewById(R.id.tb_pinup);
		commentBoxView = (CommentBoxView) findViewById(R.id.commentBox);
		atFriendImageView = (ImageView) findViewById(R.id.iv_at_friend);
		// The comment box here only supplies emoticon and text-mode panels for contentEditText;
		// its own edit bar is hidden.
		commentBoxView.setWholeEdittextBarVisible(View.GONE);
		commentBoxView.setCommentEditText(contentEditText);

		contentEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				lenghtOfTextChange = s.length();
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Opens the mention picker only when the text did not shrink and now ends with
				// "@". For example, typing "hi @" opens it, and deleting back to "hi @" does not.
				// The result returns under request code 1001.
				if(lenghtOfTextChange <= s.toString().length()){
					if(s.toString().lastIndexOf("@") == s.toString().length()-1){
						Intent intent = new Intent(SendNewsActivity.this,
								AtPeopleActivity.class);
						startActivityForResult(intent, 1001);
					}
				}
			}
		});

		// Returning false lets the long click continue to the default text-selection behaviour
		// after the emoticon panels are closed.
		contentEditText.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				hideCommentBoxViewKeyboard();
				return false;
			}
		});

		contentEditText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				hideCommentBoxViewKeyboard();
			}
		});

		yanTextImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// clickYanTextImageView toggles the comment box mode and reports the new state.
				// Leaving that mode restores the plain icon and reopens the keyboard; entering it
				// marks the icon blue.
				boolean isYntextMode = commentBoxView.clickYanTextImageView();
				if (!isYntextMode) {
					yanTextImageView
							.setImageResource(R.drawable.comment_smile);
					showKeyBoardOnFirstAndNotInYanTextMode();
				} else {
					yanTextImageView
							.setImageResource(R.drawable.comment_smile_blue);
				}
			}
		});

		pinupToggleButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						isAllowPinup = isChecked; // 外层条件isAllowPinup
					}
				});
		// Same picker and request code as the "@" typed in the text, so both paths end in the 1001
		// branch of onActivityResult.
		atFriendImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(SendNewsActivity.this,
						AtPeopleActivity.class);
				startActivityForResult(intent, 1001);
			}
		});

		emoticonViewPager = (ViewPager) findViewById(R.id.vp_emotion);
		emoticonLinearLayout = (LinearLayout) findViewById(R.id.ll_emotion);
		// The emoticon pager must be built after emoticonViewPager is found, since initEmotionGrid
		// sets its adapter directly.
		initEmotionGrid();
		topicTextView = (TextView) findViewById(R.id.tv_topic);
		
		keyboardButton = (Button)findViewById(R.id.btn_keyboard);
		keyboardButton.setOnClickListener(this);

		emotionButton = (Button) findViewById(R.id.btn_emoticon);
		emotionButton.setOnClickListener(this);
		
		selectPhoteView = findViewById(R.id.ll_photo);
		photoImageView = (ImageView) findViewById(R.id.iv_btn_photo);
		photoImageView2 = (ImageView) findViewById(R.id.iv_btn_photo2);
		photoImageView3 = (ImageView) findViewById(R.id.iv_btn_photo3);
		photoImageView4 = (ImageView) findViewById(R.id.iv_btn_photo4);
		photoImageView5 = (ImageView) findViewById(R.id.iv_btn_photo5);
		photoImageView6 = (ImageView) findViewById(R.id.iv_btn_photo6);
		photoImageView7 = (ImageView) findViewById(R.id.iv_btn_photo7);
		photoImageView8 = (ImageView) findViewById(R.id.iv_btn_photo8);
		photoImageView9 = (ImageView) findViewById(R.id.iv_btn_photo9);
		// The slots go in display order, so imageViews index and multiPhotoPath index line up in
		// initSelectPhotoImageview.
		imageViews.add(photoImageView);
		imageViews.add(photoImageView2);
		imageViews.add(photoImageView3);
		imageViews.add(photoImageView4);
		imageViews.add(photoImageView5);
		imageViews.add(photoImageView6);
		imageViews.add(photoImageView7);
		imageViews.add(photoImageView8);
		imageViews.add(photoImageView9);
		
		selectPhoteView.setOnClickListener(this);
		
		selectTopicView = findViewById(R.id.ll_topic);
		selectTopicView.setOnClickListener(this);

		editImageRelativeLayout = (RelativeLayout) findViewById(R.id.rl_edit_image);

		// A topic passed in the intent is shown as already chosen, in the highlight colour with
		// the mark selected, just as the result branch for request 0 does.
		if (topic != null) {
			topicTextView
					.setText(topic.getTitle());
			topicTextView.setTextColor(getResources().getColor(
					R.color.timeline_top));
			topicSelectMarkImageView.setSelected(true);
		}

		findViewById(R.id.ll_location).setBackgroundDrawable(
				ImageUtil.createRectOvalDrawable(getResources().getColor(
						R.color.gray), 30));
		locationTextView = (TextView) findViewById(R.id.tv_location);
		findViewById(R.id.ll_location).setOnClickListener(this);

		if (getIntent().hasExtra("memoOrCommentPath")) {
			memoOrCommentUri = Uri.fromFile(new File(getIntent()
					.getStringExtra("memoOrCommentPath").replace("file://", "")));
			memoOrCommentPath = getIntent().getStringExtra("memoOrCommentPath").replace("file://", "");
			// The memo picture becomes the first entry only if the caller supplied no picture
			// list, so it is not added twice to a list that already has pictures.
			if (multiPhotoPath.size() == 0) {
				multiPhotoPath.add("file://" + memoOrCommentPath);
			}
			// A leftover tmp1.jpg in the picture folder is taken as the original image.
			// PinupPictureActivity downloads the original picture to that file.
			if (new File(ErCiYuanApp.getInstance().getPicPath() + "tmp1.jpg")
					.exists()) {
				originalUri = Uri.fromFile(new File(ErCiYuanApp.getInstance()
						.getPicPath() + "tmp1.jpg"));
			}
			// Four thumbnails share the screen width after 50 dp of margins. For example, widthPx
			// 1080 at density 3 gives (1080 − 150) / 4 = 232.5, truncated to 232 px square.
			int singlePhotoWidth = (int) ((Define.widthPx - 20*Define.DENSITY - 30*Define.DENSITY)/4);
			int singlePhotoHeight = singlePhotoWidth;

			Bitmap imageBitmap = ImageUtil.loadBitmap(this, memoOrCommentPath, singlePhotoWidth,singlePhotoHeight);
			// imageWidth and imageHeight are taken from this scaled bitmap and later go into every
			// LZAnnotation; they stay 0 when no memo path was passed.
			imageWidth = imageBitmap.getWidth();
			imageHeight = imageBitmap.getHeight();

			photoImageView.setImageBitmap(imageBitmap);
		} else {
			// Without a memo picture, both the edit-image area and the photo strip start hidden.
			editImageRelativeLayout.setVisibility(View.GONE);
			selectPhoteView.setVisibility(View.GONE);
		}

		// Comment mode drops the topic row and the edit-image area, and shows a single picture
		// slot. Post mode builds the multi-picture grid.
		if (isComment) {
			selectTopicView.setVisibility(View.GONE);
			editImageRelativeLayout.setVisibility(View.GONE);
			
			initImageViewForPinupPicture();
		} else {
			initSelectPhotoImageview();
		}
	}

	/**
	 * Leaves the emoticon text mode if it is active, closes the comment box's send-content panel,
	 * and resets the smile icon, so a tap on the text field returns to plain typing.
	 */
	private void hideCommentBoxViewKeyboard() {
		if (commentBoxView != null && commentBoxView.isYanTextMode()) {
			commentBoxView.clickYanTextImageView();
		}

		if (commentBoxView != null) {
			commentBoxView.hideSelectSendContentLinearLayout();
		}
		yanTextImageView.setImageResource(R.drawable.comment_smile);
	}

	/**
	 * Attached to the "plus" slot only, which is the slot right after the last picture; results
	 * come back through selectPhotoCallback and onActivityResult.
	 */
	private android.view.View.OnClickListener addPictureClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			hideKeyBoard();
			// the built helper adds one picture at a time, from the album (4001) or the camera (4000)
			SelectPhotoPopupHelper selectPhotoPopupHelper = new SelectPhotoPopupHelper(SendNewsActivity.this);
			selectPhotoPopupHelper.setCallback(selectPhotoCallback);
			selectPhotoPopupHelper.show(titleBarView);
		}
	};
	
	/**
	 * Attached to slots that hold pictures. The preview screen returns a possibly shortened list
	 * under PREVIEW_SELECT_PHOTO_REQUEST_TYPE, and that list replaces multiPhotoPath.
	 */
	private android.view.View.OnClickListener previewClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// Slot 0 keeps this listener even when no pictures exist, so the guard turns that tap
			// into a no-op.
			if(multiPhotoPath.size() == 0) {
				return;
			}
			hideKeyBoard();
			Intent intent = new Intent(SendNewsActivity.this, PicturePreviewActivity.class);
			intent.putStringArrayListExtra("previewPictures", multiPhotoPath);
			startActivityForResult(intent, PicturePreviewActivity.PREVIEW_SELECT_PHOTO_REQUEST_TYPE);
		}
	};

	private SelectPhotoPopupHelper.SelectCallback selectPhotoCallback = new SelectPhotoPopupHelper.SelectCallback() {

		@Override
		public void onCameraClick() {
			// The camera opens only after a topic is chosen. The topic and the current
			// photoBaseName go to TakePhotoActivity, and its result returns under
			// CUSTOM_TAKE_PHOTO_CODE.
			if (topic != null) {
				Intent intent = new Intent(SendNewsActivity.this, TakePhotoActivity.class);
				intent.putExtra("topic", topic);
				intent.putExtra("type", 2);
				intent.putExtra("photoBaseName", photoBaseName);
				startActivityForResult(intent, CUSTOM_TAKE_PHOTO_CODE);
			}
		}

		@Override
		public void onDismiss() {
		}

		@Override
		public void onCancel() {
		}
	};

	/**
	 * Rebuilds the grid from multiPhotoPath, so it is called again after every change to the list.
	 * Slots below the list size show pictures, the slot at the list size shows the add button, and
	 * later slots are hidden.
	 */
	private void initSelectPhotoImageview() {
		int singlePhotoWidth = (int) ((Define.widthPx - 20*Define.DENSITY - 30*Define.DENSITY)/4);
		int singlePhotoHeight = singlePhotoWidth;
		
		imageViews.get(0).getLayoutParams().width = singlePhotoWidth;
		imageViews.get(0).getLayoutParams().height = singlePhotoHeight;
		if(multiPhotoPath.size() > 0) {
			Bitmap imageBitmap = ImageUtil.loadBitmap(this, multiPhotoPath.get(0).replace("file://", ""), singlePhotoWidth,singlePhotoHeight);
			imageViews.get(0).setImageBitmap(imageBitmap);
		} 
		imageViews.get(0).setOnClickListener(previewClickListener);
		// Slot i holds picture i. For example, with 3 pictures, slots 1–2 show pictures, slot 3 is
		// the add button and slots 4–8 are hidden. With 9 pictures, every slot holds a picture and
		// no add button appears.
		for (int i =1 ; i < imageViews.size(); i++) {
			imageViews.get(i).getLayoutParams().width = singlePhotoWidth;
			imageViews.get(i).getLayoutParams().height = singlePhotoHeight;
			if(i < multiPhotoPath.size()) {
				ImageCacheManager.getInstance().getImage(multiPhotoPath.get(i), imageViews.get(i), R.color.gray, R.color.gray, R.color.gray);
				imageViews.get(i).setVisibility(View.VISIBLE);
				imageViews.get(i).setOnClickListener(previewClickListener);
			} else if(i == multiPhotoPath.size()) {
				imageViews.get(i).setVisibility(View.VISIBLE);
				ImageCacheManager.getInstance().getImage("", imageViews.get(i), R.drawable.add_picture_plus, R.drawable.add_picture_plus, R.drawable.add_picture_plus);
				imageViews.get(i).setOnClickListener(addPictureClickListener);
			} else {
				imageViews.get(i).setVisibility(View.GONE);
			}
		}
		
		// The count includes the add slot. For example, 0–3 pictures give 1–4 slots and one
		// visible group; 4–7 give 5–8 slots and two groups; 8 or more show all three groups.
		int imageViewCount = multiPhotoPath.size() + 1;
		if(imageViewCount > 0 && imageViewCount < 5) {
			secondGroupLinearLayout.setVisibility(View.GONE);
			thirdGroupLinearLayout.setVisibility(View.GONE);
		} else if(imageViewCount >=5 && imageViewCount < 9){
			secondGroupLinearLayout.setVisibility(View.VISIBLE);
			thirdGroupLinearLayout.setVisibility(View.GONE);
		} else if(imageViewCount >= 9) {
			secondGroupLinearLayout.setVisibility(View.VISIBLE);
			thirdGroupLinearLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Comment mode sizes slot 0 like the grid thumbnails and hides every other slot and both extra
	 * groups, so only the single comment picture can show.
	 */
	private void initImageViewForPinupPicture() {
		int singlePhotoWidth = (int) ((Define.widthPx - 20*Define.DENSITY - 30*Define.DENSITY)/4);
		int singlePhotoHeight = singlePhotoWidth;
		
		imageViews.get(0).getLayoutParams().width = singlePhotoWidth;
		imageViews.get(0).getLayoutParams().height = singlePhotoHeight;
		
		for (int i =1 ; i < imageViews.size(); i++) {
			imageViews.get(i).setVisibility(View.GONE);
		}
		
		secondGroupLinearLayout.setVisibility(View.GONE);
		thirdGroupLinearLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Looks up the current address through MapLocationHelper. A result with an address fills
	 * locationTextView and geo, and a null location or address shows the failure text.
	 */
	private void startLocation() {
		// With providers off, the label shows the no-service text, but the lookup below still
		// starts.
		allLocationClose = isAllLoctionClose();
		if (allLocationClose) {
			locationTextView.setText(getResources().getString(R.string.no_location_service));
		}
		MapLocationHelper.getInstance().startLoataion(
				new MapLocationHelper.LZLocationListenner() {

					@Override
					public void onReceivePoi(BDLocation poiLocation) {
						if (poiLocation != null) {
							poiLocation.getPoi();
						}
					}

					@Override
					public void onReceiveLocation(BDLocation location) {
						// geo is what sendNews submits with the post, so only a location that has
						// an address string is attached.
						if (location != null && location.getAddrStr() != null) {
							locationTextView.setText(location.getAddrStr());
							geo = new LZGeo(location.getLongitude(),
									location.getLatitude(), location
									.getAddrStr());
							allLocationClose = false;
						} else {
							locationTextView.setText(getResources().getString(
									R.string.fail_get_location));
						}
					}
				});
	}
	
	/**
	 * Returns true only when the GPS and network providers are both disabled while the passive
	 * provider is enabled; every other combination returns false.
	 */
	private boolean isAllLoctionClose() {
		LocationManager locMgr = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        boolean isNetworkOpen = locMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean isGpsOpen = locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isPassiveOpen = locMgr.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
		if (!isGpsOpen && !isNetworkOpen && isPassiveOpen) {
			return true;
		}
		return false;
	}

	@Override
	public void onTitleBarItemClick(int index) {
		switch (index) {
		// Index 1 goes to the exit path, with a confirmation dialog when there is unsaved input.
		case 1:
			if (isEdit()) {
				showExitDialog();
			} else {
				exit();
			}
			break;

		// Index 2 sends: comment mode hides the keyboard itself before creatComment, and
		// createPost hides it only after its checks pass.
		case 2:
			if (isComment) {
				hideKeyBoard();
				creatComment();
			} else {
				createPost();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Confirms leaving with unsaved input. Confirming calls exit, and declining puts focus back in
	 * the text field and reopens the keyboard.
	 */
	private void showExitDialog() {
		AlertDialogHelper alertDialogHelper = new AlertDialogHelper(
				SendNewsActivity.this, "次元", getResources().getString(
						R.string.exit_edit_tips),
				0,
				new AlertDialogHelper.DialogCallback() {

					@Override
					public void onPositiveClick() {
						exit();
					}

					@Override
					public void onNegativeClick() {
						contentEditText.requestFocus();
						showKeyBoardOnFirstAndNotInYanTextMode();
					}
				});
		alertDialogHelper.show();
	}

	private void exit() {
		hideKeyBoard();
		// RESULT_OK is returned even when leaving without sending; the capture and pinup screens
		// opened along the way are closed through the application object before this one finishes.
		setResult(RESULT_OK, null);
		ErCiYuanApp.getInstance().closeTakePhotoActivityAndPinupPictureActity();
		finish();
	}

	/**
	 * True when a memo picture was passed in or any text was typed. The back key and the cancel
	 * button both use it to decide whether to confirm before leaving.
	 */
	private boolean isEdit() {
		return memoOrCommentPath != null
				|| !TextUtils.isEmpty(contentEditText.getText());
	}

	private void createPost() {
		// Content is trimmed first, so text of only spaces counts as empty and the 400-character
		// limit applies to the trimmed text. For example, 401 characters after trimming shows
		// content_too_long.
		String content = contentEditText.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			Toast toast = Toast.makeText(this, getResources().getString(
					R.string.no_content_tip), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 100);
			toast.show();
		} else if (TextUtils.isEmpty(content) && memoOrCommentPath == null) {
			Toast toast = Toast.makeText(this, getResources().getString(
					R.string.no_content_tip), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 100);
			toast.show();
		} else if (!TextUtils.isEmpty(content)
				&& content.length() > 400) {
			Toast toast = Toast.makeText(this, getResources().getString(
					R.string.content_too_long), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 100);
			toast.show();
		} else if (topic == null) {
			Toast toast = Toast.makeText(this, getResources().getString(
					R.string.no_topic_tip), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 100);
			toast.show();
		} else {
			// Only after all checks pass does the non-cancelable progress dialog appear, and every
			// later success or error path closes it.
			hideKeyBoard();
			showSendPostTips();
			// Pictures still in multiPhotoPath are uploaded before posting. Without any (none
			// attached, or all removed in the preview), the post goes out directly.
			if (multiPhotoPath.size() > 0) {
				// The first message is set here because uploadProgressHandler only updates it
				// after each later success.
				progressDialog.setMessage("正在上传第1张图片");
				uploadMultiPhoto();
			} else {
				// A post without pictures carries no links left from an earlier send.
				imageUrl = null;
				annotationJson = null;
				prepareConetentAndSendNews();
			}
		}
	}
	
	/**
	 * Builds one compress-and-upload operation per picture in list order, then starts just the
	 * first. uploadCallback.onSuccess starts each following one, so uploads run strictly one after
	 * another.
	 */
	private void uploadMultiPhoto() {
		for (int i = 0 ; i < multiPhotoPath.size(); i++) {
			CompressAndUploadFileOperation compressAndUploadFileOperation = new CompressAndUploadFileOperation(multiPhotoPath.get(i), this);
			compressAndUploadFileOperation.setUploadCallback(uploadCallback);
			// upload() sends the file compressFile prepares (the post pictures' limit: 70% of the file)
			compressAndUploadFileOperation.compressFile(new CompressAndUploadFileOperation.CompressLimit().setCompressRatio(70f));
			compressAndUploadFileOperations.add(compressAndUploadFileOperation);
		}
		if(compressAndUploadFileOperations.size() > 0) {
			compressAndUploadFileOperations.get(0).upload();
		}
		
	}
	
	/**
	 * Queue of pending operations; onSuccess removes the finished one by source path, and the head
	 * of what remains is uploaded next.
	 */
	private List<CompressAndUploadFileOperation> compressAndUploadFileOperations = new ArrayList<CompressAndUploadFileOperation>();
	/**
	 * Returned picture links in completion order; since uploads are sequential, this matches the
	 * multiPhotoPath order.
	 */
	private List<String> pictureUrList = new ArrayList<String>();
	private CompressAndUploadFileOperation.UploadCallback uploadCallback = new CompressAndUploadFileOperation.UploadCallback() {
		// Counts successful uploads of the current send.
		private int uploadIngImageIndex = 0;
		@Override
		public void onSuccess(String url, String originPath) {
			Log.i("onSuccess", url);

			pictureUrList.add(url);
			uploadIngImageIndex++;
			
			// The finished operation is found by comparing its source path with originPath, so two
			// entries with the same path would both match the first one in the queue.
			Iterator<CompressAndUploadFileOperation> compressAndUploadIterator = compressAndUploadFileOperations.iterator();
			while (compressAndUploadIterator.hasNext()) {
				CompressAndUploadFileOperation compressAndUploadFileOperation = compressAndUploadIterator
						.next();
				if (compressAndUploadFileOperation.getSourcePath().equals(originPath)) {
					compressAndUploadIterator.remove();
					break;
				}
			}

			// More operations remain, so the next one starts and the progress dialog is told its
			// 1-based number. For example, after the first of three succeeds, the index is 1 and
			// the dialog reads picture 2.
			if (compressAndUploadFileOperations.size() > 0) {
				compressAndUploadFileOperations.get(0).upload();
				
				Message handleProgressMessage = Message.obtain();
				Bundle data = new Bundle();
				data.putString("uploadingPictureIndex", String.valueOf(uploadIngImageIndex + 1));
				handleProgressMessage.setData(data);
				uploadProgressHandler.sendMessage(handleProgressMessage);
			} else {
				// All uploads are done: the first link becomes the post's main image and original,
				// and the annotation carries every link plus the thumbnail size from initView.
				imageUrl = pictureUrList.get(0);

				LZAnnotation annotation = new LZAnnotation();
				annotation.setImageHeight((int) imageHeight);
				annotation.setImageWidth((int) imageWidth);
				annotation.setOriginalPicUrl(pictureUrList.get(0));
				annotation.setMultiPhotos(pictureUrList);

				Gson gson = new Gson();
				annotationJson = gson.toJson(annotation);
				// The links now travel in imageUrl and annotationJson. If the post then fails, the
				// next tap on send uploads and counts the pictures afresh.
				pictureUrList.clear();
				uploadIngImageIndex = 0;
				
				prepareConetentAndSendNews();
			}
		}

		// Reports the first error's message through showTipsHandler and closes the progress
		// dialog.
		@Override
		public void onFail(ErrorData errorData) {
			// A failed picture ends this send: the dialog closes with the error, and the next tap on
			// send uploads every picture again.
			compressAndUploadFileOperations.clear();
			pictureUrList.clear();
			uploadIngImageIndex = 0;
			Bundle bundle = new Bundle();
			bundle.putString("tips", errorData.getErrors().get(0).getMesssage());
			Message message = Message.obtain();
			message.setData(bundle);
			showTipsHandler.sendMessage(message);
			closeTips();
		}

		@Override
		public void onRotate(int width, int height) {
		}

		@Override
		public void onProgress(long currentKb) {
		}
	};
	
	/**
	 * Created with the activity, so it runs on the thread that built it and can update the
	 * progress dialog text whichever thread posts the message.
	 */
	private Handler uploadProgressHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String uploadingPictureIndex = msg.getData().getString("uploadingPictureIndex");
			progressDialog.setMessage("正在上传第" + uploadingPictureIndex + "张图片");
		}
		
	};

	/**
	 * Uses the untrimmed text for the 400-character limit but the trimmed text for the empty
	 * check, so only whitespace is rejected as empty.
	 */
	private void creatComment() {
		String comment = contentEditText.getText().toString();
		if (TextUtils.isEmpty(comment.trim())) {
			Toast toast = Toast.makeText(this, getResources().getString(
					R.string.no_comment_tip), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 100);
			toast.show();
		} else if (!TextUtils.isEmpty(comment)
				&& comment.length() > 400) {
			Toast toast = Toast.makeText(this, getResources().getString(
					R.string.content_too_long), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 100);
			toast.show();
		} else {
			showSendPostTips();
			// A comment always goes through a picture upload first; sendComment is reached only
			// from that upload's success callback.
			uploadCommentPic(memoOrCommentUri);
		}
	}

	/**
	 * Submits the reply with replyId, the raw text, the uploaded picture link and its size
	 * annotation. On success it closes the dialog and the capture screens and finishes; on error
	 * it shows the first error message.
	 */
	private void sendComment() {
		String comment = contentEditText.getText().toString();
		CommentManager.getInstance().commentNews(replyId, comment, commentUrl,
				annotationJson, new CommentManager.CommentCallback() {

					@Override
					public void onResponse(LZComment comment) {
						closeTips();
						Toast.makeText(SendNewsActivity.this, "评论成功",
								Toast.LENGTH_LONG).show();
						ErCiYuanApp.getInstance()
								.closeTakePhotoActivityAndPinupPictureActity();
						finish();
					}

					@Override
					public void onErrorResponse(ErrorData errorData) {
						Logger.getInstance().error(errorData);

						Bundle bundle = new Bundle();
						bundle.putString("tips", errorData.getErrors().get(0)
								.getMesssage());
						Message message = Message.obtain();
						message.setData(bundle);
						showTipsHandler.sendMessage(message);
						closeTips();
					}
				});
	}

	/**
	 * Uploads the memo picture and keeps its link in imageUrl. With pinup allowed it chains to
	 * uploadOriginalPicture for the annotation; otherwise it sends at once with the current
	 * annotationJson.
	 */
	private void uploadMemoPicture(Uri uri) {
		UploadFileHelper uploadFileHelper = new UploadFileHelper(this, uri);
		uploadFileHelper.uploadPicture(new UploadFileHelper.UploadFileCallback() {

			@Override
			public void onResponse(String url) {
				if (url != null) {
					imageUrl = url;

					// isAllowPinup follows the pinup toggle; when the toggle is on, originalUri
					// must point at the downloaded original picture for the chained upload.
					if (isAllowPinup) {
						uploadOriginalPicture(originalUri);
					} else {
						prepareConetentAndSendNews();
					}
				}
			}

			@Override
			public void onErrorResponse(ErrorData errorData) {
				Logger.getInstance().error(
						errorData.getErrors().get(0).getMesssage());
				Bundle bundle = new Bundle();
				bundle.putString("tips", errorData.getErrors().get(0)
						.getMesssage());
				Message message = Message.obtain();
				message.setData(bundle);
				showTipsHandler.sendMessage(message);
				closeTips();
			}
		});
	}

	/**
	 * Uploads the original picture and records its link and the thumbnail size in annotationJson,
	 * then sends. imageUrl keeps the memo link from uploadMemoPicture.
	 */
	private void uploadOriginalPicture(Uri uri) {
		UploadFileHelper uploadFileHelper = new UploadFileHelper(this, uri);
		uploadFileHelper.uploadPicture(new UploadFileHelper.UploadFileCallback() {

			@Override
			public void onResponse(String url) {
				if (url != null) {
					LZAnnotation annotation = new LZAnnotation();
					annotation
							.setImageHeight((int) imageHeight);
					annotation.setImageWidth((int) imageWidth);
					annotation.setOriginalPicUrl(url);

					Gson gson = new Gson();
					annotationJson = gson.toJson(annotation);
					prepareConetentAndSendNews();
				}
			}

			@Override
			public void onErrorResponse(ErrorData errorData) {
				Logger.getInstance().error(
						errorData.getErrors().get(0).getMesssage());
				Bundle bundle = new Bundle();
				bundle.putString("tips", errorData.getErrors().get(0)
						.getMesssage());
				Message message = Message.obtain();
				message.setData(bundle);
				showTipsHandler.sendMessage(message);
				closeTips();
			}
		});
	}

	/**
	 * Uploads the comment picture to get commentUrl. Its annotation holds only the thumbnail size,
	 * with no original link, before sendComment runs.
	 */
	private void uploadCommentPic(Uri uri) {
		UploadFileHelper uploadFileHelper = new UploadFileHelper(this, uri);
		uploadFileHelper.uploadPicture(new UploadFileHelper.UploadFileCallback() {

			@Override
			public void onResponse(String url) {
				if (url != null) {
					commentUrl = url;

					LZAnnotation annotation = new LZAnnotation();
					annotation
							.setImageHeight((int) imageHeight);
					annotation.setImageWidth((int) imageWidth);

					Gson gson = new Gson();
					annotationJson = gson.toJson(annotation);
					sendComment();
				}
			}

			@Override
			public void onErrorResponse(ErrorData errorData) {
				Logger.getInstance().error(
						errorData.getErrors().get(0).getMesssage());
				Bundle bundle = new Bundle();
				bundle.putString("tips", errorData.getErrors().get(0)
						.getMesssage());
				Message message = Message.obtain();
				message.setData(bundle);
				showTipsHandler.sendMessage(message);
				closeTips();
			}
		});
	}

	/**
	 * Submits the post with the topic id, text, main image link, video link, geo and annotation
	 * JSON. Every value is read from fields at call time, so they must be set before this runs.
	 */
	private void sendNews() {
		String content = contentEditText.getText().toString();
			long tid;
			// A null topic maps to id -1. createPost refuses to send without a topic, so on that
			// path a real id is always present.
			if (topic == null) {
				tid = -1;
			}else {
				tid = topic.getId();
			}
			String videoLink = (video==null)?null:video.getLink();
			MobclickAgent.onEvent(this,"post");
			// The leading -1 and empty string are fixed values for this call; only the later
			// arguments come from the compose state.
			NewsManager.getInstance().createPost(-1, tid, "", content, imageUrl,
					videoLink, geo, annotationJson, new NewsManager.CreatePostCallback() {


				@Override
				public void onResponse(LZNews news) {
					// The success work only runs when a topic is set. It remembers and follows the
					// topic, and broadcasts "refresh_topic_data" so topic screens can reload. It
					// then opens the success screen with the new post and the memo path, and
					// finishes.
					if(topic!=null) {
						TopicManager.getInstance().addRecentTopic(topic);
						followTopic(topic);
						Toast.makeText(SendNewsActivity.this, "发表成功",
								Toast.LENGTH_LONG).show();
						closeTips();
						ErCiYuanApp.getInstance().closeTakePhotoActivityAndPinupPictureActity();
						Intent intent = new Intent(SendNewsActivity.this,
								RepostOrCreateNewsSuccessActivity.class);
						intent.putExtra("isCreateNews", true);
						intent.putExtra("repostOrCreateNews", news);
						if(memoOrCommentPath!=null) {
							intent.putExtra("memoPath", memoOrCommentPath);
						}
						Intent refreshTopicBroadcast = new Intent();
						refreshTopicBroadcast.setAction("refresh_topic_data");
						sendBroadcast(refreshTopicBroadcast);
						Log.i("refresh", "发送");
						startActivity(intent);
						SendNewsActivity.this.finish();
					}
				}

				@Override
				public void onErrorResponse(ErrorData errorData) {
					Logger.getInstance().error(errorData);
					Bundle bundle = new Bundle();
					// Unlike the other error paths, post errors are shown through ErrorCodeTable
					// by error code rather than by the server message.
					bundle.putString(
							"tips",
							ErrorCodeTable.getTipsString(errorData.getErrors()
									.get(0).getCode()));
					Message message = Message.obtain();
					message.setData(bundle);
					showTipsHandler.sendMessage(message);
					closeTips();
				}
			});
	}

	/**
	 * Shows a single-button alert with the "tips" string. Messages without that key are ignored,
	 * so any code path can post an empty message safely.
	 */
	private Handler showTipsHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.getData() != null && msg.getData().containsKey("tips")) {
				AlertDialogHelper alertDialogHelper = new AlertDialogHelper(
						SendNewsActivity.this, "次元",
						msg.getData().getString("tips"),
						1, null);
				alertDialogHelper.setPositiveText("好的");
				alertDialogHelper.show();
			}
		}
	};

	/**
	 * A topic id of -1 marks a topic typed by the user that does not exist yet. It is created
	 * first, the returned topic replaces the field and is followed, and only then is the post
	 * sent. Existing topics go straight to sendNews.
	 */
	private void prepareConetentAndSendNews() {
		// send
		if (topic.getId() == -1) {
			TopicManager.getInstance().addTopic(topic.getTitle(),
					new TopicManager.GetLZTopicCallback() {

						@Override
						public void onResponse(LZTopic lzTopic) {
							topic = lzTopic;
							followTopic(lzTopic);
							sendNews();
						}

						@Override
						public void onErrorResponse(ErrorData errorData) {
							Bundle bundle = new Bundle();
							bundle.putString("tips", errorData.getErrors()
									.get(0).getMesssage());
							Message message = Message.obtain();
							message.setData(bundle);
							showTipsHandler.sendMessage(message);
							closeTips();
						}
					});
		} else {
			sendNews();
		}
	}

	/**
	 * Follows the topic and, on any server response, broadcasts "reloadUsreInfo" so user info can
	 * refresh; follow errors are silently dropped and never block the post.
	 */
	private void followTopic(LZTopic topic) {
		TopicManager.getInstance().followTopic(topic.getId(), new BaseManager.OperationCallback() {

			@Override
			public void onResponse(boolean isSuccess) {
				Intent intent = new Intent();
				intent.setAction("reloadUsreInfo");
				ErCiYuanApp.getInstance().sendBroadcast(intent);
			}

			@Override
			public void onErrorResponse(ErrorData errorData) {
			}
		});
	}

	/**
	 * Creates the dialog once and reuses it for later sends; setCancel(false) keeps the user from
	 * dismissing it while uploads run.
	 */
	private void showSendPostTips() {
		if (progressDialog == null) {
			progressDialog = new LZProgressDialog(this);
			progressDialog.setCancel(false);
		}
		progressDialog.show();
	}

	/**
	 * The isShowing check lets every error and success path call this without tracking whether the
	 * dialog is open.
	 */
	private void closeTips() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Shared click handler for the emoticon button, topic row and location row; other views
	 * registered here, such as the keyboard button and photo strip, fall to default and do
	 * nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_emoticon:
			toggleEmotionBox();
			break;
		case R.id.ll_topic:
			Intent topicIntent = new Intent(this, SelectTopicActivity.class);
			// Request code 0 returns the chosen topic, handled in the first branch of
			// onActivityResult.
			startActivityForResult(topicIntent, 0);
			break;
		case R.id.ll_location:
			if(allLocationClose) {
				Intent settingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(settingIntent);
			} else {
				Intent locationIntent = new Intent(this, LocationActivity.class);
				startActivityForResult(locationIntent, 1);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds two pages of emoticons in a seven-column grid: page 1 holds codes 1–21 and page 2
	 * holds codes 22–34. That gives three full rows, then one full row and a partial row of 6.
	 */
	private void initEmotionGrid() {
		List<GridView> gridviewList = new ArrayList<GridView>();
		for (int page = 1; page <= 2; page++) {
			ArrayList<LZEmoticon> list = new ArrayList<LZEmoticon>();
			GridView emotionGrid = new GridView(this);
			// The loop bounds give i from 1 to 21 on page 1 and from 22 to 34 on page 2, so each
			// code appears exactly once.
			for (int i = (page - 1) * 21 + 1; i <= (page == 1 ? 21 : 34); i++) {
				LZEmoticon e = new LZEmoticon();
				// Numbers below 10 are zero-padded. For example, i = 5 gives "lychee05" and i = 22
				// gives "lychee22". The same name is looked up as a raw resource, and
				// getIdentifier returns 0 when no such resource exists.
				if (i <= 9) {
					e.setEmoticonCode("lychee0" + i);
					e.setResId(getResources().getIdentifier("lychee0" + i,
							"raw", getPackageName()));
				} else {
					e.setEmoticonCode("lychee" + i);
					e.setResId(getResources().getIdentifier("lychee" + i,
							"raw", getPackageName()));
				}
				list.add(e);
			}
			emotionGrid.setAdapter(new GridAdapter(list));
			emotionGrid.setNumColumns(7);
			gridviewList.add(emotionGrid);
		}

		emoticonViewPager.setAdapter(new ViewPagerAdapter(gridviewList));
	}

	/**
	 * Toggles the emoticon panel between shown and gone on each tap of the emoticon button.
	 */
	private void toggleEmotionBox() {
		if (emoticonLinearLayout.getVisibility() == View.GONE) {
			emoticonLinearLayout.setVisibility((View.VISIBLE));
		} else {
			emoticonLinearLayout.setVisibility((View.GONE));
		}
	}

	/**
	 * Hides the keyboard using the text field's window token, and only when the input method
	 * reports it is active.
	 */
	private void hideKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(contentEditText.getWindowToken(), 0);
		}
	}

	/**
	 * SHOW_FORCED keeps the keyboard open until it is hidden explicitly. It is skipped in emoticon
	 * text mode, where the comment box's panel takes the keyboard's place.
	 */
	private void showKeyBoardOnFirstAndNotInYanTextMode() {
		if (!commentBoxView.isYanTextMode()) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

			imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and confirmation shown only when there is input; otherwise the
		// default back handling finishes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && isEdit()) {
			showExitDialog();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		// Every branch needs a confirmed result, so a cancelled picker or camera leaves the
		// compose state unchanged.
		if(resultCode != RESULT_OK) return;
		switch (requestCode) {
		case 0:
			if (data != null) {
				// The returned topic replaces any earlier choice and is shown highlighted; it is
				// what createPost checks and sendNews submits.
				topic = (LZTopic) data.getSerializableExtra("topic");
				topicTextView.setText(topic.getTitle());
				topicTextView.setTextColor(getResources().getColor(R.color.timeline_top));
				topicSelectMarkImageView.setSelected(true);
			}
			break;
		case 1:
			if(data != null) {
				// Only the label changes here; geo, which sendNews submits, is set only by
				// startLocation.
				locationTextView.setText(data.getStringExtra("location"));
			}
			break;
		case CUSTOM_TAKE_PHOTO_CODE: {
			if(data != null && data.hasExtra("photoPath")) {
				String photoPath = "file://" + data.getStringExtra("photoPath");
				multiPhotoPath.add(photoPath);
				initSelectPhotoImageview();
				// The base name is advanced after each capture, so the next TakePhotoActivity
				// launch gets a different value.
				photoBaseName++;
			}
		}
		break;
		case 1001 :
			if(data != null) {
				List<LZUser> atedPeople = (List<LZUser>) data.getSerializableExtra("atedPeople");
				StringBuilder stringBuilder = new StringBuilder();
				// Each chosen user becomes "@nickname " in order. For example, with text "hi @"
				// and users A and B, the trailing "@" that opened the picker is dropped and the
				// result is "hi @A @B ". The cursor then moves to the end.
				for (int i = 0; i < atedPeople.size(); i++) {
					stringBuilder.append("@" + atedPeople.get(i).getNickName() + " ");
				}
				String theOleContentString = contentEditText.getText().toString();
				if(theOleContentString.length() > 0 && theOleContentString.lastIndexOf("@") == theOleContentString.length()-1){
					theOleContentString = theOleContentString.substring(0,theOleContentString.length()-1);
				}
				contentEditText.setText(theOleContentString+stringBuilder.toString());
				contentEditText.setSelection(contentEditText.getText().toString().length());
			}
			break;
		// The edited output.png is rotated, scaled to 720 by 403, passed to compressImage with 512
		// and saved as a tmp file named by the time, one per picture. That file then becomes the
		// image to upload.
		case 4000: {
			File file = new File(ErCiYuanApp.getInstance().getPicPath()+"output.png");
			if (file.exists()) {
				

				Bitmap mBitmap = ImageUtil.loadBitmapRotate(SendNewsActivity.this, file.getAbsolutePath(), true, 720, 403);
				if(mBitmap != null) {

					ImageUtil.compressImage(mBitmap, 512);
					String path = ErCiYuanApp.getInstance().getPicPath()+"tmp"+System.currentTimeMillis()+".jpg";
					ImageUtil.saveBitmap(path, mBitmap);
					selectPhoteView.setPadding((int)(4*Define.DENSITY),(int)(4*Define.DENSITY),(int)(4*Define.DENSITY),(int)(4*Define.DENSITY));
					selectPhoteView.setBackgroundDrawable(ImageUtil.createRectRoundStrokeDrawable(getResources().getColor(R.color.news_item_bg), 2, Float.valueOf(2*Define.DENSITY).intValue()));
					photoImageView.setImageBitmap(mBitmap);
	
					memoOrCommentUri = Uri.fromFile(new File(path));
					multiPhotoPath.add("file://" + path);
					initSelectPhotoImageview();

				}
			}
			break;
		}
		// Gallery branch: resolves the returned content Uri to a file path through a CursorLoader.
		// It then scales, compresses and saves the picture the same way as branch 4000.
		case 4001 :
			if(data != null) {
				// This local originalUri shadows the field of the same name; the field, which
				// holds the pinup original, is left untouched.
				final Uri originalUri = data.getData();
				final String[] proj = {MediaStore.Images.Media.DATA};
				// Loader id 0 is destroyed first because initLoader reuses an existing loader with
				// the same id. Without this, a second pick would query the earlier Uri instead of
				// the new one.
				Loader<Object> loader=	getLoaderManager().getLoader(0);
				if(loader!=null) {
					getLoaderManager().destroyLoader(0);
				}
				getLoaderManager().initLoader(0, null, new LoaderManager.LoaderCallbacks<Cursor>() {
					@Override
					public Loader<Cursor> onCreateLoader(int id, Bundle args) {
						return new CursorLoader(SendNewsActivity.this, originalUri, proj, null, null, null);
					}

					@Override
					public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
						// The DATA column holds the file path of the picked image; an empty cursor
						// or a failed decode adds nothing.
						if(cursor!=null && cursor.moveToFirst()) {
							int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							String path = cursor.getString(column_index);
							Bitmap mBitmap = ImageUtil.loadBitmap(SendNewsActivity.this, path, 720, 403);
							if(mBitmap != null) {

								ImageUtil.compressImage(mBitmap, 512);
								path = ErCiYuanApp.getInstance().getPicPath()+"tmp"+System.currentTimeMillis()+".jpg";
								ImageUtil.saveBitmap(path, mBitmap);

								selectPhoteView.setPadding((int)(4*Define.DENSITY),(int)(4*Define.DENSITY),(int)(4*Define.DENSITY),(int)(4*Define.DENSITY));
								selectPhoteView.setBackgroundDrawable(ImageUtil.createRectRoundStrokeDrawable(getResources().getColor(R.color.news_item_bg), 2, Float.valueOf(2*Define.DENSITY).intValue()));
								photoImageView.setImageBitmap(mBitmap);

								memoOrCommentUri = Uri.fromFile(new File(path));
								multiPhotoPath.add("file://" + path);
								initSelectPhotoImageview();
							}
						}
					}

					@Override
					public void onLoaderReset(Loader<Cursor> loader) {

					}
				});
			}
			break;
			// default sits before the last two cases; Java matches case labels regardless of their
			// order, so those cases are still reached.
			default:
				break;
		case PicturePreviewActivity.PREVIEW_SELECT_PHOTO_REQUEST_TYPE:{
			if(data != null && data.hasExtra("finalSelectPictures") ) {
				// The preview returns the pictures left after removals, and this list replaces the
				// current one wholesale.
				multiPhotoPath = data.getStringArrayListExtra("finalSelectPictures");
				initSelectPhotoImageview();
			}
		}
		break;
		case IMSelectPictureActivity.GET_SELECT_PICTURE_REQUEST_CODE:{
			if(data != null && data.hasExtra("alreadySelectPicturePaths")) {
				// The multi-picture selector's paths are appended after the existing ones rather
				// than replacing them.
				multiPhotoPath.addAll(data.getStringArrayListExtra("alreadySelectPicturePaths"));
				initSelectPhotoImageview();
			}
			
		}
		break;
		}
	}

	// 表情分发器
	class GridAdapter extends BaseAdapter {

		/**
		 * Emoticons for one pager page; position in this list is both the grid position and the
		 * item id.
		 */
		private ArrayList<LZEmoticon> emoticonList;

		public GridAdapter(ArrayList<LZEmoticon> list) {
			this.emoticonList = list;
		}

		@Override
		public int getCount() {
			return emoticonList.size();
		}

		@Override
		public Object getItem(int position) {
			return emoticonList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh 40 dp square ImageView is built for every position instead of reusing
			// convertView; its padding is 5 raw pixels, not dp.
			ImageView emo = new ImageView(SendNewsActivity.this);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(Float.valueOf(40 * Define.DENSITY)
					.intValue(), Float.valueOf(40 * Define.DENSITY).intValue());
			emo.setLayoutParams(lp);
			emo.setPadding(5, 5, 5, 5);
			final int resId = emoticonList.get(position).getResId();
			final String emoticonCode = emoticonList.get(position)
					.getEmoticonCode();
			emo.setImageResource(resId);
			// A tap inserts the emoticon's code and drawable into contentEditText, so the text
			// keeps the code while showing the image.
			emo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Drawable drawable = getResources().getDrawable(resId);
					contentEditText.insertEmoticon(emoticonCode, drawable);
				}
			});
			return emo;
		}
	}

	// Pager适配器
	class ViewPagerAdapter extends PagerAdapter {

		/**
		 * Prebuilt pages, one GridView each; the same view objects are added and removed as the
		 * pager pages them in and out.
		 */
		private List<GridView> gridviewList;

		public ViewPagerAdapter(List<GridView> list) {
			this.gridviewList = list;
		}

		@Override
		public int getCount() {
			return gridviewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so a page matches only its
			// own view.
			return view.equals(object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(gridviewList.get(position));
			return gridviewList.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
	}
}
