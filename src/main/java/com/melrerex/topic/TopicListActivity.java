/*
 * Shows a pull-to-refresh list of topics: either the hottest topics or those followed by a user,
 * chosen by the launching intent's type extra. onCreate reads type and uid, then initView builds
 * the title bar and list, and initData attaches the adapter and starts the first load. Refresh and
 * load-more both go through loadTopicData to TopicManager with a cursor. Refresh sends "0" and
 * replaces topicData, while load-more sends the saved next cursor and appends to it. After each
 * non-null response, changeListViewMode turns pull-up on or off depending on whether the returned
 * cursor is "0".
 */
package com.melrerex.topic;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.base.data.ErrorData;
import com.melrerex.data.TopicData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.logger.Logger;
import com.melrerex.manager.TopicManager;
import com.melrerex.model.LZTopic;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.util.DateUtil;
import com.melrerex.view.TitleBarView;

import java.util.List;

public class TopicListActivity extends BaseActivity implements TitleBarView.OnTitleBarItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	private PullToRefreshListView pullToRefreshListView;
	private ListView topicListView;
	private TopicAdapter topicAdapter;

	private List<LZTopic> topicList;
	private TopicData topicData;

	private TitleBarView titleBarView;

	private int type;
	private long uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() != null) {
			// A missing type falls back to the hottest list; uid is only sent for the followed
			// list and falls back to the saved "uid" preference, then to -1.
			type = getIntent().getIntExtra("type", LZTopic.TopicType.HOTTEST.type);
			uid = getIntent().getLongExtra("uid", AppSettings.loadLongPreferenceByKey("uid", -1));
		}
		setContentView(R.layout.topic_list_view);
		// initView must run before initData, because initData uses the list views that initView
		// looks up, and initView needs type already read to pick the title.
		initView();
		initData();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		titleBarView = (TitleBarView) findViewById(R.id.title_bar_view);
		titleBarView.setMode(TitleBarView.MODE_LEFT);
		// Type values other than hottest and followed leave the title unset.
		if (type == LZTopic.TopicType.HOTTEST.type) {
			titleBarView.setTitle(getResources().getString(R.string.hot_event));
		} else if (type == LZTopic.TopicType.FOLLOW.type) {
			titleBarView.setTitle(getResources().getString(R.string.event));
		}
		titleBarView.setOnItemClickListener(this);

		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.topic_listview);
		// Starts with pull-down only; pull-up is enabled once a response carries a cursor other
		// than "0".
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshListView.setOnRefreshListener(this);
		// The default of 0 means no refresh time has been stored yet, so updateRefreshTime leaves
		// the label alone.
		long lastUpdateTime = AppSettings.loadLongPreferenceByKey("topic_list", 0);
		updateRefreshTime(lastUpdateTime);
		topicListView = pullToRefreshListView.getRefreshableView();
	}

	/**
	 * Takes a timestamp in seconds (refreshCallback passes currentTimeMillis()/1000), shows it as
	 * yyyy-MM-dd HH:mm on the pull-down header and stores it under "topic_list" for the next
	 * launch; values of 0 or less are ignored.
	 */
	private void updateRefreshTime(long lastUpdateTime) {
		if (lastUpdateTime > 0) {
			pullToRefreshListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(DateUtil.timestampToStr(lastUpdateTime, "yyyy-MM-dd HH:mm"));
			AppSettings.saveLongPreferenceByKey("topic_list", lastUpdateTime);
		}
	}

	private void initData() {
		topicAdapter = new TopicAdapter();
		topicListView.setAdapter(topicAdapter);
		// Puts the list into its refreshing state while refresh() fetches the first page.
		pullToRefreshListView.setRefreshing();
		refresh();
	}

	private void refresh() {
		// Cursor "0" asks for the first page.
		loadTopicData(String.valueOf(0), refreshCallback);
	}

	private void loadMore() {
		// Uses the cursor from the last response; pull-up is off until a response has set
		// topicData, so topicData is filled by then.
		loadTopicData(topicData.getNextCursor(), loadMoreCallback);
	}

	/**
	 * Both lists use TopicData.DEFAULT_PAGE_COUNT as the page size; a type matching neither branch
	 * sends no request and the callback never fires.
	 */
	private void loadTopicData(String nextCursor, TopicManager.GetTopicListCallback callback) {
		if (type == LZTopic.TopicType.HOTTEST.type) {
			TopicManager.getInstance().getHottestTopics(nextCursor, TopicData.DEFAULT_PAGE_COUNT, callback);
		} else if (type == LZTopic.TopicType.FOLLOW.type) {
			TopicManager.getInstance().getFollowedTopics(uid, nextCursor, TopicData.DEFAULT_PAGE_COUNT, callback);
		}
	}

	/**
	 * Replaces topicData and the adapter's topicList with the first page and stamps the refresh
	 * time; a null response only stops the spinner.
	 */
	private TopicManager.GetTopicListCallback refreshCallback = new TopicManager.GetTopicListCallback() {

		@Override
		public void onResponse(TopicData topicData) {
			// The spinner is stopped first, so it ends on success, null data and error alike.
			pullToRefreshListView.onRefreshComplete();
			if (topicData != null) {
				TopicListActivity.this.topicData = topicData;
				topicList = TopicListActivity.this.topicData.getTopicList();
				topicAdapter.notifyDataSetChanged();
				updateRefreshTime(System.currentTimeMillis() / 1000);
				changeListViewMode();
			}
		}

		@Override
		public void onErrorResponse(ErrorData error) {
			pullToRefreshListView.onRefreshComplete();
			Logger.getInstance().error(error);
		}
	};

	/**
	 * Keeps the existing topicData, advancing its cursor and appending the new page; a null
	 * response only stops the spinner.
	 */
	private TopicManager.GetTopicListCallback loadMoreCallback = new TopicManager.GetTopicListCallback() {

		@Override
		public void onResponse(TopicData topicData) {
			pullToRefreshListView.onRefreshComplete();
			if (topicData != null) {
				TopicListActivity.this.topicData.setNextCursor(topicData.getNextCursor());
				TopicListActivity.this.topicData.addTopicList(topicData.getTopicList());
				topicAdapter.notifyDataSetChanged();
				changeListViewMode();
			}
		}

		@Override
		public void onErrorResponse(ErrorData error) {
			pullToRefreshListView.onRefreshComplete();
			Logger.getInstance().error(error);
		}
	};

	/**
	 * A next cursor of "0" means there are no further pages, so pull-up is turned off; any other
	 * cursor allows both directions. Example: a response with cursor "40" sets BOTH, and a later
	 * response with "0" goes back to PULL_FROM_START.
	 */
	private void changeListViewMode() {
		if (topicData.getNextCursor().equals("0")) {
			pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refresh();
	}

	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
		loadMore();
	}

	@Override
	public void onTitleBarItemClick(int itemIndex) {
		// Only item index 1 is handled, and it closes the screen; other indices are ignored.
		switch (itemIndex) {
		case 1:
			finish();
			break;
		}
	}

	class TopicAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Reports zero rows until the first successful refresh sets topicList.
			return topicList == null ? 0 : topicList.size();
		}

		@Override
		public Object getItem(int position) {
			return topicList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are the topic ids.
			return topicList.get(position).getId();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Each recycled row gets one TopicItemView, kept in a ViewHolder tag, so reused rows
			// skip construction.
			if (convertView == null) {
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.topicItemView = new TopicItemView(TopicListActivity.this);
				convertView = viewHolder.topicItemView;
				convertView.setTag(viewHolder);
			}
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			// The callback captures this row's position and writes the new follow state back onto
			// that topic in topicList.
			viewHolder.topicItemView.setUpData(topicList.get(position), new TopicItemView.FollowCallback() {

				@Override
				public void followed(boolean isAdd) {
					topicList.get(position).setFollowed(isAdd);
				}
			});
			// The follow control is shown on every row of this list.
			viewHolder.topicItemView.setFollowVisibility(View.VISIBLE);
			return convertView;
		}
	}

	class ViewHolder {
		TopicItemView topicItemView;
	}
}
