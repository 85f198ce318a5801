/*
 * Base list fragment that combines three separate loads (a news page, a recommended-news array and
 * ads) into exploreItems, the list the adapter shows, once all three loaded flags are set.
 * Subclasses create the views, call setupListView to wire the pull-to-refresh list, and start
 * requests with the callbacks returned by the getters. A refresh rebuilds exploreItems from
 * scratch, while load-more appends after optional dedup and periodic separators. After each build
 * updateLoadMode reads the next cursor to decide whether pull-up stays open. needsRefresh, set by
 * clearMemory, defers an adapter notify until the fragment resumes or becomes visible.
 */
package com.melrerex.erciyuan.News.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.melrerex.ads.bean.AdPromotion;
import com.melrerex.model.LZNews;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.NewsData;
import com.melrerex.logger.Logger;
import com.melrerex.model.LZExplore;
import com.melrerex.base.fragment.BaseFragment;
import com.melrerex.base.interfaces.BaseResponseCallBack;
import com.melrerex.base.interfaces.ScrollToTopObject;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.ClearMemoryObject;
import com.melrerex.erciyuan.News.adapter.ExploreListAdapter;
import com.melrerex.erciyuan.Video.videoplayer.JZVideoPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Explore列表基类Fragment。
 * 提供下拉刷新、上拉加载、内容组装、内存清理、广告/推荐插入等公共能力。
 */
