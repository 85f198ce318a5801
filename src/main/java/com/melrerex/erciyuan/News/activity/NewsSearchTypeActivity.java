/*
 * Shows one category of search results (topics, users or posts, chosen by the "type" extra) in a
 * pull-to-refresh list, with a search bar for new queries. onCreate reads the type, query and
 * result count, then setupListAndSearch sets the title, header and search bar, and setupAdapter
 * binds the matching adapter and puts the list into refreshing state. First pages come from
 * searchFirstPage, reached from pull-down refresh or a search-bar query; their callbacks replace
 * the stored data object and list, then updatePullMode enables pull-up while the next cursor is
 * not "0". Load-more callbacks append to the stored data object, so a first page must have arrived
 * before loadMore runs. clearMemory nulls listView, and every callback returns early when it is
 * null.
 */
package com.melrerex.erciyuan.News.activity;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.base.activity.BaseActivity;
import com.melrerex.model.LZNews;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.NewsData;
import com.melrerex.data.TopicData;
import com.melrerex.data.UserData;
import com.melrerex.base.exceptionHandler.Logger;
import com.melrerex.base.interfaces.BaseResponseCallBack;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.base.utils.NewsOperateUtil;
import com.melrerex.base.utils.StringUtil;
import com.melrerex.base.utils.ThumbnailUtil;
import com.melrerex.base.utils.TopicAndNewsPrivacyUtil;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.view.ClearMemoryObject;
import com.melrerex.base.view.SearchView;
import com.melrerex.base.view.SectionHeadView;
import com.melrerex.base.view.SingleMyGroupItemView;
import com.melrerex.erciyuan.News.manager.NewsManager;
import com.melrerex.erciyuan.News.manager.TopicManager;
import com.melrerex.erciyuan.News.view.TopicListviewItemView;
import com.melrerex.erciyuan.News.view.UserItemView;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.User.manager.UserManager;

import java.util.ArrayList;
import java.util.List;

public class NewsSearchTypeActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>
{
	private PullToRefreshListView listView;
	private ListView recyclerListView;
	private SearchView searchView;

	private SectionHeadView headView;

	private int searchType = 0; // 0:次元；1：用户，2：帖子

	/**
	 * Starts empty, is replaced by the "query" extra, and later by each keyword submitted in the
	 * search bar; both first-page and load-more requests send it.
	 */
	private String query = "";
	/**
	 * Only used to build the header text; it is not updated when a new query returns results.
	 */
	private int searchCount;
	private List<LZUser> userList = new ArrayList<LZUser>();
	/**
	 * Set by the first-page user callback and read for its next cursor by hasMore and loadMore, so
	 * it must be non-null before either runs; the same holds for newsData and topicData.
	 */
	private UserData userData;
	private List<LZNews> newsList = new ArrayList<LZNews>();
	private NewsData newsData;

	private List<LZTopic> topicList = new ArrayList<LZTopic>();
	private TopicData topicData;

