/*
 * Drives a profile screen for one user, whose id arrives as the "uid" intent extra. It shows a
 * header with that user's details and follow or chat controls, above two tabs of that user's
 * posts, topics and videos, in one pull-to-refresh list. onCreate binds the views and then asks
 * NewsManager for the user's news type, which decides whether the screen should end up on the
 * video tab. It then requests the first page of both lists, and four response callbacks store each
 * page in topicNewsData or videoNewsData and rebuild or feed the matching adapter. The selected
 * state of topicTabLayout and videoTabLayout records which tab is active, and pull-to-refresh,
 * flings, tab clicks and broadcasts all read it.
 */
package com.melrerex.erciyuan.User.activity;


import com.melrerex.base.manager.BaseManager.OperationCallback;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.activity.BaseActivity;
import com.melrerex.model.LZNews;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.NewsData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.logger.Logger;
import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.base.interfaces.BaseResponseCallBack;
import com.melrerex.base.manager.BaseManager;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.widget.popup.PopupPushTips;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.util.BroadCastUtil;
import com.melrerex.util.NewsOperateUtil;
import com.melrerex.util.ThumbnailUtil;
import com.melrerex.util.TopicAndNewsPrivacyUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.RoundedImageView;
import com.melrerex.db.DatabaseControl;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.News.bean.NewsState;
import com.melrerex.manager.NewsManager;
import com.melrerex.helper.CiyuanNewsSharePopupHelper;
import com.melrerex.erciyuan.News.state.NewsStateHolder;
import com.melrerex.erciyuan.User.adapter.ListNewsAdapter;
import com.melrerex.erciyuan.User.adapter.ListVideoAdapter;
import com.melrerex.erciyuan.User.login.LoginTipsFragment;
import com.melrerex.manager.UserManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements OnClickListener for the back, tab, chat, fans, like and unfollow views, and
 * OnRefreshListener2 so that pulls on the list call onPullDownToRefresh and onPullUpToLoadMore.
 */
