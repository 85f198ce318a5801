/*
 * Shows selected topics in a three-column pull-up grid beneath a search bar header, loading 50
 * topics per request from TopicManager. createContentView inflates the layout, builds the search
 * header and the grid, and requests the first page. firstPageCallback replaces topicList and
 * nextPageCallback appends to it; both then call updateListState to refresh the adapter, the empty
 * view and the load-more mode. topicData keeps the latest page, and onPullUpToLoadMore requests
 * the next page from its cursor. Whenever the page becomes visible it also fetches the topic
 * count, caches it in AppSettings and shows it in the search hint.
 */
package com.melrerex.topic.selected;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.melrerex.api.interfaces.callback.ResponseCallback;
import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.data.TopicData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseFragment;
import com.melrerex.erciyuan.base.Scrollable;
import com.melrerex.manager.TopicManager;
import com.melrerex.model.LZTopic;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshGridView;
import com.melrerex.base.view.TopicListItemView;
import com.melrerex.util.ThumbnailUtil;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.util.TopicAndNewsPrivacyUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.HeaderGridView;
import com.melrerex.view.RefreshLoadingGroupView;
import com.melrerex.view.Recyclable;
import com.melrerex.base.view.SearchView;
import com.melrerex.view.SearchViewGroup;
import com.melrerex.base.view.CiYuanCommonEmptyView;

import java.util.ArrayList;
import java.util.List;

public class CiyuanSelectedFragment extends BaseFragment implements Scrollable, PullToRefreshBase.OnRefreshListener2<GridView> {

	private Context context;
	private SearchViewGroup searchViewGroup;
	private SearchView searchView;
	private CiyuanSelectedViews viewHolder;
	private CiYuanCommonEmptyView emptyView;
	private View rootView;
	private TopicAdapter adapter;

	private TopicData topicData;
	private List<LZTopic> topicList = new ArrayList<LZTopic>();
	private long lastRefreshTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context is taken from getActivity in whichever of onAttach, onCreate or onCreateView
		// runs first, and later calls keep that value.
		if (context == null) {
			context = this.getActivity();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (context == null) {
			context = this.getActivity();
		}
		return createContentView(inflater, container);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// This can run before the view exists, which is why the count callback checks searchView
		// for null.
		loadTopicCount(isVisibleToUser);
	}

