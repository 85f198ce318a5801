/*
 * Shows a pull-to-refresh list of hot topics that TopicManager fetches page by page. onCreate
 * builds the views, attaches the adapter and puts the list into its refreshing state. A pull down
 * calls refresh() with cursor "0", and a pull up calls loadMore() with the cursor from the last
 * response. Each callback stops the indicator, stores the returned TopicData, redraws the adapter
 * and lets changeListViewMode enable pulling up only while the cursor is not "0". Tapping a row
 * opens the topic through TopicAndNewsPrivacyUtil, and title bar item 1 closes the screen.
 */
package com.melrerex.topic;

import android.os.Bundle;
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
import com.melrerex.manager.TopicManager.GetTopicListCallback;
import com.melrerex.model.LZTopic;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshBase.Mode;
import com.melrerex.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.util.TopicAndNewsPrivacyUtil;
import com.melrerex.view.TitleBarView;
import com.melrerex.view.TitleBarView.OnTitleBarItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ExploreHotTopicListActivity extends BaseActivity implements OnRefreshListener2<ListView>, OnTitleBarItemClickListener {

    private PullToRefreshListView pullToRefreshListView;
    private ListView followTopicListView;
    private FollowTopicAdapter followTopicAdapter;
    /**
     * Rows read by the adapter; empty until the first refresh succeeds, then replaced by the
     * refreshed list.
     */
    private List<LZTopic> topics = new ArrayList<LZTopic>();
    /**
     * Last refresh response, carrying the cursor for the next page; null until a refresh succeeds,
     * which is why pulling up stays disabled until then.
     */
    private TopicData followTopicData;
    private TitleBarView titleBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.explore_hot_follow_list);
        init();
    }

    private void init() {
        initViews();
        initData();
    }

    private void initData() {
        followTopicAdapter = new FollowTopicAdapter();
        followTopicListView.setAdapter(followTopicAdapter);
        // Nothing here fetches directly; refresh() runs only from onPullDownToRefresh.
        pullToRefreshListView.setRefreshing();
    }

    private void initViews() {
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.hot_topic_listview);
        // Pull up starts disabled because loadMore reads followTopicData, which is still null at
        // this point.
        pullToRefreshListView.setMode(Mode.PULL_FROM_START);
        pullToRefreshListView.setOnRefreshListener(this);
        followTopicListView = pullToRefreshListView.getRefreshableView();
        titleBarView = (TitleBarView) findViewById(R.id.title_bar_view);
        titleBarView.setMode(TitleBarView.MODE_LEFT);
        titleBarView.setTitle("热门次元");
        titleBarView.setOnItemClickListener(this);
        titleBarView.setVisibility(View.VISIBLE);
    }

    /**
     * A cursor of "0" marks the last page: a response with cursor "0" sets PULL_FROM_START, while
     * one with "20" sets BOTH so the next pull up calls loadMore. It reads followTopicData, so it
     * runs only after a successful response.
     */
    private void changeListViewMode() {

        if (followTopicData.getNextCursor().equals("0")) {
            pullToRefreshListView.setMode(Mode.PULL_FROM_START);
        } else {
            pullToRefreshListView.setMode(Mode.BOTH);
        }
    }

    private void loadMore() {
        TopicManager.getInstance().getExploreHotTopic(followTopicData.getNextCursor(), loadMoreHandle);
    }

    private void refresh() {
        // Cursor "0" asks for the first page; its result replaces the list rather than extending
        // it.
        TopicManager.getInstance().getExploreHotTopic("0", refreshHandle);
    }

    /** A hot topic tapped opens its page, or its profile (TopicAndNewsPrivacyUtil). */
    private TopicListviewItemView.OnSelectTopicListener openTopicListener = new TopicListviewItemView.OnSelectTopicListener() {
        @Override
        public void onTopicSelected(LZTopic topic) {
            TopicAndNewsPrivacyUtil.startTopicDetailOrInfoActivity(ExploreHotTopicListActivity.this, topic);
        }
    };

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

            // The select listener is attached only when a row view is created; recycled views keep
            // it and are only rebound to the topic at this position.
            if (convertView == null) {
                convertView = new TopicListviewItemView(ExploreHotTopicListActivity.this);
                ((TopicListviewItemView) convertView).setOnSelectTopicListener(openTopicListener);
            }
            ((TopicListviewItemView) convertView).setTopic(topics.get(position));
            return convertView;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        refresh();
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        loadMore();
    }

    private GetTopicListCallback loadMoreHandle = new GetTopicListCallback() {

        @Override
        public void onResponse(TopicData topicData) {
            // Stopped before the null check so the indicator ends even when no data comes back.
            pullToRefreshListView.onRefreshComplete();
            if (topicData != null) {
                // Merges into the data kept from the last refresh; the cursor is updated before
                // changeListViewMode so the mode follows the newest page.
                followTopicData.setNextCursor(topicData.getNextCursor());
                followTopicData.addTopicList(topicData.getTopicList());
                followTopicAdapter.notifyDataSetChanged();
                changeListViewMode();
            }
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            pullToRefreshListView.onRefreshComplete();
            // On failure the list and cursor stay as they were, so the same pull can simply be
            // repeated.
            Toast.makeText(ExploreHotTopicListActivity.this, getResources().getString(R.string.getinfo_fail), Toast.LENGTH_LONG).show();
        }
    };

    private GetTopicListCallback refreshHandle = new GetTopicListCallback() {

        @Override
        public void onResponse(TopicData topicData) {
            pullToRefreshListView.onRefreshComplete();
            if (topicData != null) {
                // Replaces both the stored data and the rows, dropping every page loaded before.
                followTopicData = topicData;
                topics = topicData.getTopicList();
                followTopicAdapter.notifyDataSetChanged();
                changeListViewMode();
            }
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            pullToRefreshListView.onRefreshComplete();
            Toast.makeText(ExploreHotTopicListActivity.this, getResources().getString(R.string.getinfo_fail), Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public void onTitleBarItemClick(int id) {
        // Only id 1 closes the screen; any other id is ignored.
        switch (id) {
            case 1:
                finish();
                break;
        }
    }
}
