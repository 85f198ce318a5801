/*
 * Lists every topic the current user follows and lets the user filter them by title on the device.
 * Loading starts in onCreate and asks TopicManager for pages of 50. Each page's callback requests
 * the next page until the server's cursor reads "0"; meanwhile a progress dialog stays up and the
 * main adapter reports no rows. Search swaps the list's adapter, and each query runs a background
 * task that scans the loaded topics and fills a separate result list. Tapping a row in either list
 * opens group chat creation for that topic.
 */
package com.melrerex.topic.search;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.activity.BaseActivity;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.interfaces.ResponseCallback;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.TopicData;
import com.melrerex.erciyuan.News.manager.TopicManager;
import com.melrerex.erciyuan.News.view.TopicListviewItemView;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZTopic;
import com.melrerex.util.UIHelper;
import com.melrerex.view.LZProgressDialog;
import com.melrerex.base.view.SearchView;
import com.melrerex.view.SearchViewGroup;

import java.util.ArrayList;
import java.util.List;

/*
 * 搜索并加载所有关注的圈子
 */
public class LoadAndSearchAllFollowedTopicActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private PullToRefreshListView pullToRefreshListView;
    private SearchViewGroup searchViewGroup;
    private SearchView searchView;
    private ListView topicListview;
    private LZProgressDialog progressDialog;

    private TopicAdapter topicAdapter;
    private SearchTopicAdapter searchTopicAdapter;

    /**
     * Search text handed from doSearch to SearchTopicTask, which reads it off the UI thread.
     */
    private String query = "";
    /**
     * Topics shown by TopicAdapter and scanned by search; null until the first page succeeds,
     * which also keeps doSearch from starting a scan.
     */
    private List<LZTopic> topics;
    private long myUserId = 0;
    /**
     * Response of the first page; later pages update its cursor and append their topics to it, so
     * loadMore depends on it being set first.
     */
    private TopicData topicData;
    /**
     * Rows of SearchTopicAdapter; written only on the UI thread, in doSearch and in the task's pre
     * and post steps.
     */
    private List<LZTopic> searchTopics = new ArrayList<LZTopic>();;

    /**
     * Set while the paging chain runs; blocks a second getData and makes TopicAdapter report zero
     * rows.
     */
    private boolean isLoading = false;
    // 是否是在搜索模式中
    private boolean isSearchMode = false;
    // 是否在本地搜索
    private boolean isSearching = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myUserId = AppSettings.getLong("uid", (long) -1);
        setContentView(R.layout.load_and_search_all_follow_topic);

        init();
    }

    private void init() {
        initViews();
        getData();
    }

    private void initViews() {

        progressDialog = new LZProgressDialog(this);

        searchViewGroup = (SearchViewGroup) findViewById(R.id.search_view_group);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.topic_listview);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        pullToRefreshListView.setOnRefreshListener(this);
        topicListview = pullToRefreshListView.getRefreshableView();

        topicAdapter = new TopicAdapter();
        searchTopicAdapter = new SearchTopicAdapter();
        topicListview.setAdapter(topicAdapter);

        setTitle("选择次元");
        setTitleMode(1);

        searchView = (SearchView) searchViewGroup.findViewById(R.id.search_bar_view);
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

                // Entering search shows the result list in place of the full list; stopSearch
                // swaps back without clearing the results.
                isSearchMode = true;
                topicListview.setAdapter(searchTopicAdapter);
            }

            @Override
            public void doSearch(String query) {

                // An empty query only empties the results. Otherwise a query typed while a scan is
                // still running, or before topics arrive, is dropped rather than queued, so the
                // results can lag behind the last keystroke.
                if (TextUtils.isEmpty(query)) {
                    searchTopics.clear();
                    searchTopicAdapter.notifyDataSetChanged();
                } else {
                    if (!isSearching && topics != null) {
                        LoadAndSearchAllFollowedTopicActivity.this.query = query;
                        searchToipic();
                    }
                }

            }
        });
    }

    private void getData() {

        if (!isLoading) {
            showOrDimissDialogInBase(progressDialog, true);
            isLoading = true;

            // Cursor "0" asks for the first page; the rest follow through refreshHandle and
            // loadMoreHandle.
            TopicManager.getInstance().getFollowedTopicList("0", 50, refreshHandle);
        }
    }

    private void loadMore() {

        TopicManager.getInstance().getFollowedTopicList(topicData.getNextCursor(), 50, loadMoreHandle);
    }

    private ResponseCallback<TopicData> refreshHandle = new ResponseCallback<TopicData>(getCallbackPool()) {
        @Override
        public void onResponse(TopicData topicData) {

            pullToRefreshListView.onRefreshComplete();

            // A null response or a missing cursor ends loading early: whatever is already stored
            // is shown and an empty-data toast appears.
            if ((topicData != null) && (topicData.getNextCursor() != null)) {
                LoadAndSearchAllFollowedTopicActivity.this.topicData = topicData;
                topics = topicData.getTopicList();

                checkIsGetAllDataThenShow();
            } else {
                setFlagAndShowData();
                UIHelper.ToastBadMessage(R.string.toast_fetch_data_emtpy);
            }
        }

        @Override
        public void onErrorResponse(ErrorData error) {

            pullToRefreshListView.onRefreshComplete();
            setFlagAndShowData();
            UIHelper.ToastBadMessage(R.string.getinfo_fail);
        }
    };

    private ResponseCallback<TopicData> loadMoreHandle = new ResponseCallback<TopicData>(getCallbackPool()) {
        @Override
        public void onResponse(TopicData topicData) {

            pullToRefreshListView.onRefreshComplete();

            if ((topicData != null) && (topicData.getNextCursor() != null)) {
                // Keeps the first page's TopicData as the single accumulator: the new cursor
                // replaces the old one and the page's topics are appended.
                LoadAndSearchAllFollowedTopicActivity.this.topicData.setNextCursor(topicData.getNextCursor());
                LoadAndSearchAllFollowedTopicActivity.this.topicData.addTopicList(topicData.getTopicList());

                checkIsGetAllDataThenShow();
            } else {
                setFlagAndShowData();
                UIHelper.ToastBadMessage(R.string.toast_fetch_data_emtpy);
            }
        }

        @Override
        public void onErrorResponse(ErrorData error) {

            pullToRefreshListView.onRefreshComplete();
            // A failed page stops the chain; topics from earlier pages stay and are shown.
            setFlagAndShowData();
            UIHelper.ToastBadMessage(R.string.getinfo_fail);
        }
    };

    /**
     * Decides whether to request another page. Example: the first page returns cursor "50", so
     * loadMore fetches from "50"; if that page returns "0", loading ends and the list appears.
     */
    private void checkIsGetAllDataThenShow() {

        if (isGetAllData(topicData)) {
            setFlagAndShowData();
        } else {
            loadMore();
        }
    }

    private boolean isGetAllData(TopicData topicData) {

        // A next cursor of "0" marks the last page; both callers check that the cursor is non-null
        // before getting here.
        return (topicData.getNextCursor().equals("0")) ? true : false;
    }

    /**
     * Ends loading on every path, success or failure: hides the dialog and clears isLoading before
     * notifying, so TopicAdapter's count switches from zero to the full size.
     */
    private void setFlagAndShowData() {

        showOrDimissDialogInBase(progressDialog, false);
        isLoading = false;
        topicAdapter.notifyDataSetChanged();
    }

    private void searchToipic() {
        new SearchTopicTask().execute();
    }

    /*
     * 搜索结果适配器
     */
    private class SearchTopicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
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

            // Rows are reused; each call rebinds the topic and the listener so a recycled view
            // shows the current row.
            if (convertView == null) {
                convertView = new TopicListviewItemView(LoadAndSearchAllFollowedTopicActivity.this);
            }

            ((TopicListviewItemView) convertView).setTopic(searchTopics.get(position));
            ((TopicListviewItemView) convertView).showJoinButton(true);
            ((TopicListviewItemView) convertView).setOnSelectTopicListener(onSelectTopicListener);

            return convertView;
        }
    }

    /**
     * 全部关注的圈子适配器
     */
    private class TopicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reporting zero while isLoading hides partial pages until the whole list is in.
            return (topics == null || isLoading) ? 0 : topics.size();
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

            ((TopicListviewItemView) convertView).setTopic(topics.get(position));
            ((TopicListviewItemView) convertView).showJoinButton(true);
            ((TopicListviewItemView) convertView).setOnSelectTopicListener(onSelectTopicListener);

            return convertView;
        }
    }

    /*
     * 本地搜索圈子
     */
    private class SearchTopicTask extends AsyncTask<Void, Void, Void> {

        /**
         * Matches are collected in the task's own list, so the background thread never touches
         * searchTopics, which the adapter reads on the UI thread.
         */
        private final List<LZTopic> results = new ArrayList<LZTopic>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            isSearching = true;
            // Clears on the UI thread; the list is refilled there once the background scan ends.
            searchTopics.clear();
            searchTopicAdapter.notifyDataSetChanged();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Case-sensitive substring match on the title, and topics with no title are skipped.
            // Example: query "cat" keeps "cats" but not "Cat".
            for (int i = 0; i < topics.size(); i++) {
                if (topics.get(i).getTitle() != null && topics.get(i).getTitle().contains(query)) {
                    results.add(topics.get(i));
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Clearing isSearching here lets the next doSearch start a new scan.
            isSearching = false;
            searchTopics.clear();
            searchTopics.addAll(results);
            searchTopicAdapter.notifyDataSetChanged();
        }
    }

    private TopicListviewItemView.OnSelectTopicListener onSelectTopicListener = new TopicListviewItemView.OnSelectTopicListener() {

        @Override
        public void onSelect(LZTopic topic) {

            // Registers this activity with the app before launching group chat creation for the
            // chosen topic.
            ErCiYuanApp.getInstance().addActivity(LoadAndSearchAllFollowedTopicActivity.this);
            ActivityLauncher.startToCreateGroupChatActivity(LoadAndSearchAllFollowedTopicActivity.this, topic);
        }
    };

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {

        // Continues from the stored cursor with loadMoreHandle, so topicData must already hold the
        // first page.
        loadMore();
    }

    @Override
    protected void clearMemory() {
    }

    @Override
    protected void reLoadAfterMemory() {
    }
}
