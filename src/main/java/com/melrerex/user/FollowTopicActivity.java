/*
 * Lists topics in a pull-to-refresh list: either the topics followed by the user given in the
 * "uid" extra (FOLLOW_TOPIC_TYPE), or those from getCreateByMeTopics, which takes no user id
 * (MY_CREATE_TOPIC_TYPE). A pull down reloads from cursor "0" through refreshHandle, which
 * replaces the data; a pull up requests the stored next cursor through loadMoreHandle, which
 * merges the page in. After each response changeListViewMode allows pull-up only while the next
 * cursor is not "0".
 */
package com.melrerex.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.melrerex.base.data.ErrorData;
import com.melrerex.data.TopicData;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.manager.TopicManager;
import com.melrerex.model.LZTopic;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.topic.CiyuanHotTopicItemView;
import com.melrerex.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

public class FollowTopicActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, TitleBarView.OnTitleBarItemClickListener
{
	public static final int FOLLOW_TOPIC_TYPE = 0;
	public static final int MY_CREATE_TOPIC_TYPE = 1;
	private PullToRefreshListView pullToRefreshListView;
	private ListView followTopicListView;
	private FollowTopicAdapter followTopicAdapter;
	private List<LZTopic> topics = new ArrayList<LZTopic>();
	private TopicData followTopicData;
	private View followTopicView;
	private TitleBarView titleBarView;
	private long userId;
	/**
	 * Stays FOLLOW_TOPIC_TYPE unless the intent carries a "type" extra.
	 */
	private int currentType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		followTopicView = LayoutInflater.from(this).inflate(R.layout.list_topic_view, null);
		setContentView(followTopicView);
		// -1 when no uid was passed; it is still sent to getFollowedTopics as is.
		userId = getIntent().getLongExtra("uid", -1);
		if (getIntent().hasExtra("type"))
		{
			currentType = getIntent().getIntExtra("type", FOLLOW_TOPIC_TYPE);
		}

		init();
	}

	private void init()
	{
		initViews();
		initData();
	}

	private void initData()
	{
		followTopicAdapter = new FollowTopicAdapter();
		followTopicListView.setAdapter(followTopicAdapter);
		// Puts the list into its refreshing state for the first load.
		pullToRefreshListView.setRefreshing();
	}

	private void initViews()
	{
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.follow_topic_listview);
		// Pull-up starts disabled, so loadMore cannot run before a refresh response has set
		// followTopicData.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshListView.setOnRefreshListener(this);
		followTopicListView = pullToRefreshListView.getRefreshableView();
		titleBarView = (TitleBarView) followTopicView.findViewById(R.id.title_bar_view);
		titleBarView.setMode(TitleBarView.MODE_LEFT);
		switch (currentType)
		{
			case FOLLOW_TOPIC_TYPE:
				titleBarView.setTitle("TA入驻的次元");
				break;
			case MY_CREATE_TOPIC_TYPE:
				titleBarView.setTitle("我创建的次元");
				break;
		}

		titleBarView.setOnItemClickListener(this);
		titleBarView.setVisibility(View.VISIBLE);

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
	{
		refresh();
	}

	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView)
	{
		loadMore();
	}

	private void refresh()
	{
		switch (currentType)
		{
			case FOLLOW_TOPIC_TYPE:
				TopicManager.getInstance().getFollowedTopics(userId, "0", TopicData.DEFAULT_PAGE_COUNT, refreshHandle);
				break;
			case MY_CREATE_TOPIC_TYPE:
				TopicManager.getInstance().getCreateByMeTopics("0", TopicData.DEFAULT_PAGE_COUNT, refreshHandle);
				break;
		}
	}

	/**
	 * Used by both list types. The indicator is stopped first, so it clears even when topicData is
	 * null and nothing else changes; otherwise topics is replaced by the new page's list and
	 * topicData is kept for its next cursor.
	 */
	private TopicManager.GetTopicListCallback refreshHandle = new TopicManager.GetTopicListCallback()
	{

		@Override
		public void onResponse(TopicData topicData)
		{
			pullToRefreshListView.onRefreshComplete();
			if (topicData != null)
			{
				followTopicData = topicData;
				topics = topicData.getTopicList();
				followTopicAdapter.notifyDataSetChanged();
				changeListViewMode();
			}
		}

		@Override
		public void onErrorResponse(ErrorData error)
		{
			pullToRefreshListView.onRefreshComplete();
			Toast.makeText(FollowTopicActivity.this, getResources().getString(R.string.getinfo_fail), Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Merges the page and its cursor into followTopicData rather than into topics; the adapter
	 * reads topics, which holds the list taken from the last refresh response.
	 */
	private TopicManager.GetTopicListCallback loadMoreHandle = new TopicManager.GetTopicListCallback()
	{

		@Override
		public void onResponse(TopicData topicData)
		{
			pullToRefreshListView.onRefreshComplete();
			if (topicData != null)
			{
				followTopicData.setNextCursor(topicData.getNextCursor());
				followTopicData.addTopicList(topicData.getTopicList());
				followTopicAdapter.notifyDataSetChanged();
				changeListViewMode();
			}
		}

		@Override
		public void onErrorResponse(ErrorData error)
		{
			pullToRefreshListView.onRefreshComplete();
			Toast.makeText(FollowTopicActivity.this, getResources().getString(R.string.getinfo_fail), Toast.LENGTH_LONG).show();
		}
	};

	private void loadMore()
	{
		switch (currentType)
		{
			case FOLLOW_TOPIC_TYPE:
				TopicManager.getInstance().getFollowedTopics(userId, followTopicData.getNextCursor(), TopicData.DEFAULT_PAGE_COUNT, loadMoreHandle);
				break;
			case MY_CREATE_TOPIC_TYPE:
				TopicManager.getInstance().getCreateByMeTopics(followTopicData.getNextCursor(), TopicData.DEFAULT_PAGE_COUNT, loadMoreHandle);
				break;
		}
		
	}

	/**
	 * A next cursor of "0" marks the last page and switches pull-up off; any other cursor enables
	 * both directions. Expects followTopicData and its cursor to be non-null, which holds once a
	 * refresh response has arrived.
	 */
	private void changeListViewMode()
	{
		if (followTopicData.getNextCursor().equals("0"))
		{
			pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
		else
		{
			pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		}
	}

	/**
	 * Only index 1 is handled; it closes the screen.
	 */
	@Override
	public void onTitleBarItemClick(int index)
	{
		switch (index)
		{
			case 1:
				finish();
				break;
		}
	}

	/**
	 * Reads the activity's topics field on each call, so notifyDataSetChanged after topics is
	 * replaced shows the new list. getItem and getItemId return fixed values, so ListView lookups
	 * of items give null and 0.
	 */
	private class FollowTopicAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return topics.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Rows are recycled; every convertView is a CiyuanHotTopicItemView made here, so the
			// cast below holds.
			if (convertView == null)
			{
				convertView = new CiyuanHotTopicItemView(FollowTopicActivity.this);
			}
			((CiyuanHotTopicItemView) convertView).setTopic(topics.get(position));
			return convertView;
		}

	}
}
