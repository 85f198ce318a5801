/*
 * Shows a topic's schedules, or the user's joined schedules, as a list grouped under pinned year
 * headers. The intent extras pick the mode and topic, and onCreate builds the views before the
 * first request so the callbacks can update them. Each page of news passes through
 * removeNoScheduleTimeNews and then addNewsIntoDataList. That step turns it into year section rows
 * and news rows in the shared dataList, which ScheduleAdapter renders. The nextCursor kept in
 * newsData drives changeListviewMode, and a pull from the end calls loadMore, whose callback
 * merges the new page into newsData and dataList.
 */
package com.melrerex.base.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.model.GetItemTypeable;
import com.melrerex.model.LZNews;
import com.melrerex.model.LZTopic;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.NewsData;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.base.interfaces.BaseResponseCallBack;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshBase.Mode;
import com.melrerex.pulltorefresh.PullToRefreshPinnedSectionListView;
import com.melrerex.base.utils.DateUtil;
import com.melrerex.base.utils.TopicColorUtil;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.view.CenterTipsSectionView;
import com.melrerex.view.PinnedSectionListView;
import com.melrerex.base.view.ScheduleListItemView;
import com.melrerex.erciyuan.News.manager.NewsManager;
import com.melrerex.erciyuan.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ScheduleListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
    /**
     * Values of the "type" intent extra; getData, loadMore and the title switch act only on these
     * two.
     */
    public static final int LIST_ALL_SCHEDULE_TYPE = 10;
    public static final int LIST_JOINED_SCHEDULE_TYPE = 11;

    /**
     * Row type codes returned by getItemType; the adapter's switches and isItemViewTypePinned use
     * the literal values 0 and 1, so these must stay in step with them.
     */
    private static final int SECTION_TYPE = 0;
    private static final int NORMAL_TYPE = 1;
    private PullToRefreshPinnedSectionListView pullToRefreshPinnedSectionListView;
    private ListView scheduleListView;
    private ScheduleAdapter adapter;
    /**
     * Flat adapter content: a section row always comes right before a news row, so the last
     * element is always an LZNews once the list is non-empty.
     */
    private List<GetItemTypeable> dataList = new ArrayList<GetItemTypeable>();
    private int topicColor = 0;

    private LZTopic topic;
    private int currentType = LIST_ALL_SCHEDULE_TYPE;
    private NewsData newsData;
    private List<LZNews> news;

    /**
     * Handles the first page for either mode; the page's items are added to dataList, then the
     * empty view, adapter and pull mode are refreshed.
     */
    private BaseResponseCallBack<NewsData> getNewsListCallback = new BaseResponseCallBack<NewsData>(getCallbackPool()) {

        @Override
        public void onResponse(NewsData data) {
            newsData = data;
            if (data != null) {
                // Filtering must run before addNewsIntoDataList, which reads every item's start
                // time to find its year.
                removeNoScheduleTimeNews(data.getNewsList());
                news = data.getNewsList();
                addNewsIntoDataList(data.getNewsList());
            }
            else {
                news = null;
            }
            updateEmptyView(dataList, pullToRefreshPinnedSectionListView, false, null);
            adapter.notifyDataSetChanged();
            // Pull-to-load is enabled only after newsData holds the cursor from this response.
            changeListviewMode();
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(error.getErrors().get(0)));
        }
    };

    /**
     * Handles each later page; the cursor and items are merged into the newsData kept from the
     * first page so the next loadMore continues from here.
     */
    private BaseResponseCallBack<NewsData> loadMoreCallback = new BaseResponseCallBack<NewsData>(getCallbackPool()) {

        @Override
        public void onResponse(NewsData data) {
            if (data != null) {
                removeNoScheduleTimeNews(data.getNewsList());
                newsData.setNextCursor(data.getNextCursor());
                newsData.addNewsList(data.getNewsList());
                addNewsIntoDataList(data.getNewsList());
            }
            // Ends the pull gesture started by onPullUpToLoadMore, on both success and error.
            pullToRefreshPinnedSectionListView.onRefreshComplete();
            changeListviewMode();
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            pullToRefreshPinnedSectionListView.onRefreshComplete();
            UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(error.getErrors().get(0)));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra("type")) {
            // Without the extra, currentType keeps its default of LIST_ALL_SCHEDULE_TYPE.
            currentType = getIntent().getIntExtra("type", LIST_ALL_SCHEDULE_TYPE);
        }
        if (getIntent().hasExtra("topic")) {
            topic = (LZTopic) getIntent().getSerializableExtra("topic");
        }
        // Color applied to every header and row; computed before init because the adapter reads it
        // when drawing.
        topicColor = TopicColorUtil.getTopicColor(topic);
        setContentView(R.layout.schedule_list_view);
        // Views are created before getData so the callbacks find the adapter and pull view already
        // set.
        init();
    }

    /**
     * init the datas
     */
    private void init() {
        initViews();
        getData();
    }

    /**
     * init views
     */
    private void initViews() {
        pullToRefreshPinnedSectionListView = (PullToRefreshPinnedSectionListView) findViewById(R.id.schedule_listview);
        scheduleListView = pullToRefreshPinnedSectionListView.getRefreshableView();
        // Starts with pulling off; changeListviewMode enables PULL_FROM_END once a response shows
        // more pages.
        pullToRefreshPinnedSectionListView.setMode(Mode.DISABLED);
        pullToRefreshPinnedSectionListView.setOnRefreshListener(this);
        switch (currentType) {
        case LIST_ALL_SCHEDULE_TYPE :
            setTitle("所有活动");
            break;

        case LIST_JOINED_SCHEDULE_TYPE :
            setTitle("我参加的活动");
            break;

        default :
            break;
        }
        titleBar.setTitleTextColor(getResources().getColor(R.color.black_text));
        titleBar.setLeftButtonDrawable(R.drawable.cy_title_bar_back);
        titleBar.setBackgroundColor(Color.WHITE);
        adapter = new ScheduleAdapter();
        scheduleListView.setAdapter(adapter);
    }

    private void getData() {
        switch (currentType) {
        case LIST_ALL_SCHEDULE_TYPE :
            // Topic mode needs the "topic" extra, since topic.getId() is called here; "0" asks for
            // the first page.
            NewsManager.getInstance().loadTopicSchedule(String.valueOf(topic.getId()), "0", getNewsListCallback);
            break;
        case LIST_JOINED_SCHEDULE_TYPE :
            NewsManager.getInstance().loadMySchedule("0", getNewsListCallback);
            break;
        default :
            break;
        }

    }

    /**
     * Reachable only through a pull from the end, which changeListviewMode allows only when
     * newsData is set and its cursor is not "0".
     */
    private void loadMore() {
        switch (currentType) {
        case LIST_ALL_SCHEDULE_TYPE :
            NewsManager.getInstance().loadTopicSchedule(String.valueOf(topic.getId()), newsData.getNextCursor(),
                    loadMoreCallback);
            break;
        case LIST_JOINED_SCHEDULE_TYPE :
            NewsManager.getInstance().loadMySchedule(newsData.getNextCursor(), loadMoreCallback);
            break;
        default :
            break;
        }

    }

    /**
     * remove those news with no schedule time because that could not be show in
     * the schedule list.
     * 
     * @param inNews the news list to filter in place
     */
    private void removeNoScheduleTimeNews(List<LZNews> inNews) {
        // Modifies the caller's list in place through the iterator, so the list stored in NewsData
        // is filtered too.
        if (inNews == null || inNews.size() == 0) {
            return;
        }
        Iterator<LZNews> iterator = inNews.iterator();
        while (iterator.hasNext()) {
            LZNews ne = iterator.next();
            if (ne.getSchedule() == null || TextUtils.isEmpty(ne.getSchedule().getStartTime())) {
                iterator.remove();
            }
        }
    }

    /**
     * Appends a page to dataList, inserting a year section whenever the year changes from the
     * previous row. Example: if dataList ends with a year-A news and the page holds years A, A, B,
     * two news rows are appended, then a B section and the B news.
     */
    private void addNewsIntoDataList(List<LZNews> inNews) {
        if (inNews == null || inNews.size() == 0) {
            return;
        }
        int lastYear = 0;
        if (dataList.size() > 0) {
            // The cast holds because the last element is always a news row, so a new page
            // continues the previous year without a duplicate header.
            lastYear = getPostScheduleYear((LZNews) dataList.get(dataList.size() - 1));
        }
        for (int i = 0; i < inNews.size(); i++) {
            LZNews pt = inNews.get(i);
            int postScheduleYear = getPostScheduleYear(pt);
            // A lastYear of 0 marks an empty dataList, so the first item always gets a header.
            if (lastYear == 0) {
                // if the schedule list is Empty
                addYearSectionAndNews(postScheduleYear, pt);
            }
            else if (lastYear == postScheduleYear) {
                dataList.add(pt);
            }
            else {
                addYearSectionAndNews(postScheduleYear, pt);
            }
            lastYear = postScheduleYear;
        }
    }

    /**
     * add a year section header to the list, followed by the news
     * 
     * @param beginYear the year shown in the section header
     * @param pt the news placed after the section
     */
    private void addYearSectionAndNews(int beginYear, LZNews pt) {
        // Section rows carry only the year and SECTION_TYPE; getView reads the year back from
        // them.
        GetItemTypeable temp = new HasScheduleStartTimeGetItemTypeAble(beginYear, SECTION_TYPE);
        dataList.add(temp);
        dataList.add(pt);
    }

    /**
     * get the Schedule Start Year From News.
     * 
     * @param post the news which is get the year
     * @return the year of the schedule start time
     */
    private int getPostScheduleYear(LZNews post) {
        // Formats the start time to its four-digit year and parses it; a null schedule or start
        // time fails here, which is why items are filtered first.
        return Integer.valueOf(DateUtil.getTimeStringByScheduleStringAndTimeFormat(post.getSchedule().getStartTime(),
                "yyyy"));
    }

    /**
     * change listview mode according it has more or not.
     */
    private void changeListviewMode() {
        if (pullToRefreshPinnedSectionListView == null) {
            return;
        }
        if (newsData == null) {
            pullToRefreshPinnedSectionListView.setMode(Mode.DISABLED);
            return;
        }
        // A cursor of "0" means the server has no more pages, the same value getData sends for the
        // first page.
        if (newsData.getNextCursor().equals("0")) {
            pullToRefreshPinnedSectionListView.setMode(Mode.DISABLED);
        }
        else {
            pullToRefreshPinnedSectionListView.setMode(Mode.PULL_FROM_END);
        }
    }

    /**
     * Section-row model holding the year shown in a header.
     */
    private class HasScheduleStartTimeGetItemTypeAble implements GetItemTypeable {

        private int scheduleStartYear = 0;
        private int itemType = 0;

        public HasScheduleStartTimeGetItemTypeAble(int startYear, int itemType) {
            this.scheduleStartYear = startYear;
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
     * Maps dataList rows to views: type 0 is a pinned year header and type 1 a schedule item.
     */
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

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            // Only section rows (type 0) stay pinned at the top while scrolling.
            return viewType == 0;
        }

        @Override
        public int getItemViewType(int position) {
            // The type comes from the row itself, so an LZNews row must report 1 to be drawn by
            // the cast in getView's second case.
            return dataList.get(position).getItemType();
        }

        private View createViewByItemType(int itemType) {
            switch (itemType) {
            case 0 :
                CenterTipsSectionView sectionView = new CenterTipsSectionView(ScheduleListActivity.this);
                return sectionView;
            case 1 :
                ScheduleListItemView scheduleListItemView = new ScheduleListItemView(ScheduleListActivity.this);
                return scheduleListItemView;
            default :
                return null;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(position);
            // The list recycles only views of the same type, given getViewTypeCount of 2, so a
            // reused view already matches the row and only a missing one is created.
            if (convertView == null) {
                convertView = createViewByItemType(viewType);
            }
            switch (viewType) {
            case 0 :
                HasScheduleStartTimeGetItemTypeAble o = (HasScheduleStartTimeGetItemTypeAble) dataList.get(position);
                int startYear = o.getScheduleStartYear();
                ((CenterTipsSectionView) convertView).setTipsTextAndColor(String.valueOf(startYear), topicColor);
                break;
            case 1 :
                ((ScheduleListItemView) convertView).setNews((LZNews) dataList.get(position), topicColor);
                break;
            default :
                break;
            }
            return convertView;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        loadMore();
    }

    @Override
    protected void reLoadAfterMemory() {

    }

    @Override
    protected void clearMemory() {

    }
}
