/*
 * Loads a cursor-paged list of users for one of five request kinds and shows it in a
 * pull-to-refresh ListView. onCreate reads the extras, initViews sets the title and listeners, and
 * initData attaches the adapter and starts refreshing. Pull-down calls refresh(), which asks for
 * cursor "0" and whose callback replaces the list. Pull-up calls loadMore(), which asks for the
 * saved next cursor and whose callback appends. Both callbacks stop the refresh indicator and then
 * let changeListViewMode turn pull-up on or off from the next cursor.
 */
package com.melrerex.user;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.base.data.ErrorData;
import com.melrerex.data.UserData;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.base.interfaces.BaseResponseCallBack;
import com.melrerex.manager.NewsManager;
import com.melrerex.manager.UserManager;
import com.melrerex.base.bean.LZUser;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.view.SearchUserItemView;
import com.melrerex.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one cursor-paged list of users, chosen by the "type" extra: MY_FOLLOW_TYPE, FOLLOW_ME_TYPE
 * BLACK_LIST_TYPE, TOPIC_MEMBER_TYPE or SCHEDULE_JOINER_TYPE (the joiners of the event in the "scheduleId" extra, as
 * ScheduleDetailView opens it). Pull down reloads from cursor "0", and pull up appends the next page.
 */
public class ListMyFollowActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, TitleBarView.OnTitleBarItemClickListener {

