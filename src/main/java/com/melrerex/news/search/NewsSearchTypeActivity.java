/*
 * Lists the full results of one search type (topics, users or posts) for a keyword, with pull-down
 * to search again and pull-up to fetch the next page. The type, keyword and count come from the
 * launching intent and fix the title, the section header and the single adapter installed.
 * search() always asks for cursor "0" and its callback replaces the stored data; loadMore() sends
 * the stored next cursor and its callback appends. After each success, updateRefreshMode turns
 * pull-up on or off depending on whether the next cursor is "0". Callbacks check refreshListView,
 * so replies that arrive after clearMemory are ignored.
 */
package com.melrerex.news.search;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.api.interfaces.callback.ResponseCallback;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.NewsData;
import com.melrerex.data.TopicData;
import com.melrerex.data.UserData;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.log.Logger;
import com.melrerex.manager.NewsManager;
import com.melrerex.manager.TopicManager;
import com.melrerex.manager.UserManager;
import com.melrerex.model.LZNews;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.topic.TopicListviewItemView;
import com.melrerex.user.UserItemView;
import com.melrerex.util.NewsOperateUtil;
import com.melrerex.util.StringUtil;
import com.melrerex.util.ThumbnailUtil;
import com.melrerex.util.TopicAndNewsPrivacyUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.Recyclable;
import com.melrerex.base.view.SearchView;
import com.melrerex.base.view.SectionHeadView;
import com.melrerex.view.SingleMyGroupItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示全部新闻、用户、话题
 *
 */