	private UserAdapter userAdapter;
	private NewsAdapter2 newsAdapter;
	private TopicAdapter topicAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_type_view);

		if (getIntent().hasExtra("type"))
		{
			searchType = getIntent().getIntExtra("type", 0);
		}
		if(getIntent().hasExtra("query"))
		{
			query = getIntent().getStringExtra("query");
		}
		searchCount = getIntent().getIntExtra("searchCount", 0);
		headView = (SectionHeadView) findViewById(R.id.section_header);
		setupViews();
	}

	private void setupViews()
	{

		setupListAndSearch();
		setupAdapter();

	}

	private void setupListAndSearch()
	{
		listView = (PullToRefreshListView) findViewById(R.id.topic_listview);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(this);
		recyclerListView = listView.getRefreshableView();

		SpannableStringBuilder resultStrBuilder = null;

		switch (searchType)
		{
		case 0:
			setTitle("更多的次元");
			// The count is appended to the label, so searchCount 12 yields the label followed by
			// "12".
			resultStrBuilder = StringUtil.getSearchResultSpannableStringBuilder(this, "次元搜索结果" + String.valueOf(searchCount), 6);
			break;
		case 1:
			setTitle("更多的用户");
			resultStrBuilder = StringUtil.getSearchResultSpannableStringBuilder(this, "用户搜索结果" + String.valueOf(searchCount), 6);
			break;
		case 2:
			setTitle("更多的帖子");
			resultStrBuilder = StringUtil.getSearchResultSpannableStringBuilder(this, "帖子搜索结果" + String.valueOf(searchCount), 6);
			break;
		}

		headView.setHeadIndex(resultStrBuilder);

		titleBar.setLeftButtonDrawable(R.drawable.cy_title_bar_back);

		searchView = (SearchView) findViewById(R.id.search_bar_view);
		searchView.setHintText("输入关键词搜索次元、用户和帖子");
		searchView.inSearchState();
		searchView.setSearchKeyEditText(query);
		searchView.setNeedCancleChange(5);
		// 设置回退按钮
		searchView.setBackImageviewVisibility(View.VISIBLE);
		searchView.setBackImageviewOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		searchView.setOnSearchListener(new SearchView.OnSearchListener()
		{
			@Override
			public void startSearch()
			{
				
			}
			@Override 
			public void doSearch(String keyword){
				query = keyword;
				searchFirstPage();
			}
			@Override
			public void stopSearch()
			{
			}
		});

		// Returning false lets the list still handle the touch for scrolling and clicks; the
		// keyboard is hidden on every touch event.
		recyclerListView.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				hideKeyboard();
				return false;
			}
		});

	}

	/**
	 * Only the adapter for the current searchType is created, so callbacks for other types would
	 * find their adapter null.
	 */
	private void setupAdapter()
	{
		switch (searchType)
		{
		case 0:
			topicAdapter = new TopicAdapter();
			recyclerListView.setAdapter(topicAdapter);
			break;
		case 1:
			userAdapter = new UserAdapter();
			recyclerListView.setAdapter(userAdapter);
			break;
		case 2:
			newsAdapter = new NewsAdapter2();
			recyclerListView.setAdapter(newsAdapter);
			break;
		}

		// Puts the list into refreshing state right after the adapter is bound so the first page
		// is shown as loading.
		listView.setRefreshing();

	}

	/**
	 * A next cursor of "0" marks the last page; any other value means more results exist. For a
	 * searchType outside 0 to 2, no branch runs and the result stays true.
	 */
	private boolean hasMore()
	{
		boolean hasMore = true;
		switch (searchType)
		{
		case 0:
			if (topicData.getNextCursor().equals("0"))
			{
				hasMore = false;
			} else
			{
				hasMore = true;
			}
			break;
		case 1:
			if (userData.getNextCursor().equals("0"))
			{
				hasMore = false;
			} else
			{
				hasMore = true;
			}
			break;
		case 2:
			if (newsData.getNextCursor().equals("0"))
			{
				hasMore = false;
			} else
			{
				hasMore = true;
			}
			break;
		}

		return hasMore;
	}

	/**
	 * Mode BOTH adds pull-up to load more; when the cursor is "0" only pull-down remains, so
	 * loadMore cannot be triggered past the last page.
	 */
	private void updatePullMode()
	{
		if (hasMore())
		{
			listView.setMode(PullToRefreshBase.Mode.BOTH);
		} else
		{
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}

	@Override
	protected void clearMemory()
	{
		releaseViews();
		clearData();
	}

	/**
	 * Child rows implementing ClearMemoryObject release their own resources; nulling listView
	 * makes late network callbacks return without touching views. recyclerListView is nulled only
	 * when it had children.
	 */
	private void releaseViews()
	{
		if (recyclerListView != null && recyclerListView.getChildCount() > 0)
		{
			recyclerListView.clearFocus();
			for (int i = 0; i < recyclerListView.getChildCount(); i++)
			{
				View v = recyclerListView.getChildAt(i);
				if (v instanceof ClearMemoryObject)
				{
					((ClearMemoryObject) v).clearMemory(true);
				}
			}
			recyclerListView = null;

		}

		if (listView != null)
		{
			listView.releaseViews();
			listView = null;
		}

		searchView = null;
	}

	/**
	 * Lists are cleared in place, so an adapter still attached would report zero rows rather than
	 * reading stale items.
	 */
	private void clearData()
	{

		newsData = null;
		userData = null;

		topicData = null;

		if (userList != null)
		{
			userList.clear();
		}
		if (newsList != null)
		{
			newsList.clear();
		}
		if (topicList != null)
		{
			topicList.clear();
		}
	}

	@Override
	protected void reLoadAfterMemory()
	{
		onCreate(null);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
	{
		searchFirstPage();
	}

	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView)
	{
		loadMore();
	}

	// 隐藏软键盘
	private void hideKeyboard()
	{
		// Uses the search bar's window token; flag 0 requests the hide with no extra conditions.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
	}

	/**
	 * Cursor "0" asks for the first page, and the non-"More" callbacks replace the existing
	 * results instead of appending.
	 */
	private void searchFirstPage()
	{
		switch (searchType)
		{
		case 0:
			TopicManager.getInstance().searchTopics(query, "0", topicCallback);
			break;
		case 1:
			UserManager.getInstance().searchUsers(query, "0", userCallback);
			break;
		case 2:
			NewsManager.getInstance().searchPosts(query, "0", newsCallback);
			break;
		}
	}

	/**
	 * Sends the cursor stored from the last response, and the "More" callbacks append the returned
	 * page to the stored data object.
	 */
	private void loadMore()
	{
		switch (searchType)
		{
		case 0:
			TopicManager.getInstance().searchTopics(query, topicData.getNextCursor(), topicMoreCallback);
			break;
		case 1:
			UserManager.getInstance().searchUsers(query, userData.getNextCursor(), userMoreCallback);
			break;
		case 2:
			NewsManager.getInstance().searchPosts(query, newsData.getNextCursor(), newsMoreCallback);
			break;
		}
	}

	/**
	 * getItem returns null and getItemId 0, so rows are bound by position straight from userList;
	 * because the field is read on each call, reassigning it in a callback and notifying refreshes
	 * the display.
	 */
	private class UserAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return userList.size();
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
			if (convertView == null)
			{
				// A row is created only when no recycled view is supplied; reused rows are rebound
				// below with the user at this position.
				convertView = new UserItemView(NewsSearchTypeActivity.this, true);
			}
			UserItemView userView = (UserItemView) convertView;
			userView.setUser(userList.get(position), null);
			userView.setChatToImageViewVisibilityAndCheckIsMe(View.VISIBLE);
			return convertView;
		}
	}

	/**
	 * Unlike the other two adapters, getCount tolerates a null newsList and returns 0.
	 */
	class NewsAdapter2 extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return newsList == null ? 0 : newsList.size();
		}

		@Override
		public Object getItem(int arg0)
		{
			return null;
		}

		@Override
		public long getItemId(int arg0)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{

			if (convertView == null)
			{
				convertView = new SingleMyGroupItemView(NewsSearchTypeActivity.this);
			}
			SingleMyGroupItemView cynv = (SingleMyGroupItemView) convertView;
			cynv.setNews(newsList.get(position), false, null);
			return convertView;
		}
	}

	private class TopicAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return topicList.size();
		}

		@Override
		public Object getItem(int arg0)
		{
			return null;
		}

		@Override
		public long getItemId(int arg0)
		{
			return 0;
		}

		/**
		 * Every row gets the same listener, which opens the selected topic's detail screen.
		 */
		@Override
		public View getView(int arg0, View convertView, ViewGroup arg2)
		{
			if (convertView == null)
			{
				convertView = new TopicListviewItemView(NewsSearchTypeActivity.this);
			}
			TopicListviewItemView tliv = (TopicListviewItemView) convertView;
			tliv.setTopic(topicList.get(arg0));
			tliv.showJoinButton(true);
			tliv.setMemberCountAndManagerGroupVisibility(View.VISIBLE);
			tliv.setTopicDescriptionVisibility(View.VISIBLE);
			tliv.setOnSelectTopicListener(topicSelectListener);
			return convertView;
		}
	}

	private TopicListviewItemView.OnSelectTopicListener topicSelectListener = new TopicListviewItemView.OnSelectTopicListener()
	{
		@Override
		public void onSelect(LZTopic topic)
		{
			// Only the topic id is passed on; the empty string and false are passed unchanged to
			// the helper.
			TopicAndNewsPrivacyUtil.delayStartTopicDetailActivity(NewsSearchTypeActivity.this, topic.getId(), false, "");
		}
	};

	// 返回数据回调函数
	private UserManager.UserDataCallback userCallback = new UserManager.UserDataCallback()
	{

		@Override
		public void onResponse(UserData response)
		{
			if (listView == null)
			{
				return;
			}
			// The refresh indicator is stopped before the null check, so it ends even when the
			// response is null; a null response keeps the previous results shown.
			listView.onRefreshComplete();
			if (response != null)
			{
				userData = response;
				// The adapter reads userList, so after a load-more page it shows the new users
				// only if addUserList extends this same list object.
				userList = response.getUserList();
				userAdapter.notifyDataSetChanged();
				NewsSearchTypeActivity.this.updatePullMode();
			}
		}

		@Override
		public void onErrorResponse(ErrorData error)
		{
			if (listView == null)
			{
				return;
			}
			// A failed user search only stops the indicator; no message is shown.
			listView.onRefreshComplete();
		}
	};

	// 返回数据回调函数
	private UserManager.UserDataCallback userMoreCallback = new UserManager.UserDataCallback()
	{

		@Override
		public void onResponse(UserData response)
		{
			if (listView == null)
			{
				return;
			}
			listView.onRefreshComplete();
			if (response != null)
			{
				// The new cursor is stored before updatePullMode reads it, so the pull mode
				// reflects the page just received.
				userData.setNextCursor(response.getNextCursor());
				userData.addUserList(response.getUserList());
				userAdapter.notifyDataSetChanged();
				NewsSearchTypeActivity.this.updatePullMode();
			}
		}

		@Override
		public void onErrorResponse(ErrorData error)
		{
			if (listView == null)
			{
				return;
			}
			listView.onRefreshComplete();
		}
	};

	private BaseResponseCallBack<NewsData> newsCallback = new BaseResponseCallBack<NewsData>(getCallbackPool())
	{

		@Override
		public void onResponse(NewsData response)
		{
			if (listView == null)
			{
				return;
			}
			listView.onRefreshComplete();
			if (response != null)
			{
				newsData = response;
				newsList = response.getNewsList();
				// Repost items are dropped before thumbnail URLs are set; the cast below requires
				// the list to be an ArrayList.
				NewsOperateUtil.removeRepostNews(newsList);
				newsList = ThumbnailUtil.setNewsThumbnailUrl((ArrayList<LZNews>) newsList);
				newsAdapter.notifyDataSetChanged();
				NewsSearchTypeActivity.this.updatePullMode();
			}
		}

		@Override
		public void onErrorResponse(ErrorData error)
		{
			if (listView == null)
			{
				return;
			}
			listView.onRefreshComplete();
			Logger.getInstance().error(error);
		}
	};
	private BaseResponseCallBack<NewsData> newsMoreCallback = new BaseResponseCallBack<NewsData>(getCallbackPool())
	{

		@Override
		public void onResponse(NewsData response)
		{
			if (listView == null)
			{
				return;
			}
			listView.onRefreshComplete();
			if (response != null)
			{
				newsData.setNextCursor(response.getNextCursor());
				// The appended page goes through the same repost removal and thumbnail step as the
				// first page, so both pages are treated alike.
				newsData.addNewsList(ThumbnailUtil.setNewsThumbnailUrl((ArrayList<LZNews>) NewsOperateUtil.removeRepostNews(response.getNewsList())));
				newsAdapter.notifyDataSetChanged();
				NewsSearchTypeActivity.this.updatePullMode();
			}
		}

		@Override
		public void onErrorResponse(ErrorData error)
		{
			if (listView == null)
			{
				return;
			}
			listView.onRefreshComplete();
			Logger.getInstance().error(error);
		}
	};

	private TopicManager.TopicDataCallback topicCallback = new TopicManager.TopicDataCallback()
	{
		@Override
		public void onResponse(TopicData response)
		{
			if (listView == null)
			{
				return;
			}
			listView.onRefreshComplete();
			if (response != null)
			{
				topicData = response;
				topicList = response.getTopicList();
				topicAdapter.notifyDataSetChanged();
				NewsSearchTypeActivity.this.updatePullMode();
			}
		}

		@Override
		public void onErrorResponse(ErrorData error)
		{
			if (listView == null)
			{
				return;
			}
			listView.onRefreshComplete();
			// Topic search failures show a toast, whereas news failures are only logged and user
			// failures are silent.
			UIHelper.ToastBadMessage(R.string.getinfo_fail);
		}
	};
	private TopicManager.TopicDataCallback topicMoreCallback = new TopicManager.TopicDataCallback()
	{

		@Override
		public void onResponse(TopicData response)
		{
			if (listView == null)
			{
				return;
			}
			listView.onRefreshComplete();
			if (response != null)
			{
				topicData.setNextCursor(response.getNextCursor());
				// Appends to the existing topic data; topicList shows these rows only if it is the
				// same list object the data holds.
				topicData.addTopicList(response.getTopicList());
				topicAdapter.notifyDataSetChanged();
				NewsSearchTypeActivity.this.updatePullMode();
			}
		}

		@Override
		public void onErrorResponse(ErrorData error)
		{
			if (listView == null)
			{
				return;
			}
			listView.onRefreshComplete();
			UIHelper.ToastBadMessage(R.string.getinfo_fail);
		}
	};

}
