/*
 * Lets the user pick a topic to post in and returns it to the caller as the "topic" extra with
 * RESULT_OK. The list shows a "我的次元" header and the user's followed topics, paged by cursor. Once
 * the followed list reports cursor "0", a "精选次元" header is appended and further load-more calls
 * fetch recommended topics instead. The refreshHandle and loadMoreHandle callbacks rebuild or
 * extend the shared datas list. changeListViewMode then decides whether pull-up paging stays
 * enabled.
 */
package com.melrerex.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melrerex.base.activity.BaseActivity;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.base.interfaces.ResponseCallback;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshPinnedSectionListView;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.TopicData;
import com.melrerex.manager.TopicManager;
import com.melrerex.topic.TopicListviewItemView;
import com.melrerex.erciyuan.R;
import com.melrerex.model.GetItemTypeable;
import com.melrerex.model.LZTopic;
import com.melrerex.util.UIHelper;
import com.melrerex.view.LZProgressDialog;
import com.melrerex.view.PinnedSectionListView;
import com.melrerex.base.view.SectionHeadView;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: 发表选择我的次元
 */
public class CreatePostSelectTopicActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>{

    private PullToRefreshPinnedSectionListView pullToRefreshListView;

    private ListView followTopicListView;

    /**
     * Holds the latest paging state; loadMore and changeListViewMode read its next cursor, so it
     * must be set by a refresh response before either runs.
     */
    private TopicData followTopicData;

    private List<LZTopic> topics = new ArrayList<LZTopic>();
    /**
     * Adapter rows in order: follow header, followed topics, then (after the follow list ends) the
     * recommend header and recommended topics.
     */
    private List<GetItemTypeable> datas = new ArrayList<GetItemTypeable>();

    private FollowTopicAdapter followTopicAdapter;

    private LZProgressDialog mLZProgressDialog;

    //判断是否数据不足10条，进行自动加载，默认为否。
    private boolean isAutoLoadData = false;
    /**
     * Header row for the followed section; its type is fixed, so setItemType is ignored.
     */
    private GetItemTypeable followSectionItemType = new GetItemTypeable() {

        @Override
        public void setItemType(int itemType) {

        }

        @Override
        public int getItemType() {
            return FollowTopicAdapter.MY_FOLLOW_SECTION_ITEM_TYPE;
        }
    };
    /**
     * Header row for the recommended section, appended only when the followed list is exhausted.
     */
    private GetItemTypeable recommendSectionItemType = new GetItemTypeable() {

        @Override
        public void setItemType(int itemType) {

        }

        @Override
        public int getItemType() {
            return FollowTopicAdapter.RECOMMEND_SECTION_ITEM_TYPE;
        }
    };
    private long myUserId;

