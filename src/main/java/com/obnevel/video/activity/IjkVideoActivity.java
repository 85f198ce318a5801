/*
 * Runs the viewer side of a live room. It reads a LiveUser from the launching intent, logs in
 * through serverData when the user has a pid, then asks the server to start watching, which
 * returns the stream URL, chat room id and host details. handleWatchLive then plays through
 * IjkVideoView, shows a forbid overlay or opens LiveStateActivity, and startPlayback also connects
 * RongIM and joins the chat room. Room messages arrive through the listener set in onResume, and
 * handleRcMessage routes them into the chat list, danmaku, gift animations, watcher list and play
 * state. Server calls run on new threads and post UI work back through uiHandler.
 */
package com.obnevel.video.activity;


import com.melrerex.base.manager.BaseManager.OperationCallback;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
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
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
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
import com.obnevel.video.util.DanmakuHelper;
import com.obnevel.video.util.GiftAnimTask;
import com.obnevel.video.util.GiftAnimationManager;
import com.obnevel.video.util.TimeUtils;
import com.obnevel.video.util.ToastUtils;
import com.obnevel.video.util.ViewAnimator;
import com.obnevel.video.dialog.IndexInfoDialog;
import com.obnevel.video.dialog.MobileNetDialog;
import com.obnevel.video.dialog.PhoneMasterStopDialog;
import com.obnevel.video.models.DanmakuModel;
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
import java.util.HashMap;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 直播间视频界面
 */
public class IjkVideoActivity extends BaseActivity implements OnClickListener {

    /**
     * Server-side uid of the viewer, taken from the login reply in handleUserInfo. It stays null
     * for viewers who are not logged in, and startWatchLive is then called with this null value.
     */
    private String myUid = null;
    /**
     * Chat token read from the "token" key of the nested ryToken JSON string in the login reply;
     * connectRongIfNeeded refuses to connect while it is null or empty.
     */
    private String rcToken = null;
    private String liveId;
    private String nickName;
    private String userPhone = null;
    private int userSex = 0;
    /**
     * Starts as an empty string so outgoing JSON always has a value. It is replaced by the
     * intent's photoKey, then by the login reply's userPhotoPath, and is stamped into every chat
     * and gift message this viewer sends.
     */
    private String userPhotoKey = "";
    private String liveImagePath = null;
    private String livePhotoPath = null;

    private String userLevel;
    /**
     * Copy of myUid written into outgoing messages as targetUid, so other clients and the local
     * chat list can map a row back to this viewer.
     */
    private String selfTargetUid;//自己的targetUid
    private String masterUid;
    private String masterPid;
    private String masterName;
    private String masterPhotoKey;
    private String liveImageKey;

    private String liveTitle;
    private String watchingCount;
    private String playUrl;

    /**
     * Both chat room fields receive the same chatroomID in handleWatchLive; sending, joining,
     * quitting and the message filter in onResume read chatRoomId.
     */
    private String chatroomId;
    private String chatRoomId;//融云通信ID
    /**
     * Paging values for the watcher request; only the first page of ten is ever requested.
     */
    private int watcherPage = 1;
    private int watcherPageSize = 10;
    /**
     * Fan count read back from the user dialog when it opens; it is only written to logs in the
     * follow and unfollow replies.
     */
    int dialogTargetIndex;
    /**
     * Backing list of the horizontal watcher strip. It is null until the first requestWatchers
     * reply, is replaced on every reply, and is then edited in place by addWatcher and
     * removeWatcher.
     */
    ArrayList<WatchersModel> watchers;
    final String TAG = IjkVideoActivity.class.getSimpleName();
    /**
     * Backing list of the chat adapter. Conversation clicks index into it by row position, so rows
     * must be appended in the same order the adapter shows them.
     */
    private ArrayList<RCMsgModel> chatMsgList = new ArrayList<RCMsgModel>();

    /**
     * True while playback is held back, either by a forbid window in handleWatchLive or by a close
     * event (subtype 5); the reopen event (subtype 7) restarts the player only while it is set.
     */
    private boolean playPending = false;
    /**
     * Set once native profiling has begun in startPlayer; pausePlayer ends profiling only when
     * this is true.
     */
    private boolean playerProfiling = false;
    /**
     * Set after a successful chat room join; onDestroy quits the room only when this is true.
     */
    private boolean joinedChatRoom = false;

    private String masterPidSelf;
    private int contributionPage = 1;
    private int contributionPageSize = 10;
    private ArrayList<MasterCrediteModel> contributionBoards = new ArrayList<MasterCrediteModel>();
    /**
     * Character cap appended as a LengthFilter to both the landscape and popup message fields.
     */
    private int chatMaxLength = 50;

    private boolean danmakuShown = true;


    /**
     * True while in landscape full screen. It selects which watch-count text is updated, whether
     * incoming chat is shown as danmaku, and what the back key does.
     */
    private boolean isFullscreen = false;
    /**
     * Remembers whether the landscape bars are slid in, so re-entering full screen restores the
     * same state.
     */
    private boolean landBarsShown = true;

    /**
     * Platform pid from the intent or the login result; any value above zero counts as logged in
     * and unlocks chat, gifts, following and the host profile.
     */
    private int loginPid = 0;
    private String userPhotoPath;
    ArrayList<GiftModel> giftList;
    /**
     * Combo timer from startGiftCountdown; each extra combo tap cancels it and creates a new one.
     */
    CountDownTimer myCountDownTimer = null;

    /**
     * Copied from the gift grid's isClick flag; reset to false on each gift popup open, so sending
     * needs a fresh pick.
     */
    private boolean giftSelected = false;

    /**
     * Blocks sending chat when true. It is set from the gag check, a gag event naming this uid, or
     * a status "135" watch reply.
     */
    private boolean isGagged = false;
    /**
     * Whether this viewer manages the room. It is set by the self check in checkAdmin and by admin
     * grant or revoke events, and it unlocks the manage entry in user dialogs.
     */
    private boolean isSelfAdmin = false;
    /**
     * Admin state of the last clicked user, used to label the manager popup's set or cancel
     * action.
     */
    private boolean isTargetAdmin = false;
    /**
     * The user picked from the watcher strip or chat list; manager actions and follow buttons in
     * the list dialog act on this uid.
     */
    private String targetUid = null;
    private String targetName = null;
    private String targetPid = null;
    /**
     * Shared result holders written from worker threads and read in the runnables they post;
     * concurrent requests of the same kind overwrite each other.
     */
    JSONObject jsonResult;
    boolean isAdminResult;
    boolean userGagged;
    String resultCode;

    /**
     * Carries login identity and the login and recharge activity classes used by the prompt
     * dialogs.
     */
    LiveUser liveUser;
    JSONObject userInfoObject;
    String ryTokenJson;
    String watchLiveJson;

    /**
     * Stream URL from the watch reply; every start, resume and restart of the player uses it.
     */
    private String httpPlayUrl;

    /**
     * Two gift animation lanes; queueGift and playGiftFrame decide which lane shows a gift.
     */
    private GiftFrameLayout giftFrameLayout1, giftFrameLayout2;
    private TextView unLoginText;
    private AndroidMediaController mediaController;
    private IjkVideoView videoView;
    private ImageView configChangeBtn;
    private LinearLayout headLayout, videoLayout, chatLayout;
    private ProgressBar loadingBar;
    //头布局
    private CircleImageView masterHeadImage;
    private TextView watchNumText;
    private TextView masterNameText;
    private HorizontalListView headList;
    private WatcherAdapter watcherAdapter;
    //聊天布局
    private ImageView chatBgImage;
    private ListView conversationList;
    private LinearLayout bottomBarLayout;
    private ImageView arrowImage, badgeImage, chatImage, giftImage;
    private RongChatHelper rongChatHelper;
    //竖屏
    private TextView forbidPlayText;
    //横屏
    private EditText landMsgEditText;
    private RelativeLayout landTitleBar;
    private ImageView landBackImage;
    private TextView landTitleText, landWatchNumText;
    private LinearLayout landMsgBar;
    private ImageView reconnectImage, danmakuToggleImage;
    private TextView landSendText;
    private EditText chatEditText;
    private Button sendButton;
    private Button cancelButton;
    //弹幕相关
    private DanmakuHelper danmakuHelper;
    private DanmakuContext danmakuContext;
    private IDanmakuView danmakuView;
    private master.flame.danmaku.danmaku.parser.BaseDanmakuParser danmakuParser;
    private RadioGroup danmakuColorGroup;
    private ArrayList<Integer> danmakuColors = new ArrayList<>();
    private int danmakuColor;
    private int danmakuShadowColor;

    private ViewPager giftViewPager;

    private TextView payText, giftNumText, payNumText;
    private Button sendGiftBtn;
    private FrameLayout giftCountdownLayout;
    private ScaleAnimation giftNumAnim;

    private ChatMessageAdapter2 chatAdapter;

    //服务器发送参数
    String sendFlag = "0";
    String sendLevel = "0";
    /**
     * Empty until a color button is checked; an empty third field fails Integer.parseInt on
     * receivers, which then fall back to color 0.
     */
    String danmakuColorCode = "";
    String sendGiftCode = "21827301";

    private InputMethodManager inputMethodManager;
    /**
     * Created on the main thread with the activity, so runnables posted from worker threads run on
     * the UI thread.
     */
    private Handler uiHandler = new Handler();
    /**
     * Holds whichever popup was opened last (chat, gift, contribution or manager); dismiss calls
     * anywhere act on that latest window.
     */
    private PopupWindow chatPopup;
    private ListView contributionList;
    private TextView noContributionText;

    private TextView shutUpText;//禁言view
    private TextView managerSetText;//设置管理员view
    private Button loginOutButton;

    //礼物
    String giftMsgJson;
    String giftId;
    String giftDesc;
    private String giftType = "0";//0为非连发 1为连发

    private boolean giftPicked = false;

    /**
     * Coin balance loaded by loadPlatformGold and lowered locally by startGiftCountdown on each
     * combo tap, before the server has charged anything.
     */
    private double goldBalance = 0;
    double platformGold;
    /**
     * Price of the selected gift, parsed from the gift's price string when it is picked; compared
     * against goldBalance before sending.
     */
    private int giftPrice = 0;
    /**
     * Number of combo taps in the current countdown; sent as the count to the server when the
     * timer ends, then reset to zero.
     */
    private int comboCount = 0;
    boolean giftSelected2 = false;
    /**
     * Index into giftList of the gift last picked; sendGift and sendGiftMessage both read it
     * rather than their arguments.
     */
    public int selectedGiftIndex = 0;
    private GiftPagerAdapter vp1GiftAdapter;

    JSONObject goldResponse;//平台代币
    PhoneMasterStopDialog tipDialog;

    Context appContext = this;

    private IndexInfoDialog userInfoDialog;

    private String gender;
    private String address;
    private String city;
    private String intro;
    private String followCount;
    private String fansCount;
    private String followState;
    private String userInfoPhotoPlaceholder;

