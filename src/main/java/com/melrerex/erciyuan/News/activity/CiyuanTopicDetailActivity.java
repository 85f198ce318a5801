/*
 * Runs a topic detail screen: a header with the topic's avatar, title, member count and follow
 * button, then two tabs of posts that share one NewsAdapter, plus a floating button that opens a
 * post-creation panel. loadTopic starts one load round by firing the topic request and the first
 * page of hot posts (kept in topicNewsData) and newest posts (kept in videoNewsData).
 * tryFinishLoading builds and fills the adapter once both the header and hot-post flags are set.
 * Further pages are fetched by cursor from fling or pull-up, and a cursor of "0" ends paging for
 * that tab. A broadcast receiver reloads the page, closes it when the user leaves this topic, or
 * patches like counts in the shown posts.
 */
package com.melrerex.erciyuan.News.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.ads.bean.AdInfo;
import com.melrerex.ads.bean.LZAds;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.activity.BaseActivity;
import com.melrerex.base.adapter.NewsAdapter;
import com.melrerex.base.bean.LZError;
import com.melrerex.model.LZNews;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.NewsData;
import com.melrerex.data.UserData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.define.Define;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.base.dialog.AlertDialogHelper;
import com.melrerex.base.exceptionHandler.Logger;
import com.melrerex.base.image.ImageCacheManager;
import com.melrerex.base.interfaces.BaseResponseCallBack;
import com.melrerex.base.manager.BaseManager;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.base.utils.BroadCastUtil;
import com.melrerex.base.utils.NewsOperateUtil;
import com.melrerex.base.utils.StringUtil;
import com.melrerex.base.utils.ThumbnailUtil;
import com.melrerex.base.utils.TopicAndNewsPrivacyUtil;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.view.ClearMemoryObject;
import com.melrerex.base.view.IsFollowTopicListener;
import com.melrerex.base.view.LZProgressDialog;
import com.melrerex.view.RoundedImageView;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.News.bean.NewsState;
import com.melrerex.erciyuan.News.manager.NewsManager;
import com.melrerex.erciyuan.News.manager.TopicManager;
import com.melrerex.erciyuan.Post.activity.SendNewsActivity;
import com.melrerex.erciyuan.Post.bean.WhiteListInfo;
import com.melrerex.erciyuan.Post.callback.PostAnimationCallback;
import com.melrerex.erciyuan.Post.callback.WhiteListCallback;
import com.melrerex.erciyuan.Post.manager.PostApi;
import com.melrerex.erciyuan.Post.view.AnimationPostView;
import com.melrerex.erciyuan.User.login.LoginUserUtils;
import com.melrerex.erciyuan.User.manager.UserManager;
import com.evnora.activity.TCVideoRecordActivity;
import com.evnora.choose.TCVideoChooseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class CiyuanTopicDetailActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView>
{
    /**
     * -1 means the id is not known yet, so fetchTopicInfo looks the topic up by title;
     * topicCallback then replaces it with the id from the response.
     */
    private long topicId = -1;

    /**
     * Set to true by both slide animations while they run; animateToggleButton ignores requests
     * while it is true, so a show and a hide never overlap.
     */
    private boolean animating = false;
    private boolean clickLocked = false;
    /**
     * Guards loadTopic so that pull, broadcast and stick callbacks cannot start a second load
     * round while one is in flight. It is cleared by tryFinishLoading and by the error paths of
     * topicCallback and newsDataCallback.
     */
    private boolean dataRequested = false;
    /**
     * True during touch scroll or fling; the delayed refresh posted on idle checks it, so the
     * refresh is skipped if scrolling starts again within 60 ms.
     */
    private boolean scrolling = false;
    /**
     * Whether the post-creation panel is open; flipped only by toggleAnimationPanel, and read by
     * the back key and the empty-state click.
     */
    private boolean panelOpened = false;
    private boolean fixedHeader = false;
    private boolean firstLoad = true;
    /**
     * Per-tab guards against a second page request for the same tab; each callback clears its flag
     * on both success and error, so a failed page can be retried.
     */
    private boolean topicMoreLoading = false;
    private boolean videoMoreLoading = false;


    /**
     * Completion flags for one load round, reset together by resetLoadFlags. tryFinishLoading
     * requires only headComplete and newsComplete; the two ad flags are only written to its log
     * line.
     */
    private boolean headComplete = false;
    private boolean newsComplete = false;
    private boolean adComplete = false;
    private boolean appAdComplete = false;

    private boolean needFixKeyboard = false;
    private boolean autoShowCreate = false;

    /**
     * Makes the progress dialog appear only for the first loadTopic; later reloads run without it.
     */
    private boolean progressShown = false;
    private boolean statusTinted = false;

    private String topicTitle;
    /**
     * Hex color without a leading '#', passed to headerCallback on every topic response; nothing
     * in this class changes it.
     */
    private String themeColor = "45D0FF";

    /**
     * Latest topic from topicCallback; null until the first response arrives, which is why most
     * handlers check it before use.
     */
    private LZTopic         topic;
    /**
     * Backs the hot tab (myTopicLayout); filled by newsDataCallback and grown by
     * topicNewsCallback.
     */
    private NewsData        topicNewsData;
    /**
     * Backs the newest tab (myVideoLayout); filled by topicInfoCallback and grown by
     * videoNewsCallback.
     */
    private NewsData        videoNewsData;
    private List<LZUser>    userList;
    /**
     * Filled by adsCallback and appAdsCallback and handed to the adapter in tryFinishLoading; both
     * may still be null at that point.
     */
    private List<AdInfo>    adInfos;

    private LZAds appAd;

    private LZProgressDialog progressDialog;

    private TopicActionReceiver    actionReceiver;
    private TranslateAnimation     showAnimation;
    private TranslateAnimation     hideAnimation;

    /**
     * Nulled in onDestroy; every network callback checks it first, so responses that arrive after
     * destroy are dropped.
     */
    private PullToRefreshListView refreshListView;
    private NewsAdapter newsAdapter;
    private ListView            listView;

    private AnimationPostView   postAnimationView;
    private TextView            titleText;
    private ImageView toggleButton;
    private RoundedImageView avatarView;
    private ImageView backButton;
    private TextView nameText;
    private TextView memberCountText;
    private TextView followText;
    private LinearLayout myTopicLayout;
    /**
     * Two copies of the tab row exist: one in the layout and one (stick*) in a list header. Their
     * selected state and underline visibility are kept in step, and myTopicLayout.isSelected()
     * decides which data set the list shows.
     */
    private LinearLayout myVideoLayout;
    private LinearLayout stickTopicLayout;
    private LinearLayout stickVideoLayout;
    private TextView tabLine1;
    private TextView tabLine2;
    private TextView stickLine1;
    private TextView stickLine2;
    private TextView hotTab;
    private TextView latestTab;
    private RelativeLayout moreSettingLayout;
    private TextView manageMembersText;
    /**
     * Shown with titleText once the list scrolls past its header rows, and hidden again when back
     * at the top.
     */
    private LinearLayout hiddenTitleBar;
    /**
     * Rebuilt by each showBottomDialog call; quitTopic and the cancel button dismiss the current
     * instance.
     */
    private Dialog bottomDialog;
    /**
     * Static, so it is set from outside this class and outlives any instance; topicCallback skips
     * it when null and otherwise sends the color and link on every topic response.
     */
    public static HeaderActionCallback headerCallback;

    /**
     * Reads the launch extras, registers the broadcast receiver and then starts loading; initData
     * must come last because fetchTopicInfo reads topicId and topicTitle.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Clears the app-wide status bar tint for this activity before the content view is set.
        ErCiYuanApp.getInstance().clearStatusBarTint((Activity) this);
        setContentView(R.layout.ciyuan_topic_detail);
        // Defaults to -1, the same "unknown id" value fetchTopicInfo and loadTopicNews test for.
        topicId = getIntent().getLongExtra("tid",-1L);
        // Each optional extra is read only when present, so an absent key keeps the field's
        // default.
        if (getIntent().hasExtra("isNeedAutoShowCreateNews"))
        {
            autoShowCreate =  getIntent().getBooleanExtra("isNeedAutoShowCreateNews",false);
        }
        if (getIntent().hasExtra("topicTitle"))
        {
            topicTitle = getIntent().getStringExtra("topicTitle");
        }
        if (getIntent().hasExtra("isNeedFixKeyboardOnDestory"))
        {
            needFixKeyboard = getIntent().getBooleanExtra("isNeedFixKeyboardOnDestory", false);
        }
        // The receiver handles exactly these three actions; an intent with any other action does
        // nothing.
        IntentFilter filter = new IntentFilter();
        filter.addAction("refresh_topic_data");
        filter.addAction("closeActivityForQuiteTopicAction");
        filter.addAction("refresh_topic_list_like");
        actionReceiver = new TopicActionReceiver();
        registerReceiver(actionReceiver, filter);
        initData();
    }

    /**
     * Releases the receiver, the pull-to-refresh views and the memory held by list rows, then
     * drops the data references.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // finish may already have unregistered and nulled the receiver, and unregistering twice
        // would throw.
        if (actionReceiver != null)
        {
            unregisterReceiver(actionReceiver);
            actionReceiver = null;
        }

        // Nulling refreshListView is the signal the network callbacks check, so any late response
        // after this point returns without touching views.
        if (refreshListView != null)
        {
            refreshListView.releaseViews();
            refreshListView = null;
        }

        if (listView != null)
        {
            if (listView != null && listView.getChildCount() > 0)
            {
                // Each visible row that implements ClearMemoryObject is told to release its memory
                // before the list reference is dropped.
                for (int i = 0; i < listView.getChildCount(); i++)
                {
                    View view = listView.getChildAt(i);
                    if (view instanceof ClearMemoryObject)
                    {
                        ((ClearMemoryObject) view).clearMemory(true);
                    }
                }
            }
            listView = null;
        }
        topicNewsData = null;
        videoNewsData = null;
        titleBar = null;
        progressDialog = null;
        toggleButton = null;
    }

    @Override
    public void finish()
    {
        super.finish();
        // Swaps the default close transition for a slide-out toward the bottom while the screen
        // below stays still.
        overridePendingTransition(R.anim.no_translate, R.anim.slide_out_bottom);
        // The receiver is unregistered here, and in onDestroy if still held. Nulling the field keeps
        // a later call from unregistering twice, which would throw IllegalArgumentException.
        if (actionReceiver != null)
        {
            unregisterReceiver(actionReceiver);
            actionReceiver = null;
        }
    }

    /**
     * Builds the views and animations, then either replays cached data or starts a network load,
     * and hooks the edit screen's refresh into fetchTopicInfo.
     */
    private void initData()
    {
        initViews();
        setupAnimations();

        // When the base class reports memory was cleared earlier but the topic and its post list
        // survive, the cached objects are fed straight into the two callbacks. topicCallback sets
        // headComplete, then newsDataCallback sets newsComplete and tryFinishLoading builds the
        // list with no network call.
        if (isClearMemoryBefore() && topicNewsData != null && topicNewsData.getNewsList() != null && topic != null)
        {
            // Marked as requested so that topicCallback, seeing dataRequested, tries to finish and
            // a concurrent loadTopic is refused.
            dataRequested = true;
            resetLoadFlags();
            topicCallback.onResponse(topic);
            newsDataCallback.onResponse(topicNewsData);
        }
        else
        {
            loadTopic();
        }

        // Registered as a static listener on the edit screen; after an edit only the topic header
        // is fetched again, not the post lists.
        CiyuanTopicEditActivity.setRefreshListener(new CiyuanTopicEditActivity.TopicRefreshListener()
        {
            @Override
            public void onTopicRefreshed()
            {
                fetchTopicInfo();
            }
        });
    }

    /**
     * Finds the views, adds the two list headers and wires every click, scroll and follow handler.
     */
    private void initViews()
    {
        setStatusBarTransparent(0);
        backButton = (ImageView) findViewById(R.id.back);// 返回
        backButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.ciyo_name_center);
        moreSettingLayout = (RelativeLayout) findViewById(R.id.more_setting);
        moreSettingLayout.setOnClickListener(this);
        toggleButton = (ImageView) findViewById(R.id.iv_toggle);
        refreshListView = (PullToRefreshListView) findViewById(R.id.topic_listview);
        // Only pulling up from the end is enabled here; updateLoadMode later switches between this
        // and DISABLED depending on the cursor.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshListView.setOnRefreshListener(this);
        hiddenTitleBar = (LinearLayout) findViewById(R.id.invis);
        myTopicLayout=(LinearLayout)findViewById(R.id.my_topic_layout);
        myTopicLayout.setOnClickListener(this);
        myVideoLayout=(LinearLayout)findViewById(R.id.my_video_layout);
        myVideoLayout.setOnClickListener(this);
        // The hot tab starts selected, so tryFinishLoading first shows topicNewsData.
        myTopicLayout.setSelected(true);
        tabLine1=(TextView)findViewById(R.id.blackline1);
        tabLine2=(TextView)findViewById(R.id.blackline2);
        listView = refreshListView.getRefreshableView();
        // The topic info view and then the sticky tab row are added as the first two list headers,
        // which is why onScroll compares the first visible position against 1.
        View heardview = View.inflate(this, R.layout.ciyo_headview, null);

        avatarView = (RoundedImageView) heardview.findViewById(R.id.iv_avatar);
        nameText = (TextView) heardview.findViewById(R.id.ciyo_name);
        followText = (TextView) heardview.findViewById(R.id.ciyo_follow);

        memberCountText = (TextView) heardview.findViewById(R.id.ciyo_member_counts);
        listView.addHeaderView(heardview);

        //sticky head
        View stickyView = View.inflate(this, R.layout.stick_action,null);
        hotTab = (TextView) stickyView.findViewById(R.id.topic);
        hotTab.setText("热门");
        latestTab = (TextView) stickyView.findViewById(R.id.local);
        latestTab.setText("最新");
        stickTopicLayout=(LinearLayout)stickyView.findViewById(R.id.my_topic_layout);
        stickVideoLayout=(LinearLayout)stickyView.findViewById(R.id.my_video_layout);
        listView.addHeaderView(stickyView);

        stickTopicLayout.setOnClickListener(this);
        stickVideoLayout.setOnClickListener(this);
        stickTopicLayout.setSelected(true);
        stickLine1=(TextView)stickyView.findViewById(R.id.blackline1);
        stickLine2=(TextView)stickyView.findViewById(R.id.blackline2);


        // The panel reports the chosen post type through animationPostListener.
        postAnimationView = (AnimationPostView) findViewById(R.id.animation_view);
        postAnimationView.setCallback(animationPostListener);

        // Cancelable spinner with an empty message, shown during the first load round and
        // dismissed by tryFinishLoading or an error.
        progressDialog = new LZProgressDialog(this);
        progressDialog.setMessage("");
        progressDialog.setDialogBackground(0);
        progressDialog.setCircleColor(UIHelper.getResourceColor(R.color.trans_white));
        progressDialog.setCancelable(true);

        // A visitor is sent to login first; a bound user then triggers a whitelist request.
        // svEnable == 1 opens the panel with video options, any other value goes straight to the
        // text and picture post screen, and a request error falls back to that same screen. The
        // panel callbacks close it through performClick, so closing also runs this whole chain
        // before toggleAnimationPanel flips panelOpened.
        toggleButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(TopicAndNewsPrivacyUtil.loginIfVistor(CiyuanTopicDetailActivity.this))
                    return;
                LoginUserUtils.isUserBinding(CiyuanTopicDetailActivity.this, new LoginUserUtils.IsQualificationsCallback()
                {
                    @Override
                    public void Response(boolean isQualifications)
                    {
                        if (isQualifications)
                        {
                            // Uid comes from stored preferences and is 0 when none is saved.
                            long uid = AppSettings.loadLongPreferenceByKey("uid",0L);
                            PostApi.getInstance().requestWhiteList(uid, new WhiteListCallback()
                            {
                                @Override
                                public void onWhiteListLoaded(WhiteListInfo whiteListInfo)
                                {
                                    // A null whitelist result neither opens the panel nor a post
                                    // screen.
                                    if (null == whiteListInfo)//数据传递有问题
                                    {
                                        return;
                                    }
                                    if (whiteListInfo.getSvEnable() == 1)
                                    {
                                        toggleAnimationPanel();
                                    }
                                    else
                                    {
                                        startSendNews();
                                    }
                                }

                                @Override
                                public void onError(ErrorData errorData)
                                {
                                    startSendNews();//有异常,按照选择一个来创建（纯文本图片的发布页面）
                                }
                            });
                        }
                    }
                });
            }
        });

        // Doubling the scroll friction shortens flings, which also spaces out the fling-driven
        // page loads below.
        listView.setFriction(ViewConfiguration.getScrollFriction() * 2);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                switch (scrollState)
                {
                    // On idle the adapter is refreshed 60 ms later unless scrolling has resumed,
                    // and the floating button returns only for followers.
                    case SCROLL_STATE_IDLE:
                        scrolling = false;
                        listView.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (newsAdapter != null && !scrolling)
                                {
                                    newsAdapter.notifyDataSetChanged();
                                }
                            }
                        }, 60L);
                        if (topic != null && topic.isFollowed())//用户还是这个主题的成员
                        {
                            animateToggleButton(true);
                        }
                        break;

                    // Any touch scroll slides the floating button away; animateToggleButton
                    // ignores the call if it is already hidden.
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        scrolling = true;
                        animateToggleButton(false);
                        break;

                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        scrolling = true;
                        animateToggleButton(false);
                        // Loads the next page of the selected tab when a fling starts with a first
                        // visible position that is a multiple of 5. For example, position 10
                        // triggers a request and 11 does not; repeated triggers are cheap because
                        // loadMore* checks the cursor and its loading flag.
                        if (view.getFirstVisiblePosition()%5==0)//随着停留(不是刷5个再加载)
                        {
                            if (myTopicLayout.isSelected())
                            {
                                loadMoreTopicNews();
                            }
                            else
                            {
                                loadMoreVideoNews();
                            }
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // Positions 0 and 1 are the two headers, so the compact title bar appears only
                // once both have scrolled off.
                if (firstVisibleItem > 1)
                {
                    hiddenTitleBar.setVisibility(View.VISIBLE);
                    titleText.setVisibility(View.VISIBLE);
                }
                else
                {
                    hiddenTitleBar.setVisibility(View.GONE);
                    titleText.setVisibility(View.GONE);
                }
            }
        });

        // Visitors are sent to login. Otherwise the logged-in user is loaded, and a user already
        // in 1000 or more topics gets a dialog instead of a follow. A topic flagged
        // isApplyToFollow opens the apply screen, and any other topic is followed directly.
        followText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(TopicAndNewsPrivacyUtil.loginIfVistor(CiyuanTopicDetailActivity.this))
                    return;
                UserManager.getInstance().loadLoginUser(new UserManager.UserCallback()
                {
                    @Override
                    public void onResponse(LZUser loginUser)
                    {
                        if (topic == null || refreshListView == null)
                        {
                            return;
                        }
                        if (loginUser!= null)
                        {
                            if (loginUser.getTopicsCount() >= 1000)//进入次元数达到限制
                            {
                                AlertDialogHelper helper = new AlertDialogHelper(CiyuanTopicDetailActivity.this,
                                        getResources().getString(R.string.app_name),"大大，入驻次元不能超过1000个喔！喜新厌旧可不是好品质⊙.⊙",
                                        2,new AlertDialogHelper.DialogCallback()
                                {
                                    @Override
                                    public void onNegativeClick()
                                    {
                                    }

                                    @Override
                                    public void onPositiveClick()
                                    {
                                    }
                                });
                                helper.setNegativeText("好的");
                                helper.show();
                            }
                            else
                            {
                                // The toast for an active count above 990 does not return, so the
                                // follow continues after it.
                                if (ErCiYuanApp.getInstance().getActiveActivityCount() > 990)
                                {
                                    UIHelper.ToastBadMessage(R.string.follow_topic_count_limit);
                                }
                                if (topic.isApplyToFollow() == true)//申请中
                                {
                                    ActivityLauncher.startToApplyToFollowTopicActivity(CiyuanTopicDetailActivity.this,topic,loginUser);
                                }
                                else //普通申请
                                {
                                    TopicManager.getInstance().followTopic(topic.getId(), new BaseManager.OperationCallback()
                                    {
                                        @Override
                                        public void onResponse(boolean result)
                                        {
                                            // Checked again because the activity may have been
                                            // destroyed or the topic dropped while the request
                                            // ran.
                                            if (topic == null || refreshListView == null)
                                            {
                                                return;
                                            }
                                            BroadCastUtil.sendBroadCastRefreshMyFollowFragment(CiyuanTopicDetailActivity.this);
                                            // The server result becomes the local follow state;
                                            // true shows the floating button and the settings
                                            // entry, hides the follow button and bumps the app's
                                            // active count.
                                            topic.setFollowed(result);
                                            if (result)
                                            {
                                                toggleButton.setVisibility(View.VISIBLE);
                                                UIHelper.ToastGoodMessage(R.string.toast_join_ciyo_success);
                                                followText.setVisibility(View.GONE);
                                                moreSettingLayout.setVisibility(View.VISIBLE);
                                                ErCiYuanApp.getInstance().updateActiveActivityCount(true);
                                            }
                                            else
                                            {
                                                UIHelper.ToastBadMessage(R.string.toast_join_ciyo_failed);
                                            }
                                        }

                                        @Override
                                        public void onErrorResponse(ErrorData errorData)
                                        {
                                            if (topic == null || refreshListView == null)
                                            {
                                                return;
                                            }

                                            UIHelper.ToastBadMessage(R.string.operation_fail);
                                        }
                                    });
                                }
                            }
                        }
                    }

                    // A failure to load the login user is ignored, and nothing is shown.
                    @Override
                    public void onErrorResponse(ErrorData errorData) {}
                });
            }
        });
    }

    private void setupAnimations()
    {
        createSlideAnimations();
    }

    /**
     * Synchronized on the activity, like the four setters and tryFinishLoading, so a reset cannot
     * interleave with a completion check.
     */
    private synchronized void resetLoadFlags()
    {
        headComplete = false;
        newsComplete = false;
        adComplete = false;
        appAdComplete = false;
    }

    /**
     * Starts one load round. With a known id all three requests go out at once. With topicId -1
     * only the title lookup goes out, and topicCallback starts the two post requests once it
     * learns the id.
     */
    private void loadTopic()
    {
        if (dataRequested)
        {
            return;
        }

        // The spinner appears only on the first call; later rounds (pull, broadcasts, stick) run
        // silently.
        if (!progressShown)
        {
            if (progressDialog != null && !progressDialog.isShowing())
            {
                progressDialog.show();
            }
            progressShown = true;
        }
        dataRequested = true;
        resetLoadFlags();

        fetchTopicInfo();
        loadTopicNews();
        loadTopicHeader();
    }


    /**
     * Looks the topic up by title when no id was passed, otherwise by id; both answers go to
     * topicCallback.
     */
    private void fetchTopicInfo()
    {
        if (topicId == -1)
        {
            TopicManager.getInstance().getTopicByTitle(topicTitle,topicCallback);
        }
        else
        {
            TopicManager.getInstance().getTopicById(topicId,topicCallback);
        }
    }

    /**
     * Each panel action first closes the panel through the toggle button, then waits 360 ms before
     * starting the next screen so the closing animation can play.
     */
    private PostAnimationCallback animationPostListener = new PostAnimationCallback()
    {

        @Override
        public void selectCreatePostWay()
        {
            // A tap while the panel is still animating is ignored, so the toggle cannot fire twice
            // mid-animation.
            if (postAnimationView.isAnimationNow())
            {
                return;
            }
            toggleButton.performClick();
        }

        @Override
        public void createTextAndPicturePost()
        {
            toggleButton.performClick();
            // The text post screen needs the topic, so nothing opens if it has not loaded; the two
            // video actions do not read it.
            if (topic == null)
            {
                return;
            }
            toggleButton.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    Intent intent = new Intent(CiyuanTopicDetailActivity.this, SendNewsActivity.class);
                    intent.putExtra("createType", 1);
                    intent.putExtra("topic", topic);
                    startActivity(intent);
                }
            }, 360);
        }

        @Override
        public void createShortVideo()
        {
            // Stores 1 for recording (and 2 for uploading, below) under the same preference key,
            // and logs a matching analytics event.
            AppSettings.saveIntegerPreferenceByKey("videotypeforevent",1);
            MobclickAgent.onEvent(ErCiYuanApp.getAppContext(), "videostart");
            toggleButton.performClick();
            toggleButton.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    Intent intent = new Intent(CiyuanTopicDetailActivity.this, TCVideoRecordActivity.class);
                    // Recording is bounded from 5000 to 30000 ms, i.e. 5 to 30 seconds.
                    intent.putExtra("record_config_min_duration",5000);
                    intent.putExtra("record_config_max_duration",30000);
                    intent.putExtra("record_config_mic_vocice",1);
                    intent.putExtra("record_config_recommend_quality",2);
                    intent.putExtra("record_config_aspect_ratio",0);
                    intent.putExtra("record_config_home_orientation",1);
                    startActivity(intent);
                }
            }, 360);
        }

        @Override
        public void uploadShortVideo()
        {
            AppSettings.saveIntegerPreferenceByKey("videotypeforevent",2);
            MobclickAgent.onEvent(ErCiYuanApp.getAppContext(), "videoupload");
            toggleButton.performClick();
            toggleButton.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    Intent intent = new Intent(CiyuanTopicDetailActivity.this, TCVideoChooseActivity.class);
                    startActivity(intent);
                }
            },360);
        }
    };

    /**
     * Opens or closes the post-creation panel, ignoring the call while an earlier panel animation
     * is running.
     */
    private void toggleAnimationPanel()
    {
        if (postAnimationView.isAnimationNow())//之前动画没有结束吧,受不了
        {
            return;
        }
        panelOpened = !panelOpened;
        // Opening hides the floating button, tints the status bar and starts action 0; closing
        // starts action 1 and shows the button again only for a follower.
        if (panelOpened)
        {
            toggleButton.setVisibility(View.INVISIBLE);
            postAnimationView.setLayout(0);
            if (getTintManager() != null)
            {
                getTintManager().setStatusBarTintColor(getResources().getColor(R.color.ciyuan_detail_trans_black));
                statusTinted = false;
            }
            postAnimationView.setAnimationNow(true);
            postAnimationView.setAnimationAction(0);
        }
        else
        {
            postAnimationView.setAnimationNow(true);
            postAnimationView.setAnimationAction(1);
            if (topic != null && topic.isFollowed())
            {
                toggleButton.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Opens the text and picture post screen for the current topic, used when video posting is not
     * enabled or the whitelist request fails.
     */
    private void startSendNews()
    {
        Intent intent = new Intent(CiyuanTopicDetailActivity.this, SendNewsActivity.class);
        intent.putExtra("createType", 1);
        intent.putExtra("topic", topic);
        startActivity(intent);
    }

    /**
     * Slides the floating button in or out. Visibility changes only when the animation ends, so
     * during the 200 ms the old state still holds and the animating flag blocks re-entry.
     */
    private void animateToggleButton(boolean show)
    {
        if (animating)
        {
            return;
        }

        if (show)
        {
            if (toggleButton.getVisibility() == View.VISIBLE)
            {
                return;
            }
            toggleButton.startAnimation(showAnimation);

        }
        else
        {
            if (toggleButton.getVisibility() != View.VISIBLE)
            {
                return;
            }
            toggleButton.startAnimation(hideAnimation);
        }
    }


    /**
     * Receives later pages of the hot tab.
     */
    private BaseResponseCallBack<NewsData> topicNewsCallback = new BaseResponseCallBack(getCallbackPool())
    {

        @Override
        public void onResponse(Object response)
        {
            topicMoreLoading = false;
            appendTopicNews((NewsData) response);
        }

        public void appendTopicNews(NewsData newsData)
        {
            // After the base class has cleared memory the page is dropped, and loadMoreTopicNews
            // keeps the cursor for a later retry.
            if (isClearMemoryBefore())
            {
                return;
            }
            List<LZNews> newsList = newsData == null ? null : newsData.getNewsList();
            // A missing list only stops the refresh indicator; cursor and data stay as they were.
            if (newsList == null)
            {
                if (refreshListView != null)
                {
                    refreshListView.onRefreshComplete();
                }
                return;
            }
            // Synchronizes on the class object, the same lock every callback here uses for this
            // destroyed check.
            synchronized (CiyuanTopicDetailActivity.class)
            {
                if (refreshListView == null)
                {
                    return;
                }
            }
            // Reposts are removed and thumbnail URLs set before the page is appended, the same
            // steps prepareNewsData applies to a first page. The cast needs getNewsList to return
            // an ArrayList.
            NewsOperateUtil.removeRepostNews(newsList);
            newsList = ThumbnailUtil.setNewsThumbnailUrl((ArrayList<LZNews>) newsList);
            topicNewsData.addNewsList(newsList);
            // Storing the new cursor is what lets the next loadMoreTopicNews ask for the following
            // page.
            topicNewsData.setNextCursor(newsData.getNextCursor());
            refreshListView.onRefreshComplete();
            // The page is kept even when the other tab is shown, and appears when the user
            // switches back; only the visible tab refreshes the adapter.
            if (!myTopicLayout.isSelected())
            {
                return;
            }
            newsAdapter.setPosts(topicNewsData.getNewsList());
            newsAdapter.mergeData();
            newsAdapter.notifyDataSetChanged();
            // Disables pull-up when this page's cursor is "0".
            updateLoadMode(newsData);
        }

        // Clearing topicMoreLoading lets the next fling or pull retry the same cursor.
        @Override
        public void onErrorResponse(ErrorData error)
        {
            topicMoreLoading = false;
            synchronized (CiyuanTopicDetailActivity.class)
            {
                if (refreshListView == null)
                {
                    return;
                }
            }
            if (isClearMemoryBefore())
            {
                return;
            }

            refreshListView.onRefreshComplete();
        }
    };

    /**
     * Receives later pages of the newest tab and follows the same steps as topicNewsCallback,
     * using videoNewsData and myVideoLayout.
     */
    private BaseResponseCallBack<NewsData> videoNewsCallback = new BaseResponseCallBack(getCallbackPool())
    {

        @Override
        public void onResponse(Object response)
        {
            videoMoreLoading = false;
            appendVideoNews((NewsData) response);
        }

        public void appendVideoNews(NewsData newsData)
        {
            if (isClearMemoryBefore())
            {
                return;
            }
            List<LZNews> newsList = newsData == null ? null : newsData.getNewsList();
            if (newsList == null)
            {
                if (refreshListView != null)
                {
                    refreshListView.onRefreshComplete();
                }
                return;
            }
            synchronized (CiyuanTopicDetailActivity.class)
            {
                if (refreshListView == null)
                {
                    return;
                }
            }
            NewsOperateUtil.removeRepostNews(newsList);
            newsList = ThumbnailUtil.setNewsThumbnailUrl((ArrayList<LZNews>) newsList);
            videoNewsData.addNewsList(newsList);
            videoNewsData.setNextCursor(newsData.getNextCursor());
            refreshListView.onRefreshComplete();
            if (!myVideoLayout.isSelected())
            {
                return;
            }
            newsAdapter.setPosts(videoNewsData.getNewsList());
            newsAdapter.mergeData();
            newsAdapter.notifyDataSetChanged();
            updateLoadMode(newsData);
        }

        @Override
        public void onErrorResponse(ErrorData error)
        {
            videoMoreLoading = false;
            synchronized (CiyuanTopicDetailActivity.class)
            {
                if (refreshListView == null)
                {
                    return;
                }
            }
            if (isClearMemoryBefore())
            {
                return;
            }
            refreshListView.onRefreshComplete();
        }
    };

    /**
     * Requests the next hot page only when data exists, the cursor is set and is not "0", and no
     * hot request is in flight.
     */
    private void loadMoreTopicNews()
    {
        if (topicNewsData == null)
        {
            return;
        }
        if (topicNewsData.getNextCursor() == null)
        {
            return;
        }
        if (topicNewsData.getNextCursor().equals("0"))
        {
            return;
        }
        if (topicMoreLoading)
        {
            return;
        }
        topicMoreLoading = true;
        // Uses the stored cursor and the default page size; the result goes to topicNewsCallback.
        NewsManager.getInstance().loadHotTopicPosts(topicId, topicNewsData.getNextCursor(), NewsData.DEFAULT_PAGE_COUNT, topicNewsCallback);
    }

    /**
     * Same checks as loadMoreTopicNews for the newest tab; the result goes to videoNewsCallback.
     */
    private void loadMoreVideoNews()
    {
        if (videoNewsData == null)
        {
            return;
        }
        if (videoNewsData.getNextCursor() == null)
        {
            return;
        }
        if (videoNewsData.getNextCursor().equals("0"))
        {
            return;
        }
        if (videoMoreLoading)
        {
            return;
        }
        videoMoreLoading = true;
        NewsManager.getInstance().loadNewlyTopicPosts(topicId, videoNewsData.getNextCursor(), NewsData.DEFAULT_PAGE_COUNT, videoNewsCallback);
    }

    /**
     * Both slides move the button by DENSITY * 20 + 0.5 plus DENSITY * 50 + 0.5 pixels. At DENSITY
     * 2 that is 40.5 + 100.5 = 141 px below its place, covered in 200 ms.
     */
    private void createSlideAnimations()
    {
        showAnimation = new TranslateAnimation(0, 0, Define.DENSITY * 20 + 0.5f + Define.DENSITY * 50 + 0.5f, 0);
        showAnimation.setDuration(200L);
        showAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                animating = false;
                // The button becomes visible only when the slide-in ends; hideAnimation sets it
                // GONE at its own end.
                toggleButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });

        hideAnimation = new TranslateAnimation(0, 0, 0, Define.DENSITY * 20 + 0.5f + Define.DENSITY * 50 + 0.5f);
        hideAnimation.setDuration(200L);
        hideAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                animating = false;
                toggleButton.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
    }

    /**
     * Fetches the first hot page with cursor "0" into newsDataCallback; nothing is sent while the
     * id is still unknown.
     */
    private void loadTopicNews()
    {
          if (topicId != -1)
          {
              NewsManager.getInstance().loadHotTopicPosts(topicId,"0",NewsData.DEFAULT_PAGE_COUNT,newsDataCallback);
          }
    }

    /**
     * Fetches the first page of newest posts with cursor "0"; topicInfoCallback stores it as
     * videoNewsData.
     */
    private void loadTopicHeader()
    {
        if (topicId != -1)
        {
            NewsManager.getInstance().loadNewlyTopicPosts(topicId,"0",NewsData.DEFAULT_PAGE_COUNT,topicInfoCallback);
        }

    }

    /**
     * Lets the adapter ask whether the user follows this topic; it answers false until the topic
     * has loaded.
     */
    private IsFollowTopicListener followListener = new IsFollowTopicListener()
    {
        @Override
        public boolean isFollow()
        {
            if (topic != null)
            {
                return topic.isFollowed();
            }
            return false;
        }
    };

    /**
     * Handles the first newest page. A success only stores the data without setting a completion
     * flag, and the list shows it once the newest tab is selected or tryFinishLoading runs with
     * that tab selected.
     */
    private BaseResponseCallBack<NewsData> topicInfoCallback = new BaseResponseCallBack(getCallbackPool())
    {
        @Override
        public void onResponse(Object response)
        {
            storeVideoNewsData((NewsData) response);
        }

        public void storeVideoNewsData(NewsData newsData) {
            synchronized (CiyuanTopicDetailActivity.class) {
                if (refreshListView == null) {
                    return;
                }
            }
            videoNewsData = newsData;

        }

        @Override
        public void onErrorResponse(ErrorData error)
        {
            synchronized (CiyuanTopicDetailActivity.class)
            {
                if (refreshListView == null)
                {
                    return;
                }
            }
            // On error this callback sets newsComplete and dismisses the spinner, but leaves
            // dataRequested unchanged.
            setNewsComplete(true);
            if (progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }

            // When the first error's code is 60007, the topic info screen is opened with only the
            // id set and this screen finishes; any other code shows the tip text mapped from the
            // error.
            if (((LZError) error.getErrors().get(0)).getCode() == 60007)
            {
                LZTopic tp = new LZTopic();
                tp.setId(topicId);
                ActivityLauncher.startToCiyuanTopicInfoActivity(CiyuanTopicDetailActivity.this, tp,true);
                finish();
            }
            else
            {
                UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString((LZError) error.getErrors().get(0)));
            }
        }
    };


    /**
     * Handles the first hot page, the data tryFinishLoading waits on together with the topic
     * header.
     */
    private BaseResponseCallBack<NewsData> newsDataCallback = new BaseResponseCallBack(getCallbackPool())
    {
        @Override
        public void onResponse(Object response)
        {
            storeTopicNewsData((NewsData) response);
        }

        public void storeTopicNewsData(NewsData newsData)
        {
            synchronized (CiyuanTopicDetailActivity.class)
            {
                if (refreshListView == null)
                {
                    return;
                }
            }

            topicNewsData = newsData;
            // Marks the hot list done and tries to finish; if the topic has not arrived yet the
            // check only logs, and topicCallback completes the round later.
            setNewsComplete(true);
            tryFinishLoading();
        }

        @Override
        public void onErrorResponse(ErrorData error)
        {
            synchronized (CiyuanTopicDetailActivity.class) {
                if (refreshListView == null) {
                    return;
                }
            }
            // The error still counts as complete, and dataRequested is cleared so that a pull or
            // broadcast can start a new round.
            setNewsComplete(true);
            dataRequested = false;

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (((LZError) error.getErrors().get(0)).getCode() == 60007)
            {
                LZTopic tp = new LZTopic();
                tp.setId(topicId);
                ActivityLauncher.startToCiyuanTopicInfoActivity(CiyuanTopicDetailActivity.this, tp, true);
                finish();
            } else {
                UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString((LZError) error.getErrors().get(0)));
            }
        }

    };

    /**
     * Keeps the ad list in a mutable ArrayList and marks ads complete on success or error, so the
     * flag never stays unset after a response.
     */
    private BaseResponseCallBack<AdInfo[]> adsCallback = new BaseResponseCallBack<AdInfo[]>()
    {
        @Override
        public void onResponse(Object response)
        {
            handleAds((AdInfo[]) response);
        }

        public void handleAds(AdInfo[] ads)
        {
            if (ads != null)
            {
                adInfos = new ArrayList<>(Arrays.asList(ads));
            }
            setAdComplete(true);
        }

        @Override
        public void onErrorResponse(ErrorData errorData)
        {
            super.onErrorResponse(errorData);
            setAdComplete(true);
        }
    };

    private BaseResponseCallBack<Map<String, List<LZAds>>> appAdsCallback = new BaseResponseCallBack()
    {
        @Override
        public void onResponse(Object response)
        {
            handleAppAds((Map<String, List<LZAds>>) response);
        }

        // Takes the first entry under "ciyuan_detail_app" when the key exists and its list is
        // non-empty; otherwise appAd keeps its previous value.
        public void handleAppAds(Map<String, List<LZAds>> map)
        {
            if (map != null)
            {
                if (map.containsKey("ciyuan_detail_app"))
                {
                    List<LZAds> ciyuanDetailApps = map.get("ciyuan_detail_app");
                    if (ciyuanDetailApps.size() > 0)
                    {
                        appAd = ciyuanDetailApps.get(0);
                    }
                }
            }
            setAppAdComplete(true);
        }

        @Override
        public void onErrorResponse(ErrorData errorData)
        {
            super.onErrorResponse(errorData);
            setAppAdComplete(true);
        }
    };

    /**
     * These setters share the activity's monitor with resetLoadFlags and tryFinishLoading.
     */
    private synchronized void setHeadComplete(boolean isComplete)
    {
        headComplete = isComplete;
    }

    private synchronized void setNewsComplete(boolean isComplete)
    {
        newsComplete = isComplete;
    }

    private synchronized void setAdComplete(boolean isComplete)
    {
        adComplete = isComplete;
    }

    private synchronized void setAppAdComplete(boolean isComplete)
    {
        appAdComplete = isComplete;
    }

    /**
     * Fills the header from the topic, sets the follow-dependent buttons, marks the header
     * complete and, for a title lookup, starts the post requests.
     */
    private TopicManager.TopicCallback topicCallback = new TopicManager.TopicCallback()
    {
        @Override
        public void onResponse(LZTopic topic)
        {
            synchronized (CiyuanTopicDetailActivity.class)
            {
                if (refreshListView == null)
                {
                    return;
                }
            }
            // A null topic leaves everything unchanged, headComplete included, so the round cannot
            // finish from this response.
            if (topic == null)
            {
                return;
            }
            CiyuanTopicDetailActivity.this.topic = topic;
            if (CiyuanTopicDetailActivity.this.topic.getTitle() != null)
            {
                nameText.setText(CiyuanTopicDetailActivity.this.topic.getTitle());
                titleText.setText(CiyuanTopicDetailActivity.this.topic.getTitle());
            }

            // The same default image is used for the placeholder, the error case and an empty URL.
            ImageCacheManager.getInstance().getImage(topic.getIndexUrl(), avatarView, R.drawable.default_146px_dark, R.drawable.default_146px_dark, R.drawable.default_146px_dark);
            memberCountText.setText(String.valueOf(topic.getFollowersCount()));
            String hyperlinkTitle = CiyuanTopicDetailActivity.this.topic.getHyperlinkTitle();
            String hyperlinkUrl = CiyuanTopicDetailActivity.this.topic.getHyperlinkUrl();
            // The link counts as present only when the URL is non-empty; the title is passed on as
            // is.
            boolean isLinked = StringUtil.noEmpty(hyperlinkUrl);
            if(headerCallback != null)
            {
                headerCallback.setTopicColor(themeColor);
                headerCallback.setHyperlink(isLinked,hyperlinkTitle,hyperlinkUrl);
            }

            // Followers get the floating button and the settings entry; others get only the follow
            // button.
            if (topic.isFollowed())
            {
                followText.setVisibility(View.GONE);
                moreSettingLayout.setVisibility(View.VISIBLE);
                toggleButton.setVisibility(View.VISIBLE);
            }
            else
            {
                toggleButton.setVisibility(View.GONE);
                followText.setVisibility(View.VISIBLE);
                moreSettingLayout.setVisibility(View.GONE);
            }

            setHeadComplete(true);
            // Only a load round tries to finish. A header-only refresh from the edit screen runs
            // with dataRequested false and just updates the header.
            if (dataRequested)
            {
                tryFinishLoading();
            }


            // Example: opened with only a title, topicId is -1 and loadTopic sent no post
            // requests. This response supplies the id, both first pages are requested now, and the
            // tryFinishLoading call above only logged because newsComplete was still false.
            if (topicId == -1)
            {
                topicId = topic.getId();
                loadTopicNews();
                loadTopicHeader();
            }
        }

        @Override
        public void onErrorResponse(ErrorData error)
        {
            synchronized (CiyuanTopicDetailActivity.class)
            {
                if (refreshListView == null)
                {
                    return;
                }
            }
            // The header is marked complete even on error, and dataRequested is cleared so the
            // page can be reloaded.
            setHeadComplete(true);
            dataRequested = false;

            if (progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }

            // Codes 30003 and 60001 show a dialog whose confirm button closes the screen; any
            // other code gets a toast.
            if (((LZError) error.getErrors().get(0)).getCode() == 30003 || ((LZError) error.getErrors().get(0)).getCode() == 60001)
            {
                AlertDialogHelper helper = new AlertDialogHelper(CiyuanTopicDetailActivity.this, getResources().getString(R.string.app_name), ErrorCodeTable.getTipsString((LZError) error.getErrors().get(0)),
                        1, new AlertDialogHelper.DialogCallback()
                {
                    @Override
                    public void onNegativeClick()
                    {
                    }

                    @Override
                    public void onPositiveClick()
                    {
                        finish();
                    }
                });
                helper.setPositiveText("好");
                helper.show();
            }
            else
            {
                UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString((LZError) error.getErrors().get(0)));
            }
        }
    };


    /**
     * Requests the core member list starting at cursor "0"; it reads topic.getId(), so the topic
     * must already be loaded.
     */
    private void fetchTopicUsers()
    {
          TopicManager.getInstance().getCoreMembers(String.valueOf(topic.getId()),"0",userListCallback);
    }

    /**
     * Shows the member management entry when the user is the manager or a core member. It relies
     * on showBottomDialog having assigned manageMembersText, which onClick does right after
     * starting this request.
     */
    private UserManager.UserDataCallback userListCallback = new UserManager.UserDataCallback()
    {
        @Override
        public void onResponse(UserData userData)
        {
            showOrDimissDialogInBase(progressDialog, false);
            if (userData != null)
            {
                userList = userData.getUserList();
                if(NewsOperateUtil.isTopicManagerOrCoreMember(topic.getManager(),userList))
                    manageMembersText.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            showOrDimissDialogInBase(progressDialog, false);
        }
    };

    /**
     * Finishes a load round once both the header and the hot list are complete. The adapter is
     * created only on the first success and later rounds reuse it; the selected tab's data, the
     * ads and the end-of-list mode are then applied.
     */
    private synchronized void tryFinishLoading()
    {
        if (headComplete && newsComplete)//两个都完成才会调用
        {
            if (progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }

            if (newsAdapter == null)
            {
                newsAdapter = new NewsAdapter(this,topic);
                newsAdapter.setIsFollowTopicListener(followListener);
                newsAdapter.setAnnounceCallback(announceCallback);
                newsAdapter.setNoPostViewClickListener(noPostClickListener);
                newsAdapter.setStickCallback(stickCallback);
                listView.setAdapter(newsAdapter);
            }

            // Only one tab is selected at a time, so at most one of these two blocks runs; if the
            // selected tab has no data yet, the adapter keeps its previous posts.
            if (myTopicLayout.isSelected() && topicNewsData != null)
            {
                prepareNewsData(topicNewsData);
                updateLoadMode(topicNewsData);
                newsAdapter.setPosts(topicNewsData.getNewsList());
            }
            if (myVideoLayout.isSelected() && videoNewsData != null)
            {
                prepareNewsData(videoNewsData);
                updateLoadMode(videoNewsData);
                newsAdapter.setPosts(videoNewsData.getNewsList());
            }
            newsAdapter.setAdInfos(adInfos);
            newsAdapter.setAdsAppinstall(appAd);
            newsAdapter.mergeData();
            newsAdapter.notifyDataSetChanged();
            refreshListView.onRefreshComplete();
            // Clearing the flag here ends the round, so the next loadTopic may run.
            dataRequested = false;

            // Records the visit only when the topic loaded.
            if(topic != null)
                TopicManager.getInstance().visitTopic(String.valueOf(topic.getId()));
        }
        else
        {
            // Logs all four flags when the round cannot finish yet.
            Logger.getInstance().info("topic_data_check", "isHeadViewComplete: " + String.valueOf(headComplete) + " --isTopicNewsComplete: " +String.valueOf(newsComplete)
                    + " --isTopicAdComplete： " + String.valueOf(adComplete) + " --isAdsAppInstallComplete： " + String.valueOf(appAdComplete));
        }
    }

    /**
     * Applies to a first page the same repost filter and thumbnail step the paging callbacks use.
     */
    private void prepareNewsData(NewsData newsData)
    {
        NewsOperateUtil.removeRepostNews(newsData.getNewsList());
        ThumbnailUtil.setNewsThumbnailUrl((ArrayList<LZNews>) newsData.getNewsList());
    }

    /**
     * A next cursor of "0" disables pull-up; any other value enables pulling from the end. The
     * cursor must not be null here.
     */
    private void updateLoadMode(NewsData newsData)
    {
        if (newsData.getNextCursor().equals("0"))
        {
            refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
        else
        {
            refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        }
    }

    /**
     * Filled in by whatever sets headerCallback; it receives the theme color and the link on every
     * topic response.
     */
    public interface HeaderActionCallback
    {
        void setTopicColor(String color);
        void setHyperlink(boolean isLinked,String title,String url);
    }

    /**
     * Reloads the whole page through loadTopic, which refuses while a round is already in flight.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase)
    {
        loadTopic();
    }

    /**
     * Loads the next page of whichever tab is selected.
     */
    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> pullToRefreshBase)
    {
        if (myTopicLayout.isSelected())
        {
            loadMoreTopicNews();
        }
        else
        {
            loadMoreVideoNews();
        }
    }

    /**
     * With the panel open, back closes it instead of leaving the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK && panelOpened)
        {
            toggleButton.performClick();
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }



   /**
    * 更多设置对话框: 退出次元 / 成员管理 / 取消
    * */
    private void showBottomDialog()
    {
        // A new dialog is built on each call; its three rows send their clicks to this activity's
        // onClick.
        bottomDialog=new Dialog(this,R.style.my_dialog);//自定义样式
        LinearLayout root=(LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_bottom_dialog,null);
        root.findViewById(R.id.tv_quit).setOnClickListener(this);
        manageMembersText =(TextView) root.findViewById(R.id.tv_members_manage);
        root.findViewById(R.id.tv_members_manage).setOnClickListener(this);
        root.findViewById(R.id.tv_cancel).setOnClickListener(this);

        bottomDialog.setContentView(root);

        Window dialogWindow=bottomDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        // Width is a fixed 750 px; height wraps the content.
        dialogWindow.setLayout(750, LinearLayout.LayoutParams.WRAP_CONTENT);// 高度自适应
        bottomDialog.show();
    }

    /**
     * Leaves the topic; topic.getId() must be available when this is called.
     */
    private void quitTopic()
    {
        TopicManager.getInstance().unfollowTopic(topic.getId(),new BaseManager.OperationCallback()
        {
            @Override
            public void onResponse(boolean result)
            {
                if (topic == null)
                {
                    return;
                }
                BroadCastUtil.sendBroadCastRefreshMyFollowFragment(CiyuanTopicDetailActivity.this);
                BroadCastUtil.sendBroadCastRefreshCiyuanDetailActivity(CiyuanTopicDetailActivity.this);
                // The local follow state is the inverse of the server's success result.
                topic.setFollowed(!result);

                // On success a close broadcast carrying this topic's id goes out, the settings
                // entry is hidden and the follow button comes back.
                if (result)
                {
                    BroadCastUtil.sendBroadCaseCloseActivityForQuiteTopic(CiyuanTopicDetailActivity.this, topic.getId());
                    UIHelper.ToastGoodMessage("退出次元成功");
                    bottomDialog.dismiss();
                    moreSettingLayout.setVisibility(View.GONE);
                    followText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onErrorResponse(ErrorData error)
            {
                if (topic == null)
                {
                    return;
                }
                // On error the follower layout is restored, with settings shown and follow hidden.
                UIHelper.ToastBadMessage(R.string.operation_fail);
                bottomDialog.dismiss();
                moreSettingLayout.setVisibility(View.VISIBLE);
                followText.setVisibility(View.GONE);
            }
        });

    }

    /**
     * The empty-list view opens the post panel, but never closes it.
     */
    private View.OnClickListener noPostClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
           if (!panelOpened)
           {
               toggleButton.performClick();
           }
        }
    };



    /**
     * Shared handler for the dialog rows, the back and settings buttons, and both copies of the
     * tab row.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_quit://退出次元
                quitTopic();
                break;
            case R.id.tv_cancel://取消
                bottomDialog.dismiss();
                break;
            case R.id.tv_members_manage://成员管理
                if (topic == null )
                {
                    UIHelper.ToastBadMessage(R.string.toast_empty_ciyo);
                    return;
                }
                ActivityLauncher.startToMemberManagementActivity(CiyuanTopicDetailActivity.this, topic, null, -1);
                break;

            case R.id.back:
                finish();
                break;

            case R.id.more_setting:
                // The member request starts first and the dialog is built right after, so
                // manageMembersText exists when the member response arrives.
                fetchTopicUsers();
                showBottomDialog();
                break;

            case R.id.my_topic_layout:
                // Switching runs only when the tapped tab is not already selected and the target
                // data and the adapter exist; otherwise the tap is ignored.
                if(!v.isSelected() && topicNewsData != null && newsAdapter != null)
                {
                    tabLine1.setVisibility(View.VISIBLE);
                    stickLine1.setVisibility(View.VISIBLE);
                    tabLine2.setVisibility(View.GONE);
                    stickLine2.setVisibility(View.GONE);
                    myVideoLayout.setSelected(false);
                    stickVideoLayout.setSelected(false);
                    myTopicLayout.setSelected(true);
                    stickTopicLayout.setSelected(true);
                    newsAdapter.setPosts(topicNewsData.getNewsList());
                    newsAdapter.mergeData();
                    // Re-attaching the adapter after setPosts and mergeData makes the list rebuild
                    // with the other tab's posts.
                    listView.setAdapter(newsAdapter);
                    onTabSelected(0);
                }
                break;
            case R.id.my_video_layout:
                if(!v.isSelected()&& videoNewsData != null && newsAdapter != null)
                {
                    tabLine2.setVisibility(View.VISIBLE);
                    stickLine2.setVisibility(View.VISIBLE);
                    tabLine1.setVisibility(View.GONE);
                    stickLine1.setVisibility(View.GONE);
                    myTopicLayout.setSelected(false);
                    stickTopicLayout.setSelected(false);
                    myVideoLayout.setSelected(true);
                    stickVideoLayout.setSelected(true);
                    newsAdapter.setPosts(videoNewsData.getNewsList());
                    newsAdapter.mergeData();
                    listView.setAdapter(newsAdapter);
                    onTabSelected(1);
                }
                break;
        }
    }

    private void onTabSelected(int selected)
    {

    }

    /**
     * Routes the three registered actions: reload the page, close it when the left topic's id
     * matches, or update like states in the shown posts.
     */
    private class TopicActionReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals("refresh_topic_data"))
            {
                loadTopic();
            }
            else if (intent.getAction().equals("closeActivityForQuiteTopicAction"))
            {
                // A close intent without an id, or one arriving before the topic loads, is
                // ignored.
                if (!intent.hasExtra("tid"))
                {
                    return;
                }
                if (topic == null)
                {
                    return;
                }
                // An intent missing the id would read 0 here, but the check above already returns
                // in that case.
                if (intent.getLongExtra("tid", 0L) == topic.getId())
                {
                    finish();
                }
            }
            else if (intent.getAction().equals("refresh_topic_list_like"))
            {
                NewsState newsState = (NewsState) intent.getSerializableExtra("newsState");
                // Like updates are skipped until the adapter has posts.
                if (newsAdapter == null || newsAdapter.getPosts() == null)
                {
                    return;
                }
                NewsOperateUtil.checkAndRefreshreNewsLikeStatus(newsAdapter.getPosts(), newsState);
                newsAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void clearMemory() {


    }

    @Override
    protected void reLoadAfterMemory() {
    }


    /**
     * After a stick or unstick the whole page reloads so the new order shows; loadTopic ignores it
     * if a round is already in flight.
     */
    private NewsManager.StickCallback stickCallback = new NewsManager.StickCallback()
    {
        @Override
        public void onStickResult(boolean isStick,boolean isTop,String response)
        {
            loadTopic();
            UIHelper.ToastGoodMessage(isStick ? R.string.toast_stick_success : R.string.toast_unstick_success);
        }

        @Override
        public void onError(ErrorData error)
        {
            UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString((LZError) error.getErrors().get(0)));
        }
    };

    /**
     * After an announcement the page reloads the same way, followed by a success toast.
     */
    private NewsManager.StickCallback announceCallback = new NewsManager.StickCallback()
    {
        @Override
        public void onStickResult(boolean isSuccess,boolean isTop,String response)
        {
            //更新界面
            loadTopic();
            UIHelper.ToastGoodMessage(R.string.toast_announce_success);
        }

        @Override
        public void onError(ErrorData error)
        {
            UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString((LZError) error.getErrors().get(0)));
        }
    };
}
