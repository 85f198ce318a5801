/*
 * Shows a topic's scheduled events, or the events the user joined, as a list split into years with
 * pinned year headers and paged loading. onCreate reads the list type and topic from the intent,
 * initTitleAndList sets up the title bar and adapter, and loadFirstPage asks NewsManager for the
 * page at cursor "0". refreshCallback rebuilds the flat items list and loadMoreCallback appends to
 * it; both first drop news without a start time, then insert a YearHeaderItem wherever the year
 * changes. updateLoadMoreState enables pull-from-end while the server's next cursor is not "0",
 * and pulling up calls loadNextPage with that cursor.
 */
package com.melrerex.topic;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.data.NewsData;
import com.melrerex.base.data.ErrorData;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.manager.NewsManager;
import com.melrerex.manager.NewsManager.NewsListCallback;
import com.melrerex.model.GetItemTypeable;
import com.melrerex.model.LZNews;
import com.melrerex.model.LZTopic;
import com.melrerex.news.ScheduleListItemView;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshBase.Mode;
import com.melrerex.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.melrerex.pulltorefresh.PullToRefreshPinnedSectionListView;
import com.melrerex.util.DateUtil;
import com.melrerex.util.TopicColorUtil;
import com.melrerex.view.CenterTipsSectionView;
import com.melrerex.view.PinnedSectionListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 话题的所有活动列表，或者自己参与的活动列表
 */
public class ScheduleListActivity extends BaseActivity implements OnRefreshListener2<ListView> {
    /**
     * 10 lists all events of the topic and 11 lists the user's own events; any other value leaves
     * the title unset and loads nothing. It stays 10 when the intent has no "type" extra.
     */
    private int scheduleType = 10;
    private int topicColor = 0;
    private LZTopic topic;