    /**
     * Set when the watch reply arrives on mobile data and playback has not been started. While it
     * is true the receiver shows no mobile dialog, and the dialog's Next button starts full
     * playback instead of only reopening the URL.
     */
    private boolean isNetReconnecting = false;
    private MobileNetDialog mobileNetDialog;
    private final int maxGiftCount = 30;
    /**
     * Passed to every GiftSendModel built by newGiftView.
     */
    private int defaultGiftType = 0;
    ColorDrawable popupBackground;
    /**
     * Reacts to connectivity changes. Wi-Fi down with mobile up pauses the video and raises the
     * mobile-data dialog unless isNetReconnecting is true; both down shows the spinner; Wi-Fi up
     * closes the dialog, hides the spinner and reopens the stream.
     */
    private BroadcastReceiver netStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo.State wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // Devices without a mobile network return null here, so gprs stays null and neither of
            // the first two branches can match; with Wi-Fi also down, nothing happens.
            NetworkInfo.State gprs = mobileInfo == null ? null : mobileInfo.getState();
            if (wifi != null && gprs != null && NetworkInfo.State.CONNECTED != wifi && NetworkInfo.State.CONNECTED == gprs) {
                if (!isNetReconnecting) {
                    Log.i(AppConstants.TAG, "state------手机网络连接成功");
                    //仅使用流量时暂停播放
                    videoView.pause();
                    showMobileNetDialog();
                }
            } else if (wifi != null && gprs != null && NetworkInfo.State.CONNECTED != wifi && NetworkInfo.State.CONNECTED != gprs) {
                Log.i(AppConstants.TAG, "state------手机没有任何的网络");
                loadingBar.setVisibility(View.VISIBLE);
            } else if (wifi != null && NetworkInfo.State.CONNECTED == wifi) {
                Log.i(AppConstants.TAG, "state------无线网络连接成功");
                if (mobileNetDialog != null && mobileNetDialog.isShowing()) {
                    mobileNetDialog.dismiss();
                }
                if (loadingBar != null && loadingBar.getVisibility() == View.VISIBLE) {
                    loadingBar.setVisibility(View.GONE);
                }
                // resumePlayback does nothing while httpPlayUrl is still null or empty, which
                // covers broadcasts arriving before the watch reply.
                resumePlayback();
            }
        }
    };
    String userInfoJson = null;
    /**
     * Gifts currently shown, at most two, one per lane; queueGift merges repeats into these
     * entries by propId and targetUid.
     */
    ArrayList<GiftSendModel> giftShowQueue = new ArrayList<>();
    /**
     * Gifts waiting for a free lane. playGiftFrame drops its first entry on every call, and the
     * animation tasks receive this list as well.
     */
    ArrayList<GiftSendModel> pendingGiftQueue = new ArrayList<>();
    /**
     * Replaced by a new manager on every playGiftFrame call; new lane tasks are taken from it by
     * index.
     */
    GiftAnimationManager giftFrameManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ijkvideo);
        initViews();
        registerNetReceiver();
        initDanmaku();
        initRongIM();
        loadUserFromIntent();
        bindListeners();
    }

    /**
     * sessionActive comes from the base class; RongIM and RongConfig are initialised only while it
     * is true and only in the process whose name equals the package name, so secondary app
     * processes skip it.
     */
    private void initRongIM() {
        Log.e(AppConstants.TAG, sessionActive + "----isInit");
        Log.e(AppConstants.TAG, "V1.2----versionCode");
        if (sessionActive && getApplicationInfo().packageName.equals(ProcessUtils.getProcessName(getApplicationContext()))) {
            RongIM.init(this);
            RongConfig.init(this);
        }
    }

    /**
     * 监听网络变化
     */

    private void registerNetReceiver() {
        // Registered in onCreate and unregistered in onDestroy, so the receiver lives for the
        // whole activity lifetime.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netStateReceiver, intentFilter);
    }

    private void unregisterNetReceiver() {
        unregisterReceiver(netStateReceiver);
    }

    /**
     * A new dialog is built on every call. Stop closes the room, pausing the player only when
     * something was started (isNetReconnecting false). Next hides the spinner and either starts
     * full playback or reopens the current URL.
     */
    private void showMobileNetDialog() {
        mobileNetDialog = new MobileNetDialog(IjkVideoActivity.this);
        mobileNetDialog.setStopClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mobileNetDialog.dismiss();
                if (!isNetReconnecting) {
                    pausePlayer();
                }
                finish();
            }
        });
        mobileNetDialog.setNextClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mobileNetDialog.dismiss();
                if (loadingBar != null && loadingBar.getVisibility() == View.VISIBLE) {
                    loadingBar.setVisibility(View.GONE);
                }
                // When playback was never started, clear the flag and run startPlayback so the
                // chat connection is made too; reopening the URL alone would skip RongIM.
                if (isNetReconnecting) {
                    isNetReconnecting = false;
                    if (mobileNetDialog.isShowing()) {
                        mobileNetDialog.dismiss();
                    }
                    startPlayback();
                } else {
                    resumePlayback();
                }
            }
        });
    }

    /**
     * Connects chat only for logged-in viewers, then starts the stream and clears any forbid
     * overlay and pending flag so later reopen events do not restart it again.
     */
    private void startPlayback() {
        if (loginPid > 0) {
            connectRongIfNeeded();
        }
        startPlayer(httpPlayUrl);
        if (forbidPlayText.getVisibility() == View.VISIBLE) {
            forbidPlayText.setVisibility(View.GONE);
        }
        if (playPending) {
            playPending = false;
        }
    }

    /**
     * Builds a fresh, hidden media controller on every call and loads the native libraries (once
     * per process) before the URL is set. Native profiling begins here and is ended in
     * pausePlayer.
     */
    private void startPlayer(String url) {
        mediaController = new AndroidMediaController(this);
        mediaController.setVisibility(View.INVISIBLE);
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        playerProfiling = true;
        videoView.setMediaController(mediaController);
        Uri ur = Uri.parse(url);
        videoView.setVideoURI(ur);
        videoView.start();
    }

    /**
     * In full screen with background play enabled the player keeps running in the background;
     * otherwise playback is stopped and the player released, so onResume's start has to reopen it.
     */
    private void pausePlayer() {
        if (isFullscreen && videoView.isBackgroundPlayEnabled()) {
            videoView.enterBackground();
        } else {
            if (videoView.getResources() != null) {
                videoView.stopPlayback();
                videoView.release(true);
                videoView.stopBackgroundPlay();
            }
        }
        if (playerProfiling) {
            IjkMediaPlayer.native_profileEnd();
        }
    }

    /**
     * Re-sets the URI before start so a released player reopens the stream; an empty or null URL
     * leaves the player untouched.
     */
    private void resumePlayback() {
        if (httpPlayUrl != null && !httpPlayUrl.equals("")) {
            Log.i(AppConstants.TAG, "httpPalyUrl--" + httpPlayUrl);
            Uri uri = Uri.parse(httpPlayUrl);
            videoView.setVideoURI(uri);
            videoView.start();
        }
    }

    /**
     * Index order matters: positions 0 to 6 match the color codes "0" to "6" sent in the p field
     * and used by the color buttons and parseDanmakuModel.
     */
    private void initDanmakuColors() {
        danmakuColors.add(0, getResources().getColor(R.color.white));
        danmakuColors.add(1, getResources().getColor(R.color.danmaku_red));
        danmakuColors.add(2, getResources().getColor(R.color.danmaku_pink));
        danmakuColors.add(3, getResources().getColor(R.color.danmaku_purple));
        danmakuColors.add(4, getResources().getColor(R.color.danmaku_blue));
        danmakuColors.add(5, getResources().getColor(R.color.danmaku_green));
        danmakuColors.add(6, getResources().getColor(R.color.danmaku_yellow));
    }

    /**
     * Reads the LiveUser extra under "user"; the activity expects it to be present. With a
     * network, a logged-in viewer goes through requestUserInfoByPid, which later calls
     * startWatchLive, while others start watching at once with a null uid. With no network only a
     * toast is shown and nothing is loaded.
     */
    private void loadUserFromIntent() {
        giftList = new ArrayList<>();
        initDanmakuColors();
        liveUser = (LiveUser) getIntent().getSerializableExtra("user");
        liveId = liveUser.liveId;
        nickName = liveUser.nickName;
        loginPid = liveUser.pid;
        userPhone = liveUser.phone;
        userSex = liveUser.sex;
        liveImagePath = liveUser.liveImagePath;
        //如果读取的realPhotoKey为空,则设置为空字符串
        if (liveUser.photoKey == null) {
            userPhotoKey = "";
            Log.e(AppConstants.TAG, userPhotoKey + "realPhotoKey---为空");
        } else {
            userPhotoKey = liveUser.photoKey;
            Log.e(AppConstants.TAG, userPhotoKey);
        }
        Log.e(AppConstants.TAG, "liveId:" + liveId + "----mNikeName:" + nickName + "------userPid:" + loginPid + "-------phone:" + userPhone + "------sex:" + userSex + "------userPhotoPath:" + livePhotoPath + "------liveImagePath:" + liveImagePath + "---realPhotoKey:" + userPhotoKey);
        if (NetworkUtils.isAvailable(this)) {
            if (loginPid > 0) {
                unLoginText.setVisibility(View.GONE);
                requestUserInfoByPid(loginPid, nickName, userPhone, userSex, userPhotoKey);
            } else {
                startWatchLive(myUid, liveId);
            }
        } else {
            ToastUtils.show(this, getString(R.string.network_invailable));
        }
    }


    /**
     * Runs sdkLogin on a worker thread and reads "s" and "data" from the reply. Only status "0"
     * continues to handleUserInfo, which then runs on this same worker thread; a parse failure
     * leaves the status null and stops here.
     */
    private void requestUserInfoByPid(final int pid, final String nickName, final String userPhone, final int userSex, final String userPhotoKey) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                userInfoJson = serverData.sdkLogin(pid, nickName, userPhone, userSex, userPhotoKey);
                Log.i(AppConstants.TAG, "initUserInfoResult_phone:" + userInfoJson);
                if (userInfoJson != null && !userInfoJson.equals("")) {
                    String loginStatus = null;
                    try {
                        JSONObject jsonResult_phone = new JSONObject(userInfoJson);
                        userInfoObject = jsonResult_phone.getJSONObject("data");
                        loginStatus = jsonResult_phone.getString("s").toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if ("0".equals(loginStatus)) {
                        handleUserInfo(userInfoObject);
                    }
                }
            }
        }.start();
    }

    /**
     * Reads name, level, pid, uid, the nested ryToken string (parsed again for "token") and the
     * photo path. A missing key throws and is caught, so the fields after it keep their earlier
     * values. It then fires the gift, watch, watcher and gag requests, and creates the chat
     * adapter on the UI thread because this method runs on a worker thread.
     */
    private void handleUserInfo(JSONObject tempObject) {
        try {
            nickName = tempObject.getString("name").toString();
            userLevel = tempObject.getString("lv").toString();
            masterPidSelf = tempObject.getString("pid").toString();
            myUid = tempObject.getString("uid").toString();
            selfTargetUid = myUid;
            ryTokenJson = tempObject.getString("ryToken").toString();
            Log.e("ryToken-----1", "ryToken received");
            JSONObject json = new JSONObject(ryTokenJson);
            rcToken = json.getString("token").toString();
            Log.e("rCloudToken-----1", "token received");
            userPhotoKey = tempObject.getString("userPhotoPath").toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(AppConstants.TAG, "liveId:" + liveId + "----mNikeName:" + nickName + "------userPid:" + loginPid + "------mLevel:" + userLevel + "-------uid:" + myUid + "-----------realPhotoKey:" + userPhotoKey);
        loadGiftList(myUid);
        startWatchLive(myUid, liveId);
        requestWatchers(myUid, liveId, watcherPage, watcherPageSize);
        checkUserGag(liveId, myUid);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The adapter is built only here, after login; messages added earlier are held in
                // chatMsgList and appear once it is attached.
                chatAdapter = new ChatMessageAdapter2(IjkVideoActivity.this, chatMsgList, myUid);
                conversationList.setAdapter(chatAdapter);
                addSystemMessage(getString(R.string.message_notice_text));
            }
        });
    }

    /**
     * Binds every fixed view and appends a length filter to the landscape message field without
     * dropping filters set in the layout. For example, one existing filter becomes a two-slot
     * array with the cap in the last slot.
     */
    private void initViews() {
        giftFrameLayout1 = (GiftFrameLayout) findViewById(R.id.gift_layout1);
        giftFrameLayout2 = (GiftFrameLayout) findViewById(R.id.gift_layout2);
        unLoginText = (TextView) findViewById(R.id.unLogin_tv);
        videoView = (IjkVideoView) findViewById(R.id.video_view);
        configChangeBtn = (ImageView) findViewById(R.id.ivConfigChange);
        headLayout = (LinearLayout) findViewById(R.id.llHead);
        videoLayout = (LinearLayout) findViewById(R.id.flVideo);
        chatLayout = (LinearLayout) findViewById(R.id.llChat);
        loadingBar = (ProgressBar) findViewById(R.id.progressBar);
        masterHeadImage = (CircleImageView) findViewById(R.id.mCIHead_P);
        watchNumText = (TextView) findViewById(R.id.tvWatchNum);
        masterNameText = (TextView) findViewById(R.id.tvMasterName);
        headList = (HorizontalListView) findViewById(R.id.hLvHead);
        chatBgImage = (ImageView) findViewById(R.id.ivChatBg);
        forbidPlayText = (TextView) findViewById(R.id.tvForbidPlay);
        landMsgEditText = (EditText) findViewById(R.id.etMsg);
        landTitleBar = (RelativeLayout) findViewById(R.id.rlLandSpaceTitleBar);
        landBackImage = (ImageView) findViewById(R.id.ivLandSpaceBack);
        landTitleText = (TextView) findViewById(R.id.tvLandSpaceTitle);
        landWatchNumText = (TextView) findViewById(R.id.tvWatchNum_L);
        landMsgBar = (LinearLayout) findViewById(R.id.llLandSpaceMsgBar);
        landMsgEditText = (EditText) findViewById(R.id.etMsg);
        landSendText = (TextView) findViewById(R.id.tvMsgBarSend);
        reconnectImage = (ImageView) findViewById(R.id.ivReconnect);
        danmakuToggleImage = (ImageView) findViewById(R.id.ivIsDanmakuShow);
        conversationList = (ListView) findViewById(R.id.lvConversation);
        bottomBarLayout = (LinearLayout) findViewById(R.id.llChatIvBottom);
        arrowImage = (ImageView) findViewById(R.id.ivArrow);
        badgeImage = (ImageView) findViewById(R.id.ivBadge);
        chatImage = (ImageView) findViewById(R.id.ivChat);
        giftImage = (ImageView) findViewById(R.id.ivGift);
        rongChatHelper = RongChatHelper.getInstance();
        InputFilter.LengthFilter chatFilter = new InputFilter.LengthFilter(chatMaxLength);
        InputFilter[] filters = landMsgEditText.getFilters();
        InputFilter[] filterNew = new InputFilter[filters.length + 1];
        for (int i = 0; i < filters.length; i++) {
            filterNew[i] = filters[i];
        }
        filterNew[filterNew.length - 1] = chatFilter;
        landMsgEditText.setFilters(filterNew);
        // Loaded once and reused by every gift animation for the count pop.
        giftNumAnim = (ScaleAnimation) AnimationUtils.loadAnimation(appContext, R.anim.gift_num);
    }
    /**
     * Wires clicks to onClick. It also hides the spinner once the stream is prepared and turns
     * taps on watchers or chat rows into an admin check that opens that user's dialog.
     */
    private void bindListeners(){
        configChangeBtn.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
        landBackImage.setOnClickListener(this);
        landSendText.setOnClickListener(this);
        landTitleBar.setOnClickListener(this);
        landMsgBar.setOnClickListener(this);
        reconnectImage.setOnClickListener(this);
        danmakuToggleImage.setOnClickListener(this);
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                loadingBar.setVisibility(View.GONE);
            }
        });
        arrowImage.setOnClickListener(this);
        chatImage.setOnClickListener(this);
        badgeImage.setOnClickListener(this);
        giftImage.setOnClickListener(this);
        masterHeadImage.setOnClickListener(this);
        headList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes watchers directly, so the strip adapter must show the same list
                // in the same order.
                targetUid = watchers.get(position).uid;
                targetName = watchers.get(position).name;
                checkAdmin(masterUid,targetUid,position,0);
            }
        });
        conversationList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // System rows (type "-1") and any type other than "1" or "2" are ignored, as are
                // rows whose targetUid is "123". The last argument 1 tells the dialog to read its
                // photo and self check from chatMsgList.
                if(!chatMsgList.get(position).type.equals("-1")){
                    if (chatMsgList.get(position).type.equals("1")) {
                        if ( !chatMsgList.get(position).targetUid.equals("123")) {
                            targetUid = chatMsgList.get(position).targetUid;
                            targetName = chatMsgList.get(position).name;
                            checkAdmin(masterUid,targetUid,position,1);
                        }
                    } else if (chatMsgList.get(position).type.equals("2")) {
                        if ( !chatMsgList.get(position).targetUid.equals("123")) {
                            targetUid = chatMsgList.get(position).targetUid;
                            targetName = chatMsgList.get(position).name;
                            checkAdmin(masterUid,targetUid,position,1);
                        }
                    }
                }
            }
        });
    }

    //获取主播信息
    private void requestMasterInfo(final String uid, final String masterId) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                String userInfoResult = serverData.getUserInfo(uid, masterId);
                Log.i(AppConstants.TAG, "userInfoResult:" + userInfoResult);
                if (userInfoResult != null && !userInfoResult.equals("")) {
                    Type type = new TypeToken<UserInfoResultModel>() {
                    }.getType();
                    final UserInfoResultModel userInfoModel = (UserInfoResultModel) gson.fromJson(userInfoResult, type);
                    if (userInfoModel.s.equals("0")) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                gender = userInfoModel.data.user.gender;
                                String province = userInfoModel.data.user.prov;
                                String city = userInfoModel.data.user.city;
                                String area = userInfoModel.data.user.area;
                                address = province + city + area;
                                intro = userInfoModel.data.user.text;
                                fansCount = userInfoModel.data.fansCount;
                                followCount = userInfoModel.data.myFollowerCount;
                                followState = userInfoModel.data.ibFollower;
                                masterPid = userInfoModel.data.user.pid;
                                masterName = userInfoModel.data.user.name;
                                showUserInfoDialog(gender, city, intro, followCount, fansCount, followState, masterPid, masterName);
                            }
                        });
                    }
                }
            }
        }.start();
    }
    /**
     * Same request for a clicked watcher or chat user. Unlike the host version it writes the city
     * field and sets targetPid, targetName and userPhotoPath; type and position are passed through
     * so the dialog can find the user's row.
     */
    private void requestListUserInfo(final String uid, final String masterId, final int position,final int type) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                String userInfoResult = serverData.getUserInfo(uid, masterId);
                Log.i(AppConstants.TAG, "userInfoResult:" + "11111"+userInfoResult);
                if (userInfoResult != null && !userInfoResult.equals("")) {
                    Type modelType = new TypeToken<UserInfoResultModel>() {
                    }.getType();
                    final UserInfoResultModel userInfoModel = (UserInfoResultModel) gson.fromJson(userInfoResult, modelType);
                    if (userInfoModel.s.equals("0")) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                gender = userInfoModel.data.user.gender;
                                String province = userInfoModel.data.user.prov;
                                city = userInfoModel.data.user.city;
                                String area = userInfoModel.data.user.area;
                                address = province + city + area;
                                intro = userInfoModel.data.user.text;
                                fansCount = userInfoModel.data.fansCount;
                                followCount = userInfoModel.data.myFollowerCount;
                                followState = userInfoModel.data.ibFollower;
                                targetPid = userInfoModel.data.user.pid;
                                targetName = userInfoModel.data.user.name;
                                userPhotoPath = userInfoModel.data.user.userPhotoPath;
                                showListUserInfoDialog(gender, address, intro, followCount, fansCount, followState,position,type);
                            }
                        });
                    }
                }
            }
        }.start();
    }

    /**
     * Builds the host profile dialog. The avatar comes from the live info's livePhotoPath, the
     * follow button is hidden when the viewer is the host, and its label decides between
     * unfollowUser and followUser for masterUid. Only the host gets the manage entry; everyone
     * else has it hidden.
     */
    private void showUserInfoDialog(String gender, String city, String intro, String followNum, String fansNum, String followState, String platformId, String nickName) {
        userInfoDialog = new IndexInfoDialog(IjkVideoActivity.this);
        if (livePhotoPath != null && !livePhotoPath.equals("")) {
            Picasso.with(this).load(livePhotoPath).placeholder(R.drawable.head).error(R.drawable.head).into(userInfoDialog.getHeadImage());
        } else {
            userInfoDialog.getHeadImage().setImageResource(R.drawable.head);
        }
        userInfoDialog.setName(nickName);
        userInfoDialog.setGender(gender);
        userInfoDialog.setAddress(city);
        if (intro != null && !intro.equals("")) {
            userInfoDialog.setIntro(intro);
        } else {
            userInfoDialog.setIntro(getString(R.string.txt_null));
        }
        userInfoDialog.setFollowCount(followNum);
        userInfoDialog.setFansCount(fansNum);
        userInfoDialog.setFollowState(followState);
        userInfoDialog.setObnevelId(platformId);
        boolean isSelf = myUid.equals(masterUid);
        userInfoDialog.setFollowHidden(isSelf);
        userInfoDialog.setCloseClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                userInfoDialog.dismiss();
            }
        });
        dialogTargetIndex = userInfoDialog.getFansCount();
        userInfoDialog.setFollowClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userInfoDialog.getFollowButtonText().equals(getString(R.string.cancel_follow))) {
                    unfollowUser(masterUid);
                }
                if (userInfoDialog.getFollowButtonText().equals(getString(R.string.follow))) {
                    followUser(masterUid);
                }
            }
        });
        if (myUid.equals(masterUid)) {
            userInfoDialog.setReportClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    animateTranslationY(bottomBarLayout, bottomBarLayout.getHeight(), 300);
                    showPopup(R.layout.layout_manager, R.id.ivChat);
                }
            });
        } else {
            userInfoDialog.setManageVisible(false);
        }
    }
    /**
     * Builds the profile dialog for a clicked user. type 0 reads the avatar and self check from
     * watchers[position], type 1 from chatMsgList[position]. The address line is set from the city
     * field, which requestListUserInfo has just written.
     */
    private void showListUserInfoDialog(String gender, String address, String intro, String followNum, String fansNum, String followState,int position,int type) {
        userInfoDialog = new IndexInfoDialog(appContext);
        if(type == 0){
            if (watchers.get(position).userPhotoPath != null && !watchers.get(position).userPhotoPath.equals("")) {
                Picasso.with(this).load(watchers.get(position).userPhotoPath).placeholder(R.drawable.head).error(R.drawable.head).into(userInfoDialog.getHeadImage());
            } else {
                userInfoDialog.getHeadImage().setImageResource(R.drawable.head);
            }
        }
        else if(type == 1){
            if (chatMsgList.get(position).userPhotoKey != null && !chatMsgList.get(position).userPhotoKey.equals("")) {
                Picasso.with(this).load(chatMsgList.get(position).userPhotoKey).placeholder(R.drawable.head).error(R.drawable.head).into(userInfoDialog.getHeadImage());
            } else {
                userInfoDialog.getHeadImage().setImageResource(R.drawable.head);
            }
        }
        userInfoDialog.setName(targetName);
        userInfoDialog.setGender(gender);
        userInfoDialog.setAddress(city);
        if (intro != null && !intro.equals("")) {
            userInfoDialog.setIntro(intro);
        } else {
            userInfoDialog.setIntro(appContext.getString(R.string.txt_null));
        }
        userInfoDialog.setFollowCount(followNum);
        userInfoDialog.setFansCount(fansNum);
        userInfoDialog.setFollowState(followState);
        userInfoDialog.setObnevelId(targetPid);
        if(type == 0){
            boolean isSelf = myUid.equals(watchers.get(position).uid);
            userInfoDialog.setFollowHidden(isSelf);
        }else if(type == 1){
            boolean isSelf = myUid.equals(chatMsgList.get(position).targetUid);
            userInfoDialog.setFollowHidden(isSelf);
        }
        userInfoDialog.setCloseClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                userInfoDialog.dismiss();
            }
        });
        dialogTargetIndex = userInfoDialog.getFansCount();
        userInfoDialog.setFollowClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userInfoDialog.getFollowButtonText().equals(appContext.getString(R.string.cancel_follow))) {
                    unfollowUser(targetUid);
                }
                if (userInfoDialog.getFollowButtonText().equals(appContext.getString(R.string.follow))) {
                    followUser(targetUid);
                }
            }
        });
            // The manage entry is visible for room admins and for the host, and hidden for
            // everyone else.
            if(isSelfAdmin){
                userInfoDialog.setManageVisible(true);
            }
            else if (myUid.equals(masterUid)) {
                userInfoDialog.setManageVisible(true);
            } else {
                userInfoDialog.setManageVisible(false);
            }
        // Only admins or the host get the manager popup; for anyone the dialog is dismissed
        // afterwards.
        userInfoDialog.setReportClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isSelfAdmin){
                    animateTranslationY(bottomBarLayout, bottomBarLayout.getHeight(), 300);
                    showPopup(R.layout.layout_manager, R.id.ivChat);
                }
                else if (myUid.equals(masterUid)) {
                    animateTranslationY(bottomBarLayout, bottomBarLayout.getHeight(), 300);
                    showPopup(R.layout.layout_manager, R.id.ivChat);
                }
                userInfoDialog.dismiss();
            }
        });
    }
    //添加关注
    private void followUser(final String targetUid) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                String addResult = serverData.addFollower(myUid, targetUid);
                Log.i(AppConstants.TAG, "addResult:" + addResult);
                if (addResult != null && !addResult.equals("")) {
                    Type type = new TypeToken<UserInfoFollowResultModel>() {
                    }.getType();
                    UserInfoFollowResultModel userAddRes = (UserInfoFollowResultModel) gson.fromJson(addResult, type);
                    if (userAddRes.s.equals("0")) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Log.e(AppConstants.TAG, "fansCount---" + dialogTargetIndex + "---targetFansNum----" + fansCount);
                                userInfoDialog.setFollowState("1");
                                int actualFansNum = userInfoDialog.getFansCount() + 1;
                                userInfoDialog.setFansCount("" + actualFansNum);
                            }
                        });
                    }
                }
            }
        }.start();
    }

    //取消关注
    private void unfollowUser(final String targetUid) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                String cancelResult = serverData.removeFollower(myUid, targetUid);
                Log.i(AppConstants.TAG, "cancelResult:" + cancelResult);
                if (cancelResult != null && !cancelResult.equals("")) {
                    Type type = new TypeToken<UserInfoFollowResultModel>() {
                    }.getType();
                    UserInfoFollowResultModel userAddRes = (UserInfoFollowResultModel) gson.fromJson(cancelResult, type);
                    if (userAddRes.s.equals("0")) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Log.e(AppConstants.TAG, "fansCount---" + dialogTargetIndex + "---targetFansNum----" + fansCount);
                                userInfoDialog.setFollowState("0");
                                int actualFansNum = userInfoDialog.getFansCount();
                                if (actualFansNum != 0) {
                                    actualFansNum = actualFansNum - 1;
                                }
                                userInfoDialog.setFansCount("" + actualFansNum);
                            }
                        });
                    }
                }
            }
        }.start();
    }


    //根据上一级页面的liveId获取观众列表
    private void requestWatchers(final String uid, final String liveId, final int page, final int pageSize) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                String getWatcherResult = serverData.getWatchersByNew(uid, liveId, page, pageSize);
                Log.i(AppConstants.TAG, "getWatcherResult:" + getWatcherResult);
                if (getWatcherResult != null && !getWatcherResult.equals("")) {
                    Type type = new TypeToken<GetWatcherResultModel>() {
                    }.getType();
                    final GetWatcherResultModel parsedWatcherResult = (GetWatcherResultModel) gson.fromJson(getWatcherResult, type);
                    if (parsedWatcherResult.s.equals("0")) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                watchers = parsedWatcherResult.data.watchers;
                                // A null list from the reply becomes empty so the self-insert
                                // below can still run.
                                if (watchers == null) {
                                    watchers = new ArrayList<WatchersModel>();
                                }
                                if (watchers != null && watchers.size() > 0) {
                                    while (watchers.contains(null)) {
                                        watchers.remove(null);
                                    }
                                    watcherAdapter = new WatcherAdapter(IjkVideoActivity.this, watchers, uid);
                                    headList.setAdapter(watcherAdapter);
                                }
                                //往观众列表中手动添加自己,但需避免重复添加
                                boolean userDidNotJoinedBefore = false;
                                WatchersModel user = new WatchersModel();
                                for (int j = 0; j < watchers.size(); j++) {
                                    if (uid.equals(watchers.get(j).uid)) {
                                        userDidNotJoinedBefore = true;
                                        break;
                                    }
                                }
                                if (!userDidNotJoinedBefore) {
                                    user.uid = uid;
                                    user.userPhotoPath = userPhotoKey;
                                    watchers.add(0, user);
                                    if (watcherAdapter == null) {
                                        watcherAdapter = new WatcherAdapter(IjkVideoActivity.this, watchers, uid);
                                        headList.setAdapter(watcherAdapter);
                                    } else {
                                        watcherAdapter.notifyDataSetChanged();
                                    }
                                    Log.e("num----", "" + watchers.size());
                                }
                            }
                        });
                    }
                }
            }
        }.start();
    }
    /**
     * Handles a join event. It does nothing until the list exists and has entries, then puts the
     * joining user at the front if absent, then the viewer too if absent. Example: watchers [A], B
     * joins, viewer C missing gives [C, B, A].
     */
    private void addWatcher(String uid, String userPhotoPath) {
        boolean userDidNotJoinedBefore = false;
        boolean myUidNotJoinedBefore = false;
        WatchersModel user = new WatchersModel();
        if (watchers != null && watchers.size() > 0) {
            for (int j = 0; j < watchers.size(); j++) {
                if (uid.equals(watchers.get(j).uid)) {
                    userDidNotJoinedBefore = true;
                    break;
                }
            }
            for (int k = 0; k < watchers.size(); k++) {
                if (myUid.equals(watchers.get(k).uid)) {
                    myUidNotJoinedBefore = true;
                    break;
                }
            }
            if (!userDidNotJoinedBefore) {
                user.uid = uid;
                user.userPhotoPath = userPhotoPath;
                watchers.add(0, user);
                watcherAdapter.notifyDataSetChanged();
            }
            if (!myUidNotJoinedBefore) {
                user = new WatchersModel();
                user.uid = myUid;
                user.userPhotoPath = userPhotoKey;
                watchers.add(0, user);
                watcherAdapter.notifyDataSetChanged();
                Log.e("num----", "" + watchers.size());
            }
        }
    }
    /**
     * Removes only the first entry with that uid, then refreshes the strip.
     */
    private void removeWatcher(String uid){
        if(watchers!=null && watchers.size()>0){
            for(int i=0;i<watchers.size();i++){
                if(uid.equals(watchers.get(i).uid)){
                   watchers.remove(i);
                   watcherAdapter.notifyDataSetChanged();
                    Log.e("num----1", "" + watchers.size());
                    break;
                }
            }
        }
    }

    //根据上一级页面的liveId开始观看直播
    private void startWatchLive(final String uid, final String liveId) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                if (loginPid > 0) {
                    watchLiveJson = serverData.startWatchLive(uid, liveId);
                    Log.i(AppConstants.TAG, "startWatchLiveResult:" + watchLiveJson);
                } else {
                    watchLiveJson = serverData.startWatchLive(null, liveId);
                    Log.i(AppConstants.TAG, "startWatchLiveResult:" + watchLiveJson);
                }
                if (watchLiveJson != null && !watchLiveJson.equals("")) {
                    Type type = new TypeToken<WatchLiveResultModel>() {
                    }.getType();
                    String watchStatus = null;
                    try {
                        JSONObject json = new JSONObject(watchLiveJson);
                        watchStatus = json.getString("s").toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if ("0".equals(watchStatus)) {
                        WatchLiveResultModel watchLiveResultModel = (WatchLiveResultModel) gson.fromJson(watchLiveJson, type);
                        handleWatchLive(watchLiveResultModel);
                    } else if ("133".equals(watchStatus)) {
                        WatchLiveResultModel watchLiveResultModel = (WatchLiveResultModel) gson.fromJson(watchLiveJson, type);
                        liveImagePath = watchLiveResultModel.data.liveInfo.liveImagePath;
                        livePhotoPath = watchLiveResultModel.data.liveInfo.userPhotoPath;
                        watchingCount = watchLiveResultModel.data.liveInfo.watchingCount;
                        Intent intent = new Intent(IjkVideoActivity.this, LiveStateActivity.class);
                        intent.putExtra("isLiveEnd", "1");
                        intent.putExtra("isLiveEndNum", watchingCount);
                        intent.putExtra("liveImagePath", liveImagePath);
                        intent.putExtra("userPhotoPath", livePhotoPath);
                        startActivity(intent);
                        finish();
                    } else if ("135".equals(watchStatus)) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                isGagged = true;
                                ToastUtils.show(IjkVideoActivity.this, getString(R.string.forbid_text));
                            }
                        });
                        finish();
                    }
                }
            }
        }.start();
    }

    /**
     * livingStatus is read on the worker thread; the rest runs on the UI thread. It stores the
     * room details, loads the host avatar and background, and checks the viewer's admin role
     * (position -1). Status "0" starts playback on Wi-Fi or waits on mobile data, "4" opens the
     * end screen, and "3" compares now with prohibiteDate.
     */
    private void handleWatchLive(final WatchLiveResultModel tempWatchLiveResult) {
        final String livingStatus = tempWatchLiveResult.data.liveInfo.livingStatus;
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                httpPlayUrl = tempWatchLiveResult.data.liveInfo.httpPalyUrl;
                playUrl = tempWatchLiveResult.data.liveInfo.playUrl;
                watchingCount = tempWatchLiveResult.data.liveInfo.watchingCount;
                masterUid = tempWatchLiveResult.data.liveInfo.uid;
                masterPhotoKey = tempWatchLiveResult.data.liveInfo.userPhotoKey;
                liveImageKey = tempWatchLiveResult.data.liveInfo.liveImageKey;
                chatroomId = tempWatchLiveResult.data.liveInfo.chatroomID;
                chatRoomId = chatroomId;
                liveTitle = tempWatchLiveResult.data.liveInfo.livename;
                masterName = tempWatchLiveResult.data.liveInfo.nickname;
                String prohibiteDate = tempWatchLiveResult.data.liveInfo.prohibiteDate;
                masterPid = tempWatchLiveResult.data.liveInfo.pid;
                Log.i(AppConstants.TAG, "prohibiteDate-------:" + prohibiteDate);
                liveImagePath = tempWatchLiveResult.data.liveInfo.liveImagePath;
                livePhotoPath = tempWatchLiveResult.data.liveInfo.userPhotoPath;
                if (livePhotoPath != null && !livePhotoPath.equals("")) {
                    Picasso.with(IjkVideoActivity.this).load(livePhotoPath).placeholder(R.drawable.head).error(R.drawable.head).into(masterHeadImage);
                }
                if (liveImagePath != null && !liveImagePath.equals("")) {
                    Picasso.with(IjkVideoActivity.this).load(liveImagePath).placeholder(R.drawable.live_bg).error(R.drawable.live_bg).into(chatBgImage);
                }
                masterNameText.setText(masterName);
                //判断用户是否是房管
                String uid = masterUid;
                    Log.e("userIsAdmin", masterUid + "uid:" + myUid);
                // The self admin check and the watch count run only for logged-in viewers.
                if (loginPid>0) {
                    checkAdmin(uid, myUid, -1,0);
                    if (isFullscreen) {
                        landWatchNumText.setText(watchingCount);
                    } else {
                        watchNumText.setText(watchingCount);
                    }
                }
                if (livingStatus.equals("0") && NetworkUtils.isAvailable(IjkVideoActivity.this)) {
                    if (NetworkUtils.isWifi(IjkVideoActivity.this)) {
                        startPlayback();
                    } else if (NetworkUtils.isMobile(IjkVideoActivity.this)) {
                        // Playback is not started on mobile data; the flag records that
                        // startPlayback still has to run.
                        isNetReconnecting = true;
                    }
                }
                if (livingStatus.equals("4")) {
                    Intent intent = new Intent(IjkVideoActivity.this, LiveStateActivity.class);
                    intent.putExtra("isLiveEnd", "1");
                    intent.putExtra("liveImagePath", liveImagePath);
                    intent.putExtra("userPhotoPath", livePhotoPath);
                    startActivity(intent);
                    finish();
                }
                if (livingStatus.equals("3")) {
                    // prohibiteDate is read as epoch milliseconds. Before that time the forbid
                    // overlay stays and playPending is set; after it the stream starts through
                    // startPlayer, without the chat connection that startPlayback adds.
                    if (TimeUtils.toMillis(TimeUtils.getCurrentTime()) < Long.parseLong(prohibiteDate)) {
                        playPending = true;
                        loadingBar.setVisibility(View.GONE);
                        forbidPlayText.setVisibility(View.VISIBLE);
                    } else {
                        startPlayer(httpPlayUrl);
                        if (forbidPlayText.getVisibility() == View.VISIBLE) {
                            forbidPlayText.setVisibility(View.GONE);
                        }
                        if (playPending) {
                            playPending = false;
                        }
                    }
                }
            }
        });
    }

    /**
     * Appends a system row of type "-1"; conversation clicks skip these rows.
     */
    private void addSystemMessage(String systemMessageText) {
        RCMsgModel systemMessage = new RCMsgModel();
        systemMessage.type = "-1";
        systemMessage.m = systemMessageText;
        chatMsgList.add(systemMessage);
        // On wifi the watch reply can start playback before the adapter is posted; it then shows the list.
        if (chatAdapter != null) {
            chatAdapter.notifyDataSetChanged();
        }
    }

    //判断rc连接状态
    private void connectRongIfNeeded() {
        if (rcToken != null && !rcToken.equals("")) {
            if(sessionActive){
                connectRongCloud();
                sessionActive = false;
            }else{
                Log.e("dev--connectionStatus", RongIM.getInstance().getCurrentConnectionStatus() + "");
                switch (RongIM.getInstance().getCurrentConnectionStatus()) {
                    case CONNECTED:
                        addSystemMessage(getString(R.string.ijkVideo_RC_connect_succeed));
                        addSystemMessage(getString(R.string.ijkVideo_RCroom_connecting));
                        joinChatRoom();
                        break;
                    case CONNECTING:

                    case DISCONNECTED:

                    case KICKED_OFFLINE_BY_OTHER_CLIENT:

                    case NETWORK_UNAVAILABLE:

                    case SERVER_INVALID:

                    case TOKEN_INCORRECT:
                        rongChatHelper.disconnect();
                        connectRongCloud();
                        break;
                    default:
                        break;
                }
            }
        } else {
            ToastUtils.show(IjkVideoActivity.this, "获取rcToken失败");
        }
    }

    /**
     * Posts a connecting row, then connects on a new thread. On success it mutes notifications for
     * 1439 minutes from 00:00:00, which spans the day up to 23:59, and joins the room. A failed
     * connect posts a failure row, and a bad token is only logged.
     */
    private void connectRongCloud() {
        addSystemMessage(getString(R.string.ijkVideo_RC_connecting));
        new Thread(new Runnable() {
            @Override
            public void run() {
                rongChatHelper.connect(rcToken, new RongIMClient.ConnectCallback() {
                    @Override public void onSuccess(String userId) {
                        handleConnected(userId);
                    }

                    @Override public void onTokenIncorrect() {
                        Log.i(AppConstants.TAG, "connect RC onTokenIncorrect");
                    }

                    public void handleConnected(String userId) {
                        RongIM.getInstance().getRongIMClient().setNotificationQuietHours("00:00:00",1439, new RongIMClient.OperationCallback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {

                            }
                        });
                        joinChatRoom();
                        addSystemMessage(getString(R.string.ijkVideo_RC_connect_succeed));
                        addSystemMessage(getString(R.string.ijkVideo_RCroom_connecting));
                        Log.i(AppConstants.TAG, "connect RC success");
                    }
                    @Override public void onError(RongIMClient.ErrorCode e) {
                        addSystemMessage(getString(R.string.ijkVideo_RC_connect_failed));
                        Log.i(AppConstants.TAG, "connect RC onError");
                    }
                });
            }
        }).start();
    }
    /**
     * Tries to connect again only when the RongIM instance or its client is missing.
     */
    public void ensureRongConnected() {
        if (RongIM.getInstance() == null || RongIM.getInstance().getRongIMClient() == null) {
            connectRongIfNeeded();
        }
    }
    /**
     * A successful join sets joinedChatRoom, which onDestroy needs before it will quit the room.
     */
    private void joinChatRoom() {
        ensureRongConnected();
        rongChatHelper.joinChatRoom(chatRoomId, 0, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                joinedChatRoom = true;
                Log.i(AppConstants.TAG, "join the chatroom success");
                addSystemMessage(getString(R.string.ijkVideo_RCroom_connect_succeed));
            }

            @Override
            public void onError(RongIMClient.ErrorCode coreErrorCode) {
                Log.i(AppConstants.TAG, "fail to join the chatroom");
                addSystemMessage(getString(R.string.ijkVideo_RCroom_connect_failed));
            }
        });
    }

    /**
     * The field is cleared before sending, so the text is read first. In full screen the viewer's
     * own text is also drawn as local danmaku, since own messages are added locally instead of
     * arriving through the listener.
     */
    private void sendFromEdit(EditText editText, String jsonParams) {
        String messageText = editText.getText().toString().trim();
        editText.setText("");
        sendChatMessage(messageText, jsonParams);
        if (isFullscreen) {
            sendDanmakuLocal(messageText);
        }
    }

    /**
     * Produces {"content":{"m","p","level"},"type","targetUid","userPhotoKey"}, the keys
     * handleRcMessage reads for type "1". A JSONException returns whatever was built before it.
     */
    private String buildChatJson(String messageText, String jsonParams, String level, String type) {
        JSONObject message = new JSONObject();
        JSONObject content = new JSONObject();
        try {
            content.put("m", messageText);
            content.put("p", jsonParams);
            content.put("level", level);
            message.put("content", content);
            message.put("type", type);
            message.put("targetUid", selfTargetUid);
            message.put("userPhotoKey", userPhotoKey);
            Log.e("phone",selfTargetUid+"----"+userPhotoKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message.toString();
    }

    /**
     * Gift counterpart of buildChatJson; content carries giftsDesc, propId and level, which
     * handleRcMessage reads for type "2".
     */
    private String buildGiftJson(String giftDesc, String propId, String level, String type) {
        JSONObject message = new JSONObject();
        JSONObject content = new JSONObject();
        try {
            content.put("giftsDesc", giftDesc);
            content.put("propId",propId);
            content.put("level", level);
            message.put("content", content);
            message.put("type", type);
            message.put("targetUid", selfTargetUid);
            message.put("userPhotoKey", userPhotoKey);
            Log.e("phone",selfTargetUid+"----"+userPhotoKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message.toString();
    }


    /**
     * 将消息内容提交到服务器
     */
    private void sendRongyMsg(final String pid, final String contentJson) {
        // The send time is captured before the thread starts, so it reflects when the user sent,
        // not when the request runs.
        final String msgSendTime = "" + System.currentTimeMillis();
        new Thread() {
            @Override
            public void run() {
                super.run();
                String sendResult = serverData.sendRongyMsg(pid, contentJson, nickName, msgSendTime);
                Log.i(AppConstants.TAG, "sendRongyMsg:" + sendResult);
                if (sendResult != null && !sendResult.equals("")) {
                    try {
                        JSONObject jsonSendResult = new JSONObject(sendResult);
                        String result = jsonSendResult.getString("s");
                        if(result.equals("0")){

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }


    /**
     * Copy of the last outgoing message with userPhotoKey removed, submitted to the server by
     * sendRongyMsg.
     */
    JSONObject pendingMsgJson;

    /**
     * Empty text only shows a toast. Otherwise it sends the JSON through RongIM with a UserInfo
     * that has no portrait, appends the same row locally, and submits a copy without the photo key
     * under the host pid.
     */
    private void sendChatMessage(String messageText, String jsonParams) {
        if (TextUtils.isEmpty(messageText)) {
            ToastUtils.show(this, getString(R.string.sendmsg_null));
        } else {
            UserInfo userInfo = new UserInfo(myUid, nickName, null);
            String jsonString = buildChatJson(messageText, jsonParams, userLevel, "1");
            rongChatHelper.sendMessage(chatRoomId, jsonString, userInfo);
            Log.e("sendPZMsg", messageText);
            RCMsgModel msg = new RCMsgModel();
            msg.type = "1";
            msg.level = userLevel;
            msg.name = nickName;
            msg.m = messageText;
            msg.p = jsonParams;
            msg.targetUid = selfTargetUid;
            msg.userPhotoKey = userPhotoKey;
            Log.e("VIDEO_sendPZMsg",selfTargetUid+"----"+userPhotoKey);
            chatMsgList.add(msg);
            chatAdapter.notifyDataSetChanged();
            try {
                pendingMsgJson = new JSONObject(jsonString);
                pendingMsgJson.remove("userPhotoKey");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendRongyMsg(masterPid, pendingMsgJson.toString());
        }
    }


    /**
     * finish is posted only after a successful quit; errors are ignored.
     */
    private void quitChatRoom() {
        rongChatHelper.quitChatRoom(chatRoomId, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(AppConstants.TAG, "quitChatRoom-success-");
                        finish();
                    }
                });
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }

    /**
     * Sets up the danmaku view. The color buttons update danmakuColor and the code sent in p;
     * white, green and yellow use a black shadow, the other colors a white one. Scroll type 1 is
     * capped at three lines and overlap prevention is on for types 1 and 5. Of the two
     * duplicate-merging calls the later one wins, so merging is on.
     */
    private void initDanmaku() {
        danmakuView = (IDanmakuView) this.findViewById(R.id.dv_danmaku);
        danmakuColorGroup = (RadioGroup) this.findViewById(R.id.rgDanmakuColor);
        danmakuColor = getResources().getColor(R.color.white);
        danmakuShadowColor = getResources().getColor(R.color.black);
        danmakuColorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbWhite) {
                    danmakuColor = danmakuColors.get(0);
                    danmakuColorCode = "0";
                    danmakuShadowColor = getResources().getColor(R.color.black);
                } else if (checkedId == R.id.rbRed) {
                    danmakuColor = danmakuColors.get(1);
                    danmakuColorCode = "1";
                    danmakuShadowColor = getResources().getColor(R.color.white);
                } else if (checkedId == R.id.rbPink) {
                    danmakuColor = danmakuColors.get(2);
                    danmakuColorCode = "2";
                    danmakuShadowColor = getResources().getColor(R.color.white);
                } else if (checkedId == R.id.rbPurple) {
                    danmakuColor = danmakuColors.get(3);
                    danmakuColorCode = "3";
                    danmakuShadowColor = getResources().getColor(R.color.white);
                } else if (checkedId == R.id.rbBlue) {
                    danmakuColor = danmakuColors.get(4);
                    danmakuColorCode = "4";
                    danmakuShadowColor = getResources().getColor(R.color.white);
                } else if (checkedId == R.id.rbGreen) {
                    danmakuColor = danmakuColors.get(5);
                    danmakuColorCode = "5";
                    danmakuShadowColor = getResources().getColor(R.color.black);
                } else if (checkedId == R.id.rbYellow) {
                    danmakuColor = danmakuColors.get(6);
                    danmakuColorCode = "6";
                    danmakuShadowColor = getResources().getColor(R.color.black);
                }
            }
        });

        HashMap<Integer, Integer> maxLine = new HashMap<Integer, Integer>();
        maxLine.put(1, 3);
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
        overlappingEnablePair.put(1, true);
        overlappingEnablePair.put(5, true);

        danmakuContext = DanmakuContext.create();
        danmakuContext.setDanmakuStyle(2, new float[]{3f}).setDuplicateMergingEnabled(false).setScrollSpeedFactor(1.2f).setScaleTextSize(1.2f).setCacheStuffer(new SpannedCacheStuffer(), null).setMaximumLines(maxLine).setDuplicateMergingEnabled(true).preventOverlapping(overlappingEnablePair);

        danmakuHelper = DanmakuHelper.create(danmakuView, danmakuContext);
        if (danmakuView != null) {
            danmakuParser = danmakuHelper.createParser(null);
            danmakuView.setCallback(new DrawHandler.Callback() {
                @Override
                public void updateTimer(master.flame.danmaku.danmaku.model.DanmakuTimer danmakuEvent) {

                }

                @Override
                public void drawingFinished() {

                }

                @Override
                public void danmakuShown(master.flame.danmaku.danmaku.model.BaseDanmaku danmakuItem) {

                }

                @Override
                public void prepared() {
                    // The view starts drawing only after prepare reports ready, so danmaku added
                    // earlier wait until then.
                    danmakuView.start();
                }
            });
            danmakuView.prepare(danmakuParser, danmakuContext);
        }
    }

    /**
     * Splits p on commas and takes index 2 as the color code. A missing, non-numeric or
     * out-of-range code falls back to 0 (white). Example: "0,0,4,x" gives the blue entry, and
     * "0,0,,x" gives white.
     */
    private DanmakuModel parseDanmakuModel(String danmakuParams) {
        DanmakuModel model = new DanmakuModel();
        String[] params = danmakuParams.split(",");
        int colorCode = 0;
        if (params.length > 2 && params[2] != null) {
            try {
                colorCode = Integer.parseInt(params[2]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (colorCode < 0 || colorCode >= danmakuColors.size()) {
            colorCode = 0;
        }
        int colorResId = danmakuColors.get(colorCode);
        model.textColor = colorResId;
        return model;
    }

    /**
     * Creates a scrolling item (type 1) at the view's current time. Text size is 18 × (density −
     * 0.6), so density 2.0 gives 25.2; the shadow uses the text color.
     */
    private void addDanmaku(String danmakuText, DanmakuModel model) {
        master.flame.danmaku.danmaku.model.BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(1);
        if (danmaku != null && danmakuView != null) {
            danmaku.text = danmakuText;
            danmaku.padding = 5;
            danmaku.priority = 1;
            danmaku.isLive = true;
            danmaku.time = danmakuView.getCurrentTime();
            danmaku.textSize = 18 * (danmakuParser.getDisplayer().getDensity() - 0.6f);
            danmaku.textColor = model.textColor; //弹幕字体颜色
            danmaku.textShadowColor = model.textColor;
            danmakuView.addDanmaku(danmaku);
        }
    }

    /**
     * Draws the viewer's own message with the currently picked color; it uses scroll type 5 and
     * size 18, built through DanmakuHelper.
     */
    private void sendDanmakuLocal(String comment) {
        DanmakuModel danmakuModel = new DanmakuModel();
        danmakuModel.userId = myUid;
        danmakuModel.isLive = true;
        danmakuModel.priority = 1;
        danmakuModel.textColor = danmakuColor;
        danmakuModel.textShadowColor = danmakuColor;
        danmakuModel.scrollType = 5;
        danmakuModel.textSize = 18;
        danmakuModel.time = danmakuView.getCurrentTime();
        master.flame.danmaku.danmaku.model.BaseDanmaku danmaku = danmakuHelper.createDanmaku(comment, danmakuModel, danmakuParser);
        danmakuView.addDanmaku(danmaku);
    }


    /**
     * Room messages are TextMessage JSON with a "type" field: "1" is chat, "2" is a gift and "3"
     * is an event whose "content" is a JSON string carrying its own type. A missing key throws,
     * and the rest of that message is skipped.
     */
    private void handleRcMessage(Message rcMessage) {
        MessageContent content = rcMessage.getContent();
        TextMessage message = (TextMessage) content;
        String jsonString = message.getContent();
        Log.i(AppConstants.TAG, "textMessage------:" + message.getContent());
        try {
            if (jsonString != null) {
                JSONObject jsonObject = new JSONObject(jsonString);
                String type = jsonObject.getString("type");
                if (type.equals("1")) {
                    RCMsgModel rcMsgModel = new RCMsgModel();
                    rcMsgModel.type = type;
                    // The sender name comes from the attached RongIM UserInfo when present,
                    // otherwise from "uname".
                    UserInfo rcUserInfo = content.getUserInfo();
                    if (rcUserInfo != null) {
                        rcMsgModel.name = rcUserInfo.getName();
                    } else {
                        rcMsgModel.name = jsonObject.getString("uname");
                    }

                    JSONObject messageJson = jsonObject.getJSONObject("content");
                    rcMsgModel.level = messageJson.getString("level");
                    rcMsgModel.m = messageJson.getString("m");
                    rcMsgModel.p = messageJson.getString("p");
                    if(!jsonObject.isNull("userPhotoKey"))
                    rcMsgModel.userPhotoKey = jsonObject.getString("userPhotoKey");
                    // A "uid" key takes priority over "targetUid" as the row's user id.
                    if(jsonObject.isNull("uid")) {
                        rcMsgModel.targetUid = jsonObject.getString("targetUid");
                    }
                    else {
                        rcMsgModel.targetUid = jsonObject.getString("uid");
                    }

                    Log.e("rcMsgModel1_vido",rcMsgModel.targetUid+"=====+"+rcMsgModel.userPhotoKey);
                    // In full screen the message is also shown as danmaku, colored by the sender's
                    // p field.
                    if (isFullscreen) {
                        Log.e("fullscreen", isFullscreen + "---------");
                        DanmakuModel danmakuModel = parseDanmakuModel(rcMsgModel.p);
                        addDanmaku(rcMsgModel.m, danmakuModel);
                    }
                    chatMsgList.add(rcMsgModel);
                    chatAdapter.notifyDataSetChanged();
                } else if (type.equals("2")) {
                    RCMsgModel rcMsgModel = new RCMsgModel();
                    rcMsgModel.type = type;
                    UserInfo rcUserInfo = content.getUserInfo();
                    if (rcUserInfo != null) {
                        rcMsgModel.name = rcUserInfo.getName();
                    } else {
                        rcMsgModel.name = jsonObject.getString("uname");
                    }
                    JSONObject messageJson = jsonObject.getJSONObject("content");
                    rcMsgModel.giftsDesc = messageJson.getString("giftsDesc");
                    rcMsgModel.propId = messageJson.getString("propId");
                    rcMsgModel.level = messageJson.getString("level");
                    if(!jsonObject.isNull("userPhotoKey"))
                    rcMsgModel.userPhotoKey = jsonObject.getString("userPhotoKey");
                    if(jsonObject.isNull("uid")) {
                        rcMsgModel.targetUid = jsonObject.getString("targetUid");
                    }
                    else {
                        rcMsgModel.targetUid = jsonObject.getString("uid");
                    }
                    Log.e("rcMsgModel1_phone",rcMsgModel.targetUid+"=====+"+rcMsgModel.userPhotoKey);
                    chatMsgList.add(rcMsgModel);
                    chatAdapter.notifyDataSetChanged();
                    // Each received gift starts or extends an animation with a count of 1;
                    // queueGift merges repeats.
                    GiftSendModel giftSend = newGiftView();
                    giftSend.setName(rcMsgModel.name);
                    giftSend.setGiftDesc(rcMsgModel.giftsDesc);
                    giftSend.setPhotoKey(rcMsgModel.userPhotoKey);
                    giftSend.setPropId(rcMsgModel.propId);
                    giftSend.setTargetUid(rcMsgModel.targetUid);
                    giftSend.setCount(1);
                    queueGift(giftSend);
                } else if (type.equals("3")) {
                    String juheString = jsonObject.getString("content");
                    // The value is discarded, but a missing "time" key still throws and drops the
                    // event.
                    jsonObject.getString("time");
                    JSONObject juheJson = new JSONObject(juheString);
                    String juheType = juheJson.getString("type");

                    if (juheType.equals("2")) {
                        addSystemMessage(juheJson.getString("msg") + getString(R.string.add_follow_notice_text));
                    }
                    // A gag event posts its text and, when it names this viewer, blocks further
                    // sending.
                    if (juheType.equals("3")) {
                        String jinyanMsg = juheJson.getString("msg");
                        String uid4love = juheJson.getString("uid");
                        addSystemMessage(jinyanMsg);
                        if(myUid.equals(uid4love)){
                            isGagged = true;
                        }
                    }
                    if (juheType.equals("4")) {
                        addSystemMessage(juheJson.getString("msg") + getString(R.string.out_liveroom_text));
                    }
                    // Closed by an admin: stops, releases and hides the player and sets
                    // playPending so a reopen event (subtype 7) can restart it.
                    if (juheType.equals("5")) {
                        ToastUtils.show(IjkVideoActivity.this, "直播间被管理员关闭");
                        playPending = true;
                        loadingBar.setVisibility(View.GONE);
                        forbidPlayText.setVisibility(View.VISIBLE);
                        if (videoView.getResources() != null) {
                            videoView.stopPlayback();
                            videoView.release(true);
                            videoView.stopBackgroundPlay();
                            videoView.setVisibility(View.GONE);
                        }
                    }
                    // The host ended the stream; msg is passed to the end screen as the count
                    // extra.
                    if(juheType.equals("6")){
                        String time = juheJson.getString("msg");
                        ToastUtils.show(IjkVideoActivity.this, "主播关闭直播");
                        Intent intent = new Intent(IjkVideoActivity.this, LiveStateActivity.class);
                        intent.putExtra("isLiveEnd", "1");
                        intent.putExtra("isLiveEndNum", time);
                        intent.putExtra("liveImagePath", liveImagePath);
                        intent.putExtra("userPhotoPath", livePhotoPath);
                        startActivity(intent);
                        finish();
                    }
                    // Restarts only when the player was hidden by a close event, playPending is
                    // set and the forbid overlay is showing.
                    if (juheType.equals("7")) {
                        if (videoView.getVisibility() == View.GONE) {
                            videoView.setVisibility(View.VISIBLE);
                            if (playPending) {
                                if (forbidPlayText.getVisibility() == View.VISIBLE) {
                                    playPending = false;
                                    forbidPlayText.setVisibility(View.GONE);
                                    if (httpPlayUrl != null) {
                                        startPlayer(httpPlayUrl);
                                    } else {
                                        ToastUtils.show(IjkVideoActivity.this, "播放地址不存在");
                                    }
                                }
                            }
                        }
                    }
                    // Join event: updates the count for the current orientation and adds the user
                    // to the strip.
                    if (juheType.equals("8")) {
                        addSystemMessage(juheJson.getString("msg"));
                        String uid = juheJson.getString("uid");
                        String userPhotoPath = juheJson.getString("userPhotoPath");
                        final String count = juheJson.getString("count");
                        if (isFullscreen) {
                            landWatchNumText.setText(count);
                        } else {
                            watchNumText.setText(count);
                        }
                        addWatcher(uid,userPhotoPath);

                    }
                    // Grant and revoke events change isSelfAdmin only when adminId equals this
                    // viewer's uid; the notice is posted either way.
                    if (juheType.equals("11")) {
                        String adminMsg = juheJson.getString("msg");
                        String adminId = juheJson.getString("adminId");
                            if (myUid.equals(adminId)) {
                                isSelfAdmin = true;
                            }
                            addSystemMessage(adminMsg);
                    }
                    if (juheType.equals("12")) {
                        String cancelAdminMsg = juheJson.getString("msg");
                        String adminId = juheJson.getString("adminId");
                        if(myUid.equals(adminId))
                            isSelfAdmin = false;
                        addSystemMessage(cancelAdminMsg);
                    }
                    // Leave event: updates the count and removes the user from the strip.
                    if(juheType.equals("13")){
                        String uid = juheJson.getString("uid");
                        String count = juheJson.getString("count");
                        if (isFullscreen) {
                            landWatchNumText.setText(count);
                        } else {
                            watchNumText.setText(count);
                        }
                        removeWatcher(uid);
                    }
                    // Kicked viewers leave the room on the server, stop playback and close the
                    // screen.
                    if (juheType.equals("17")) {
                        String forbidMsg = juheJson.getString("msg");
                        String uid = juheJson.getString("uid");
                        addSystemMessage(forbidMsg);
                        if (myUid.equals(uid)) {
                            stopWatchLive();
                            pausePlayer();
                            ToastUtils.show(IjkVideoActivity.this, getString(R.string.forbid_text));
                            finish();
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    String stopWatchLiveResult;

    /**
     * Tells the server the viewer left; anonymous viewers send a null uid. The reply is parsed,
     * but nothing acts on it.
     */
    private void stopWatchLive() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                if (loginPid > 0) {
                    stopWatchLiveResult = serverData.stopWatchLive(myUid, liveId);
                    Log.i(AppConstants.TAG, "stopWatchLiveResult:" + stopWatchLiveResult);
                } else {
                    stopWatchLiveResult = serverData.stopWatchLive(null, liveId);
                    Log.i(AppConstants.TAG, "stopWatchLiveResult:" + stopWatchLiveResult);
                }
                Type type = new TypeToken<WatchLiveResultModel>() {
                }.getType();
                WatchLiveResultModel watchLiveResultModel = (WatchLiveResultModel) gson.fromJson(stopWatchLiveResult, type);
                if (stopWatchLiveResult != null && watchLiveResultModel.s.equals("0")) {
                }
            }
        }.start();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == 4) {
            if (isFullscreen) {
                isFullscreen = false;
                exitFullscreen();
            } else {
                stopWatchLive();
                pausePlayer();
                finish();
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ivChat) {
            if (loginPid > 0) {
                animateTranslationY(bottomBarLayout, bottomBarLayout.getHeight(), 300);
                showPopup(R.layout.layout_chat, R.id.ivChat);
            } else {
                ToastUtils.show(IjkVideoActivity.this, "对不起请先登录");
                showLoginDialog();
            }
        } else if (id == R.id.ivGift) {
            animateTranslationY(bottomBarLayout, bottomBarLayout.getHeight(), 300);
            showPopup(R.layout.layout_gift_new, R.id.ivGift);
        } else if (id == R.id.btnSend) {
            // Example p with red picked: sendFlag, sendLevel, "1" and the gift code joined by
            // commas; the third field is what receivers use for danmaku color.
            String jsonParams = sendFlag + "," + sendLevel + "," + danmakuColorCode + "," + sendGiftCode;
            if (loginPid > 0) {
                if (isGagged) {
                    ToastUtils.show(IjkVideoActivity.this, "你被管理员禁言24h");
                } else
                    sendFromEdit(chatEditText, jsonParams);
            } else {
                ToastUtils.show(IjkVideoActivity.this, "对不起请先登录");
                showLoginDialog();
            }
            // Runs after every send tap, sent or not, to toggle the keyboard opened by
            // initChatPopup.
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } else if (id == R.id.ivArrow) {
            // Leaves without pausing the player here; onStop pauses it as the activity goes away.
            stopWatchLive();
            finish();
        } else if (id == R.id.ivBadge) {
            animateTranslationY(bottomBarLayout, bottomBarLayout.getHeight(), 300);
            showPopup(R.layout.layout_contribution, R.id.ivBadge);
        } else if (id == R.id.btnCancel) {
            animateTranslationY(bottomBarLayout, 0, 300);
            chatPopup.dismiss();
        } else if (id == R.id.mCIHead_P) {
            if (masterUid != null) {
                if (loginPid > 0) {
                    requestMasterInfo(myUid, masterUid);
                } else {
                    ToastUtils.show(IjkVideoActivity.this, "对不起请先登录");
                    showLoginDialog();
                }
            } else {
                ToastUtils.show(IjkVideoActivity.this, "暂未获取主播id");
            }
        } else if (id == R.id.ivIsDanmakuShow) {
            if (danmakuShown) {
                danmakuShown = false;
                danmakuToggleImage.setImageResource(R.drawable.bar_msg_close_icon);
                danmakuView.setVisibility(View.GONE);
            } else {
                danmakuShown = true;
                danmakuToggleImage.setImageResource(R.drawable.bar_msg_white_icon);
                danmakuView.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.ivLandSpaceBack) {
            isFullscreen = false;
            exitFullscreen();
        } else if (id == R.id.tvMsgBarSend) {
            showLandTitleBar();
            String jsonParams = sendFlag + "," + sendLevel + "," + danmakuColorCode + "," + sendGiftCode;
            if (loginPid > 0) {
                if (isGagged) {
                    ToastUtils.show(IjkVideoActivity.this, "你已被管理员禁言24h");
                } else
                    sendFromEdit(landMsgEditText, jsonParams);
            } else {
                ToastUtils.show(IjkVideoActivity.this, "对不起请先登录");
                showLoginDialog();
            }
        } else if (id == R.id.rlLandSpaceTitleBar) {
            showLandTitleBar();
        } else if (id == R.id.ivConfigChange) {
            isFullscreen = true;
            enterFullscreen();
        } else if (id == R.id.flVideo) {
            // In portrait a tap on the video toggles the full-screen button; in landscape it
            // slides the bars in or out.
            if (!isFullscreen) {
                if (configChangeBtn.getVisibility() == View.GONE) {
                    configChangeBtn.setVisibility(View.VISIBLE);
                } else if (configChangeBtn.getVisibility() == View.VISIBLE) {
                    configChangeBtn.setVisibility(View.GONE);
                }
            } else {
                if (landBarsShown) {
                    landBarsShown = false;
                    hideLandTitleBar();
                } else {
                    landBarsShown = true;
                    showLandTitleBar();
                }
            }
        } else if (id == R.id.manager_Shutup_tv) {
            Log.e("1111111111111------","1111111111111");
            shutUpUser(targetUid,liveId,myUid);
        } else if (id == R.id.manager_set_tv) {
           // The label set in initManagerPopup or after a set or cancel decides which request is
           // made.
           if("取消管理员".equals(managerSetText.getText())){
               cancelAdmin(masterUid,targetUid);
           }
           else {
               checkFollower(targetUid, masterUid);
           }
        }

    }

    /**
     * Hides the head and chat areas and forces landscape with the full-screen flag, then restores
     * the danmaku and bar states the user chose earlier.
     */
    private void enterFullscreen() {
        headLayout.setVisibility(View.GONE);
        videoLayout.setVisibility(View.VISIBLE);
        chatLayout.setVisibility(View.GONE);
        configChangeBtn.setVisibility(View.GONE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (danmakuShown) {
            danmakuView.setVisibility(View.VISIBLE);
        } else {
            danmakuView.setVisibility(View.GONE);
        }
        if (landBarsShown) {
            showLandTitleBar();
        } else {
            hideLandTitleBar();
        }
    }

    /**
     * Slides both bars back to their resting place; the watch count is refreshed only for
     * logged-in viewers.
     */
    private void showLandTitleBar() {
        landTitleBar.setVisibility(View.VISIBLE);
        landMsgBar.setVisibility(View.VISIBLE);
        landTitleText.setText(liveTitle);
        if (loginPid > 0) {
            landWatchNumText.setText(watchingCount);
        }
        animateTranslationY(landTitleBar, 0, 200);
        animateTranslationY(landMsgBar, 0, 200);
    }

    /**
     * Moves the bars off screen by their own height without changing visibility, so exitFullscreen
     * still sees them as visible.
     */
    private void hideLandTitleBar() {
        animateTranslationY(landTitleBar, -landTitleBar.getHeight(), 200);
        animateTranslationY(landMsgBar, landMsgBar.getHeight(), 200);
    }

    /**
     * Danmaku is hidden in portrait regardless of danmakuShown; enterFullscreen restores it.
     */
    private void exitFullscreen() {
        if (landMsgBar.getVisibility() == View.VISIBLE) {
            hideLandTitleBar();
        }
        headLayout.setVisibility(View.VISIBLE);
        videoLayout.setVisibility(View.VISIBLE);
        chatLayout.setVisibility(View.VISIBLE);
        danmakuView.setVisibility(View.GONE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    //聊天，礼物，贡献榜，房管
    private View showPopup(int layoutId, final int anchorId) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(layoutId, null);
        int pWidth = getWindow().getDecorView().getWidth();
        chatPopup = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        chatPopup.setFocusable(true);
        chatPopup.setTouchable(true);
        chatPopup.setContentView(popupView);
        if (layoutId == R.layout.layout_chat) {
            initChatPopup(popupView);
        } else if (layoutId == R.layout.layout_gift_new) {
            initGiftPopup(popupView);
        } else if (layoutId == R.layout.layout_contribution) {
            int pHeight = (int) (0.45 * getWindowManager().getDefaultDisplay().getHeight());
            chatPopup.setHeight(pHeight);
            LinearLayout scTwo = (LinearLayout) popupView.findViewById(R.id.ll_all);
            scTwo.setMinimumHeight(pHeight);
            initContributionPopup(popupView);
        }
        else if(layoutId == R.layout.layout_manager){
            initManagerPopup(popupView);
        }
        chatPopup.setOutsideTouchable(true);
        popupBackground = new ColorDrawable(0xb0000000);
        if(layoutId == R.layout.layout_manager)
            popupBackground = new ColorDrawable(0x00ffffff);
        else {
            popupBackground = new ColorDrawable(0xb0000000);
        }
        chatPopup.setBackgroundDrawable(popupBackground);
        chatPopup.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
        chatPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        chatPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
        chatPopup.showAtLocation((View) findViewById(anchorId), Gravity.BOTTOM, 0, 0);
        chatPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                animateTranslationY(bottomBarLayout, 0, 300);
                if (anchorId == R.id.ivChat) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
            }
        });
        return popupView;
    }

    /**
     * Animates to an absolute translationY, so passing 0 returns a view to its laid-out place.
     */
    private void animateTranslationY(View v, float pos, int duration) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(v, "translationY", pos)
        );
        set.setDuration(duration);
        set.start();
    }

    /**
     * Binds the chat popup, caps its text length and sends clicks to onClick. The keyboard toggle
     * is posted 150 ms later, after showPopup has shown the window; it also sets
     * inputMethodManager, which the send handler uses.
     */
    private void initChatPopup(View popupView) {
        sendButton = (Button) popupView.findViewById(R.id.btnSend);
        chatEditText = (EditText) popupView.findViewById(R.id.etContent);
        chatEditText.setHint("在此吐槽~~");
        InputFilter.LengthFilter chatFilter = new InputFilter.LengthFilter(chatMaxLength);
        InputFilter[] filters = chatEditText.getFilters();
        InputFilter[] filterNew = new InputFilter[filters.length + 1];
        for (int i = 0; i < filters.length; i++) {
            filterNew[i] = filters[i];
        }
        filterNew[filterNew.length - 1] = chatFilter;
        chatEditText.setFilters(filterNew);
        chatEditText.requestFocus();
        sendButton.setOnClickListener(this);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputMethodManager = (InputMethodManager) chatEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 150);

        chatEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button looks active only while the trimmed text is not empty.
                if (!TextUtils.isEmpty(chatEditText.getText().toString().trim())) {
                    sendButton.setBackgroundResource(R.drawable.btn_send);
                    sendButton.setTextColor(getResources().getColor(R.color.white));
                } else {
                    sendButton.setBackgroundResource(R.drawable.gray_bg_nor);
                    sendButton.setTextColor(getResources().getColor(R.color.chat_text_send));
                }
            }
        });
    }

    /**
     * Loads the first page of the host's contribution board on a worker thread, then shows the
     * list or the empty text on the UI thread.
     */
    private void initContributionPopup(View popupView) {
        cancelButton = (Button) popupView.findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(this);
        contributionList = (ListView) popupView.findViewById(R.id.lvContribution);
        noContributionText = (TextView) popupView.findViewById(R.id.tvNoContribute);
        new Thread() {
            @Override
            public void run() {
                super.run();
                String contributeResult = serverData.getMasterCreditBoard(myUid, masterUid, contributionPage, contributionPageSize);
                Log.i(AppConstants.TAG, "contributeResult:" + contributeResult);
                if (contributeResult != null && !contributeResult.equals("")) {
                    Type type = new TypeToken<MasterCrediteResultModel>() {
                    }.getType();
                    final MasterCrediteResultModel masterCredites = (MasterCrediteResultModel) gson.fromJson(contributeResult, type);
                    if (masterCredites.s.equals("0")) {
                        contributionBoards = masterCredites.data.boards;

                        if (contributionBoards.size() > 0) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    contributionList.setVisibility(View.VISIBLE);
                                    noContributionText.setVisibility(View.GONE);
                                    contributionList.setAdapter(new ContributionAdapter(IjkVideoActivity.this, contributionBoards, false));
                                }
                            });
                        } else {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    noContributionText.setVisibility(View.VISIBLE);
                                    contributionList.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                }
            }
        }.start();
    }

    //送礼物
    private void initGiftPopup(View popupView) {
        // Clears the previous pick so a gift must be picked again, then loads the gift list and
        // the balance for this popup.
        giftSelected = false;
        giftViewPager = (ViewPager) popupView.findViewById(R.id.gift_viewPager);
        giftViewPager.setOffscreenPageLimit(2);
        sendGiftBtn = (Button) popupView.findViewById(R.id.btnSendGift);
        payText = (TextView) popupView.findViewById(R.id.Pay_tv);
        giftCountdownLayout = (FrameLayout) popupView.findViewById(R.id.flGift);
        giftNumText = (TextView) popupView.findViewById(R.id.Gift_num);
        payNumText = (TextView) popupView.findViewById(R.id.Pay_num_tv1);
        loadGiftsAndShow(myUid, popupView);
        loadPlatformGold(myUid);
    }

    /**
     * Prefetch during login so giftList is filled before any gift animation, since showGift
     * receives the list. Contents are replaced with clear and addAll so every holder of the list
     * sees the new items.
     */
    private void loadGiftList(final String uid) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                String giftResult = serverData.getGiftList(uid);
                Log.i(AppConstants.TAG, "giftResult:" + giftResult);
                Type type = new TypeToken<GiftResultModel>() {
                }.getType();
                GiftResultModel tempGiftResult = (GiftResultModel) gson.fromJson(giftResult, type);
                if (giftResult != null && tempGiftResult.s.equals("0")) {
                    ArrayList<GiftGetModel> giftProperties = tempGiftResult.data.giftProperties;
                    final ArrayList<GiftModel> loadedGifts = new ArrayList<>();
                    for (int i = 0; i < giftProperties.size(); i++) {
                        GiftModel giftModel = new GiftModel();
                        giftModel.giftId = giftProperties.get(i).id;
                        giftModel.giftName = giftProperties.get(i).giftName;
                        giftModel.giftType = giftProperties.get(i).giftType;
                        giftModel.giftDesc = giftProperties.get(i).giftDesc;
                        giftModel.coin = giftProperties.get(i).coin;
                        giftModel.credit = giftProperties.get(i).credit;
                        giftModel.price = giftProperties.get(i).price;
                        giftModel.salePrice = giftProperties.get(i).salePrice;
                        giftModel.money = giftProperties.get(i).money;
                        giftModel.img = giftProperties.get(i).img;
                        giftModel.effect = giftProperties.get(i).effect;
                        giftModel.status = giftProperties.get(i).status;
                        giftModel.version = giftProperties.get(i).vesion;
                        giftModel.freezingtime = giftProperties.get(i).freezingtime;
                        giftModel.isBursts = giftProperties.get(i).isBursts;
                        giftModel.rank = giftProperties.get(i).rank;
                        loadedGifts.add(giftModel);
                    }
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            giftList.clear();
                            giftList.addAll(loadedGifts);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Empties the list at once, refetches it, and only then builds the gift pager.
     */
    private void loadGiftsAndShow(final String uid, final View view) {
        giftList.clear();
        new Thread() {
            @Override
            public void run() {
                super.run();
                String giftResult = serverData.getGiftList(uid);
                Log.i(AppConstants.TAG, "giftResult:" + giftResult);
                Type type = new TypeToken<GiftResultModel>() {
                }.getType();
                GiftResultModel tempGiftResult = (GiftResultModel) gson.fromJson(giftResult, type);
                if (giftResult != null && tempGiftResult.s.equals("0")) {
                    ArrayList<GiftGetModel> giftProperties = tempGiftResult.data.giftProperties;
                    final ArrayList<GiftModel> loadedGifts = new ArrayList<>();
                    for (int i = 0; i < giftProperties.size(); i++) {
                        GiftModel giftModel = new GiftModel();
                        giftModel.giftId = giftProperties.get(i).id;
                        giftModel.giftName = giftProperties.get(i).giftName;
                        giftModel.giftType = giftProperties.get(i).giftType;
                        giftModel.giftDesc = giftProperties.get(i).giftDesc;
                        giftModel.coin = giftProperties.get(i).coin;
                        giftModel.credit = giftProperties.get(i).credit;
                        giftModel.price = giftProperties.get(i).price;
                        giftModel.salePrice = giftProperties.get(i).salePrice;
                        giftModel.money = giftProperties.get(i).money;
                        giftModel.img = giftProperties.get(i).img;
                        giftModel.effect = giftProperties.get(i).effect;
                        giftModel.status = giftProperties.get(i).status;
                        giftModel.version = giftProperties.get(i).vesion;
                        giftModel.freezingtime = giftProperties.get(i).freezingtime;
                        giftModel.isBursts = giftProperties.get(i).isBursts;
                        giftModel.rank = giftProperties.get(i).rank;
                        loadedGifts.add(giftModel);
                    }
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            giftList.clear();
                            giftList.addAll(loadedGifts);
                            bindGiftPanel(view);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Wires the gift panel. The pay text opens the recharge screen from liveUser. Picks update the
     * selection and price, and the send and countdown buttons run the single or combo flow.
     */
    private void bindGiftPanel(View view) {
        Log.e("giftList", giftList.size() + "");
        payText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginPid > 0) {
                    chatPopup.dismiss();
                    Intent intent = new Intent(IjkVideoActivity.this, liveUser.rechargeActivity);
                    startActivityForResult(intent, 1);
                } else {
                    ToastUtils.show(IjkVideoActivity.this, "对不起请先登录");
                    showLoginDialog();
                }
            }
        });
        vp1GiftAdapter = new GiftPagerAdapter(this, giftList,
                new GiftGridAdapter.GiftSelectListener() {
                    @Override
                    public void onGiftSelected(int giftIndex, View view, String type, boolean isClick) {
                        giftType = type;
                        selectedGiftIndex = giftIndex;
                        giftPicked = true;
                        // price is a string; Integer.valueOf needs it to be a whole number.
                        giftPrice = Integer.valueOf(giftList.get(giftIndex).price);
                        giftSelected = isClick;
                        Log.e("isClick", giftSelected + "");
                        Log.e("priceNum------", giftPrice + "");
                    }
                });
        giftViewPager.setAdapter(vp1GiftAdapter);
        giftViewPager.setCurrentItem(0);
        giftViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        sendGiftBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("giftChecked------", "" + selectedGiftIndex);
                if (loginPid > 0) {
                    // Flow: balance 0 prompts recharge. With enough balance a type "0" gift is
                    // sent once with count 0 and the popup closes; a combo gift swaps in the
                    // countdown and counts this tap. Example: balance 100, price 30, combo gift
                    // gives balance 70 and count 1.
                    if (giftSelected) {
                        if (goldBalance == 0) {
                            showRechargeDialog();
                        } else {
                            if (goldBalance >= giftPrice) {
                                if (giftType.equals("0")) {
                                    sendGift(selectedGiftIndex, myUid, masterUid, 0);
                                    chatPopup.dismiss();
                                } else {
                                    sendGiftBtn.setVisibility(View.INVISIBLE);
                                    giftCountdownLayout.setVisibility(View.VISIBLE);
                                    comboCount += 1;
                                    startGiftCountdown();
                                }
                            } else {
                                showRechargeDialog();
                            }
                        }
                    }
                    giftPicked = false;
                } else {
                    ToastUtils.show(IjkVideoActivity.this, "对不起请先登录");
                    showLoginDialog();
                }
            }
        });
        // Each further tap on a selected combo gift with enough balance restarts the three-second
        // countdown and adds one to the count.
        giftCountdownLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (goldBalance >= giftPrice) {
                    if (giftType.equals("1") && giftSelected) {
                        myCountDownTimer.cancel();
                        comboCount += 1;
                        startGiftCountdown();
                    }
                    if (!giftSelected) {
                        ToastUtils.show(IjkVideoActivity.this, "还未选择礼物~");
                    } else if (giftType.equals("0")) {
                        ToastUtils.show(IjkVideoActivity.this, "该礼物不是连发礼物~");
                    }
                } else {
                    showRechargeDialog();
                }
            }
        });
    }


    /**
     * Queries the balance with loginPid and the platform id; the uid argument is not used. "data"
     * is read as a number and shown once posted to the UI thread.
     */
    private void loadPlatformGold(String uid) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                String goldGR = serverData.sdkGetPlatformGold(loginPid, ApiConstants.PLATFORM_ID);
                Log.i(AppConstants.TAG, "GetPlatformGold:" + goldGR);
                if (goldGR != null && !goldGR.equals("")) {
                    Type type = new TypeToken<GoldAndTicketResultModel>() {
                    }.getType();
                    String resultStatus = "";
                    try {
                        goldResponse = new JSONObject(goldGR);
                        resultStatus = goldResponse.getString("s").toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (resultStatus.equals("0")) {
                        try {
                            platformGold = Double.valueOf(goldResponse.get("data").toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                goldBalance = platformGold;
                                payNumText.setText("" + goldBalance);
                                Log.e(AppConstants.TAG, goldBalance + "皮豆");
                            }
                        });
                    }
                }
            }
        }.start();
    }

    //连发礼物的倒计时
    private void startGiftCountdown() {
        goldBalance -= giftPrice;
        payNumText.setText("" + goldBalance);
        myCountDownTimer = new CountDownTimer(3000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                giftNumText.setText(millisUntilFinished / 100 + " ");
                giftNumText.setEnabled(false);
            }

            @Override
            public void onFinish() {
                sendGiftBtn.setVisibility(View.VISIBLE);
                giftCountdownLayout.setVisibility(View.INVISIBLE);
                sendGift(selectedGiftIndex, myUid, masterUid, comboCount);
                comboCount = 0;
                chatPopup.dismiss();
            }
        }.start();
        new Thread() {
            @Override
            public void run() {
                sendGiftMessage();
            }
        }.start();
    }

    //送礼物
    private void sendGift(int giftIndex, final String uid, final String masterUid, final int count) {
        Log.e("checked---111", giftIndex + "");
        if (giftList==null || giftList.size()==0){
            ToastUtils.show(this,"礼物列表为空");
        }
        else {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    giftId = giftList.get(selectedGiftIndex).giftId;
                    String sendGiftResult = serverData.sendGift(uid, masterUid, giftId, count);
                    Log.e("sendGiftResult---", "" + sendGiftResult);
                    if (sendGiftResult != null && !sendGiftResult.equals("")) {
                        Type type = new TypeToken<SendGiftResultModel>() {
                        }.getType();
                        SendGiftResultModel sendGiftModel = (SendGiftResultModel) gson.fromJson(sendGiftResult, type);
                        if (sendGiftModel.s.equals("0")) {
                            if (count == 0) {
                                sendGiftMessage();
                            } else {
                                for (int i = 0; i <= count; i++) {
                                }
                            }
                        } else if (sendGiftModel.s.equals("103")) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.show(IjkVideoActivity.this, "余额不足");
                                }
                            });
                        }
                    }
                }
            }.start();
        }

    }


    /**
     * Runs on the UI thread: sends the gift JSON through RongIM, appends the local row, starts the
     * animation with count 1, and submits a copy without the photo key to the server.
     */
    private void sendGiftMessage() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (giftList==null || giftList.size()==0){
                    ToastUtils.show(IjkVideoActivity.this,"礼物列表为空");
                }
                else {
                    giftId = giftList.get(selectedGiftIndex).giftId;
                    giftDesc = giftList.get(selectedGiftIndex).giftDesc;
                    Log.e("giftId---", giftId + "");
                    UserInfo userInfo = new UserInfo(myUid, nickName, null);
                    giftMsgJson = buildGiftJson(giftDesc, giftId, userLevel, "2");
                    rongChatHelper.sendMessage(chatRoomId, giftMsgJson, userInfo);

                    RCMsgModel rcMsgModel = new RCMsgModel();
                    rcMsgModel.name = nickName;
                    rcMsgModel.level = userLevel;
                    rcMsgModel.type = "2";
                    rcMsgModel.giftsDesc = giftDesc;
                    rcMsgModel.propId = giftId;
                    rcMsgModel.targetUid = selfTargetUid;
                    rcMsgModel.userPhotoKey = userPhotoKey;
                    Log.e("video_sendGIGT",selfTargetUid+"----"+userPhotoKey);
                    chatMsgList.add(rcMsgModel);
                    chatAdapter.notifyDataSetChanged();

                    GiftSendModel giftSend = newGiftView();
                    giftSend.setName(rcMsgModel.name);
                    giftSend.setGiftDesc(rcMsgModel.giftsDesc);
                    giftSend.setPhotoKey(rcMsgModel.userPhotoKey);
                    giftSend.setPropId(rcMsgModel.propId);
                    giftSend.setTargetUid(rcMsgModel.targetUid);
                    giftSend.setCount(1);
                    queueGift(giftSend);

                    try {
                        pendingMsgJson = new JSONObject(giftMsgJson);
                        pendingMsgJson.remove("userPhotoKey");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    sendRongyMsg(masterPid, pendingMsgJson.toString());
                }
            }
        });

    }

    /**
     * The Yes button closes any open popup and opens the recharge screen from liveUser.
     */
    private void showRechargeDialog() {
        tipDialog = new PhoneMasterStopDialog(IjkVideoActivity.this);
        tipDialog.setContent("当前次元币不足，请充值");
        tipDialog.setNoText("暂时不用");
        tipDialog.setYesText("前去充值");
        tipDialog.setYesClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
                if (chatPopup != null) {
                    if (chatPopup.isShowing()) {
                        chatPopup.dismiss();
                    }
                }
                Intent rechargeIntent = new Intent(IjkVideoActivity.this, liveUser.rechargeActivity);
                rechargeIntent.putExtra("fromType", "com.obnevel.sdk");
                startActivity(rechargeIntent);
            }
        });
        tipDialog.setNoClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
            }
        });
    }

    /**
     * Login is started with request code 133, and onActivityResult handles the matching result.
     */
    private void showLoginDialog() {
        tipDialog = new PhoneMasterStopDialog(IjkVideoActivity.this);
        tipDialog.setContent("当前未登录，请登录");
        tipDialog.setNoText("暂时不用");
        tipDialog.setYesText("前去登录");
        tipDialog.setYesClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
                if (chatPopup != null) {
                    if (chatPopup.isShowing()) {
                        chatPopup.dismiss();
                    }
                }
                Intent loginIntent = new Intent(IjkVideoActivity.this, liveUser.loginActivity);
                loginIntent.putExtra("fromType", "com.obnevel.sdk");
                startActivityForResult(loginIntent, 133);
            }
        });
        tipDialog.setNoClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
            }
        });
    }

    //登录回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case 133:
                liveUser = (LiveUser) data.getSerializableExtra("user");
                loginPid = liveUser.pid;
                nickName = liveUser.nickName;
                userPhone = liveUser.phone;
                userSex = liveUser.sex;
                userPhotoKey = liveUser.photoKey;
                Log.e(AppConstants.TAG, liveId + "----" + nickName + "------" + loginPid + "----------" + userPhone + "---------" + userSex+"---realPhotoKey:"+userPhotoKey);
                if (loginPid > 0) {
                    unLoginText.setVisibility(View.GONE);
                    requestUserInfoByPid(loginPid, nickName, userPhone, userSex,userPhotoKey);
                }
                break;
            default:
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Restarts the player that onStop released and resumes paused danmaku. It replaces the shared
     * RongConfig listener, which keeps only messages whose target id matches this room and whose
     * status argument is 0, and handles them on the UI thread.
     */
    @Override
    public void onResume() {
        super.onResume();
        videoView.start();
        if (danmakuView != null && danmakuView.isPrepared() && danmakuView.isPaused()) {
            danmakuView.resume();
        }
        RongConfig.getInstance().messageListener = new MessageListener() {
            @Override
            public void onMessage(final Object msg, final Object param2, Object param3) {
                super.onMessage(msg, param2, param3);
                Log.i(AppConstants.TAG, "TargetId:" + param3);
                if (chatRoomId.equals("" + param3)) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Message message = (Message) msg;
                            int status = (Integer) param2;
                            Log.e("param2", status + "");
                            if (status == 0) {
                                handleRcMessage(message);
                            }
                        }
                    });
                }
            }
        };
    }

    /**
     * Quits the room only after a join succeeded and clears the shared listener so no later
     * messages reach this destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterNetReceiver();

        if (joinedChatRoom) {
            quitChatRoom();
        }
        if (RongConfig.getInstance().messageListener != null) {
            RongConfig.getInstance().messageListener = null;
        }
        if (danmakuView != null) {
            danmakuView.release();
            danmakuView = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (danmakuView != null && danmakuView.isPrepared()) {
            danmakuView.pause();
        }
    }

    /**
     * The player is stopped or sent to the background here, and onResume starts it again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        this.pausePlayer();
    }


    public GiftSendModel newGiftView() {
        GiftSendModel giftSend = new GiftSendModel(defaultGiftType);
        return giftSend;
    }

    /**
     * Lane views are looked up again from whichever lane showGiftAnim draws into, so these hold
     * the last lane used.
     */
    boolean flyAnimFlag = false;
    private boolean animStarted = false;
    StrokeTextView animNumText;
    private int flyCount = 0;
    RelativeLayout animPersonLayout;
    ImageView animGiftImage;
    ImageView animUserHeader;
    TextView animUserNickname;
    TextView animUserSign;

    /**
     * Binds the model and gift list into the lane, slides the sender block in from the left over
     * 400 ms with overshoot and the gift image with deceleration. The count is revealed when the
     * image lands and shown as "x N" with the shared scale animation.
     */
    private void showGiftAnim(final GiftFrameLayout giftFrameLayout, final GiftSendModel giftSendModel) {
        Log.e("gift--集合为2", "name---" + giftSendModel.getName() + "---viewname---" + giftFrameLayout.getName() + "---desc---" + giftSendModel.getGiftDesc() + "---count---" + giftSendModel.getCount());
        Log.e("gift--集合为2", "------------------------------------------------------------");
        giftFrameLayout.showGift(giftSendModel, giftList);
        Log.e("1111", "name---" + giftSendModel.getName() + "---im---" + giftSendModel.getPhotoKey() + "---desc---" + giftSendModel.getGiftDesc() + "---count---" + giftSendModel.getCount());
        animNumText = (StrokeTextView) giftFrameLayout.findViewById(R.id.animation_num);
        giftFrameLayout.setVisibility(View.VISIBLE);
        animPersonLayout = (RelativeLayout) giftFrameLayout.findViewById(R.id.animation_person_rl);
        animGiftImage = (ImageView) giftFrameLayout.findViewById(R.id.animation_gift);
        animUserHeader = (ImageView) giftFrameLayout.findViewById(R.id.gift_userheader_iv);
        animUserNickname = (TextView) giftFrameLayout.findViewById(R.id.gift_usernickname_tv);
        animUserSign = (TextView) giftFrameLayout.findViewById(R.id.gift_usersign_tv);

        ViewAnimator
                .translateX(animPersonLayout, -giftFrameLayout.getWidth(), 0, 400, new OvershootInterpolator())
                .addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        giftFrameLayout.setVisibility(View.VISIBLE);
                        giftFrameLayout.setAlpha(1);
                        animStarted = true;
                        Log.i("TAG", "flyFromLtoR A start");
                    }
                });
        ViewAnimator
                .translateX(animGiftImage, -giftFrameLayout.getWidth(), 0, 400, new DecelerateInterpolator())
                .addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        animGiftImage.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animNumText.setVisibility(View.VISIBLE);
                    }
                });
        Log.i("TAG", flyAnimFlag + "-----------flyFromLtoR A start" + giftSendModel.getCount());
        animNumText.setText("x " + giftSendModel.getCount());
        animNumText.startAnimation(giftNumAnim);
    }

    /**
     * Picks lane 1 or 2 from the model's first-layout flag. A model without a task takes task 0 or
     * 1 from a new manager; otherwise its own task is reused. The task is bound to both queues and
     * started. The first pending entry is dropped on every call.
     */
    public void playGiftFrame(GiftSendModel model) {
        giftFrameManager = new GiftAnimationManager(); //礼物播放管理类
        if(pendingGiftQueue.size()>0){
        pendingGiftQueue.remove(0);
        }
        if (model.isFirstLayout()) {
            if (model.getTask() == null) {
                showGiftAnim(giftFrameLayout1, model);
                giftFrameLayout1.setName("giftFrameLayout1");
                final GiftAnimTask animTask = giftFrameManager.getTasks().get(0);
                animTask.setActive(true);
                animTask.setTimerName("Timer1");//定时器Timer1
                animTask.bind(appContext, model, giftShowQueue, pendingGiftQueue, this);
                animTask.setFrameLayout(giftFrameLayout1);
                model.setFirstLayout(true);
                animTask.start();
                model.setTask(animTask);
            } else {
                showGiftAnim(giftFrameLayout1, model);
                giftFrameLayout1.setName("giftFrameLayout1");
                final GiftAnimTask animTask = model.getTask(); //model已经有了任务了
                animTask.setActive(true);
                animTask.setTimerName("Timer1");
                animTask.bind(appContext, model, giftShowQueue, pendingGiftQueue, this);
                animTask.setFrameLayout(giftFrameLayout1);
                model.setFirstLayout(true);
                animTask.start();
                model.setTask(animTask);
            }
        } else {
            if (model.getTask() == null) {
                showGiftAnim(giftFrameLayout2, model);
                giftFrameLayout2.setName("giftFrameLayout2");
                final GiftAnimTask animTask = giftFrameManager.getTasks().get(1);
                animTask.setActive(true);
                animTask.setTimerName("Timer2");
                animTask.bind(appContext, model, giftShowQueue, pendingGiftQueue, this);
                animTask.setFrameLayout(giftFrameLayout2);
                model.setFirstLayout(false);
                animTask.start();
                model.setTask(animTask);
            } else {
                showGiftAnim(giftFrameLayout2, model);
                giftFrameLayout2.setName("giftFrameLayout2");
                final GiftAnimTask animTask = model.getTask();
                animTask.setActive(true);
                animTask.setTimerName("Timer2");
                animTask.bind(appContext, model, giftShowQueue, pendingGiftQueue, this);
                animTask.setFrameLayout(giftFrameLayout2);
                model.setFirstLayout(false);
                animTask.start();
                model.setTask(animTask);
            }
        }

    }

    /**
     * When both lanes are invisible the showing queue is cleared. An empty queue plays a copy with
     * count 1. With two showing, a matching propId and targetUid raises that count and replays it,
     * and anything else waits in pendingGiftQueue. With one showing, a match is raised, and a new
     * gift goes to the free lane.
     */
    public void queueGift(GiftSendModel model) {

        boolean addFlag = true;
        if (this.giftFrameLayout1.getVisibility() == View.INVISIBLE && this.giftFrameLayout2.getVisibility() == View.INVISIBLE) {
            this.giftShowQueue.clear();
        }
        if (giftShowQueue.size() == 0) {
            Log.e("gift--0------", "0000000000000000");
            final GiftSendModel giftSend = newGiftView();
            giftSend.setName(model.getName());
            giftSend.setGiftDesc(model.getGiftDesc());
            giftSend.setPhotoKey(model.getPhotoKey());
            giftSend.setPropId(model.getPropId());
            giftSend.setTargetUid(model.getTargetUid());
            giftSend.setCount(1);
            giftShowQueue.add(giftSend);
            playGiftFrame(giftSend);
        } else if (giftShowQueue.size() == 2) {
            for (int i = 0; i < giftShowQueue.size(); i++) {
                if (giftShowQueue.get(i).getPropId().equals(model.getPropId()) && giftShowQueue.get(i).getTargetUid().equals(model.getTargetUid())) {
                    Log.e("gift--集合为2", "giftSendModelList_add集合--" + model.getPropId() + "---" + model.getGiftDesc());
                    int count = giftShowQueue.get(i).getCount();
                    Log.e("gift--集合为2---viewname", "同一个礼物---------------" + count);
                    giftShowQueue.get(i).setCount(++count);
                    Log.e("gift--集合为2", "同一个礼物---------------" + count);
                    Log.e("gift--集合为2----viewname", "----------------------------------");
                    if (giftShowQueue.get(i).getTask() == null) {
                        playGiftFrame(giftShowQueue.get(i));
                    } else {
                        giftShowQueue.get(i).getTask().cancel();
                        playGiftFrame(giftShowQueue.get(i));
                    }
                    addFlag = false;
                    break;
                }

            }

            if (addFlag) {

                Log.e("gift--集合为2", "----------------加添------------------");
                pendingGiftQueue.add(model);
            }

        } else if (giftShowQueue.size() == 1) {
            if (giftShowQueue.get(0).getPropId().equals(model.getPropId()) && giftShowQueue.get(0).getTargetUid().equals(model.getTargetUid())) {
                int count = giftShowQueue.get(0).getCount();
                Log.e("gift--集合为2---viewname", "同一个礼物---------------" + count);
                giftShowQueue.get(0).setCount(++count);
                if (giftShowQueue.get(0).getTask() == null) {
                    playGiftFrame(giftShowQueue.get(0));
                } else {
                    giftShowQueue.get(0).getTask().cancel();
                    playGiftFrame(giftShowQueue.get(0));
                }
            } else {
                GiftSendModel newGift = newGiftView();
                Log.e("gift--集合为2---viewname", "bu同一个礼物---------------" + newGift.getCount());
                newGift.setName(model.getName());
                newGift.setGiftDesc(model.getGiftDesc());
                newGift.setPhotoKey(model.getPhotoKey());
                newGift.setPropId(model.getPropId());
                newGift.setTargetUid(model.getTargetUid());
                newGift.setCount(1);
                Log.e("gift--集合为1", "不同礼物，添加进集合giftFrameLayout1----" + giftFrameLayout1.isShowing());
                // Lane 2 is used when lane 1 is busy. Example: A's rose plays in lane 1, B's rose
                // differs by targetUid and goes to lane 2.
                if (giftFrameLayout1.isShowing()) {
                    newGift.setFirstLayout(false);
                } else {
                    newGift.setFirstLayout(true);
                }
                giftShowQueue.add(newGift);
                playGiftFrame(newGift);

            }
        }
        Log.e("gift--giftSendModelList_add------", pendingGiftQueue.size() + "-----处理后");

    }


    //-----------------------管理员设置、禁言---------------------
    private void initManagerPopup(View popupView) {
        managerSetText = (TextView) popupView.findViewById(R.id.manager_set_tv);
        shutUpText = (TextView) popupView.findViewById(R.id.manager_Shutup_tv);
        loginOutButton = (Button)popupView.findViewById(R.id.btnLoginOut);
        if(myUid.equals(masterUid)) {
            managerSetText.setVisibility(View.VISIBLE);
            managerSetText.setOnClickListener(this);
        }
        else {
            managerSetText.setVisibility(View.GONE);
            ToastUtils.show(this,"您不是群主，不可以设置管理员");
        }
        if(isTargetAdmin)
        {
            managerSetText.setText("取消管理员");
            managerSetText.setTextColor(Color.GRAY);
        }
        else
        {
            managerSetText.setText("设为管理员");
            managerSetText.setTextColor(Color.GRAY);
        }
        shutUpText.setTextColor(Color.GRAY);
        bindManagerListeners();
    }

    private void bindManagerListeners() {
        shutUpText.setOnClickListener(this);
        loginOutButton.setOnClickListener(this);
    }

    /**
     * Reads a boolean "data" on status "0" and copies it into isGagged; the flag is written from
     * the worker thread.
     */
    private void checkUserGag(final String liveId,final String myUid){
        new Thread(){
            @Override
            public void run() {
                super.run();
                String userIsGagResult = serverData.isUserGag(liveId, myUid);
                Log.i(AppConstants.TAG, "userIsGag:" + userIsGagResult);
                if (userIsGagResult != null && !userIsGagResult.equals("")) {
                    try{
                        JSONObject jsonResult = new JSONObject(userIsGagResult);
                        String resultStatus = jsonResult.getString("s");
                        if(resultStatus.equals("0")){
                           userGagged = jsonResult.getBoolean("data");
                            isGagged = userGagged;
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                  }
            }
        }.start();
    }

    /**
     * position -1 checks the viewer's own role and sets isSelfAdmin. Any other position checks a
     * clicked user, stores isTargetAdmin and loads that user's dialog, using the targetUid field
     * set by the click handler.
     */
    private void checkAdmin(final String masterId, final String uid,final int position,final int type) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                String userIsAdminResult = serverData.isGroupAdmin(masterId,uid);
                    Log.i(AppConstants.TAG, "userIsAdmin:" + userIsAdminResult);
                if (userIsAdminResult != null && !userIsAdminResult.equals("")) {
                    try {
                        JSONObject jsonResult = new JSONObject(userIsAdminResult);
                        String resultStatus = jsonResult.getString("s");
                        if (resultStatus.equals("0")) {
                            isAdminResult = jsonResult.getBoolean("data");
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(position == -1){
                                        isSelfAdmin = isAdminResult;
                                    }else {
                                        requestListUserInfo(myUid, targetUid, position,type);
                                        isTargetAdmin = isAdminResult;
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

    /**
     * On status "0" the popup is closed after a success toast; resultCode is a shared field, so it
     * can hold a value from an earlier request.
     */
    private void shutUpUser(final String targetUid,final String liveId,final String uid){
        new Thread(){
            @Override
            public void run() {
                super.run();
                String shutup = serverData.gagUser(liveId,uid,targetUid);
                Log.i(AppConstants.TAG, "shutup:" + shutup);
                if(shutup != null && !shutup.equals("")){
                    try{
                       JSONObject shutupJson = new JSONObject(shutup);
                       resultCode = shutupJson.getString("s");
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    if(resultCode.equals("0")){
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show(IjkVideoActivity.this,"禁言成功");
                                chatPopup.dismiss();
                            }
                        });
                    }
                }
            }
        }.start();
    }

    /**
     * A user must follow the host before becoming admin. The boolean "data" decides between
     * setAdmin, using the activity fields, and a refusal toast.
     */
    private void checkFollower(final String targetUid,final String masterUid){
        new Thread(){
            @Override
            public void run() {
                super.run();
                String addResult = serverData.isFollower(masterUid,targetUid);
                Log.i(AppConstants.TAG, "isFollower:" + addResult);
                if (addResult != null && !addResult.equals("")) {
                    try{
                        jsonResult = new JSONObject(addResult);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    Type type = new TypeToken<UserInfoFollowResultModel>() {
                    }.getType();
                    UserInfoFollowResultModel userAddRes = (UserInfoFollowResultModel) gson.fromJson(addResult, type);
                    if (userAddRes.s.equals("0")) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    Boolean isFollower = jsonResult.getBoolean("data");
                                    if(isFollower){
                                        setAdmin(IjkVideoActivity.this.masterUid,IjkVideoActivity.this.targetUid);
                                    }
                                    else {
                                        ToastUtils.show(IjkVideoActivity.this,"对方未关注主播，不能设为管理员!");
                                    }
                                }catch (JSONException e){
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
     * Status "0" flips the label to the cancel action and closes the popup; status "156" means the
     * user is already an admin.
     */
    private void setAdmin(final String masterUid,final String targetUid)
    {
        new Thread(){
            @Override
            public void run() {
                super.run();
                String setResult = serverData.setAdmin(masterUid,targetUid);
                Log.i(AppConstants.TAG, "setAdmin:" + setResult);
                if (setResult != null && !setResult.equals("")) {
                    try{
                        JSONObject setJson = new JSONObject(setResult);
                        resultCode = setJson.getString("s");
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    if(resultCode.equals("0")){
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                managerSetText.setText("取消管理员");
                                ToastUtils.show(IjkVideoActivity.this,"设置成功");
                                chatPopup.dismiss();
                            }
                        });
                    }else if(resultCode.equals("156")){
                        ToastUtils.show(IjkVideoActivity.this,"该用户已经是管理员");
                    }
                }
            }
        }.start();
    }

    /**
     * Reverse of setAdmin: status "0" restores the set label and closes the popup.
     */
    private void cancelAdmin(final String masterUid,final String targetUid){
        new Thread(){
            @Override
            public void run() {
                super.run();
                String cancelResult = serverData.cancelAdmin(masterUid,targetUid);
                Log.i(AppConstants.TAG, "setAdmin:" + cancelResult);
                if (cancelResult != null && !cancelResult.equals("")) {
                    try{
                        JSONObject cancelJson = new JSONObject(cancelResult);
                        resultCode = cancelJson.getString("s");
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    if(resultCode.equals("0")){
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                managerSetText.setText("设为管理员");
                                ToastUtils.show(IjkVideoActivity.this,"设置成功");
                                chatPopup.dismiss();
                            }
                        });
                    }
                }
            }
        }.start();
    }
}
