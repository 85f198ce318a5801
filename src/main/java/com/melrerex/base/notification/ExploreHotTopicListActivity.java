/*
 * Shows one of two server-ranked lists of topics, picked by the "type" intent extra, in a
 * pull-to-refresh list whose rows open a topic's detail screen when selected. A pull-down calls
 * refresh, which asks TopicManager for the first page with cursor "0" and replaces the shown rows.
 * A pull-up calls loadMore, which requests the page after the saved cursor and merges it into
 * followTopicData. Both response handlers end the refresh animation and then reset the pull mode
 * from the newest cursor, so pull-up is offered only while the server reports more pages.
 */
package com.melrerex.base.notification;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.base.activity.BaseActivity;
import com.melrerex.model.LZTopic;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.TopicData;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.base.utils.TopicAndNewsPrivacyUtil;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.erciyuan.News.manager.TopicManager;
import com.melrerex.erciyuan.News.view.TopicListviewItemView;
import com.melrerex.erciyuan.R;

import java.util.ArrayList;
import java.util.List;

public class ExploreHotTopicListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

	//编辑推荐
	public static final int EDITOR_RECOMMEND_TYPE = 0;
	//热门次元
	public static final int HOT_TYPE = 1;
	
	/**
	 * Read by initViews for the title and by refresh and loadMore to pick the TopicManager call;
	 * onCreate sets it from the intent before init, so both see the requested type.
	 */
	private int currentType = HOT_TYPE;
	
	private PullToRefreshListView pullToRefreshListView;
	private ListView followTopicListView; 

	private FollowTopicAdapter followTopicAdapter;

	/**
	 * Rows the adapter draws; a successful refresh replaces this reference with the list held by
	 * the newest TopicData.
	 */
	private List<LZTopic> topics = new ArrayList<LZTopic>();
	
	/**
	 * Holds the next-page cursor that loadMore sends; null until the first successful refresh
	 * response.
	 */
	private TopicData followTopicData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.explore_hot_follow_list);
		
		// A missing extra falls back to HOT_TYPE; values other than the two constants leave the
		// title unset and make refresh and loadMore send no request.
		currentType = getIntent().getIntExtra("type", HOT_TYPE);
		
		init();
	}

	private void init()
	{
		// initViews must run first: initData sets the adapter on followTopicListView, which only
		// initViews assigns.
		initViews();
		
		initData();
	}
	
	private void initData() {

		followTopicAdapter = new FollowTopicAdapter();
		followTopicListView.setAdapter(followTopicAdapter);

		// Nothing in this class calls refresh() directly, so the first page depends on this
		// refreshing state reaching onPullDownToRefresh.
		pullToRefreshListView.setRefreshing();
	}
	
	private void initViews() {
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.hot_topic_listview);
		// Starts with pull-down only; pull-up is switched on only by changeListViewMode after a
		// response, so by then followTopicData is already set for loadMore to read.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		pullToRefreshListView.setOnRefreshListener(this);

		followTopicListView = pullToRefreshListView.getRefreshableView();
		
		setTitleMode(1);
		
		if(!TextUtils.isEmpty(lastActivityName))
		{
			titleBar.setLeftButtonText(lastActivityName);
		}
		
		titleBar.setVisibility(View.VISIBLE);
		
		switch (currentType) {
		case EDITOR_RECOMMEND_TYPE:
			
			setTitle("推荐次元");
			
			break;
		case HOT_TYPE:
			
			setTitle("热门次元");
			
			break;

		default:
			break;
		}
	}
	
	// 没有更多数据时只允许下拉刷新
	private void changeListViewMode() {
		// Precondition: followTopicData is non-null; both callers run this only after storing a
		// response.
		if (followTopicData.getNextCursor().equals("0")) {
			pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		}
	}



	private class FollowTopicAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return topics.size();
		}

		public Object getItem(int index) {
			return null;
		}

		@Override
		public long getItemId(int index) {
			return 0;
		}

		@Override
		public View getView(int index, View view, ViewGroup parent) {

			// Reuses the recycled row when the list passes one, otherwise creates one; every row
			// this adapter returns is a TopicListviewItemView, which is why the cast below holds.
			if (view == null) {
				view = new TopicListviewItemView(ExploreHotTopicListActivity.this);
			}

			TopicListviewItemView topicListviewItemView = (TopicListviewItemView) view;
			topicListviewItemView.setTopic(topics.get(index));
			topicListviewItemView.showJoinButton(true);
			
			// The shared listener is set on each bind, so a reused row opens the detail screen for
			// the topic now bound to it.
			topicListviewItemView.setOnSelectTopicListener(onSelectTopicListener);
			
			topicListviewItemView.setMemberCountAndManagerGroupVisibility(View.VISIBLE);
			topicListviewItemView.setTopicDescriptionVisibility(View.VISIBLE);
			
			return view;
		}
	}

	private TopicListviewItemView.OnSelectTopicListener onSelectTopicListener = new TopicListviewItemView.OnSelectTopicListener() {

		@Override
		public void onSelect(LZTopic topic) {
			
			TopicAndNewsPrivacyUtil.delayStartTopicDetailActivity(ExploreHotTopicListActivity.this, topic.getId(), false, "");
		}
	};
	
	private void refresh() {
		switch (currentType) {
		case EDITOR_RECOMMEND_TYPE:
			
			TopicManager.getInstance().getEditorTopics("0", refreshHandle);
			
			break;
		case HOT_TYPE:
			
			TopicManager.getInstance().getRecommendedHotTopics("0", refreshHandle);
			
			break;

		default:
			break;
		}
	}

	private TopicManager.TopicDataCallback refreshHandle = new TopicManager.TopicDataCallback() {

		public void onResponse(TopicData data) {

			if (pullToRefreshListView == null) {
				return;
			}

			// Ends the spinner before checking data, so a null response still stops the refresh
			// but leaves the old rows and pull mode as they were.
			pullToRefreshListView.onRefreshComplete();

			if (data != null) {
				followTopicData = data;
				topics = data.getTopicList();
				followTopicAdapter.notifyDataSetChanged();

				changeListViewMode();
			}
		}

		public void onErrorResponse(ErrorData error) {

			if (pullToRefreshListView == null) {
				return;
			}

			pullToRefreshListView.onRefreshComplete();

			UIHelper.ToastBadMessage(R.string.getinfo_fail);
		}
	};

	private void loadMore() {
		
		switch (currentType) {
		case EDITOR_RECOMMEND_TYPE:
			
			TopicManager.getInstance().getEditorTopics(followTopicData.getNextCursor(), loadMoreHandle);
			
			break;
		case HOT_TYPE:
			
			TopicManager.getInstance().getRecommendedHotTopics(followTopicData.getNextCursor(), loadMoreHandle);
			
			break;

		default:
			break;
		}
		
	}

	private TopicManager.TopicDataCallback loadMoreHandle = new TopicManager.TopicDataCallback() {

		public void onResponse(TopicData data) {

			if (pullToRefreshListView == null) {
				return;
			}

			pullToRefreshListView.onRefreshComplete();

			if (data != null) {
				// Keeps followTopicData as the accumulated result: its cursor advances and the new
				// page is added to it rather than replacing it.
				followTopicData.setNextCursor(data.getNextCursor());
				followTopicData.addTopicList(data.getTopicList());
				followTopicAdapter.notifyDataSetChanged();
				changeListViewMode();
			}
		}

		public void onErrorResponse(ErrorData error) {
			if (pullToRefreshListView == null) {
				return;
			}

			pullToRefreshListView.onRefreshComplete();

			UIHelper.ToastBadMessage(R.string.getinfo_fail);
		}
	};

	@Override
	protected void reLoadAfterMemory() {}

	@Override
	protected void clearMemory() {}

	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refresh();
	}

	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
		loadMore();
	}
}
