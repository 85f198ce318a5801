/*
 * Shows the signed-in user's profile page. It is a pull-to-refresh list whose header rows hold a
 * profile card, a tab row and a spacer, and below them either the user's plain timeline or video
 * timeline is listed. loadData runs at view creation, on resume and on one EventBus message; it
 * fetches the profile and the first pages, and a news-type request sets isVideoMode to decide
 * which tab the arriving pages show. Each timeline keeps a NewsData for its cursor and pages plus
 * a list; pull-down reloads page one of the selected tab, and pull-up appends the next page while
 * the cursor is not "0". The tab state is held twice, in the root layout's tab views and in their
 * copies in the header tab row, and onClick keeps both in step.
 */
package com.melrerex.erciyuan.User.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.model.LZNews;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.NewsData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.logger.Logger;
import com.melrerex.base.fragment.BaseFragment;
import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.base.interfaces.BaseResponseCallBack;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.util.NewsOperateUtil;
import com.melrerex.util.ThumbnailUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.RoundedImageView;
import com.melrerex.erciyuan.News.bean.EventRefreshinfo;
import com.melrerex.erciyuan.News.bean.NewsState;
import com.melrerex.manager.NewsManager;
import com.melrerex.helper.CiyuanNewsSharePopupHelper;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.User.adapter.ListNewsAdapter;
import com.melrerex.erciyuan.User.adapter.ListVideoAdapter;
import com.melrerex.manager.UserManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description:我的页面（用户）
 */
public class MyFragment extends BaseFragment implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView> {
    /**
     * Signed-in user's id, read from the "uid" preference. initViews defaults it to 0 and
     * loadUserInfo re-reads it with a -1 default, so with no stored id it stays at or below 0 and
     * the profile, fans and like actions are skipped.
     */
    private long uid;
    /**
     * Static, so the last fetched profile is shared by every instance and read through
     * getCurrentUser. It stays null until a fetch succeeds, and nothing here clears it.
     */
    public static LZUser currentUser;
    private TextView titleNameText;
    private ImageView settingsButton;
    private LinearLayout titleBarLayout;
    private LinearLayout topicLayout;
    private LinearLayout videoLayout;
    private TextView topicIndicator;
    private TextView videoIndicator;
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private View rootView;
    /**
     * Which timeline a first-page response should show. loadNewsType, the tab clicks and initVideo
     * write it; videoListCallback and topicListCallback read it.
     */
    private boolean isVideoMode = false;
    //我的头部
    private TextView chatButton;
    private ImageView followedIcon;
    private RoundedImageView avatarView;
    private ImageView sexIcon;
    private TextView nameText;
    private TextView levelText;
    private TextView localText;
    private TextView ageText;
    private TextView authenticationText;
    private TextView introduceText;
    private RelativeLayout fansLayout;
    private RelativeLayout likeLayout;
    private RelativeLayout collectLayout;
    private ImageView shareButton;
    private TextView collectCountText;
    private TextView followersCountText;//粉丝数量
    private TextView friendCountText;//关注数量
    private ImageView vipIcon;//vip身份
    private LinearLayout stickyTopicLayout;
    private LinearLayout stickyVideoLayout;
    private TextView stickyTopicText;
    private TextView stickyTopicIndicator;//固定条主题指示器
    private TextView stickyVideoIndicator;//图片指示器
    private TextView stickyVideoText;//图片描述文字
    /**
     * Both adapters are replaced with new instances on every first-page response, so these fields
     * must be re-read rather than cached.
     */
    private ListNewsAdapter topicAdapter;
    private ListVideoAdapter videoAdapter;
    private BroadcastReceiver refreshReceiver;
    /**
     * Holds the topic timeline's next cursor and all loaded pages; later pages are appended to it,
     * and topicNewsList is re-read from it afterwards.
     */
    private NewsData topicNewsData;
    private List<LZNews> topicNewsList;
    private NewsData videoNewsData;
    private List<LZNews> videoNewsList;
    private ImageView locationIcon;
    private TextView cityText;
    private TextView areaText;
    private RelativeLayout spaceLayout;
    private RelativeLayout userInfoLayout;
    /**
     * Spacer header that stays in the list only while the selected timeline is empty.
     */
    private View emptyHeaderView;

