/*
 * Shows a pull-to-refresh list of topics picked either by an attribute or by a category, which
 * comes from the launching intent along with a title. onCreate reads the extras, builds the views
 * and adapter, and puts the list into its refreshing state. A pull down calls refresh, which asks
 * for the first page with cursor "0"; a pull up calls loadMore, which sends the next cursor stored
 * from the last response. Each response callback ends the refresh animation, stores or extends
 * followTopicData, redraws the adapter and sets the pull mode by whether a further page exists.
 * Tapping a row opens that topic's detail screen.
 */
package com.melrerex.base.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.model.LZTopic;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.TopicData;
import com.melrerex.base.interfaces.BaseResponseCallBack;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.base.utils.TopicAndNewsPrivacyUtil;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.erciyuan.News.manager.TopicManager;
import com.melrerex.erciyuan.News.view.TopicListviewItemView;
import com.melrerex.erciyuan.R;

import java.util.ArrayList;
import java.util.List;

public class CiyuanListTopicByAttributeOrCategoryActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
    /**
     * Values of the "type" intent extra. refresh and loadMore switch on them, and any other value
     * matches neither case, so no request is sent.
     */
    public static final int ATTRIBUTE_TYPE = 0;
    public static final int CATEGORY_TYPE = 1;

    private PullToRefreshListView pullToRefreshListView;
    private ListView followTopicListView;
    private FollowTopicAdapter followTopicAdapter;
    private TopicData followTopicData;
    /**
     * Rows that the adapter reads. It starts empty so getCount returns 0 before the first
     * response, and after each refresh it becomes the topic list of that response.
     */
    private List<LZTopic> topics = new ArrayList<>();
    /**
     * Attribute value or category label sent with every request. Under CATEGORY_TYPE, two fixed
     * labels go to their own calls instead of a category lookup.
     */
    private String key = "";
    private int currentType = ATTRIBUTE_TYPE;
    private String title = "";
    /**
     * One listener is shared by every row view, and it opens the detail screen for the tapped
     * topic's id.
     */
    private TopicListviewItemView.OnSelectTopicListener onSelectTopicListener = new TopicListviewItemView.OnSelectTopicListener() {
        @Override
        public void onSelect(LZTopic topic) {
            TopicAndNewsPrivacyUtil.delayStartTopicDetailActivity(CiyuanListTopicByAttributeOrCategoryActivity.this, topic.getId(), false, "");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.list_topic_by_attribute_or_category_view);

        // The extras are read before init so the title and request key are in place when the views
        // are set up and the first load runs. A missing extra keeps the field's default.
        if (this.getIntent().hasExtra("key")) {
            this.key = this.getIntent().getStringExtra("key");
        }
        if (this.getIntent().hasExtra("type")) {
            this.currentType = this.getIntent().getIntExtra("type", ATTRIBUTE_TYPE);
        }

        if (this.getIntent().hasExtra("title")) {
            this.title = this.getIntent().getStringExtra("title");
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
        this.pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.topic_listview);
        // Only pull-down is offered until a response shows that a further page exists, so a
        // pull-up cannot reach loadMore before followTopicData has been set.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        this.pullToRefreshListView.setOnRefreshListener(this);
        this.followTopicListView = this.pullToRefreshListView.getRefreshableView();
        setTitleMode(1);
        // lastActivityName comes from BaseActivity, and the back button shows it only when it is
        // non-empty.
        if (!TextUtils.isEmpty(lastActivityName)) {
            titleBar.setLeftButtonText(lastActivityName);
        }
        titleBar.setVisibility(View.VISIBLE);
        setTitle(title);
        titleBar.setLeftButtonDrawable(R.drawable.cy_title_bar_back);
    }

    private void initData() {

        // This needs followTopicListView, so initViews must run before initData.
        followTopicAdapter = new FollowTopicAdapter();
        followTopicListView.setAdapter(followTopicAdapter);
        // This puts the list into its refreshing state. The data itself arrives only through
        // refresh(), which the pull-down listener calls.
        this.pullToRefreshListView.setRefreshing();
    }

    private void refresh() {
        // Every variant asks for cursor "0", the first page, and hands the answer to
        // refreshHandle.
        switch (currentType) {
            case ATTRIBUTE_TYPE:
                TopicManager.getInstance().getTopicListByField("0", "attribute", key, refreshHandle);
                break;
            case CATEGORY_TYPE:
                // The two fixed labels are matched exactly and go to the hot and newest calls. Any
                // other key is treated as a category name.
                if (key.equals("最热")) {
                    TopicManager.getInstance().getHotTopics("0", refreshHandle);
                } else if (key.equals("最新")) {
                    TopicManager.getInstance().getNewestTopics("0", TopicData.DEFAULT_PAGE_COUNT, refreshHandle);
                } else {
                    TopicManager.getInstance().getHotTopicsByCategory("0", key, refreshHandle);
                }
                break;
        }
    }

    private void loadMore() {
        // This mirrors refresh case by case, but it sends the cursor from the last response and
        // answers on loadMoreHandle. followTopicData must have been set by an earlier refresh.
        switch (this.currentType) {
            case ATTRIBUTE_TYPE:
                TopicManager.getInstance().getTopicListByField(followTopicData.getNextCursor(), "attribute", key, loadMoreHandle);
                break;
            case CATEGORY_TYPE:
                if (key.equals("最热")) {
                    TopicManager.getInstance().getHotTopics(followTopicData.getNextCursor(), loadMoreHandle);
                } else if (key.equals("最新")) {
                    TopicManager.getInstance().getNewestTopics(followTopicData.getNextCursor(), TopicData.DEFAULT_PAGE_COUNT, loadMoreHandle);
                } else {
                    TopicManager.getInstance().getHotTopicsByCategory(followTopicData.getNextCursor(), key, loadMoreHandle);
                }
                break;
        }
    }

    /**
     * A refresh replaces the whole data set: the response becomes followTopicData and its topic
     * list becomes topics. A null response only ends the animation and leaves the old rows in
     * place.
     */
    private BaseResponseCallBack<TopicData> refreshHandle = new BaseResponseCallBack<TopicData>(getCallbackPool()) {
        @Override
        public void onResponse(TopicData response) {
            // The animation is ended before the response is checked, so the list leaves its
            // loading state even on a null response.
            pullToRefreshListView.onRefreshComplete();
            if (response != null) {
                followTopicData = response;
                topics = followTopicData.getTopicList();
                followTopicAdapter.notifyDataSetChanged();
                changeListViewMode();
            }
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            pullToRefreshListView.onRefreshComplete();
            UIHelper.ToastBadMessage(R.string.getinfo_fail);
        }
    };

    private BaseResponseCallBack<TopicData> loadMoreHandle = new BaseResponseCallBack<TopicData>(getCallbackPool()) {

        @Override
        public void onResponse(TopicData response) {
            pullToRefreshListView.onRefreshComplete();
            if (response != null) {
                // The cursor is advanced before the page is appended, so the next loadMore asks
                // for the page after this one. New pages go into followTopicData, while the
                // adapter reads topics, the list taken at the last refresh.
                followTopicData.setNextCursor(response.getNextCursor());
                followTopicData.addTopicList(response.getTopicList());
                followTopicAdapter.notifyDataSetChanged();
                changeListViewMode();
            }

        }

        @Override
        public void onErrorResponse(ErrorData error) {
            pullToRefreshListView.onRefreshComplete();
            UIHelper.ToastBadMessage(R.string.getinfo_fail);
        }
    };

    /**
     * A next cursor of "0" means there is no further page. For example, a response with cursor "0"
     * leaves pull-down only, while any other value such as "20" enables pull-up as well.
     */
    private void changeListViewMode() {
        if (followTopicData.getNextCursor().equals("0")) {
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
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

    /**
     * Builds each row from topics by position. Clicks are handled by the row view's own listener.
     */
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
            // A recycled row is reused. Every setter below runs on each call, so a reused row
            // takes the current topic and this screen's visibility settings.
            if (convertView == null) {
                convertView = new TopicListviewItemView(CiyuanListTopicByAttributeOrCategoryActivity.this);
            }
            TopicListviewItemView topicListviewItemView = (TopicListviewItemView) convertView;
            topicListviewItemView.setTopic(topics.get(position));
            topicListviewItemView.setOnSelectTopicListener(onSelectTopicListener);
            // Rows on this screen show the join button, the member count and manager group, and
            // the description.
            topicListviewItemView.showJoinButton(true);
            topicListviewItemView.setMemberCountAndManagerGroupVisibility(View.VISIBLE);
            topicListviewItemView.setTopicDescriptionVisibility(View.VISIBLE);
            return convertView;
        }

    }

}
