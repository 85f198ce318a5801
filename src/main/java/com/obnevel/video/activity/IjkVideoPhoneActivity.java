/*
 * Plays a live stream for a viewer and wraps it with chat, gifts, a watcher strip and moderation
 * tools. onCreate wires views, a connectivity receiver and RongIM, then initData reads the
 * LiveUser extra. A logged-in viewer (userPid > 0) goes through sdkLogin and applyUserInfo before
 * the room is requested; an anonymous viewer requests the room at once, and applyWatchLive then
 * decides whether to play, wait for mobile-data consent, show a ban or leave. Server calls run on
 * new Threads and hand results to mainHandler, and many fields are shared between those threads
 * and the UI thread.
 */
package com.obnevel.video.activity;


import com.melrerex.base.manager.BaseManager.OperationCallback;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obnevel.video.R;
import com.obnevel.video.common.ApiConstants;
import com.obnevel.video.common.LiveUser;
import com.obnevel.video.common.MessageListener;
import com.obnevel.video.adapter.ChatMessageAdapter2;
import com.obnevel.video.adapter.ContributionAdapter;
import com.obnevel.video.adapter.GiftGridAdapter;
import com.obnevel.video.adapter.GiftPagerAdapter;
import com.obnevel.video.adapter.WatcherAdapter;
import com.obnevel.video.net.NetworkUtils;
import com.obnevel.video.rong.ProcessUtils;
import com.obnevel.video.rong.RongChatHelper;
import com.obnevel.video.rong.RongConfig;
import com.obnevel.video.util.AppConstants;
import com.obnevel.video.util.GiftAnimTask;
import com.obnevel.video.util.GiftAnimationManager;
import com.obnevel.video.util.TimeUtils;
import com.obnevel.video.util.ToastUtils;
import com.obnevel.video.util.ViewAnimator;
import com.obnevel.video.dialog.IndexInfoDialog;
import com.obnevel.video.dialog.MobileNetDialog;
import com.obnevel.video.dialog.PhoneMasterStopDialog;
import com.obnevel.video.models.GetWatcherResultModel;
import com.obnevel.video.models.GiftGetModel;
import com.obnevel.video.models.GiftModel;
import com.obnevel.video.models.GiftResultModel;
import com.obnevel.video.models.GoldAndTicketResultModel;
import com.obnevel.video.models.MasterCrediteModel;
import com.obnevel.video.models.MasterCrediteResultModel;
import com.obnevel.video.models.RCMsgModel;
import com.obnevel.video.models.SendGiftResultModel;
import com.obnevel.video.models.UserInfoFollowResultModel;
import com.obnevel.video.models.UserInfoResultModel;
import com.obnevel.video.models.WatchLiveResultModel;
import com.obnevel.video.models.WatchersModel;
import com.obnevel.video.view.CircleImageView;
import com.obnevel.video.view.GiftFrameLayout;
import com.obnevel.video.view.GiftSendModel;
import com.obnevel.video.view.HorizontalListView;
import com.obnevel.video.view.StrokeTextView;
import com.obnevel.video.widget.media.AndroidMediaController;
import com.obnevel.video.widget.media.IjkVideoView;
import com.squareup.picasso.Picasso;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.lang.reflect.Type;
import java.util.ArrayList;

import master.flame.danmaku.controller.IDanmakuView;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * One onClick handles the master avatar, the bottom icons, the chat send button, the contribution
 * cancel button and the manager popup's actions, dispatching by view id.
 */
public class IjkVideoPhoneActivity extends BaseActivity implements View.OnClickListener {

	private AndroidMediaController mediaController;
	private IjkVideoView videoView;

	/*
	 * views on head part
	 */
	private LinearLayout llHead;

	/*
	 * views on chat part
	 */
	private LinearLayout llChat;

	private ProgressBar progressBar;// 等待动画
	private TextView tvWatchNum;
	private TextView tvMasterName;
	private TextView tvForbidPlay;// 包年用户禁播提示
	private TextView tvObnevelId;// 珍珠ID
	private CircleImageView ivMasterHead;// 主播头像
	private HorizontalListView hlvWatchers;// 在线观众
	private WatcherAdapter watcherAdapter;
	private ImageView ivChatBg;// 聊天区背景图

	/**
	 * Taken from the LiveUser extra in initData and sent with the watch start and stop calls, the
	 * watcher list request and the gag checks.
	 */
	private String liveId;// 房间id/频道号

	/**
	 * Filled from the live info in applyWatchLive. Until then the message listener in onResume has
	 * no room to match against. After that, joining, quitting and sending all target this room.
	 */
	private String chatroomId;// 聊天室ID

	private String playUrl;// 播放地址
	private String masterUid;// 主播ID
	private String watchingCount;// 观看人数
	private String masterPhotoKey;// 主播头像key
	private String liveImageKey;// 直播图key
	private String liveChatroomId;// 聊天室ID
	private String liveName;// 直播名
	private String masterName;// 主播名
	/**
	 * Playback in this class, through playVideo and resumeVideoUrl, uses this URL and not playUrl.
	 */
	private String httpPlayUrl;// httpPalyUrl
	private String nickName;// 用户名
	private String level;// 用户等级
	/**
	 * Set from the "uid" of the login data in applyUserInfo, so it stays null for an anonymous
	 * viewer. senderUid copies it and is the value written as "uid" into every outgoing chat and
	 * gift JSON.
	 */
	private String myUid;// 用户ID
	private String senderUid;// 用户ID
	/**
	 * Starts as the LiveUser photo key (null is turned into an empty string), then applyUserInfo
	 * replaces it with the login data's "userPhotoPath". It is used for this viewer's own watcher
	 * entry and is sent as "userPhotoKey" in outgoing messages.
	 */
	private String realPhotoKey = "";// 用户头像地址
	private Button btnSend;// 聊天区发送按钮
	private Button btnCancel;// 贡献榜取消按钮
	private ListView lvConversation;
	private EditText etContent;// 聊天区输入框
	private ChatMessageAdapter2 chatAdapter;

	private RongChatHelper rongHelper;
	private ImageView ivArrow;
	private ImageView ivChat;
	private ImageView ivBadge;
	private ImageView ivGift;
	/*
	 * 聊天底部信息布局
	 */
	private FrameLayout llChatBottom;

	private PopupWindow popupWindow;
	private InputMethodManager inputMethodManager;
	private IDanmakuView danmakuView;// 弹幕容器

	private ImageView ivVideoCover;
	/**
	 * 包年用户禁播标志
	 */
	private boolean isForbiddenPlay = false;
	private LinearLayout llAway;// 主播暂时离开
	private TextView tvUnLogin;
	private GiftFrameLayout giftLayout1, giftLayout2;
	private String gender;// 用户性别
	private String address;// 用户地址
	private String intro;// 用户个人说明
	private String followCount;// 关注数
	private String targetFansNum;// 粉丝数
	private String followState;// 关注状态
	private String city;// 城市
	private MobileNetDialog mobileNetDialog;
	private IndexInfoDialog infoDialog;
	private ViewPager giftViewPager;
	private GiftPagerAdapter giftPagerAdapter;
	private TextView tvPay;
	private TextView tvGiftNum;
	private TextView tvGold;
	private Button btnSendGift;
	private FrameLayout flGift;
	private String obnevelId;// 珍珠ID

	private String title = "";// 群头衔
	private String postName = "";// 群昵称
	private String userPhotoPath = null;// 主播头像地址
	private String liveImagePath = null;// 直播图地址

	String startTime;// 开播时间

	/**
	 * Mirrors the "data" boolean of the gag check; isBlocked is the flag the send button actually
	 * checks.
	 */
	boolean isGagged;
	private boolean isManager = false;// 是否为管理员

	/**
	 * These four describe the user last tapped in the watcher strip or the chat list. The profile
	 * dialog and the manager popup (gag, set or cancel admin) act on them. isTargetManager is set
	 * by checkAdminRole and chooses the admin button label.
	 */
	private String targetUid = null;// 被操作人的id
	private String targetName = null;// 被操作人名字
	private String targetPid = null;// 被操作人珍珠ID
	private boolean isTargetManager = false;// 被操作人是否为管理员

	boolean flyStarted;// 礼物效果启动开关
	/**
	 * Holds the gift models that currently occupy the two gift layouts, so it holds at most two.
	 * queueGift decides by its size whether to start, merge or defer a gift, and each GiftAnimTask
	 * is bound to it.
	 */
	ArrayList<GiftSendModel> giftQueue;
	private boolean isFlyingLtoR;// 礼物飞入方向
	private int flyState;// 礼物动画播放状态
	private int giftSeed;
	private final int giftMax;
	/**
	 * Set by applyWatchLive when the room starts on mobile data. While true, the network receiver
	 * does not pause playback or show the mobile dialog. The dialog's continue button checks it to
	 * choose between a first start through resumeLive and a plain stream reload.
	 */
	private boolean isMobileConfirmed = false;

	/**
	 * Comes from the "user" extra and is replaced when the login screen returns. Besides the
	 * profile fields, it supplies the recharge and login activity classes that are opened from the
	 * gift and login dialogs.
	 */
	LiveUser liveUser;
	/**
	 * A value above zero marks a logged-in viewer everywhere in this class: it picks sdkLogin over
	 * anonymous watching, permits chat and gifts, and sends myUid rather than null to start and
	 * stop watch.
	 */
	private int userPid = 0;
	private String phone = null;
	private int userSex = 0;
	/**
	 * Cleared after a login returns through onActivityResult, so the resumeLive that follows the
	 * second applyWatchLive connects chat but does not call playVideo again.
	 */
	private boolean shouldPlay = true;
	String ryToken;
	JSONObject userDataJson;

	/**
	 * These four are joined with commas into the "p" value of each chat message; with the defaults
	 * the result is "0,0,,21827301".
	 */
	String msgPosX = "0";
	String msgPosY = "0";
	String msgStyle = "";
	String msgChannel = "21827301";
	Context context = this;

	/**
	 * Sets up the gift animation state. giftQueue has to exist before the first incoming or sent
	 * gift reaches queueGift.
	 */
	public IjkVideoPhoneActivity() {
		giftQueue = new ArrayList<GiftSendModel>();
		giftMax = 30;
		giftSeed = 0;
		flyStarted = false;
		isFlyingLtoR = false;
		flyState = 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initViews has to run before the receiver is registered and before initData, because both
		// touch views such as progressBar, videoView and tvUnLogin. initData only starts
		// background work, so the listeners wired after it are in place before any result is
		// posted back.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userplayer_view);
		setAttachedActivity(this);
		initViews();
		registerNetworkReceiver();
		initRongCloud();
		initData();
		initListeners();
		Log.e("IjkVideoPhoneActivity", "IjkVideoPhoneActivity");
	}

	private void initRongCloud() {
		Log.e(AppConstants.logTag, sessionActive + "---");
		Log.e(AppConstants.logTag, "V1.2----versionCode");
		// sessionActive comes from the base activity. RongIM and RongConfig are initialised only
		// when the current process name equals the package name, so no other process of the app
		// runs this setup.
		if (sessionActive) {
			if (getApplicationInfo().packageName.equals(ProcessUtils.getProcessName(getApplicationContext()))) {
				RongIM.init(this);
				RongConfig.init(this);
			}
		}
	}

	/*************************************** 初始化播放 ************************************************/
	private void playVideo(String url) {
		// A new hidden controller is made on every call. The native libraries are loaded once, and
		// profiling begins here; isProfiling tells stopVideoPlayback and onDestroy to end it.
		mediaController = new AndroidMediaController(this);
		mediaController.setVisibility(View.INVISIBLE);
		IjkMediaPlayer.loadLibrariesOnce(null);
		IjkMediaPlayer.native_profileBegin("libijkplayer.so");
		isProfiling = true;
		videoView.setMediaController(mediaController);
		Uri uri = Uri.parse(url);
		videoView.setVideoURI(uri);
		videoView.start();
	}

	private void initViews() {
		/*** views on video part ***/
		giftLayout1 = (GiftFrameLayout) findViewById(R.id.gift_layout1);// 礼物层
		giftLayout2 = (GiftFrameLayout) findViewById(R.id.gift_layout2);// 礼物层
		videoView = (IjkVideoView) findViewById(R.id.video_view);
		llHead = (LinearLayout) findViewById(R.id.llHead);
		llChat = (LinearLayout) findViewById(R.id.llChat);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		ivMasterHead = (CircleImageView) findViewById(R.id.mCIHead_P);
		tvWatchNum = (TextView) findViewById(R.id.tvWatchNum);
		tvMasterName = (TextView) findViewById(R.id.tvMasterName);
		hlvWatchers = (HorizontalListView) findViewById(R.id.hLvHead);
		ivChatBg = (ImageView) findViewById(R.id.ivChatBg);
		tvForbidPlay = (TextView) findViewById(R.id.tvForbidPlay);
		/*** Listview ***/
		lvConversation = (ListView) findViewById(R.id.lvConversation);
		llChatBottom = (FrameLayout) findViewById(R.id.llChatIvBottom);
		ivArrow = (ImageView) findViewById(R.id.ivArrow);
		ivBadge = (ImageView) findViewById(R.id.ivBadge);
		ivChat = (ImageView) findViewById(R.id.ivChat);
		ivGift = (ImageView) findViewById(R.id.ivGift);
		rongHelper = RongChatHelper.getInstance();
		tvObnevelId = (TextView) findViewById(R.id.tvObnevelID);
		ivVideoCover = (ImageView) findViewById(R.id.video_Imview);
		ivVideoCover.setVisibility(View.VISIBLE);
		llAway = (LinearLayout) findViewById(R.id.llAway);
		tvUnLogin = (TextView) findViewById(R.id.unLogin_tv);
		// Loaded once here because showGiftAnim starts this same animation on the count label each
		// time a gift is shown.
		giftNumAnimation = (ScaleAnimation) AnimationUtils.loadAnimation(context, R.anim.gift_num);
	}

	private void initData() {
		// giftList must exist before any gift loader posts into it or a gift popup clears it, so
		// it is created first.
		giftList = new ArrayList<GiftModel>();
		liveUser = (LiveUser) getIntent().getSerializableExtra("user");
		liveId = liveUser.liveId;
		nickName = liveUser.nickName;
		userPid = liveUser.userPid;
		phone = liveUser.phone;
		userSex = liveUser.sex;
		liveImagePath = liveUser.liveImagePath;
		// A missing photo key becomes an empty string, so later string building and JSON fields do
		// not carry null.
		if (liveUser.realPhotoKey == null) {
			realPhotoKey = "";
			Log.e(AppConstants.logTag, realPhotoKey + "realPhotoKey---为空");
		} else {
			realPhotoKey = liveUser.realPhotoKey;
			Log.e(AppConstants.logTag, realPhotoKey);
		}
		Log.e(AppConstants.logTag, "liveId:" + liveId + "----mNikeName:" + nickName + "------userPid:" + userPid + "-------phone:" + phone
				+ "------sex:" + userSex + "------userPhotoPath:" + userPhotoPath + "------liveImagePath:" + liveImagePath + "---realPhotoKey:" + realPhotoKey);

		// With no network, only a toast is shown and nothing is requested from here.
		if (!NetworkUtils.isAvailable(this)) {
			ToastUtils.show(this, getString(R.string.network_invailable));
		} else {
			if (userPid > 0) {
				tvUnLogin.setVisibility(View.GONE);
				loadUserInfoByPid(userPid, nickName, phone, userSex, realPhotoKey);
			} else {
				// myUid is still null on this path; requestWatchLive sees userPid <= 0 and sends
				// null as the uid anyway.
				requestWatchLive(myUid, liveId);
			}
		}
	}