    public static final int MY_FOLLOW_TYPE = 1;
    public static final int FOLLOW_ME_TYPE = 2;
    public static final int BLACK_LIST_TYPE = 3;
    /** The members of the topic whose id comes in the "userId" extra, as the topic profile opens it. */
    public static final int TOPIC_MEMBER_TYPE = 4;
    /**
     * Any "type" other than these five leaves the title bar as the layout sets it, and refresh()
     * and loadMore() send no request.
     */
    public static final int SCHEDULE_JOINER_TYPE = 6;
    private TitleBarView titleBarView;
    private PullToRefreshListView pullToRefreshListView;
    private ListView myFollowListView;
    /**
     * The rows the adapter draws. It starts empty, so no rows show before the first answer, and
     * each successful refresh replaces it with the response list.
     */
    private List<LZUser> myFollow = new ArrayList<LZUser>();
    private ListMyFollowAdapter listMyFollowAdapter;
    /**
     * The last refresh response: it holds the next cursor that loadMore reads and receives the
     * appended pages. It stays null until a refresh succeeds.
     */
    private UserData userData;
    private int currentType = MY_FOLLOW_TYPE;
    /**
     * Passed to the followee, recommended-user and topic-user requests, and -1 when the extra is
     * missing. For TOPIC_MEMBER_TYPE it carries a topic id.
     */
    private long userId;
    private long scheduleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_my_follow);

        // Missing ids default to -1 and a missing type to MY_FOLLOW_TYPE. These are read before
        // init() because the title and the requests depend on them.
        userId = getIntent().getLongExtra("userId", -1);
        currentType = getIntent().getIntExtra("type", MY_FOLLOW_TYPE);
        scheduleId = getIntent().getLongExtra("scheduleId", -1);
        init();
    }

    private void init() {
        // Views must be found first, because initData sets the adapter on myFollowListView and
        // starts refreshing on pullToRefreshListView.
        initViews();
        initData();
    }

    private void initData() {
        listMyFollowAdapter = new ListMyFollowAdapter();
        // The adapter is attached before any request goes out, so both callbacks can call
        // notifyDataSetChanged on it.
        myFollowListView.setAdapter(listMyFollowAdapter);
        // Starts the list in its refreshing state. The pages themselves load through
        // onPullDownToRefresh and refresh().
        pullToRefreshListView.setRefreshing();
    }

    private void initViews() {
        titleBarView = (TitleBarView) findViewById(R.id.title_bar_view);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.my_follow_listview);
        // Pull-up stays off until a response returns a next cursor other than "0", so loadMore
        // cannot run while userData is still null.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setOnRefreshListener(this);
        myFollowListView = pullToRefreshListView.getRefreshableView();
        titleBarView.setOnItemClickListener(this);

        // Each known type sets its own title and the left-only title bar mode.
        switch (currentType) {
            case MY_FOLLOW_TYPE:
                titleBarView.setTitle("TA圈的人");
                titleBarView.setMode(TitleBarView.MODE_LEFT);
                break;
            case FOLLOW_ME_TYPE:
                titleBarView.setTitle("圈TA的人");
                titleBarView.setMode(TitleBarView.MODE_LEFT);
                break;
            case BLACK_LIST_TYPE:
                titleBarView.setTitle("我拉黑的人");
                titleBarView.setMode(TitleBarView.MODE_LEFT);
                break;
            case TOPIC_MEMBER_TYPE:
                titleBarView.setTitle("次元成员");
                titleBarView.setMode(TitleBarView.MODE_LEFT);
                break;
            case SCHEDULE_JOINER_TYPE:
                titleBarView.setTitle("参与成员");
                titleBarView.setMode(TitleBarView.MODE_LEFT);
            default:
                break;
        }

    }

    private void refresh() {
        // Every branch asks for the first page with cursor "0". Followees and topic users ask for
        // 50 per page, and the other requests pass no size. The black-list request takes no user
        // id.
        switch (currentType) {
            case MY_FOLLOW_TYPE:
                UserManager.getInstance().getFollowees(userId, "0", 50, refreshHandle);
                break;
            case FOLLOW_ME_TYPE:
                UserManager.getInstance().getRecommendedUsers(String.valueOf(userId), "0", refreshHandle);
                break;
            case BLACK_LIST_TYPE:
                UserManager.getInstance().getBlackList("0", refreshHandle);
                break;
            case TOPIC_MEMBER_TYPE:
                UserManager.getInstance().getTopicUsers(userId, "0", 50, refreshHandle);
                break;
            case SCHEDULE_JOINER_TYPE:
                // The joiners request takes the schedule id as a string and goes through
                // responseCallBack, so refreshHandle handles its answer like the others.
                NewsManager.getInstance().loadScheduleJoiners("0", String.valueOf(scheduleId), responseCallBack(refreshHandle));
            default:
                break;
        }
    }

    private void loadMore() {
        // Same requests as refresh(), but starting from userData's next cursor. Pull-up is enabled
        // only by changeListViewMode after a successful response, so userData is set whenever this
        // runs.
        switch (currentType) {
            case MY_FOLLOW_TYPE:
                UserManager.getInstance().getFollowees(userId, userData.getNextCursor(), 50, loadMoreCallback);
                break;
            case FOLLOW_ME_TYPE:
                UserManager.getInstance().getRecommendedUsers(String.valueOf(userId), userData.getNextCursor(), loadMoreCallback);
                break;
            case BLACK_LIST_TYPE:
                UserManager.getInstance().getBlackList(userData.getNextCursor(), loadMoreCallback);
                break;
            case TOPIC_MEMBER_TYPE:
                UserManager.getInstance().getTopicUsers(userId, userData.getNextCursor(), 50, loadMoreCallback);
                break;
            case SCHEDULE_JOINER_TYPE:
                NewsManager.getInstance().loadScheduleJoiners(userData.getNextCursor(), String.valueOf(scheduleId), responseCallBack(loadMoreCallback));
            default:
                break;
        }
    }

    /** The joiners come through NewsManager, which takes a BaseResponseCallBack: hands its answer on to callback. */
    private BaseResponseCallBack<UserData> responseCallBack(final UserManager.GetUserListCallback callback) {
        return new BaseResponseCallBack<UserData>() {
            @Override
            public void onResponse(UserData data) {
                callback.onResponse(data);
            }

            @Override
            public void onErrorResponse(ErrorData error) {
                callback.onErrorResponse(error);
            }
        };
    }

    private UserManager.GetUserListCallback refreshHandle = new UserManager.GetUserListCallback() {

        @Override
        public void onResponse(UserData data) {
            // The indicator stops first, so it also stops on a null response. A null response
            // keeps the current list and pull mode.
            pullToRefreshListView.onRefreshComplete();
            if (data != null) {
                // A refresh replaces both the saved cursor state and the rows the adapter reads.
                userData = data;
                myFollow = data.getUserList();
                listMyFollowAdapter.notifyDataSetChanged();
                changeListViewMode();
            }
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            // On error only the indicator stops; the list, cursor and pull mode stay as they were.
            pullToRefreshListView.onRefreshComplete();
        }
    };

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        refresh();
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        loadMore();
    }

    private UserManager.GetUserListCallback loadMoreCallback = new UserManager.GetUserListCallback() {

        @Override
        public void onResponse(UserData data) {
            pullToRefreshListView.onRefreshComplete();
            if (data != null) {
                // Keeps the same userData, takes the new page's cursor and appends its users. The
                // adapter draws from myFollow, which was set from getUserList() at the last
                // refresh.
                userData.setNextCursor(data.getNextCursor());
                userData.addUserList(data.getUserList());
                listMyFollowAdapter.notifyDataSetChanged();
                changeListViewMode();
            }
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            pullToRefreshListView.onRefreshComplete();
        }
    };

    private void changeListViewMode() {
        // A next cursor of "0" means no further page. For example, "0" gives pull-down only, while
        // any other value such as "37" also enables pull-up, which leads to loadMore().
        if (userData.getNextCursor().equals("0")) {
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    @Override
    public void onTitleBarItemClick(int itemId) {
        switch (itemId) {
            // Item id 1 closes this screen; other title bar items are ignored.
            case 1:
                finish();
                break;
            default:
                break;
        }
    }

    private class ListMyFollowAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return myFollow.size();
        }

        @Override
        public Object getItem(int position) {
            // getView reads myFollow by position directly and does not go through getItem or the
            // item ids.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as a SearchUserItemView, and a new one is made only when
            // the ListView has none to give. Either way the row is then bound to the user at this
            // position.
            if (convertView == null) {
                convertView = new SearchUserItemView(ListMyFollowActivity.this);
            }
            ((SearchUserItemView) convertView).setUser(myFollow.get(position));
            return convertView;
        }

    }
}
