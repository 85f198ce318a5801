/*
 * A comment and chat input bar for an Android screen. It combines an EditText and a send button
 * with two panels: an emoticon panel paged through a ViewPager with dot indicators, and an attach
 * panel for picking or taking photos. In comment mode, sending optionally uploads a chosen picture
 * first, then posts a news comment or a reply through CommentManager; in chat mode it builds an
 * LZMessage and sends it through IMManager. The host feeds state in through setCommentData,
 * setImageData, setSendMode and setReceiverUser, and gets results back through
 * CommentFinishCallback, ChatCallBack and the other listener interfaces. Emoticon groups come from
 * a disk cache first and are then refreshed from EmotionManager; picked emoticons are recorded in
 * a recent list shown as its own tab.
 */
package com.melrerex.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrerex.base.data.EmoticonDataSource;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.RecentlyEmoticonDataSource;
import com.melrerex.base.define.Define;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.helper.UploadFileHelper;
import com.melrerex.im.IMSelectPictureActivity;
import com.melrerex.logger.Logger;
import com.melrerex.erciyuan.News.manager.CommentManager;
import com.melrerex.manager.EmotionManager;
import com.melrerex.manager.IMManager;
import com.melrerex.model.Emoticon;
import com.melrerex.model.EmoticonArrayData;
import com.melrerex.model.EmoticonData;
import com.melrerex.base.bean.LZComment;
import com.melrerex.model.LZMessage;
import com.melrerex.base.bean.LZUser;
import com.melrerex.view.EmoticonNaviItemView;
import com.melrerex.view.LZProgressDialog;
import com.melrerex.base.view.LZToast;
import com.melrerex.view.YanTextKeyView;
import com.melrerex.view.YanTextViewPageItemView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Inflates its layout in the constructor and keeps newsId, reply, uri and imageUrl as the pending
 * comment's state, which sendComment reads and which a successful send or clearData resets.
 */
public class CommentBoxView extends LinearLayout {
	private ViewPager viewPager;
	private LinearLayout selectPhotoLinearLayout;
	private LinearLayout takePhotoLinearLayout;
	private LinearLayout selectSendContentLinearLayout;
	/**
	 * Evaluated once when the class is first loaded, so ErCiYuanApp.getInstance() must already
	 * return the app by then.
	 */
	public static final String COMMENTBOX_CHAT_OUTPUT_PATH = ErCiYuanApp.getInstance().getPicPath()
			+ "chat_output.png";
	public static final int TAKE_PHOTO_CODE = 4000;
	private ImageView takePhotoImageView;
	private ImageView selectPhotoImageView;
	private LinearLayout wholeEdittextBarLinearLayout;

	private ImageView yanTextImageView;
	private LinearLayout yanTextLinearLayout;
	private EditText commentEditText;
	private ImageView atPeopleOrSendContentImageView;
	private AtPeopleListener atPeopleListener;
	private ImageView sendImageView;
	private Context context;

	/**
	 * -1 marks no target; sendComment only posts when newsId or reply is above zero, and newsId
	 * wins when both are set.
	 */
	private long newsId = -1;
	/**
	 * Picture picked for the comment; when non-null, comment() uploads it before posting and the
	 * upload result fills imageUrl.
	 */
	private Uri uri;
	private long reply = -1;
	private String imageUrl;
	private CommentFinishCallback callback;
	private LZProgressDialog progressDialog;
	/**
	 * True while the emoticon panel is shown instead of the keyboard; the smile button toggles it.
	 */
	private boolean isYanTextMode = false;

	private YanTextAdapter yanTextAdapter;

	private LinearLayout naviContentLinearLayout;
	private LinearLayout dotLinearLayout;
	/**
	 * Records whether the disk cache already supplied emoticon groups, so the network response
	 * only builds the tabs when it did not.
	 */
	private boolean isLoadYanTextSuccess = false;
	private EmoticonData selectEmoticonData;
	public static final int SEND_MODE_COMMENT = 2;
	public static final int SEND_MODE_CHAT = 3;
	/**
	 * Chooses between posting comments and sending chat messages; the send, at and touch handlers
	 * all branch on it.
	 */
	public int currentSendMode = SEND_MODE_COMMENT;
	private ChatCallBack chatCallBack;
	private LZUser receiverUser;

	private KeyboardShowOrHideCallback keyboardShowOrHideCallback;

	/**
	 * Height of the input bar in pixels: 42 scaled by Define.DENSITY, e.g. 126 when DENSITY is
	 * 3.0.
	 */
	private static final int EDIT_LAYOUT_HEIGHT = (int) (42 * Define.DENSITY);