    /**
     * True once the recommend header has been added; it switches loadMore from followed topics to
     * recommended topics.
     */
    private boolean loadRecommendTopiced = false;
    /**
     * A refresh replaces the whole list: the follow header followed by the first page of topics.
     */
    private ResponseCallback<TopicData> refreshHandle = new ResponseCallback<TopicData>(getCallbackPool()) {

        @Override
        public void onResponse(TopicData response) {
            // Returns without touching views or data when the list view is not set.
            if(pullToRefreshListView == null){
                return;
            }
            pullToRefreshListView.onRefreshComplete();
            if (response != null) {
                followTopicData = response;
                topics = response.getTopicList();
                setAllTopicItemType(topics);
                datas.clear();
                datas.add(followSectionItemType);
                datas.addAll(topics);
                followTopicAdapter.notifyDataSetChanged();
                changeListViewMode();
            }

        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
            if(pullToRefreshListView == null){
                return;
            }
            pullToRefreshListView.onRefreshComplete();
            // Shows the message for the first error entry only.
            UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage(errorData.getErrors().get(0)));
        }
    };

    /**
     * Appends a page to whichever section is currently being paged and advances the stored cursor,
     * so the next loadMore continues from it.
     */
    private ResponseCallback<TopicData> loadMoreHandle = new ResponseCallback<TopicData>(getCallbackPool()) {

        @Override
        public void onResponse(TopicData response) {
            if(pullToRefreshListView == null){
                return;
            }
            // Also hides the progress dialog that changeListViewMode shows for the automatic
            // recommended load.
            showOrDimissDialogInBase(mLZProgressDialog, false);
            pullToRefreshListView.onRefreshComplete();
            if (response != null) {
                followTopicData.setNextCursor(response.getNextCursor());
                followTopicData.addTopicList(response.getTopicList());
                setAllTopicItemType(response.getTopicList());
                datas.addAll(response.getTopicList());

                followTopicAdapter.notifyDataSetChanged();
                changeListViewMode();
            }
        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
            if(pullToRefreshListView == null){
                return;
            }
            showOrDimissDialogInBase(mLZProgressDialog, false);
            pullToRefreshListView.onRefreshComplete();
            UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage(errorData.getErrors().get(0)));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_post_select_topic_activity_view);
        init();
    }

    private void init(){

        // Falls back to 0 when no "uid" setting is stored.
        myUserId = AppSettings.getLong("uid", 0L);

        initViews();

        initData();
    }

    private void initViews() {
        pullToRefreshListView = (PullToRefreshPinnedSectionListView) findViewById(R.id.follow_topic_listview);
        // Only pull-down is allowed until a response shows whether more pages exist.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setOnRefreshListener(this);

        followTopicListView = pullToRefreshListView.getRefreshableView();

        mLZProgressDialog = new LZProgressDialog(this);
        mLZProgressDialog.setMessage("正在加载");

        setTitle("选择次元");
        if(titleBar != null){
            titleBar.setLeftButtonDrawable(R.drawable.cy_title_bar_back);
        }
    }

    @Override
    public void onTitleLeftClick() {
        super.onTitleLeftClick();
        finish();
    }

    private void initData(){
        followTopicAdapter = new FollowTopicAdapter();
        followTopicListView.setAdapter(followTopicAdapter);
        // Puts the list into its refreshing state; data requests go through refresh(), which is
        // reached from onPullDownToRefresh.
        pullToRefreshListView.setRefreshing();
    }

    /**
     * Resets both flags so the next response re-adds the recommend header and may auto-load again;
     * the request starts from cursor "0".
     */
    private void refresh(){
        loadRecommendTopiced = false;
        isAutoLoadData = false;
        TopicManager.getInstance().getUserFollowTopics(myUserId, "0",TopicData.DEFAULT_PAGE_COUNT, refreshHandle);
    }

    private void loadMore(){
        if (!loadRecommendTopiced) {
            TopicManager.getInstance().getUserFollowTopics(
                    myUserId,
                    followTopicData.getNextCursor(),
                    TopicData.DEFAULT_PAGE_COUNT,
                    loadMoreHandle);
        } else {
            // Reached only after the followed list ended with cursor "0", so the first recommended
            // request also starts from "0", in pages of 50.
            TopicManager.getInstance().getRecommendTopics(followTopicData.getNextCursor(), 50,
                    loadMoreHandle);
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
     * Cursor "0" marks the end of the current section. The first time the followed section ends,
     * the recommend header is added and paging stays on. If the list is still short it loads
     * recommended topics at once. Example: 3 followed topics give 1 + 3 + 1 = 5 rows, fewer than
     * 10, so one recommended page is fetched with the dialog shown. When the recommended section
     * also ends, only pull-down remains.
     */
    private void changeListViewMode() {
        if (followTopicData.getNextCursor().equals("0")) {
            if (!loadRecommendTopiced) {
                loadRecommendTopiced = true;
                datas.add(recommendSectionItemType);
                followTopicAdapter.notifyDataSetChanged();
                pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                if (datas != null && datas.size() < 10 && !isAutoLoadData) {
                    showOrDimissDialogInBase(mLZProgressDialog, true);
                    // loadRecommendTopiced is already true here, so this fetches recommended
                    // topics.
                    loadMore();
                    isAutoLoadData = true;
                }
            }  else {
                pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        } else {
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }
    /**
     * Renders datas by each element's item type: the two header types become SectionHeadView rows
     * and topics become TopicListviewItemView rows.
     */
    private class FollowTopicAdapter extends BaseAdapter implements
            PinnedSectionListView.PinnedSectionListAdapter {
        public final static int MY_FOLLOW_SECTION_ITEM_TYPE = 0;
        public final static int RECOMMEND_SECTION_ITEM_TYPE = 1;
        public final static int TOPIC_ITEM_TYPE = 2;

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Must equal the three type constants so ListView keeps a separate recycle pool per
            // type.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // The type comes from the element itself; topics get 2 from setAllTopicItemType.
            return datas.get(position).getItemType();
        }

        /**
         * Returns null for any type other than the three constants.
         */
        private View createViewByItemType(int type) {
            LinearLayout result = null;
            switch (type) {
                case MY_FOLLOW_SECTION_ITEM_TYPE:
                    result = new SectionHeadView(CreatePostSelectTopicActivity.this);
                    break;

                case RECOMMEND_SECTION_ITEM_TYPE:
                    result = new SectionHeadView(CreatePostSelectTopicActivity.this);
                    break;
                case TOPIC_ITEM_TYPE:
                    result = new TopicListviewItemView(CreatePostSelectTopicActivity.this);
                    break;
            }
            return result;
        }

        @Override
        public View getView(int position, View recycleView, ViewGroup arg2) {
            int type = getItemViewType(position);
            View view = null;
            // A recycled view comes from the pool of the same view type, so the casts below match
            // the created class.
            if (recycleView == null) {
                view = createViewByItemType(type);
            } else {
                view = recycleView;
            }
            // Recycled views keep their old content, so every branch rebinds text, topic and
            // listener.
            switch (type) {
                case MY_FOLLOW_SECTION_ITEM_TYPE:
                    ((SectionHeadView) view).setHeadIndex("我的次元");
                    break;
                case TOPIC_ITEM_TYPE:
                    ((TopicListviewItemView) view).setTopic((LZTopic) datas
                            .get(position));
                    ((TopicListviewItemView) view)
                            .setOnSelectTopicListener(onSelectTopicListener);
                    ((TopicListviewItemView) view).setFollowState(false);
                    ((TopicListviewItemView)view).setMemberCountAndManagerGroupVisibility(View.VISIBLE);
                    ((TopicListviewItemView)view).setTopicDescriptionVisibility(View.VISIBLE);
                    break;
                case RECOMMEND_SECTION_ITEM_TYPE:
                    ((SectionHeadView) view).setHeadIndex("精选次元");
                    break;
            }

            return view;
        }

        /**
         * Returns true for arguments 0 and 1, the values of the two section header types.
         */
        @Override
        public boolean isItemViewTypePinned(int position) {
            // 我关注的和推荐的作为分段专用View
            return position == 0 || position == 1;
        }
    }

    /**
     * Tags topics with 2 (TOPIC_ITEM_TYPE) so the adapter renders them as topic rows; a null or
     * empty list is skipped.
     */
    private void setAllTopicItemType(List<LZTopic> topics){
        if(ToolUtil.isListEmpty(topics)){
            return;
        }
        for(LZTopic topic : topics){
            topic.setItemType(2);
        }
    }

    /**
     * Returns the chosen topic as the "topic" extra with RESULT_OK and closes the screen.
     */
    private TopicListviewItemView.OnSelectTopicListener onSelectTopicListener = new TopicListviewItemView.OnSelectTopicListener() {

        @Override
        public void onTopicSelected(LZTopic lzTopic) {
            Intent intent = new Intent();
            intent.putExtra("topic", lzTopic);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    @Override
    protected void clearMemory() {

    }

    @Override
    protected void reLoadAfterMemory() {

    }

}
