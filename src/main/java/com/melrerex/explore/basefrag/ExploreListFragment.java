/*
 * Base for each explore tab: a pull-to-refresh list of news entries with an optional banner
 * header. Subclasses build the view and start requests through the abstract hooks, and wire the
 * list with initListWithHeader or initListWithHeaders. Responses come back through four
 * ResponseCallback fields built with this fragment. handleNewsData merges news and the
 * special-subject entry into exploreList only once both loads are flagged. refreshVisibleItems
 * recycles on-screen rows and sets pendingRefresh, which reset undoes on the next resume or show.
 * Showing the page after seven minutes without a refresh calls loadFreshData.
 */
package com.melrerex.explore.basefrag;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melrerex.tracking.AnalyticsTracker;
import com.melrerex.api.interfaces.callback.ResponseCallback;
import com.melrerex.data.NewsData;
import com.melrerex.erciyuan.base.BaseFragment;
import com.melrerex.explore.adapter.ExploreAdapter;
import com.melrerex.model.LZExplore;
import com.melrerex.model.LZNews;
import com.melrerex.model.LZPromotion;
import com.melrerex.base.bean.LZSpecialSubjectData;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.view.Recyclable;
import com.melrerex.base.banner.CiYuanBanner;

import java.util.ArrayList;
import java.util.List;

public abstract class ExploreListFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {

    protected Context context;
    protected View rootView;
    protected PullToRefreshListView listView;
    protected CiYuanBanner banner;
    protected ExploreAdapter adapter;
    /**
     * updateRefreshMode reads its next cursor to decide whether pull-up loading is allowed.
     */
    protected NewsData newsData;
    protected LZSpecialSubjectData specialSubjectData;

    /**
     * 列表数据
     */
    protected List<LZExplore> exploreList = new ArrayList<LZExplore>();
    /**
     * banner数据
     */
    protected List<LZPromotion> promotions = new ArrayList<LZPromotion>();
    /**
     * 数据加载完成标记
     */
    boolean newsLoaded;
    /**
     * handleNewsData does nothing until both this flag and newsLoaded are true, so a refresh waits
     * for both the news and the subject responses.
     */
    boolean subjectLoaded;

    /**
     * setLoadingMore copies this value into the adapter; reset only turns the adapter's flag off.
     */
    protected boolean loadingMore = false;

    /**
     * Starts at 0, so isRefreshExpired is true until a subclass calls setLastRefreshTime.
     */
    protected long lastRefreshTime;

    /**
     * Set when refreshVisibleItems recycles rows and cleared by reset, which rebinds them on the
     * next resume or show.
     */
    private boolean pendingRefresh = false;
    /**
     * True from a pull-down until updateRefreshMode runs; while it is true, becoming visible does
     * not start an automatic refresh.
     */
    private boolean refreshing;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (context == null) {
            context = getActivity();
        }
        // rootView is assigned before initData and loadData run, so findViewById works inside
        // them. listView and banner stay null until initListWithHeader(s) or getBanner is called.
        rootView = createContentView(inflater, container);
        initData();
        loadData();
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (context == null) {
            context = getActivity();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager can call this before onCreateView; banner is still null then, so the
        // visibility logic does nothing.
        onVisibilityChanged(isVisibleToUser);
    }