public class UserInfoListActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * Every listener and response callback is built here, before onCreate runs, so bindViews and
     * the fetch calls can hand them out directly. The four news callbacks are constructed with
     * getCallbackPool() from the base activity.
     */
    public UserInfoListActivity() {
        super();
        this.isShortVideoMode = false;
        // The share popup needs the loaded user. If the user fetch has not succeeded yet, the
        // click only shows a toast.
        this.moreClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                if (UserInfoListActivity.this.user == null) {
                    UIHelper.ToastBadMessage(R.string.toast_empty_card);
                    return;
                }
                new CiyuanNewsSharePopupHelper(UserInfoListActivity.this).openUserSharePopup(UserInfoListActivity.this.user);
            }
        };
        // Handles the first page of videos, from the initial load, a pull-down on the video tab,
        // or the tab switch that follows it.
        this.videoRefreshCallback = new BaseResponseCallBack<NewsData>(this.getCallbackPool()) {
            public void onResponse(NewsData result) {
                this.handleResponse(result);
            }

            public void handleResponse(NewsData data) {
                // The spinner is stopped before the null check, so a null page still ends the pull
                // gesture.
                UserInfoListActivity.this.pullToRefreshListView.onRefreshComplete();
                if (data != null) {
                    UserInfoListActivity.this.videoNewsData = data;
                    UserInfoListActivity.this.videoNewsList = data.getNewsList();
                    // Reposts are stripped out first, and thumbnail URLs are set on the remaining
                    // items. The list that setNewsThumbnailUrl returns becomes the field.
                    NewsOperateUtil.removeRepostNews(UserInfoListActivity.this.videoNewsList);
                    UserInfoListActivity.this.videoNewsList = ThumbnailUtil.setNewsThumbnailUrl((ArrayList) UserInfoListActivity.this.videoNewsList);
                    // Each refresh builds a new adapter instead of reusing the old one, so rows
                    // from an earlier first page never stay in it.
                    UserInfoListActivity.this.videoAdapter = new ListVideoAdapter(UserInfoListActivity.this);
                    UserInfoListActivity.this.videoAdapter.setRows(UserInfoListActivity.this.videoNewsList);
                    // This must come after videoNewsData is assigned, because the tab handler
                    // ignores the click while that field is null. The handler also requires
                    // newsAdapter, so when the topic refresh has not created it yet, that refresh
                    // makes the switch. If the video tab is already selected, the adapter is attached here.
                    if (UserInfoListActivity.this.videoTabLayout.isSelected()) {
                        UserInfoListActivity.this.listView.setAdapter(UserInfoListActivity.this.videoAdapter);
                        UserInfoListActivity.this.updateRefreshMode(1);
                    } else if (UserInfoListActivity.this.isShortVideoMode) {
                        UserInfoListActivity.this.videoTabLayout.performClick();
                    }
                }
            }

            public void onErrorResponse(ErrorData errorData) {
                UserInfoListActivity.this.pullToRefreshListView.onRefreshComplete();
                Logger.getInstance().error(errorData);
            }
        };
        // Handles the first page of topics, from the initial load, a pull-down on the topic tab,
        // or a "refresh_user_list" broadcast.
        this.topicRefreshCallback = new BaseResponseCallBack<NewsData>(this.getCallbackPool()) {
            public void onResponse(NewsData result) {
                this.handleResponse(result);
            }

            public void handleResponse(NewsData data) {
                UserInfoListActivity.this.pullToRefreshListView.onRefreshComplete();
                if (data != null) {
                    UserInfoListActivity.this.topicNewsData = data;
                    UserInfoListActivity.this.topicNewsList = data.getNewsList();
                    NewsOperateUtil.removeRepostNews(UserInfoListActivity.this.topicNewsList);
                    UserInfoListActivity.this.topicNewsList = ThumbnailUtil.setNewsThumbnailUrl((ArrayList) UserInfoListActivity.this.topicNewsList);
                    // a "refresh_user_list" broadcast on the video tab: the topic tab shows the new page when picked
                    if (UserInfoListActivity.this.videoTabLayout.isSelected()) {
                        return;
                    }
                    // The empty placeholder header is removed only when topics exist. With zero
                    // topics it stays in place under the tab strip.
                    if (UserInfoListActivity.this.topicNewsList.size() > 0) {
                        UserInfoListActivity.this.listView.removeHeaderView(UserInfoListActivity.this.emptyHeaderView);
                    }
                    // A null newsAdapter marks the very first topic response, because this
                    // callback is the only place the shown code creates one.
                    boolean firstPage = UserInfoListActivity.this.newsAdapter == null;
                    UserInfoListActivity.this.newsAdapter = new ListNewsAdapter(UserInfoListActivity.this);
                    UserInfoListActivity.this.listView.setAdapter(UserInfoListActivity.this.newsAdapter);
                    // The topic adapter is attached on every refresh, but it gets rows and the
                    // topic refresh mode only when the screen is not in short-video mode or this
                    // is not the first load.
                    if (!UserInfoListActivity.this.isShortVideoMode || !firstPage) {
                        UserInfoListActivity.this.newsAdapter.setNews(UserInfoListActivity.this.topicNewsList);
                        UserInfoListActivity.this.updateRefreshMode(0);
                    } else if (UserInfoListActivity.this.videoNewsData != null) {
                        // the videos came first: the switch to their tab waited for this adapter
                        UserInfoListActivity.this.videoTabLayout.performClick();
                    }
                }
            }

            public void onErrorResponse(ErrorData errorData) {
                UserInfoListActivity.this.pullToRefreshListView.onRefreshComplete();
                Logger.getInstance().error(errorData);
            }
        };
        // Appends a following page of topics to the data kept in topicNewsData. It runs only after
        // loadMoreTopics has checked that topicNewsData is set.
        this.topicLoadMoreCallback = new BaseResponseCallBack<NewsData>(this.getCallbackPool()) {
            public void onResponse(NewsData result) {
                this.handleResponse(result);
            }

            public void handleResponse(NewsData data) {
                UserInfoListActivity.this.pullToRefreshListView.onRefreshComplete();
                if (data != null) {
                    // The new cursor replaces the old one. If it is "0", updateRefreshMode below
                    // turns pull-up off for the topic tab.
                    UserInfoListActivity.this.topicNewsData.setNextCursor(data.getNextCursor());
                    UserInfoListActivity.this.topicNewsData.addNewsList(ThumbnailUtil.setNewsThumbnailUrl((ArrayList) NewsOperateUtil.removeRepostNews(data.getNewsList())));
                    // The adapter is given the whole accumulated list from topicNewsData and not
                    // just the new page, then told to redraw.
                    UserInfoListActivity.this.newsAdapter.setNews(UserInfoListActivity.this.topicNewsData.getNewsList());
                    UserInfoListActivity.this.newsAdapter.notifyDataSetChanged();
                    UserInfoListActivity.this.updateRefreshMode(0);
                }
            }

            public void onErrorResponse(ErrorData errorData) {
                UserInfoListActivity.this.pullToRefreshListView.onRefreshComplete();
                Logger.getInstance().error(errorData);
            }
        };
        // Appends a following page of videos to videoNewsData, the same way the topic load-more
        // callback does, and pushes the full list back through setRows.
        this.videoLoadMoreCallback = new BaseResponseCallBack<NewsData>(this.getCallbackPool()) {
            public void onResponse(NewsData result) {
                this.handleResponse(result);
            }

            public void handleResponse(NewsData data) {
                UserInfoListActivity.this.pullToRefreshListView.onRefreshComplete();
                if (data != null) {
                    UserInfoListActivity.this.videoNewsData.setNextCursor(data.getNextCursor());
                    UserInfoListActivity.this.videoNewsData.addNewsList(ThumbnailUtil.setNewsThumbnailUrl((ArrayList) NewsOperateUtil.removeRepostNews(data.getNewsList())));
                    UserInfoListActivity.this.videoAdapter.setRows(UserInfoListActivity.this.videoNewsData.getNewsList());
                    // Recomputes pull-up for the video tab, so a cursor of "0" leaves only
                    // pull-down refresh.
                    UserInfoListActivity.this.updateRefreshMode(1);
                }
            }

            public void onErrorResponse(ErrorData errorData) {
                UserInfoListActivity.this.pullToRefreshListView.onRefreshComplete();
                Logger.getInstance().error(errorData);
            }
        };
        // On success it marks the loaded user as followed, and then sends the change both as an
        // EventBus event and as a like-count broadcast.
        this.followCallback = new BaseManager.OperationCallback() {
            public void onResponse(boolean result) {
                if (result && UserInfoListActivity.this.user != null) {
                    UserInfoListActivity.this.user.setFollowed(true);
                    // The NewsState is built with -1L and carries only the user id and the
                    // followed flag.
                    NewsState newsState = new NewsState(-1L);
                    newsState.setFollowed(true);
                    newsState.setUserid(UserInfoListActivity.this.user.getId());
                    EventBus.getDefault().post(new NewsStateHolder(newsState));
                    BroadCastUtil.refreshTopicLikeCount(UserInfoListActivity.this, newsState);
                }
            }

            public void onErrorResponse(ErrorData errorData) {
                UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(errorData.getErrors().get(0)));
            }
        };
        // Shared by the header follow layout and the compact title-bar follow button, so both
        // start the same follow request.
        this.followClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                // If loginIfVistor returns true, the click stops here and no follow request is
                // sent.
                if (TopicAndNewsPrivacyUtil.loginIfVistor(UserInfoListActivity.this)) {
                    return;
                }
                if (UserInfoListActivity.this.user == null) {
                    UIHelper.ToastBadMessage(R.string.toast_empty_user);
                    return;
                }
                // The user id is sent as a decimal string. The response handler below is created
                // anew for each click.
                UserManager.getInstance().followUser(String.valueOf(UserInfoListActivity.this.user.getId()), new BaseManager.OperationCallback() {
                    public void onResponse(boolean result) {
                        if (result) {
                            UIHelper.ToastGoodMessage("关注成功");
                            UserInfoListActivity.this.user.setFollowed(true);
                            // Both follow controls are hidden with GONE (8), so neither can be
                            // pressed again after a successful follow.
                            UserInfoListActivity.this.followLayout.setVisibility(8);
                            UserInfoListActivity.this.followButton.setVisibility(8);
                            NewsState newsState = new NewsState(-1L);
                            newsState.setUserid(UserInfoListActivity.this.user.getId());
                            newsState.setFollowed(true);
                            EventBus.getDefault().post(new NewsStateHolder(newsState));
                            BroadCastUtil.refreshTopicLikeCount(UserInfoListActivity.this, newsState);
                            // The preference defaults to true, so the push-tips popup appears on
                            // the first successful follow. Saving false then keeps it from showing
                            // on later follows.
                            if (AppSettings.loadBooleanPreferenceByKey("first_show_push_by_follow", true)) {
                                new PopupPushTips(UserInfoListActivity.this).showPopupWindow();
                                AppSettings.saveBooleanPreferenceByKey("first_show_push_by_follow", false);
                            }
                        }
                    }

                    public void onErrorResponse(ErrorData errorData) {
                        // Only the first error in the list is turned into a tip, so errorData must
                        // carry at least one error.
                        UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(errorData.getErrors().get(0)));
                    }
                });
            }
        };
        // Reverses the followed state after the unfollow started from the followed icon. The icon
        // is hidden and both follow controls are shown again with VISIBLE (0).
        this.unfollowCallback = new BaseManager.OperationCallback() {
            public void onResponse(boolean result) {
                if (result && UserInfoListActivity.this.user != null) {
                    UIHelper.ToastGoodMessage("取关成功");
                    UserInfoListActivity.this.user.setFollowed(false);
                    UserInfoListActivity.this.followedIcon.setVisibility(8);
                    UserInfoListActivity.this.followLayout.setVisibility(0);
                    UserInfoListActivity.this.followButton.setVisibility(0);
                }
            }

            public void onErrorResponse(ErrorData errorData) {
                UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(errorData.getErrors().get(0)));
            }
        };
    }

    /**
     * The layout has to be set before initViews, because bindViews looks up every view in it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ErCiYuanApp.getInstance().clearStatusBarTint((Activity) this);
        this.setContentView(R.layout.list_user_post_view);
        this.setStatusBarTransparent(0);
        // The id defaults to 0 when the extra is missing. In that case no profile is loaded, but
        // the news fetches still run with id 0.
        this.userId = this.getIntent().getLongExtra("uid", 0L);
        this.initViews();
    }

    /**
     * Order matters here. bindViews creates refreshReceiver at its end, and that must happen
     * before registerReceiver below, which registers that field.
     */
    private void initViews() {
        this.bindViews();
        this.loadData();
        this.registerLoginReceiver();
        IntentFilter refreshFilter = new IntentFilter();
        refreshFilter.addAction("refresh_user_list");
        refreshFilter.addAction("removeNewForFoldAction");
        refreshFilter.addAction("refresh_topic_list_like");
        // The receiver is registered with a broadcaster permission, so only senders holding that
        // permission can reach these three actions.
        this.registerReceiver(this.refreshReceiver, refreshFilter, com.melrerex.erciyuan.Manifest.permission.APP_BROADCAST, null);
    }

    /**
     * Looks up the title-bar views, adds three list headers (profile, sticky tab strip, empty
     * placeholder) and wires every listener. It also creates refreshReceiver, which initViews
     * registers afterwards.
     */
    private void bindViews() {
        this.backButton = (ImageView) this.findViewById(R.id.back);
        this.backButton.setOnClickListener(this);
        this.titleName = (TextView) this.findViewById(R.id.title_name);
        this.followButton = (TextView) this.findViewById(R.id.tv_follow2);
        this.followButton.setOnClickListener(this.followClickListener);
        this.moreSettingLayout = (RelativeLayout) this.findViewById(R.id.more_setting);
        this.moreSettingLayout.setOnClickListener(this.moreClickListener);
        this.titleBarLayout = (LinearLayout) this.findViewById(R.id.invis);
        this.topicTabLayout = (LinearLayout) this.findViewById(R.id.my_topic_layout);
        this.topicTabLayout.setOnClickListener(this);
        this.videoTabLayout = (LinearLayout) this.findViewById(R.id.my_video_layout);
        this.videoTabLayout.setOnClickListener(this);
        // The topic tab starts selected, and the sticky copy below is set the same way. The two
        // copies share view ids, so the click handler treats them as one tab.
        this.topicTabLayout.setSelected(true);
        this.topicUnderline = (TextView) this.findViewById(R.id.blackline1);
        this.videoUnderline = (TextView) this.findViewById(R.id.blackline2);
        this.pullToRefreshListView = (PullToRefreshListView) this.findViewById(R.id.timeline_listview);
        // Pull-up starts enabled, and updateRefreshMode narrows it once the first page shows
        // whether another page exists.
        this.pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        this.pullToRefreshListView.setOnRefreshListener(this);
        // Headers and the scroll listener go on the inner ListView that the pull-to-refresh
        // wrapper contains.
        this.listView = this.pullToRefreshListView.getRefreshableView();
        View headView = View.inflate(this, R.layout.home_my_headview, null);
        this.vipDiamondIcon = (ImageView) headView.findViewById(R.id.iv_vip_diamond);
        this.followLayout = (RelativeLayout) headView.findViewById(R.id.layout_follow);
        this.followLayout.setOnClickListener(this.followClickListener);
        this.chatButton = (TextView) headView.findViewById(R.id.chat);
        this.chatButton.setOnClickListener(this);
        this.fansLayout = (RelativeLayout) headView.findViewById(R.id.fans_layout);
        this.fansLayout.setOnClickListener(this);
        this.likeLayout = (RelativeLayout) headView.findViewById(R.id.like_layout);
        this.likeLayout.setOnClickListener(this);
        this.followedIcon = (ImageView) headView.findViewById(R.id.isfollowed);
        this.followedIcon.setOnClickListener(this);
        this.avatarImage = (RoundedImageView) headView.findViewById(R.id.iv_avatar);
        this.nameText = (TextView) headView.findViewById(R.id.tv_name);
        this.levelText = (TextView) headView.findViewById(R.id.tv_level);
        this.localText = (TextView) headView.findViewById(R.id.local);
        this.ageText = (TextView) headView.findViewById(R.id.age);
        this.authenticationText = (TextView) headView.findViewById(R.id.authentication);
        this.introduceText = (TextView) headView.findViewById(R.id.introduce);
        this.fansCountText = (TextView) headView.findViewById(R.id.fanscount);
        this.followerCountText = (TextView) headView.findViewById(R.id.tv_follower_count);
        this.collectLayout = (RelativeLayout) headView.findViewById(R.id.collect_layout);
        this.collectLayout.setVisibility(8);
        this.genderImage = (ImageView) headView.findViewById(R.id.sex);
        this.fragmentManager = this.getSupportFragmentManager();
        this.fragmentTransaction = this.fragmentManager.beginTransaction();
        // Header order is profile view first, then the sticky tab strip, then the empty
        // placeholder. The tab handlers remove the placeholder and add it again so that it stays
        // last.
        this.listView.addHeaderView(headView);
        View stickyHeaderView = View.inflate(this, R.layout.stick_action, null);
        this.topicLabel = (TextView) stickyHeaderView.findViewById(R.id.topic);
        this.topicLabel.getPaint().setFakeBoldText(true);
        this.videoLabel = (TextView) stickyHeaderView.findViewById(R.id.local);
        this.stickyTopicTabLayout = (LinearLayout) stickyHeaderView.findViewById(R.id.my_topic_layout);
        this.stickyVideoTabLayout = (LinearLayout) stickyHeaderView.findViewById(R.id.my_video_layout);
        this.stickyTopicTabLayout.setOnClickListener(this);
        this.stickyVideoTabLayout.setOnClickListener(this);
        this.stickyTopicTabLayout.setSelected(true);
        this.stickyTopicUnderline = (TextView) stickyHeaderView.findViewById(R.id.blackline1);
        this.stickyVideoUnderline = (TextView) stickyHeaderView.findViewById(R.id.blackline2);
        this.listView.addHeaderView(stickyHeaderView);
        this.emptyHeaderView = View.inflate(this, R.layout.empty_item_view, null);
        this.listView.addHeaderView(this.emptyHeaderView);
        // Doubling the platform scroll friction makes flings on this list stop sooner.
        this.listView.setFriction(ViewConfiguration.getScrollFriction() * 2f);
        this.listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Prefetch the next page while flinging
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING && view.getFirstVisiblePosition() % 5 == 0) {
                    // Example: a fling that begins with position 0, 5 or 10 first visible fetches
                    // the next page of the active tab, while one that begins at 7 does not.
                    // loadMoreTopics and loadMoreVideos then decide whether a page is left.
                    if (UserInfoListActivity.this.topicTabLayout.isSelected()) {
                        UserInfoListActivity.this.loadMoreTopics();
                    } else {
                        UserInfoListActivity.this.loadMoreVideos();
                    }
                }
            }

            // Runs on every scroll step. It reads the signed-in id from preferences, defaulting to
            // -1, and sets the compact title bar and follow controls to match the position.
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                long myId = AppSettings.loadLongPreferenceByKey("uid", -1);
                // The compact title bar shows once the profile header has scrolled away
                if (firstVisibleItem <= 1) {
                    // Near the top (first visible item 0 or 1) the title bar and follow button are
                    // hidden. The followed icon shows only for another user who is already
                    // followed.
                    if (myId == UserInfoListActivity.this.userId) {
                        UserInfoListActivity.this.followButton.setVisibility(8);
                        UserInfoListActivity.this.followedIcon.setVisibility(8);
                    } else if (UserInfoListActivity.this.user != null && UserInfoListActivity.this.user.isFollowed()) {
                        UserInfoListActivity.this.followedIcon.setVisibility(0);
                    } else {
                        UserInfoListActivity.this.followedIcon.setVisibility(8);
                    }

                    UserInfoListActivity.this.followButton.setVisibility(8);
                    UserInfoListActivity.this.titleBarLayout.setVisibility(8);
                    UserInfoListActivity.this.titleName.setVisibility(8);
                } else {
                    // From item 2 down the title bar appears. The follow button shows for another
                    // user not yet followed, and the followed icon for one already followed.
                    UserInfoListActivity.this.titleBarLayout.setVisibility(0);
                    UserInfoListActivity.this.titleName.setVisibility(0);
                    // Looking at your own profile, or having no loaded user yet, hides both follow
                    // controls.
                    if (myId == UserInfoListActivity.this.userId || UserInfoListActivity.this.user == null) {
                        UserInfoListActivity.this.followButton.setVisibility(8);
                        UserInfoListActivity.this.followedIcon.setVisibility(8);
                    } else if (!UserInfoListActivity.this.user.isFollowed()) {
                        UserInfoListActivity.this.followButton.setVisibility(0);
                        UserInfoListActivity.this.followedIcon.setVisibility(8);
                    } else {
                        UserInfoListActivity.this.followButton.setVisibility(8);
                        UserInfoListActivity.this.followedIcon.setVisibility(0);
                    }
                }
            }
        });
        // Reacts to three actions. Each equals check is independent, so an intent matches at most
        // the one branch that has its action.
        this.refreshReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    // Only the topic list is reloaded from its first page. The topic callback
                    // keeps the video tab's view unchanged while that tab is selected.
                    if (intent.getAction().equals("refresh_user_list")) {
                        UserInfoListActivity.this.refreshTopics();
                    }
                    if (intent.getAction().equals("refresh_topic_list_like")) {
                        // The like change is applied to both lists, whichever tab is showing, as
                        // long as that list and its adapter exist.
                        NewsState newsState = (NewsState) intent.getSerializableExtra("newsState");
                        if (UserInfoListActivity.this.topicNewsList != null && UserInfoListActivity.this.newsAdapter != null) {
                            NewsOperateUtil.checkAndRefreshreNewsLikeStatus(UserInfoListActivity.this.topicNewsList, newsState);
                            UserInfoListActivity.this.newsAdapter.notifyDataSetChanged();
                        }
                        if (UserInfoListActivity.this.videoNewsData != null && UserInfoListActivity.this.videoAdapter != null) {
                            NewsOperateUtil.checkAndRefreshreNewsLikeStatus(UserInfoListActivity.this.videoNewsData.getNewsList(), newsState);
                            UserInfoListActivity.this.videoAdapter.setRows(UserInfoListActivity.this.videoNewsData.getNewsList());
                            UserInfoListActivity.this.videoAdapter.notifyDataSetChanged();
                        }
                    }
                    // Deletes a post by id from the list of the tab that is selected. The other
                    // tab's list is left as it is.
                    if (intent.getAction().equals("removeNewForFoldAction")) {
                        long pid = 0;
                        if (intent.hasExtra("pid")) {
                            // The pid extra is read as a string and parsed with Long.valueOf, so
                            // it must hold a decimal number. Every entry with that id is removed,
                            // not only the first.
                            if (UserInfoListActivity.this.topicTabLayout.isSelected() && UserInfoListActivity.this.topicNewsList != null && UserInfoListActivity.this.topicNewsList.size() > 0) {
                                Iterator<LZNews> iterator = UserInfoListActivity.this.topicNewsList.iterator();
                                pid = Long.valueOf(intent.getStringExtra("pid"));
                                while (iterator.hasNext()) {
                                    if (iterator.next().getId() == pid) {
                                        iterator.remove();
                                    }
                                }
                                UserInfoListActivity.this.newsAdapter.notifyDataSetChanged();
                            }

                            // For videos the removal runs on videoNewsList, and setRows is called
                            // again afterwards to rebuild the adapter's rows.
                            if (UserInfoListActivity.this.videoTabLayout.isSelected()) {
                                if (UserInfoListActivity.this.videoNewsList != null && UserInfoListActivity.this.videoNewsList.size() > 0) {
                                    Iterator<LZNews> iterator = UserInfoListActivity.this.videoNewsList.iterator();
                                    pid = Long.valueOf(intent.getStringExtra("pid"));
                                    while (iterator.hasNext()) {
                                        if (iterator.next().getId() == pid) {
                                            iterator.remove();
                                        }

                                    }
                                    // the rows are views over videoNewsList, so they are rebuilt after a removal
                                    UserInfoListActivity.this.videoAdapter.setRows(UserInfoListActivity.this.videoNewsList);
                                    UserInfoListActivity.this.videoAdapter.notifyDataSetChanged();
                                }

                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * Starts the profile fetch and the news-type fetch one after the other. Both requests are
     * started without waiting for each other.
     */
    private void loadData() {
        this.loadUserInfo();
        this.requestNewsTypeAndLists();
    }

    private void requestNewsTypeAndLists() {
        // The news-type request sends the stored access token together with the viewed user's id
        // as a string.
        NewsManager.getInstance().fetchNewsType(AppSettings.loadStringPreferenceByKey("access_token", ""), String.valueOf(this.userId), new NewsManager.NewsTypeCallback() {
            public void onResult(String newsType) {
                // Users posting short videos open on the video tab
                if (newsType.equals("short_video")) {
                    UserInfoListActivity.this.isShortVideoMode = true;
                } else {
                    UserInfoListActivity.this.isShortVideoMode = false;
                }
                // The two first pages are requested together, and the existing comments in the
                // response callbacks trace how the tab switch works whichever page returns first.
                UserInfoListActivity.this.refreshTopics();
                UserInfoListActivity.this.refreshVideos();
            }

            // When the type request fails, isShortVideoMode keeps its false default from the
            // constructor, so the screen stays on the topic tab.
            public void onError(ErrorData errorData) {
                UserInfoListActivity.this.refreshTopics();
                UserInfoListActivity.this.refreshVideos();
            }
        });
    }

    /**
     * Login events come from an unprotected "user_login" broadcast, and LoginStateReceiver handles
     * them.
     */
    private void registerLoginReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("user_login");
        this.loginReceiver = new LoginStateReceiver();
        this.registerReceiver(this.loginReceiver, filter);
    }

    /**
     * Does nothing before the first topic page has loaded. It also does nothing when the last
     * cursor was "0", which marks that no more pages exist.
     */
    private void loadMoreTopics() {
        if (this.topicNewsData == null) {
            return;
        } else if (this.topicNewsData.getNextCursor().equals("0")) {
            return;
        } else {
            // Any cursor other than "0" is sent back as it is to ask for the next page, with the
            // default page size.
            NewsManager.getInstance().fetchUserTopics(this.userId, this.topicNewsData.getNextCursor(), NewsData.DEFAULT_PAGE_COUNT, this.topicLoadMoreCallback);
            return;
        }
    }

    /**
     * Same cursor rule as loadMoreTopics, applied to the video list and its callback.
     */
    private void loadMoreVideos() {
        if (this.videoNewsData == null) {
            return;
        } else if (this.videoNewsData.getNextCursor().equals("0")) {
            return;
        } else {
            NewsManager.getInstance().fetchUserVideos(this.userId, this.videoNewsData.getNextCursor(), NewsData.DEFAULT_PAGE_COUNT, this.videoLoadMoreCallback);
            return;
        }
    }

    /**
     * A cursor of "0" here asks for the first page. The same value in a response means there is
     * nothing after that page.
     */
    private void refreshTopics() {
        NewsManager.getInstance().fetchUserTopics(this.userId, String.valueOf(0), NewsData.DEFAULT_PAGE_COUNT, this.topicRefreshCallback);
    }

    private void refreshVideos() {
        NewsManager.getInstance().fetchUserVideos(this.userId, String.valueOf(0), NewsData.DEFAULT_PAGE_COUNT, this.videoRefreshCallback);
    }

    /**
     * Fills the profile header from one fetchUser call. It also stores the user and tells
     * conversation and IM screens to refresh.
     */
    private void loadUserInfo() {
        // With no positive uid nothing is fetched, and the user stays null.
        if (this.userId > 0) {
            UserManager.getInstance().fetchUser(this.userId, false, new UserManager.UserInfoCallback() {
                public void onResponse(LZUser user) {
                    if (user == null) {
                        return;
                    }
                    // The user field is set before anything else, and from then on share, chat,
                    // follow and the scroll listener can work with it.
                    UserInfoListActivity.this.user = user;
                    UserInfoListActivity.this.titleName.setText(UserInfoListActivity.this.user.getNickName());
                    // Repeats the null check on user, although the early return above has already
                    // excluded null.
                    if (UserInfoListActivity.this.levelText != null && UserInfoListActivity.this.user != null) {
                        ToolUtil.setUserLevel(UserInfoListActivity.this.levelText, UserInfoListActivity.this.user);
                        UserInfoListActivity.this.levelText.setVisibility(0);
                    }
                    UserInfoListActivity.this.nameText.setText(UserInfoListActivity.this.user.getNickName());
                    UserInfoListActivity.this.localText.setText(UserInfoListActivity.this.user.getCityName());
                    UserInfoListActivity.this.ageText.setText(String.valueOf(UserInfoListActivity.this.user.getAge()));
                    UserInfoListActivity.this.authenticationText.setText(UserInfoListActivity.this.user.getCertificate());
                    UserInfoListActivity.this.introduceText.setText(UserInfoListActivity.this.user.getSignature());
                    // Only the exact values "male" and "female" make the gender icon visible. Any
                    // other value, or null, leaves it as the layout defines it.
                    String gender = UserInfoListActivity.this.user.getGender();
                    if (gender != null && gender.equals("male")) {
                        UserInfoListActivity.this.genderImage.setVisibility(0);
                        UserInfoListActivity.this.genderImage.setImageResource(R.drawable.sex_male);
                    }
                    if (gender != null && gender.equals("female")) {
                        UserInfoListActivity.this.genderImage.setVisibility(0);
                        UserInfoListActivity.this.genderImage.setImageResource(R.drawable.sex_famale);
                    }
                    if (UserInfoListActivity.this.user.isCertificate()) {
                        UserInfoListActivity.this.vipDiamondIcon.setVisibility(0);
                    }
                    // On your own profile (the stored "uid" equals this user's id) the follow
                    // layout, chat button and followed icon are all hidden.
                    if (AppSettings.loadLongPreferenceByKey("uid", -1) == UserInfoListActivity.this.user.getId()) {
                        UserInfoListActivity.this.followLayout.setVisibility(8);
                        UserInfoListActivity.this.chatButton.setVisibility(8);
                        UserInfoListActivity.this.followedIcon.setVisibility(8);
                    } else {
                        UserInfoListActivity.this.chatButton.setVisibility(0);
                        if (!UserInfoListActivity.this.user.isFollowed()) {
                            UserInfoListActivity.this.followLayout.setVisibility(0);
                            UserInfoListActivity.this.followedIcon.setVisibility(8);
                        } else {
                            UserInfoListActivity.this.followLayout.setVisibility(8);
                            UserInfoListActivity.this.followedIcon.setVisibility(0);
                        }

                    }
                    // The friend count is written to followerCountText and the followers count to
                    // fansCountText.
                    int friendCount = UserInfoListActivity.this.user.getFriendCount();
                    int fanCount = UserInfoListActivity.this.user.getFollowersCount();
                    UserInfoListActivity.this.followerCountText.setText(String.valueOf(friendCount));
                    UserInfoListActivity.this.fansCountText.setText(String.valueOf(fanCount));
                    // The same default drawable is passed for all three placeholder slots while
                    // the avatar loads.
                    ImageCacheManager.getInstance().getImage(UserInfoListActivity.this.user.getAvatarUrl(), UserInfoListActivity.this.avatarImage, R.drawable.default_146px_dark, R.drawable.default_146px_dark, R.drawable.default_146px_dark);
                    // The fetched user is saved locally. It is then sent as the "user" extra of a
                    // "refreshImDataAction" broadcast, followed by a conversation refresh.
                    DatabaseControl.saveUser(UserInfoListActivity.this.user);
                    Intent userIntent = new Intent();
                    userIntent.setAction("refreshImDataAction");
                    userIntent.putExtra("user", UserInfoListActivity.this.user);
                    UserInfoListActivity.this.sendBroadcast(userIntent);
                    BroadCastUtil.refreshConversation(ErCiYuanApp.getInstance());
                }

                // Only the first error's message is logged, and the header keeps its layout
                // defaults.
                public void onErrorResponse(ErrorData errorData) {
                    Logger.getInstance().error(errorData.getErrors().get(0).getMesssage());
                }
            });
        }
    }

    /**
     * Empties and releases the news data and lists. Both receivers are unregistered, which is
     * valid because initViews registered them in onCreate.
     */
    protected void onDestroy() {
        super.onDestroy();
        this.listView = null;
        this.newsAdapter = null;
        this.topicNewsData = null;
        this.videoNewsData = null;
        if (this.topicNewsList != null) {
            this.topicNewsList.clear();
        }
        this.topicNewsList = null;
        if (this.videoNewsList != null) {
            this.videoNewsList.clear();
        }
        this.videoNewsList = null;
        this.unregisterReceiver(this.loginReceiver);
        this.unregisterReceiver(this.refreshReceiver);
    }

    /**
     * Empty, so neither this memory hook nor the one below has any effect on this screen.
     */
    protected void clearMemory() {
    }

    protected void reLoadAfterMemory() {
    }

    /**
     * Pull-down reloads only the tab whose layout is selected, starting again from cursor "0".
     */
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (this.topicTabLayout.isSelected()) {
            this.refreshTopics();
        } else {
            this.refreshVideos();
        }
    }

    /**
     * Pull-up goes to the load-more method of the selected tab, and that method ignores the call
     * when no next page exists.
     */
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        if (this.topicTabLayout.isSelected()) {
            this.loadMoreTopics();
        } else {
            this.loadMoreVideos();
        }

    }

    /**
     * The header tabs and the sticky tabs share the ids my_topic_layout and my_video_layout, so a
     * click on either copy ends up in the same case.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat: {
                // Chatting needs the loaded user first, then a signed-in account, then a mutual
                // follow (isFollowed and isFollowMe). Each check that fails stops with a login
                // screen or a toast.
                if (user == null) {
                    UIHelper.ToastBadMessage(R.string.toast_empty_user);
                    return;
                } else {
                    if (!ToolUtil.isAlreadyLogin()) {
                        ActivityLauncher.startToLoginAndRegisterActivity(this, true, -1, false);
                        break;
                    } else if (user != null && user.isFollowed() && user.isFollowMe()) {
                        ActivityLauncher.startToIMActivity(this, user);
                        break;
                    } else {
                        UIHelper.ToastBadMessage("要互相关注才能私信哦~");
                        break;
                    }
                }
            }
            case R.id.my_topic_layout: {
                // The switch is ignored if this tab is already selected, or if its data or
                // newsAdapter is not ready yet. That lets the response callbacks call performClick
                // safely before both pages have arrived.
                if (v.isSelected()) {
                    return;
                } else if (this.topicNewsData == null) {
                    return;
                } else if (this.newsAdapter == null) {
                    return;
                } else {
                    // The labels, both underlines and both selected states are updated for the
                    // header and the sticky copy, so the two strips always match.
                    this.topicLabel.getPaint().setFakeBoldText(true);
                    this.videoLabel.getPaint().setFakeBoldText(false);
                    this.topicUnderline.setVisibility(View.VISIBLE);
                    this.stickyTopicUnderline.setVisibility(View.VISIBLE);
                    this.videoUnderline.setVisibility(View.GONE);
                    this.stickyVideoUnderline.setVisibility(View.GONE);
                    this.videoTabLayout.setSelected(false);
                    this.stickyVideoTabLayout.setSelected(false);
                    this.topicTabLayout.setSelected(true);
                    this.stickyTopicTabLayout.setSelected(true);
                    // The placeholder is removed first and, for an empty list, added back. This
                    // keeps exactly one copy of it, placed after the other headers.
                    if (this.topicNewsList.size() == 0) {
                        this.listView.removeHeaderView(this.emptyHeaderView);
                        this.listView.addHeaderView(this.emptyHeaderView);
                    } else {
                        this.listView.removeHeaderView(this.emptyHeaderView);
                    }
                    // The tab is given the accumulated topicNewsData list, so pages fetched
                    // earlier with load-more stay visible after switching back.
                    this.newsAdapter.setNews(this.topicNewsData.getNewsList());
                    this.listView.setAdapter(this.newsAdapter);
                    this.updateRefreshMode(0);
                    break;
                }
            }
            // Same sequence as the topic tab, applied to the video adapter. It also waits for
            // newsAdapter before it switches.
            case R.id.my_video_layout: {
                if (v.isSelected()) {
                    return;
                } else if (this.videoNewsData == null) {
                    return;
                } else if (this.newsAdapter == null) {
                    return;
                } else {
                    this.topicLabel.getPaint().setFakeBoldText(false);
                    this.videoLabel.getPaint().setFakeBoldText(true);
                    this.videoUnderline.setVisibility(View.VISIBLE);
                    this.stickyVideoUnderline.setVisibility(View.VISIBLE);
                    this.topicUnderline.setVisibility(View.GONE);
                    this.stickyTopicUnderline.setVisibility(View.GONE);
                    this.topicTabLayout.setSelected(false);
                    this.stickyTopicTabLayout.setSelected(false);
                    this.videoTabLayout.setSelected(true);
                    this.stickyVideoTabLayout.setSelected(true);
                    if (this.videoNewsList.size() == 0) {
                        this.listView.removeHeaderView(this.emptyHeaderView);
                        this.listView.addHeaderView(this.emptyHeaderView);
                    } else {
                        this.listView.removeHeaderView(this.emptyHeaderView);
                    }
                    // The rows are rebuilt from videoNewsData, and then refresh mode 1 recomputes
                    // pull-up from the video cursor.
                    this.videoAdapter.setRows(this.videoNewsData.getNewsList());
                    this.listView.setAdapter(this.videoAdapter);
                    this.updateRefreshMode(1);
                    break;
                }
            }
            case R.id.back: {
                this.finish();
                break;
            }
            // The followed icon sends an unfollow request. unfollowCallback then restores the
            // follow controls.
            case R.id.isfollowed: {
                UserManager.getInstance().unfollowUser(String.valueOf(UserInfoListActivity.this.user.getId()), this.unfollowCallback);
                break;
            }
            // The fans and like layouts both open the follow-list screen, with 2 or 1 as the third
            // argument, and only when a positive user id was given.
            case R.id.fans_layout: {
                if (this.userId > 0) {
                    ActivityLauncher.startToListMyFollowActivity(this, this.userId, 2);
                    break;
                }
                break;
            }
            case R.id.like_layout: {
                if (this.userId > 0) {
                    ActivityLauncher.startToListMyFollowActivity(this, this.userId, 1);
                    break;
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Type 0 means the topic tab, and any other value means the video tab. Pull-up stays on (BOTH)
     * only while that tab has data and a next cursor other than "0". Otherwise only pull-down
     * refresh remains.
     */
    private void updateRefreshMode(int type) {
        if (type == 0) {
            if (this.topicNewsData == null) {
                this.pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                return;
            } else if (this.topicNewsData.getNextCursor().equals("0")) {
                this.pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                return;
            } else {
                this.pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        } else if (this.videoNewsData == null) {
            this.pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            return;
        } else if (this.videoNewsData.getNextCursor().equals("0")) {
            this.pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            return;
        } else {
            this.pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    /**
     * The user this screen shows, from its own fetchUser response. It is null until that fetch
     * succeeds, which is why the share, chat and follow paths check it first.
     */
    public LZUser user;
    /**
     * The placeholder header for an empty tab. The topic callback and the tab handlers take it
     * away and add it back.
     */
    private View emptyHeaderView;
    /**
     * Set from the news-type response. It makes the first load switch to the video tab once both
     * pages and newsAdapter exist.
     */
    private boolean isShortVideoMode;
    /**
     * The selected state of this layout and of videoTabLayout tells every handler which tab is
     * active.
     */
    private LinearLayout topicTabLayout;
    private LinearLayout videoTabLayout;
    /**
     * The sticky copies from the second list header. They are kept in the same selected state as
     * the title-bar tabs.
     */
    private LinearLayout stickyTopicTabLayout;
    private LinearLayout stickyVideoTabLayout;
    private TextView topicUnderline;
    private TextView stickyTopicUnderline;
    private TextView videoUnderline;
    private TextView stickyVideoUnderline;
    private ImageView backButton;
    private TextView titleName;
    private TextView followButton;
    private TextView chatButton;
    private TextView topicLabel;
    private TextView videoLabel;
    private RelativeLayout followLayout;
    private RelativeLayout fansLayout;
    private RelativeLayout likeLayout;
    private RelativeLayout collectLayout;
    private RelativeLayout moreSettingLayout;
    private BroadcastReceiver refreshReceiver;
    private LoginStateReceiver loginReceiver;
    private LoginTipsFragment loginTipsFragment;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private ImageView vipDiamondIcon;
    private ImageView followedIcon;
    private RoundedImageView avatarImage;
    private TextView nameText;
    private TextView levelText;
    private TextView localText;
    private TextView ageText;
    private TextView authenticationText;
    private TextView introduceText;
    private TextView fansCountText;
    private TextView followerCountText;
    private ImageView genderImage;
    /**
     * newsAdapter is created by the topic refresh callback, and its being null also marks the
     * first topic load.
     */
    private ListNewsAdapter newsAdapter;
    private ListVideoAdapter videoAdapter;
    /**
     * The viewed user's id from the intent, or 0 when the extra is missing. Every fetch uses it.
     */
    private long userId;
    private PullToRefreshListView pullToRefreshListView;
    private ListView listView;
    private LinearLayout titleBarLayout;
    /**
     * The page data with its next cursor for each tab. Load-more appends pages here, and the tab
     * handlers read the full lists from here.
     */
    private NewsData topicNewsData;
    private NewsData videoNewsData;
    /**
     * The lists taken from the latest first page of each tab. The broadcast handlers prune these
     * lists and update their like state.
     */
    private List<LZNews> topicNewsList;
    private List<LZNews> videoNewsList;
    private View.OnClickListener moreClickListener;
    /**
     * Created once in the constructor and reused for every request of the same kind. A late
     * response therefore always updates the current fields.
     */
    private BaseResponseCallBack<NewsData> videoRefreshCallback;
    private BaseResponseCallBack<NewsData> topicRefreshCallback;
    private BaseResponseCallBack<NewsData> topicLoadMoreCallback;
    private BaseResponseCallBack<NewsData> videoLoadMoreCallback;
    private BaseManager.OperationCallback followCallback;
    private View.OnClickListener followClickListener;
    private BaseManager.OperationCallback unfollowCallback;

    /**
     * Removes loginTipsFragment when a "user_login" broadcast arrives, but only if login has
     * completed and that fragment is set.
     */
    class LoginStateReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("user_login") && ToolUtil.isAlreadyLogin() && UserInfoListActivity.this.loginTipsFragment != null) {
                FragmentTransaction transaction = UserInfoListActivity.this.fragmentManager.beginTransaction();
                transaction.remove(UserInfoListActivity.this.loginTipsFragment);
                // commitAllowingStateLoss lets the removal go ahead even if the activity has
                // already saved its state.
                transaction.commitAllowingStateLoss();
            }
        }
    }


}
