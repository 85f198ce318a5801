/*
 * Builds a reusable input bar for writing a news comment or a chat message, with an emoticon
 * panel, an expression-package pager and picture buttons. sendMode decides what the send button,
 * the keyboard's send action and the left-hand icon do. Mode 2 posts a comment through
 * CommentManager, while modes 3 and 4 build an LZMessage and hand it to IMManager. The emoticon
 * panel is built lazily the first time it opens: a navigation strip of categories, then one
 * ViewPager page and one indicator dot per page of the chosen category. Drafts are restored on
 * attach and saved on detach under the group id or the receiver id, so those must be set before
 * the view is attached.
 */
package com.melrerex.news.commentbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.InputType;
import android.text.TextUtils;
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
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.melrerex.api.router.ActionRouter;
import com.melrerex.api.interfaces.callback.ResponseCallback;
import com.melrerex.log.Logger;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.RecentlyEmoticonDataSource;
import com.melrerex.base.define.Define;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.helper.AvatarUploader;
import com.melrerex.im.chat.IMActivity;
import com.melrerex.im.selectpicture.IMAlbumActivity;
import com.melrerex.manager.CommentManager;
import com.melrerex.manager.IMManager;
import com.melrerex.manager.NewsManager;
import com.melrerex.model.Emoticon;
import com.melrerex.model.EmoticonData;
import com.melrerex.base.bean.LZComment;
import com.melrerex.model.LZExpression;
import com.melrerex.model.LZExpressionBigData;
import com.melrerex.model.LZExpressionData;
import com.melrerex.model.LZMessage;
import com.melrerex.base.bean.LZUser;
import com.melrerex.news.TakePhotoActivity;
import com.melrerex.news.detail.NewsDetailActivity;
import com.melrerex.util.CheckIsRepeatUtil;
import com.melrerex.util.DownloadMemoZipUtil;
import com.melrerex.util.DraftUtil;
import com.melrerex.util.StringUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.LZProgressDialog;
import com.melrerex.base.view.LZToast;
import com.melrerex.view.MemoItemView;
import com.melrerex.view.YanTextKeyView;
import com.melrerex.view.YanTextViewPageItemView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CommentBoxView extends LinearLayout {
	// 聊天图片输出路径
	public static final String CHAT_OUTPUT_PICTURE_PATH = ErCiYuanApp.getInstance().getCachePath() + "chat_output.png";

	// =========================编辑工具栏=========================
	private ImageView yanTextIcon;			// 表情按钮
	private ImageView atOrSelectContentView;		// 艾特某人或选择内容按钮
	private ImageView sendView;				// 发送键
	private EditText commentEditText;		// 评论输入框
	private ImageView takePhotoIcon;
	private ImageView selectPhotoIcon;
	// =============================================================
	
	public interface YanTextInputCallBack {
		public void onEmoticonInput(String emoticonCode);
	}
	
	public interface ChatCallBack {
		public void onSendCallback(LZMessage message);
		
		public void onSendProgress(LZMessage message, double progress);
		
		public void onSendResult(boolean isSucess, LZMessage message,
				String result);
		
		public void onChatCallback(boolean isSucess, LZMessage message);
	}
	
	public interface KeyboardShowOrHideCallback{
		public void onKeyboardStateChanged(boolean isTouch);
	}
	
	public interface CommentCallback
	{
		public void onCommentPosted(LZComment comment);
		public void onCommentLoaded(LZComment comment);
	}

	public interface AtPeopleListener{
		public void onAtPeople();
	}

	private LinearLayout		dotGroupLayout;				// dots容器
	/**
	 * Height in pixels of 42dp, rounded to nearest; at density 3 this is (int)(126 + 0.5) = 126.
	 * It is subtracted from half the screen height to size both bottom panels.
	 */
	private static final int 	bottomBarHeight = (int) (42 * Define.density + 0.5f);		// 底部栏高度
	private LinearLayout 		wholeNaviContent;				// 为了给导航布局加一个头
	private ViewPager 		viewPager;					// Pager容器
	private EmoticonPageAdapter emoticonPageAdapter;
	private ExpressionAdapter expressionAdapter;
	private LinearLayout		dotLayout;					// 小点的容器
	private LinearLayout		naviContent;				// 导航内容
	private LinearLayout		wholeEditTextBar;
	private LinearLayout		yanTextLayout;
	private LinearLayout		takePhotoLayout;
	private LinearLayout		selectPhotoLayout;
	private LinearLayout		selectSendContentLayout;
	/**
	 * The header item goes into wholeNaviContent, which reloadNavi never clears, so this flag
	 * keeps it from being added a second time when the navigation strip is rebuilt.
	 */
	private boolean				naviHeaderAdded = false;	// 是否已经加过头了
	private boolean				yanTextShown = false;
	private YanTextInputCallBack	yanTextInputCallBack;
	private List<View>					pageViews = new ArrayList<View>();
	public int					sendMode = 2;		//2 评论	3 单聊	4 群聊

	//=====================只用于项目中的变量=======================//
	private Context				context;
	/**
	 * A value of -1 means no target. postComment only posts when newsId or replyCommentId is
	 * greater than 0, and reset puts both back to -1.
	 */
	private long newsId = -1;
	private long replyCommentId = -1;

	private LZUser receiverUser;
	private KeyboardShowOrHideCallback keyboardCallback;		//键盘弹起与起收回调
	private MemoItemView.SelectExpressionCallback selectExpressionCallback;//选表情
	private AtPeopleListener atPeopleListener;
	private CommentCallback commentCallback;

	//=====================只用于IM项目中的变量=======================//
	private ChatCallBack chatCallBack;
	/**
	 * Zero means the box is not in a group chat; draft load and save then fall back to the
	 * receiver user's id as the key.
	 */
	private long groupChatId = 0;	//圈子ID


	/**
	 * Set only after a picture upload succeeds, and sent with the comment; while it is null the
	 * comment goes out as text only and is counted under the "comment" event rather than "redraw".
	 */
	private String uploadedPictureUrl;
	private Uri pictureUri;
	private LZProgressDialog progressDialog;
	private EmoticonData selectedEmoticonData;
	private LZExpressionData selectedExpressionData;
	private EmoticonData defaultEmoticonData;

	private Handler showKeyboardHandler = new Handler() {
		public void handleMessage(Message message) {
			showKeyboard();
		}
	};

	/**
	 * Read by deleteCharHandler to decide whether repeated deletion should continue; it is not set
	 * anywhere in this class.
	 */
	private boolean isDeleting;
	private Handler deleteCharHandler = new Handler() {
		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
				case 1:
					// A message with what == 1 deletes only while isDeleting is true; otherwise it
					// falls into the default branch, which deletes one character immediately.
					if (!isDeleting) break;
				default:
					String comment = commentEditText.getText().toString();
					if (comment.length() > 0) {
						comment = comment.subSequence(0, comment.length() - 1).toString();
						commentEditText.setText(comment);
						commentEditText.setSelection(comment.length());
					}
					// Schedules the next deletion 100 ms later, and only if text remains and
					// isDeleting is still true, so holding delete on a 5-character text clears it
					// in about 0.5 s and the loop stops on empty text.
					commentEditText.postDelayed(new Runnable() {public void run() {if (commentEditText.getText().toString().length() > 0 && isDeleting) {deleteCharHandler.sendEmptyMessageDelayed(0, 0);}}}, 100);// 每0.1秒发一次删除消息
					break;
			}
		}
	};

	private YanTextViewPageItemView.PageCallback yanTextPageCallback = new YanTextViewPageItemView.PageCallback() {
	};

	/**
	 * Appends the emoticon's text to the end of the input, moves the cursor to the end, records
	 * the emoticon in the recent list on disk, and then notifies the optional input callback with
	 * the same text.
	 */
	private YanTextKeyView.OnKeyClickCallback emoticonClickCallback = new YanTextKeyView.OnKeyClickCallback() {

		@Override
		public void onClick(Emoticon emoticon) {
			String text = commentEditText.getText().toString() + emoticon.getValue();
			commentEditText.setText(text);
			commentEditText.setSelection(text.length());
			saveRecentEmoticon(emoticon);
			if (yanTextInputCallBack != null) {
				yanTextInputCallBack.onEmoticonInput(emoticon.getValue());
			}
		}
	};

	/**
	 * type 0 selects an emoticon category, type 1 selects a downloaded expression package, and
	 * type 2 opens the expression store; any other value is ignored.
	 */
	private PictureYantextNaviItemView.OnSelectCallback naviSelectCallback = new PictureYantextNaviItemView.OnSelectCallback() {

		@Override
		public void onSelect(int type, EmoticonData emoticonData, LZExpressionData expressionData) {
			switch (type) {
				case 0:
					// Emoticon pages use the pressed colour and a 1dp gap above the dots, while
					// expression pages use white and no gap, so switching categories restyles the
					// pager each time.
					viewPager.setBackgroundColor(getResources().getColor(R.color.press_color));
					setDotGroupMarginTop((int) (1 * Define.density + 0.5f));

					selectedEmoticonData = emoticonData;
					showEmoticonPages(selectedEmoticonData);	
					
					// Clears the select state of every navigation item; only
					// PictureYantextNaviItemView children are touched, which skips the divider
					// views.
					if (naviContent != null && naviContent.getChildCount() > 0) {
						for (int i = 0; i < naviContent.getChildCount(); i++) {
							View view = naviContent.getChildAt(i);
							if (view instanceof PictureYantextNaviItemView) {
								((PictureYantextNaviItemView) view).setSelectState(false);
							}
						}
					}
					break;
				case 1:
					viewPager.setBackgroundColor(getResources().getColor(R.color.white));
					setDotGroupMarginTop(0);

					selectedExpressionData = expressionData;
					showExpressionPages(selectedExpressionData);

					if (naviContent != null && naviContent.getChildCount() > 0) {
						for (int i = 0; i < naviContent.getChildCount(); i++) {
							View view = naviContent.getChildAt(i);
							if (view instanceof PictureYantextNaviItemView) {
								((PictureYantextNaviItemView) view).setSelectState(false);
							}
						}
					}

					break;
				case 2:
					ActionRouter.openExpressionStore(context);
					break;
				default:
					break;
			}

		}
	};

	public CommentBoxView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
        // The layout is inflated without a parent and then added with MATCH_PARENT width and
        // WRAP_CONTENT height, so those layout params replace any the XML root declares.
        View view = LayoutInflater.from(context).inflate(R.layout.comment_box_view, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		addView(view, layoutParams);
        initViews();
	}

	private void initViews() {
		dotGroupLayout = (LinearLayout) findViewById(R.id.ll_dot_group);

		wholeNaviContent = (LinearLayout) findViewById(R.id.ll_whole_navi_content);
		wholeNaviContent.setVisibility(View.GONE);

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// The page listener relies on dotLayout holding exactly one dot per page, which both
		// showEmoticonPages and showExpressionPages keep true; a dot count lower than the page
		// count would make getChildAt return null here.
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				Log.i("onPageSelected", String.valueOf(arg0));
				resetDots();
				ImageView imageView = (ImageView) dotLayout.getChildAt(arg0);
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.dark_grey_dot));
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		emoticonPageAdapter = new EmoticonPageAdapter();
		viewPager.setAdapter(emoticonPageAdapter);

		takePhotoLayout = (LinearLayout) findViewById(R.id.ll_take_photo);
		selectPhotoLayout = (LinearLayout) findViewById(R.id.ll_select_photo);
		selectSendContentLayout = (LinearLayout) findViewById(R.id.ll_select_send_content);
		takePhotoIcon = (ImageView) findViewById(R.id.iv_take_photo);
		selectPhotoIcon = (ImageView) findViewById(R.id.iv_select_photo);

		wholeEditTextBar = (LinearLayout) findViewById(R.id.ll_whole_edittext_bar);

		yanTextIcon = (ImageView) findViewById(R.id.iv_yan_text);
		yanTextLayout = (LinearLayout) findViewById(R.id.ll_yan_text);

		progressDialog = new LZProgressDialog(context, R.string.commenting);

		naviContent = (LinearLayout) findViewById(R.id.ll_navi_content);
		dotLayout = (LinearLayout) findViewById(R.id.ll_dot);
		LayoutParams params = (LayoutParams) yanTextLayout.getLayoutParams();
		// Both bottom panels take half the screen height minus the bottom bar; on a 1920-pixel
		// screen at density 3 that is 960 - 126 = 834 pixels, so the panels and the keyboard area
		// line up.
		params.height = UIHelper.getScreenHeightPix(getContext()) / 2 - bottomBarHeight;
		yanTextLayout.setLayoutParams(params);

		LayoutParams selectSendContentParams = (LayoutParams) selectSendContentLayout.getLayoutParams();
		selectSendContentParams.height = UIHelper.getScreenHeightPix(getContext()) / 2 - bottomBarHeight;
		selectSendContentLayout.setLayoutParams(selectSendContentParams);

		// Touching this view hides the keyboard and consumes the event, so the touch does not
		// reach views underneath it.
		findViewById(R.id.view).setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				return true;
			}
		});

		commentEditText = (EditText) findViewById(R.id.et_comment);
		atOrSelectContentView = (ImageView) findViewById(R.id.iv_at_or_select_content);
		sendView = (ImageView) findViewById(R.id.iv_send);

		// Toggles between the emoticon panel and the keyboard. Opening the panel hides the
		// keyboard and loads the navigation strip. Closing the panel restores the smile icon and
		// shows the keyboard again.
		yanTextIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				yanTextShown = !yanTextShown;
				if (yanTextShown) {
					hideKeyboard();

					// The panel appears 200 ms after hideKeyboard has been requested, so the
					// keyboard starts to go before the panel takes its space. It also closes the
					// picture panel and builds the navigation strip on first use.
					yanTextIcon.postDelayed(new Runnable() {
						public void run() {
							yanTextIcon.setImageResource(R.drawable.smile_face);
							yanTextLayout.setVisibility(View.VISIBLE);
							hideSelectSendContent();		//隐藏发送图片面板
							loadDefaultEmoticon();
							if (keyboardCallback != null) {
								keyboardCallback.onKeyboardStateChanged(false);
							}
						}
					}, 200);

				} else {
					yanTextIcon.setImageResource(R.drawable.comment_smile);
					yanTextLayout.setVisibility(View.GONE);
					showKeyboard();
					if (keyboardCallback != null) {
						keyboardCallback.onKeyboardStateChanged(false);
					}
				}
			}
		});

		//艾特或发送内容
		atOrSelectContentView.setOnClickListener(new OnClickListener() {
			// Always hides the keyboard and closes the emoticon panel first, so the picture picker
			// or the mention action starts with neither of them covering the screen.
			@Override
			public void onClick(View v) {
				hideKeyboard();

				if (yanTextShown) {
					yanTextShown = !yanTextShown;
					yanTextIcon.setImageResource(R.drawable.comment_smile);
					yanTextLayout.setVisibility(View.GONE);
				}

				switch (sendMode) {
					case 3:		//点对点聊天
					case 4:		//发送
						if (keyboardCallback != null) {
							keyboardCallback.onKeyboardStateChanged(false);

						}
						// Registers the current IM activity with the application before leaving it
						// for the picker; this uses the same request code, 20001, as the album
						// button below, so both results come back under one code.
						if (context instanceof IMActivity) ErCiYuanApp.getInstance().setCurrentIMActivity((IMActivity) context);
						if (context instanceof Activity) ActionRouter.selectPictures((Activity) context,9, true, 20001);

						break;
					default:
						//at某人
						if (atPeopleListener != null) {
							atPeopleListener.onAtPeople();
						}
				}
			}
		});

		//选择照片
		selectPhotoLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (context instanceof IMActivity) ErCiYuanApp.getInstance().setCurrentIMActivity((IMActivity) context);
				// Opens the album screen straight into the all-pictures view; the result comes
				// back to the hosting activity only when context is an Activity, and otherwise
				// nothing is started.
				Intent intent = new Intent(context, IMAlbumActivity.class);
				intent.putExtra("isNeedGoToAllPictureDirect", true); // 是否直接进入所有照片页面
				if (context instanceof Activity) ((Activity) context).startActivityForResult(intent, 20001);
			}
		});

		//拍照
		takePhotoLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, TakePhotoActivity.class);
				// Starts the camera screen with type 0 and request code 20002; when context is not
				// an Activity the intent is built but never started.
				intent.putExtra("type", 0);
				if (context instanceof Activity) ((Activity) context).startActivityForResult(intent, 20002);
			}
		});

		sendView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// For comments, blank input shows a tip, input that CheckIsRepeatUtil reports as a
				// repeat shows a warning, and anything else shows the progress dialog and starts
				// submitComment. For chat, non-blank text is sent at once. Other modes do nothing.
				switch (sendMode) {
					case 2:
						if (TextUtils.isEmpty(commentEditText.getText().toString().trim())) {
							UIHelper.ToastBadMessage(R.string.no_comment_tip);
						}
						else {
							if (CheckIsRepeatUtil.isCommentRepeat(commentEditText.getText().toString())) {		//重复
								hideKeyboard();
								UIHelper.ToastBadMessage(R.string.content_repeat);
							}
							else {	//不重复可发
								hideKeyboard();
								progressDialog.show();
								submitComment();
							}
						}
						break;
					case 3:			//聊天
					case 4:
						if (TextUtils.isEmpty(commentEditText.getText().toString().trim())) {
							UIHelper.ToastBadMessage(R.string.no_content_tip);
						} else {
							sendMessage();
						}
						break;
				}
			}
		});

		commentEditText.setOnEditorActionListener(new OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Handles only the keyboard's send action, with the same checks as the send button
				// except that blank input is ignored without a tip; returning true consumes the
				// action, and modes other than 2, 3 and 4 return false so the default handling
				// runs.
				if (actionId == EditorInfo.IME_ACTION_SEND)
				{
					switch (sendMode) {
						case 2:
							if (!TextUtils.isEmpty(commentEditText.getText().toString().trim())) {
								hideKeyboard();
								if (CheckIsRepeatUtil.isCommentRepeat(commentEditText.getText().toString())) {		//重复
									UIHelper.ToastBadMessage(R.string.content_repeat);
								}
								else {
									progressDialog.show();
									submitComment();
								}
							}
							break;
						case 3:
						case 4:
							if (!TextUtils.isEmpty(commentEditText.getText().toString().trim())) {
								sendMessage();
							}
							break;
						default:
							return false;
					}
					return true;
				}
				else {
					return false;
				}
			}
		});

		// Touching the input closes the emoticon panel and, in chat modes, the picture panel, then
		// reports true to the keyboard callback; returning false lets the EditText still take
		// focus and move its cursor.
		commentEditText.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				yanTextIcon.setImageResource(R.drawable.comment_smile);
				yanTextLayout.setVisibility(View.GONE);
				yanTextShown = false;
				if (sendMode == 3 || sendMode == 4) {
					hideSelectSendContent();
				}
				if (keyboardCallback != null) {
					keyboardCallback.onKeyboardStateChanged(true);
				}

				return false;
			}
		});

	}

	/**
	 * 这个View被附着到窗口后. 程序员可以安全地读取草稿了.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		String draftContent = null;
		// The group id wins over the receiver id as the draft key, and the draft is applied only
		// when it is non-empty, so an existing empty draft leaves the current text untouched.
		if (groupChatId != 0) {
			draftContent = DraftUtil.INSTANCE.getDraft(String.valueOf(groupChatId));
		} else if (receiverUser != null && receiverUser.getId() != 0) {
			draftContent = DraftUtil.INSTANCE.getDraft(String.valueOf(receiverUser.getId()));
		}
		if (StringUtil.noEmpty(draftContent) && commentEditText != null) {
			commentEditText.setText(draftContent);
			commentEditText.setSelection(draftContent.length());
		}
	}

	/**
	 * 这个View从父窗口中移除. 程序员可以安全地保存草稿.
	 */
	@Override
	protected void onDetachedFromWindow() {
		// Saves the trimmed text under the same key choice as onAttachedToWindow; the text is
		// passed even when empty, and nothing is saved when neither a group id nor a receiver id
		// is set.
		String currentContent = commentEditText.getText().toString().trim();
		if (groupChatId != 0) {
			DraftUtil.INSTANCE.putDraft(String.valueOf(groupChatId), currentContent);
		} else if (receiverUser != null && receiverUser.getId() != 0) {
			DraftUtil.INSTANCE.putDraft(String.valueOf(receiverUser.getId()), currentContent);
		}
		super.onDetachedFromWindow();
	}

	private void loadDefaultEmoticon() {
		// The default emoticon set is parsed once and then kept in defaultEmoticonData for later
		// openings and for reloadNavi.
		if (defaultEmoticonData == null) {
			defaultEmoticonData = StringUtil.getEmoticonDataFromYanTextTxt(context);
		}
		buildNavi(defaultEmoticonData);
	}

	private void buildNavi(EmoticonData emoticonData) {
		// Builds the strip only while naviContent is empty, so opening the panel again reuses the
		// existing items; reloadNavi empties it to force a rebuild. The strip height is width /
		// 100 * 15 in integer steps: 1080 pixels gives 10 * 15 = 150.
		if (naviContent.getChildCount() <= 0) {
			android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) wholeNaviContent.getLayoutParams();
			params.height = UIHelper.getScreenWidthPix(context) / 100 * 15;
			if (!naviHeaderAdded) {
				PictureYantextNaviItemView itemView = new PictureYantextNaviItemView(context);
				itemView.setAsNaviHeader();
				itemView.setOnSelectCallback(naviSelectCallback);
				wholeNaviContent.addView(itemView, 0);
				naviHeaderAdded = true;
			}

			PictureYantextNaviItemView itemView = new PictureYantextNaviItemView(context);
			itemView.setYanText(emoticonData);
			itemView.setOnSelectCallback(naviSelectCallback);
			naviContent.addView(itemView);
			// Runs the first item's click handling, as a tap would, so the default emoticon
			// category ends up as the starting selection.
			itemView.performClick();


			LZExpressionBigData data = NewsManager.getInstance().getExpressionBigData();
			if (data != null && data.getExpressions() != null) {
				// Each expression package is preceded by a divider and the last one is also
				// followed by one; two packages give emoticon, divider, package, divider, package,
				// divider.
				for (int i = 0;i < data.getExpressions().size();i++) {
					addNaviDivider();
					PictureYantextNaviItemView expressionItemView = new PictureYantextNaviItemView(context);
					expressionItemView.setExpression(data.getExpressions().get(i).getThumbnailUrl(), data.getExpressions().get(i));
					expressionItemView.setOnSelectCallback(naviSelectCallback);
					naviContent.addView(expressionItemView);

					if (i == data.getExpressions().size() - 1) addNaviDivider();
				}
			}
		}
	}

	private void showEmoticonPages(EmoticonData emoticonData) {
		dotLayout.removeAllViews();
		pageViews.clear();
		emoticonPageAdapter.notifyDataSetChanged();
		// The category named 最近 is swapped for the recently used emoticons, reloaded from disk
		// each time it is shown.
		if(emoticonData.getName().equals("最近")){
			RecentlyEmoticonDataSource data = RecentlyEmoticonDataSource.getInstance();
			data.loadCacheFromDisk();
			emoticonData = data.getRecentlyEmoticonData();
		}
		// The loop below reassigns emoticonData to what each page leaves over, so it works on a
		// clone instead of on the instance held by the navigation item or defaultEmoticonData.
		emoticonData = emoticonData.clone();
		int index = 0;
		// Each fillEmoticons call fills one page and returns the data still to be placed; the loop
		// adds one page and one dot per pass until nothing is left, so an empty category gives no
		// pages and no dots.
		while (emoticonData.getEmoticons().size() > 0) {
			YanTextViewPageItemView page = new YanTextViewPageItemView(context);
			emoticonData = page.fillEmoticons(emoticonData, emoticonClickCallback, yanTextPageCallback);
			pageViews.add(page);
			// add dots
			ImageView dot = new ImageView(context);
			if (index == 0) {
				dot.setImageDrawable(getResources().getDrawable(R.drawable.dark_grey_dot));
			} else {
				dot.setImageDrawable(getResources().getDrawable(R.drawable.light_grey_dot));
			}

			// Dots are 6dp squares truncated to whole pixels with 7-pixel side margins; only the
			// first dot starts dark, to match the pager opening at page 0.
			LayoutParams params = new LayoutParams((int)(6 * Define.density), (int)(6 * Define.density));
			params.leftMargin = 7;
			params.rightMargin = 7;
			dotLayout.addView(dot, params);
			index++;
		}
		
		// A fresh adapter is set so the pager discards its old pages and starts again at page 0
		// with the rebuilt pageViews.
		emoticonPageAdapter = null;
		emoticonPageAdapter = new EmoticonPageAdapter();
		viewPager.setAdapter(emoticonPageAdapter);
	}

	private void showExpressionPages(LZExpressionData expressionData) {
		dotLayout.removeAllViews();
		// Uses the same ceil(size / 8f) formula as ExpressionAdapter.getPageCount, so there is one
		// dot per page; for example, 19 expressions give 3 dots and 3 pages.
		int dotCount = (int) Math.ceil(expressionData.getExpressions().size() / 8f);
		for (int i = 0;i < dotCount;i++) {
			ImageView dot = new ImageView(context);
			if (i == 0) {
				dot.setImageDrawable(getResources().getDrawable(R.drawable.dark_grey_dot));
			} else {
				dot.setImageDrawable(getResources().getDrawable(R.drawable.light_grey_dot));
			}

			LayoutParams params = new LayoutParams((int)(6 * Define.density), (int)(6 * Define.density));
			params.leftMargin = 7;
			params.rightMargin = 7;
			dotLayout.addView(dot, params);
		}
		expressionAdapter = new ExpressionAdapter(expressionData);
		viewPager.setAdapter(expressionAdapter);
	}

	/**
	 * Builds every page eagerly in its constructor, each holding up to 8 expressions, and then
	 * only adds or removes those prebuilt views as the pager asks.
	 */
	public class ExpressionAdapter extends PagerAdapter {
		List<MemoItemView> memoItemViews = new ArrayList<>();
		LZExpressionData expressionData;

		public ExpressionAdapter(LZExpressionData data) {
			this.expressionData = data;
			int count = getPageCount();
			for (int i = 0;i < count;i++) {
				// Page i covers indices i*8 to i*8+7, clamped to the last index; with 19
				// expressions, page 2 covers 16 to 18.
				int endIndex = i * 8 + 7;
				endIndex = endIndex > expressionData.getExpressions().size() - 1 ? expressionData.getExpressions().size() - 1 : endIndex;
				List<String> urls = new ArrayList<>();
				List<LZExpression> expressions = new ArrayList<>();
				for (int j = i * 8;j <= endIndex;j++) {
					String filePath = DownloadMemoZipUtil.getExpressionUnzipFolderPath(data) + "/" + data.getPackageId() + "/" + expressionData.getExpressions().get(j).getFilename();
					if (new File(filePath).exists()) {
						urls.add("file://" + filePath);
					} else {
						urls.add(expressionData.getExpressions().get(j).getUrl());
					}
					// Stamps each expression with its package id before handing it to the page, so
					// a selection callback receives an expression that knows its package.
					expressionData.getExpressions().get(j).setPackageId(expressionData.getPackageId());
					expressions.add(expressionData.getExpressions().get(j));
				}
				MemoItemView itemView = new MemoItemView(context, urls, false, 1);
				// Gives the page the panel height minus the dot row, a rounded 2dp gap and the
				// navigation strip. These are measured heights, so before the first layout pass
				// they are 0.
				itemView.setWholeExpressionLayoutHeight(yanTextLayout.getHeight() - (int)(dotLayout.getHeight() + 2 * Define.density + 0.5f) - wholeNaviContent.getHeight());
				itemView.setSelectExpressionCallback(selectExpressionCallback);
				itemView.setExpressions(expressions);
				memoItemViews.add(itemView);
			}
		}

		@Override
		public int getCount() {
			return getPageCount();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(memoItemViews.get(arg1));
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(memoItemViews.get(arg1));
			return memoItemViews.get(arg1);
		}

		/**
		 * Rounds up, so a partial last page still counts and 8 expressions give exactly 1 page,
		 * while 0 expressions give 0.
		 */
		private int getPageCount() {
			return (int) Math.ceil(expressionData.getExpressions().size() / 8f);
		}
	}

	/**
	 * Pages come straight from the shared pageViews list, which showEmoticonPages rebuilds before
	 * it installs a new instance of this adapter.
	 */
	private class EmoticonPageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			// pageViews may already have been cleared when the pager destroys its old pages, so
			// out-of-range positions are skipped instead of throwing.
			if(pageViews != null && arg1 < pageViews.size()){
				((ViewPager) arg0).removeView(pageViews.get(arg1));
			}
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(pageViews.get(arg1));
			return pageViews.get(arg1);
		}

	}

	/**
	 * Sets every dot to light grey; onPageSelected then darkens only the selected one.
	 */
	private void resetDots() {
		for (int i = 0;i < dotLayout.getChildCount();i++) {
			ImageView imageView = (ImageView) dotLayout.getChildAt(i);
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.light_grey_dot));
		}
	}

	private void addNaviDivider() {
		View divider = new View(context);
		divider.setBackgroundColor(getResources().getColor(R.color.setting_divider));
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		params.width = 1;
		naviContent.addView(divider, params);
	}

	/**
	 * Loads the recent list from disk, adds the emoticon and writes the list back on every tap, so
	 * the recent category stays current across instances.
	 */
	private void saveRecentEmoticon(Emoticon emoticon){
		RecentlyEmoticonDataSource data = RecentlyEmoticonDataSource.getInstance();
		data.loadCacheFromDisk();
		data.addEmoticon(emoticon);
		data.saveCacheToDisk();
	}

    /**
     * Routes every control to one listener, replacing the ones set in initViews. TYPE_NULL stops
     * the input from raising a keyboard, and removing the touch listener stops the panel-hiding
     * logic from running.
     */
    public void setVisitorClickListener(OnClickListener onClickListener)
    {
        if (yanTextIcon != null)
        {
            yanTextIcon.setOnClickListener(onClickListener);
        }

        if (atOrSelectContentView != null)
        {
            atOrSelectContentView.setOnClickListener(onClickListener);
        }

        if (sendView != null)
        {
            sendView.setOnClickListener(onClickListener);
        }

        if (commentEditText != null)
        {
            commentEditText.setInputType(InputType.TYPE_NULL);
            commentEditText.setOnClickListener(onClickListener);
            commentEditText.setOnTouchListener(null);
        }
    }


	//设置小点与导航布局的上边距
	public void setDotGroupMarginTop(int top) {
		LayoutParams layoutParams = (LayoutParams) dotGroupLayout.getLayoutParams();
		layoutParams.topMargin = top;
		dotGroupLayout.setLayoutParams(layoutParams);
	}

	/**
	 * A hint is set only when replying to a comment, and in that case comment must be non-null
	 * with a user; postComment checks newsId before replyCommentId, so when both are positive the
	 * news comment is the one posted.
	 */
	public void setReplyTarget(long newsId, long replyCommentId,LZComment comment) {
		this.newsId = newsId;
		this.replyCommentId = replyCommentId;
		//是回复一条评论
		if (replyCommentId > 0)
		{
			commentEditText.setHint("回复  " + comment.getUser().getNickName() + ":");
		}
	}


	//提交评论
	private void submitComment() {
		// When a picture is pending it is uploaded first and the comment is posted only on
		// success; on failure the dialog is dismissed and nothing is posted.
		if (pictureUri != null) {
			AvatarUploader helper = new AvatarUploader(this.context, pictureUri);
			helper.upload(new AvatarUploader.CoverUploadCallback() {
				@Override
				public void onProgress(double finished, double total) {
				}

				@Override
				public void onError(ErrorData error) {
					progressDialog.dismiss();
					LZToast.makeText(context, getResources().getString(R.string.comment_fail), Toast.LENGTH_SHORT).show();
					Logger.getInstance().logError(error);
				}

				@Override
				public void onSuccess(String serverPath) {
					uploadedPictureUrl = serverPath;
					postComment();
				}
			});
		} else {
			postComment();
		}
	}

	//发送消息
	private void sendMessage() {
		String contentBody = commentEditText.getText().toString();
		// Builds a text message stamped in seconds since the epoch and marked as already read.
		final LZMessage message = new LZMessage();
		message.setContentType(0);  	//文字
		message.setContentBody(contentBody);
		message.setMessageType(0);
		message.setReaded(true);
		message.setTime(System.currentTimeMillis() / 1000);
		switch (sendMode) {
			case 3:
				// Mode 3 needs receiverUser to be set, and mode 4 sends to 0 with the group id;
				// other modes send the message without a recipient.
				message.setTo(receiverUser.getId());
				message.setChatUserId(receiverUser.getId());
				break;
			case 4:			//群聊
				message.setTo(0);
				message.setGroup(groupChatId);
				break;
		}
		
		((BaseActivity)context).runOnUiThread(new Runnable() {
			public void run() {
				commentEditText.setText("");
			}
		});
		
		// The caller is told about the message before IMManager sends it, and the inner callback
		// forwards only onChatCallback, so progress and send-result events go no further than
		// IMManager.
		if (chatCallBack != null) {
			chatCallBack.onSendCallback(message);
		}

		IMManager.getInstance().sendMessage(message, new ChatCallBack() {

			@Override
			public void onSendResult(boolean isSucess, LZMessage message, String result) {

			}

			@Override
			public void onSendProgress(LZMessage message, double progress) {

			}

			@Override
			public void onSendCallback(LZMessage message) {
				
			}

			@Override
			public void onChatCallback(boolean isSucess, LZMessage message) {
				if (chatCallBack != null) {
					chatCallBack.onChatCallback(isSucess, message);
				}
			}
		});
	}
	
	//在线发送评论
	private void postComment() {
		String content = commentEditText.getText().toString();
		// Comments longer than 400 characters are refused on the client side, so 401 characters
		// shows the limit toast and closes the progress dialog without a request.
		if (content.length() > 400) {
			UIHelper.ToastBadMessage(R.string.toast_max_character_count);
			if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
		} else {
			ResponseCallback callback = new ResponseCallback() {
				@Override
				public void onResponse(Object data) {
					onCommentSuccess((LZComment) data);
				}

				@Override
				public void onErrorResponse(ErrorData error) {
					progressDialog.dismiss();
					// Shows the message for the first server error code if there is one, otherwise
					// a generic failure toast; in both cases the error is logged.
					if (null != error && null != error.getErrors() && error.getErrors().size() > 0) {
						UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage(error.getErrors().get(0)));
					} else {
						LZToast.makeText(context, getResources().getString(R.string.comment_fail), Toast.LENGTH_SHORT).show();
					}
					Logger.getInstance().logError(error);
				}
			};

			//是评论新闻
			if (newsId > 0)
			{
				// Records a MobclickAgent event, "redraw" when a picture was uploaded and
				// "comment" otherwise; replies to comments record no event.
				if (uploadedPictureUrl == null) {
					MobclickAgent.onEvent(context, "comment");
				} else {
					MobclickAgent.onEvent(context, "redraw");
				}
				CommentManager.getInstance().commentNews(newsId, content, uploadedPictureUrl, null, callback);
			}
			//是回复一条评论
			else if (replyCommentId > 0)
			{
				CommentManager.getInstance().replyComment(replyCommentId, content, uploadedPictureUrl, callback);
			}
			else
			{
				// With no news and no comment target, the dialog is closed and nothing is sent.
				progressDialog.dismiss();
			}

		}
	}

	/**
	 * Closes the dialog, shows a success toast, notifies the comment callback and then clears the
	 * input, so the callback still sees the old text if it reads it.
	 */
	private void onCommentSuccess(final LZComment comment) {
		progressDialog.dismiss();
		LZToast.makeText(context, getResources().getString(R.string.comment_success), Toast.LENGTH_SHORT).show();
		if (commentCallback != null) {
			commentCallback.onCommentPosted(comment);
		}
		commentEditText.setText("");
	}


	/**
	 * Returns the box to a new-post state; the hint is reset here because setReplyTarget only
	 * changes it when replying.
	 */
	public void reset() {
		pictureUri = null;
		uploadedPictureUrl = null;
		newsId = -1;
		replyCommentId = -1;
		commentEditText.setText("");
		commentEditText.setHint(getResources().getString(R.string.to_create_post));
	}


	//使回复框获取焦点
	public void requestCommentFocus()
	{
		commentEditText.requestFocus();
	}

	// 改变键盘可见性
	public void toggleKeyboard() {
		// In the news detail screen the keyboard toggles only when dismissCommentBox returns
		// false, and the input then takes focus; in other screens the keyboard toggles without a
		// focus request.
		if (context instanceof NewsDetailActivity)
		{
			boolean isDismiss = ((NewsDetailActivity) context).dismissCommentBox();
			if (!isDismiss)
			{
				InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				im.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
				requestCommentFocus();
			}
		}
		else
		{
			InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			im.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);

		}
	}

	/**
	 * 显示键盘
	 */
	private void showKeyboard()
	{
		InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.showSoftInput(commentEditText, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * 隐藏键盘
	 */
	public void hideKeyboard() {
		InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
	}

	public void reloadNavi() {
		if (naviContent != null) {
			naviContent.removeAllViews();
			loadDefaultEmoticon();
		}
	}
	
	/**
	 * 切换表情输入键盘的可见性
	 */
	public boolean toggleYanText() {
		// performClick runs the icon's listener at once, so the flag returned here already holds
		// the new state even though the panel itself appears 200 ms later.
		yanTextIcon.performClick();
		return yanTextShown;
	}
	
	public boolean isYanTextShown() {
		return yanTextShown;
	}
	
	/**
	 * Unlike the icon toggle, this does not notify the keyboard callback and does not show the
	 * keyboard.
	 */
	public void hideYanText() {
		yanTextShown = false;
		yanTextIcon.setImageResource(R.drawable.comment_smile);
		yanTextLayout.setVisibility(View.GONE);
	}

	public void hideSelectSendContent() {
		// In chat modes the left icon goes back to the picture icon before the picture panel is
		// hidden; in other modes only the panel is hidden.
		switch (sendMode) {
			case 3:
			case 4:
				setSendPictureIcon();
				break;
		}
		selectSendContentLayout.setVisibility(View.GONE);
	}

    public void setAtPeopleOrSendContentImageViewVisibility(int visibility)
    {
        atOrSelectContentView.setVisibility(visibility);
    }

    //设置输入表情的回调接口
    public void setOnYanTextInputCallBack(YanTextInputCallBack yanTextInputCallBack) {
        this.yanTextInputCallBack = yanTextInputCallBack;
        }

    public void setSendMode(int sendMode) {
        this.sendMode = sendMode;
        switch (sendMode) {
            case 3:
                // Chat modes clear the hint and switch the left icon from the mention action to
                // picture sending; other modes leave both unchanged.
                commentEditText.setHint("");
                setSendPictureIcon();
                break;
            case 4:
                commentEditText.setHint("");
                setSendPictureIcon();
                break;
        }
    }

	private void setSendPictureIcon() {
		atOrSelectContentView.setImageResource(R.drawable.commentbox_send_picture);
		LayoutParams layoutParams2 = (LayoutParams) atOrSelectContentView.getLayoutParams();
		// The picture icon is sized 25dp by 19dp, rounded to nearest; at density 2 that is 50 by
		// 38 pixels.
		layoutParams2.width = (int) (25 * Define.density + 0.5f);
		layoutParams2.height = (int) (19 * Define.density + 0.5f);
		atOrSelectContentView.setLayoutParams(layoutParams2);
	}

	public long getGroupChatId() {
		return groupChatId;
	}
	
	public void setGroupChatId(long groupChatId) {
		this.groupChatId = groupChatId;
	}
	
	public void setWholeNaviContentLinearLayoutVisibility(int visibility) {
		wholeNaviContent.setVisibility(visibility);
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

	public void setReceiverUser(LZUser receiverUser) {
		this.receiverUser = receiverUser;
	}

	public KeyboardShowOrHideCallback getKeyboardShowOrHideCallback() {
		return keyboardCallback;
	}

	public void setKeyboardShowOrHideCallback(KeyboardShowOrHideCallback keyboardShowOrHideCallback) {
		this.keyboardCallback = keyboardShowOrHideCallback;
	}

	public MemoItemView.SelectExpressionCallback getSelectExpressionCallback() {
		return selectExpressionCallback;
	}

	public void setSelectExpressionCallback(MemoItemView.SelectExpressionCallback selectExpressionCallback) {
		this.selectExpressionCallback = selectExpressionCallback;
	}

	public AtPeopleListener getAtPeopleListener() {
		return atPeopleListener;
	}

	public void setAtPeopleListener(AtPeopleListener atPeopleListener) {
		this.atPeopleListener = atPeopleListener;
	}
	public void setCallback(CommentCallback callback)
	{
		this.commentCallback = callback;
	}

    public EditText getCommentEdittext(){
        return commentEditText;
    }

    /**
     * Replaces the reference every method here uses, but the listeners set in initViews stay on
     * the original EditText.
     */
    public void setCommentEditText(EditText commentEditText) {
        this.commentEditText = commentEditText;
    }

	/**
	 * Hides or shows only the editing toolbar; the emoticon and picture panels keep their own
	 * visibility.
	 */
	public void setWholeEdittextBarVisible(int visible) {
		wholeEditTextBar.setVisibility(visible);
	}
}
