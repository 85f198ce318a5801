/*
 * Lists the topics a user follows, taking the user id from the fragment's "userId" argument and
 * paging through TopicManager.getFollowedTopics. initData calls setRefreshing, and refresh()
 * itself is reached only through onPullDownToRefresh. A refresh asks for the first page with
 * cursor "0" and replaces topics and followTopicData. Loading more asks for the page at
 * followTopicData's next cursor and appends it into followTopicData. After each successful
 * response, changeListViewMode enables pull-up only while the cursor is not "0", so loadMore
 * cannot run before a refresh has set followTopicData.
 */
package com.melrerex.base.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.model.LZTopic;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.TopicData;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.base.fragment.BaseFragment;
import com.melrerex.base.interfaces.BaseResponseCallBack;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.base.utils.TopicAndNewsPrivacyUtil;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.view.TitleBarView;
import com.melrerex.erciyuan.News.manager.TopicManager;
import com.melrerex.erciyuan.News.view.TopicListviewItemView;
import com.melrerex.erciyuan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 列出用户关注的帖子
 */
public class ListUserTopicFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {

	//UI
	private ListView followTopicListView;
	private PullToRefreshListView pullToRefreshListView;
	private FollowTopicAdapter followTopicAdapter;
	private Context context;
	private View userTopicView;
	private TitleBarView titleBarView;
	private TopicData followTopicData;
	/**
	 * Stays 0 when the argument is missing, and is passed unchanged to every request.
	 */
	private long userId;
	//data
	private List<LZTopic> topics = new ArrayList<LZTopic>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		context = getActivity();
		if (null != getArguments()) {
			Bundle args = getArguments();
			if (args.containsKey("userId")) {
				userId = args.getLong("userId");
			}
		}
		userTopicView = inflater.inflate(R.layout.list_user_topic_fragment_view, null);
		init();
		
		return userTopicView;
	}
	
	
	
	@Override
	public void clearMemory(boolean clearImageMemory) {
		
	}

	@Override
	public void releaseMemoryOnPause() {
		
	}

	@Override
	public void reloadMemoryOnResume() {
		
	}
	
	private void init() {
		initViews();
		initData();
	}
	
	private void initViews() {
		pullToRefreshListView = (PullToRefreshListView)userTopicView.findViewById(R.id.topic_listview);
		// Starts with pull-down only, because no next cursor exists yet for loading more.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshListView.setOnRefreshListener(this);
		followTopicListView = pullToRefreshListView.getRefreshableView();
	}
	
	private void initData() {
		followTopicAdapter = new FollowTopicAdapter();
		followTopicListView.setAdapter(followTopicAdapter);
		// Triggers the pull-down refresh path, which issues the first request.
		pullToRefreshListView.setRefreshing();
	}
	
	private class FollowTopicAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return topics.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A new row view is created only when no convertView is offered; otherwise the
				// recycled view is rebound.
				convertView = new TopicListviewItemView(context);
			}
			TopicListviewItemView topicListviewItemView = (TopicListviewItemView)convertView;
			topicListviewItemView.setTopic(topics.get(position));
			// The listener and the display flags are set again on every bind, so a recycled row
			// never keeps settings from its previous topic.
			topicListviewItemView.setOnSelectTopicListener(onSelectTopicListener);
			topicListviewItemView.showJoinButton(true);
			topicListviewItemView.setMemberCountAndManagerGroupVisibility(View.VISIBLE);
			topicListviewItemView.setTopicDescriptionVisibility(View.VISIBLE);
			return convertView;
		}
	}
	
	private TopicListviewItemView.OnSelectTopicListener onSelectTopicListener = new TopicListviewItemView.OnSelectTopicListener() {

		@Override
		public void onSelect(LZTopic topic) {
			// Opens the detail screen for the selected topic's id through the privacy helper.
			TopicAndNewsPrivacyUtil.delayStartTopicDetailActivity(context, topic.getId(), false, "");
		}
	};

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refresh();
	}

	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
		loadMore();
	}
	
	private void refresh() {
		// Cursor "0" requests the first page of TopicData.DEFAULT_PAGE_COUNT topics.
		TopicManager.getInstance().getFollowedTopics(userId, "0", TopicData.DEFAULT_PAGE_COUNT, refreshHandle);
	}
	
	private void loadMore() {
		// Needs followTopicData from an earlier successful refresh; the list mode allows pulling
		// up only after one.
		TopicManager.getInstance().getFollowedTopics(userId, followTopicData.getNextCursor(), TopicData.DEFAULT_PAGE_COUNT, loadMoreHandle);
	}
	
	private BaseResponseCallBack<TopicData> refreshHandle = new BaseResponseCallBack<TopicData>(getCallbackPool()) {
		
		@Override
		public void onResponse(TopicData data) {
			if (pullToRefreshListView == null) return;
			pullToRefreshListView.onRefreshComplete();
			if (null != data) {
				followTopicData = data;
				// Replaces the topics list rather than merging into it, so a refresh discards any
				// pages loaded earlier.
				topics = data.getTopicList();
				followTopicAdapter.notifyDataSetChanged();
				changeListViewMode();
			}
		}
		
		@Override
		public void onErrorResponse(ErrorData errorData) {
			if (pullToRefreshListView == null) return;
			pullToRefreshListView.onRefreshComplete();
			// Only the first error in errorData is mapped to tip text.
			UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(errorData.getErrors().get(0)));
		}
	};
	
	private BaseResponseCallBack<TopicData> loadMoreHandle = new BaseResponseCallBack<TopicData>(getCallbackPool()) {
		
		@Override
		public void onResponse(TopicData data) {
			if (pullToRefreshListView == null) return;
			pullToRefreshListView.onRefreshComplete();
			if (null != data) {
				// Stores the new cursor before changeListViewMode reads it, and appends the page
				// to followTopicData instead of reassigning topics.
				followTopicData.setNextCursor(data.getNextCursor());
				followTopicData.addTopicList(data.getTopicList());
				followTopicAdapter.notifyDataSetChanged();
				changeListViewMode();
			}
		}
		
		@Override
		public void onErrorResponse(ErrorData errorData) {
			if (pullToRefreshListView == null) return;
			pullToRefreshListView.onRefreshComplete();
			UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(errorData.getErrors().get(0)));
		}
	};
	
	/**
	 * 根据是否可以加载更多来调整listview的模式
	 */
	private void changeListViewMode() {
		// A next cursor of "0" marks the last page. For example, a response whose cursor is "0"
		// turns off pull-up, while any other cursor enables BOTH, so pulling up calls loadMore.
		if (followTopicData.getNextCursor().equals("0")) {
			pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		}
	}
}