    /**
     * Returns the static profile, which is null until loadUserInfo has had a non-null response.
     */
    public static LZUser getCurrentUser() {
        return currentUser;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root element's layout_ attributes have no parent to
        // apply to; the returned view is attached by the fragment framework.
        rootView = LayoutInflater.from(getContext()).inflate(com.melrerex.erciyuan.R.layout.mine_segment_view_v2, null, false);
        // Builds every view, creates refreshReceiver and starts the first loadData.
        initLayout();
        IntentFilter refreshFilter = new IntentFilter();
        refreshFilter.addAction("refresh_user_list");
        refreshFilter.addAction("removeNewForFoldAction");
        refreshFilter.addAction("refresh_topic_list_like");
        // refreshReceiver only exists once initLayout has run, so this registration must stay
        // below it. Only senders holding the APP_BROADCAST permission reach it, and onDestroyView
        // undoes it to match the view's lifetime.
        getActivity().registerReceiver(refreshReceiver, refreshFilter, com.melrerex.erciyuan.Manifest.permission.APP_BROADCAST, null);
        // The guard avoids a second registration when the view is recreated, because the fragment
        // stays registered with EventBus until onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    @Override
    public void clearMemory(boolean clearInstance) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so broadcasts stop reaching this view's
        // widgets once they are destroyed.
        getActivity().unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The EventBus registration spans the whole fragment, unlike the broadcast receiver, which
        // spans only the view.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Together with the call from initLayout, the first display runs loadData twice, and every
        // later resume refetches the profile and both timelines.
        loadData();
    }

    @Override
    public void releaseMemoryOnPause() {

    }

    @Override
    public void reloadMemoryOnResume() {

    }

    private void initLayout() {
        initViews();
        loadData();
    }

