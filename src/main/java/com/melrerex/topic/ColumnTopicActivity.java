/*
 * Shows the topics filed under one column, with pull-down to reload and pull-up for the next page.
 * The column id and title come from the launching Intent. Creating the adapter puts the list into
 * its refreshing state, which requests the first page with cursor "0" through refreshCallback.
 * Later pages use the cursor held in topicData, with loadMoreCallback. updatePullMode turns
 * pull-up on or off from that cursor, and the adapter reads rows straight from topics.
 */
package com.melrerex.topic;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.data.TopicData;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.manager.TopicManager;
import com.melrerex.model.LZTopic;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;

import java.util.List;

/**
* 通过标签进入的话题列表
*/
public class ColumnTopicActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>{

    private ListView listView;
    /**
     * These fields are package-private, unlike listView, so classes in the same package can read
     * and replace the list data.
     */
    PullToRefreshListView refreshListView;
    ColumnTopicAdapter adapter;
    List<LZTopic> topics;
    TopicData topicData;

    /**
     * Both default to an empty string and keep it when the Intent lacks the extra, so the title is
     * blank and the empty id is sent as is.
     */
    private String columnName = "";
    private String columnId = "";

    /**
     * The three listeners are built during field initialisation with this activity, before
     * onCreate runs, and are reused for every row and request.
     */
    private TopicListviewItemView.OnSelectTopicListener itemListener = new ColumnTopicItemListener(this);

    private TopicManager.TopicCallback refreshCallback = new ColumnTopicRefreshCallback(this);

    private TopicManager.TopicCallback loadMoreCallback = new ColumnTopicLoadMoreCallback(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.column_topic_view);
        if (getIntent().hasExtra("columnName")) {
            columnName = getIntent().getStringExtra("columnName");
        }
        if (getIntent().hasExtra("columnId")) {
            columnId = getIntent().getStringExtra("columnId");
        }
        initView();
    }

    /**
     * initTitleAndList must run first, because initAdapter uses the listView and refreshListView
     * it assigns.
     */
    private void initView() {
        initTitleAndList();
        initAdapter();
    }

    private void initTitleAndList() {
        setTitleText(columnName);

        refreshListView = (PullToRefreshListView) findViewById(R.id.column_topic_listview);
        // Only pull-down is allowed at first; pull-up is enabled later by updatePullMode once a
        // cursor other than "0" is known.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setOnRefreshListener(ColumnTopicActivity.this);
        listView = refreshListView.getRefreshableView();
    }

    private void initAdapter() {
        adapter = new ColumnTopicAdapter();
        listView.setAdapter(adapter);
        // Starting the refreshing state sends the first load through the same pull-down path a
        // user gesture would take.
        refreshListView.setRefreshing();
    }

    private void requestFirstPage() {
        TopicManager.getInstance().getColumnTopics(columnId, "0", refreshCallback);
    }

    private void requestNextPage() {
        // topicData must not be null here; pull-up is only switched on by updatePullMode, which
        // first checks that topicData and its cursor exist.
        TopicManager.getInstance().getColumnTopics(columnId, topicData.getNextCursor(), loadMoreCallback);
    }

    // a next cursor of "0" means there is no further page to load
    final void updatePullMode() {
        // With no data or no cursor yet, the current mode is left unchanged.
        if (null == topicData || null == topicData.getNextCursor()) {
            return;
        }
        // For example, a cursor of "20" sets BOTH so the next pull-up sends "20", and a cursor of
        // "0" falls back to pull-down only.
        if (topicData.getNextCursor().equals("0")) {
            refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    class ColumnTopicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list counts as empty, so the list can be drawn before any page has arrived.
            return null == topics ? 0 : topics.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return constants; getView reads topics directly by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            // A new row view is made only when none is recycled, and every call then rebinds
            // topic, listener and visibilities, so reused rows never keep stale content.
            if (null == contentView) {
                contentView = new TopicListviewItemView(ColumnTopicActivity.this);
            }
            ((TopicListviewItemView) contentView).setTopic(topics.get(position));
            ((TopicListviewItemView) contentView).setOnSelectTopicListener(itemListener);
            ((TopicListviewItemView) contentView).setArrowVisibility(View.INVISIBLE);
            ((TopicListviewItemView) contentView).setMemberCountAndManagerGroupVisibility(View.VISIBLE);
            ((TopicListviewItemView) contentView).setTopicDescriptionVisibility(View.VISIBLE);
            ((TopicListviewItemView) contentView).refreshView();
            return contentView;
        }

    }

    /**
     * Nothing is released or rebuilt in these memory hooks.
     */
    @Override
    protected void clearMemory() {

    }

    @Override
    protected void reLoadAfterMemory() {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        requestFirstPage();
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        // Uses the cursor from the last loaded page instead of "0".
        requestNextPage();
    }
}