	private void loadUserInfoByPid(final int pid, final String name, final String phoneNum,
			final int sex, final String photoKey) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				// Runs on a new thread. The user's pid, name, phone, sex and photo key are
				// exchanged for the account data that applyUserInfo needs.
				userInfoResult = serverData.sdkLogin(pid, name, phoneNum, sex,
						photoKey);
				Log.i(AppConstants.logTag, "initUserInfoResult_phone:" + userInfoResult);
				if (userInfoResult != null && !userInfoResult.equals("")) {
					// resultCode starts empty, so a reply that fails to parse never equals "0" and
					// applyUserInfo is skipped.
					String resultCode = "";
					try {
						JSONObject jsonObject = new JSONObject(userInfoResult);
						userDataJson = jsonObject.getJSONObject("data");
						resultCode = jsonObject.getString("s").toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (resultCode.equals("0")) {
						applyUserInfo(userDataJson);
					}
				}
			}
		}.start();
	}

	private void applyUserInfo(JSONObject data) {
		try {
			// Runs on the login worker thread. Any missing key throws, which jumps to the catch
			// and leaves the fields read before it set and those after it unset.
			nickName = data.getString("name").toString();
			level = data.getString("lv").toString();
			myUid = data.getString("uid").toString();
			senderUid = myUid;
			ryToken = data.getString("ryToken").toString();
			Log.e("ryToken-----", ryToken.toString());
			// The "ryToken" value is itself a JSON string, and only its inner "token" is kept as
			// rcToken for connectRongIfNeeded.
			rcToken = new JSONObject(ryToken).getString("token").toString();
			Log.e("rCloudToken-----", rcToken);
			realPhotoKey = data.getString("userPhotoPath").toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 本人登录时
		Log.e(AppConstants.logTag, "liveId:" + liveId + "----mNikeName:" + nickName + "------userPid:"
				+ userPid + "------mLevel:" + level + "-------uid:" + myUid
				+ "-----------realPhotoKey:" + realPhotoKey);
		// These four requests each start their own thread and none waits for another. Gift data,
		// room state, the watcher list and the gag flag can therefore arrive in any order.
		loadGiftListOnly(myUid);
		requestWatchLive(myUid, liveId);
		loadWatchers(myUid, liveId, watcherPage, watcherPageSize);
		checkGag(liveId, myUid);

		// 显示聊天内容
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// The chat adapter is built on the UI thread only after login, because it needs
				// myUid. The welcome notice follows it, since addNoticeMessage notifies
				// chatAdapter.
				chatAdapter = new ChatMessageAdapter2(IjkVideoPhoneActivity.this, messageList, myUid);
				lvConversation.setAdapter(chatAdapter);
				addNoticeMessage(getString(R.string.message_notice_text));
			}
		});
	}

	private void initListeners() {
		videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(IMediaPlayer mp) {
				// Runs when the player is prepared: the spinner and the cover image give way to
				// the video.
				progressBar.setVisibility(View.GONE);
				if (ivVideoCover.getVisibility() == View.VISIBLE) {
					ivVideoCover.setVisibility(View.GONE);
				}
			}
		});
		ivArrow.setOnClickListener(this);
		ivChat.setOnClickListener(this);
		ivBadge.setOnClickListener(this);
		ivGift.setOnClickListener(this);
		ivMasterHead.setOnClickListener(this);
		// watchers listener
		hlvWatchers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes watchers here. listType 0 tells the later profile dialog to
				// take the avatar from the watcher list.
				targetUid = watchers.get(position).uid;
				targetName = watchers.get(position).name;
				// 先查询被操作者是否为管理员，再显示资料
				checkAdminRole(masterUid, targetUid, position, 0);
			}
		});
		lvConversation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Notices (type "-1") are not clickable. Text ("1") and gift ("2") rows open a
				// profile with listType 1, unless their targetUid is "123", which
				// handleChatMessage stores when an incoming message had no uid.
				if (!messageList.get(position).type.equals("-1")) {
					if (messageList.get(position).type.equals("1")) {
						if (!messageList.get(position).targetUid.equals("123")) {
							targetUid = messageList.get(position).targetUid;
							targetName = messageList.get(position).name;
							checkAdminRole(masterUid, targetUid, position, 1);
						}
					} else if (messageList.get(position).type.equals("2")
							&& !messageList.get(position).targetUid.equals("123")) {
						targetUid = messageList.get(position).targetUid;
						targetName = messageList.get(position).name;
						checkAdminRole(masterUid, targetUid, position, 1);
					}
				}
			}
		});
	}

	/*************************************************************************************************************************************
	 * 
	 * 接口调用
	 * 
	 *************************************************************************************************************************************/

	/*************************************************** 请求直播状态接口 *********************************************************/
	String watchLiveResult;

	private void requestWatchLive(final String uid, final String liveId) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				// A logged-in viewer is reported by uid; an anonymous viewer sends null with the
				// same liveId.
				if (userPid > 0) {
					watchLiveResult = serverData.startWatchLive(uid, liveId);
					Log.i(AppConstants.logTag, "startWatchLiveResult:" + watchLiveResult);
				} else {
					watchLiveResult = serverData.startWatchLive(null, liveId);
					Log.i(AppConstants.logTag, "startWatchLiveResult:" + watchLiveResult);
				}
				// 获取数据
				if (watchLiveResult != null && !watchLiveResult.equals("")) {
					Type type = new TypeToken<WatchLiveResultModel>() {
					}.getType();
					// "s" is assigned before "t" is read. A reply without "t" still goes through
					// the branches below, with startTime left unchanged.
					String resultCode = "";
					try {
						JSONObject jsonObject = new JSONObject(watchLiveResult);
						resultCode = jsonObject.getString("s").toString();
						startTime = jsonObject.getString("t").toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// "0" continues to applyWatchLive. "133" opens LiveStateActivity with the
					// ended flag and finishes. "135" marks the viewer blocked, shows the forbid
					// toast and finishes. Any other value leaves the screen as it is.
					if (resultCode.equals("0")) {
						WatchLiveResultModel watchLiveResultModel = (WatchLiveResultModel) gson.fromJson(watchLiveResult, type);
						applyWatchLive(watchLiveResultModel);
					} else if (resultCode.equals("133")) {
						WatchLiveResultModel watchLiveResultModel = (WatchLiveResultModel) gson.fromJson(watchLiveResult, type);
						liveImagePath = watchLiveResultModel.data.liveInfo.liveImagePath;
						userPhotoPath = watchLiveResultModel.data.liveInfo.userPhotoPath;
						watchingCount = watchLiveResultModel.data.liveInfo.watchingCount;
						Intent intent = new Intent(IjkVideoPhoneActivity.this, LiveStateActivity.class);
						intent.putExtra("isLiveEnd", "1");
						intent.putExtra("isLiveEndNum", watchingCount);
						intent.putExtra("liveImagePath", liveImagePath);
						intent.putExtra("userPhotoPath", userPhotoPath);
						startActivity(intent);
						finish();
					} else if (resultCode.equals("135")) {
						// The toast and the isBlocked flag go through mainHandler, but finish() is
						// called straight from this worker thread right after posting.
						mainHandler.post(new Runnable() {

							@Override
							public void run() {
								isBlocked = true;
								ToastUtils.show(IjkVideoPhoneActivity.this, getString(R.string.forbid_text));
							}
						});
						finish();
					}
				}
			}
		}.start();
	}

	String userInfoResult = null;

	private void applyWatchLive(final WatchLiveResultModel watchLiveResultModel) {
		// livingStatus is read on the worker thread; every other field is copied inside the posted
		// runnable on the UI thread.
		final String livingStatus = watchLiveResultModel.data.liveInfo.livingStatus;
		Log.i(AppConstants.logTag, "livingStatus-------:" + livingStatus);
		// Every live-info field is stored before any branch below runs, because resumeLive,
		// playVideo and the end screen read httpPlayUrl, masterUid and the image paths from the
		// fields.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				httpPlayUrl = watchLiveResultModel.data.liveInfo.httpPalyUrl;
				playUrl = watchLiveResultModel.data.liveInfo.playUrl;
				watchingCount = watchLiveResultModel.data.liveInfo.watchingCount;
				masterUid = watchLiveResultModel.data.liveInfo.uid;
				masterPhotoKey = watchLiveResultModel.data.liveInfo.userPhotoKey;
				liveImageKey = watchLiveResultModel.data.liveInfo.liveImageKey;
				liveChatroomId = watchLiveResultModel.data.liveInfo.chatroomID;
				chatroomId = liveChatroomId;
				liveName = watchLiveResultModel.data.liveInfo.livename;
				masterName = watchLiveResultModel.data.liveInfo.roomName;
				final String prohibiteDate = watchLiveResultModel.data.liveInfo.prohibiteDate;
				obnevelId = watchLiveResultModel.data.liveInfo.pid;
				userPhotoPath = watchLiveResultModel.data.liveInfo.userPhotoPath;
				liveImagePath = watchLiveResultModel.data.liveInfo.liveImagePath;
				if (obnevelId != null) {
					tvObnevelId.setText(obnevelId);
				}
				Log.i(AppConstants.logTag, "prohibiteDate-------:" + prohibiteDate);
				BaseActivity.buildUserImageUrl(myUid, masterUid, masterPhotoKey);
				BaseActivity.buildLiveImageUrl(myUid, masterUid, liveImageKey);
				// The master avatar is loaded only for a non-empty path, with the default head
				// image as placeholder and as error image.
				if (userPhotoPath != null && !userPhotoPath.equals("")) {
					Picasso.with(IjkVideoPhoneActivity.this).load(userPhotoPath).placeholder(R.drawable.head)
							.error(R.drawable.head).into(ivMasterHead);
				}
				tvMasterName.setText(masterName);
				/*** 判断是否为管理员 ***/
				String masterId = masterUid;
				Log.e("userIsAdmin", masterUid + "uid:" + myUid);
				// Only a logged-in viewer checks their own admin role (position -1 updates
				// isManager) and sees the watching count.
				if (userPid > 0) {
					checkAdminRole(masterId, myUid, -1, 0);
					tvWatchNum.setText(watchingCount);
				}

				// For status "0" with a network, Wi-Fi starts chat and playback through
				// resumeLive. Mobile data only sets isMobileConfirmed, and playback then waits for
				// the continue button of MobileNetDialog.
				if (livingStatus.equals("0") && NetworkUtils.isAvailable(IjkVideoPhoneActivity.this)) {
					if (NetworkUtils.isWifi(IjkVideoPhoneActivity.this)) {
						resumeLive();
					} else if (NetworkUtils.isMobile(IjkVideoPhoneActivity.this)) {
						// 移动网络
						isMobileConfirmed = true;
					}
				}
				// Status "4" opens LiveStateActivity with the ended flag and the two image paths,
				// but no viewer count, then finishes.
				if (livingStatus.equals("4")) {// 直播已结束
					Intent intent = new Intent(IjkVideoPhoneActivity.this, LiveStateActivity.class);
					intent.putExtra("isLiveEnd", "1");
					intent.putExtra("liveImagePath", liveImagePath);
					intent.putExtra("userPhotoPath", userPhotoPath);
					startActivity(intent);
					finish();
				}
				// For status "3", prohibiteDate is read as epoch milliseconds. If the current time
				// converts to 5000 and prohibiteDate is 9000, then 5000 < 9000 and the ban notice
				// stays. If the date has passed, the stream plays and any ban state is cleared.
				if (livingStatus.equals("3")) {// 禁播
					// 禁播时间比当前时间大，不播放
					if (TimeUtils.toMillis(TimeUtils.getCurrentTime()) < Long.parseLong(prohibiteDate)) {
						isForbiddenPlay = true;
						progressBar.setVisibility(View.GONE);
						tvForbidPlay.setVisibility(View.VISIBLE);
					} else {
						// 未被禁播，播放
						playVideo(httpPlayUrl);
						if (tvForbidPlay.getVisibility() == View.VISIBLE) {
							tvForbidPlay.setVisibility(View.GONE);
						}
						if (isForbiddenPlay) {
							isForbiddenPlay = false;
						}
					}
				}
			}
		});
	}

	private void resumeLive() {
		// 已登录则连接融云
		if (userPid > 0) {
			// Chat is only connected for a logged-in viewer. An anonymous viewer gets the video
			// without the chat room.
			connectRongIfNeeded();
		}
		// shouldPlay is false after a login return, so only the chat connection and the ban
		// cleanup run then.
		if (shouldPlay) {
			playVideo(httpPlayUrl);
		}
		if (tvForbidPlay.getVisibility() == View.VISIBLE) {
			tvForbidPlay.setVisibility(View.GONE);
		}
		if (isForbiddenPlay) {
			isForbiddenPlay = false;
		}
	}

	// 观众
	ArrayList<WatchersModel> watchers;

	/**
	 * Called from applyUserInfo with page 1 and size 10. The reply is handled on the UI thread
	 * because it replaces the adapter's list.
	 */
	private void loadWatchers(final String uid, final String liveId, final int page, final int pageSize) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				String getWatcherResult = serverData.getWatchersByNew(uid, liveId, page, pageSize);
				Log.i(AppConstants.logTag, "getWatcherResult:" + getWatcherResult);
				if (getWatcherResult != null && !getWatcherResult.equals("")) {
					Type type = new TypeToken<GetWatcherResultModel>() {
					}.getType();
					final GetWatcherResultModel getWatcherResultModel = (GetWatcherResultModel) gson.fromJson(getWatcherResult, type);
					if (getWatcherResultModel.s.equals("0")) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								ArrayList<WatchersModel> loadedWatchers = getWatcherResultModel.data.watchers;
								// The list is rebuilt on every load and null entries are dropped.
								// An adapter is attached only when the server returned at least
								// one entry.
								watchers = new ArrayList<>();
								if (loadedWatchers != null && loadedWatchers.size() > 0) {
									for (int i = 0; i < loadedWatchers.size(); i++) {
										if (loadedWatchers.get(i) != null) {
											watchers.add(loadedWatchers.get(i));
										}
									}
									watcherAdapter = new WatcherAdapter(IjkVideoPhoneActivity.this, watchers, uid);
									hlvWatchers.setAdapter(watcherAdapter);
								}
								WatchersModel watchersModel = new WatchersModel();
								boolean contains = false;
								// This viewer's own uid is looked up. If it is missing, an entry
								// with realPhotoKey is put in front; a reply of [A, B] becomes
								// [me, A, B]. An adapter is created here if none was made above.
								for (int i = 0; i < (watchers.size()); i++) {
									if (uid.equals(watchers.get(i).uid)) {
										contains = true;
										break;
									}
								}
								// 列表中没有自己时把自己加到最前面
								if (contains == false) {
									watchersModel.uid = uid;
									watchersModel.userPhotoPath = realPhotoKey;
									watchers.add(0, watchersModel);
									if (watcherAdapter == null) {
										watcherAdapter = new WatcherAdapter(IjkVideoPhoneActivity.this, watchers, uid);
										hlvWatchers.setAdapter(watcherAdapter);
									} else {
										watcherAdapter.notifyDataSetChanged();
									}
								}
							}
						});
					}
				}
			}
		}.start();
	}

	// 增加观众
	private void addWatcher(String uid, String photoPath) {
		// newWather becomes true when uid is already listed, and the newcomer is inserted at the
		// front only while it stays false. Nothing at all happens when watchers is null or empty.
		boolean newWather = false;
		boolean isMyself = false;

		WatchersModel watchersModel = new WatchersModel();
		if ((watchers) != null && (watchers.size()) > 0) {
			for (int i = 0; i < (watchers.size()); i++) {
				if (uid.equals(watchers.get(i).uid)) {
					newWather = true;
					break;
				}
			}
			for (int i = 0; i < (watchers.size()); i++) {
				if (myUid.equals(watchers.get(i).uid)) {
					isMyself = true;
					break;
				}
			}

			if (newWather == false) {
				watchersModel.uid = uid;
				watchersModel.userPhotoPath = photoPath;
				watchers.add(0, watchersModel);
				watcherAdapter.notifyDataSetChanged();
			}
			// The own-entry check runs on the list as it was before the insert above. With list
			// [A], a join by B and myUid M, the result is [M, B, A].
			if (isMyself == false) {
				watchersModel = new WatchersModel();
				watchersModel.uid = myUid;
				watchersModel.userPhotoPath = realPhotoKey;
				watchers.add(0, watchersModel);
				watcherAdapter.notifyDataSetChanged();
				Log.e("num----", "" + watchers.size());
			}
		}
	}

	// 删除观众
	private void removeWatcher(String uid) {
		// Only the first entry with this uid is removed; the loop stops right after it.
		if ((watchers) != null && (watchers.size()) > 0) {

			for (int i = 0; i < (watchers.size()); i++) {
				if (uid.equals(watchers.get(i).uid)) {
					watchers.remove(i);
					watcherAdapter.notifyDataSetChanged();
					Log.e("num----1", "" + watchers.size());
					break;
				}
			}
		}
	}

	// 拉取观众个人资料
	private void loadUserInfoDetail(final String uid, final String targetUid, final int position, final int listType) {
		// listType and position only pass through to showWatcherDialog, which uses them to find
		// the avatar and the follow-hidden check.
		new Thread() {
			@Override
			public void run() {
				super.run();
				String userInfoResult = serverData.getUserInfo(uid, targetUid);
				Log.i(AppConstants.logTag, "userInfoResult:11111" + userInfoResult);
				if (userInfoResult != null && !userInfoResult.equals("")) {
					Type type = new TypeToken<UserInfoResultModel>() {
					}.getType();
					final UserInfoResultModel userInfoResultModel = (UserInfoResultModel) gson.fromJson(userInfoResult, type);
					if (userInfoResultModel.s.equals("0")) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								gender = userInfoResultModel.data.user.gender;
								// 省
								String prov = userInfoResultModel.data.user.prov;
								// 市
								city = userInfoResultModel.data.user.city;
								// 区
								String area = userInfoResultModel.data.user.area;
								// city goes into the field here, unlike in loadUserProfile, and
								// showWatcherDialog passes that field to setAddress.
								address = prov + city + area;
								intro = userInfoResultModel.data.user.text;
								followCount = userInfoResultModel.data.myFollowerCount;
								targetFansNum = userInfoResultModel.data.fansCount;
								followState = userInfoResultModel.data.ibFollower;
								// The server's pid and name replace targetPid and targetName, so
								// the dialog shows the profile values rather than the tapped row's
								// name.
								targetPid = userInfoResultModel.data.user.pid;
								targetName = userInfoResultModel.data.user.name;

								showWatcherDialog(gender, address, intro, followCount, targetFansNum, followState, position, listType);

							}
						});
					}
				}
			}
		}.start();
	}

	// 拉取主播个人资料
	private void loadUserProfile(final String uid, final String masterId) {
		// Same request as loadUserInfoDetail but aimed at the master. The reply updates obnevelId
		// and masterName and opens showLiveUserDialog.
		new Thread() {
			@Override
			public void run() {
				super.run();
				String userInfoResult = serverData.getUserInfo(uid, masterId);
				if (userInfoResult != null && !userInfoResult.equals("")) {
					Type type = new TypeToken<UserInfoResultModel>() {
					}.getType();
					final UserInfoResultModel userInfoResultModel = (UserInfoResultModel) gson.fromJson(userInfoResult, type);
					if (userInfoResultModel.s.equals("0")) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								gender = userInfoResultModel.data.user.gender;
								// 省
								String prov = userInfoResultModel.data.user.prov;
								// 市
								String city = userInfoResultModel.data.user.city;
								// 区
								String area = userInfoResultModel.data.user.area;
								address = prov + city + area;
								intro = userInfoResultModel.data.user.text;
								followCount = userInfoResultModel.data.myFollowerCount;
								targetFansNum = userInfoResultModel.data.fansCount;
								followState = userInfoResultModel.data.ibFollower;
								// obnevelId is also the pid that sendRongMessage uses for server
								// copies of chat and gift messages, so opening the master's
								// profile refreshes it.
								obnevelId = userInfoResultModel.data.user.pid;
								masterName = userInfoResultModel.data.user.name;

								showLiveUserDialog(gender, city, intro, followCount, targetFansNum, followState, obnevelId, masterName);

							}
						});
					}
				}
			}
		}.start();
	}

	/*
	 * 聊天功能
	 */

	@Override
	protected void onStart() {
		super.onStart();
		// The keyboard is kept hidden whenever the activity becomes visible, until the chat popup
		// toggles it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	/*************************************************************************************************************************************
	 * 
	 * 聊天功能和视频融合共用部分
	 * 
	 *************************************************************************************************************************************/

	/**
	 * 增加一条提示消息
	 */
	private void addNoticeMessage(String message) {
		// Type "-1" marks a local notice, which the chat click handler ignores. chatAdapter must
		// already exist, because it is notified straight away.
		RCMsgModel rcMsgModel = new RCMsgModel();
		rcMsgModel.type = "-1";
		rcMsgModel.m = message;
		messageList.add(rcMsgModel);
		chatAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Playback restarts on every resume. The listener is replaced each time, so only the
		// latest instance receives chat, and onDestroy clears it.
		videoView.start();
		/*
		 * 监听收到消息
		 */
		RongConfig.getInstance().messageListener = new MessageListener() {
			@Override
			public void onMessage(final Object obj, final Object status, final Object targetId) {
				super.onMessage(obj, status, targetId);
				Log.i(AppConstants.logTag, "TargetId:" + targetId);
				// Messages are accepted only when the targetId, turned into a string, equals the
				// room from applyWatchLive. Matching ones go to the UI thread, because handling
				// them changes views and lists.
				if (chatroomId.equals("" + targetId)) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							Message message = (Message) obj;
							int msgStatus = (Integer) status;
							Log.e("param2", msgStatus + "");
							// Only a status of 0 is handled; any other value drops the message.
							if (msgStatus == 0) {
								handleChatMessage(message);
							}
						}
					});
				}
			}
		};
	}

	private void handleChatMessage(Message message) {
		// The content is cast to TextMessage, and its text must be a JSON object with a "type"
		// key; everything below branches on that key.
		MessageContent content = message.getContent();
		TextMessage textMessage = (TextMessage) content;
		String messageText = textMessage.getContent();
		Log.e(AppConstants.logTag, "textMessage------:" + textMessage.getContent());
		try {
			if (messageText != null) {
				JSONObject jsonObject = new JSONObject(messageText);
				String type = jsonObject.getString("type");
				// In a text message, the sender name comes from the attached UserInfo when there
				// is one and from "uname" otherwise. "level", "m" and "p" are nested under
				// "content".
				if (type.equals("1")) {// 文字消息
					RCMsgModel rcMsgModel = new RCMsgModel();
					rcMsgModel.type = type;
					UserInfo info = content.getUserInfo();
					if (info != null) {
						rcMsgModel.name = info.getName();
					} else {
						rcMsgModel.name = jsonObject.getString("uname");
					}
					JSONObject messageJson = jsonObject.getJSONObject("content");
					rcMsgModel.level = messageJson.getString("level");
					rcMsgModel.m = messageJson.getString("m");
					rcMsgModel.p = messageJson.getString("p");
					if (!jsonObject.isNull("userPhotoKey")) {
						rcMsgModel.userPhotoKey = jsonObject.getString("userPhotoKey");
					}
					// A message without "uid" gets targetUid "123", which the chat click handler
					// treats as a row that does not open a profile.
					if (jsonObject.isNull("uid")) {
						rcMsgModel.targetUid = "123";
					} else {
						rcMsgModel.targetUid = jsonObject.getString("uid");
					}
					Log.e("rcMsgModel1_phone", rcMsgModel.targetUid + "=====+" + rcMsgModel.userPhotoKey);
					messageList.add(rcMsgModel);
					chatAdapter.notifyDataSetChanged();
				} else if (type.equals("2")) {// 礼物消息
					RCMsgModel rcMsgModel = new RCMsgModel();
					rcMsgModel.type = type;
					UserInfo info = content.getUserInfo();
					if (info != null) {
						rcMsgModel.name = info.getName();
					} else {
						rcMsgModel.name = jsonObject.getString("uname");
					}
					JSONObject messageJson = jsonObject.getJSONObject("content");
					rcMsgModel.giftsDesc = messageJson.getString("giftsDesc");
					rcMsgModel.propId = messageJson.getString("propId");
					rcMsgModel.level = messageJson.getString("level");
					if (!jsonObject.isNull("userPhotoKey")) {
						rcMsgModel.userPhotoKey = jsonObject.getString("userPhotoKey");
					}
					if (jsonObject.isNull("uid")) {
						rcMsgModel.targetUid = "123";
					} else {
						rcMsgModel.targetUid = jsonObject.getString("uid");
					}
					Log.e("rcMsgModel1_phone", rcMsgModel.targetUid + "=====+" + rcMsgModel.userPhotoKey);
					messageList.add(rcMsgModel);
					chatAdapter.notifyDataSetChanged();
					// 礼物动画
					GiftSendModel giftSendModel = createGiftSendModel();
					giftSendModel.setName(rcMsgModel.name);
					giftSendModel.setGiftDesc(rcMsgModel.giftsDesc);
					giftSendModel.setPhotoKey(rcMsgModel.userPhotoKey);
					giftSendModel.setPropId(rcMsgModel.propId);
					giftSendModel.setTargetUid(rcMsgModel.targetUid);
					// Each received gift message counts as one. queueGift merges repeats of the
					// same gift from the same sender by raising the count of the queued model.
					giftSendModel.setCount(1);
					queueGift(giftSendModel);
				} else if (type.equals("3")) {// 系统消息
					String systemContent = jsonObject.getString("content");
					String time = jsonObject.getString("time");
					JSONObject systemJson = new JSONObject(systemContent);
					String systemType = systemJson.getString("type");
					// Type "2" appends the follow notice text to "msg". Type "4" below works the
					// same way with the left-the-room text.
					if (systemType.equals("2")) {
						String msg = systemJson.getString("msg") + getString(R.string.add_follow_notice_text);
						addNoticeMessage(msg);
					}
					// Type "3" is shown to everyone, but only the named uid gets isBlocked, which
					// makes the send button show the gag toast.
					if (systemType.equals("3")) {
						String msg = systemJson.getString("msg");
						String uid = systemJson.getString("uid");
						addNoticeMessage(msg);
						if (myUid.equals(uid)) {
							isBlocked = true;
						}
					}
					if (systemType.equals("4")) {
						String msg = systemJson.getString("msg") + getString(R.string.out_liveroom_text);
						addNoticeMessage(msg);
					}
					// Type "5" stops and releases the player, hides the video view and shows the
					// ban notice. Type "7" reverses this only while the view is still hidden.
					if (systemType.equals("5")) {
						ToastUtils.show(this, "直播间被管理员关闭");
						isForbiddenPlay = true;
						progressBar.setVisibility(View.GONE);
						tvForbidPlay.setVisibility(View.VISIBLE);
						if (videoView.getResources() != null) {
							videoView.stopPlayback();
							videoView.release(true);
							videoView.stopBackgroundPlay();
							videoView.setVisibility(View.GONE);
						}
					}
					// Type "6" compares the message time with startTime from the watch reply. With
					// startTime 2000 and time 1500, the message is older than this session, so
					// only a toast appears. Otherwise the end screen opens with "msg" as the
					// viewer count and the activity finishes.
					if (systemType.equals("6")) {// 直播结束，早于开播时间的消息忽略
						Long startMillis = Long.valueOf(time);
						Long liveStart = Long.valueOf(startTime);
						// Both values are boxed Longs, and the comparison unboxes them to numbers.
						if (startMillis < liveStart) {
							ToastUtils.show(this, "主播关闭直播");
						} else {
							String msg = systemJson.getString("msg");
							Intent intent = new Intent(this, LiveStateActivity.class);
							intent.putExtra("isLiveEnd", "1");
							intent.putExtra("isLiveEndNum", msg);
							intent.putExtra("liveImagePath", liveImagePath);
							intent.putExtra("userPhotoPath", userPhotoPath);
							startActivity(intent);
							finish();
						}
					}
					// Type "7" restarts only after a type "5" hid the view and the ban text is
					// still showing; playback then uses the stored httpPlayUrl.
					if (systemType.equals("7")) {
						// 如果视频播放窗口没显示
						if (videoView.getVisibility() == View.GONE) {
							videoView.setVisibility(View.VISIBLE);
							// 如果被禁播且提示禁播的文字显示
							if (isForbiddenPlay) {
								if (tvForbidPlay.getVisibility() == View.VISIBLE) {
									isForbiddenPlay = false;
									tvForbidPlay.setVisibility(View.GONE);
									if (httpPlayUrl != null) {
										playVideo(httpPlayUrl);
									} else {
										ToastUtils.show(this, "播放地址不存在");
									}
								}
							}
						}
					}
					// Type "8" announces a joiner. The count from the message replaces the
					// displayed number and the joiner is added to the watcher strip.
					if (systemType.equals("8")) {
						String msg = systemJson.getString("msg");
						addNoticeMessage(msg);
						String uid = systemJson.getString("uid");
						String photoPath = systemJson.getString("userPhotoPath");
						String count = systemJson.getString("count");
						tvWatchNum.setText(count);
						addWatcher(uid, photoPath);
					}
					// Types "11" and "12" grant and revoke admin. isManager changes only when
					// adminId is this viewer, but the notice is shown to all.
					if (systemType.equals("11")) {
						String msg = systemJson.getString("msg");
						String adminId = systemJson.getString("adminId");
						if (myUid.equals(adminId)) {
							isManager = true;
						}
						addNoticeMessage(msg);
					}
					if (systemType.equals("12")) {
						String msg = systemJson.getString("msg");
						String adminId = systemJson.getString("adminId");
						if (myUid.equals(adminId)) {
							isManager = false;
						}
						addNoticeMessage(msg);
					}
					// Type "13" is a leave. The count is updated and the first watcher entry with
					// that uid is removed.
					if (systemType.equals("13")) {
						String uid = systemJson.getString("uid");
						String count = systemJson.getString("count");
						tvWatchNum.setText(count);
						removeWatcher(uid);
					}
					// Types "15" and "16" show and hide the master-away layer.
					if (systemType.equals("15")) {
						llAway.setVisibility(View.VISIBLE);
					}
					if (systemType.equals("16")) {
						llAway.setVisibility(View.GONE);
					}
					// Type "17" is shown to all. The named viewer reports the exit, releases the
					// player, sees the forbid toast and leaves.
					if (systemType.equals("17")) {
						String msg = systemJson.getString("msg");
						String uid = systemJson.getString("uid");
						addNoticeMessage(msg);
						if (myUid.equals(uid)) {
							stopWatchLive();
							stopVideoPlayback();
							ToastUtils.show(this, getString(R.string.forbid_text));
							finish();
						}
					}
				}
			}
		} catch (JSONException e) {
			// A missing key or bad JSON ends handling of this message; any steps already applied,
			// such as a notice added before "uid" was read, stay in place.
			e.printStackTrace();
		}
	}

	/**
	 * 按下手机返回按钮后
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reports the exit to the server and releases the player before finishing, the same
		// path as the arrow icon.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			stopWatchLive();
			stopVideoPlayback();
			finish();
		}
		// false is returned for every key, back included, after finishing.
		return false;
	}

	/**
	 * 页面暂停时
	 */
	@Override
	protected void onPause() {
		super.onPause();

		/**** 弹幕view暂停 ****/
		if (danmakuView != null && danmakuView.isPrepared()) {
			// Only a danmaku view that exists and is prepared is paused.
			danmakuView.pause();
		}
	}

	/**
	 * 页面停止后
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// The player is stopped or released each time the activity stops.
		stopVideoPlayback();
	}

	/**
	 * 页面被销毁前
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Pairs with the registration in onCreate. The room is quit only when the join succeeded,
		// and quitChatroom's success calls finish again.
		unregisterNetworkReceiver();
		if (isJoinedChatroom) {
			quitChatroom();
		}
		// Removing the listener stops further chat callbacks from reaching this finished instance.
		if (RongConfig.getInstance().messageListener != null) {
			RongConfig.getInstance().messageListener = null;
		}
		videoView.stopBackgroundPlay();
		// native_profileEnd runs here only if playVideo ever began profiling.
		if (isProfiling) {
			IjkMediaPlayer.native_profileEnd();
		}
	}

	private boolean isPlayingBeforeStop = false;
	private boolean isAutoPlay = true;
	/**
	 * Set by playVideo once native profiling has begun.
	 */
	private boolean isProfiling = false;

	/**
	 * 停止播放视频
	 */
	private void stopVideoPlayback() {
		// When isPlayingBeforeStop is set and the view allows background play, the player is sent
		// to the background instead of being released.
		if (isPlayingBeforeStop && videoView.isBackgroundPlayEnabled()) {
			videoView.enterBackground();
		} else {
			// Stop, release and background-stop run together so the player is fully torn down;
			// they are skipped when the view has no resources.
			if (videoView.getResources() != null) {
				videoView.stopPlayback();
				videoView.release(true);
				videoView.stopBackgroundPlay();
			}
		}

		if (isProfiling) {
			IjkMediaPlayer.native_profileEnd();
		}
	}

	/*
	 * 注册网络状态广播接收器
	 */
	private void registerNetworkReceiver() {
		IntentFilter mFilter = new IntentFilter();
		// Listens for connectivity changes for as long as the activity lives;
		// unregisterNetworkReceiver in onDestroy removes it.
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkReceiver, mFilter);
	}

	/*
	 * 删除网络广播接收器
	 */
	private void unregisterNetworkReceiver() {
		unregisterReceiver(networkReceiver);
	}

	/*
	 * 监听网络状态发生变化
	 */
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reads the Wi-Fi and mobile states. The Wi-Fi info is used directly, while missing
			// mobile info gives a null state.
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo.State wifiState = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
			NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// With no mobile info, mobileState is null and the first two branches are skipped. A
			// device without mobile data whose Wi-Fi drops therefore matches no branch and nothing
			// changes.
			NetworkInfo.State mobileState = mobileInfo == null ? null : mobileInfo.getState();
			// Wi-Fi down with mobile up pauses the stream and asks for consent. Both down shows
			// the spinner. Wi-Fi up dismisses any consent dialog, hides the spinner and reloads
			// the stream.
			if (wifiState != null && mobileState != null && NetworkInfo.State.CONNECTED != wifiState
					&& NetworkInfo.State.CONNECTED == mobileState) {
				// 手机网络连接
				if (!isMobileConfirmed) {
					// Skipped while isMobileConfirmed is true, so the first start on mobile data
					// is not interrupted by a second dialog.
					Log.i(AppConstants.logTag, "state------手机网络连接成功");
					videoView.pause();
					showMobileNetDialog();
				}
			} else if (wifiState != null && mobileState != null && NetworkInfo.State.CONNECTED != wifiState
					&& NetworkInfo.State.CONNECTED != mobileState) {
				// Only the spinner is shown; the player is left as it is until Wi-Fi returns.
				Log.i(AppConstants.logTag, "state------手机没有任何的网络");
				progressBar.setVisibility(View.VISIBLE);
			} else if (wifiState != null && NetworkInfo.State.CONNECTED == wifiState) {
				// 无线网络连接
				Log.i(AppConstants.logTag, "state------无线网络连接成功");
				// A consent dialog still open from an earlier switch to mobile is closed, because
				// Wi-Fi no longer needs consent.
				if (mobileNetDialog != null && mobileNetDialog.isShowing()) {
					mobileNetDialog.dismiss();
				}
				if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
					progressBar.setVisibility(View.GONE);
				}
				// Resetting the URI restarts the stream once Wi-Fi is back; it does nothing while
				// httpPlayUrl is still unset.
				resumeVideoUrl();
			}
		}
	};

	/*
	 * 提示移动网络
	 */
	private void showMobileNetDialog() {
		// A new dialog is created on every call, and the field keeps only the latest one for the
		// receiver's Wi-Fi branch.
		mobileNetDialog = new MobileNetDialog(this);
		mobileNetDialog.setStopClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The stop button leaves the room. Playback is released here only when the room
				// has not yet been started through the mobile path.
				mobileNetDialog.dismiss();
				if (!isMobileConfirmed) {
					stopVideoPlayback();
				}
				finish();
			}
		});

		mobileNetDialog.setNextClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mobileNetDialog.dismiss();
				if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
					progressBar.setVisibility(View.GONE);
				}
				// When the room was waiting for mobile consent, the flag is cleared and resumeLive
				// does the first start with chat. Otherwise the stream is simply reloaded.
				if (isMobileConfirmed) {
					isMobileConfirmed = false;
					if (mobileNetDialog.isShowing()) {
						mobileNetDialog.dismiss();
					}
					resumeLive();
				} else {
					resumeVideoUrl();
				}
			}
		});
	}

	/**
	 * 恢复视频播放
	 */
	private void resumeVideoUrl() {
		// Does nothing until applyWatchLive has stored a non-empty httpPlayUrl. After that,
		// setting the URI and starting replays the stream from its address.
		if (httpPlayUrl != null && !httpPlayUrl.equals("")) {
			Log.i(AppConstants.logTag, "httpPalyUrl--" + httpPlayUrl);
			Uri uri = Uri.parse(httpPlayUrl);
			videoView.setVideoURI(uri);
			videoView.start();
		}
	}

	/**
	 * 底部弹框
	 */
	private View showPopupWindow(int layout, final int anchorId) {
		// 一个自定义的布局，作为显示的内容
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The popup content is inflated without a parent and sized by the popup: full width and
		// content height.
		View contentView = inflater.inflate(layout, null);
		int width = this.getWindow().getDecorView().getWidth();
		// The shared popupWindow field is replaced on each call. Later dismiss calls from the
		// gift, contribution and manager code act on whichever popup was opened last.
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置按钮可触
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setContentView(contentView);
		// The layout decides which setup runs: chat input, gift pager, contribution board or
		// manager actions.
		if (layout == R.layout.layout_chat) {
			// 聊天界面
			setupChatInput(contentView);
		} else if (layout == R.layout.layout_gift_new) {
			// 礼物界面
			setupGiftView(contentView);
		} else if (layout == R.layout.layout_contribution) {
			// 贡献榜
			int height = (int) (getWindowManager().getDefaultDisplay().getHeight() * 0.45);
			// The contribution board is set to 45% of the display height; on a 1920-pixel display
			// that is 864 pixels, applied both to the popup and as the content's minimum.
			popupWindow.setHeight(height);
			LinearLayout llContain = (LinearLayout) contentView.findViewById(R.id.ll_all);
			llContain.setMinimumHeight(height);
			setupContributionView(contentView);
		} else if (layout == R.layout.layout_manager) {
			setupManagerView(contentView);
		}
		// Outside touches, together with the background drawable set below, let a tap outside the
		// popup close it.
		popupWindow.setOutsideTouchable(true);
		// 实例化一个ColorDrawable颜色为半透明
		popupBackground = new ColorDrawable(0xb0000000);
		// The manager popup gets a fully transparent background; all other popups get the
		// translucent dark one.
		if (layout == R.layout.layout_manager) {
			popupBackground = new ColorDrawable(0x00ffffff);
		} else {
			popupBackground = new ColorDrawable(0xb0000000);
		}
		popupWindow.setBackgroundDrawable(popupBackground);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 设置弹出窗体的动画效果。
		popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
		// 指定父组件弹出popup window
		popupWindow.showAtLocation((View) findViewById(anchorId), Gravity.BOTTOM, 0, 0);
		// Any dismissal shows the bottom bar and the header again. Closing the chat popup also
		// forces the keyboard hidden.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				llChatBottom.setVisibility(View.VISIBLE);
				llHead.setVisibility(View.VISIBLE);
				if (anchorId == R.id.ivChat) {
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				}
			}
		});
		// The inflated view is returned, but the callers in this class do not use it.
		return contentView;
	}

	private void hideChatBottomLayout(View popupWindowView, float keyboardHeight, int pwHeight) {
		// Hides the bottom icon bar before the manager popup opens; the popup's dismiss listener
		// shows it again.
		llChatBottom.setVisibility(View.GONE);
	}

	/**
	 * 连接融云
	 */
	private void connectRongIfNeeded() {
		// rcToken only exists after applyUserInfo. Without it a toast is shown and no connection
		// is tried.
		if (rcToken != null && !rcToken.equals("")) {
			// The first call in a session connects directly and clears sessionActive, so later
			// calls inspect the current connection state instead.
			if (sessionActive) {
				connectRongCloud();
				sessionActive = false;
			} else {
				Log.e("gxm--connectionStatus", RongIM.getInstance().getCurrentConnectionStatus() + "");
				// When already connected, the room is joined straight away.
				switch (RongIM.getInstance().getCurrentConnectionStatus()) {
					case CONNECTED:
						addNoticeMessage(getString(R.string.ijkVideo_RC_connect_succeed));
						addNoticeMessage(getString(R.string.ijkVideo_RCroom_connecting));
						// 加入聊天室
						joinChatroom();
						break;
					// Every failure or pending state disconnects and starts a fresh connection
					// with the same token; any other state does nothing.
					case CONNECTING:
					case DISCONNECTED:
					case KICKED_OFFLINE_BY_OTHER_CLIENT:
					case NETWORK_UNAVAILABLE:
					case SERVER_INVALID:
					case TOKEN_INCORRECT:
						// 断开后重新连接
						rongHelper.disconnect();
						connectRongCloud();
						break;
					default:
						break;
				}
			}
		} else {
			ToastUtils.show(this, "获取rcToken失败");
		}
	}

	/**
	 * 连接融云服务器
	 */
	private void connectRongCloud() {
		// The connecting notice is added on the calling thread before the connect call moves to
		// its own thread.
		addNoticeMessage(getString(R.string.ijkVideo_RC_connecting));
		new Thread(new Runnable() {
			@Override
			public void run() {
				rongHelper.connect(rcToken, new RongIMClient.ConnectCallback() {
					@Override
					public void onSuccess(String userId) {
						// After a successful connection, notification quiet hours are set and the
						// room is joined. Both callbacks of that call are left empty.
						RongIM.getInstance().getRongIMClient()
								.setNotificationQuietHours("00:00:00", 1439, new RongIMClient.OperationCallback() {
									@Override
									public void onSuccess() {
									}

									@Override
									public void onError(RongIMClient.ErrorCode arg0) {
									}
								});
						/*
						 * 连接融云后，加入聊天室
						 */
						joinChatroom();
						addNoticeMessage(getString(R.string.ijkVideo_RC_connect_succeed));
						addNoticeMessage(getString(R.string.ijkVideo_RCroom_connecting));
						Log.i(AppConstants.logTag, "connect RC success");
					}

					@Override
					public void onTokenIncorrect() {
						Log.i(AppConstants.logTag, "connect RC onTokenIncorrect");
					}

					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {
						// A failed connection only adds a notice; no retry is started from here.
						addNoticeMessage(getString(R.string.ijkVideo_RC_connect_failed));
						Log.i(AppConstants.logTag, "connect RC onError");
					}

				});
			}
		}).start();
	}

	/**
	 * 如果没有连接融云，则进行连接
	 */
	public void ensureRongConnected() {
		// A connection is attempted only when RongIM or its client is not available.
		if (RongIM.getInstance() == null || RongIM.getInstance().getRongIMClient() == null) {
			connectRongIfNeeded();
		}
	}

	/**
	 * 加入聊天室
	 */
	private void joinChatroom() {
		ensureRongConnected();
		// The room id comes from applyWatchLive, so this must run after the live info has been
		// applied.
		rongHelper.joinChatRoom(chatroomId, 0, new RongIMClient.OperationCallback() {
			@Override
			public void onSuccess() {
				// Marks the join so that onDestroy quits the room.
				isJoinedChatroom = true;
				Log.i(AppConstants.logTag, "join the chatroom success");
				addNoticeMessage(getString(R.string.ijkVideo_RCroom_connect_succeed));

			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				Log.i(AppConstants.logTag, "fail to join the chatroom");
				addNoticeMessage(getString(R.string.ijkVideo_RCroom_connect_failed));
			}
		});
	}

	/**
	 * 发送文本消息
	 */
	private void sendTextMessage(EditText etMessage, String params) {
		// The text is trimmed and the field is cleared before the empty check in sendPzMessage, so
		// "  hi " is sent as "hi" and a blank entry only clears the field and triggers the empty
		// toast.
		String text = etMessage.getText().toString().trim();
		etMessage.setText("");
		sendPzMessage(text, params);
	}

	private String buildChatJson(String message, String params, String level, String type, String uid,
			String userPhotoKey) {
		// Builds the shape handleChatMessage reads for type "1": "content" holds "m", "p" and
		// "level", and the top level holds "type", "uid" and "userPhotoKey". The uid and photo key
		// are taken from the senderUid and realPhotoKey fields.
		JSONObject rootObj = new JSONObject();
		JSONObject contentObj = new JSONObject();
		try {
			contentObj.put("m", message);
			contentObj.put("p", params);
			contentObj.put("level", level);
			rootObj.put("content", contentObj);
			rootObj.put("type", type);
			rootObj.put("uid", senderUid);
			rootObj.put("userPhotoKey", realPhotoKey);
			Log.e("phone", senderUid + "----" + realPhotoKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rootObj.toString();
	}

	private String buildGiftJson(String giftsDesc, String propId, String level, String type) {
		// Same envelope as buildChatJson, with "giftsDesc" and "propId" in place of "m" and "p",
		// matching the type "2" parser.
		JSONObject rootObj = new JSONObject();
		JSONObject contentObj = new JSONObject();
		try {
			contentObj.put("giftsDesc", giftsDesc);
			contentObj.put("propId", propId);
			contentObj.put("level", level);
			rootObj.put("content", contentObj);
			rootObj.put("type", type);
			rootObj.put("uid", senderUid);
			rootObj.put("userPhotoKey", realPhotoKey);
			Log.e("phone", senderUid + "----" + realPhotoKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rootObj.toString();
	}

	/**
	 * 把消息同步到服务器
	 */
	private void sendRongMessage(final String pid, final String message) {
		// The timestamp is taken on the calling thread before the worker starts, so it marks when
		// the message was sent, not when the request ran.
		final String curentTime = "" + System.currentTimeMillis();
		new Thread() {
			@Override
			public void run() {
				super.run();
				// The server copy carries the pid, the message JSON, this viewer's nickname and
				// the send time; nothing on screen depends on the reply.
				String sendRongyMsg = serverData.sendRongyMsg(pid, message, nickName, curentTime);
				Log.i(AppConstants.logTag, "sendRongyMsg:" + sendRongyMsg);
				if (sendRongyMsg != null && !sendRongyMsg.equals("")) {
					try {
						new JSONObject(sendRongyMsg).getString("s").equals("0");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	/**
	 * Shared by sendPzMessage and sendGiftMessage to build the server copy, which has
	 * "userPhotoKey" removed.
	 */
	JSONObject sentMsgJson;
	/**
	 * Inner token from the login data's "ryToken"; connectRongIfNeeded needs it and
	 * connectRongCloud connects with it.
	 */
	String rcToken = null;

	/**
	 * 发送聊天信息
	 */
	private void sendPzMessage(String message, String params) {
		// An empty message only shows a toast; nothing is sent and nothing is listed.
		if (TextUtils.isEmpty(message)) {
			ToastUtils.show(this, getString(R.string.sendmsg_null));
		} else {
			// The message is sent with a UserInfo carrying myUid and nickName, so receivers can
			// show the name without reading "uname".
			UserInfo info = new UserInfo(myUid, nickName, null);
			String sendTextMsg = buildChatJson(message, params, level, "1", senderUid, realPhotoKey);
			rongHelper.sendMessage(chatroomId, sendTextMsg, info);
			Log.e("sendPZMsg", sendTextMsg);
			// A local copy is listed right away, built from the same fields as the outgoing JSON.
			RCMsgModel rcMsgModel = new RCMsgModel();
			rcMsgModel.type = "1";
			rcMsgModel.level = level;
			rcMsgModel.name = nickName;
			rcMsgModel.m = message;
			rcMsgModel.p = params;
			rcMsgModel.targetUid = senderUid;
			rcMsgModel.userPhotoKey = realPhotoKey;
			rcMsgModel.title = title;
			Log.e("IsAdmin_sendPZMsg", isManager + "----");
			// The admin role takes precedence: a master who is also marked manager gets "管理员". A
			// master who is not a manager gets "群主", and anyone else gets an empty postName and no
			// label on the row.
			if (isManager) {// 是管理员
				rcMsgModel.postName = "管理员";
				postName = "管理员";
			} else if (myUid.equals(masterUid)) {// 是主播
				rcMsgModel.postName = "群主";
				postName = "群主";
			} else {
				postName = "";
			}
			Log.e("postName_sendPZMsg", postName + "----");
			Log.e("phone_sendPZMsg", senderUid + "----" + realPhotoKey);
			messageList.add(rcMsgModel);
			chatAdapter.notifyDataSetChanged();
			try {
				// The server copy is the sent JSON without "userPhotoKey", stored with obnevelId,
				// the pid from the live info or master profile.
				sentMsgJson = new JSONObject(sendTextMsg);
				sentMsgJson.remove("userPhotoKey");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			sendRongMessage(obnevelId, sentMsgJson.toString());
		}
	}

	/**
	 * 退出聊天室
	 */
	private void quitChatroom() {
		// Leaving the room finishes the activity on the UI thread; a failed quit does nothing.
		rongHelper.quitChatRoom(chatroomId, new RongIMClient.OperationCallback() {
			@Override
			public void onSuccess() {// 退出成功，销毁页面
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						Log.i(AppConstants.logTag, "quitChatRoom-success-");
						finish();
					}
				});
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
			}
		});
	}

	final String simpleName = IjkVideoActivity.class.getSimpleName();
	/**
	 * Backs chatAdapter and is only appended to, so a row's position in the chat list is also its
	 * index here, which the click handler and showWatcherDialog rely on.
	 */
	private ArrayList<RCMsgModel> messageList = new ArrayList<RCMsgModel>();
	/**
	 * Created while the activity is constructed, so posted runnables run on the UI thread; every
	 * worker thread uses it to touch views.
	 */
	private Handler mainHandler = new Handler();

	/**
	 * 观众请求页数从第一页开始
	 */
	private int watcherPage = 1;

	/**
	 * 观众分页大小
	 */
	private int watcherPageSize = 10;

	/**
	 * 贡献榜请求页数从第一页开始
	 */
	private int contributionPage = 1;

	/**
	 * 贡献榜分页大小
	 */
	private int contributionPageSize = 10;

	/**
	 * Replaced by the server's board list on each contribution popup, with page 1 and size 10.
	 */
	private ArrayList<MasterCrediteModel> contributionBoards = new ArrayList<MasterCrediteModel>();

	private boolean isJoinedChatroom = false;

	private ArrayList<Integer> integerList = new ArrayList<Integer>();

	private boolean isLoading = false;

	/**
	 * 弹窗背景
	 **/
	ColorDrawable popupBackground;

	// 显示观众的个人资料
	private void showWatcherDialog(String gender, String address, String intro, String followNum, String fansNum,
			String state, final int position, final int listType) {
		// position indexes watchers for listType 0 and messageList for listType 1. It is used as
		// it stands when the dialog is built, after the admin check and the profile fetch have
		// both returned.
		infoDialog = new IndexInfoDialog(context);
		if (listType == 0) {
			// 观众头像
			if (watchers.get(position).userPhotoPath != null && !watchers.get(position).userPhotoPath.equals("")) {
				Picasso.with(this).load(watchers.get(position).userPhotoPath).placeholder(R.drawable.head).error(R.drawable.head)
						.into(infoDialog.getHeadImage());
			} else {
				infoDialog.getHeadImage().setImageResource(R.drawable.head);
			}
		} else if (listType == 1) {
			// 聊天对象头像
			if (messageList.get(position).userPhotoKey != null && !messageList.get(position).userPhotoKey.equals("")) {
				Picasso.with(this).load(messageList.get(position).userPhotoKey).placeholder(R.drawable.head).error(R.drawable.head)
						.into(infoDialog.getHeadImage());
			} else {
				infoDialog.getHeadImage().setImageResource(R.drawable.head);
			}
		}
		infoDialog.setName(targetName);
		infoDialog.setGender(gender);
		// The address shown is the city field set by loadUserInfoDetail; the address argument is
		// not passed on.
		infoDialog.setAddress(city);
		if (intro != null && !intro.equals("")) {
			infoDialog.setIntro(intro);
		} else {
			infoDialog.setIntro(context.getString(R.string.txt_null));
		}
		infoDialog.setFollowCount(followNum);
		infoDialog.setFansCount(fansNum);
		infoDialog.setFollowState(state);
		infoDialog.setObnevelId(targetPid);
		// Hides the follow button when the profile is this viewer's own.
		if (listType == 0) {
			boolean isMysource = myUid.equals(watchers.get(position).uid);
			infoDialog.setFollowHidden(isMysource);
		} else if (listType == 1) {
			boolean isMysource = myUid.equals(messageList.get(position).targetUid);
			infoDialog.setFollowHidden(isMysource);
		}
		// 点击close事件
		infoDialog.setCloseClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				infoDialog.dismiss();
			}
		});
		// Stores the count the dialog shows; followUser logs it later.
		fansCount = infoDialog.getFansCount();
		// 点击关注事件
		infoDialog.setFollowClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The follow button's current text picks the action: the cancel-follow text
				// unfollows and the follow text follows. A matching reply then flips the text.
				if (infoDialog.getFollowButtonText().equals(context.getString(R.string.cancel_follow))) {
					unfollowUser(targetUid);
				}
				if (infoDialog.getFollowButtonText().equals(context.getString(R.string.follow))) {
					followUser(targetUid);
				}
			}
		});
		// Manage controls are visible to a manager or the master and hidden for everyone else.
		if (isManager) {// 是管理员
			infoDialog.setManageVisible(true);
		} else if (myUid.equals(masterUid)) {// 是主播
			infoDialog.setManageVisible(true);
		} else {
			infoDialog.setManageVisible(false);
		}
		infoDialog.setReportClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a manager or the master opens the manager popup; the profile dialog closes
				// in every case.
				if (isManager) {// 是管理员
					hideChatBottomLayout(llChatBottom, llChatBottom.getHeight(), 300);
					showPopupWindow(R.layout.layout_manager, R.id.ivChat);
				} else if (myUid.equals(masterUid)) {// 是主播
					hideChatBottomLayout(llChatBottom, llChatBottom.getHeight(), 300);
					showPopupWindow(R.layout.layout_manager, R.id.ivChat);
				}
				infoDialog.dismiss();
			}
		});
	}

	// 显示主播的个人资料
	private void showLiveUserDialog(String gender, String city, String intro, String followNum, String fansNum, String state,
			String zhenzhuId, String name) {
		// Two loads go into the same image view, the live-info userPhotoPath after the key-based
		// URL. With a non-empty path, Picasso's later request for the same target replaces the
		// earlier one.
		infoDialog = new IndexInfoDialog(this);
		if (masterPhotoKey != null && !masterPhotoKey.equals("")) {
			Picasso.with(this).load(BaseActivity.buildUserImageUrl(myUid, masterUid, masterPhotoKey)).into(infoDialog.getHeadImage());
		} else {
			infoDialog.getHeadImage().setImageResource(R.drawable.head);
		}
		if (userPhotoPath != null && !userPhotoPath.equals("")) {
			Picasso.with(this).load(userPhotoPath).placeholder(R.drawable.head).error(R.drawable.head).into(infoDialog.getHeadImage());
		} else {
			infoDialog.getHeadImage().setImageResource(R.drawable.head);
		}
		infoDialog.setName(name);
		infoDialog.setGender(gender);
		infoDialog.setAddress(city);
		if (intro != null && !intro.equals("")) {
			infoDialog.setIntro(intro);
		} else {
			infoDialog.setIntro(getString(R.string.txt_null));
		}
		infoDialog.setFollowCount(followNum);
		infoDialog.setFansCount(fansNum);
		infoDialog.setFollowState(state);
		infoDialog.setObnevelId(zhenzhuId);

		// The follow button is hidden when this viewer is the master.
		boolean isMysource = myUid.equals(masterUid);
		infoDialog.setFollowHidden(isMysource);
		// 点击close事件
		infoDialog.setCloseClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				infoDialog.dismiss();
			}
		});
		fansCount = infoDialog.getFansCount();
		// 点击关注事件
		infoDialog.setFollowClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (infoDialog.getFollowButtonText().equals(getString(R.string.cancel_follow))) {
					unfollowUser(masterUid);
				}
				if (infoDialog.getFollowButtonText().equals(getString(R.string.follow))) {
					followUser(masterUid);
				}
			}
		});
		// Only the master gets the manage action on this dialog, which opens the manager popup;
		// for others the controls are hidden.
		if (myUid.equals(masterUid)) {
			infoDialog.setReportClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideChatBottomLayout(llChatBottom, llChatBottom.getHeight(), 300);
					showPopupWindow(R.layout.layout_manager, R.id.ivChat);
				}
			});
		} else {
			infoDialog.setManageVisible(false);
		}
	}

	int fansCount;

	private void followUser(final String targetUid) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				// Runs off the UI thread. Only a reply with "s" equal to "0" updates the open
				// dialog.
				String followUserResult = serverData.addFollower(myUid, targetUid);
				if (followUserResult != null && !followUserResult.equals("")) {
					Type type = new TypeToken<UserInfoFollowResultModel>() {
					}.getType();
					UserInfoFollowResultModel followResultModel = (UserInfoFollowResultModel) gson.fromJson(followUserResult, type);
					if (followResultModel.s.equals("0")) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								Log.e(AppConstants.logTag, "fansCount---" + fansCount + "---targetFansNum----" + targetFansNum);
								// The dialog's count is raised by one locally instead of being
								// fetched again; 41 becomes 42.
								infoDialog.setFollowState("1");
								int targetFansNums = infoDialog.getFansCount() + 1;
								infoDialog.setFansCount("" + targetFansNums);
							}
						});
					}
				}
			}
		}.start();
	}

	private void unfollowUser(final String targetUid) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				String followUserResult = serverData.removeFollower(myUid, targetUid);
				if (followUserResult != null && !followUserResult.equals("")) {
					Type type = new TypeToken<UserInfoFollowResultModel>() {
					}.getType();
					UserInfoFollowResultModel unfollowResultModel = (UserInfoFollowResultModel) gson.fromJson(followUserResult, type);
					if (unfollowResultModel.s.equals("0")) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								// Like followUser, the count is lowered locally.
								int targetFansNums = infoDialog.getFansCount();
								Log.e(AppConstants.logTag, "fansCount---" + targetFansNums + "---targetFansNum----" + targetFansNum);
								infoDialog.setFollowState("0");
								// The count is not taken below zero: 5 becomes 4, and 0 stays 0.
								targetFansNums = targetFansNums != 0 ? targetFansNums - 1 : targetFansNums;
								infoDialog.setFansCount("" + targetFansNums);
							}
						});
					}
				}
			}
		}.start();
	}

	// 退出房间接口
	String stopWatchResult;

	private void stopWatchLive() {
		// Reports leaving the room on a separate thread. The caller finishes right away and does
		// not wait for the reply.
		new Thread() {
			@Override
			public void run() {
				super.run();
				if (userPid > 0) {
					stopWatchResult = serverData.stopWatchLive(myUid, liveId);
					Log.i(AppConstants.logTag, "stopWatchLiveResult:" + stopWatchResult);
				} else {
					stopWatchResult = serverData.stopWatchLive(null, liveId);
					Log.i(AppConstants.logTag, "stopWatchLiveResult:" + stopWatchResult);
				}
				Type type = new TypeToken<WatchLiveResultModel>() {
				}.getType();
				WatchLiveResultModel watchLiveResultModel = (WatchLiveResultModel) gson.fromJson(stopWatchResult, type);
				if (stopWatchResult != null && watchLiveResultModel.s.equals("0")) {
				}
			}
		}.start();
	}

	/**
	 * Maximum length of a chat message, enforced by the input filter added in setupChatInput.
	 */
	private int maxMessageLength = 50;
	private String welcomeMessage = "次元空间已打开，召唤次元聚集，邀请你一起~";

	// 聊天区域view
	private void setupChatInput(View contentView) {
		btnSend = (Button) contentView.findViewById(R.id.btnSend);
		etContent = (EditText) contentView.findViewById(R.id.etContent);
		// 添加长度限制过滤器
		InputFilter.LengthFilter maxlengthfilter = new InputFilter.LengthFilter(maxMessageLength);
		InputFilter[] filters = etContent.getFilters();
		InputFilter[] newFilters = new InputFilter[filters.length + 1];
		for (int i = 0; i < filters.length; i++) {
			newFilters[i] = filters[i];
		}
		newFilters[newFilters.length - 1] = maxlengthfilter;
		etContent.setFilters(newFilters);
		etContent.requestFocus();
		btnSend.setOnClickListener(this);
		// 切换软键盘
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The keyboard toggle is delayed by 150 ms, after the popup has been shown. The
				// InputMethodManager saved here is reused by the send button.
				inputMethodManager = (InputMethodManager) etContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 150);
		// 改变发送按钮背景颜色
		etContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The send button's look follows the trimmed text: the active background when
				// there is text, the muted colours when it is blank.
				if (!TextUtils.isEmpty(etContent.getText().toString().trim())) {
					btnSend.setBackgroundResource(R.drawable.btn_send);
					btnSend.setTextColor(getResources().getColor(R.color.white));
				} else {
					btnSend.setBackgroundColor(getResources().getColor(R.color.chat_ll_send_bg));
					btnSend.setTextColor(getResources().getColor(R.color.chat_text_send));
				}
			}
		});
	}

	/**
	 * 贡献榜
	 */
	private ListView lvContribution;
	private TextView tvNoContribute;

	private void setupContributionView(View contentView) {
		btnCancel = (Button) contentView.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);
		lvContribution = (ListView) contentView.findViewById(R.id.lvContribution);
		tvNoContribute = (TextView) contentView.findViewById(R.id.tvNoContribute);
		// The board request runs on a worker thread and switches between the list and the
		// empty-board text on the UI thread.
		new Thread() {
			@Override
			public void run() {
				super.run();
				String contributeResult = serverData.getMasterCreditBoard(myUid, masterUid, contributionPage, contributionPageSize);
				Log.i(AppConstants.logTag, "contributeResult:" + contributeResult);
				if (contributeResult != null && !contributeResult.equals("")) {
					Type type = new TypeToken<MasterCrediteResultModel>() {
					}.getType();
					MasterCrediteResultModel masterCrediteResultModel = (MasterCrediteResultModel) gson.fromJson(contributeResult, type);
					if (masterCrediteResultModel.s.equals("0")) {
						contributionBoards = masterCrediteResultModel.data.boards;
						if (contributionBoards.size() > 0) {
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									lvContribution.setVisibility(View.VISIBLE);
									tvNoContribute.setVisibility(View.GONE);
									lvContribution.setAdapter(new ContributionAdapter(IjkVideoPhoneActivity.this, contributionBoards, false));
								}
							});
						} else {
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									tvNoContribute.setVisibility(View.VISIBLE);
									lvContribution.setVisibility(View.GONE);
								}
							});
						}
					}
				}
			}
		}.start();
	}

	// 礼物数据
	ArrayList<GiftModel> giftList;
	/**
	 * Price of the selected gift, parsed from the gift's price string when it is selected.
	 */
	private int giftPrice = 0;

	/**
	 * Set from the selection listener's position and used to look up the gift in giftList when
	 * sending.
	 */
	public int giftIndex = 0;

	/**
	 * "0" sends a gift once; any other type starts the combo countdown in the send handler.
	 */
	private String giftType = "0";

	private boolean isGiftSelected = false;

	/**
	 * Loaded from the server each time the gift popup opens and reduced locally by each combo tap.
	 */
	private double goldBalance = 0.0;// 当前账户虚拟币

	private boolean isGiftChecked = false;

	private void setupGiftView(View giftview) {
		// The selection is reset so a gift picked in an earlier popup cannot be sent from this
		// one.
		isGiftChecked = false;
		giftViewPager = (ViewPager) giftview.findViewById(R.id.gift_viewPager);
		giftViewPager.setOffscreenPageLimit(2);
		btnSendGift = (Button) giftview.findViewById(R.id.btnSendGift);
		tvPay = (TextView) giftview.findViewById(R.id.Pay_tv);
		flGift = (FrameLayout) giftview.findViewById(R.id.flGift);
		tvGiftNum = (TextView) giftview.findViewById(R.id.Gift_num);
		tvGold = (TextView) giftview.findViewById(R.id.Pay_num_tv1);
		// The gift list and the balance load in parallel; the buttons are wired only once the gift
		// list arrives.
		loadGiftList(myUid, giftview);
		loadGold(myUid);
	}

	private void loadGiftList(final String uid, final View giftView) {
		// The list is emptied at once on the UI thread, then refilled in the posted runnable, so
		// the pager never reads a half-filled list.
		giftList.clear();
		final ArrayList<GiftModel> loaded = new ArrayList<GiftModel>();
		new Thread() {
			@Override
			public void run() {
				super.run();
				String gResult = serverData.getGiftList(uid);
				Log.i(AppConstants.logTag, "giftResult:" + gResult);
				Type type = new TypeToken<GiftResultModel>() {
				}.getType();
				GiftResultModel giftResultModel = (GiftResultModel) gson.fromJson(gResult, type);

				// Each server gift is copied field by field into a GiftModel; the pager and the
				// animations read only this copy.
				if (gResult != null && giftResultModel.s.equals("0")) {
					ArrayList<GiftGetModel> mList = giftResultModel.data.giftProperties;
					for (int i = 0; i < mList.size(); i++) {
						GiftModel giftModel = new GiftModel();
						giftModel.giftId = mList.get(i).id;
						giftModel.giftName = mList.get(i).giftName;
						giftModel.giftType = mList.get(i).giftType;
						giftModel.giftDesc = mList.get(i).giftDesc;
						giftModel.coin = mList.get(i).coin;
						giftModel.credit = mList.get(i).credit;
						giftModel.price = mList.get(i).price;
						giftModel.salePrice = mList.get(i).salePrice;
						giftModel.money = mList.get(i).money;
						giftModel.img = mList.get(i).img;
						giftModel.effect = mList.get(i).effect;
						giftModel.status = mList.get(i).status;
						giftModel.version = mList.get(i).vesion;
						giftModel.freezingtime = mList.get(i).freezingtime;
						giftModel.isBursts = mList.get(i).isBursts;
						giftModel.rank = mList.get(i).rank;
						loaded.add(giftModel);
					}
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							giftList.clear();
							giftList.addAll(loaded);
							// The listeners and pager are wired only after the list is filled, so
							// the gift buttons do nothing until the reply arrives.
							setupGiftListeners(giftView);
						}
					});
				}
			}
		}.start();
	}

	private void setupGiftListeners(final View giftView) {
		// Recharging requires login. A logged-in viewer leaves the popup and opens the recharge
		// activity with request code 1.
		tvPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (userPid > 0) {
					popupWindow.dismiss();
					Intent intent = new Intent(IjkVideoPhoneActivity.this, liveUser.rechargeActivity);
					startActivityForResult(intent, 1);
				} else {
					ToastUtils.show(IjkVideoPhoneActivity.this, "对不起请先登录");
					showLoginDialog();
				}
			}
		});
		giftPagerAdapter = new GiftPagerAdapter(this, giftList, new GiftGridAdapter.GiftSelectListener() {
			@Override
			public void onGiftSelected(int position, View view, String type, boolean isC) {
				// The selection records the type, index, price and checked state; the send and
				// combo buttons act on them.
				giftType = type;
				giftIndex = position;
				isGiftSelected = true;
				// price is a string parsed to an int, so the gift price must be a whole number.
				giftPrice = Integer.valueOf(giftList.get(position).price);
				isGiftChecked = isC;
				Log.e("isClick", isGiftChecked + "");
				Log.e("priceNum------", giftPrice + "");
			}
		});
		giftViewPager.setAdapter(giftPagerAdapter);
		giftViewPager.setCurrentItem(0);
		giftViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
			}
		});
		btnSendGift.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("giftChecked------", giftIndex + "");
				// Sending requires login and a checked gift. A zero or too-small balance opens the
				// recharge dialog instead.
				if (userPid > 0) {
					if (isGiftChecked) {
						if (goldBalance == 0.0) {
							showGoldDialog();
						} else if (goldBalance >= giftPrice) {
							// Type "0" sends once, with count 0, and closes the popup. Other types
							// hide the send button, show the combo area and start the first
							// countdown.
							if (giftType.equals("0")) {// 普通礼物直接送出
								sendGift(giftIndex, myUid, masterUid, 0);
								popupWindow.dismiss();
							} else {// 连发礼物
								btnSendGift.setVisibility(View.INVISIBLE);
								flGift.setVisibility(View.VISIBLE);
								comboCount++;
								startGiftCountdown();
							}
						} else {
							showGoldDialog();
						}
					}
					// The selected flag is cleared after every tap on send, whether or not a gift
					// went out.
					isGiftSelected = false;
				} else {
					ToastUtils.show(IjkVideoPhoneActivity.this, "对不起请先登录");
					showLoginDialog();
				}
			}
		});
		flGift.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each combo tap that the balance covers restarts the countdown and adds one. With
				// a balance of 100 and a price of 30, the first send leaves 70 and two combo taps
				// leave 40 and then 10. A third tap fails the check and opens the recharge dialog.
				if (goldBalance >= giftPrice) {
					if (giftType.equals("1") && isGiftChecked) {
						giftCountdown.cancel();
						comboCount++;
						startGiftCountdown();
					}
					// Taps without a checked gift, or on a non-combo gift, only show a toast.
					if (!isGiftChecked) {
						ToastUtils.show(IjkVideoPhoneActivity.this, "还未选择礼物~");
					} else if (giftType.equals("0")) {
						ToastUtils.show(IjkVideoPhoneActivity.this, "该礼物不是连发礼物~");
					}
				} else {
					showGoldDialog();
				}
			}
		});
	}

	PhoneMasterStopDialog stopDialog;

	/**
	 * 登录认证弹窗
	 */
	private void showLoginDialog() {
		// On confirmation, the login activity opens with request code 133. onActivityResult
		// matches on the result code instead, so the login screen has to return 133 as its result
		// code.
		stopDialog = new PhoneMasterStopDialog(this);
		stopDialog.setContent("当前未登录，请登录");
		stopDialog.setNoText("暂时不用");
		stopDialog.setYesText("前去登录");
		stopDialog.setYesClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				stopDialog.dismiss();
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				Intent intent = new Intent(IjkVideoPhoneActivity.this, liveUser.loginActivity);
				intent.putExtra("fromType", "com.obnevel.sdk");
				startActivityForResult(intent, 133);
			}
		});
		stopDialog.setNoClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				stopDialog.dismiss();
			}
		});
	}

	/**
	 * 充值弹窗
	 */
	private void showGoldDialog() {
		// The recharge activity is started without a result, and the balance is only reloaded the
		// next time the gift popup opens.
		stopDialog = new PhoneMasterStopDialog(this);
		stopDialog.setContent("当前次元币不足，请充值");
		stopDialog.setNoText("暂时不用");
		stopDialog.setYesText("前去充值");
		stopDialog.setYesClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				stopDialog.dismiss();
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				Intent intent = new Intent(IjkVideoPhoneActivity.this, liveUser.rechargeActivity);
				intent.putExtra("fromType", "com.obnevel.sdk");
				startActivity(intent);
			}
		});
		stopDialog.setNoClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				stopDialog.dismiss();
			}
		});
	}

	/**
	 * 获取平台虚拟币
	 */
	JSONObject goldJson;
	double fetchedGold;

	private void loadGold(final String uid) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				// The balance is read by userPid and the platform id, not by the uid argument.
				String goldResult = serverData.sdkGetPlatformGold(userPid, ApiConstants.platformId);
				Log.i(AppConstants.logTag, "GetPlatformGold:" + goldResult);
				if (goldResult != null && !goldResult.equals("")) {
					Type type = new TypeToken<GoldAndTicketResultModel>() {
					}.getType();
					String resultCode = "";
					try {
						goldJson = new JSONObject(goldResult);
						resultCode = goldJson.getString("s").toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Only a reply with "s" equal to "0" changes the balance; otherwise the
					// previous value stays.
					if (resultCode.equals("0")) {
						try {
							// "data" is turned into a string and then parsed as a double, so
							// numeric and quoted numeric values are both accepted.
							fetchedGold = Double.valueOf(goldJson.get("data").toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								// The worker's value is copied into goldBalance on the UI thread,
								// where the send and combo buttons compare it with the price.
								goldBalance = fetchedGold;
								tvGold.setText("" + goldBalance);
								Log.e(AppConstants.logTag, goldBalance + "虚拟币");
							}
						});
					}
				}
			}
		}.start();
	}

	/** 送礼 ***/
	private int comboCount = 0;
	/**
	 * Countdown of the current combo. The combo area's tap handler cancels it and starts a new
	 * one.
	 */
	CountDownTimer giftCountdown = null;// 连发礼物定时器

	// 开始连发
	private void startGiftCountdown() {
		// Each call deducts the price locally at once; the server only receives the total when the
		// countdown ends.
		goldBalance -= (double) giftPrice;
		tvGold.setText("" + goldBalance);
		// The combo window is 3 seconds and ticks every 100 ms. A fresh start from a tap opens a
		// new 3-second window.
		giftCountdown = new CountDownTimer(3000L, 100L) {
			@Override
			public void onTick(long millisUntilFinished) {
				// The label shows tenths of a second left; 2950 ms shows "29 ".
				tvGiftNum.setText(millisUntilFinished / 100L + " ");
				tvGiftNum.setEnabled(false);
			}

			@Override
			public void onFinish() {
				btnSendGift.setVisibility(View.VISIBLE);
				flGift.setVisibility(View.INVISIBLE);
				// When the window ends, one server request is sent with the accumulated
				// comboCount, the counter is reset and the popup closes.
				sendGift(giftIndex, myUid, masterUid, comboCount);
				comboCount = 0;
				popupWindow.dismiss();
			}
		}.start();
		// Every combo tap also sends its own chat gift message right away. Three taps give three
		// chat rows and animations, but one server request with count 3.
		new Thread() {
			@Override
			public void run() {
				sendGiftMessage();
			}
		}.start();
	}

	private void sendGift(final int index, final String uid, final String targetUid, final int count) {
		Log.e("checked---111", "" + index);
		// An empty gift list gets a toast and no request.
		if (giftList != null && giftList.size() != 0) {
			new Thread() {
				@Override
				public void run() {
					super.run();
					giftId = giftList.get(giftIndex).giftId;
					String sendGiftResult = serverData.sendGift(uid, targetUid, giftId, count);
					Log.e("sendGiftResult---", "" + sendGiftResult);
					if (sendGiftResult != null && !sendGiftResult.equals("")) {
						Type type = new TypeToken<SendGiftResultModel>() {
						}.getType();
						SendGiftResultModel sendGiftResultModel = (SendGiftResultModel) gson.fromJson(sendGiftResult, type);
						// Only a single send (count 0) posts the chat message here, because combo
						// sends already sent one per tap in startGiftCountdown.
						if (sendGiftResultModel.s.equals("0")) {
							if (count == 0) {
								sendGiftMessage();
							}
						} else if (sendGiftResultModel.s.equals("103")) {
							// Reply "103" shows the low-balance toast; any other value other than
							// "0" is ignored.
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									ToastUtils.show(IjkVideoPhoneActivity.this, "余额不足");
								}
							});
						}
					}
				}
			}.start();
		} else {
			ToastUtils.show(this, "礼物列表为空");
		}
	}

	private void sendGiftMessage() {
		// Posted to the UI thread because the message is listed and animated; the gift is looked
		// up by giftIndex.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (giftList != null && giftList.size() != 0) {
					giftId = giftList.get(giftIndex).giftId;
					giftDesc = giftList.get(giftIndex).giftDesc;
					Log.e("giftId---", "" + giftId);
					UserInfo info = new UserInfo(myUid, nickName, null);
					// Builds a type "2" message from the gift's description and id, with the same
					// envelope that incoming gift messages are parsed from.
					giftMsgJson = buildGiftJson(giftDesc, giftId, level, "2");
					rongHelper.sendMessage(chatroomId, giftMsgJson, info);
					RCMsgModel rcMsgModel = new RCMsgModel();
					rcMsgModel.name = nickName;
					rcMsgModel.level = level;
					rcMsgModel.type = "2";
					rcMsgModel.giftsDesc = giftDesc;
					rcMsgModel.propId = giftId;
					rcMsgModel.targetUid = senderUid;
					rcMsgModel.userPhotoKey = realPhotoKey;
					rcMsgModel.title = title;
					Log.e("IsAdmin_sendPZMsg", isManager + "----");
					if (isManager) {// 是管理员
						rcMsgModel.postName = "管理员";
						postName = "管理员";
					} else if (myUid.equals(masterUid)) {// 是主播
						rcMsgModel.postName = "群主";
						postName = "群主";
					} else {
						postName = "";
					}
					Log.e("postName_sendPZMsg", postName + "----");
					Log.e("video_sendGIGT", senderUid + "----" + realPhotoKey);
					// The sender's own gift is listed and animated locally, and its label follows
					// the same role rules as chat messages.
					messageList.add(rcMsgModel);
					chatAdapter.notifyDataSetChanged();
					// 礼物动画
					GiftSendModel giftSendModel = createGiftSendModel();
					giftSendModel.setName(rcMsgModel.name);
					giftSendModel.setGiftDesc(rcMsgModel.giftsDesc);
					giftSendModel.setPhotoKey(rcMsgModel.userPhotoKey);
					giftSendModel.setPropId(rcMsgModel.propId);
					giftSendModel.setTargetUid(rcMsgModel.targetUid);
					giftSendModel.setCount(1);
					queueGift(giftSendModel);
					try {
						sentMsgJson = new JSONObject(giftMsgJson);
						sentMsgJson.remove("userPhotoKey");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The server copy, without "userPhotoKey", goes through the same path as chat
					// text.
					sendRongMessage(obnevelId, sentMsgJson.toString());
				} else {
					ToastUtils.show(IjkVideoPhoneActivity.this, "礼物列表为空");
				}
			}
		});
	}

	/**
	 * Shared between sendGift's worker and sendGiftMessage's UI runnable; each writes them from
	 * giftIndex before use.
	 */
	String giftId;
	String giftDesc;
	String giftMsgJson;

	@Override
	public void onClick(View view) {
		// Views are identified by id, so the send, cancel and manager buttons inside popups share
		// this handler with the main icons.
		int id = view.getId();
		if (id == R.id.mCIHead_P) {
			if (masterUid != null) {
				if (userPid > 0) {
					loadUserProfile(myUid, masterUid);
				} else {
					ToastUtils.show(this, "对不起请先登录");
					showLoginDialog();
				}
			} else {
				ToastUtils.show(this, "暂未获取主播id");
			}
		} else if (id == R.id.btnSend) {
			llHead.setVisibility(View.VISIBLE);
			// Builds the "p" value from the four message position and style fields.
			String s = msgPosX + "," + msgPosY + "," + msgStyle + "," + msgChannel;
			if (userPid > 0) {
				// A gagged viewer gets a toast and the typed text stays in the field; only a
				// logged-in viewer who is not gagged sends.
				if (isBlocked) {
					ToastUtils.show(this, "你已被管理员禁言24h");
				} else {
					sendTextMessage(etContent, s);
				}
			} else {
				ToastUtils.show(this, "对不起请先登录");
				showLoginDialog();
			}
			// Toggles the keyboard with the manager saved in setupChatInput, so this branch relies
			// on the chat popup having created it.
			inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		} else if (id == R.id.ivChat) {
			if (userPid > 0) {
				showPopupWindow(R.layout.layout_chat, R.id.ivChat);
			} else {
				ToastUtils.show(this, "对不起请先登录");
				showLoginDialog();
			}
		} else if (id == R.id.ivGift) {
			showPopupWindow(R.layout.layout_gift_new, R.id.ivGift);
		} else if (id == R.id.ivBadge) {
			showPopupWindow(R.layout.layout_contribution, R.id.ivBadge);
		} else if (id == R.id.ivArrow) {
			// The arrow leaves the room the same way as the back key.
			stopWatchLive();
			stopVideoPlayback();
			finish();
		} else if (id == R.id.btnCancel) {
			popupWindow.dismiss();
		} else if (id == R.id.manager_Shutup_tv) {
			Log.e("1111111111111------", "1111111111111");
			shutUpUser(targetUid, liveId, myUid);
		} else if (id == R.id.manager_set_tv) {
			// The admin button's current label chooses the action. "取消管理员" cancels; anything else
			// checks that the target follows the master before granting admin.
			if ("取消管理员".equals(setAdminText.getText())) {
				cancelAdmin(masterUid, targetUid);
			} else {
				checkFollowThenSetAdmin(targetUid, masterUid);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches on resultCode, not requestCode, so only a result of 133 from the login screen
		// is handled.
		switch (resultCode) {

			case 133:// 登录返回
				// The returned user replaces the profile fields; a null photo key becomes an empty
				// string, as in initData.
				liveUser = (LiveUser) data.getSerializableExtra("user");
				nickName = liveUser.nickName;
				userPid = liveUser.userPid;
				phone = liveUser.phone;
				userSex = liveUser.sex;
				if (liveUser.realPhotoKey == null) {
					realPhotoKey = "";
					Log.e(AppConstants.logTag, realPhotoKey + "realPhotoKey---为空");
				} else {
					realPhotoKey = liveUser.realPhotoKey;
					Log.e(AppConstants.logTag, realPhotoKey);
				}
				Log.e(AppConstants.logTag, liveId + "----" + nickName + "------" + userPid
						+ "----------" + phone + "---------" + userSex + "---realPhotoKey:"
						+ realPhotoKey);
				if (userPid > 0) {
					tvUnLogin.setVisibility(View.GONE);
					loadUserInfoByPid(userPid, nickName, phone, userSex, realPhotoKey);
					// The login reruns the whole load through sdkLogin, and shouldPlay stops
					// resumeLive from starting a second player.
					shouldPlay = false;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * *************************************************************************************************************************************
	 * 
	 * 礼物效果
	 * 
	 * *************************************************************************************************************************************
	 */

	GiftAnimationManager giftAnimManager;
	StrokeTextView giftNumView;
	private ScaleAnimation giftNumAnimation;
	RelativeLayout giftPersonLayout;
	ImageView giftAnimImage;
	ImageView giftUserHeader;
	TextView giftNickname;
	TextView giftSignText;

	private boolean isBlocked = false;// 是否被禁言

	/**
	 * Each gift model is created from giftSeed, as are the copies made inside queueGift.
	 */
	public GiftSendModel createGiftSendModel() {
		return new GiftSendModel(giftSeed);
	}

	private void showGiftAnim(final GiftFrameLayout giftLayout, GiftSendModel model) {
		Log.e("gift--集合为2", "name---" + model.getName() + "---viewname---" + giftLayout.getName() + "---desc---" + model.getGiftDesc() + "---count---"
				+ model.getCount());
		Log.e("gift--集合为2", "------------------------------------------------------------");
		// showGift fills the layout from the model and the gift list, which must be loaded for the
		// gift to be found.
		giftLayout.showGift(model, giftList);
		Log.e("1111", "name---" + model.getName() + "---im---" + model.getPhotoKey() + "---desc---" + model.getGiftDesc()
				+ "---count---" + model.getCount());
		giftNumView = (StrokeTextView) giftLayout.findViewById(R.id.animation_num);
		giftLayout.setVisibility(View.VISIBLE);
		giftPersonLayout = (RelativeLayout) giftLayout.findViewById(R.id.animation_person_rl);
		giftAnimImage = (ImageView) giftLayout.findViewById(R.id.animation_gift);
		giftUserHeader = (ImageView) giftLayout.findViewById(R.id.gift_userheader_iv);// 用户头像
		giftNickname = (TextView) giftLayout.findViewById(R.id.gift_usernickname_tv);// 用户名称
		giftSignText = (TextView) giftLayout.findViewById(R.id.gift_usersign_tv);// 页面中显示的礼物文字
		// The sender block slides in from one layout-width to the left over 400 ms with an
		// overshoot; the gift image follows with a decelerating slide and reveals the count when
		// it lands.
		ViewAnimator.translateX(giftPersonLayout, -giftLayout.getWidth(), 0.0f, 400, new OvershootInterpolator())
				.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationStart(Animator animation) {
						super.onAnimationStart(animation);
						giftLayout.setVisibility(View.VISIBLE);
						giftLayout.setAlpha(1.0f);
						isFlyingLtoR = true;
						Log.i("TAG", "flyFromLtoR A start");
					}
				});
		// 礼物飞入动画
		ViewAnimator.translateX(giftAnimImage, -giftLayout.getWidth(), 0.0f, 400, new DecelerateInterpolator())
				.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationStart(Animator animation) {
						giftAnimImage.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						giftNumView.setVisibility(View.VISIBLE);
					}
				});
		Log.i("TAG", flyStarted + "-----------flyFromLtoR A start" + model.getCount());
		// The count label shows "x " plus the model's count, "x 3" for a third merged gift, and
		// replays the scale animation.
		giftNumView.setText("x " + model.getCount());
		giftNumView.startAnimation(giftNumAnimation);
	}

	public void playGiftFrame(GiftSendModel model) {
		// A new manager is created on every call. Slot tasks are taken from its list by index, 0
		// for the first layout and 1 for the second.
		giftAnimManager = new GiftAnimationManager();
		// Each play consumes the oldest deferred gift, if there is one.
		if (pendingGifts.size() > 0) {
			pendingGifts.remove(0);
		}
		// The model's layout flag picks the slot: the first flag uses giftLayout1 with "Timer1",
		// otherwise giftLayout2 with "Timer2".
		if (model.isFirstLayout()) {
			// A model without a task takes the slot's task from the manager; a model that already
			// has one reuses it so a merged count replays in place.
			if (model.getTask() == null) {
				showGiftAnim(giftLayout1, model);
				giftLayout1.setName("giftFrameLayout1");
				GiftAnimTask giftAnimTask = giftAnimManager.getTasks().get(0);
				giftAnimTask.setActive(true);
				giftAnimTask.setTimerName("Timer1");
				// The task is bound to both queues and to this activity so it can work on them
				// when its timer runs.
				giftAnimTask.bind(context, model, giftQueue, pendingGifts, this);
				giftAnimTask.setFrameLayout(giftLayout1);
				model.setFirstLayout(true);
				giftAnimTask.start();
				model.setTask(giftAnimTask);
			} else {
				showGiftAnim(giftLayout1, model);
				giftLayout1.setName("giftFrameLayout1");
				GiftAnimTask giftAnimTask = model.getTask();
				giftAnimTask.setActive(true);
				giftAnimTask.setTimerName("Timer1");
				giftAnimTask.bind(context, model, giftQueue, pendingGifts, this);
				giftAnimTask.setFrameLayout(giftLayout1);
				model.setFirstLayout(true);
				giftAnimTask.start();
				model.setTask(giftAnimTask);
			}
		} else {
			if (model.getTask() == null) {
				showGiftAnim(giftLayout2, model);
				giftLayout2.setName("giftFrameLayout2");
				GiftAnimTask giftAnimTask = giftAnimManager.getTasks().get(1);
				giftAnimTask.setActive(true);
				giftAnimTask.setTimerName("Timer2");
				giftAnimTask.bind(context, model, giftQueue, pendingGifts, this);
				giftAnimTask.setFrameLayout(giftLayout2);
				model.setFirstLayout(false);
				giftAnimTask.start();
				model.setTask(giftAnimTask);
			} else {
				showGiftAnim(giftLayout2, model);
				giftLayout2.setName("giftFrameLayout2");
				GiftAnimTask giftAnimTask = model.getTask();
				giftAnimTask.setActive(true);
				giftAnimTask.setTimerName("Timer2");
				giftAnimTask.bind(context, model, giftQueue, pendingGifts, this);
				giftAnimTask.setFrameLayout(giftLayout2);
				model.setFirstLayout(false);
				giftAnimTask.start();
				model.setTask(giftAnimTask);
			}
		}
	}

	/**
	 * Gifts waiting for a free slot while both are busy with other gifts.
	 */
	ArrayList<GiftSendModel> pendingGifts = new ArrayList<GiftSendModel>();

	public void queueGift(GiftSendModel model) {
		boolean giftFlag = false;
		// When both layouts are invisible, nothing is on screen, so the queue is emptied before
		// the incoming gift is placed.
		if (giftLayout1.getVisibility() == View.INVISIBLE
				&& giftLayout2.getVisibility() == View.INVISIBLE) {
			giftQueue.clear();// 两个都不显示，清空队列
		}
		// An empty queue takes a fresh copy with count 1 and plays it at once.
		if (giftQueue.size() == 0) {
			Log.e("gift--0------", "0000000000000000");
			GiftSendModel giftSendModel = createGiftSendModel();
			giftSendModel.setName(model.getName());
			giftSendModel.setGiftDesc(model.getGiftDesc());
			giftSendModel.setPhotoKey(model.getPhotoKey());
			giftSendModel.setPropId(model.getPropId());
			giftSendModel.setTargetUid(model.getTargetUid());
			giftSendModel.setCount(1);
			giftQueue.add(giftSendModel);
			playGiftFrame(giftSendModel);
		} else if (giftQueue.size() == 2) {
			// With both slots busy, a gift matching a slot's propId and targetUid raises that
			// slot's count and replays it; a non-matching gift is deferred into pendingGifts.
			for (int i = 0; i < giftQueue.size(); i++) {// 当前页面礼物的集合
				GiftSendModel queuedGift = giftQueue.get(i);
				if (queuedGift.getPropId().equals(model.getPropId()) && queuedGift.getTargetUid().equals(model.getTargetUid())) {// 同一人送的同一个礼物
					Log.e("gift--集合为2", "giftSendModelList_add集合--" + model.getPropId() + "---" + model.getGiftDesc());
					int count = queuedGift.getCount();
					Log.e("gift--集合为2---viewname", "同一个礼物---------------" + count);
					queuedGift.setCount(++count);
					Log.e("gift--集合为2", "同一个礼物---------------" + count);
					Log.e("gift--集合为2----viewname", "----------------------------------");
					if (queuedGift.getTask() == null) {
						playGiftFrame(queuedGift);
					} else {
						// The running task is cancelled before the replay so that the slot's timer
						// starts again with the new count.
						queuedGift.getTask().cancel();
						playGiftFrame(queuedGift);
					}
					giftFlag = true;
					break;
				}
			}
			if (giftFlag == false) {
				Log.e("gift--集合为2", "----------------加添------------------");
				pendingGifts.add(model);
			}
		} else if (giftQueue.size() == 1) {// 只有一个礼物，送新礼物
			// With one slot busy, the same gift from the same sender raises its count. A rose from
			// A shown as x2 becomes x3.
			GiftSendModel queuedGift = giftQueue.get(0);
			if (queuedGift.getPropId().equals(model.getPropId()) && queuedGift.getTargetUid().equals(model.getTargetUid())) {
				int count = queuedGift.getCount();
				Log.e("gift--集合为2---viewname", "同一个礼物---------------" + count);
				queuedGift.setCount(++count);
				if (queuedGift.getTask() == null) {
					playGiftFrame(queuedGift);
				} else {
					queuedGift.getTask().cancel();
					playGiftFrame(queuedGift);
				}
			} else {// 不同礼物，添加队列
				// A different gift gets a new model on whichever layout is free: the second if the
				// first is showing, otherwise the first.
				GiftSendModel giftSendModel = createGiftSendModel();
				Log.e("gift--集合为2---viewname",
						"bu同一个礼物---------------" + giftSendModel.getCount());
				giftSendModel.setName(model.getName());
				giftSendModel.setGiftDesc(model.getGiftDesc());
				giftSendModel.setPhotoKey(model.getPhotoKey());
				giftSendModel.setPropId(model.getPropId());
				giftSendModel.setTargetUid(model.getTargetUid());
				giftSendModel.setCount(1);
				Log.e("gift--集合为1",
						"不同礼物，添加进集合giftFrameLayout1----" + giftLayout1.isShowing());
				if (giftLayout1.isShowing()) {
					giftSendModel.setFirstLayout(false);
				} else {
					giftSendModel.setFirstLayout(true);
				}
				giftQueue.add(giftSendModel);
				playGiftFrame(giftSendModel);
			}
		}
		Log.e("gift--giftSendModelList_add------", pendingGifts.size() + "-----处理后");
	}

	/**
	 * 直接加载礼物列表
	 */
	private void loadGiftListOnly(final String uid) {
		// Same loading as loadGiftList but without wiring listeners. It runs after login so that
		// incoming gift animations can find their gift in giftList.
		final ArrayList<GiftModel> loaded = new ArrayList<GiftModel>();
		new Thread() {
			@Override
			public void run() {
				super.run();
				String gResult = serverData.getGiftList(uid);
				Log.i(AppConstants.logTag, "giftResult:" + gResult);
				Type type = new TypeToken<GiftResultModel>() {
				}.getType();
				GiftResultModel giftResultModel = (GiftResultModel) gson.fromJson(gResult, type);

				// Same field-by-field copy as in loadGiftList; the list is filled only on the UI
				// thread.
				if (gResult != null && giftResultModel.s.equals("0")) {
					ArrayList<GiftGetModel> mList = giftResultModel.data.giftProperties;
					for (int i = 0; i < mList.size(); i++) {
						GiftModel giftModel = new GiftModel();
						giftModel.giftId = mList.get(i).id;
						giftModel.giftName = mList.get(i).giftName;
						giftModel.giftType = mList.get(i).giftType;
						giftModel.giftDesc = mList.get(i).giftDesc;
						giftModel.coin = mList.get(i).coin;
						giftModel.credit = mList.get(i).credit;
						giftModel.price = mList.get(i).price;
						giftModel.salePrice = mList.get(i).salePrice;
						giftModel.money = mList.get(i).money;
						giftModel.img = mList.get(i).img;
						giftModel.effect = mList.get(i).effect;
						giftModel.status = mList.get(i).status;
						giftModel.version = mList.get(i).vesion;
						giftModel.freezingtime = mList.get(i).freezingtime;
						giftModel.isBursts = mList.get(i).isBursts;
						giftModel.rank = mList.get(i).rank;
						loaded.add(giftModel);
					}
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							giftList.clear();
							giftList.addAll(loaded);
						}
					});
				}
			}
		}.start();
	}

	private TextView setAdminText;

	private Button loginOutButton;

	private TextView shutupText;

	/**
	 * Called when the manager popup opens. It reads isTargetManager, set by checkAdminRole when
	 * the target was tapped.
	 */
	private void setupManagerView(View miview) {
		setAdminText = (TextView) miview.findViewById(R.id.manager_set_tv);
		shutupText = (TextView) miview.findViewById(R.id.manager_Shutup_tv);
		loginOutButton = (Button) miview.findViewById(R.id.btnLoginOut);
		// Only the master sees the admin toggle and gets its click handler; others get a toast
		// instead.
		if (myUid.equals(masterUid)) {// 是主播
			setAdminText.setVisibility(View.VISIBLE);
			setAdminText.setOnClickListener(this);
		} else {
			setAdminText.setVisibility(View.GONE);
			ToastUtils.show(this, "您不是群主，不可以设置管理员");
		}
		// The label reflects the target's current role, which onClick then uses to choose between
		// setting and cancelling.
		if (isTargetManager) {
			setAdminText.setText("取消管理员");
			setAdminText.setTextColor(Color.GRAY);
		} else {
			setAdminText.setText("设为管理员");
			setAdminText.setTextColor(Color.GRAY);
		}
		// The gag action is shown and clickable for anyone who opens this popup.
		shutupText.setTextColor(Color.GRAY);
		setupManagerListeners();
	}

	/** 管理员操作点击监听 */
	private void setupManagerListeners() {
		shutupText.setOnClickListener(this);
		loginOutButton.setOnClickListener(this);
	}

	/**
	 * The raw reply and its "data" boolean are kept in fields so the posted runnable can read
	 * them.
	 */
	JSONObject adminJson;
	boolean isAdminResult;

	/**
	 * 用户（观众）是否是主播的管理员，position为-1时查询自己
	 */
	private void checkAdminRole(final String masterId, final String userId, final int position, final int listType) {
		// With position -1 the result updates this viewer's own isManager. Otherwise it records
		// whether the target is an admin and fetches the target's profile for the dialog.
		new Thread() {
			@Override
			public void run() {
				super.run();
				String adminResult = serverData.isGroupAdmin(masterId, userId);
				Log.i(AppConstants.logTag, "userIsAdmin:" + adminResult);
				if (adminResult != null && !adminResult.equals("")) {
					try {
						adminJson = new JSONObject(adminResult);
						String resultCode = adminJson.getString("s");
						if (resultCode.equals("0")) {
							isAdminResult = adminJson.getBoolean("data");
							mainHandler.post(new Runnable() {

								@Override
								public void run() {
									// isTargetManager is assigned in the same runnable that starts
									// the profile fetch, so it is set before the dialog and the
									// manager popup read it.
									if (position == -1) {
										isManager = isAdminResult;
									} else {
										loadUserInfoDetail(myUid, targetUid, position, listType);
										isTargetManager = isAdminResult;
									}
								}
							});
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	JSONObject gagJson;

	/**
	 * 查看观众是否被管理员禁言
	 */
	private void checkGag(final String liveId, final String userId) {
		// The "data" boolean becomes isBlocked, which the send button checks. Any other reply
		// leaves the flag unchanged.
		new Thread() {
			@Override
			public void run() {
				super.run();
				String gagResult = serverData.isUserGag(liveId, userId);
				Log.i(AppConstants.logTag, "userIsGag:" + gagResult);
				if (gagResult != null && !gagResult.equals("")) {
					try {
						gagJson = new JSONObject(gagResult);
						String resultCode = gagJson.getString("s");
						if (resultCode.equals("0")) {
							isGagged = gagJson.getBoolean("data");
							isBlocked = isGagged;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		}.start();
	}

	String shutupResult;

	/**
	 * 禁言用户
	 */
	private void shutUpUser(final String userId, final String liveId, final String adminId) {
		// The gag request sends the room, the acting admin and the target. Only "0" shows success
		// and closes the popup.
		new Thread() {
			@Override
			public void run() {
				super.run();
				String result = serverData.gagUser(liveId, adminId, userId);
				Log.i(AppConstants.logTag, "shutup:" + result);
				if (result != null && !result.equals("")) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						shutupResult = jsonObject.getString("s");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (shutupResult.equals("0")) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								ToastUtils.show(IjkVideoPhoneActivity.this, "禁言成功");
								popupWindow.dismiss();
							}
						});
					}
				}
			}
		}.start();
	}

	/**
	 * 对方关注了主播才能设为管理员
	 */
	private void checkFollowThenSetAdmin(final String uid, final String followerUid) {
		// Asks whether the target follows the master. The raw reply supplies the "data" boolean
		// and the parsed model supplies the "s" check.
		new Thread() {
			@Override
			public void run() {
				super.run();
				String isFollower = serverData.isFollower(followerUid, uid);
				Log.i(AppConstants.logTag, "isFollower:" + isFollower);
				if (isFollower != null && !isFollower.equals("")) {
					try {
						gagJson = new JSONObject(isFollower);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Type type = new TypeToken<UserInfoFollowResultModel>() {
					}.getType();
					UserInfoFollowResultModel userInfoFollowResultModel = (UserInfoFollowResultModel) gson.fromJson(isFollower, type);
					if (userInfoFollowResultModel.s.equals("0")) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								try {
									// Only a true "data" goes on to setAdmin with masterUid and
									// targetUid; false shows the not-following toast.
									if (Boolean.valueOf(gagJson.getBoolean("data"))) {
										setAdmin(masterUid, targetUid);
									} else {
										ToastUtils.show(IjkVideoPhoneActivity.this, "对方未关注主播，不能设为管理员!");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}
				}
			}
		}.start();
	}

	/**
	 * 设置用户为管理员
	 */
	private void setAdmin(final String masterId, final String adminId) {
		// On "0" the label flips to "取消管理员" so the next tap cancels, and the popup closes. "156"
		// shows the already-admin toast.
		new Thread() {
			@Override
			public void run() {
				super.run();
				String setAdmin = serverData.setAdmin(masterId, adminId);
				Log.i(AppConstants.logTag, "setAdmin:" + setAdmin);
				if (setAdmin != null && !setAdmin.equals("")) {
					try {
						JSONObject jsonObject = new JSONObject(setAdmin);
						shutupResult = jsonObject.getString("s");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (shutupResult.equals("0")) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								setAdminText.setText("取消管理员");
								ToastUtils.show(IjkVideoPhoneActivity.this, "设置成功");
								popupWindow.dismiss();
							}
						});
					} else if (shutupResult.equals("156")) {
						ToastUtils.show(IjkVideoPhoneActivity.this, "该用户已经是管理员");
					}
				}
			}
		}.start();
	}

	/**
	 * 取消用户管理员身份
	 */
	private void cancelAdmin(final String masterId, final String adminId) {
		// On "0" the label returns to "设为管理员" and the popup closes; other replies change nothing.
		new Thread() {
			@Override
			public void run() {
				super.run();
				String cancelAdmin = serverData.cancelAdmin(masterId, adminId);
				Log.i(AppConstants.logTag, "setAdmin:" + cancelAdmin);
				if (cancelAdmin != null && !cancelAdmin.equals("")) {
					try {
						JSONObject jsonObject = new JSONObject(cancelAdmin);
						shutupResult = jsonObject.getString("s");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (shutupResult.equals("0")) {
						mainHandler.post(new Runnable() {

							@Override
							public void run() {
								setAdminText.setText("设为管理员");
								ToastUtils.show(IjkVideoPhoneActivity.this, "设置成功");
								popupWindow.dismiss();
							}
						});
					}
				}
			}
		}.start();
	}

}