    private void initViews() {
        uid = AppSettings.loadLongPreferenceByKey("uid", 0L);
        //titleBar
        titleNameText = (TextView) rootView.findViewById(R.id.title_name);
        settingsButton = (ImageView) rootView.findViewById(R.id.iv_settings);
        settingsButton.setOnClickListener(this);
        shareButton = (ImageView) rootView.findViewById(R.id.iv_share);
        shareButton.setOnClickListener(shareClickListener);
        titleBarLayout = (LinearLayout) rootView.findViewById(R.id.invis);

        //纯文本评论
        topicLayout = (LinearLayout) rootView.findViewById(com.melrerex.erciyuan.R.id.my_topic_layout);
        topicLayout.setOnClickListener(this);
        videoLayout = (LinearLayout) rootView.findViewById(com.melrerex.erciyuan.R.id.my_video_layout);
        videoLayout.setOnClickListener(this);
        // The topic tab starts selected, so a tap on it does nothing in onClick until the video
        // tab has been chosen.
        topicLayout.setSelected(true);
        topicIndicator = (TextView) rootView.findViewById(com.melrerex.erciyuan.R.id.blackline1);

        videoIndicator = (TextView) rootView.findViewById(com.melrerex.erciyuan.R.id.blackline2);
        refreshListView = (PullToRefreshListView) rootView.findViewById(com.melrerex.erciyuan.R.id.timeline_listview);
        // BOTH allows pull-up before any page has loaded; updateRefreshMode narrows it once a
        // cursor is known.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshListView.setOnRefreshListener(this);
        listView = refreshListView.getRefreshableView();
        //查找布局
        View headView = View.inflate(getActivity(), R.layout.home_my_headview, null);
        vipIcon = (ImageView) headView.findViewById(R.id.iv_vip_diamond);
        avatarView = (RoundedImageView) headView.findViewById(R.id.iv_avatar);
        nameText = (TextView) headView.findViewById(R.id.tv_name);
        levelText = (TextView) headView.findViewById(R.id.tv_level);
        localText = (TextView) headView.findViewById(R.id.local);
        ageText = (TextView) headView.findViewById(R.id.age);
        authenticationText = (TextView) headView.findViewById(R.id.authentication);
        introduceText = (TextView) headView.findViewById(R.id.introduce);
        fansLayout = (RelativeLayout) headView.findViewById(R.id.fans_layout);
        fansLayout.setOnClickListener(this);
        likeLayout = (RelativeLayout) headView.findViewById(R.id.like_layout);
        likeLayout.setOnClickListener(this);
        followersCountText = (TextView) headView.findViewById(R.id.fanscount);
        friendCountText = (TextView) headView.findViewById(R.id.tv_follower_count);
        collectLayout = (RelativeLayout) headView.findViewById(R.id.collect_layout);
        collectLayout.setOnClickListener(this);
        collectCountText = (TextView) headView.findViewById(R.id.tv_collect_count);
        sexIcon = (ImageView) headView.findViewById(R.id.sex);
        chatButton = (TextView) headView.findViewById(R.id.chat);

        followedIcon = (ImageView) headView.findViewById(R.id.isfollowed);
        // INVISIBLE rather than GONE, so both controls keep their space in the card.
        chatButton.setVisibility(View.INVISIBLE);
        followedIcon.setVisibility(View.INVISIBLE);
        locationIcon = (ImageView) headView.findViewById(R.id.location);
        // Looked up by the same id as localText, so cityText and localText refer to one view;
        // hiding cityText also hides the city text set through localText.
        cityText = (TextView) headView.findViewById(R.id.local);
        areaText = (TextView) headView.findViewById(R.id.area);
        //个性签名以及用户经营信息
        spaceLayout = (RelativeLayout) headView.findViewById(R.id.space_layout);
        spaceLayout.setOnClickListener(this);
        userInfoLayout = (RelativeLayout) headView.findViewById(R.id.userInfo_layout);
        userInfoLayout.setOnClickListener(this);
        listView.addHeaderView(headView);

        // 增加固定的图片和文字TAB
        View stickyActionView = View.inflate(getActivity(), R.layout.stick_action, null);
        stickyTopicText = (TextView) stickyActionView.findViewById(R.id.topic);
        // Starts bold to match the topic tab being selected at start.
        stickyTopicText.getPaint().setFakeBoldText(true);
        // Looked up by R.id.local inside the tab row, so it is a different view from localText in
        // the profile card.
        stickyVideoText = (TextView) stickyActionView.findViewById(R.id.local);
        stickyTopicLayout = (LinearLayout) stickyActionView.findViewById(R.id.my_topic_layout);
        stickyVideoLayout = (LinearLayout) stickyActionView.findViewById(R.id.my_video_layout);
        stickyTopicLayout.setOnClickListener(this);
        stickyVideoLayout.setOnClickListener(this);
        stickyTopicLayout.setSelected(true);
        stickyTopicIndicator = (TextView) stickyActionView.findViewById(R.id.blackline1);
        stickyVideoIndicator = (TextView) stickyActionView.findViewById(R.id.blackline2);
        listView.addHeaderView(stickyActionView);

        //空白区域
        emptyHeaderView = View.inflate(getActivity(), R.layout.empty_item_view, null);
        // The 500 is a raw pixel height, because AbsListView.LayoutParams takes pixels, so the
        // spacer's on-screen size changes with screen density.
        AbsListView.LayoutParams mLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 500);
        emptyHeaderView.setLayoutParams(mLayoutParams);
        listView.addHeaderView(emptyHeaderView);
        // Doubling the scroll friction makes flings stop sooner.
        listView.setFriction(ViewConfiguration.getScrollFriction() * 2);

