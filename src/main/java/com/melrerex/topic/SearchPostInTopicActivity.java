/*
 * Searches posts inside one topic and lists the results with paged loading. The search view's
 * doSearch stores a non-empty keyword and calls search, which asks NewsManager for cursor "0";
 * searchCallback then replaces the results. Pulling up calls loadMoreResults, which saves the
 * current newsData in loadMoreNewsData and requests the next cursor. loadMoreCallback appends the
 * page only if newsData is still that same object, and updateLoadMoreState enables pull-from-end
 * while the cursor is neither null nor "0".
 */
package com.melrerex.topic;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.data.NewsData;
import com.melrerex.base.data.ErrorData;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.manager.NewsManager;
import com.melrerex.manager.NewsManager.NewsListCallback;
import com.melrerex.model.LZNews;
import com.melrerex.model.LZTopic;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshBase.Mode;
import com.melrerex.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.base.view.SearchView;
import com.melrerex.view.SearchViewGroup;
import com.melrerex.view.SingleMyGroupItemView;
import com.melrerex.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

public class SearchPostInTopicActivity extends BaseActivity implements
        OnRefreshListener2<ListView>, TitleBarView.OnTitleBarItemClickListener {
	private long 		   topicId;
	private ListView 	 listView;
	private LZTopic       topic;
	protected SearchView searchView;
	       /**
	        * Sent with every page request and passed to each row, so later pages and the row
	        * display follow the last stored search.
	        */
	       String        keyword = "";
	       boolean       searching = false;
	private SearchViewGroup searchViewGroup;

	PullToRefreshListView pullToRefreshList;
	SearchResultAdapter   adapter;
	List<LZNews>		  results = new ArrayList<LZNews>();
	
	NewsData	  newsData;
	// The results a pending load-more was requested for.
	NewsData	  loadMoreNewsData;
	
	/**
	 * Requires the "topic" extra; onCreate reads its id straight away.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		topic = (LZTopic)getIntent().getSerializableExtra("topic");
		topicId = topic.getId();
		
		setContentView(R.layout.search_post_in_topic_view);
		initViews();
	}

	private void initViews() {
		initListAndSearch();
	}

	@Override
	protected void clearMemory() {

	}

	@Override
	protected void reLoadAfterMemory() {

	}

	private void initListAndSearch() {
		pullToRefreshList = (PullToRefreshListView) findViewById(R.id.post_listview);
		// Pull-up stays off until a search response reports a next page.
		pullToRefreshList.setMode(Mode.DISABLED);
		pullToRefreshList.setOnRefreshListener(this);
		listView = pullToRefreshList.getRefreshableView();
		
		adapter = new SearchResultAdapter();
		listView.setAdapter(adapter);
	
		searchViewGroup = (SearchViewGroup) findViewById(R.id.search_view_group);

		searchView = (SearchView) searchViewGroup.findViewById(R.id.search_bar_view);

		searchView.clearInputSearch();
		searchView.setOnSearchListener(new SearchView.OnSearchListener() {

			@Override
			public void startSearch() {}

			@Override
			public void stopSearch() {
				searchView.clearInputSearch();
			}

			@Override
			public void doSearch(String text) {
				// Only non-empty text is stored, so later pages and every row reuse the keyword
				// of the last search.
				
				if (!TextUtils.isEmpty(text)) {
					SearchPostInTopicActivity.this.keyword = text;
					search(text);
				}
			}
		});
	}

	private void search(String keyword) {
		searching = true;
		NewsManager.getInstance().searchNewsInTopic(keyword, "0", String.valueOf(topicId), 
				searchCallback);
	}

	private void loadMoreResults() {
		// Snapshot compared by reference in loadMoreCallback. If a new search replaces newsData in
		// the meantime, the returning page is recognised as stale.
		loadMoreNewsData = newsData;
		NewsManager.getInstance().searchNewsInTopic(keyword, newsData.getNextCursor(), 
				String.valueOf(topicId), loadMoreCallback);
	}
	
	@Override
	public void onTitleBarItemClick(int what) {
		switch (what) {
		case 1:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		
	}

	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
		loadMoreResults();
	}
	
	private NewsListCallback searchCallback = new NewsListCallback() {
		
		@Override
		public void onResponse(NewsData data) {
			searching = false;
			
			newsData = data;
			// Results now refer to the response's own list; later pages are appended to it with
			// addAll.
			results = data.getNews();
			
			adapter.notifyDataSetChanged();
			
			updateLoadMoreState();
		}
		
		@Override
		public void onErrorResponse(ErrorData error) {
			searching = false;
			
			updateLoadMoreState();
		}
	};
	
	private NewsListCallback loadMoreCallback = new NewsListCallback() {
		
		@Override
		public void onResponse(NewsData data) {
			searching = false;
			
			// Called before the stale check, so the loading indicator stops even when the page is
			// thrown away.
			pullToRefreshList.onRefreshComplete();
			// A page asked for before a newer search came back belongs to the old keyword.
			if (newsData != loadMoreNewsData) {
				return;
			}
			newsData = data;
			results.addAll(data.getNews());
			adapter.notifyDataSetChanged();
			
			updateLoadMoreState();
		}
		
		@Override
		public void onErrorResponse(ErrorData error) {
			searching = false;
			
			pullToRefreshList.onRefreshComplete();
			updateLoadMoreState();
		}
	};
	
	final void updateLoadMoreState() {
		if (pullToRefreshList == null) {
			return ;
		}
		
		// A missing cursor is treated the same as "0": no further pages.
		if (newsData == null || newsData.getNextCursor() == null) {
			pullToRefreshList.setMode(Mode.DISABLED);
		} else {
			if (newsData.getNextCursor().equals("0")) {
				// 没有更多了
				pullToRefreshList.setMode(Mode.DISABLED);
			} else {
				pullToRefreshList.setMode(Mode.PULL_FROM_END);
			}
		}
	}
	
	/**
	 * A single row type. Each row gets the current keyword along with its news item.
	 */
	class SearchResultAdapter extends BaseAdapter {
		private SearchResultAdapter() {
		}

		@Override
		public int getCount() {
			return results == null ? 0 : results.size();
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
			View view = convertView;

			if (view == null) {
				view = new SingleMyGroupItemView(SearchPostInTopicActivity.this);
			}

			((SingleMyGroupItemView) view).setNews(results.get(position), false, keyword);

			return view;
		}
	}
}
