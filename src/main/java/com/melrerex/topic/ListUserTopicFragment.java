/*
 * Shows one user's topics in a pull-to-refresh list, reading the user id from the "userId"
 * fragment argument. onCreateView inflates the layout, wires the list and attaches TopicAdapter,
 * which draws rows straight from the shared topics list. Pulling down asks TopicManager for the
 * first page from cursor "0", and pulling up asks for the page after topicData's cursor. Each
 * request hands over a callback object built with this fragment. updateRefreshMode turns pull-up
 * on or off from the current cursor.
 */
package com.melrerex.topic;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.data.TopicData;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseFragment;
import com.melrerex.manager.TopicManager;
import com.melrerex.model.LZTopic;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ListUserTopicFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {

	/**
	 * Stays 0 when there are no arguments or the "userId" key is absent, and that 0 is then sent
	 * in every request.
	 */
	private long userId;
	private View rootView;
	PullToRefreshListView pullListView;
	private ListView listView;
	TopicAdapter adapter;
	TopicData topicData;
	List<LZTopic> topics = new ArrayList<LZTopic>();
	Context activity;
	/**
	 * Each of these three objects is created once per fragment and holds a reference to it.
	 */
	private TopicListviewItemView.TopicItemListener itemListener = new UserTopicItemListener(this);
	private TopicManager.TopicCallback firstPageCallback = new UserTopicFirstPageCallback(this);
	private TopicManager.TopicCallback nextPageCallback = new UserTopicNextPageCallback(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The adapter builds its row views with this context, so it must be set before any row is
		// drawn.
		activity = getActivity();
		if(getArguments() != null) {
			Bundle bundle = getArguments();
			if(bundle.containsKey("userId")) {
				userId = bundle.getLong("userId");
			}
		}
		// With a null parent the root element's layout_* attributes are not applied.
		rootView = inflater.inflate(R.layout.list_user_topic_fragment_view,null);
		initView();
		return rootView;	
	}
	
	private void initView() {
		initListView();
		initAdapter();
	}
	
	private void initListView() {
		pullListView = (PullToRefreshListView) rootView.findViewById(R.id.topic_listview);
		// Only pull-down is allowed at first, because pull-up needs a cursor in topicData.
		pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullListView.setOnRefreshListener(ListUserTopicFragment.this);
		listView = (ListView) pullListView.getRefreshableView();
	}
	
	private void initAdapter() {
		adapter = new TopicAdapter();
		listView.setAdapter(adapter);
		// Called after the adapter is attached so the list is ready when the refresh state is
		// shown.
		pullListView.setRefreshing();	
	}

	@Override
	public void clearVisibleItems(boolean isRefreshing) {
		
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		requestFirstPage();
	}

	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
		requestNextPage();
	}
	
	private void requestFirstPage() {
		TopicManager.getInstance().getUserTopics(userId, "0",
				TopicData.DEFAULT_PAGE_COUNT, firstPageCallback);
	}

	private void requestNextPage() {
		// topicData must be non-null here; pull-up only becomes possible through
		// updateRefreshMode, which already dereferences topicData.
		TopicManager.getInstance().getUserTopics(userId, topicData.getNextCursor(),
				TopicData.DEFAULT_PAGE_COUNT, nextPageCallback);
	}
	
	// 游标为 "0" 表示没有更多数据，只保留下拉刷新
	final void updateRefreshMode() {
		// For example, a cursor of "0" leaves PULL_FROM_START, while "20" switches to BOTH so the
		// next pull-up can load more.
		if(topicData.getNextCursor().equals("0")) {
			pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}else {
			pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		}
	}
	
	public void refreshData() {
		
	}
	
	class TopicAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return topics.size();
		}
		@Override
		public Object getItem(int position) {
			// Callers get no item or id from here; rows are read from topics by position.
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TopicListviewItemView itemView = null;
			if(convertView == null) {
				itemView = new TopicListviewItemView(activity);
			}else {
				// Every row has this one view type, so a recycled view can always be cast back.
				itemView = (TopicListviewItemView)convertView;
			}
			itemView.setTopic(topics.get(position));
			itemView.setTopicItemListener(itemListener);
			// This screen hides the arrow and shows the member-count and description areas of each
			// row.
			itemView.setArrowVisibility(View.INVISIBLE);
			itemView.setMemberCountAndManagerGroupVisibility(View.VISIBLE);
			itemView.setTopicDescriptionVisibility(View.VISIBLE);
			return itemView;
		}
	}

}
