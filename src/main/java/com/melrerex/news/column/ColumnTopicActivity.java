/*
 * Lists the topics under one column in a pull-to-refresh list, with the column taken from the
 * "columnId" and "columnName" intent extras. It follows the same steps as the column news screen:
 * the list starts in its refreshing state, a pull-down loads cursor "0" and replaces topicData and
 * topics, and a pull-up loads from the stored next cursor and appends. TopicManager is called
 * without a page size and the topics aren't filtered. On failure, the message for the first error
 * code is shown as a toast. Each row is a TopicListviewItemView that opens the topic detail
 * through TopicAndNewsPrivacyUtil when selected.
 */
package com.melrerex.news.column;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.base.activity.BaseActivity;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.TopicData;
import com.melrerex.erciyuan.News.manager.TopicManager;
import com.melrerex.erciyuan.News.view.TopicListviewItemView;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZTopic;
import com.melrerex.util.TopicAndNewsPrivacyUtil;
import com.melrerex.util.UIHelper;

import java.util.List;

/**
 * 栏目下话题列表
 */
public class ColumnTopicActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private PullToRefreshListView pullToRefreshListView;
    private ListView topicListView;
    /**
     * Empty strings are the defaults when the extras are absent, so setTitle and the request never
     * get a null from these fields.
     */
    private String columnName = "";
    private String columnId = "";
    /**
     * Stays null until the first successful refresh. loadMore dereferences it, which depends on
     * pull-up staying off until changeListViewMode runs after a response.
     */
    private TopicData topicData;
    /**
     * The topics the adapter draws; null means zero rows.
     */
    private List<LZTopic> topics;
    private ColumnAdapter columnAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.column_topic_view);
        if(getIntent().hasExtra("columnName")) {
            columnName = getIntent().getStringExtra("columnName");
        }

        if(getIntent().hasExtra("columnId")) {
            columnId = getIntent().getStringExtra("columnId");
        }

        // Runs after setContentView and after the extras are read, so the views exist and the
        // title uses the real column name.
        init();
    }

    private void init() {
        initViews();
        initData();
    }

    private void initViews() {
        setTitle(columnName);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.column_topic_listview);
        // Pull-up starts off because there is no cursor yet to load more from.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setOnRefreshListener(this);

        topicListView = pullToRefreshListView.getRefreshableView();
    }

    private void initData() {
        columnAdapter = new ColumnAdapter();
        // The adapter is attached before refreshing starts, so a response can notify it.
        topicListView.setAdapter(columnAdapter);
        pullToRefreshListView.setRefreshing();
    }

    @Override
    protected void clearMemory() {

    }

    @Override
    protected void reLoadAfterMemory() {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        refresh();
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        loadMore();
    }

    private void refresh() {
        // Cursor "0" asks for the first page; a successful response replaces everything shown.
        TopicManager.getInstance().getColumnTopics(columnId, "0", refreshTopicListCallback);
    }

    private void loadMore() {
        // Continues from the cursor of the last response.
        TopicManager.getInstance().getColumnTopics(columnId, topicData.getNextCursor(), loadMoreTopicListCallback);
    }

    private TopicManager.TopicDataCallback refreshTopicListCallback = new TopicManager.TopicDataCallback() {
        @Override
        public void onResponse(TopicData response) {
            if(pullToRefreshListView != null) {
                // The indicator stops before the null check, so a null response still ends the
                // spinner.
                pullToRefreshListView.onRefreshComplete();
                if (response != null) {
                    topicData = response;
                    topics = topicData.getTopicList();
                    columnAdapter.notifyDataSetChanged();
                    changeListViewMode();
                }
            }
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            if(pullToRefreshListView != null) {
                pullToRefreshListView.onRefreshComplete();
                // Only the first error code is mapped to a message and toasted; the rest are
                // ignored.
                UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage(error.getErrors().get(0)));
            }
        }
    };

    private TopicManager.TopicDataCallback loadMoreTopicListCallback = new TopicManager.TopicDataCallback() {
        @Override
        public void onResponse(TopicData response) {
            if(pullToRefreshListView != null) {
                pullToRefreshListView.onRefreshComplete();
                if (response != null) {
                    // Keeps the existing topicData, advances its cursor and appends the new page.
                    topicData.setNextCursor(response.getNextCursor());
                    topicData.addTopicList(response.getTopicList());
                    columnAdapter.notifyDataSetChanged();
                    changeListViewMode();
                }
            }
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            if(pullToRefreshListView != null) {
                pullToRefreshListView.onRefreshComplete();
                UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage(error.getErrors().get(0)));
            }
        }
    };

    /**
     * One listener is shared by all rows; selecting a row opens that topic's detail through the
     * delayed launcher, passing false and an empty string.
     */
    private TopicListviewItemView.OnSelectTopicListener onSelectTopicListener = new TopicListviewItemView.OnSelectTopicListener() {
        @Override
        public void onSelect(LZTopic topic) {
            TopicAndNewsPrivacyUtil.delayStartTopicDetailActivity(ColumnTopicActivity.this, topic.getId(), false, "");
        }
    };

    /**
     * Builds the rows from topics; the count is 0 while topics is null.
     */
    private class ColumnAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return topics == null ? 0 : topics.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Recycled rows are reused. The topic, the listener and the visibility of the arrow,
            // member count and description are set again on every call, so a reused row always
            // matches its current topic.
            if(view == null) {
                view = new TopicListviewItemView(ColumnTopicActivity.this);
            }

            ((TopicListviewItemView)view).setTopic(topics.get(i));
            ((TopicListviewItemView)view).setOnSelectTopicListener(onSelectTopicListener);
            ((TopicListviewItemView)view).setArrowVisibility(View.INVISIBLE);
            ((TopicListviewItemView)view).setMemberCountAndManagerGroupVisibility(View.VISIBLE);
            ((TopicListviewItemView)view).setTopicDescriptionVisibility(View.VISIBLE);
            ((TopicListviewItemView)view).showReason();
            return view;
        }
    }

    // 更改listview滑动模式
    private void changeListViewMode() {
        // A response without a cursor leaves the current mode unchanged.
        if (topicData == null) return;
        if (topicData.getNextCursor() == null) return;
        // Cursor "0" means no further page, so only pull-down stays on; any other value, such as
        // "20", enables both directions.
        if (topicData.getNextCursor().equals("0")) {
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }
}