public abstract class ExploreListFragment extends BaseFragment implements ScrollToTopObject,
		PullToRefreshBase.OnRefreshListener2<ListView> {
	private static final List<Integer> headerPositions = new ArrayList<Integer>();

	/** 包含 广告的位置 */
	private static final List<Integer> adPositions = new ArrayList<Integer>();

	protected String logTag;

	protected PullToRefreshListView pullRefreshListView;
	public ListView listView;

	protected ExploreListAdapter adapter;

	/** 本地额外 保存的 广告 */
	protected List<AdPromotion> adPromotions;

	/** 推荐新闻 */
	protected List<LZNews> recommendedNews;

	/**
	 * Set when a pull-down refresh starts and cleared by updateLoadMode or by a failed or
	 * cancelled news refresh; while true, autoRefreshIfVisible does not start another load.
	 */
	private boolean isPullingDown;

	/** 广告 加载完成 标识 */
	private boolean adsLoaded;

	/** 推荐 加载完成 标识 */
	private boolean recommendLoaded;

	/** 普通新闻列表 加载完成 标识 */
	private boolean newsLoaded;

	/**
	 * Latest news page received; both news callbacks overwrite it, so after a load-more it holds
	 * only that page, and its next cursor drives updateLoadMode.
	 */
	protected NewsData newsData;

	/** 组装展示列表 */
	protected List<LZExplore> exploreItems = new ArrayList<>();

	protected boolean autoLoadEnabled = false;

	/**
	 * Records that the one extra pull-up allowed by hasMorePages after the cursor reached "0" has
	 * already been granted; a pull-down resets it.
	 */
	protected boolean hasExtraPage = false;

	/** 上次刷新时间 */
	protected long lastRefreshTime;

	protected View rootView;

	protected Context activityContext;

	/**
	 * When true, updateLoadMode keeps pull-up open for one more load after the cursor reports "0".
	 */
	protected boolean hasMorePages = false;

	static {
		headerPositions.add(1);
		headerPositions.add(11);

		// Indices in each incoming news page before which one stored ad is inserted, as long as
		// adPromotions still has ads.
		adPositions.add(3);
		adPositions.add(8);
		adPositions.add(13);
		adPositions.add(18);
	}

	/**
	 * Written by the scroll listener set in setupListView with the visible item count, not with a
	 * position.
	 */
	int lastVisibleItem = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached because getActivity() returns null once the fragment is detached; onAttach and
		// onCreateView fill it in if it is still missing.
		activityContext = getActivity();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Applies an adapter notify deferred by clearMemory.
		if (needsRefresh) {
			refreshAdapter();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops any video playing in the list and ends a pending refresh animation.
		JZVideoPlayer.releaseAllVideos();
		pullRefreshListView.onRefreshComplete();
	}

	/**
	 * Set by clearMemory and cleared by refreshAdapter; tells onResume and autoRefreshIfVisible to
	 * notify the adapter again.
	 */
	private boolean needsRefresh = false;

	public void refreshAdapter() {
		if (adapter != null)
			adapter.notifyDataSetChanged();

		needsRefresh = false;
	}

	/**
	 * 组装ListView
	 *
	 * @param inflater
	 * @param container
	 * @return
	 */
	public abstract View createListView(LayoutInflater inflater, ViewGroup container);

	/**
	 * initViews
	 */
	protected abstract void initViews();

	public abstract void loadNewData(PullToRefreshBase<ListView> refreshView);

	public abstract void setupListeners();

	public abstract void loadMoreData(PullToRefreshBase<ListView> refreshView);

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// A visibility change can start an automatic reload; see autoRefreshIfVisible.
		autoRefreshIfVisible(isVisibleToUser);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (activityContext == null) {
			activityContext = getActivity();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (null == activityContext) {
			activityContext = getActivity();
		}

		// The view is built once and reused when the fragment's view is recreated, so
		// createListView and initViews run only on the first call.
		if (null == rootView) {
			rootView = createListView(inflater, container);
			initViews();
		}

		// setupListeners runs again on each call while the list, the adapter or the news data is
		// still missing, for example before the first response sets newsData.
		if (pullRefreshListView == null || adapter == null || newsData == null) {
			setupListeners();
		}

		return rootView;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * 如果数据过期了。自动刷新
	 *
	 * @param isVisibleToUser
	 */
	protected void autoRefreshIfVisible(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			// Auto refresh needs data older than seven minutes and no pull-down in progress; it
			// returns early because the load notifies the adapter itself.
			if (isDataStale() && !isPullingDown) {
				// 超过7分钟 自动刷新
				loadNewData(pullRefreshListView);
				Logger.getInstance().info(logTag, "执行了自动刷新");
				return;
			}

			if (needsRefresh) {
				refreshAdapter();
			}
		}

	}

	@Override
	public void clearMemory(boolean forceUnReg) {
		Logger.getInstance().debug("clearFrag", getClass().getSimpleName());
		// Marked before the null check so the adapter is notified on the next resume even if the
		// list was never built.
		needsRefresh = true;
		if (pullRefreshListView == null) {
			return;
		}

		ListView listView;

		// Only the child views currently attached to the ListView are visited; rows implementing
		// ClearMemoryObject release their own resources.
		if ((listView = pullRefreshListView.getRefreshableView()) != null && listView.getChildCount() > 0) {
			Logger.getInstance().info(logTag, logTag + "   has list child count >>>  " + listView.getChildCount());
			for (int i = 0; i < listView.getChildCount(); i++) {
				Logger.getInstance().info(logTag, logTag + "   清理了第" + i + "个View");
				View childView = listView.getChildAt(i);
				if (childView != null && childView instanceof ClearMemoryObject)
					((ClearMemoryObject) childView).clearMemory(forceUnReg);
			}
		}

	}

	/**
	 * 基础处理
	 *
	 * @param listView
	 * @param baseAdapter
	 * @param mode        PullToRefreshListView.Mode
	 */
	protected void setupListView(PullToRefreshListView listView, ExploreListAdapter baseAdapter,
			PullToRefreshBase.Mode mode, View... header) {

		// With no list or no adapter nothing is wired, and pullRefreshListView and adapter keep
		// their previous values.
		if (null == listView || baseAdapter == null) {
			return;
		}
		listView.setMode(mode);
		listView.setOnRefreshListener(this);
		this.pullRefreshListView = listView;
		this.adapter = baseAdapter;
		// 获取实际上的ListView对象

		ListView listViewInner = listView.getRefreshableView();

		// 添加Header
		if (header != null && header.length > 0) {
			// Headers are added before setAdapter, which older ListView versions require; null
			// entries are skipped.
			for (View oneheader : header) {
				if (oneheader != null) {
					listViewInner.addHeaderView(oneheader);
				}
			}
		}
		listViewInner.setAdapter(baseAdapter);
		listViewInner.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lastVisibleItem = visibleItemCount;
			}
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Marks the pull-down so an automatic refresh cannot overlap it, and clears hasExtraPage
		// so updateLoadMode may grant the extra pull-up again.
		isPullingDown = true;
		hasExtraPage = false;
		loadNewData(refreshView);
	}

	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
		loadMoreData(refreshView);
	}

	public <V extends View> V findView(int id) {
		try {
			// Returns null until createListView has produced rootView; the cast is unchecked, so
			// the caller's target type picks the view type.
			if (null != rootView) {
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

	/**
	 * 刷新数据回调
	 */
	private BaseResponseCallBack<NewsData> newsRefreshCallback = new BaseResponseCallBack<NewsData>(
			getCallbackPool()) {
		@Override
		public void onStart() {
			super.onStart();
			// Clearing the flag makes onDataReady wait for this response before rebuilding.
			setNewsLoaded(false);
		}

		@Override
		public void onResponse(NewsData newsResponse) {
			if (null != newsResponse) {
				newsData = newsResponse;
				// Each successful refresh restarts the seven-minute window checked by isDataStale.
				setLastRefreshTime(System.currentTimeMillis());
				// News items are tagged with timeline type 16 before assembly; recommended items
				// get 17.
				for (LZNews lzNews : newsData.getNewsList()) {
					lzNews.setExploreTimeLineType(16);
				}

				setNewsLoaded(true);
				// Builds only if recommendations and ads have also reported; otherwise a later
				// callback completes the build.
				onDataReady(true);
			}
		}

		@Override
		public void onErrorResponse(ErrorData error) {
			super.onErrorResponse(error);
			setNewsLoaded(false);
			// Clearing isPullingDown lets automatic refresh run again after the failure.
			isPullingDown = false;
			pullRefreshListView.onRefreshComplete();
		}

		@Override
		public void onCancel() {
			super.onCancel();
			setNewsLoaded(false);
			isPullingDown = false;
			pullRefreshListView.onRefreshComplete();
		}
	};

	/**
	 * 加载更多数据回调
	 */
	private BaseResponseCallBack<NewsData> newsLoadMoreCallback = new BaseResponseCallBack<NewsData>(
			getCallbackPool()) {
		@Override
		public void onResponse(NewsData newsResponse) {
			if (null != newsResponse) {
				// Load-more skips the three readiness flags and assembles at once with isRefresh
				// false, so the page is appended to exploreItems.
				pullRefreshListView.onRefreshComplete();
				newsData = newsResponse;
				for (LZNews lzNews : newsData.getNewsList()) {
					lzNews.setExploreTimeLineType(16);
				}
				buildExploreList(false);
				updateLoadMode();
				refreshAdapter();
			}
		}

		@Override
		public void onErrorResponse(ErrorData error) {
			super.onErrorResponse(error);
			pullRefreshListView.onRefreshComplete();
		}
	};

	/**
	 * 推荐刷新回调
	 */
	private BaseResponseCallBack<LZNews[]> recommendRefreshCallback = new BaseResponseCallBack<LZNews[]>(
			getCallbackPool()) {

		@Override
		public void onStart() {
			super.onStart();
			setRecommendLoaded(false);
		}

		@Override
		public void onResponse(LZNews[] response) {
			if (null != response) {
				for (LZNews lzNews : response) {
					lzNews.setExploreTimeLineType(17);
				}

				// The list is emptied and refilled in place; insertRecommendedNews later removes
				// entries from it as they are placed.
				if (null == recommendedNews) {
					recommendedNews = new ArrayList<>();
				}
				recommendedNews.clear();
				recommendedNews.addAll(Arrays.asList(response));
				setRecommendLoaded(true);
				onDataReady(true);
			}
		}

		@Override
		public void onErrorResponse(ErrorData error) {
			super.onErrorResponse(error);
			// A failed recommendation load still counts as loaded, so news and ads can be shown
			// without recommendations.
			setRecommendLoaded(true);
			pullRefreshListView.onRefreshComplete();
			onDataReady(true);
		}
	};

	protected BaseResponseCallBack<NewsData> getNewsRefreshCallback() {
		return newsRefreshCallback;
	}

	protected BaseResponseCallBack<NewsData> getNewsLoadMoreCallback() {
		return newsLoadMoreCallback;
	}

	protected BaseResponseCallBack<LZNews[]> getRecommendRefreshCallback() {
		return recommendRefreshCallback;
	}

	/**
	 * 当数据加载完成,此处进行数据装配
	 *
	 * @param isRefresh 是否是刷新调用
	 */
	protected void onDataReady(boolean isRefresh) {
		// Both the news and the recommendation refresh callbacks call this, so whichever of the
		// required loads finishes last triggers the build.
		if (isAllLoaded()) {
			buildExploreList(isRefresh);
			pullRefreshListView.onRefreshComplete();
			updateLoadMode();
			refreshAdapter();
		}
	}

	/**
	 * 判断数据是否已经加载完成
	 *
	 * @return boolean
	 */
	protected boolean isAllLoaded() {
		// All three flags must be true; the ads flag is only changed through setAdsLoaded.
		return newsLoaded && recommendLoaded && adsLoaded;
	}

	/**
	 * 构建exploreItems 列表
	 *
	 * @param isRefresh 是否是刷新
	 */
	protected void buildExploreList(boolean isRefresh) {
		// An empty or missing news page leaves exploreItems and the stored ads untouched.
		if (newsData == null || ToolUtil.isListEmpty(newsData.getNewsList())) {
			return;
		}

		List<LZNews> lzNewsList = newsData.getNewsList();
		List<LZExplore> exploreList = new ArrayList<>();

		// 将数据装配到exploreList
		for (int index = 0; index < lzNewsList.size(); index++) {

			// Ads are taken from the head of adPromotions and removed, so unused ads stay for the
			// next build. Example: a 10-item page with two stored ads gets one before news index 3
			// and one before index 8, giving 12 entries.
			if (adPositions.contains(index) && !ToolUtil.isListEmpty(adPromotions)) {
				/** 该位置允许有广告 */
				AdPromotion adpromotion = adPromotions.remove(0);
				LZExplore lzExplore = new LZExplore();
				lzExplore.setAdPromotion(adpromotion);
				exploreList.add(lzExplore);
				Logger.getInstance().info(logTag, "插入了一条广告，剩余数量   >>>   " + adPromotions.size());
			}

			LZExplore lzExplore = new LZExplore();
			lzExplore.setLzNews(lzNewsList.get(index));
			exploreList.add(lzExplore);
		}

		// A refresh replaces exploreItems entirely, adding the top separator and recommendations.
		// Load-more first drops news already shown when dedup is on, then adds recommendations and
		// separators counted from the end of the existing list, and then appends.
		if (isRefresh) {
			insertTopSeparator(exploreList);
			insertRecommendedNews(exploreList);
			onListChanged(exploreList);
			exploreItems.clear();
			exploreItems.addAll(exploreList);
		} else {
			removeDuplicates(exploreItems, exploreList);
			insertRecommendedNews(exploreList);
			insertPeriodicSeparators(exploreItems, exploreList);
			exploreItems.addAll(exploreList);
		}
	}

	/**
	 * 根据Cursor更新List Mode 上拉下拉还是下拉
	 */
	protected void updateLoadMode() {
		// Every completed load ends the pull-down state.
		isPullingDown = false;

		/**
		 * 没有下一页时 若允许多加载一页 则只再开放一次上拉
		 */
		if (newsData != null && newsData.getNextCursor() != null) {
			// A cursor of "0" means no next page. With hasMorePages set, the first such response
			// still opens pull-up once, and later ones close it until a pull-down clears
			// hasExtraPage. A null cursor also closes pull-up.
			if (newsData.getNextCursor().equals("0")) {
				if (hasMorePages) {
					if (!hasExtraPage) {
						hasExtraPage = true;
						pullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
					} else {
						pullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
				} else {
					pullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			} else {
				// 可上拉下一页
				pullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
		} else {
			// 没有下一页 禁止上拉
			pullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}

	/**
	 * 插入顶部的分隔项
	 */
	protected void insertTopSeparator(List<LZExplore> listSource) {
		try {
			if (ToolUtil.isListEmpty(listSource)) {
				return;
			}

			if (this instanceof HomeTab) {
				// home tab have no date timeline .
				return;
			}

			LZExplore separator = new LZExplore();
			// 分隔项
			separator.setItemType(4);

			// Lists longer than three get the separator as the third entry (index 2); shorter ones
			// get it at the end.
			if (listSource.size() > 3) {
				listSource.add(2, separator);
			} else {
				listSource.add(separator);
			}
		} catch (Exception ex) {
			Logger.getInstance().error(ex);
		}
	}

	/**
	 * 插入推荐列表位置
	 *
	 * @param listSource
	 */
	private void insertRecommendedNews(List<LZExplore> listSource) {
		try {
			if (ToolUtil.isListEmpty(listSource) || ToolUtil.isListEmpty(recommendedNews)) {
				return;
			}
			// 推荐信息默认添加第三个位置开始
			int initIndex = 2;
			// Example: news [A,B,C,D] and recommendations [R1,R2]. R1 goes in at index 1, giving
			// [A,R1,B,C,D]. The index then jumps by two, and R2 goes in at index 3, giving
			// [A,R1,B,R2,C,D]. Recommendations not placed stay in recommendedNews.
			while (recommendedNews.size() > 0 && initIndex < listSource.size()) {
				// 开始比对，每间隔2个位置进行内容的比对
				LZNews news = recommendedNews.get(0);
				LZExplore tempExplore = new LZExplore();
				tempExplore.setLzNews(news);
				LZExplore lzExplore = listSource.get(initIndex - 1);
				// Entries without news, such as ads or separators, move the slot forward by one
				// without placing anything.
				if (lzExplore.getLzNews() == null) {
					initIndex++;
					continue;
				}

				// When the neighbour has the same id, the recommendation is not inserted here and
				// is tried at the next slot.
				if (lzExplore.getLzNews().getId() != news.getId()) {
					// 在当前位置添加
					listSource.add(initIndex - 1, tempExplore);
					recommendedNews.remove(0);
				}
				initIndex += 2;
			}
		} catch (Exception ex) {
			Logger.getInstance().error(ex);
		}
	}

	/**
	 * 在组装之前先去重
	 *
	 * @param listSource Save List
	 * @param listMy     Append List
	 */
	private void removeDuplicates(List<LZExplore> listSource, List<LZExplore> listMy) {
		// Dedup is off unless a subclass calls setDedupEnabled(true). Each new entry is compared
		// with every existing one, so the cost grows with both list sizes.
		if (ToolUtil.isListEmpty(listMy) || !dedupEnabled) {
			return;
		}

		List<LZExplore> temp = new ArrayList<>();
		// listMy 待添加的新闻
		// listSource 前面已存在的新闻
		for (LZExplore explore : listMy) {
			boolean equals = false;
			for (LZExplore explore1 : listSource) {
				if (explore.isEqualsInNormal(explore1.getLzNews())) {
					equals = true;
					break;
				}
			}

			if (!equals) {
				// listSource不存在该新闻 则添加
				temp.add(explore);
			} else {
				Logger.getInstance().info(logTag, "发现重复，不添加");
			}
		}

		// listMy is filtered in place, so the caller's list reference sees the result.
		listMy.clear();
		listMy.addAll(temp);
	}

	/**
	 * 插入 周期性的分隔项 每10条一个
	 */
	private void insertPeriodicSeparators(List<LZExplore> listSource, List<LZExplore> listMy) {
		try {
			if (ToolUtil.isListEmpty(listMy)) {
				return;
			}

			if (this instanceof HomeTab) {
				// home tab have no date timeline .
				return;
			}

			// 最后一个分隔项位置
			int lastMedaPosition = 0;

			// 最后一个分隔项之后的条数
			int unMetaOffset = 0;

			if (!ToolUtil.isListEmpty(listSource)) {
				// Scans backwards for the most recent separator (item type 4). If there is none,
				// lastMedaPosition stays 0 and every item after index 0 is counted.
				for (int i = listSource.size() - 1; i >= 0; i--) {
					LZExplore lzO = listSource.get(i);

					if (4 == lzO.getItemType()) {
						lastMedaPosition = i;
						break;
					}
				}

				unMetaOffset = listSource.size() - 1 - lastMedaPosition;
			}

			List<Integer> metaPosition = new ArrayList<>();

			// Example: 15 existing items with the last separator at index 8 give an offset of 6.
			// New items 0 to 3 raise it to 10, so at item 4 position 5 is recorded and counting
			// restarts. An offset already at 10 or more puts a separator at the very start.
			if (unMetaOffset >= 10) {
				// 之前的列表末尾已有足够多的条目 则在开头加一个
				metaPosition.add(0);
				unMetaOffset = 0;
			}

			for (int i = 0; i < listMy.size(); i++) {
				// A count of 0 also just increments, so a position is recorded only when the count
				// has climbed back to ten.
				if (unMetaOffset == 0 || unMetaOffset % 10 != 0) {
					// 非 0 且 非10 的整数倍 则继续计数
					unMetaOffset++;
					continue;
				}

				// 得到下一个插入位置 下条 + 1
				metaPosition.add(i + 1);
				// 计数置 0
				unMetaOffset = 0;
			}

			// The positions were computed against listMy before any separator was inserted.
			for (int position : metaPosition) {
				LZExplore into = new LZExplore();
				into.setItemType(4);

				ToolUtil.safeAddObjectToList(listMy, into, position);
			}

		} catch (Exception ex) {
			Logger.getInstance().error(ex);
		}
	}

	/**
	 * 判断数据是否过期啦
	 *
	 * @return 如果 最后刷新时间不是 0 且 当前距离上次已经超过了7分钟 则 数据偏旧了 超过了阀值
	 */
	public boolean isDataStale() {
		// Seven minutes is 420000 ms. A lastRefreshTime of 0, before the first successful refresh,
		// never counts as stale.
		return lastRefreshTime != 0 && System.currentTimeMillis() - lastRefreshTime >= (1000 * 60 * 7);
	}

	/**
	 * 设置最后刷新时间
	 */
	protected void setLastRefreshTime(long lastRefreshTime) {
		this.lastRefreshTime = lastRefreshTime;
	}

	/**
	 * 触发下拉刷新
	 */
	public void triggerRefresh() {
		// Skipped while the list already shows a refresh.
		if (pullRefreshListView != null && !pullRefreshListView.isRefreshing()) {
			pullRefreshListView.setRefreshing();
		}
	}

	@Override
	public void scrollToTop() {
		UIHelper.scrollToTop(pullRefreshListView);
	}

	/**
	 * Hook called during a refresh with the assembled list before it is copied into exploreItems;
	 * changes a subclass makes to the list are kept.
	 */
	protected void onListChanged(List<LZExplore> list) {
	}

	protected void setNewsLoaded(boolean newsLoaded) {
		this.newsLoaded = newsLoaded;
	}

	protected void setRecommendLoaded(boolean recommendLoaded) {
		this.recommendLoaded = recommendLoaded;
	}

	protected void setAdsLoaded(boolean adsLoaded) {
		this.adsLoaded = adsLoaded;
	}

	private boolean enableFeature = true;

	private boolean dedupEnabled = false;

	protected void setDedupEnabled(boolean enabled) {
		this.dedupEnabled = enabled;
	}

	@Override
	public void releaseMemoryOnPause() {

	}

	@Override
	public void reloadMemoryOnResume() {

	}
}