public class NewsSearchTypeActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
	
	private PullToRefreshListView refreshListView;
	private ListView listView;
	private SearchView searchView;
	private SectionHeadView sectionHead;
	
	/**
	 * Result total passed in by the caller; it is used only in the section header text.
	 */
	private int searchCount;
	/**
	 * Selects which adapter, manager call and callbacks are used. It is only assigned from the
	 * intent in onCreate.
	 */
	private int searchType = 0; //次元0， 用户1，帖子2
	private String keyword = "";
	
	/**
	 * One list per type, but only the list matching searchType is filled. The adapters read these
	 * fields directly, so callbacks reassign them before notifying.
	 */
	private List<LZUser> users = new ArrayList<LZUser>();
	private List<LZNews> newsList = new ArrayList<LZNews>();
	private List<LZTopic> topicList = new ArrayList<LZTopic>();
	
	/**
	 * Last response per type; it holds the next cursor read by loadMore and updateRefreshMode, and
	 * stays null until the first successful search.
	 */
	private TopicData topicData;
	private NewsData newsData;
	private UserData userData;
	private UserAdapter userAdapter;
	private TopicAdapter topicAdapter;
	private NewsAdapter newsAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_type_view);
		// Extras are read only when present, so a missing extra keeps the defaults: topic search
		// and an empty keyword.
		if (getIntent().hasExtra("type")) {
			searchType = getIntent().getIntExtra("type", 0);
		}
		
		if (getIntent().hasExtra("query")) {
			keyword = getIntent().getStringExtra("query");
		}
		
		searchCount = getIntent().getIntExtra("searchCount", 0);
		
		// Must be found before initUi, which sets its text in initHeaderAndSearch.
		sectionHead = (SectionHeadView)findViewById(R.id.section_header);		
		initUi();
	}
	
	private void initUi() {
		initHeaderAndSearch();
		initAdapter();
	}
	
	private void initHeaderAndSearch() {
		refreshListView = (PullToRefreshListView) findViewById(R.id.topic_listview);
        // Pull-up starts disabled. updateRefreshMode enables it only after a stored response whose
        // next cursor is not "0", so loadMore never runs before its data field is set.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setOnRefreshListener(this);
        listView = refreshListView.getRefreshableView();
        
        SpannableStringBuilder sp = null;
        // The 6 passed with each label equals the length of its six-character prefix, so it marks
        // where the appended count begins. An unknown type leaves sp null.
        switch (searchType) {
		case 0:
			setTitleText("更多的次元");
			sp = StringUtil.getSearchResultSpannableStringBuilder(this,
					"次元搜索结果" + String.valueOf(searchCount), 6);
			break;
		case 1:
			setTitleText("更多的用户");
			sp = StringUtil.getSearchResultSpannableStringBuilder(this,
					"用户搜索结果" + String.valueOf(searchCount), 6);
			break;
		case 2:
			setTitleText("更多的帖子");
			sp = StringUtil.getSearchResultSpannableStringBuilder(this,
					"帖子搜索结果" + String.valueOf(searchCount), 6);
			break;
		default:
			break;
		}
        sectionHead.setHeadIndex(sp);
        
        titleBar.setLeftButtonDrawable(R.drawable.cy_title_bar_back);
        
		searchView = (SearchView) findViewById(R.id.search_bar_view);
		searchView.setHintText("输入关键词搜索次元、用户和帖子");
		searchView.initSearchMode();
		searchView.setSearchKeyEditText(keyword);
		searchView.setNeedCancleChange(5);
		searchView.setBackImageviewVisibility(View.VISIBLE);
		searchView.setBackImageviewOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		searchView.setOnSearchListener(new SearchView.OnSearchListener() {
			@Override
			public void onSearchStart() {
			}

			@Override
			public void onSearchCancel() {
			}

			@Override
			public void onSearch(String keyword) {
				// A search from the bar replaces the keyword used by later pull-down and pull-up
				// requests, then reloads the first page.
				NewsSearchTypeActivity.this.keyword = keyword;
				search();
			}
		});
		
		// Hides the keyboard on any touch of the list; returning false lets the list still scroll
		// and handle clicks.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard(); // 隐藏键盘
				return false;
			}
		});
	}

	/**
	 * Only the adapter for the current type is created. The others stay null and are referenced
	 * only by callbacks for other types.
	 */
	private void initAdapter() {
		switch (searchType) {
		case 0:
			topicAdapter = new TopicAdapter();
			listView.setAdapter(topicAdapter);
			break;
		case 1:
			userAdapter = new UserAdapter();
			listView.setAdapter(userAdapter);
			break;
		case 2:
			newsAdapter = new NewsAdapter();
			listView.setAdapter(newsAdapter);
			break;

		default:
			break;
		}
		// onCreate never calls search() directly, so the first load depends on this programmatic
		// refresh.
		refreshListView.setRefreshing();
	}
	
	
	/**
	 * Example: a topic response with next cursor "0" leaves pull-down only, while any other
	 * cursor, such as "20", enables both directions. An unknown type also enables both.
	 */
	private void updateRefreshMode() {
		    boolean end = true;
			switch (searchType) {
			case 0:
				if (!topicData.getNextCursor().equals("0")) {
					end = false;
				}
				break;
			case 1:
				if (!userData.getNextCursor().equals("0")) {
					end = false;
				}
				break;
			case 2:
				if (!newsData.getNextCursor().equals("0")) {
					end = false;
				}
				break;

			default:
				end = false;
				break;
			}
			if (end) {
				refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			
	}

	/**
	 * Releases recyclable rows and drops view and data references; reLoadAfterMemory rebuilds
	 * them.
	 */
	@Override
	protected void clearMemory() {
		releaseViews();
		clearData();
	}

	private void releaseViews() {
		if (listView != null && listView.getChildCount() > 0) {
			listView.clearFocus();
			for (int i = 0; i < listView.getChildCount(); i++) {
				View child = listView.getChildAt(i);
				if (child instanceof Recyclable) {
					((Recyclable) child).release(true);
				}
			}
			listView = null;
		}

		if (refreshListView != null) {
			// Ends any running refresh before the reference is dropped. Once it is null, every
			// pending callback skips its work.
			refreshListView.onRefreshComplete();
			refreshListView = null;
		}
		searchView = null;
	}

	private void clearData() {
		newsData = null;
		userData = null;
		topicData = null;
		
		if (users!=null) {
			users.clear();
		}
		if (newsList!=null) {
			newsList.clear();
		}
		if (topicList!=null) {
			topicList.clear();
		}
	}

	@Override
	protected void reLoadAfterMemory() {
		// Runs the whole creation path again: it re-reads the intent and starts a fresh first-page
		// refresh.
		onCreate(null);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		search();
	}

	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
		loadMore();
	}
	
	private void hideKeyboard() {
		// Uses the search bar's window token, so it needs searchView to still be set.
		InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMgr.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
	}

	
	/**
	 * Cursor "0" requests the first page, and the matching callback replaces the stored data
	 * instead of appending to it.
	 */
	private void search(){
		switch (searchType) {
		case 0:
			TopicManager.getInstance().searchTopics(keyword, "0", topicCallback);
			break;
		case 1:
			UserManager.getInstance().searchUsers(keyword, "0", userCallback);
			break;
		case 2:
			NewsManager.getInstance().searchNews(keyword, "0", newsCallback);
			break;
		default:
			break;
		}
	}
	
	/**
	 * First-page user results: stores the response and points users at its list before notifying
	 * the adapter. A failure only stops the refresh indicator.
	 */
	private UserManager.UserDataCallback userCallback = new UserManager.UserDataCallback() {

		@Override
		public void onSuccess(UserData data) {
			if (refreshListView != null) {
				refreshListView.onRefreshComplete();
				if (data!=null) {
					userData = data;
					users = userData.getUserList();
					userAdapter.notifyDataSetChanged();
					updateRefreshMode();
				}
			}
			
		}

		@Override
		public void onFailure(ErrorData errorData) {
			if (refreshListView != null) {
				refreshListView.onRefreshComplete();
			}
		}
		
	};
	

	/**
	 * Next-page user results: copies the new cursor and appends the page to the stored UserData,
	 * which userCallback must already have set.
	 */
	private UserManager.UserDataCallback loadMoreUserCallback = new UserManager.UserDataCallback() {

		@Override
		public void onSuccess(UserData data) {
			if (refreshListView != null) {
				refreshListView.onRefreshComplete();
				if (data!=null) {
					userData.setNextCursor(data.getNextCursor());
					userData.addUserList(data.getUserList());
					userAdapter.notifyDataSetChanged();
					updateRefreshMode();
				}
			}
		}

		@Override
		public void onFailure(ErrorData errorData) {
			if (refreshListView != null) {
				refreshListView.onRefreshComplete();
			}
		}
		
	};
	
	/**
	 * First-page posts: reposts are removed and thumbnail URLs are set before display. newsList is
	 * replaced by the list that setNewsThumbnailUrl returns, and the cast needs getNewsList to
	 * return an ArrayList.
	 */
	private ResponseCallback<NewsData> newsCallback = new ResponseCallback<NewsData>(getCallbackPool()) {

		@Override
		public void onResponse(NewsData newsData) {
			if (refreshListView != null) {
				refreshListView.onRefreshComplete();
				if (newsData != null) {
					NewsSearchTypeActivity.this.newsData = newsData;
					newsList = newsData.getNewsList();
					NewsOperateUtil.removeRepostNews(newsList);
					newsList = ThumbnailUtil.setNewsThumbnailUrl((ArrayList<LZNews>) newsList);
					newsAdapter.notifyDataSetChanged();
					updateRefreshMode();
				}
			}
		}

		@Override
		public void onErrorResponse(ErrorData errorData) {
			if (refreshListView != null) {
				refreshListView.onRefreshComplete();
				Logger.getInstance().log(errorData);
			}
		}

	};
	
	
	/**
	 * Next-page posts go through the same repost removal and thumbnail step, then are appended to
	 * the stored NewsData along with its new cursor.
	 */
	private ResponseCallback<NewsData> loadMoreNewsCallback = new ResponseCallback<NewsData>(getCallbackPool()) {

		@Override
		public void onResponse(NewsData newsData) {
			if (refreshListView != null) {
				refreshListView.onRefreshComplete();
				if (newsData != null) {
					NewsSearchTypeActivity.this.newsData.setNextCursor(newsData.getNextCursor());
					NewsSearchTypeActivity.this.newsData.addNewsList(ThumbnailUtil.setNewsThumbnailUrl((ArrayList<LZNews>) 
							NewsOperateUtil.removeRepostNews(newsData.getNewsList())));
					newsAdapter.notifyDataSetChanged();
					updateRefreshMode();
				}
			}
		}

		@Override
		public void onErrorResponse(ErrorData errorData) {
			if (refreshListView != null) {
				refreshListView.onRefreshComplete();
				Logger.getInstance().log(errorData);
			}
		}

	};
	
	/**
	 * Topic rows open the topic detail screen through the privacy helper instead of through the
	 * router directly.
	 */
	private TopicListviewItemView.OnSelectTopicListener topicClickListener = new TopicListviewItemView.OnSelectTopicListener(){

		@Override
		public void onSelectTopic(LZTopic topic) {
			TopicAndNewsPrivacyUtil.delayStartTopicDetailActivity(NewsSearchTypeActivity.this, topic.getId(), false, "");
		}
		
	};
	
	
	/**
	 * First-page topics replace topicList. On failure a toast is shown in addition to stopping the
	 * refresh.
	 */
	private TopicManager.TopicDataCallback topicCallback = new TopicManager.TopicDataCallback() {

		@Override
		public void onSuccess(TopicData data) {
			if (refreshListView!= null) {
				refreshListView.onRefreshComplete();
				if (data!= null) {
					topicData = data;
					topicList = topicData.getTopicList();
					topicAdapter.notifyDataSetChanged();
					updateRefreshMode();
				}
			}
		}

		@Override
		public void onFailure(ErrorData errorData) {
			if (refreshListView != null) {
				refreshListView.onRefreshComplete();
				UIHelper.ToastBadMessage(R.string.getinfo_fail);
			}
		}
	};
	
	/**
	 * Appends the next topic page and its cursor to the TopicData that topicCallback stored.
	 */
	private TopicManager.TopicDataCallback loadMoreTopicCallback = new TopicManager.TopicDataCallback() {

		@Override
		public void onSuccess(TopicData data) {
			if (refreshListView!= null) {
				refreshListView.onRefreshComplete();
				if (data!= null) {
					topicData.setNextCursor(data.getNextCursor());
					topicData.addTopicList(data.getTopicList());
					topicAdapter.notifyDataSetChanged();
					updateRefreshMode();
				}
			}
		}

		@Override
		public void onFailure(ErrorData errorData) {
			if (refreshListView != null) {
				refreshListView.onRefreshComplete();
				UIHelper.ToastBadMessage(R.string.getinfo_fail);
			}
		}
	};
	
	/**
	 * Sends the cursor saved from the last response for this type. It is reachable only after
	 * updateRefreshMode has enabled pull-up, which happens after a response is stored.
	 */
	private void loadMore(){
		switch (searchType) {
		case 0:
			TopicManager.getInstance().searchTopics(keyword, topicData.getNextCursor(), loadMoreTopicCallback);
			break;
		case 1:
			UserManager.getInstance().searchUsers(keyword, userData.getNextCursor(), loadMoreUserCallback);
			break;
		case 2:
			NewsManager.getInstance().searchNews(keyword, newsData.getNextCursor(), loadMoreNewsCallback);
			break;
		default:
			break;
		}
	}
	
	/**
	 * The adapters read the activity's list fields on every call, so reassigning a field and
	 * notifying is enough to refresh. Rows are reused through the passed view and rebound each
	 * time.
	 */
	private class UserAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return users.size();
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
		public View getView(int position, View contentView, ViewGroup parent) {
			if (contentView == null) {
				contentView = new UserItemView(NewsSearchTypeActivity.this, true);
			}
			((UserItemView) contentView).setUser(users.get(position), null);
			((UserItemView) contentView).setChatToImageViewVisibilityAndCheckIsMe(View.VISIBLE);
			return contentView;
		}
	}
	
	private class TopicAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return topicList.size();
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
		public View getView(int position, View contentView, ViewGroup parent) {
			
			if (contentView == null) {
				contentView = new TopicListviewItemView(NewsSearchTypeActivity.this);
			}
			((TopicListviewItemView) contentView).setTopic(topicList.get(position));
			((TopicListviewItemView) contentView).setSearchResultStyle(true);
			((TopicListviewItemView) contentView).setMemberCountAndManagerGroupVisibility(View.VISIBLE);
			((TopicListviewItemView) contentView).setTopicDescriptionVisibility(View.VISIBLE);
			((TopicListviewItemView) contentView).setOnSelectTopicListener(topicClickListener);
			return contentView;
		}
	}

	class NewsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Counts zero while newsList is null.
			return (newsList == null) ? 0 : newsList.size();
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
				convertView = new SingleMyGroupItemView(NewsSearchTypeActivity.this);
			}
			((SingleMyGroupItemView) convertView).setNews(newsList.get(position), false, null);
			return convertView;
		}
	}

}