        // 处理listView过滚的问题
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // When the first visible position is 2 or more, the title bar with the user's name
                // is shown; at positions 0 and 1 it is hidden.
                if (firstVisibleItem > 1) {
                    titleBarLayout.setVisibility(View.VISIBLE);
                    titleNameText.setVisibility(View.VISIBLE);
                } else {
                    titleBarLayout.setVisibility(View.GONE);
                    titleNameText.setVisibility(View.GONE);
                }
            }
        });
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    // This broadcast reloads only the first page of the topic timeline.
                    if (intent.getAction().equals("refresh_user_list")) {
                        loadTopicList();
                    }
                    if (intent.getAction().equals("refresh_topic_list_like")) {
                        //model层更新数据
                        NewsState newsState = (NewsState) intent.getSerializableExtra("newsState");
                        if (topicNewsList != null && topicAdapter != null) {
                            NewsOperateUtil.checkAndRefreshreNewsLikeStatus(topicNewsList, newsState);
                            topicAdapter.notifyDataSetChanged();
                        }
                        if (videoNewsList != null && videoAdapter != null) {
                            NewsOperateUtil.checkAndRefreshreNewsLikeStatus(videoNewsList, newsState);
                            videoAdapter.setRows(videoNewsList);
                            videoAdapter.notifyDataSetChanged();
                        }
                    }
                    if (intent.getAction().equals("removeNewForFoldAction")) {
                        // A removal acts only on the list of the selected tab; the other list
                        // keeps the post until it is reloaded.
                        if (intent.hasExtra("pid")) {
                            if (topicLayout.isSelected() && topicNewsList != null && topicNewsList.size() > 0) {
                                for (Iterator<LZNews> itr = topicNewsList.iterator(); itr.hasNext(); ) {
                                    LZNews news = itr.next();
                                    // pid arrives as a string and is parsed to a long for each
                                    // post. Every post with that id is removed through the
                                    // iterator, so the list is not changed behind the running
                                    // loop. For example, pid "42" removes each post whose getId()
                                    // is 42.
                                    long pid = Long.valueOf(intent.getStringExtra("pid"));
                                    if (news.getId() == (pid)) {
                                        itr.remove();
                                    }
                                }

                                topicAdapter.notifyDataSetChanged();
                            }

                            if (videoLayout.isSelected() && videoNewsList != null && videoNewsList.size() > 0) {
                                for (Iterator<LZNews> itr = videoNewsList.iterator(); itr.hasNext(); ) {
                                    LZNews news = itr.next();
                                    long pid = Long.valueOf(intent.getStringExtra("pid"));
                                    if (news.getId() == (pid)) {
                                        itr.remove();
                                    }
                                }
                                // the rows are views over videoNewsList, so they are rebuilt after a removal
                                videoAdapter.setRows(videoNewsList);
                                videoAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        };

    }


    private void loadData() {
        // The topic list is requested here and again from both loadNewsType callbacks, while the
        // video list is requested only from those callbacks.
        loadUserInfo();
        loadTopicList();
        loadNewsType();
    }

    private void loadNewsType() {
        NewsManager.getInstance().fetchNewsType(
                AppSettings.loadStringPreferenceByKey("access_token", ""),
                String.valueOf(uid),
                new NewsManager.NewsTypeCallback() {
                    @Override
                    public void onNewsType(String type) {
                        // 看是短视频还是纯文本评论
                        if (type.equals("short_video")) {
                            isVideoMode = true;
                        } else {
                            isVideoMode = false;
                        }
                        // Both first pages are requested only after isVideoMode is set, so their
                        // callbacks pick the matching tab.
                        loadTopicList();
                        loadVideoList();
                    }

                    @Override
                    public void onError(ErrorData error) {
                        // On failure isVideoMode keeps its previous value, and both timelines are
                        // still loaded.
                        loadTopicList();
                        loadVideoList();
                    }
                }
        );
    }

    /**
     * 加载最新的列表
     */
    private void loadTopicList() {
        // Cursor "0" asks for the first page; topicListCallback replaces all topic state with the
        // result.
        NewsManager.getInstance().loadUserPlainTimeline(uid, String.valueOf(0),
                NewsData.DEFAULT_PAGE_COUNT, topicListCallback);
    }

    /**
     * 获取用户信息
     */
    private void loadUserInfo() {
        // Re-read on every call with a -1 default, so a missing id returns before any request is
        // made.
        uid = AppSettings.loadLongPreferenceByKey("uid", -1L);
        if (uid <= 0) {
            return;
        }
        UserManager.getInstance().fetchUser(uid, false, new UserManager.UserCallback() {
            @Override
            public void onResponse(LZUser user) {
                // A null user leaves both the card and currentUser unchanged.
                if (user == null) {
                    return;
                }
                currentUser = user;
                titleNameText.setText(currentUser.getNickName());
                if (levelText != null && currentUser != null) {
                    ToolUtil.setUserLevel(levelText, currentUser);
                    levelText.setVisibility(View.VISIBLE);
                }
                collectCountText.setText(String.valueOf(currentUser.getFavouritesCount()));
                nameText.setText(currentUser.getNickName());
                localText.setText(currentUser.getCityName());
                ageText.setText(String.valueOf(currentUser.getAge()));
                authenticationText.setText(currentUser.getCertificate());
                introduceText.setText(currentUser.getSignature());
                String sex = currentUser.getGender();

                // Only "male" and "female" show an icon; any other value leaves sexIcon at
                // whatever visibility it already has.
                if (sex != null && sex.equals("male")) {
                    sexIcon.setVisibility(View.VISIBLE);
                    sexIcon.setImageResource(R.drawable.sex_male);
                }
                if (sex != null && sex.equals("female")) {
                    sexIcon.setVisibility(View.VISIBLE);
                    sexIcon.setImageResource(R.drawable.sex_famale);
                }
                // Shown for certified users; nothing in this method hides it again.
                if (currentUser.isCertificate()) {
                    vipIcon.setVisibility(View.VISIBLE);
                }

                // A null or empty location hides the pin, city and area together, and there is no
                // branch that shows them again.
                if (currentUser.getLocation() == null || TextUtils.isEmpty(currentUser.getLocation())) {
                    locationIcon.setVisibility(View.GONE);
                    cityText.setVisibility(View.GONE);
                    areaText.setVisibility(View.GONE);
                }
                // follower_Count holds getFriendCount and goes to friendCountText; fan_Count holds
                // getFollowersCount and goes to followersCountText.
                int follower_Count = currentUser.getFriendCount();
                int fan_Count = currentUser.getFollowersCount();

                friendCountText.setText(String.valueOf(follower_Count));
                followersCountText.setText(String.valueOf(fan_Count));
                // The same default drawable is passed for all three image arguments of the avatar
                // load.
                ImageCacheManager.getInstance().getImage(
                        currentUser.getAvatarUrl(),
                        avatarView,
                        com.melrerex.erciyuan.R.drawable.default_146px_dark,
                        com.melrerex.erciyuan.R.drawable.default_146px_dark,
                        com.melrerex.erciyuan.R.drawable.default_146px_dark);
            }

            @Override
            public void onErrorResponse(ErrorData error) {
                Logger.getInstance().error(error.getErrors().get(0).getMesssage());
            }
        });
    }

    /**
     * 视频列表
     */
    private void loadVideoList() {
        // Requests only the first page; videoListCallback replaces all video state with the
        // result.
        NewsManager.getInstance().loadUserVideoTimeline(uid,
                String.valueOf(0),
                NewsData.DEFAULT_PAGE_COUNT,
                videoListCallback);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The selection state of topicLayout, not isVideoMode, decides which timeline a pull acts
        // on.
        if (topicLayout.isSelected()) {
            loadTopicList();
        } else {
            loadVideoList();
        }
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        if (topicLayout.isSelected()) {
            loadMoreTopics();
        } else {
            loadMoreVideos();
        }
    }

    /**
     * 加载更多主题
     */
    private void loadMoreTopics() {
        // Expects topicNewsData to hold an earlier first page, whose next cursor picks the page to
        // fetch.
        NewsManager.getInstance().loadUserPlainTimeline(uid,
                topicNewsData.getNextCursor(),
                NewsData.DEFAULT_PAGE_COUNT,
                moreTopicCallback);
    }

    /**
     * Like loadMoreTopics, it expects videoNewsData from an earlier first page.
     */
    private void loadMoreVideos() {
        NewsManager.getInstance().loadUserVideoTimeline(uid,
                videoNewsData.getNextCursor(),
                NewsData.DEFAULT_PAGE_COUNT,
                moreVideoCallback);
    }

    /**
     * 刷新用户信息
     */
    public void refreshUserInfo() {
        // Reloads only the profile card and leaves both timelines as they are.
        loadUserInfo();
    }

    private BaseResponseCallBack<NewsData> videoListCallback = new BaseResponseCallBack<NewsData>(getCallbackPool()) {
        @Override
        public void onResponse(NewsData response) {
            handleResponse(response);
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            refreshListView.onRefreshComplete();
            Logger.getInstance().error(error);
        }

        public void handleResponse(NewsData response) {
            // The refresh indicator is stopped before the null check, so a null response still
            // ends the pull.
            refreshListView.onRefreshComplete();
            if (response != null) {
                // A first page replaces the stored data and list. A new adapter is built, but it
                // is attached to the list only through the video tab click below.
                videoNewsData = response;
                videoNewsList = videoNewsData.getNewsList();
                NewsOperateUtil.removeRepostNews(videoNewsList);
                //设置缩略图
                videoNewsList = ThumbnailUtil.setNewsThumbnailUrl(videoNewsList);
                videoAdapter = new ListVideoAdapter(getContext());
                videoAdapter.setRows(videoNewsList);
                if (isVideoMode) {
                    // performClick runs onClick for my_video_layout now that videoNewsData and
                    // videoAdapter are set. The guard there therefore passes and the video list is
                    // attached.
                    videoLayout.performClick();
                }
            }
        }
    };

    /**
     * 主题评论的列表
     */
    private BaseResponseCallBack<NewsData> topicListCallback = new BaseResponseCallBack<NewsData>(getCallbackPool()) {
        @Override
        public void onResponse(NewsData response) {
            handleResponse(response);
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            refreshListView.onRefreshComplete();
            Logger.getInstance().error(error);
        }

        public void handleResponse(NewsData response) {
            refreshListView.onRefreshComplete();
            if (response != null) {
                topicNewsData = response;
                topicNewsList = topicNewsData.getNewsList();
                //过滤一下转发的新闻数
                NewsOperateUtil.removeRepostNews(topicNewsList);
                //设置缩略图
                topicNewsList = ThumbnailUtil.setNewsThumbnailUrl(topicNewsList);
                // The spacer header is dropped once posts exist; an empty page leaves it in place.
                if (topicNewsList.size() > 0) {
                    listView.removeHeaderView(emptyHeaderView);
                }
                topicAdapter = new ListNewsAdapter(getContext());
                topicAdapter.setNews(topicNewsList);
                // In video mode the new topic adapter is kept but not attached, so the video list
                // stays on screen.
                if (!isVideoMode) {
                    listView.setAdapter(topicAdapter);
                    updateRefreshMode(0);
                }
            }

        }
    };

    /**
     * 上拉加载更多列表
     */
    private BaseResponseCallBack<NewsData> moreTopicCallback = new BaseResponseCallBack<NewsData>(getCallbackPool()) {
        @Override
        public void onResponse(NewsData response) {
            handleResponse(response);
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            refreshListView.onRefreshComplete();
            Logger.getInstance().error(error);
        }

        public void handleResponse(NewsData response) {
            refreshListView.onRefreshComplete();
            if (response != null) {
                // Only the cursor is taken from the response's data. The new posts are filtered,
                // given thumbnails and appended to the stored pages.
                topicNewsData.setNextCursor(response.getNextCursor());
                List<LZNews> moreNews = response.getNewsList();
                //过滤一下转发
                moreNews = NewsOperateUtil.removeRepostNews(moreNews);
                //设置仿真的缩略图
                moreNews = ThumbnailUtil.setNewsThumbnailUrl(moreNews);
                topicNewsData.addNewsList(moreNews);
                // Re-read after addNewsList, so the adapter receives the full merged list.
                topicNewsList = topicNewsData.getNewsList();
                topicAdapter.setNews(topicNewsList);
                topicAdapter.notifyDataSetChanged();
                // With the new cursor in place, pull-up is turned off once the cursor reads "0".
                updateRefreshMode(0);
            }
        }
    };

    private BaseResponseCallBack<NewsData> moreVideoCallback = new BaseResponseCallBack<NewsData>(getCallbackPool()) {
        @Override
        public void onResponse(NewsData response) {
            handleResponse(response);
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            refreshListView.onRefreshComplete();
            Logger.getInstance().error(error);
        }

        public void handleResponse(NewsData response) {
            refreshListView.onRefreshComplete();
            if (response != null) {
                videoNewsData.setNextCursor(response.getNextCursor());
                List<LZNews> moreNews = response.getNewsList();
                //过滤一下转发
                moreNews = NewsOperateUtil.removeRepostNews(moreNews);
                //设置仿真缩略图
                moreNews = ThumbnailUtil.setNewsThumbnailUrl(moreNews);
                videoNewsData.addNewsList(moreNews);
                // The adapter is given the full merged video list, not just the new page.
                videoAdapter.setRows(videoNewsData.getNewsList());
                updateRefreshMode(1);
            }
        }
    };
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Sharing needs a loaded profile; before the first successful fetch a toast is shown
            // instead.
            if (currentUser == null) {
                UIHelper.ToastBadMessage(R.string.toast_empty_card);
                return;
            }
            CiyuanNewsSharePopupHelper helper = new CiyuanNewsSharePopupHelper(getActivity());
            helper.openUserSharePopup(currentUser);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.melrerex.erciyuan.R.id.iv_settings:
                ActivityLauncher.startToSettingActivity(getContext());
                break;
            // 自己的评论
            case com.melrerex.erciyuan.R.id.my_topic_layout:
                // isVideoMode is cleared even when the guard below returns, so a later first-page
                // response will show topics.
                isVideoMode = false;
                // The root tab and the sticky tab share this id. A tap on the already selected
                // tab, or one made before the topic page and adapter exist, changes nothing else.
                if (v.isSelected() || topicNewsData == null || topicAdapter == null) {
                    return;
                }
                //文字指示高亮显示，图片指示灰色
                stickyTopicText.getPaint().setFakeBoldText(true);
                stickyVideoText.getPaint().setFakeBoldText(false);
                topicIndicator.setVisibility(View.VISIBLE);
                stickyTopicIndicator.setVisibility(View.VISIBLE);
                videoIndicator.setVisibility(View.GONE);
                stickyVideoIndicator.setVisibility(View.GONE);
                videoLayout.setSelected(false);
                stickyVideoLayout.setSelected(false);
                topicLayout.setSelected(true);
                stickyTopicLayout.setSelected(true);
                // Removing before adding keeps at most one spacer and places it after the other
                // header rows; an empty list gets the spacer and a non-empty one loses it.
                if (topicNewsList.size() == 0) {
                    listView.removeHeaderView(emptyHeaderView);
                    listView.addHeaderView(emptyHeaderView);
                } else {
                    listView.removeHeaderView(emptyHeaderView);
                }
                topicAdapter.setNews(topicNewsList);
                listView.setAdapter(topicAdapter);
                // Type 0 makes the pull-up mode follow the topic cursor.
                updateRefreshMode(0);
                break;
            // 我的视频
            case R.id.my_video_layout:
                isVideoMode = true;
                // The list is emptied first. If the video page or video adapter has not arrived
                // yet, the method returns with an empty list and the tab states unchanged, so a
                // later tap can try again.
                listView.setAdapter(null);
                if (videoNewsData == null || videoAdapter == null) {
                    return;
                }
               //固定布局设置点亮显示图片
                stickyTopicText.getPaint().setFakeBoldText(false);
                stickyVideoText.getPaint().setFakeBoldText(true);
                videoIndicator.setVisibility(View.VISIBLE);
                stickyVideoIndicator.setVisibility(View.VISIBLE);
                topicIndicator.setVisibility(View.GONE);
                stickyTopicIndicator.setVisibility(View.GONE);
                topicLayout.setSelected(false);
                stickyTopicLayout.setSelected(false);
                videoLayout.setSelected(true);
                stickyVideoLayout.setSelected(true);
                // Same spacer rule as the topic tab, based on the size of the video list.
                if (videoNewsList.size() == 0) {
                    listView.removeHeaderView(emptyHeaderView);
                    listView.addHeaderView(emptyHeaderView);
                } else {
                    listView.removeHeaderView(emptyHeaderView);
                }
                videoAdapter.setRows(videoNewsList);
                listView.setAdapter(videoAdapter);
                // Type 1 makes the pull-up mode follow the video cursor.
                updateRefreshMode(1);
                break;
            case R.id.space_layout:
            case R.id.userInfo_layout:
                // currentUser is passed as it stands, so it is null if the profile has not loaded
                // yet.
                ActivityLauncher.startToUserEditActivity(getActivity(), currentUser, false);
                break;
            case R.id.fans_layout:
                // Both follow lists open only for a positive uid; the two cases differ only in the
                // last argument.
                if (uid > 0) {
                    ActivityLauncher.startToListMyFollowActivity(getContext(), uid, 2);
                }
                break;
            case R.id.like_layout:
                if (uid > 0) {
                    ActivityLauncher.startToListMyFollowActivity(getContext(), uid, 1);
                }
                break;
            case com.melrerex.erciyuan.R.id.collect_layout:
                ActivityLauncher.startToFavouritePostActivity(getContext());
                break;
            default:
                break;
        }
    }

    /**
     * Type 0 reads the topic data and any other value reads the video data. A next cursor of "0"
     * means there is no further page. For example, cursor "0" gives PULL_FROM_START, allowing only
     * pull-down, while "1234" gives BOTH. Data that has not loaded yet also allows only pull-down.
     */
    private void updateRefreshMode(int type) {
        if (type == 0) {
            if (topicNewsData == null) {
                refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                return;
            }
            if (!topicNewsData.getNextCursor().equals("0")) {
                refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            } else {
                refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        } else {
            if (videoNewsData == null) {
                refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                return;
            }
            if (!videoNewsData.getNextCursor().equals("0")) {
                refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            } else {
                refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        }
    }

    /**
     * Both subscribers receive every EventRefreshinfo on the main thread and act only on their own
     * fixed message text; this one reloads the profile and both timelines.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void initPage(EventRefreshinfo event) {
        if (event.getMessage().equals("关闭当前页面")) {
            loadData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void initVideo(EventRefreshinfo event) {
        // Only sets the flag, so the video list is shown when the next video first page arrives. A
        // later loadNewsType response overwrites the flag with the fetched type.
        if (event.getMessage().equals("我的页面启动视频")) {
            isVideoMode = true;
        }
    }
}
