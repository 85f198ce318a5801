/*
 * Lists the user's favorite topics, lets the user filter them by title, and opens group-chat
 * creation for the chosen topic. At start it requests pages of 50 topics from TopicManager. Each
 * response chains into the next request until the next cursor is "0", and only then is the
 * progress dialog hidden and the list shown. Starting a search swaps the ListView to a second
 * adapter backed by searchTopics, which a background task fills by substring matching against the
 * loaded topics. The isLoading and isSearching flags stop a second load or search from starting
 * while one is still running.
 */
package com.melrerex.base.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.model.LZTopic;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.TopicData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.interfaces.BaseResponseCallBack;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.base.view.LZProgressDialog;
import com.melrerex.base.view.SearchView;
import com.melrerex.base.view.SearchViewGroup;
import com.melrerex.erciyuan.News.manager.TopicManager;
import com.melrerex.erciyuan.News.view.TopicListviewItemView;
import com.melrerex.erciyuan.R;

import java.util.ArrayList;
import java.util.List;

public class LoadAndSearchAllFollowedTopicActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private SearchViewGroup searchViewGroup;
    private SearchView searchView;
    private LZProgressDialog progressDialog;
    private PullToRefreshListView pullToRefreshListView;
    private ListView topicListview;
    private TopicAdapter topicAdapter;
    private SearchTopicAdapter searchTopicAdapter;
    /**
     * The key matched by SearchTopicTask; it is assigned only when doSearch accepts a non-empty
     * key.
     */
    private String query = "";
    /**
     * Stays null until the first page arrives; doSearch ignores keys until then.
     */
    private List<LZTopic> topics;
    private List<LZTopic> searchTopics = new ArrayList<LZTopic>();
    /**
     * Holds the cursor of the latest page; loadMoreHandle appends later pages into it.
     */
    private TopicData topicData;
    private long myUserId = 0;

    /*状态*/
    private boolean isLoading = false;
    private boolean isSearchMode = false;
    /**
     * Set in onPreExecute and cleared in onPostExecute, so at most one SearchTopicTask runs at a
     * time.
     */
    private boolean isSearching = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Becomes -1 when no "uid" preference is stored.
        myUserId = AppSettings.loadLongPreferenceByKey("uid", -1);
        setContentView(R.layout.load_and_search_all_follow_topic);
        init();
    }

    private void init() {
        initViews();
        getData();
    }

    private void initViews() {
        progressDialog = new LZProgressDialog(this);
        searchViewGroup = (SearchViewGroup)findViewById(R.id.search_view_group);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.topic_listview);
        // Pull gestures are off because the whole list is fetched up front by chaining page
        // requests.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        pullToRefreshListView.setOnRefreshListener(this);
        topicListview = pullToRefreshListView.getRefreshableView();
        topicAdapter = new TopicAdapter();
        searchTopicAdapter = new SearchTopicAdapter();
        topicListview.setAdapter(topicAdapter);

        setTitle("选择次元");
        setTitleMode(1);

        searchView = (SearchView)searchViewGroup.findViewById(R.id.search_bar_view);
        searchView.setHintText("搜索次元");
        searchView.setNeedCancleChange(0);
        searchView.setTheSearchTextCenter();
        searchView.setOnSearchListener(new SearchView.OnSearchListener() {
            @Override
            public void stopSearch() {
                isSearchMode = false;
                topicListview.setAdapter(topicAdapter);
            }

            @Override
            public void startSearch() {
                isSearchMode = true;
                topicListview.setAdapter(searchTopicAdapter);
            }

            @Override
            public void doSearch(String newSearchKey) {
                // An empty key clears the results and returns, so clearing the box empties the
                // search list instead of leaving old matches on screen.
                if (TextUtils.isEmpty(newSearchKey)) {
                    searchTopics.clear();
                    searchTopicAdapter.notifyDataSetChanged();
                    return;
                }
                // A key typed while a task is running is dropped, not queued, so the shown results
                // can lag behind the box until the next key arrives.
                if (isSearching) {
                    return;
                }
                // Before the first page there is nothing to filter, and doInBackground would
                // dereference null.
                if (topics == null) {
                    return;
                }
                query = newSearchKey;
                searchToipic();
            }
        });
    }

    private void getData() {
        // Repeated calls during a load would start a second page chain over the same topicData.
        if (isLoading) {
            return;
        }
        showOrDimissDialogInBase(progressDialog, true);
        isLoading = true;
        // Cursor "0" asks for the first page, with 50 topics per page.
        TopicManager.getInstance().getFavoriteTopics("0", 50, refreshHandle);
    }

    private void loadMore() {
        // Continues from the cursor of the last stored page, so topicData must already be set by
        // refreshHandle.
        TopicManager.getInstance().getFavoriteTopics(topicData.getNextCursor(), 50, loadMoreHandle);
    }

    private void checkIsGetAllDataThenShow() {
        if (isGetAllData(topicData)) {
            setFlagAndShowData();
        } else {
            loadMore();
        }
    }

    private boolean isGetAllData(TopicData topicData) {
        // A next cursor of "0" marks the last page. For example, a first reply with cursor "812"
        // triggers loadMore, and a second reply with "0" ends the chain and shows the list.
        return topicData.getNextCursor().equals("0");
    }

    /**
     * Ends a load in all three outcomes (last page, empty reply, error), because getCount only
     * reports rows once isLoading is false.
     */
    private void setFlagAndShowData() {
        showOrDimissDialogInBase(progressDialog, false);
        isLoading = false;
        topicAdapter.notifyDataSetChanged();
    }

    private void searchToipic() {
        new SearchTopicTask().execute();
    }

    private BaseResponseCallBack<TopicData> refreshHandle = new BaseResponseCallBack<TopicData>(getCallbackPool()) {
        @Override
        public void onResponse(TopicData response) {
            pullToRefreshListView.onRefreshComplete();
            // A reply without a cursor is treated as empty, since isGetAllData calls equals on the
            // cursor.
            if (response != null && response.getNextCursor() != null) {
                topicData = response;
                // Only the first page sets topics; later pages reach topicData through
                // addTopicList.
                topics = response.getTopicList();
                checkIsGetAllDataThenShow();
            } else {
                setFlagAndShowData();
                UIHelper.ToastBadMessage(R.string.toast_fetch_data_emtpy);
            }
        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
            pullToRefreshListView.onRefreshComplete();
            setFlagAndShowData();
            UIHelper.ToastBadMessage(R.string.getinfo_fail);
        }
    };

    private BaseResponseCallBack<TopicData> loadMoreHandle = new BaseResponseCallBack<TopicData>(getCallbackPool()) {
        @Override
        public void onResponse(TopicData response) {
            pullToRefreshListView.onRefreshComplete();
            if (response != null && response.getNextCursor() != null) {
                // The cursor is updated before the check, so the next loadMore requests the
                // following page rather than the same one.
                topicData.setNextCursor(response.getNextCursor());
                topicData.addTopicList(response.getTopicList());
                checkIsGetAllDataThenShow();
            } else {
                setFlagAndShowData();
                UIHelper.ToastBadMessage(R.string.toast_fetch_data_emtpy);
            }
        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
            pullToRefreshListView.onRefreshComplete();
            setFlagAndShowData();
            UIHelper.ToastBadMessage(R.string.getinfo_fail);
        }

    };


    private class TopicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reports zero rows while isLoading is true, so nothing is drawn until every page is
            // in.
            return topics == null || isLoading ? 0 : topics.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are bound straight from topics by position, so getItem and getItemId carry no
            // data.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so every bind resets the topic, the join button and the
            // listener.
            if (convertView == null) {
                convertView = new TopicListviewItemView(LoadAndSearchAllFollowedTopicActivity.this);
            }
            TopicListviewItemView topicListviewItemView = (TopicListviewItemView)convertView;
            topicListviewItemView.setTopic(topics.get(position));
            topicListviewItemView.showJoinButton(true);
            topicListviewItemView.setOnSelectTopicListener(onSelectTopicListener);
            return convertView;
        }
    }

    private class SearchTopicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Bound to searchTopics, which SearchTopicTask clears and refills on the UI thread.
            return searchTopics == null ? 0 : searchTopics.size();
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
                convertView = new TopicListviewItemView(LoadAndSearchAllFollowedTopicActivity.this);
            }
            TopicListviewItemView topicListviewItemView = (TopicListviewItemView)convertView;
            topicListviewItemView.setTopic(searchTopics.get(position));
            topicListviewItemView.showJoinButton(true);
            topicListviewItemView.setOnSelectTopicListener(onSelectTopicListener);
            return convertView;
        }
    }

    private TopicListviewItemView.OnSelectTopicListener onSelectTopicListener = new TopicListviewItemView.OnSelectTopicListener() {
        @Override
        public void onSelect(LZTopic topic) {
            // Registers this activity with the application before the chat-creation screen is
            // launched.
            ErCiYuanApp.getInstance().addNamedActivity(LoadAndSearchAllFollowedTopicActivity.this);
            ActivityLauncher.startToCreateGroupChatActivity(LoadAndSearchAllFollowedTopicActivity.this, topic);
        }
    };

    private class SearchTopicTask extends AsyncTask<Void, Void, Void> {
        /**
         * Matches are collected here on the background thread and merged into searchTopics only in
         * onPostExecute on the UI thread.
         */
        private List<LZTopic> results = new ArrayList<LZTopic>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isSearching = true;
            // Runs on the UI thread before the background loop starts, so the previous key's
            // results are gone from here on.
            searchTopics.clear();
            searchTopicAdapter.notifyDataSetChanged();
        }

        @Override
        protected Void doInBackground(Void... params) {
            for (int i = 0; i < topics.size(); i++) {
                // String.contains is case-sensitive, so query "cat" matches "my cat" but not
                // "Cats". Topics with a null title are skipped.
                if (topics.get(i).getTitle() != null && topics.get(i).getTitle().contains(query)) {
                    results.add(topics.get(i));
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            isSearching = false;
            // Appends to the list that onPreExecute emptied, so only this key's matches are shown.
            searchTopics.addAll(results);
            searchTopicAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void clearMemory() {

    }

    @Override
    protected void reLoadAfterMemory() {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        // Calls loadMore on pull-up, although initViews sets the list's mode to DISABLED and this
        // class never changes it.
        loadMore();
    }
}