    /**
     * 可见状态发生改变时调用
     */
    protected void onVisibilityChanged(boolean visibility) {
        if (visibility) {
            if (banner != null) {
                banner.startAutoScroll();
                // An automatic refresh needs a banner, data at least seven minutes old and no
                // pull-down in progress. Otherwise a pending recycle is undone through reset.
                if (isRefreshExpired() && !(refreshing)) {
                    loadFreshData(listView);
                    AnalyticsTracker.getInstance().debug("ExploreListFragment", "执行了自动刷新");
                } else {
                    if (pendingRefresh) {
                        reset();
                    }
                }
            }
        } else {
            if (banner != null) {
                banner.stopAutoScroll();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (banner != null) {
            banner.startAutoScroll();
        }
        // Rebinds rows that were recycled while the page was not shown.
        if (pendingRefresh) {
            reset();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (banner != null) {
            banner.stopAutoScroll();
        }
    }

    @Override
    public void refreshVisibleItems(boolean isRefreshAll) {
        // Marks the page so that reset restores it later. It then recycles each on-screen row that
        // implements Recyclable, and the banner, passing isRefreshAll through; rows off screen are
        // not touched.
        pendingRefresh = true;
        if (listView != null) {
            ListView list = listView.getRefreshableView();
            if (list != null && list.getChildCount() > 0) {
                for (int i = 0; i < list.getChildCount(); i++) {
                    View childView = list.getChildAt(i);
                    if (childView instanceof Recyclable) {
                        ((Recyclable) childView).recycle(isRefreshAll);
                    }
                }
            }
        }
        if (banner != null) {
            banner.recycle(isRefreshAll);
        }
    }

    /**
     * Created once from promotions on the first call. If initListWithHeaders already took a banner
     * from its headers, that one is returned instead.
     */
    protected CiYuanBanner getBanner() {
        if (banner == null) {
            banner = new CiYuanBanner(context, promotions, true, true);
        }
        return banner;
    }

    public abstract View createContentView(LayoutInflater inflater, ViewGroup container);

    protected abstract void loadData();

    public abstract void initData();

    /**
     * Does nothing unless both the list and the adapter are non-null. The header is added before
     * setAdapter, as older ListView versions require. Unlike initListWithHeaders, this does not
     * set banner from the header.
     */
    protected void initListWithHeader(PullToRefreshListView pullListView, View header, ExploreAdapter exploreAdapter, PullToRefreshBase.Mode mode) {
        if (pullListView != null && exploreAdapter != null) {
            pullListView.setMode(mode);
            pullListView.setOnRefreshListener(this);
            this.listView = pullListView;
            this.adapter = exploreAdapter;
            ListView list = pullListView.getRefreshableView();
            if (header != null) {
                list.addHeaderView(header);
            }
            list.setOnScrollListener(new SingleHeaderScrollListener(this, list));
            list.setAdapter(exploreAdapter);
        }
    }

    protected void initListWithHeaders(PullToRefreshListView pullListView, ExploreAdapter exploreAdapter, PullToRefreshBase.Mode mode, View... headers) {
        if (pullListView != null && exploreAdapter != null) {
            pullListView.setMode(mode);
            pullListView.setOnRefreshListener(this);
            this.listView = pullListView;
            this.adapter = exploreAdapter;
            ListView list = pullListView.getRefreshableView();
            for (View header : headers) {
                // The last CiYuanBanner among the headers becomes banner; null headers are
                // skipped.
                if (header instanceof CiYuanBanner && header != null) {
                    banner = (CiYuanBanner) header;
                }
                if (header != null) {
                    list.addHeaderView(header);
                }
            }
            list.setOnScrollListener(new MultiHeaderScrollListener(this, list));
            list.setAdapter(exploreAdapter);
        }
    }

    /**
     * 下拉事件
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The flag is set before loading, so a visibility change during the pull does not start a
        // second refresh.
        refreshing = true;
        loadFreshData(refreshView);
    }

    /**
     * 上拉事件
     */
    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        loadMoreData(refreshView);
    }

    /**
     * 刷新数据
     */
    public abstract void loadFreshData(PullToRefreshBase<ListView> refreshView);

    /**
     * 加载更多
     */
    public abstract void loadMoreData(PullToRefreshBase<ListView> refreshView);

    @SuppressWarnings("unchecked")
    public <V extends View> V findViewById(int id) {
        // Returns null while rootView is not set; V is inferred from the caller's assignment.
        V view = null;
        try {
            if (rootView != null) {
                view = (V) rootView.findViewById(id);
            }
        } catch (ClassCastException e) {
            AnalyticsTracker.getInstance().error("ExploreListFragment", "无法强转");
            e.printStackTrace();
        } catch (NullPointerException e) {
            AnalyticsTracker.getInstance().error("ExploreListFragment", "root view 为空");
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Turns off the adapter's load-more state, rebinds every row, reloads the banner and clears
     * pendingRefresh, which undoes refreshVisibleItems.
     */
    public void reset() {
        if (adapter != null) {
            adapter.setLoadingMore(false);
            adapter.notifyDataSetChanged();
        }
        if (banner != null) {
            banner.reload();
        }
        pendingRefresh = false;
    }

    private void setLoadingMore(boolean flag) {
        this.loadingMore = flag;
        if (adapter != null) {
            adapter.setLoadingMore(flag);
        }
    }

    /**
     * Has no effect until a banner exists.
     */
    public void updateBanner(List<LZPromotion> promotions) {
        if (banner != null) {
            banner.setPromotions(promotions);
        }
    }

    protected ResponseCallback<LZPromotion[]> getBannerCallback() {
        return bannerCallback;
    }

    protected ResponseCallback<NewsData> getNewsRefreshCallback() {
        return newsRefreshCallback;
    }

    protected ResponseCallback<NewsData> getNewsLoadMoreCallback() {
        return newsLoadMoreCallback;
    }

    protected ResponseCallback<LZSpecialSubjectData> getSubjectBannerCallback() {
        return subjectBannerCallback;
    }

    protected void handleNewsData(NewsData newsData, LZSpecialSubjectData specialSubjectData, boolean isRefresh) {
        // Nothing changes unless newsData is given, both load flags are set and specialSubjectData
        // is non-null; in that case refreshing also stays true.
        if (newsData != null && newsLoaded && subjectLoaded) {
            if (specialSubjectData != null) {
                List<LZNews> list = newsData.getNewsList();
                // A refresh rebuilds the list with the subject entry after the first three news
                // items. Example: 5 news gives n0 n1 n2 subject n3 n4; 3 news gives n0 n1 n2
                // subject; 2 news gives n0 n1 subject; 0 news leaves the list empty with no
                // subject entry.
                if (isRefresh) {
                    exploreList.clear();
                    if (list != null && list.size() > 0) {
                        if (list.size() > 3) {
                            for (int i = 0; i < 3; i++) {
                                LZExplore explore = new LZExplore();
                                explore.setLzNews(list.get(i));
                                exploreList.add(explore);
                            }
                            LZExplore explore = new LZExplore();
                            explore.setLzSpecialSubjects(specialSubjectData.getSpecialSubjects());
                            exploreList.add(explore);
                            for (int i = 3; i < list.size(); i++) {
                                explore = new LZExplore();
                                explore.setLzNews(list.get(i));
                                exploreList.add(explore);
                            }
                        } else {
                            for (int i = 0; i < list.size(); i++) {
                                LZExplore explore = new LZExplore();
                                explore.setLzNews(list.get(i));
                                exploreList.add(explore);
                            }
                            LZExplore explore = new LZExplore();
                            explore.setLzSpecialSubjects(specialSubjectData.getSpecialSubjects());
                            exploreList.add(explore);
                        }
                    }
                } else if (list != null) {
                    // Loading more appends news only; the subject entry is not added again.
                    for (LZNews news : list) {
                        LZExplore explore = new LZExplore();
                        explore.setLzNews(news);
                        exploreList.add(explore);
                    }
                }
                // updateRefreshMode reads the newsData field, not this parameter.
                updateRefreshMode();
                reset();
            }
        }
    }

    /**
     * These are built during construction with this fragment, before onCreate runs; subclasses
     * reach them through the getters above.
     */
    private ResponseCallback<LZPromotion[]> bannerCallback = new BannerCallback(this, callbackHost);
    /**
     * 下拉刷新回调
     */
    private ResponseCallback<NewsData> newsRefreshCallback = new NewsRefreshCallback(this, callbackHost);
    /**
     * 上拉加载更多回调
     */
    private ResponseCallback<NewsData> newsLoadMoreCallback = new NewsLoadMoreCallback(this, callbackHost);
    //专题数据回调
    private ResponseCallback<LZSpecialSubjectData> subjectBannerCallback = new SubjectBannerCallback(this, callbackHost);

    /**
     * 更新刷新模式
     */
    private void updateRefreshMode() {
        refreshing = false;
        // A next cursor of "0" or a missing cursor keeps only pull-down on; any other value also
        // turns on pull-up. listView must already be set.
        if (newsData != null && newsData.getNextCursor() != null) {
            if (!newsData.getNextCursor().equals("0")) {
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            } else {
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        } else {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    protected void setLastRefreshTime(long refreshTime) {
        this.lastRefreshTime = refreshTime;
    }

    /**
     * 数据是否过期
     */
    public boolean isRefreshExpired() {
        boolean isExpired = false;
        //判断刷新是否过期
        long now = System.currentTimeMillis();
        // Seven minutes is 420000 ms; for example, a lastRefreshTime of 0 is always expired.
        if (now - lastRefreshTime >= 7L * 60 * 1000) {
            //数据过期
            isExpired = true;
        }
        return isExpired;
    }

    /**
     * 更新点赞状态
     */
    public void updateLikeState(long theme_id, int likeCount, boolean isLove) {
        // A theme_id of -1 is ignored. A likeCount of -1 changes no entry, but the list is still
        // redrawn. Only the first entry with a matching id is updated, and adapter must already be
        // set.
        if (theme_id != -1 && exploreList.size() > 0) {
            for (LZExplore explore : exploreList) {
                LZNews lzNews = explore.getLzNews();
                if (lzNews != null && lzNews.getId() == theme_id && likeCount != -1) {
                    lzNews.setLikeCount(likeCount);
                    lzNews.setLike(isLove);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    public void scrollToTop() {
        if (listView != null) {
            if (listView.getRefreshableView() != null) {
                // Scrolls to list position 0 at offset 0 over 180 ms; position 0 is the first
                // header when one was added.
                listView.getRefreshableView().smoothScrollToPositionFromTop(0, 0, 180);
            }
        }
    }

}
