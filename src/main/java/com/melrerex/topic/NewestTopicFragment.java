/*
 * Shows the newest topics in a pull-to-refresh list that can load from either end. It first shows
 * any cached topics from TopicManager and immediately refreshes from cursor "0". Pulling up
 * appends the next page using the saved cursor. Every finished request turns the pull-up direction
 * off once the cursor is "0". A broadcast receiver keeps each topic's followed flag in step with
 * follow changes made elsewhere. The last refresh time is stored in preferences so the label
 * survives restarts.
 */
package com.melrerex.topic;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.base.data.ErrorData;
import com.melrerex.data.TopicData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseFragment;
import com.melrerex.erciyuan.base.TopicFocusChangedReceiver;
import com.melrerex.logger.Logger;
import com.melrerex.manager.TopicManager;
import com.melrerex.model.LZTopic;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.util.DateUtil;

import java.util.List;

public class NewestTopicFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>
{
	
	private PullToRefreshListView pullToRefreshListView;
	private ListView topicListView;
	private TopicData topicData;
	private List<LZTopic> topicList;

	private TopicAdapter topicAdapter;
	private View newestTopicView;
	private TopicFocusChangedReceiver topicFocusChangedReceiver;

	/**
	 * Replaces topicData and topicList with the first page, then records the current time in
	 * seconds as the last refresh.
	 */
	private TopicManager.GetTopicListCallback refreshCallback = new TopicManager.GetTopicListCallback() {
		@Override
		public void onResponse (TopicData topicData)
		{
			pullToRefreshListView.onRefreshComplete();
			if (topicData != null) {
				NewestTopicFragment.this.topicData = topicData;
				topicList = topicData.getTopicList();
				topicAdapter.notifyDataSetChanged();
				updateRefreshTime(System.currentTimeMillis() / 1000);
				changeListViewMode();
			}
		}

		@Override
		public void onErrorResponse (ErrorData errorData)
		{
			pullToRefreshListView.onRefreshComplete();
			Logger.getInstance().error(errorData);
		}
	};

