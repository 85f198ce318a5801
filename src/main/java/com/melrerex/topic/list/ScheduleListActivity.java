/*
 * Lists schedule posts, grouped under pinned year headers: either all those of one topic or those
 * the user joined, chosen by the intent's "type" extra. onCreate reads the extras, builds the
 * views and requests page one with cursor "0"; later pages come from pull-up with the cursor
 * stored in newsData. Each response first drops posts without a start time, then is flattened into
 * dataList as year section markers and LZNews rows, which the adapter draws by row type. Pull-up
 * stays disabled until a response carries a next cursor other than "0".
 */
package com.melrerex.topic.list;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.base.activity.BaseActivity;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.base.interfaces.ResponseCallback;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshPinnedSectionListView;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.NewsData;
import com.melrerex.erciyuan.News.manager.NewsManager;
import com.melrerex.erciyuan.R;
import com.melrerex.model.GetItemTypeable;
import com.melrerex.model.LZNews;
import com.melrerex.model.LZTopic;
import com.melrerex.util.DateUtil;
import com.melrerex.util.TopicColorUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.CenterTipsSectionView;
import com.melrerex.view.PinnedSectionListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ScheduleListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {


    /**
     * Values of the "type" extra; they pick the title and which NewsManager query getData and
     * loadMore use.
     */
    public static final int LIST_ALL_SCHEDULE_TYPE = 10;
    public static final int LIST_JOINED_SCHEDULE_TYPE = 11;


    /**
     * Row view types. They must stay within 0 to getViewTypeCount() - 1, and section rows (0) are
     * the pinned ones.
     */
    private static final int SECTION_TYPE = 0;
    private static final int NORMAL_TYPE = 1;

    private PullToRefreshPinnedSectionListView pullToRefreshPinnedSectionListView;
    private ListView scheduleListView;

    /**
     * Merged paging state: the cursor and all posts loaded so far. It is null until the first
     * response, which keeps loadMore unreachable.
     */
    private NewsData newsData;
    private List<LZNews> news;

    private LZTopic topic;

    /**
     * Flat rows for the adapter, where each year section marker is followed by at least one LZNews
     * of that year.
     */
    private List<GetItemTypeable> dataList = new ArrayList<GetItemTypeable>();

    private ScheduleAdapter adapter;

    private int topicColor = 0;

    /**
     * Defaults to all schedules when the intent has no "type" extra.
     */
    private int currentType = LIST_ALL_SCHEDULE_TYPE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before init because initViews uses currentType for the title and getData
        // needs topic.
        if (getIntent().hasExtra("type")) {
            currentType = getIntent().getIntExtra("type", LIST_ALL_SCHEDULE_TYPE);
        }

        if (getIntent().hasExtra("topic")) {
            topic = (LZTopic) getIntent().getSerializableExtra("topic");
        }
        topicColor = TopicColorUtil.getTopicColor(topic);

        setContentView(R.layout.schedule_list_view);
        init();
    }

    private void init() {
        initViews();
        getData();
    }

    private void initViews() {
        pullToRefreshPinnedSectionListView = (PullToRefreshPinnedSectionListView) findViewById(R.id.schedule_listview);
        scheduleListView = (ListView) pullToRefreshPinnedSectionListView.getRefreshableView();
        // Disabled until changeListviewMode sees a further page; there is no pull-down refresh,
        // since onPullDownToRefresh does nothing.
        pullToRefreshPinnedSectionListView.setMode(PullToRefreshBase.Mode.DISABLED);
        pullToRefreshPinnedSectionListView.setOnRefreshListener(this);

        // A type other than the two constants leaves the title unset.
        switch (currentType) {
            case LIST_ALL_SCHEDULE_TYPE:
                setTitle("所有活动");
                break;
            case LIST_JOINED_SCHEDULE_TYPE:
                setTitle("我参加的活动");
                break;
        }

        titleBar.setTitleTextColor(getResources().getColor(R.color.black_text));
        titleBar.setLeftButtonDrawable(R.drawable.cy_title_bar_back);

        titleBar.setBackgroundColor(Color.WHITE);

        adapter = new ScheduleAdapter();
        scheduleListView.setAdapter(adapter);

    }

    /**
     * First-page handler: stores newsData, then appends rows to dataList, which is empty because
     * getData runs once from onCreate.
     */
    private ResponseCallback<NewsData> getNewsListCallback = new ResponseCallback<NewsData>(getCallbackPool()) {

        @Override
        public void onResponse(NewsData data) {
            newsData = data;

            if (data != null) {
                // Filtering must come before the rows are built, since getPostScheduleYear reads
                // each post's start time.
                removeNoScheduleTimeNews(data.getNewsList());
                news = data.getNewsList();
                addNewsIntoDataList(data.getNewsList());
            } else {
                news = null;
            }
            // Shows or hides the empty view based on dataList before the adapter is told to
            // redraw.
            updateEmptyView(dataList, pullToRefreshPinnedSectionListView, false, null);

            adapter.notifyDataSetChanged();
            changeListviewMode();
        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
            // Only the first error is shown; newsData stays null, so pull-up stays disabled.
            UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage(errorData.getErrors().get(0)));
        }
    };

    /**
     * Next-page handler: moves the cursor, merges posts into newsData and appends their rows after
     * the existing ones.
     */
    private ResponseCallback<NewsData> loadMoreCallback = new ResponseCallback<NewsData>(getCallbackPool()) {

        @Override
        public void onResponse(NewsData data) {
            if (data != null) {
                removeNoScheduleTimeNews(data.getNewsList());
                newsData.setNextCursor(data.getNextCursor());
                newsData.addNewsList(data.getNewsList());
                addNewsIntoDataList(data.getNewsList());
            }

            // Runs on success and on a null body, so the pull-up footer always stops.
            pullToRefreshPinnedSectionListView.onRefreshComplete();
            changeListviewMode();

            adapter.notifyDataSetChanged();
        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
            pullToRefreshPinnedSectionListView.onRefreshComplete();
            UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage(errorData.getErrors().get(0)));

        }
    };

    private void getData() {
        switch (currentType) {
            case LIST_ALL_SCHEDULE_TYPE:
                // Needs the "topic" extra; cursor "0" requests the first page.
                NewsManager.getInstance().getTopicScheduleList(String.valueOf(topic.getId()), "0", getNewsListCallback);
                break;
            case LIST_JOINED_SCHEDULE_TYPE:
                NewsManager.getInstance().getJoinedScheduleList("0", getNewsListCallback);
                break;
        }
    }

    private void loadMore() {
        switch (currentType) {
            case LIST_ALL_SCHEDULE_TYPE:
                // Reachable only in PULL_FROM_END mode, which changeListviewMode sets only after
                // newsData is non-null.
                NewsManager.getInstance().getTopicScheduleList(String.valueOf(topic.getId()), newsData.getNextCursor(), loadMoreCallback);
                break;
            case LIST_JOINED_SCHEDULE_TYPE:
                NewsManager.getInstance().getJoinedScheduleList(newsData.getNextCursor(), loadMoreCallback);
                break;
        }
    }

    private class ScheduleAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

        @Override
        public int getCount() {
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Returns the type stored in the row. Section markers carry SECTION_TYPE, and the
         * NORMAL_TYPE branch of getView casts the row to LZNews.
         */
        @Override
        public int getItemViewType(int position) {
            return dataList.get(position).getItemType();
        }

        /**
         * Two view types, matching SECTION_TYPE and NORMAL_TYPE.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            // Type 0 is SECTION_TYPE, so year headers stick to the top while their posts scroll
            // beneath them.
            return viewType == 0;
        }

        /**
         * Returns null for a type that is neither constant.
         */
        private View createViewByItemType(int itemType) {
            View view = null;
            switch (itemType) {
                case SECTION_TYPE:
                    view = new CenterTipsSectionView(ScheduleListActivity.this);
                    break;
                case NORMAL_TYPE:
                    view = new ScheduleListItemView(ScheduleListActivity.this);
                    break;
            }

            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int itemType = getItemViewType(position);

            // ListView only hands back a recycled view of the same view type, so the casts below
            // match the view created here.
            if (convertView == null) {
                convertView = createViewByItemType(itemType);
            }

            switch (itemType) {
                case SECTION_TYPE:
                    int year = ((HasScheduleStartTimeGetItemTypeAble) dataList.get(position)).getScheduleStartYear();
                    ((CenterTipsSectionView) convertView).setTipsTextAndColor(String.valueOf(year), topicColor);
                    break;
                case NORMAL_TYPE:
                    ((ScheduleListItemView) convertView).setNews((LZNews) dataList.get(position), topicColor);
                    break;
            }

            return convertView;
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
        loadMore();
    }

    /**
     * Marker row for a year header, holding only the year and its item type.
     */
    private class HasScheduleStartTimeGetItemTypeAble implements GetItemTypeable {

        private int scheduleStartYear = 0;
        private int itemType = 0;

        public HasScheduleStartTimeGetItemTypeAble(int scheduleStartYear, int itemType) {
            super();
            this.scheduleStartYear = scheduleStartYear;
            this.itemType = itemType;
        }

        @Override
        public int getItemType() {
            return itemType;
        }

        @Override
        public void setItemType(int itemType) {
            this.itemType = itemType;
        }

        public int getScheduleStartYear() {
            return scheduleStartYear;
        }

        public void setScheduleStartYear(int scheduleStartYear) {
            this.scheduleStartYear = scheduleStartYear;
        }

    }


    /**
     * No data yet, or cursor "0", disables paging. Any other cursor, such as "15", turns on
     * PULL_FROM_END, so pull-up calls loadMore.
     */
    private void changeListviewMode() {
        if (pullToRefreshPinnedSectionListView != null) {

            if (newsData == null) {
                pullToRefreshPinnedSectionListView.setMode(PullToRefreshBase.Mode.DISABLED);
            } else {
                if (newsData.getNextCursor().equals("0")) {
                    pullToRefreshPinnedSectionListView.setMode(PullToRefreshBase.Mode.DISABLED);
                } else {
                    pullToRefreshPinnedSectionListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                }
            }

        }
    }

    /**
     * Removes in place through the iterator, which avoids the ConcurrentModificationException a
     * removal inside a for-each loop would throw. A post is removed when it has no schedule or an
     * empty start time.
     */
    private void removeNoScheduleTimeNews(List<LZNews> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        Iterator<LZNews> iterator = list.iterator();
        while (iterator.hasNext()) {

            LZNews news = iterator.next();
            if (news.getSchedule() == null || TextUtils.isEmpty(news.getSchedule().getStartTime())) {
                iterator.remove();
            }
        }

    }

    /**
     * Groups consecutive posts by start year. The last row of a non-empty dataList is always an
     * LZNews, because a section is only added with a post behind it. Its year seeds the
     * comparison, so a page that continues the same year adds no second header. Example with years
     * A, A, B on an empty list: section A, post, post, section B, post. Only adjacent posts are
     * compared, so a return to an earlier year gets a new header.
     */
    private void addNewsIntoDataList(List<LZNews> list) {
        if (list == null || list.size() == 0) {
            return;
        }

        // 0 means there is no previous post yet, so the first post always gets a header.
        int earlierScheduleTime = 0;

        if (dataList.size() > 0) {
            earlierScheduleTime = getPostScheduleYear(((LZNews) dataList.get(dataList.size() - 1)));
        }

        for (int i = 0; i < list.size(); i++) {

            LZNews newPost = list.get(i);


            int postScheduleYear = getPostScheduleYear(newPost);

            if (earlierScheduleTime == 0) {
                addYearSectionAndNews(postScheduleYear, newPost);
            } else {

                if (earlierScheduleTime == postScheduleYear) {
                    dataList.add(newPost);
                } else {
                    addYearSectionAndNews(postScheduleYear, newPost);
                }

            }

            earlierScheduleTime = postScheduleYear;
        }
    }

    private void addYearSectionAndNews(int postYear, LZNews news) {
        HasScheduleStartTimeGetItemTypeAble scheduleTimeAble = new HasScheduleStartTimeGetItemTypeAble(postYear, SECTION_TYPE);
        dataList.add(scheduleTimeAble);
        dataList.add(news);
    }

    private int getPostScheduleYear(LZNews news) {
        // Formats the start time with the pattern "yyyy" and parses the result to an int.
        return Integer.valueOf(DateUtil.getTimeStringByScheduleStringAndTimeFormat(news.getSchedule().getStartTime(), "yyyy"));
    }

}
