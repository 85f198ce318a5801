/*
 * Shows a pull-to-refresh list of certified topics, fetched page by page from
 * TopicManager.getCertifiedTopics. The first page is requested with cursor "0" on create and on
 * pull-down, and refreshCallback replaces the adapter contents. Pull-up passes the next cursor
 * from the last response, and loadmoreCallback appends the new topics. Both callbacks store the
 * response in topicData, pass it to changeListViewMode and end the refresh animation. Tapping a
 * row opens the topic detail through TopicAndNewsPrivacyUtil.
 */
package com.melrerex.base.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melrerex.base.adapter.CiyuanBaseRefershAdapter;
import com.melrerex.model.LZTopic;
import com.melrerex.data.TopicData;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.interfaces.BaseResponseCallBack;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.base.utils.TopicAndNewsPrivacyUtil;
import com.melrerex.erciyuan.News.manager.TopicManager;
import com.melrerex.erciyuan.News.view.TopicListviewItemView;
import com.melrerex.erciyuan.R;

import java.util.ArrayList;
import java.util.List;

public class CiyuanCertificationListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>{
    private PullToRefreshListView pullToRefreshListView;

    private InnerAdapter adapter;

    /**
     * The same list object is handed to the adapter, so it must be created before initView runs.
     */
    private List<LZTopic> datas;

    /**
     * Latest successful page response; it supplies the cursor for the next load-more. It is null
     * until the first non-null response arrives.
     */
    private TopicData topicData;
    @Override
    protected void clearMemory() {

    }

    @Override
    protected void reLoadAfterMemory() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_topics_certifcation);
        setTitle(R.string.certification_ciyuan);
        setTitleMode(1);
        // titleBar may be null, so the back icon is only set when it exists.
        if(titleBar != null) {
            titleBar.setLeftButtonDrawable(R.drawable.cy_title_bar_back);
        }

        datas = new ArrayList<LZTopic>();

        initView();

        initReq();
    }

    private void initView() {
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.common_pull_to_refreshview);
        pullToRefreshListView.setOnRefreshListener(this);
        // Only pull-down is allowed at first. Here the mode is otherwise changed only by
        // changeListViewMode after a non-null response, so onPullUpToLoadMore, which dereferences
        // topicData, is reached only after such a response.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        adapter = new InnerAdapter(this,datas);
        ListView listView = pullToRefreshListView.getRefreshableView();
        listView.setAdapter(adapter);
    }

    private void initReq() {
        // Cursor "0" asks for the first page, the same request that pull-down sends.
        TopicManager.getInstance().getCertifiedTopics("0", TopicData.DEFAULT_PAGE_COUNT, refreshCallback);
    }

    private BaseResponseCallBack<TopicData> refreshCallback = new BaseResponseCallBack<TopicData>(
            getCallbackPool()) {

        @Override
        public void onResponse(TopicData response) {
            // A null response leaves the list and the cursor unchanged, but the refresh still ends
            // below.
            if (response != null) {
                topicData = response;
                // update replaces the rows, so a pull-down discards any pages appended earlier.
                adapter.update(topicData.getTopicList());
                changeListViewMode(topicData, pullToRefreshListView);
            }
            // Called on every path, including errors, so the pull indicator never stays stuck.
            pullToRefreshListView.onRefreshComplete();
        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
            super.onErrorResponse(errorData);
            pullToRefreshListView.onRefreshComplete();
        }
    };

    private BaseResponseCallBack<TopicData> loadmoreCallback = new BaseResponseCallBack<TopicData>(getCallbackPool()) {

        @Override
        public void onResponse(TopicData response) {
            if (response != null) {
                topicData = response;
                // addMore appends after the existing rows instead of replacing them.
                adapter.addMore(topicData.getTopicList());
                changeListViewMode(topicData, pullToRefreshListView);
            }
            pullToRefreshListView.onRefreshComplete();
        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
            super.onErrorResponse(errorData);
            pullToRefreshListView.onRefreshComplete();
        }
    };

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
        TopicManager.getInstance().getCertifiedTopics("0", TopicData.DEFAULT_PAGE_COUNT, refreshCallback);
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
        // Uses the cursor from whichever response came last. After a pull-down, paging restarts
        // from the refreshed first page.
        TopicManager.getInstance().getCertifiedTopics(topicData.getNextCursor(), TopicData.DEFAULT_PAGE_COUNT, loadmoreCallback);
    }

    class InnerAdapter extends CiyuanBaseRefershAdapter<LZTopic, TopicListviewItemView> {
        /**
         * A single listener is shared by all rows; it receives the tapped topic, so it needs no
         * per-row state.
         */
        private TopicListviewItemView.OnSelectTopicListener onSelectTopicListener = new TopicListviewItemView.OnSelectTopicListener() {
            @Override
            public void onSelect(LZTopic topic) {
                TopicAndNewsPrivacyUtil
                        .delayStartTopicDetailActivity(CiyuanCertificationListActivity.this, topic.getId(), false, "");
            }
        };

        public InnerAdapter(Context context, List<LZTopic> objects) {
            super(context, objects);
        }

        @Override
        public View getView(Context context, ViewGroup parent) {
            TopicListviewItemView itemView = new TopicListviewItemView(context);
            return itemView;
        }

        @Override
        public void onBindView(final int position, LZTopic info, TopicListviewItemView view) {
            view.setTopic(info);
            // Every row shows the join button, the member count, the manager group and the
            // description, whatever the topic.
            view.showJoinButton(true);
            view.setMemberCountAndManagerGroupVisibility(View.VISIBLE);
            view.setTopicDescriptionVisibility(View.VISIBLE);
            view.setOnSelectTopicListener(onSelectTopicListener);
        }
    }
}