	/**
	 * Keeps the existing topicData and only moves its cursor forward and appends the new page. The
	 * refresh time is left as it was.
	 */
	private TopicManager.GetTopicListCallback loadMoreCallback = new TopicManager.GetTopicListCallback() {
		@Override
		public void onResponse (TopicData topicData)
		{
			pullToRefreshListView.onRefreshComplete();
			if (topicData != null) {
				NewestTopicFragment.this.topicData.setNextCursor(topicData.getNextCursor());
				NewestTopicFragment.this.topicData.addTopicList(topicData.getTopicList());
				topicAdapter.notifyDataSetChanged();
				changeListViewMode();
			}
		}

		@Override
		public void onErrorResponse (ErrorData errorData)
		{
			pullToRefreshListView.onRefreshComplete();
			Logger.getInstance().error(errorData);
		}
	};
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		newestTopicView = inflater.inflate(R.layout.newest_topic_view, null);
		initView();
		initData();
		// Guarded so the receiver is registered only once, even if the view is created again;
		// onDestroy unregisters it.
		if (topicFocusChangedReceiver == null) {
			registerFocusReceiver();
		}
		return newestTopicView;
	}
	
	@Override
	public void onDestroy ()
	{
		super.onDestroy();
		
		if (topicFocusChangedReceiver != null) {
			getActivity().unregisterReceiver(topicFocusChangedReceiver);
		}
	}
	
	private void initView ()
	{
		pullToRefreshListView = (PullToRefreshListView) newestTopicView.findViewById(R.id.topic_listview);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshListView.setOnRefreshListener(this);
		// A stored value of 0 means no refresh has been saved, and updateRefreshTime then leaves
		// the label alone.
		long lastUpdateTime = AppSettings.loadLongPreferenceByKey("newest_topic", 0l);
		updateRefreshTime(lastUpdateTime);
		topicListView = pullToRefreshListView.getRefreshableView();
	}
	
	/** 注册观注改变广播接收 **/
	private void registerFocusReceiver ()
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("topic_focus_change");
		topicFocusChangedReceiver = new TopicFocusChangedReceiver(new TopicFocusChangedReceiver.TopicFoucsChangedCallback()
		{
			
			@Override
			public void focusChanged (Intent intent)
			{
				LZTopic changedTopic = (LZTopic) intent.getSerializableExtra("topic");
				// A broadcast that arrives before any list is loaded, or that carries no topic, is
				// ignored.
				if (topicList == null || changedTopic == null) {
					return;
				}
				boolean isFollowed = changedTopic.isFollowed();
				// Only the first topic with a matching id is updated; the views are redrawn and
				// the loop stops there.
				for (int i = 0; i < topicList.size(); i++) {
					if (topicList.get(i).getId() == changedTopic.getId()) {
						topicList.get(i).setFollowed(isFollowed);
						topicListView.invalidateViews();
						return;
					}
				}
			}
		});
		getActivity().registerReceiver(topicFocusChangedReceiver, intentFilter);
	}
	
	private void updateRefreshTime (long lastUpdateTime)
	{
		// Times are in seconds, as shown by refreshCallback dividing milliseconds by 1000. A
		// positive value both updates the pull-down label in "yyyy-MM-dd HH:mm" form and saves it
		// under "newest_topic".
		if (lastUpdateTime > 0) {
			pullToRefreshListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(DateUtil.timestampToStr(lastUpdateTime, "yyyy-MM-dd HH:mm"));
			AppSettings.saveLongPreferenceByKey("newest_topic", lastUpdateTime);
		}
	}
	
	private void initData ()
	{
		TopicData localStorageTopics = TopicManager.getInstance().getLatestTopics();
		if (localStorageTopics != null) {
			topicData = localStorageTopics;
			topicList = topicData.getTopicList();
		}
		topicAdapter = new TopicAdapter();
		topicListView.setAdapter(topicAdapter);
		// Shows the refreshing indicator while the first network refresh runs, with any cached
		// topics already on screen.
		pullToRefreshListView.setRefreshing();
		refresh();
	}
	
	private void refresh ()
	{
		TopicManager.getInstance().getLatestTopics(String.valueOf(0), TopicData.DEFAULT_PAGE_COUNT, refreshCallback);
	}
	
	private void loadMore ()
	{
		// If nothing is cached and no refresh has finished yet, there is no cursor, so a pull-up
		// does a full refresh instead.
		if (topicData == null) {
			refresh();
			return;
		}
		TopicManager.getInstance().getLatestTopics(topicData.getNextCursor(), TopicData.DEFAULT_PAGE_COUNT, loadMoreCallback);
	}
	
	private void changeListViewMode ()
	{
		// pull down only for the last page
		if (topicData.getNextCursor().equals("0")) {
			pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		}
	}

	@Override
	public void onPullDownToRefresh (PullToRefreshBase<ListView> refreshView)
	{
		refresh();
	}

	@Override
	public void onPullUpToLoadMore (PullToRefreshBase<ListView> refreshView)
	{
		loadMore();
	}

	/**
	 * Row 0 always uses the header view with its follow button hidden. Every other row uses the
	 * item view with its follow button shown. The two view types keep recycled views matched to
	 * their kind.
	 */
	class TopicAdapter extends BaseAdapter
	{
		@Override
		public int getItemViewType (int position)
		{
			return position == 0 ? TopicFragment.ItemType.HEADER.type : TopicFragment.ItemType.ITEM.type;
		}

		@Override
		public int getViewTypeCount ()
		{
			return 2;
		}

		@Override
		public int getCount ()
		{
			return topicList == null ? 0 : topicList.size();
		}

		@Override
		public Object getItem (int position)
		{
			return topicList.get(position);
		}

		@Override
		public long getItemId (int position)
		{
			return topicList.get(position).getId();
		}

		@Override
		public View getView (final int position, View convertView, ViewGroup parent)
		{
			int type = getItemViewType(position);
			ViewHolder holder = null;
			// A new view stores its holder in the tag; a recycled view of the same type reuses the
			// holder already there.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = createViewWithItemType(type);
				if (type == TopicFragment.ItemType.HEADER.type) {
					holder.topicFirstItemView = (TopicFirstItemView) convertView;
				} else if (type == TopicFragment.ItemType.ITEM.type) {
					holder.topicItemView = (TopicItemView) convertView;
				}
				convertView.setTag(holder);
			}
			holder = (ViewHolder) convertView.getTag();
			if (type == TopicFragment.ItemType.HEADER.type) {
				holder.topicFirstItemView.setUpData(topicList.get(position));
				holder.topicFirstItemView.setFollowVisibility(View.GONE);
			} else if (type == TopicFragment.ItemType.ITEM.type) {
				holder.topicItemView.setUpData(topicList.get(position), new TopicItemView.FollowCallback()
				{
					
					@Override
					public void followed (boolean isFollowed)
					{
						// A follow tap is written back into the list so the row keeps its state
						// when it is rebound.
						topicList.get(position).setFollowed(isFollowed);
					}
				});
				holder.topicItemView.setFollowVisibility(View.VISIBLE);
			}
			return convertView;
		}
		
		private View createViewWithItemType (int type)
		{
			if (type == TopicFragment.ItemType.HEADER.type) {
				return new TopicFirstItemView(getActivity());
			} else if (type == TopicFragment.ItemType.ITEM.type) {
				return new TopicItemView(getActivity());
			}
			return null;
		}
	}
	
	/**
	 * Holds whichever of the two row views a recycled view contains; only the field for that view
	 * type is set.
	 */
	class ViewHolder
	{
		TopicFirstItemView topicFirstItemView;
		TopicItemView topicItemView;
	}
	
}
