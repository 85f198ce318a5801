/*
 * Loads every topic the logged-in user follows, 50 at a time, behind a progress dialog, and then
 * lets them be filtered by title keyword. requestFirstPage sets loading and starts from cursor
 * "0". onPageLoaded then keeps requesting pages until the cursor comes back as "0", at which point
 * onLoadFinished hides the dialog and shows the full list. While loading is true, AllTopicAdapter
 * reports no rows, so a half-loaded list is never drawn. startFilter runs FilterTask: it clears
 * the results on the UI thread, scans allTopics in the background, and publishes the matches back
 * into filteredTopics on the UI thread.
 */
package com.melrerex.topic;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.data.TopicData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.manager.TopicManager;
import com.melrerex.model.LZTopic;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.view.LZProgressDialog;
import com.melrerex.base.view.SearchView;
import com.melrerex.view.SearchViewGroup;

import java.util.ArrayList;
import java.util.List;

public class LoadAndSearchAllFollowedTopicActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>{

	PullToRefreshListView pullListView;
	ListView listView;
	List<LZTopic> allTopics;
	List<LZTopic> filteredTopics = new ArrayList<LZTopic>();

	AllTopicAdapter allTopicAdapter;
	FilteredTopicAdapter filteredTopicAdapter;
	TopicData topicData;

	private LZProgressDialog progressDialog;
	private SearchViewGroup searchGroup;
	private SearchView searchView;

    /**
     * Filled in onCreate from AppSettings, with -1 passed as the fallback when no "uid" is stored.
     */
    private long uid = 0;
    
    /**
     * Guards against a second first-page load while one is running, and hides the full list until
     * the whole paging loop ends.
     */
    private boolean loading = false;
    boolean searchPending = false;
	boolean filtering = false;


	String keyword = "";

    private TopicManager.GetTopicListCallback firstPageCallback = new SearchFirstPageCallback(this);
	private TopicManager.GetTopicListCallback nextPageCallback = new SearchNextPageCallback(this);
	private TopicListviewItemView.OnSelectTopicListener itemListener = new SearchItemListener(this);
        
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uid = AppSettings.getLong("uid", -1L);
		setContentView(R.layout.load_and_search_all_follow_topic);
		initViews();
	}
	
	private void initViews() {
		initViewsAndSearch();
		requestFirstPage();
	}

	private void initViewsAndSearch() {
		progressDialog = new LZProgressDialog(this);
		searchGroup = (SearchViewGroup) findViewById(R.id.search_view_group);
		pullListView = (PullToRefreshListView) findViewById(R.id.topic_listview);
		// With pull disabled, no gesture triggers the refresh listener; paging is driven by
		// onPageLoaded instead.
		pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
		pullListView.setOnRefreshListener(this);
		listView = pullListView.getRefreshableView();

		allTopicAdapter = new AllTopicAdapter();
		filteredTopicAdapter = new FilteredTopicAdapter();
		// The filtered adapter is built here, but at this point only the full-list adapter is
		// attached.
		listView.setAdapter(allTopicAdapter);

		setTitleText("选择次元");
		setTitleBarMode(1);

		searchView = (SearchView) searchGroup.findViewById(R.id.search_bar_view);
		searchView.setHintText("搜索次元");
		searchView.setNeedCancleChange(0);
		searchView.requestLayout();
		searchView.setOnSearchListener(new SearchTextListener(this));

	}

	private void requestFirstPage() {
		if(!loading){
			showProgressDialog(progressDialog, true);
			loading = true;
			// Cursor "0" asks for the first page; 50 topics per page is used for every page in
			// this loop.
			TopicManager.getInstance().getFollowedTopics(uid, "0", 50, firstPageCallback);
		}
	}

	private void requestNextPage() {
		// topicData must already hold the previous page's result, because its cursor picks the
		// next page.
		TopicManager.getInstance().getFollowedTopics(uid, topicData.getNextCursor(), 50, nextPageCallback);
	}

	// 逐页请求，直到所有关注的次元都加载完
	final void onPageLoaded() {
		// For example, a returned cursor of "50" triggers another request, and "0" ends the loop,
		// so a user following 120 topics costs three requests.
		if(isEndOfData(topicData)) {
			onLoadFinished();
		}else {
			requestNextPage();
		}
	}

	@Override
	public void onLeftButtonClick() {
	}

	@Override
	public void onRightButtonClick() {
	}

	private boolean isEndOfData(TopicData data) {
		return data.getNextCursor().equals("0");
	}

	final void onLoadFinished() {
		showProgressDialog(progressDialog, false);
		// Cleared before the notify so getCount switches from 0 to the real size in the same
		// refresh.
		loading = false;
		allTopicAdapter.notifyDataSetChanged();
	}

	final void startFilter() {
		new FilterTask().execute();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
		requestNextPage();
	}

	class AllTopicAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return allTopics == null || loading ? 0 : allTopics.size();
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
			TopicListviewItemView itemView = null;
			if (convertView == null) {
				itemView = new TopicListviewItemView(
						LoadAndSearchAllFollowedTopicActivity.this);
			} else {
				itemView = (TopicListviewItemView) convertView;
			}
			itemView.setTopic(allTopics.get(position));
			itemView.setOnSelectTopicListener(itemListener);
			return itemView;
		}

	}

	// 按关键字过滤已加载的话题
	private class FilterTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Each task owns its own results, and an AsyncTask can run only once, so every filter
		 * needs a new FilterTask.
		 */
		private List<LZTopic> results = new ArrayList<LZTopic>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set and cleared on the UI thread; doInBackground collects the matches between
			// these two points.
			filtering = true;
			filteredTopics.clear();
			// The old matches vanish from the filtered list as soon as a new filter starts.
			filteredTopicAdapter.notifyDataSetChanged();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Reads allTopics and keyword off the UI thread, so allTopics must be non-null here.
			// contains is case-sensitive: keyword "art" matches "Smart" but not "Art", and an
			// empty keyword matches every non-null title.
			for(int i = 0 ; i < allTopics.size() ; i ++) {
				if(allTopics.get(i).getTitle() != null && allTopics.get(i).getTitle().contains(keyword)) {
					results.add(allTopics.get(i));
				}
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			// Runs on the UI thread, so the shared list and the adapter are only touched there.
			onFilterFinished(result);
		};

		protected void onFilterFinished(Void result) {
			super.onPostExecute(result);
			filtering = false;
			filteredTopics.clear();
			// Matches are copied in all at once, so the adapter never sees a partly built list.
			filteredTopics.addAll(results);
			filteredTopicAdapter.notifyDataSetChanged();
		}
	}
	
	// search listview adapter
	class FilteredTopicAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Unlike the full-list adapter, this one still shows rows while a filter is running.
			return filteredTopics == null ? 0 : filteredTopics.size();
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
			TopicListviewItemView itemView = null;
			if (convertView == null) {
				itemView = new TopicListviewItemView(
						LoadAndSearchAllFollowedTopicActivity.this);
			} else {
				itemView = (TopicListviewItemView) convertView;
			}
			itemView.setTopic(filteredTopics.get(position));
			itemView.setOnSelectTopicListener(itemListener);
			return itemView;
		}

	}
}