    // UI
    private ListView    listView;
    PullToRefreshPinnedSectionListView pullToRefreshList;
    ScheduleListAdapter adapter;
    /**
     * Flat adapter rows: each YearHeaderItem (type 0) is added together with a news row. The last
     * element is therefore always an LZNews, which groupByYear relies on when it reads the
     * previous page's last year.
     */
    List<GetItemTypeable> items = new ArrayList<GetItemTypeable>();
    /**
     * The latest page response. Its next cursor drives both loadNextPage and updateLoadMoreState.
     */
    NewsData    newsData;
    List<LZNews> newsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().hasExtra("type")) {
            scheduleType = getIntent().getIntExtra("type", 10);
        }
        if (getIntent().hasExtra("topic")) {
            topic = (LZTopic)getIntent().getSerializableExtra("topic");
        }

        // Computed once here; every schedule row and every year header is tinted with this color.
        topicColor = TopicColorUtil.getTopicColor(topic);
        setContentView(R.layout.schedule_list_view);

        initViews();
    }

    @Override
    protected void clearMemory() {

    }

    @Override
    protected void reLoadAfterMemory() {

    }

    private void initViews() {
        initTitleAndList();
        loadFirstPage();
    }

    private void initTitleAndList() {
        pullToRefreshList = (PullToRefreshPinnedSectionListView)this.findViewById(R.id.schedule_listview);
        listView = pullToRefreshList.getRefreshableView();

        // Loading more stays off until a response shows that a next page exists.
        pullToRefreshList.setMode(Mode.DISABLED);
        pullToRefreshList.setOnRefreshListener(this);

        // init titlebar
        switch (scheduleType) {
        case 10:
            setTitleText("所有活动");
            break;
        case 11:
            setTitleText("我参加的活动");
            break;
        default:
            break;
        }
        titleBar.setTitleTextColor(getResources().getColor(R.color.black_text));
        titleBar.setLeftButtonDrawable(R.drawable.cy_title_bar_back);
        titleBar.setBackgroundColor(Color.WHITE);

        // init listview
        adapter = new ScheduleListAdapter();
        listView.setAdapter(adapter);
    }

    private void loadFirstPage() {
        switch (scheduleType) {
        case 10:
            // Type 10 reads the topic id, so this branch needs the "topic" extra. Cursor "0"
            // requests the first page.
            NewsManager.getInstance().getTopicSchedules(String.valueOf(topic.getId()), "0", refreshCallback);
            break;
        case 11:
            NewsManager.getInstance().getMySchedules("0", refreshCallback);
            break;
        default:
            break;
        }
    }

    private void loadNextPage() {
        switch (scheduleType) {
        case 10:
            // Reads newsData, which only a response sets. Pull-up stays disabled until
            // updateLoadMoreState has seen that response.
            NewsManager.getInstance().getTopicSchedules(String.valueOf(topic.getId()), newsData.getNextCursor(), loadMoreCallback);
            break;
        case 11:
            NewsManager.getInstance().getMySchedules(newsData.getNextCursor(), loadMoreCallback);
            break;
        default:
            break;
        }
    }

    /**
     * Removes entries in place through the iterator, so the caller's list shrinks. A news item
     * with no schedule or an empty start time would make getYear fail, so it must be dropped
     * before grouping.
     */
    private void removeUnscheduled(List<LZNews> list) {
        if (list == null || list.size() == 0) {
            return ;
        }

        Iterator<LZNews> it = list.iterator();

        while (it.hasNext()) {
            LZNews curNews = it.next();

            if (curNews.getSchedule() == null || TextUtils.isEmpty(curNews.getSchedule().getStartTime())) {
                it.remove();
            }
        }
    }

    /**
     * Section row for the pinned header. It carries only the year and the view type that the
     * adapter switches on.
     */
    private class YearHeaderItem implements GetItemTypeable {
        private int year = 0;

        public YearHeaderItem(int year, int type) {
            this.year = year;
            this.itemType = type;
        }

        private int itemType = 0;

        @Override
        public int getItemType() {
            return itemType;
        }

        @Override
        public void setItemType(int type) {
            itemType = type;
        }

        public int getYear() {
            return year;
        }
    }

    /**
     * Appends news to items, adding a header before the first news of each new year. Example:
     * items end with a news item of year A, and the page holds years A, A, B; the two A items are
     * appended directly, then a B header and the B item follow.
     */
    private void groupByYear(List<LZNews> list) {
        if (list == null || list.size() == 0) {
            return ;
        }

        // 0 means no year has been seen yet, so the first news item of an empty list gets a
        // header.
        int curYear = 0;

        // 看看这次的第一个跟上次的最后一个是不是同年
        if (items.size() > 0) {
            GetItemTypeable typeable = items.get(items.size() - 1);
            // The cast holds because a header is never the last row.
            curYear = getYear((LZNews)typeable);
        }

        for (int i = 0; i < list.size(); i++) {
            LZNews news = list.get(i);

            int year = getYear(news);

            if (curYear == 0) {
                curYear = year;
                addYearHeader(curYear, news);
            } else if (curYear == year) {
                // 只需要把item加进去，不用加掠头了
                items.add(news);
            } else {
                curYear = year;
                addYearHeader(curYear, news);
            }
        }
    }

    private void addYearHeader(int year, LZNews news) {
        YearHeaderItem header = new YearHeaderItem(year, 0);
        items.add(header);
        items.add(news);
    }

    private int getYear(LZNews news) {
        // Formats the start time with the pattern "yyyy" and parses the digits. A result that is
        // not a number makes Integer.valueOf throw.
        String yearString = DateUtil.getTimeStringByScheduleStringAndTimeFormat(news.getSchedule().getStartTime(), "yyyy");
        return Integer.valueOf(yearString);
    }

    /**
     * Handles the first page: it replaces the whole list instead of appending to it.
     */
    private NewsListCallback refreshCallback = new NewsListCallback() {

        @Override
        public void onResponse(NewsData data) {
            newsData = data;
            newsList = data.getNews();
            removeUnscheduled(newsList);

            // Cleared before grouping so that a fresh first page does not continue the previous
            // list's year run.
            items.clear();
            groupByYear(newsList);
            adapter.notifyDataSetChanged();

            pullToRefreshList.onRefreshComplete();
            updateLoadMoreState();
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            pullToRefreshList.onRefreshComplete();
        }
    };

    /**
     * An empty page changes nothing: newsData keeps the old cursor, and pull-up stays in whatever
     * mode it had.
     */
    private NewsListCallback loadMoreCallback = new NewsListCallback() {

        @Override
        public void onResponse(NewsData data) {
            if (data.getNews().size() > 0) {
                newsData = data;
                newsList.addAll(newsData.getNews());
                removeUnscheduled(data.getNews());
                groupByYear(data.getNews());
                adapter.notifyDataSetChanged();
            }
            pullToRefreshList.onRefreshComplete();

            updateLoadMoreState();
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            pullToRefreshList.onRefreshComplete();
        }
    };

    /**
     * The next cursor "0" means the server has no more pages.
     */
    final void updateLoadMoreState() {
        if (pullToRefreshList == null) {
            return ;
        }

        if (newsData == null) {
            pullToRefreshList.setMode(Mode.DISABLED);
        } else {
            if (newsData.getNextCursor().equals("0")) {
                // 没有更多了
                pullToRefreshList.setMode(Mode.DISABLED);
            } else {
                pullToRefreshList.setMode(Mode.PULL_FROM_END);
            }
        }
    }

    /**
     * Two view types share one ListView: 0 is a pinned year header (CenterTipsSectionView) and 1
     * is a schedule row (ScheduleListItemView).
     */
    class ScheduleListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

        private ScheduleListAdapter() {
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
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
        public int getItemViewType(int position) {
            return items.get(position).getItemType();
        }

        @Override
        public int getViewTypeCount() {
            // Must cover the types 0 and 1 that createItemView and getView switch on.
            return 2;
        }

        private View createItemView(int type) {
            View view = null;

            switch (type) {
            case 0:
                view = new CenterTipsSectionView(ScheduleListActivity.this);
                break;
            case 1:
                view = new ScheduleListItemView(ScheduleListActivity.this);
                break;
            default:
                break;
            }

            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            // ListView only recycles a view of the same view type, so the casts below match the
            // view that was created.
            View view = convertView;
            if (view == null) {
                view = createItemView(type);
            }
            switch (type) {
            case 1:
                ((ScheduleListItemView)view).bindNews((LZNews)items.get(position), topicColor);
                break;
            case 0:
                int year = ((YearHeaderItem)items.get(position)).getYear();
                ((CenterTipsSectionView)view).setTipsTextAndColor(String.valueOf(year), topicColor);
                break;
            default:
                break;
            }

            return view;
        }

        @Override
        public boolean isItemViewTypePinned(int type) {
            // Only year headers stick to the top while scrolling.
            return type == 0;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        // The only refresh action; the pull-down handler above does nothing because the list mode
        // never allows it.
        loadNextPage();
    }
}
