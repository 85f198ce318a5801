/*
 * Shows the topics of one column in a pull-to-refresh list; the column's id and name come from the
 * launching intent. The list starts in its refreshing state. A pull down asks TopicManager for the
 * first page with cursor "0" and replaces topicData; a pull up asks for the page at the stored
 * next cursor and appends it. After each response the pull mode is set by whether a further page
 * exists, and a failure shows the tip for the first error code. Tapping a row opens that topic's
 * detail screen.
 */
package com.melrerex.base.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.model.LZTopic;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.TopicData;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.base.utils.TopicAndNewsPrivacyUtil;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.erciyuan.News.manager.TopicManager;
import com.melrerex.erciyuan.News.view.TopicListviewItemView;
import com.melrerex.erciyuan.R;

import java.util.List;

public class ColumnTopicActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
    
    private String columnName = "";
    private ListView topicListView;
    private String columnId = "";
    /**
     * Rows that the adapter reads. The field is null until the first refresh, when getCount gives
     * 0, and afterwards it holds the topic list of the refresh response.
     */
    private List<LZTopic> topics;
    private ColumnAdapter columnAdapter;
    private PullToRefreshListView pullToRefreshListView;
    /**
     * Response of the last refresh, extended by each load-more. loadMore reads its cursor, so a
     * refresh must have succeeded first.
     */
    private TopicData topicData;
    /**
     * One listener is shared by every row, and it opens the detail screen for the tapped topic's
     * id.
     */
    private TopicListviewItemView.OnSelectTopicListener onSelectTopicListener = new TopicListviewItemView.OnSelectTopicListener() {
        @Override
        public void onSelect(LZTopic topic) {
            TopicAndNewsPrivacyUtil.delayStartTopicDetailActivity(ColumnTopicActivity.this, topic.getId(), false, "");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.column_topic_view);

        if (this.getIntent().hasExtra("columnName")) {
            this.columnName = this.getIntent().getStringExtra("columnName");
        }
        if (this.getIntent().hasExtra("columnId")) {
            this.columnId = this.getIntent().getStringExtra("columnId");
        }

        init();
    }

    @Override
    protected void clearMemory() {

    }

    @Override
    protected void reLoadAfterMemory() {

    }

    private void init() {
        initViews();
        initData();
    }

    private void initViews() {
        setTitle(columnName);
        this.pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.column_topic_listview);
        // Pull-up stays off until changeListViewMode sees a further page, which keeps loadMore
        // from running before topicData is set.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setOnRefreshListener(this);
        topicListView = pullToRefreshListView.getRefreshableView();
    }

    private void initData() {
        columnAdapter = new ColumnAdapter();
        topicListView.setAdapter(columnAdapter);
        // This puts the list into its refreshing state. The data arrives only through refresh(),
        // which the pull-down listener calls.
        pullToRefreshListView.setRefreshing();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        refresh();
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        loadMore();
    }

    private class ColumnAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return topics == null ? 0 : topics.size();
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
            // A recycled row is reused. Every setter below runs on each call, so a reused row
            // takes the current topic.
            if (convertView == null) {
                convertView = new TopicListviewItemView(ColumnTopicActivity.this);
            }
            TopicListviewItemView topicListviewItemView = (TopicListviewItemView) convertView;
            topicListviewItemView.setTopic(topics.get(position));
            topicListviewItemView.setOnSelectTopicListener(onSelectTopicListener);
            // Rows on this screen hide the arrow and show the member count, the description and
            // the reason text.
            topicListviewItemView.setArrowVisibility(View.INVISIBLE);
            topicListviewItemView.setMemberCountAndManagerGroupVisibility(View.VISIBLE);
            topicListviewItemView.setTopicDescriptionVisibility(View.VISIBLE);
            topicListviewItemView.showReason();
            return convertView;
        }
    }

    private void refresh() {
        // "0" requests the first page, and refreshTopicListCallback replaces the data with it.
        TopicManager.getInstance().getColumnTopics(columnId, "0", refreshTopicListCallback);
    }

    private TopicManager.TopicDataCallback refreshTopicListCallback = new TopicManager.TopicDataCallback() {
        @Override
        public void onResponse(TopicData response) {
            // The callback fields exist before initViews finds the list view, so they return early
            // while that view is still null.
            if (null == pullToRefreshListView) {
                return;
            }

            pullToRefreshListView.onRefreshComplete();
            if (response != null) {
                topicData = response;
                topics = topicData.getTopicList();
                columnAdapter.notifyDataSetChanged();
                changeListViewMode();
            }
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            if (null == pullToRefreshListView) {
                return;
            }
            pullToRefreshListView.onRefreshComplete();
            // Only the first entry of the error list becomes a tip, so the list must hold at least
            // one entry.
            UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(error.getErrors().get(0)));
        }
    };

    private void loadMore() {
        TopicManager.getInstance().getColumnTopics(columnId, topicData.getNextCursor(), loadMoreTopicListCallback);
    }

    private TopicManager.TopicDataCallback loadMoreTopicListCallback = new TopicManager.TopicDataCallback() {
        @Override
        public void onResponse(TopicData response) {
            if (null == pullToRefreshListView) {
                return;
            }
            pullToRefreshListView.onRefreshComplete();
            if (response != null) {
                // The cursor is advanced before the page is appended, so the next loadMore asks
                // for the page after this one.
                topicData.setNextCursor(response.getNextCursor());
                topicData.addTopicList(response.getTopicList());
                columnAdapter.notifyDataSetChanged();
                changeListViewMode();
            }
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            if (null == pullToRefreshListView) {
                return;
            }
            pullToRefreshListView.onRefreshComplete();
            UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(error.getErrors().get(0)));
        }
    };

    private void changeListViewMode() {

        // The current mode stays unchanged while there is no data or cursor, for example after a
        // failed first refresh.
        if (topicData == null || topicData.getNextCursor() == null) {
            return;
        }

        // A next cursor of "0" marks the last page and keeps pull-down only. Any other value, such
        // as "15", adds pull-up.
        if (topicData.getNextCursor().equals("0")) {
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }
}
