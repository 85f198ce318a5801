/*
 * Base list fragment for the explore tabs. It merges a page of news, a set of promotions, a set of
 * recommended news and a live-video result into one flat list of LZExplore rows, which an
 * ExploreAdapter shows. Subclasses supply the layout, the list setup and the requests, and they
 * pass in the callbacks exposed by the getters here. Each refresh callback clears its loaded flag
 * on start and sets it on answer, then calls tryRefresh. tryRefresh builds the rows once the news,
 * recommend and promotion flags are all set, while the live answer is placed at the top on its
 * own. Load-more answers append rows without waiting for anything else. Visibility changes start
 * an auto refresh after seven minutes, or redraw rows that clearVisibleItems recycled.
 */
package com.melrerex.explore;

import com.melrerex.explore.adapter.ExploreAdapter;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melrerex.api.interfaces.callback.ResponseCallback;
import com.melrerex.logger.Logger;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.banner.CiYuanBanner;
import com.melrerex.base.bean.LZSpecialSubjectData;
import com.melrerex.data.NewsData;
import com.melrerex.erciyuan.base.BaseFragment;
import com.melrerex.erciyuan.base.Scrollable;
import com.melrerex.explore.obnevel.LiveVideoCallback;
import com.melrerex.model.LZExplore;
import com.melrerex.model.LZNews;
import com.melrerex.model.LZPromotion;
import com.melrerex.erciyuan.News.bean.NewsState;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.util.NewsOperateUtil;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.Recyclable;
import com.obnevel.video.models.LivesResultModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public abstract class ExploreListFragment extends BaseFragment implements Scrollable, PullToRefreshBase
        .OnRefreshListener2<ListView> {

    /**
     * News indices before which one recommended item is inserted when building a page. For
     * example, index 1 puts a recommend between the first and second news rows. Indices count from
     * 0 within each page, so every built page uses the same slots while recommendNews still has
     * items.
     */
    private static final List<Integer> recommendPositions = new ArrayList<>();

    static {
        recommendPositions.add(1);
        recommendPositions.add(11);
    }

    /**
     * News indices before which one promotion is inserted, also counted per page. A ten-item page
     * reaches only 3 and 8, so it uses up to two promotions. Slots 13 and 18 are reached only by
     * pages of at least 14 and 19 items.
     */
    private static final List<Integer> adPositions = new ArrayList<>();

    static {
        adPositions.add(3);
        adPositions.add(8);
        adPositions.add(13);
        adPositions.add(18);
    }

    protected String logTag;
    protected String tabName;
    /**
     * Zero until the first news refresh succeeds; isAutoRefreshDue treats zero as never loaded.
     */
    protected long lastRefreshTime; // 记录上一次刷新时间,用于计算自动刷新开销,实际上数据更新时就是上一次的刷新时间
    protected View rootView;
    protected NewsData newsData;    // 分页数据存放在此
    /**
     * buildItems drains this from the front as it places promotions, so it holds only the
     * promotions not yet placed. A banner answer refills it in place.
     */
    protected List<LZPromotion> promotions; // 请求数据集合
    /**
     * Drained from the front like promotions, one item per recommend slot reached; refilled in
     * place by each recommend answer.
     */
    protected List<LZNews> recommendNews;
    /**
     * Holds at most one live result: the first one of the last live answer.
     */
    protected List<LivesResultModel> liveResults; // 请求数据集合
    /**
     * ExploreRecommendTab hands this list to its adapter, so it is cleared and refilled in place
     * rather than replaced.
     */
    protected List<LZExplore> exploreItems = new ArrayList<>(); // 展现数据集合
    protected Context context;
    protected ExploreAdapter adapter;
    protected PullToRefreshListView listView;
    protected boolean pendingRefresh = false;
    /**
     * Set when clearVisibleItems recycles rows. The next resume, visibility gain or refreshAdapter
     * call redraws and clears it.
     */
    private boolean pendingRedraw = false;
    /**
     * True from a pull-down until updateRefreshMode or a news error or cancel clears it. While it
     * is true, becoming visible does not start an auto refresh.
     */
    private boolean refreshing;
    /**
     * Each refresh callback clears its flag on start and sets it on answer. isDataReady needs the
     * news, recommend and promotion flags; liveLoaded is not part of it.
     */
    private boolean newsLoaded;
    private boolean recommendLoaded;
    private boolean promotionsLoaded;
    private boolean liveLoaded;
    /**
     * Off unless a subclass enables it; only appended load-more rows are filtered.
     */
    private boolean dedupEnabled = false;

    /**
     * Inflates and returns the root view. Called from onCreateView only while rootView is null.
     */
    public abstract View createContentView(LayoutInflater inflater, ViewGroup container);

    /**
     * Must set listView and adapter, usually through setupList. Runs again from onCreateView while
     * any of listView, adapter or newsData is null.
     */
    public abstract void initListView();

    /**
     * Should start the refresh requests using the getter callbacks below. The rows are built once
     * the news, recommend and promotion answers have all arrived.
     */
    public abstract void onRefreshData(PullToRefreshBase<ListView> refreshView);

    /**
     * Should request the next news page with getNewsLoadMoreCallback.
     */
    public abstract void onLoadMoreData(PullToRefreshBase<ListView> refreshView);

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
        // The root is made once per fragment instance and returned again on later onCreateView
        // calls.
        if (rootView == null) {
            rootView = createContentView(inflater, container);
            initViews();
        }
        // newsData stays null until the first news answer, so until then every onCreateView call
        // runs initListView again.
        if (listView == null || adapter == null || newsData == null) {
            initListView();
        }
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
        // Paging in a ViewPager calls setUserVisibleHint, so tab switches drive auto refresh and
        // deferred redraws.
        onVisibleChanged(isVisibleToUser);
    }

    protected void onVisibleChanged(boolean isVisible) {
        if (isVisible) {
            // Auto refresh takes priority over a pending redraw, because the refresh ends in
            // tryRefresh, which calls refreshAdapter. It is skipped while a pull-down is running.
            // It also never starts before one news refresh has succeeded.
            if (isAutoRefreshDue() && !refreshing) {
                onRefreshData(listView);
                Logger.getInstance().info(logTag, "执行了自动刷新");
            } else if (pendingRedraw) {
                refreshAdapter();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws rows that clearVisibleItems recycled while the fragment was off screen.
        if (pendingRedraw) {
            refreshAdapter();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void clearVisibleItems(boolean hasCurrent) {
        Logger.getInstance().debug("clearFrag", this.getClass().getSimpleName());
        // Set before the null checks, so the next resume or visibility gain redraws even when no
        // list exists.
        pendingRedraw = true;
        if (listView != null) {
            ListView actualListView = listView.getRefreshableView();
            if (actualListView != null && actualListView.getChildCount() > 0) {
                Logger.getInstance().info(logTag, logTag + "   has list child count >>>  " + actualListView
                        .getChildCount());
                // Only attached child views are visited. Those implementing Recyclable release
                // their contents, with hasCurrent passed through unchanged.
                for (int i = 0; i < actualListView.getChildCount(); i++) {
                    Logger.getInstance().info(logTag, logTag + "   清理了第" + i + "个View");
                    View view = actualListView.getChildAt(i);
                    if (view != null && view instanceof Recyclable) {
                        ((Recyclable) view).recycle(hasCurrent);
                    }
                }
            }
        }
    }

    protected void setupList(PullToRefreshListView listView, ExploreAdapter adapter, PullToRefreshBase.Mode mode,
                             View... headerViews) {
        // With a null list or adapter nothing is wired, and the fields keep their old values.
        if (listView == null || adapter == null) {
            return;
        }
        listView.setMode(mode);
        // This fragment receives both pull directions and forwards them to onRefreshData or
        // onLoadMoreData.
        listView.setOnRefreshListener(this);
        this.listView = listView;
        this.adapter = adapter;
        ListView actualListView = listView.getRefreshableView();
        // Headers are added before setAdapter, which older ListView versions require; null entries
        // are skipped.
        if (headerViews != null && headerViews.length > 0) {
            for (View header : headerViews) {
                if (header != null) {
                    actualListView.addHeaderView(header);
                }
            }
        }
        actualListView.setAdapter(adapter);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Marks a user refresh, so visibility changes do not start a second one until
        // updateRefreshMode or a news error or cancel clears it.
        refreshing = true;
        onRefreshData(refreshView);
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        onLoadMoreData(refreshView);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int id) {
        try {
            if (rootView != null) {
                return (V) rootView.findViewById(id);
            }
        } catch (ClassCastException e) {
            Logger.getInstance().error(logTag, "无法强转");
            e.printStackTrace();
        } catch (NullPointerException e) {
            Logger.getInstance().error(logTag, "root view 为空");
            e.printStackTrace();
        }
        return null;
    }

    protected abstract void initViews();

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Cleared even without an adapter, so the redraw is not retried later.
        pendingRedraw = false;
    }

    /**
     * Turns the current newsData page into rows. At each news index, a promotion and then a
     * recommend are inserted when the index is a slot and items remain, followed by the news row.
     * With insertLiveVideo (refresh), the result, with the live row on top, replaces all rows.
     * Without it (load more), duplicates of shown rows are dropped and the rest appended. Example:
     * a 10-item page with 4 promotions and 20 recommends gives 13 rows: news0, rec, news1, news2,
     * promo, news3 to news7, promo, news8, news9. This leaves 2 promotions and 19 recommends. An
     * empty or null page changes nothing.
     */
    protected void buildItems(boolean insertLiveVideo) {
        if (newsData != null && !ToolUtil.isListEmpty(newsData.getNewsList())) {
            List<LZNews> targetNews = newsData.getNewsList();
            List<LZExplore> tempLZExplores = new ArrayList<>();
            for (int newsIndex = 0; newsIndex < targetNews.size(); newsIndex++) {
                if (adPositions.contains(newsIndex) && !ToolUtil.isListEmpty(promotions)) {
                    // remove(0) consumes the promotion, so the next page continues with the
                    // remaining ones instead of repeating them.
                    LZPromotion lzPromotion = promotions.remove(0);
                    LZExplore lzExplore = new LZExplore();
                    lzExplore.setLzPromotion(lzPromotion);
                    tempLZExplores.add(lzExplore);
                    Logger.getInstance().info(logTag, "插入了一条广告，剩余数量   >>>   " + promotions.size());
                }
                if (recommendPositions.contains(newsIndex) && !ToolUtil.isListEmpty(recommendNews)) {
                    LZNews recommend = recommendNews.remove(0);
                    LZExplore recommendItem = new LZExplore();
                    recommendItem.setLzNews(recommend);
                    tempLZExplores.add(recommendItem);
                    Logger.getInstance().info(logTag, "插入了一条推荐，剩余数量   >>>   " + recommendNews.size());
                }
                LZExplore newsItem = new LZExplore();
                newsItem.setLzNews(targetNews.get(newsIndex));
                tempLZExplores.add(newsItem);
            }
            if (insertLiveVideo) {
                insertLiveItem(tempLZExplores);
                exploreItems.clear();
                exploreItems.addAll(tempLZExplores);
            } else {
                removeDuplicates(exploreItems, tempLZExplores);
                exploreItems.addAll(tempLZExplores);
            }
        }
    }

    /**
     * Adds a row for the first live result at index 0. Nothing happens when there are no rows or
     * no live result, so a live row is never shown alone.
     */
    private void insertLiveItem(List<LZExplore> buildedItems) {
        if (!ToolUtil.isListEmpty(buildedItems) && !ToolUtil.isListEmpty(liveResults)) {
            LZExplore liveItem = new LZExplore();
            liveItem.setLivesResultModel(liveResults.get(0));
            buildedItems.add(0, liveItem); // 插入到第一个
        }
    }

    /**
     * Filters newItems in place, comparing each one with every old row through isEqualsInNormal on
     * the old row's news. This costs old-times-new comparisons, and new items are not compared
     * with each other. Returns at once when dedup is disabled or there is nothing new.
     */
    private void removeDuplicates(List<LZExplore> oldItems, List<LZExplore> newItems) {
        if (ToolUtil.isListEmpty(newItems) || !dedupEnabled) {
            return;
        }
        // 去重
        List<LZExplore> tempDistinctItems = new ArrayList<>();
        for (LZExplore tempItem : newItems) {
            boolean hasDuplicate = false;
            for (LZExplore old : oldItems) {
                if (tempItem.isEqualsInNormal(old.getLzNews())) {
                    hasDuplicate = true;
                    break;
                }
            }
            if (!hasDuplicate) {
                tempDistinctItems.add(tempItem);
            } else {
                Logger.getInstance().info(logTag, "发现重复，不添加");
            }
        }
        newItems.clear();
        newItems.addAll(tempDistinctItems);
    }

    // A live answer after the build only swaps the live item at the top: a rebuild would have
    // lost the promotions and recommends that the build consumed.
    private void showLiveItem() {
        // Until the three refresh answers have arrived this does nothing; the later build inserts
        // the live row itself from liveResults.
        if (!isDataReady()) {
            return;
        }
        // Only a live row at index 0 is removed, so a second live answer replaces the top live row
        // rather than adding another.
        if (!exploreItems.isEmpty() && exploreItems.get(0).getLivesResultModel() != null) {
            exploreItems.remove(0);
        }
        insertLiveItem(exploreItems);
        refreshAdapter();
    }

    private void clearLiveResults() {
        // Created on first use, so callers can add to it without a null check.
        if (liveResults == null) {
            liveResults = new ArrayList<>();
        }
        liveResults.clear();
    }

    /**
     * Each callback is a single field instance, reused across every refresh that a subclass starts
     * with it.
     */
    protected ResponseCallback<LZPromotion[]> getBannerCallback() {
        return bannerCallback;
    }

    private ResponseCallback<LZPromotion[]> bannerCallback = new ResponseCallback<LZPromotion[]>(getCallbackPool()) {

        @Override
        public void onResponse(LZPromotion[] response) {
            onPromotionsResponse(response);
        }

        @Override
        public void onStart() {
            super.onStart();
            // A new banner request blocks the build until it answers.
            setPromotionsLoaded(false);
        }

        public void onPromotionsResponse(LZPromotion[] promotionArr) {
            // A null answer leaves the flag false, so the build keeps waiting.
            if (promotionArr != null) {
                if (promotions == null) {
                    promotions = new ArrayList<>();
                }
                // Refilled in place, so the list handed to getBanner stays this same object.
                promotions.clear();
                for (int index = 0; index < promotionArr.length; index++) {
                    promotions.add(promotionArr[index]);
                }
                setPromotionsLoaded(true);
                tryRefresh(true);
            }
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            super.onErrorResponse(error);
            // An error keeps the build blocked and only stops the refresh indicator.
            setPromotionsLoaded(false);
            listView.onRefreshComplete();
        }
    };

    protected ResponseCallback<NewsData> getNewsRefreshCallback() {
        return newsRefreshCallback;
    }

    private ResponseCallback<NewsData> newsRefreshCallback = new ResponseCallback<NewsData>(getCallbackPool()) {
        @Override
        public void onResponse(NewsData response) {
            onNewsResponse(response);
        }

        @Override
        public void onStart() {
            super.onStart();
            setNewsLoaded(false);
        }

        public void onNewsResponse(NewsData newsData) {
            if (newsData != null) {
                // The whole page replaces newsData; its next cursor drives updateRefreshMode and
                // the next load more.
                ExploreListFragment.this.newsData = newsData;
                // Restarts the seven-minute auto refresh window.
                setLastRefreshTime(System.currentTimeMillis());
                for (LZNews lzNews : ExploreListFragment.this.newsData.getNewsList()) {
                    // Type 16 marks page news rows; the recommend callback marks recommended items
                    // with 17.
                    lzNews.setExploreTimeLineType(16);
                }
                setNewsLoaded(true);
                // The flags are not reset after a build. Any later response other than live
                // rebuilds the list again.
                tryRefresh(true);
            }
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            super.onErrorResponse(error);
            setNewsLoaded(false);
            // Clearing refreshing lets a later pull-down or auto refresh run again.
            refreshing = false;
            listView.onRefreshComplete();
        }

        @Override
        public void onCancel() {
            super.onCancel();
            setNewsLoaded(false);
            refreshing = false;
            listView.onRefreshComplete();
        }
    };

    protected ResponseCallback<NewsData> getNewsLoadMoreCallback() {
        return newsLoadMoreCallback;
    }

    /**
     * Not gated by the loaded flags and has no onStart override, so a load-more page is built and
     * shown as soon as it arrives.
     */
    private ResponseCallback<NewsData> newsLoadMoreCallback = new ResponseCallback<NewsData>(getCallbackPool()) {
        @Override
        public void onResponse(NewsData response) {
            onNewsResponse(response);
        }

        public void onNewsResponse(NewsData newNewsData) {
            if (newNewsData != null) {
                listView.onRefreshComplete();
                // newsData now holds only the latest page. buildItems(false) appends its rows to
                // those already shown.
                newsData = newNewsData;
                for (LZNews lzNews : newsData.getNewsList()) {
                    lzNews.setExploreTimeLineType(16);
                }
                buildItems(false);
                updateRefreshMode();
                refreshAdapter();
            }
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            super.onErrorResponse(error);
            listView.onRefreshComplete();
        }
    };

    protected ResponseCallback<LZNews[]> getRecommendRefreshCallback() {
        return recommendRefreshCallback;
    }

    private ResponseCallback<LZNews[]> recommendRefreshCallback = new ResponseCallback<LZNews[]>(getCallbackPool()) {
        @Override
        public void onResponse(LZNews[] response) {
            onRecommendResponse(response);
        }

        @Override
        public void onStart() {
            super.onStart();
            setRecommendLoaded(false);
        }

        public void onRecommendResponse(LZNews[] responses) {
            // A null answer leaves the recommend slot unset, so the build keeps waiting.
            if (responses != null) {
                for (LZNews lzNews : responses) {
                    lzNews.setExploreTimeLineType(17);
                }
                if (recommendNews == null) {
                    recommendNews = new ArrayList<>();
                }
                recommendNews.clear();
                recommendNews.addAll(Arrays.asList(responses));
                setRecommendLoaded(true);
                tryRefresh(true);
            }
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            super.onErrorResponse(error);
            // An error still marks the slot loaded and tries the build, so the list appears
            // without recommends rather than waiting.
            setRecommendLoaded(true);
            listView.onRefreshComplete();
            tryRefresh(true);
        }
    };

    protected LiveVideoCallback getObnevelLiveVideoCallback() {
        return liveVideoCallback;
    }

    private LiveVideoCallback liveVideoCallback = new LiveVideoCallback() {

        @Override
        public void onStart() {
            super.onStart();
            setLiveLoaded(false);
        }

        @Override
        public void onSuccess(ArrayList<LivesResultModel> results) {
            // Only the first live result is kept. An empty answer clears it, so showLiveItem just
            // drops any live row at the top.
            if (!ToolUtil.isListEmpty(results)) {
                clearLiveResults();
                liveResults.add(results.get(0));
            } else {
                clearLiveResults();
            }
            setLiveLoaded(true);
            showLiveItem();
        }

        @Override
        public void onError(Throwable e) {
            // An error leaves liveResults as it was, so showLiveItem puts back the previous live
            // row if there was one.
            setLiveLoaded(true);
            showLiveItem();
        }
    };

    protected CiYuanBanner banner;
    protected LZSpecialSubjectData specialSubjectData;

    /**
     * The banner header of the explore tabs (explore.childfragment), made once over the promotions
     * list.
     */
    protected CiYuanBanner getBanner() {
        if (banner == null) {
            // A missing list is created here, so the banner gets the same list object that the
            // banner callback later fills in place.
            if (promotions == null) {
                promotions = new ArrayList<>();
            }
            banner = new CiYuanBanner(context, promotions, true, true);
        }
        return banner;
    }

    /**
     * The special subjects of the explore tabs (explore.childfragment), which send them in place
     * of the recommend request: their answer fills the same slot (recommendLoaded) of isDataReady.
     */
    protected ResponseCallback<LZSpecialSubjectData> getSubjectBannerCallback() {
        return subjectBannerCallback;
    }

    private ResponseCallback<LZSpecialSubjectData> subjectBannerCallback = new ResponseCallback<LZSpecialSubjectData>(getCallbackPool()) {
        @Override
        public void onResponse(LZSpecialSubjectData response) {
            if (response != null) {
                specialSubjectData = response;
                setRecommendLoaded(true);
                tryRefresh(true);
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            setRecommendLoaded(false);
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            super.onErrorResponse(error);
            // Unlike the recommend error path, an error here leaves the slot unset, so the build
            // waits for another answer.
            setRecommendLoaded(false);
            listView.onRefreshComplete();
        }
    };

    /**
     * Clears refreshing and sets the pull modes from the last page's cursor. A null cursor or "0"
     * means there is no further page, so only pull-down is allowed. Any other cursor enables BOTH
     * and with it pull-up load more.
     */
    protected void updateRefreshMode() {
        refreshing = false;
        if (newsData != null && newsData.getNextCursor() != null) {
            if (newsData.getNextCursor().equals("0")) {
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        } else {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    /**
     * liveLoaded is not checked, so a slow or failed live request does not delay the list.
     */
    protected boolean isDataReady() {
        return newsLoaded && recommendLoaded && promotionsLoaded;
    }

    /**
     * Every refresh callback except live calls this after setting its flag, so whichever of the
     * three answers arrives last triggers the build. Rows are built first, then the indicator
     * stops and the modes update, and the redraw comes last so the adapter sees the finished rows.
     */
    protected void tryRefresh(boolean insertLiveItem) {
        if (isDataReady()) {
            buildItems(insertLiveItem);
            listView.onRefreshComplete();
            updateRefreshMode();
            refreshAdapter(); // 绘制数据
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listView.onRefreshComplete();   // 清理掉刷新栏
    }

    protected void setLastRefreshTime(long lastRefreshTime) {
        this.lastRefreshTime = lastRefreshTime;
    }

    /**
     * 自动刷新的标准:两次刷新时间是否相差7分钟
     */
    public boolean isAutoRefreshDue() {
        // 7 * 60 * 1000 is 420000 ms. For a refresh at time t, a check at t + 400000 ms gives
        // false and a check at t + 420000 ms gives true. A zero time, meaning no news refresh has
        // succeeded yet, gives false.
        return lastRefreshTime != 0 && (System.currentTimeMillis() - lastRefreshTime) >= (7 * 60 * 1000);
    }

    public void updateLikeState(NewsState newsState) {
        // Stops at the first row whose news the util reports as updated, then redraws. With no
        // rows or a null state nothing happens.
        if (newsState != null && exploreItems.size() > 0) {
            for (LZExplore lzExplore : exploreItems) {
                if (NewsOperateUtil.checkAndRefreshreNewsLikeStatusAndReturn(lzExplore.getLzNews(), newsState)) {
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void scrollToTop() {
        UIHelper.smoothScrollToTop(listView);
    }

    protected void setNewsLoaded(boolean newsLoaded) {
        this.newsLoaded = newsLoaded;
    }

    protected void setRecommendLoaded(boolean recommendLoaded) {
        this.recommendLoaded = recommendLoaded;
    }

    protected void setPromotionsLoaded(boolean promotionsLoaded) {
        this.promotionsLoaded = promotionsLoaded;
    }

    protected void setLiveLoaded(boolean liveLoaded) {
        this.liveLoaded = liveLoaded;
    }

    protected void setDedupEnabled(boolean dedupEnabled) {
        this.dedupEnabled = dedupEnabled;
    }
}