	public CommentBoxView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Inflated with a null parent and added with full width and wrapped height, so the
		// layout's own root parameters are not used.
		addView(LayoutInflater.from(context).inflate(R.layout.comment_box_view, null),
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));

		initView();
	}

	/**
	 * Pages of the emoticon panel, one YanTextViewPageItemView each; YanTextAdapter serves the
	 * pager straight from this list.
	 */
	private List<View> yantextViews = new ArrayList<View>();

	private void initView() {
		viewPager = (ViewPager) this.findViewById(R.id.viewPager);
		// Keeps the dot row in step with the pager: all dots go light grey, then the dot at the
		// new page index turns dark. It relies on one dot per page, which getYanTextViewsList
		// builds.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				Log.i("onPageSelected", String.valueOf(position));
				setAllDotImageViewToLightGrey();
				((ImageView) dotLinearLayout.getChildAt(position)).setImageDrawable(getResources()
						.getDrawable(R.drawable.dark_grey_dot));
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		yanTextAdapter = new YanTextAdapter();
		viewPager.setAdapter(yanTextAdapter);

		selectPhotoLinearLayout = (LinearLayout) this.findViewById(R.id.ll_select_photo);
		takePhotoLinearLayout = (LinearLayout) this.findViewById(R.id.ll_take_photo);
		selectSendContentLinearLayout = (LinearLayout) this.findViewById(R.id.ll_select_send_content);
		takePhotoImageView = (ImageView) this.findViewById(R.id.iv_take_photo);
		selectPhotoImageView = (ImageView) this.findViewById(R.id.iv_select_photo);
		wholeEdittextBarLinearLayout = (LinearLayout) this.findViewById(R.id.ll_whole_edittext_bar);

		yanTextImageView = (ImageView) this.findViewById(R.id.iv_yan_text);
		yanTextLinearLayout = (LinearLayout) this.findViewById(R.id.ll_yan_text);
		progressDialog = new LZProgressDialog(context, R.string.commenting);

		naviContentLinearLayout = (LinearLayout) this.findViewById(R.id.ll_navi_content);
		dotLinearLayout = (LinearLayout) this.findViewById(R.id.ll_dot);

		// Both panels take half the screen height minus the bar, e.g. a 1920 px screen with
		// DENSITY 3.0 gives 960 - 126 = 834 px.
		yanTextLinearLayout.getLayoutParams().height = Define.heightPx / 2 - EDIT_LAYOUT_HEIGHT;
		selectSendContentLinearLayout.getLayoutParams().height = Define.heightPx / 2 - EDIT_LAYOUT_HEIGHT;

		// Touching the area behind the bar hides the keyboard and consumes the touch, so it does
		// not reach views underneath.
		findViewById(R.id.view).setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftInput();
				return true;
			}
		});

		commentEditText = (EditText) this.findViewById(R.id.et_comment);
		atPeopleOrSendContentImageView = (ImageView) this.findViewById(R.id.iv_at_or_select_content);
		sendImageView = (ImageView) this.findViewById(R.id.iv_send);

		yanTextImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Entering emoticon mode reports the keyboard as hidden to
				// keyboardShowOrHideCallback; leaving it reports it as shown.
				isYanTextMode = !isYanTextMode;

				if (keyboardShowOrHideCallback != null)
					keyboardShowOrHideCallback.keyboardChange(!isYanTextMode);

				if (isYanTextMode) {
					hideSoftInput();
					// The panel appears 200 ms after the keyboard is asked to hide, so the two are
					// not shown together; each time it also closes the attach panel and reloads
					// the emoticon groups.
					yanTextImageView.postDelayed(new Runnable() {

						@Override
						public void run() {
							yanTextImageView.setImageResource(R.drawable.comment_smile_blue);
							yanTextLinearLayout.setVisibility(View.VISIBLE);

							hideSelectSendContentLinearLayout();
							updateAndLoadEmoticonData();
						}
					}, 200);
				} else {
					yanTextImageView.setImageResource(R.drawable.comment_smile);
					yanTextLinearLayout.setVisibility(View.GONE);
					// Leaving emoticon mode hides the panel at once and brings the keyboard back
					// for commentEditText.
					showKeyBoard();
				}
			}
		});

		atPeopleOrSendContentImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				hideSoftInput();

				// Tapping this button always ends emoticon mode first, without notifying
				// keyboardShowOrHideCallback.
				if (isYanTextMode) {
					isYanTextMode = !isYanTextMode;

					yanTextImageView.setImageResource(R.drawable.comment_smile);
					yanTextLinearLayout.setVisibility(View.GONE);
				}

				switch (currentSendMode) {
				case SEND_MODE_COMMENT:
					// A screen that picks the people itself (e.g. among a topic's members) does so.
					if (atPeopleListener != null) {
						atPeopleListener.onAtPeople();
						break;
					}
					// Without a listener, AtPeopleActivity starts for result with request code
					// 1001, and only when context is an Activity; otherwise the tap does nothing.
					Intent intent = new Intent(context, AtPeopleActivity.class);
					if (context instanceof Activity) {
						((Activity) context).startActivityForResult(intent, 1001);
					}
					break;

				case SEND_MODE_CHAT:
					// In chat mode this button toggles the attach panel; opening it is delayed 200
					// ms like the emoticon panel, and its icon switches between add_post_a
					// (closed) and add_post_b (open).
					if (selectSendContentLinearLayout.getVisibility() == View.GONE) {
						hideSoftInput();
						atPeopleOrSendContentImageView.postDelayed(new Runnable() {

							@Override
							public void run() {
								selectSendContentLinearLayout.setVisibility(View.VISIBLE);
								atPeopleOrSendContentImageView.setImageResource(R.drawable.add_post_b);
							}
						}, 200);
					} else {
						selectSendContentLinearLayout.setVisibility(View.GONE);
						atPeopleOrSendContentImageView.setImageResource(R.drawable.add_post_a);
					}
					break;
				}
			}
		});

		selectPhotoLinearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Both photo options need context to be an Activity, and the picker's result goes
				// to that Activity's onActivityResult, not to this view.
				Intent intent = new Intent(context, IMSelectPictureActivity.class);
				if (context instanceof Activity) {
					((Activity) context).startActivityForResult(intent, IMSelectPictureActivity.GET_SELECT_PICTURE_REQUEST_CODE);
				}
			}
		});

		takePhotoLinearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, TakePhotoActivity.class);
				intent.putExtra("type", 1);
				if (context instanceof Activity) {
					((Activity) context).startActivityForResult(intent, 20002);
				}
			}
		});

		sendImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Comment mode shows the progress dialog before comment() starts, and every
				// finishing path of comment and sendComment dismisses it.
				switch (currentSendMode) {
				case SEND_MODE_COMMENT:
					// In comment mode, whitespace-only text counts as empty. Chat mode checks the
					// raw text, so whitespace-only input passes there.
					if (TextUtils.isEmpty(commentEditText.getText().toString().trim()))
						Toast.makeText(context, getResources().getString(R.string.no_comment_tip), Toast.LENGTH_SHORT)
								.show();
					else {
						hideSoftInput();
						progressDialog.show();
						comment();
					}
					break;

				case SEND_MODE_CHAT:
					if (TextUtils.isEmpty(commentEditText.getText().toString()))
						Toast.makeText(context, getResources().getString(R.string.no_content_tip), Toast.LENGTH_SHORT)
								.show();
					else {
						// Chat mode sends at once with no progress dialog; the result arrives
						// through chatCallBack.
						chat();
					}
					break;
				}
			}
		});

		commentEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's send action follows the same mode rules as the send button, but
				// empty input is ignored silently. The action is consumed in both modes, and other
				// actions return false so the default handling runs.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					switch (currentSendMode) {
					case SEND_MODE_COMMENT:
						if (!TextUtils.isEmpty(commentEditText.getText().toString().trim())) {
							hideSoftInput();
							progressDialog.show();
							comment();
						}
						return true;

					case SEND_MODE_CHAT:
						if (!TextUtils.isEmpty(commentEditText.getText().toString())) {
							chat();
						}
						return true;
					}
				}
				return false;
			}
		});

		// Any touch on the text field closes the emoticon panel and, in chat mode, the attach
		// panel, and reports the keyboard as shown; returning false lets the EditText still handle
		// the touch for focus and cursor.
		commentEditText.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				yanTextImageView.setImageResource(R.drawable.comment_smile);
				yanTextLinearLayout.setVisibility(View.GONE);
				if (currentSendMode == SEND_MODE_CHAT)
					hideSelectSendContentLinearLayout();

				if (keyboardShowOrHideCallback != null)
					keyboardShowOrHideCallback.keyboardChange(true);
				return false;
			}
		});
	}

	/**
	 * Resets every indicator dot; onPageSelected then darkens the current one.
	 */
	private void setAllDotImageViewToLightGrey() {
		for (int i = 0; i < dotLinearLayout.getChildCount(); i++) {
			((ImageView) dotLinearLayout.getChildAt(i)).setImageDrawable(getResources().getDrawable(
					R.drawable.light_grey_dot));
		}
	}

	/**
	 * Rebuilds the emoticon pages for one group. The old pages and dots are dropped and the
	 * adapter is told before anything new is added, so the pager does not keep pages from the
	 * previous group.
	 */
	private void getYanTextViewsList(EmoticonData emoticonData) {
		dotLinearLayout.removeAllViews();
		yantextViews.clear();
		yanTextAdapter.notifyDataSetChanged();

		// For the '最近' group, pages come from RecentlyEmoticonDataSource, reloaded from disk each
		// time, instead of from the passed group.
		if (emoticonData.getName().equals("最近")) {
			RecentlyEmoticonDataSource recentlyEmoticonDataSource = RecentlyEmoticonDataSource.getInstance();
			recentlyEmoticonDataSource.loadCacheFromDisk();
			emoticonData = recentlyEmoticonDataSource.getRecentlyEmoticonData();
		}

		// Each page takes what it fits from the clone and returns the remainder, so the loop ends
		// only when a page returns an empty remainder; one dot is added per page, with the first
		// dark.
		EmoticonData tempEmoticonData = emoticonData.clone();
		int i = 0;
		while (tempEmoticonData.getEmoticons().size() > 0) {
			YanTextViewPageItemView yanTextViewPageItemView = new YanTextViewPageItemView(context);
			tempEmoticonData = yanTextViewPageItemView.setEmoticonData(tempEmoticonData, onYanTextKeyClick,
					deleteOrEnterCallBack);
			yantextViews.add(yanTextViewPageItemView);

			ImageView dotImageView = new ImageView(context);
			if (i == 0)
				dotImageView.setImageDrawable(getResources().getDrawable(R.drawable.dark_grey_dot));
			else
				dotImageView.setImageDrawable(getResources().getDrawable(R.drawable.light_grey_dot));

			// Dots are 6 dp square with 7 px side margins.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (6 * Define.DENSITY),
					(int) (6 * Define.DENSITY));
			layoutParams.leftMargin = 7;
			layoutParams.rightMargin = 7;

			dotLinearLayout.addView(dotImageView, layoutParams);
			i++;
		}

		// A fresh adapter is set rather than notifying the old one, so the pager rebuilds its
		// pages from the new list starting at the first page.
		yanTextAdapter = null;
		yanTextAdapter = new YanTextAdapter();
		viewPager.setAdapter(yanTextAdapter);
	}

	/**
	 * Callbacks from the enter and delete keys on an emoticon page.
	 */
	private YanTextViewPageItemView.DeleteOrEnterCallBack deleteOrEnterCallBack = new YanTextViewPageItemView.DeleteOrEnterCallBack() {

		@Override
		public void onEnter() {
			Log.i("onEnter", "onEnter");
			String commentContent = commentEditText.getText().toString();
			// Enter appends a newline at the end of the text, not at the cursor, and moves the
			// cursor to the end.
			commentContent += "\n";
			commentEditText.setText(commentContent);
			commentEditText.setSelection(commentContent.length());
		}

		@Override
		public void onContinueDelete(boolean isYes) {
			Log.i("onContinueDelete", "onContinueDelete");
			// continueDelete is the flag that the repeat loop in continueDeleteHandler checks:
			// true starts the loop, and false stops it at its next check.
			continueDelete = isYes;
			if (isYes) {
				continueDeleteHandler.sendEmptyMessage(CONTINUE_HANDLE_START);
			}
		}
	};

	/**
	 * CONTINUE_HANDLE_START and any unknown code run one deletion unconditionally;
	 * CONTINUE_HANDLE_CONTINUE runs one only while continueDelete is true.
	 */
	private static final int CONTINUE_HANDLE_START = 0;
	private static final int CONTINUE_HANDLE_CONTINUE = 1;

	/**
	 * Created with the no-argument Handler constructor, so it runs on the looper of the thread
	 * that constructs the view.
	 */
	private Handler continueDeleteHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			// CONTINUE_HANDLE_CONTINUE falls through to the default branch when continueDelete is
			// set, and breaks out otherwise.
			switch (msg.what) {
			case CONTINUE_HANDLE_CONTINUE:
				if (!continueDelete)
					break;

			default:
				// Each pass removes the last character, then 100 ms later queues another pass if
				// text remains and continueDelete is still true. For "abc" this gives "ab", "a",
				// "" about 100 ms apart, and the loop stops when the text is empty or
				// onContinueDelete(false) clears the flag.
				String content = commentEditText.getText().toString();
				if (content.length() > 0) {
					content = content.subSequence(0, content.length() - 1).toString();
					commentEditText.setText(content);
					commentEditText.setSelection(content.length());
				}
				commentEditText.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (commentEditText.getText().toString().length() > 0 && continueDelete) {
							continueDeleteHandler.sendEmptyMessageDelayed(CONTINUE_HANDLE_START, 0);
						}
					}
				}, 100);
				break;

			}
		};
	};

	private boolean continueDelete;

	/**
	 * Emoticon taps append the emoticon's value at the end of the text, record it as recently
	 * used, and pass the value to onYanTextInputCallBack if one is set.
	 */
	private YanTextKeyView.OnKeyClickCallback onYanTextKeyClick = new YanTextKeyView.OnKeyClickCallback() {

		@Override
		public void onClick(Emoticon item) {
			String commentContent = commentEditText.getText().toString();
			commentContent += item.getValue();

			commentEditText.setText(commentContent);
			commentEditText.setSelection(commentContent.length());
			saveEmoticonToRecentlyUser(item);

			if (onYanTextInputCallBack != null)
				onYanTextInputCallBack.onYanTextInput(item.getValue());
		}
	};

	/**
	 * Pages are the views in yantextViews themselves: instantiateItem adds and returns the view,
	 * so isViewFromObject is an identity check.
	 */
	private class YanTextAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return yantextViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// The bound check covers pages the pager destroys after getYanTextViewsList has
			// already cleared or shortened the list.
			if (yantextViews != null && position < yantextViews.size())
				((ViewPager) container).removeView(yantextViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(yantextViews.get(position));
			return yantextViews.get(position);
		}
	}

	/**
	 * Loads the recent list from disk before adding, so the add works on the latest saved list,
	 * then writes it straight back; this runs on every emoticon tap.
	 */
	private void saveEmoticonToRecentlyUser(Emoticon emoticon) {
		RecentlyEmoticonDataSource recentlyEmoticonDataSource = RecentlyEmoticonDataSource.getInstance();
		recentlyEmoticonDataSource.loadCacheFromDisk();
		recentlyEmoticonDataSource.addEmoticon(emoticon);
		recentlyEmoticonDataSource.saveCacheToDisk();
	}

	/**
	 * Shows cached groups at once when the disk cache has them, then always asks EmotionManager
	 * for fresh ones. The response rewrites the cache but only builds tabs here when the cache was
	 * empty, and initEmoticonData ignores repeat calls anyway.
	 */
	private void updateAndLoadEmoticonData() {
		EmoticonDataSource emoticonDataSource = EmoticonDataSource.getInstance();
		emoticonDataSource.loadCacheFromDisk();

		EmoticonArrayData emoticonArrayData = emoticonDataSource.getEmoticonArrayData();
		if (emoticonArrayData == null)
			isLoadYanTextSuccess = false;
		else {
			isLoadYanTextSuccess = true;
			initEmoticonData(emoticonArrayData);
		}

		EmotionManager.getInstance().getEmotions(getEmotionDataCallback);
	}

	private EmotionManager.GetEmotionDataCallback getEmotionDataCallback = new EmotionManager.GetEmotionDataCallback() {

		@Override
		public void onResponse(List<EmoticonData> emoticonDatas) {
			EmoticonArrayData emoticonArrayData = new EmoticonArrayData();
			emoticonArrayData.setEmoticonDatas(emoticonDatas);

			EmoticonDataSource emoticonDataSource = EmoticonDataSource.getInstance();
			emoticonDataSource.setEmoticonArrayData(emoticonArrayData);
			emoticonDataSource.saveCacheToDisk();

			if (!isLoadYanTextSuccess)
				initEmoticonData(emoticonArrayData);
		}

		@Override
		public void onErrorResponse(ErrorData errorData) {
		}
	};

	private EmoticonNaviItemView.OnSelectCallback onSelectCallback = new EmoticonNaviItemView.OnSelectCallback() {

		@Override
		public void onSelect(int index, EmoticonData emoticonData) {
			// Selecting a tab rebuilds the pages for its group, then clears the selected state on
			// every tab view, including the one just tapped.
			selectEmoticonData = emoticonData;
			getYanTextViewsList(selectEmoticonData);

			for (int i = 0; i < naviContentLinearLayout.getChildCount(); i++) {
				View view = naviContentLinearLayout.getChildAt(i);
				if (view instanceof EmoticonNaviItemView)
					((EmoticonNaviItemView) view).setSelectState(false);
			}
		}
	};

	/**
	 * Builds the tab bar once and returns at once when the bar already has children. A '最近' group
	 * is inserted at the front of the given list unless the first group already has that name,
	 * then each group gets a tab followed by a divider. Finally the first tab named '短语' is
	 * clicked, which builds its pages through onSelectCallback; without such a tab, no group is
	 * shown until the user taps one.
	 */
	private void initEmoticonData(EmoticonArrayData emoticonArrayData) {
		if (naviContentLinearLayout.getChildCount() <= 0) {
			if (!(emoticonArrayData.getEmoticonDatas().get(0).getName().equals("最近"))) {
				EmoticonData lastestEmoticonData = new EmoticonData();
				lastestEmoticonData.setName("最近");
				lastestEmoticonData.setTitle("");
				emoticonArrayData.getEmoticonDatas().add(0, lastestEmoticonData);
			}
			for (int i = 0; i < emoticonArrayData.getEmoticonDatas().size(); i++) {
				EmoticonNaviItemView emoticonNaviItemView = new EmoticonNaviItemView(context, i);
				emoticonNaviItemView.setEmoticonData(emoticonArrayData.getEmoticonDatas().get(i));
				emoticonNaviItemView.setCallback(onSelectCallback);

				View divider = new View(context);
				divider.setBackgroundColor(getResources().getColor(R.color.setting_divider));
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.MATCH_PARENT);
				// The divider is 1 px wide and as tall as the bar.
				layoutParams.width = 1;

				naviContentLinearLayout.addView(emoticonNaviItemView, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
				naviContentLinearLayout.addView(divider, layoutParams);
			}

			for (int i = 0; i < naviContentLinearLayout.getChildCount(); i++) {
				View view = naviContentLinearLayout.getChildAt(i);
				if (view instanceof EmoticonNaviItemView
						&& ((EmoticonNaviItemView) view).getEmoticonData() != null
						&& ((EmoticonNaviItemView) view).getEmoticonData().getName().equals("短语")) {
					((EmoticonNaviItemView) view).performClick();
					break;
				}
			}
		}
	}

	/**
	 * Stores the picked picture for the next comment and shows its bitmap in place of the at icon,
	 * then reopens the keyboard 100 ms later through commentHandler. The image is uploaded only
	 * when the comment is sent.
	 */
	public void setImageData(Bitmap bitmap, Uri uri) {
		this.uri = uri;
		atPeopleOrSendContentImageView.setImageResource(0);
		atPeopleOrSendContentImageView.setImageBitmap(bitmap);
		commentHandler.sendEmptyMessageDelayed(0, 100);
	}

	/**
	 * Only reopens the keyboard after 100 ms; any picture set earlier stays attached.
	 */
	public void cancelInsertPhoto() {
		commentHandler.sendEmptyMessageDelayed(0, 100);
	}

	/**
	 * Sets the target for the next comment. With reply above zero, the hint shows the replied
	 * user's nickname, so comment and its user must be non-null then; the hint is left unchanged
	 * when reply is zero or less.
	 */
	public void setCommentData(long newsId, long reply, LZComment comment) {
		this.newsId = newsId;
		this.reply = reply;

		if (reply > 0)
			commentEditText.setHint("回复  " + comment.getUser().getNickName() + ":");
	}

	/**
	 * Any message shows the keyboard; setImageData and cancelInsertPhoto post to it with a 100 ms
	 * delay.
	 */
	private Handler commentHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			showKeyBoard();
		};
	};

	/**
	 * With a picture set, the upload runs first and sendComment follows in its success callback
	 * with imageUrl filled; an upload failure shows comment_fail and posts nothing.
	 */
	private void comment() {
		if (uri != null) {
			UploadFileHelper uploadFileHelper = new UploadFileHelper(context, uri);
			uploadFileHelper.uploadPicture(new UploadFileHelper.UploadFileCallback() {

				@Override
				public void onResponse(String imageUrl) {
					CommentBoxView.this.imageUrl = imageUrl;
					sendComment();
				}

				@Override
				public void onErrorResponse(ErrorData errorData) {
					progressDialog.dismiss();
					LZToast.makeText(context, getResources().getString(R.string.comment_fail), Toast.LENGTH_SHORT)
							.show();
					Logger.getInstance().error(errorData);
				}
			});
		} else {
			sendComment();
		}
	}

	/**
	 * Sends the whole text as a plain chat message to receiverUser, which must be set; context
	 * must be a BaseActivity for the cast below. The timestamp is in whole seconds, e.g. 12345 ms
	 * becomes 12.
	 */
	private void chat() {
		final String chatContent = commentEditText.getText().toString();

		LZMessage message = new LZMessage();
		message.setContentType(0);
		message.setContentBody(chatContent);
		message.setTo(receiverUser.getId());
		message.setChatUserId(receiverUser.getId());
		message.setMessageType(0);
		message.setTime(System.currentTimeMillis() / 1000);

		((BaseActivity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The field is cleared before the send result is known.
				commentEditText.setText("");
			}
		});

		// chatCallBack hears about the message before it is sent, and only onChatCallback from
		// IMManager is passed on to it.
		if (chatCallBack != null)
			chatCallBack.onSendCallback(message);
		IMManager.getInstance().sendMessage(message, new ChatCallBack() {

			@Override
			public void onChatCallback(boolean sucess, LZMessage message) {
				if (chatCallBack != null)
					chatCallBack.onChatCallback(sucess, message);
			}

			@Override
			public void onSendCallback(LZMessage message) {

			}

			@Override
			public void onChatCallbackForSendImage(boolean success, LZMessage message, String imageLocalPath) {
				
			}
		});
	}

	/**
	 * Posts the current text with imageUrl, which stays null when no picture was uploaded. Text
	 * longer than 400 characters is refused before any request: 401 characters shows the limit
	 * toast and dismisses the dialog.
	 */
	private void sendComment() {
		final String comment = commentEditText.getText().toString();
		if (comment.length() > 400) {
			Toast.makeText(context, "最多只能发400个字喔", Toast.LENGTH_LONG).show();
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		} else {
			CommentManager.CommentCallback commentCallback = new CommentManager.CommentCallback() {

				@Override
				public void onResponse(LZComment comment) {
					progressDialog.dismiss();
					LZToast.makeText(context, getResources().getString(R.string.comment_success), Toast.LENGTH_SHORT)
							.show();

					if (callback != null)
						callback.finish(comment);
					// The text and picture are cleared only on success, so the user can retry after a failure.
					commentEditText.setText("");
					uri = null;
					imageUrl = null;
					atPeopleOrSendContentImageView.setImageResource(R.drawable.at_me_icon);
				}

				@Override
				public void onErrorResponse(ErrorData errorData) {
					progressDialog.dismiss();
					// When the server sent an error, its first code picks the message from
					// ErrorCodeTable; otherwise a generic failure toast is shown.
					if (errorData != null && errorData.getErrors() != null && errorData.getErrors().size() > 0) {
						Toast.makeText(context, ErrorCodeTable.getTipsString(errorData.getErrors().get(0).getCode()),
								Toast.LENGTH_LONG).show();
					} else {
						LZToast.makeText(context, getResources().getString(R.string.comment_fail), Toast.LENGTH_SHORT)
								.show();
					}

					Logger.getInstance().error(errorData);
				}
			};

			// newsId takes priority over reply: with newsId 12 and reply 5, the comment goes to
			// the news item. With neither set, as after clearData, nothing is sent and only the
			// dialog is closed. The analytics event name depends on whether a picture was
			// uploaded.
			if (newsId > 0) {
				// 友盟统计---发表评论
				if (this.imageUrl == null)
					MobclickAgent.onEvent(context, "comment");
				else
					MobclickAgent.onEvent(context, "redraw");

				CommentManager.getInstance().commentNews(newsId, comment, imageUrl, null, commentCallback);
			} else if (reply > 0) {
				CommentManager.getInstance().replyComment(reply, comment, imageUrl, commentCallback);
			} else if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Returns the box to its empty state; both targets go back to -1, so a later send posts
	 * nothing until setCommentData runs again.
	 */
	public void clearData() {
		uri = null;
		imageUrl = null;
		newsId = -1;
		reply = -1;
		commentEditText.setText("");
		commentEditText.setHint(getResources().getString(R.string.to_create_post));
	}

	/**
	 * toggleSoftInput flips the keyboard, so calling this while the keyboard is already shown
	 * hides it. Inside NewsDetailActivity, nothing happens when that activity reports that
	 * emoticon mode was on before.
	 */
	public void showSoftInput() {
		if (context instanceof NewsDetailActivity) {
			boolean isYanTextMode = ((NewsDetailActivity) context).getIsYanTextModeBeforeShowSoftInput();
			if (!isYanTextMode) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} else {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Unlike showSoftInput, this always asks for the keyboard, targeting commentEditText.
	 */
	private void showKeyBoard() {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.showSoftInput(commentEditText, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Hides the keyboard for the window that holds commentEditText.
	 */
	public void hideSoftInput() {
		InputMethodManager im = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
	}

	public void setCallback(CommentFinishCallback callback) {
		this.callback = callback;
	}

	public void addCommentTextChangeListener(TextWatcher textWatcher) {
		if (commentEditText != null)
			commentEditText.addTextChangedListener(textWatcher);
	}

	public EditText getCommentEdittext() {
		return commentEditText;
	}

	/**
	 * Replaces only the reference; the listeners attached in initView stay on the inflated field.
	 */
	public void setCommentEditText(EditText commentEditText) {
		this.commentEditText = commentEditText;
	}

	public void setAtPeopleListener(AtPeopleListener atPeopleListener) {
		this.atPeopleListener = atPeopleListener;
	}

	/**
	 * When set, onAtPeople takes the place of the built-in AtPeopleActivity screen in comment
	 * mode.
	 */
	public interface AtPeopleListener {
		void onAtPeople();
	}

	/**
	 * finish receives the comment returned by the server, after the success toast and before the
	 * text is cleared.
	 */
	public interface CommentFinishCallback {

		void finish(LZComment lzComment);
	}

	public void setWholeEdittextBarVisible(int visible) {
		wholeEdittextBarLinearLayout.setVisibility(visible);
	}

	/**
	 * performClick runs the toggle synchronously, so the returned flag is already the new mode;
	 * when entering that mode, the panel itself appears 200 ms later.
	 */
	public boolean clickYanTextImageView() {
		yanTextImageView.performClick();
		return isYanTextMode;
	}

	public boolean isYanTextMode() {
		return isYanTextMode;
	}

	/**
	 * Closes the emoticon panel without showing the keyboard or notifying
	 * keyboardShowOrHideCallback.
	 */
	public void hideYanTextLayout() {
		isYanTextMode = false;
		yanTextImageView.setImageResource(R.drawable.comment_smile);
		yanTextLinearLayout.setVisibility(View.GONE);
	}

	/**
	 * The icon reset applies only in chat mode; in comment mode the same button shows the at icon
	 * or a picked photo.
	 */
	public void hideSelectSendContentLinearLayout() {
		switch (currentSendMode) {
		case SEND_MODE_CHAT:
			atPeopleOrSendContentImageView.setImageResource(R.drawable.add_post_a);
			break;
		}
		selectSendContentLinearLayout.setVisibility(View.GONE);
	}

	/**
	 * Optional; receives each emoticon's value after it has been appended to the text.
	 */
	private OnYanTextInputCallBack onYanTextInputCallBack;

	public void setOnYanTextInputCallBack(OnYanTextInputCallBack onYanTextInputCallBack) {
		this.onYanTextInputCallBack = onYanTextInputCallBack;
	}

	public interface OnYanTextInputCallBack {

		void onYanTextInput(String str);
	}

	/**
	 * Only chat mode changes the hint and icon; switching back to comment mode leaves them as they
	 * were.
	 */
	public void setSendMode(int sendMode) {
		currentSendMode = sendMode;
		switch (currentSendMode) {
		case SEND_MODE_CHAT:
			commentEditText.setHint("回复");
			atPeopleOrSendContentImageView.setImageResource(R.drawable.add_post_a);
			break;
		}
	}

	/**
	 * Results of sending a chat message: chat() calls onSendCallback before sending and forwards
	 * onChatCallback when IMManager answers.
	 */
	public interface ChatCallBack {
		void onSendCallback(final LZMessage message);

		void onChatCallback(final boolean sucess, final LZMessage message);
		void onChatCallbackForSendImage(final boolean success, final LZMessage message,
				String imageLocalPath);

		/** Upload progress of a picture message; screens that show no progress ignore it. */
		default void onUploadImageProcess(LZMessage message, double percentage) {
		}
	}

	public ChatCallBack getChatCallBack() {
		return chatCallBack;
	}

	public void setChatCallBack(ChatCallBack chatCallBack) {
		this.chatCallBack = chatCallBack;
	}

	public LZUser getReceiverUser() {
		return receiverUser;
	}

	/**
	 * chat() uses this user's id as both recipient and chat id, so it must be set before sending
	 * in chat mode.
	 */
	public void setReceiverUser(LZUser user) {
		this.receiverUser = user;
	}

	/**
	 * Told whether the keyboard is treated as shown: true when the text field is touched or
	 * emoticon mode ends, and false when emoticon mode starts.
	 */
	public interface KeyboardShowOrHideCallback {

		void keyboardChange(boolean isShow);
	}

	public KeyboardShowOrHideCallback getKeyboardShowOrHideCallback() {
		return keyboardShowOrHideCallback;
	}

	public void setKeyboardShowOrHideCallback(KeyboardShowOrHideCallback keyboardShowOrHideCallback) {
		this.keyboardShowOrHideCallback = keyboardShowOrHideCallback;
	}

}