	protected void loadTopicCount(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			TopicManager.getInstance().fetchTopicCount(new TopicManager.TopicCountCallback() {
				@Override
				public void onTopicCount(int topicCount) {
					// The count is cached so that initSearchBar can show it as the hint the next
					// time the view is built, before a fresh fetch returns.
					AppSettings.putInt("topic_count", topicCount);
					if (searchView != null) {
						// A count of 0 falls back to the generic hint; otherwise the count is
						// joined into the text, so 120 gives 查找120个次元.
						searchView.setHintText(topicCount == 0 ? "搜索喜欢的次元/帖子/用户" : "查找" + String.valueOf(topicCount) + "个次元");
					}
				}
			});
		}
	}

	private View createContentView(LayoutInflater inflater, ViewGroup container) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.great_topic_list_view, container, false);
		emptyView = (CiYuanCommonEmptyView) rootView.findViewById(R.id.ciyo_empty_view);
		// The holder must exist before initSearchBar and initGridView read its views. The first
		// page is requested only after the adapter is set, because its callback calls
		// adapter.notifyDataSetChanged.
		viewHolder = new CiyuanSelectedViews(rootView);
		initSearchBar();
		initGridView();
		loadFirstPage();
		return rootView;
	}

	private void initSearchBar() {
		searchViewGroup = new SearchViewGroup(context);
		searchView = (SearchView) searchViewGroup.findViewById(R.id.search_bar_view);
		searchView.setNeedCancleChange(0);
		// With input disabled, the bar only reacts to clicks, and a click opens the separate
		// search screen.
		searchView.disableInput();
		int topicNumber = AppSettings.getInt("topic_count", 0);
		searchView.setHintText(topicNumber == 0 ? "搜索喜欢的次元/帖子/用户" : "查找" + String.valueOf(topicNumber) + "个次元");
		searchView.setOnSearchClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TopicAndNewsPrivacyUtil.loginIfVistor(getActivity())) {
					ActivityLauncher.startToExploreSearchTwoPointZeroActivity(context);
				}
			}
		});
	}

	private void initGridView() {
		setupHeaderHeight();
		// Only pull-up loading is enabled. updateListState later turns it off when no next cursor
		// remains.
		viewHolder.refreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		viewHolder.refreshGridView.setHeadScrollListener(headScrollListener);
		viewHolder.refreshGridView.setOnRefreshListener(this);
		viewHolder.gridView.setNumColumns(3);
		viewHolder.gridView.setVerticalSpacing(UIHelper.dipToPx(10f));
		viewHolder.gridView.setHorizontalSpacing(UIHelper.dipToPx(10f));
		// Doubling the platform scroll friction makes flings stop sooner.
		viewHolder.gridView.setFriction(ViewConfiguration.getScrollFriction() * 2);
		// The 15dp bottom padding, together with clipToPadding false, lets the last row scroll
		// clear of the bottom edge while items still draw inside the padding.
		viewHolder.gridView.setPadding(0, 0, 0, UIHelper.dipToPx(15f));
		viewHolder.gridView.setClipToPadding(false);
		viewHolder.gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			// Keeps the search bar background moving along with the grid's header
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Beyond position 1, the background is parked exactly its own height above the
				// top, and it is only set when it differs. Otherwise it follows the first child's
				// top, so a top of -40 moves it up 40px.
				if (firstVisibleItem > 1) {
					if (viewHolder.searchBarBackground.getTranslationY() != -viewHolder.searchBarBackground.getHeight()) {
						viewHolder.searchBarBackground.setTranslationY(-viewHolder.searchBarBackground.getHeight());
					}
				} else {
					if (viewHolder.gridView.getChildAt(0) != null) {
						viewHolder.searchBarBackground.setTranslationY(viewHolder.gridView.getChildAt(0).getTop());
					}
				}

			}
		});
		// The loading animation keeps running until updateListState stops it on the first non-null
		// page.
		viewHolder.loadingView.start();

		((HeaderGridView) viewHolder.gridView).addHeaderView(searchViewGroup);
		adapter = new TopicAdapter();
		viewHolder.gridView.setAdapter(adapter);
	}

	private void setupHeaderHeight() {
		// The listener runs once, on the first pre-draw after layout, when searchViewGroup has a
		// measured height. It copies that height to the background and then removes itself.
		viewHolder.refreshGridView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				viewHolder.searchBarBackground.getLayoutParams().height = searchViewGroup.getHeight();
				viewHolder.refreshGridView.getViewTreeObserver().removeOnPreDrawListener(this);
				// Returning true lets the current frame draw.
				return true;
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (context == null) {
			context = this.getActivity();
		}
	}

	private void loadFirstPage() {
		// The first request uses cursor "0" and a page size of 50, the same size used for later
		// pages.
		TopicManager.getInstance().fetchSelectedTopics("0", 50, firstPageCallback);
	}

	/**
	 * Neither mode set in this class allows pulling down, so this stays empty.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> pullToRefreshBase) {

	}

	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<GridView> pullToRefreshBase) {
		// Continues from the cursor of the most recently loaded page, or asks for the first page
		// again when none has been loaded yet.
		if (topicData == null) {
			loadFirstPage();
			return;
		}
		// The cursor comes from the last page stored by either callback.
		TopicManager.getInstance().fetchSelectedTopics(topicData.getNextCursor(), 50, nextPageCallback);

	}

	private void setLastRefreshTime(long time) {
		lastRefreshTime = time;
	}

	private void loadThumbnails(TopicData topicData) {
		if (topicData != null) {
			// Thumbnails are square, one third of the screen width, so a 1080px screen gives 360
			// by 360, without accounting for grid spacing.
			int mOnePartSize1 = (int) ((float) UIHelper.getScreenWidthPix(context) / 3f);
			int mOnePartSize2 = mOnePartSize1;
			List<LZTopic> topics = topicData.getTopicList();
			ThumbnailUtil.setTopicIndexThumbnailUrl(topics, mOnePartSize1, mOnePartSize2);
		}
	}

	/**
	 * Field initializer, so getCallbackPool() runs while the fragment is being constructed.
	 */
	private ResponseCallback<TopicData> firstPageCallback = new ResponseCallback<TopicData>(getCallbackPool()) {
		@Override
		public void onResponse(TopicData resultData) {
			onFirstPageLoaded(resultData);
		}

		// A null result changes nothing: no refresh time, list or view update.
		public void onFirstPageLoaded(TopicData result) {
			if (result != null) {
				// Thumbnail URLs are set on the page's topics before they are copied into
				// topicList, so the adapter already has them on its first bind.
				setLastRefreshTime(System.currentTimeMillis());
				loadThumbnails(result);
				topicData = result;
				// A first page replaces whatever was shown, so repeating the first load does not
				// duplicate topics.
				topicList.clear();
				topicList.addAll(topicData.getTopicList());
				updateListState();
			}
		}
	};

	/**
	 * Works like firstPageCallback but appends to the list and leaves lastRefreshTime unchanged;
	 * it is also created while the fragment is being constructed.
	 */
	private ResponseCallback<TopicData> nextPageCallback = new ResponseCallback<TopicData>(getCallbackPool()) {
		@Override
		public void onResponse(TopicData resultData) {
			onNextPageLoaded(resultData);
		}

		public void onNextPageLoaded(TopicData result) {
			if (result != null) {
				loadThumbnails(result);
				topicData = result;
				topicList.addAll(topicData.getTopicList());
				updateListState();
			}
		}
	};

	private void updateListState() {
		// Runs after every non-null page: it stops the loading indicators, redraws the grid and
		// decides whether more pages can be loaded.
		viewHolder.loadingView.stop();
		viewHolder.refreshGridView.onRefreshComplete();
		adapter.notifyDataSetChanged();
		if (ToolUtil.isListEmpty(topicList)) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
		// A null or "0" next cursor means there is no further page, so load-more is switched off;
		// any other cursor re-enables pull-up. If the first page already returns "0", paging stops
		// immediately.
		if (topicData == null || topicData.getNextCursor() == null) {
			viewHolder.refreshGridView.setMode(PullToRefreshBase.Mode.DISABLED);
		} else {
			if (topicData.getNextCursor().equals("0")) {
				viewHolder.refreshGridView.setMode(PullToRefreshBase.Mode.DISABLED);
			} else {
				viewHolder.refreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			}
		}
	}

	@Override
	public void clearVisibleItems(boolean removeView) {
		// topicList is cleared before it is nulled, and the loading view is stopped before the
		// holder recycles and the fragment drops the holder.
		adapter = null;
		topicList.clear();
		topicData = null;
		topicList = null;
		if (viewHolder.loadingView != null) {
			viewHolder.loadingView.stop();
		}

		viewHolder.recycle(removeView);
		viewHolder = null;
	}

	@Override
	public void scrollToTop() {
		UIHelper.smoothScrollToTop(viewHolder.gridView, searchViewGroup.getHeight());
	}

	/**
	 * Reads topicList directly, so the grid shows list changes as soon as notifyDataSetChanged
	 * runs. Item ids are simply positions.
	 */
	private class TopicAdapter extends BaseAdapter {
		@Override
		public Object getItem(int position) {
			return getTopicAt(position);
		}

		@Override
		public int getCount() {
			return ToolUtil.isListEmpty(topicList) ? 0 : topicList.size();
		}

		public LZTopic getTopicAt(int position) {
			return topicList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// A convert view is reused and rebound to the topic at this position, so only the
			// first few cells are constructed.
			if (convertView == null) {
				view = new TopicListItemView(context);
			} else {
				view = convertView;
			}
			((TopicListItemView) view).setTopic(getTopicAt(position), false, false, 21);
			return view;
		}
	}

	private PullToRefreshBase.OnHeadScrollListener headScrollListener = new PullToRefreshBase.OnHeadScrollListener() {
		@Override
		public void onHeadScroll(int headHeight) {
			// The background moves up by the same number of pixels the pull header has scrolled,
			// so 30 moves it to -30.
			viewHolder.searchBarBackground.setTranslationY(-headHeight);
		}
	};

	/**
	 * Looks up the layout's views once so the fragment can reach them through fields. gridView is
	 * the inner grid of refreshGridView, and it receives the adapter, the header and the scroll
	 * settings.
	 */
	private static class CiyuanSelectedViews implements Recyclable {
		View rootView;
		View searchBarBackground;
		PullToRefreshGridView refreshGridView;
		GridView gridView;
		RefreshLoadingGroupView loadingView;
		CiYuanCommonEmptyView emptyView;

		CiyuanSelectedViews(View rootView) {
			this.rootView = rootView;
			searchBarBackground = rootView.findViewById(R.id.v_background_for_search_bar);
			refreshGridView = (PullToRefreshGridView) rootView.findViewById(R.id.topic_list_grid_view);
			loadingView = (RefreshLoadingGroupView) rootView.findViewById(R.id.refresing);
			emptyView = (CiYuanCommonEmptyView) rootView.findViewById(R.id.ciyo_empty_view);
			gridView = refreshGridView.getRefreshableView();
		}

		@Override
		public void recycle(boolean removeView) {
			// Focus held by the grid is cleared at the root view before the references are
			// dropped, so the root no longer points to the grid as its focused child.
			ViewParent parent = (ViewParent) refreshGridView.getRootView();
			parent.clearChildFocus(refreshGridView);
			refreshGridView = null;
			loadingView = null;
			emptyView = null;
		}
	}
}
