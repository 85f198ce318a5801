/*
 * Shows a pull-to-refresh list of the user's circle activity feed. Activities are fetched through
 * NewsManager by cursor and merged into groups keyed by activity type and user before they are
 * displayed. A pull down requests cursor "0" and rebuilds groupActivities from scratch, while a
 * pull up requests the cursor stored in lzActivityData and appends groups built from the new page
 * alone. After each response the list mode is switched so pull-up is offered only while the
 * returned cursor is not "0". A scroll listener estimates scroll speed and sets the shared isBusy
 * and isFling flags, which the adapter reads when binding rows; it redraws the rows once a fling
 * has settled.
 */
package com.melrerex.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.melrerex.base.data.ErrorData;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseFragment;
import com.melrerex.manager.NewsManager;
import com.melrerex.model.LZActivity;
import com.melrerex.model.LZActivityData;
import com.melrerex.model.LZGroupActivity;
import com.melrerex.notification.FindFriendActivity;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens itself for both pull directions of its list and for title bar clicks, so initViews
 * registers this instance with both views.
 */
public class MyGroupFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>, TitleBarView.OnTitleBarItemClickListener
{

    private Context context;

    private View myGroupView;

    private TitleBarView titleBarView;

    private ListView myGroupListView;

    private MygroupAdapter adapter;

    private PullToRefreshListView pullToRefreshListView;

    /**
     * Metadata of the last feed page; its next cursor drives loadMore and changeListViewMode, so a
     * successful refresh must set it before a pull up can run.
     */
    private LZActivityData lzActivityData;

    private List<LZActivity> activities = new ArrayList<LZActivity>();

    /**
     * Backing list for the adapter; each entry bundles one user's activities of one type.
     */
    private List<LZGroupActivity> groupActivities = new ArrayList<LZGroupActivity>();

    /**
     * Scratch list reused by each load-more response; it is cleared before its groups are appended
     * to groupActivities.
     */
    private List<LZGroupActivity> loadMoreGroupActivities = new ArrayList<LZGroupActivity>();

    /**
     * True while a fast scroll is in progress; it is passed to picture rows when they are bound.
     */
    private boolean isBusy = false;

    private boolean isFling = false;

    /**
     * Latch set together with a detected fling so slower onScroll calls during deceleration do not
     * clear isFling; only the delayed redraw after idle resets it.
     */
    private boolean isSettingFling = false;

    private List<Integer> alreadyLoadedIndex = new ArrayList<Integer>();

    private int lastLoadingIndex = 0;

    private int nowLoadingIndex = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        context = getActivity();
        myGroupView = inflater.inflate(R.layout.my_group_view, null);
        init();
        return myGroupView;
    }

    /**
     * initViews must run first because it assigns myGroupListView, which setListviewData attaches
     * the adapter to.
     */
    private void init()
    {
        initViews();
        setListviewData();
        initData();
    }

    private void setListviewData()
    {
        adapter = new MygroupAdapter();
        myGroupListView.setAdapter(adapter);
        pullToRefreshListView.setRefreshing();
    }

    private void initData()
    {
        refresh();
    }

    private void initViews()
    {
        titleBarView = (TitleBarView) myGroupView.findViewById(R.id.title_bar_view);
        pullToRefreshListView = (PullToRefreshListView) myGroupView.findViewById(R.id.mygroup_listview);
        titleBarView.setMode(TitleBarView.MODE_RIGHT);
        titleBarView.setRightButtonDrawable(R.drawable.add_friend);
        titleBarView.setTitle("我圈");
        titleBarView.setOnItemClickListener(this);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setOnRefreshListener(this);
        myGroupListView = pullToRefreshListView.getRefreshableView();
        myGroupListView.setSelector(R.color.transparent);
        myGroupListView.setOnTouchListener(new View.OnTouchListener()
        {

            private float pressY = 0;

            private long time = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return false;
            }

        });
        myGroupListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {

            private int previousFirstVisibleItem = 0;

            private long previousEventTime = 0;

            private double speed = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                switch (scrollState)
                {
                    // Only the idle state is handled: busy ends at once, and a settled fling
                    // schedules one redraw.
                    case SCROLL_STATE_IDLE:
                        isBusy = false;
                        Log.i("onScrollStateChanged", String.valueOf(isFling));
                        if (isFling)
                        {
                            // refresh the items once a fling has settled
                            myGroupListView.postDelayed(new Runnable()
                            {

                                @Override
                                public void run()
                                {
                                    // The 150 ms delay lets a new scroll start first; if isBusy
                                    // was set again in the meantime, the redraw and latch reset
                                    // are skipped until the next idle.
                                    if (adapter != null&&!isBusy)
                                    {
                                        adapter.notifyDataSetChanged();
                                        isFling = false;
                                        isSettingFling = false;
                                    }
                                }
                            }, 150);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // Speed is measured only when the first visible row changes, as one row over the
                // time since the previous change.
                if (previousFirstVisibleItem != firstVisibleItem)
                {
                    long currTime = System.currentTimeMillis();
                    long timeToScrollOneElement = currTime - previousEventTime;
                    // Example: a change 50 ms after the last gives 1/50*1000 = 20 rows per second,
                    // above the threshold of 10, while 200 ms gives 5. The first change after
                    // creation is measured against time 0, so it yields a near-zero speed. A zero
                    // interval gives infinity in double arithmetic rather than an exception.
                    speed = ((double) 1 / timeToScrollOneElement) * 1000;
                    previousFirstVisibleItem = firstVisibleItem;
                    previousEventTime = currTime;
                    // While the latch is set, speed is still logged but the flags are left as they
                    // are.
                    if (isSettingFling)
                    {

                    } else
                    {
                        if (speed > 10)
                        {
                            isFling = true;
                            isBusy = true;
                            isSettingFling = true;
                        } else
                        {
                            isFling = false;
                            isBusy = false;
                        }
                    }
                    Log.d("DBG", "Speed: " + speed + " elements/second");
                }
            }
        });
        pullToRefreshListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
            }
        });
    }

    private void changeListViewMode()
    {
        // A cursor equal to "0" leaves only pull-down enabled; any other value also enables
        // pull-up to load more.
        if (lzActivityData.getNext_cursor().equals("0"))
        {
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else
        {
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
    {
        refresh();
    }

    private NewsManager.GetActivityCallback refreshCallback = new NewsManager.GetActivityCallback()
    {
        @Override
        public void onResponse(LZActivityData lzActivities)
        {
            pullToRefreshListView.onRefreshComplete();
            lzActivityData = lzActivities;
            activities = lzActivityData.getActivities();
            // A refresh replaces all groups, so earlier pages loaded by pull-up are dropped here.
            groupActivities.clear();
            // group activities of the same type by the same user
            for (int i = 0; i < activities.size(); i++)
            {
                LZActivity activity = activities.get(i);
                int activityType = getActityType(activity);

                boolean isAlreadyGroup = false;
                // Groups are matched across the whole list, not only neighbouring entries. If user
                // A likes a post, user B posts, then A likes another post, A's two likes end up in
                // one group created at the first like. At most one group can match, because a new
                // one is added only when none did. The group keeps the time of its first activity.
                for (int j = 0; j < groupActivities.size(); j++)
                {
                    if (groupActivities.get(j).getType() == activityType && groupActivities.get(j).getUser().getId() == activity.getUser().getId())
                    {
                        isAlreadyGroup = true;
                        groupActivities.get(j).addActivity(activity);
                    }
                }
                if (!isAlreadyGroup)
                {
                    LZGroupActivity groupActivity = new LZGroupActivity();
                    groupActivity.setUser(activity.getUser());
                    groupActivity.setType(activityType);
                    groupActivity.setTime(activity.getTime());
                    groupActivity.addActivity(activity);
                    groupActivities.add(groupActivity);
                }
            }
            adapter.notifyDataSetChanged();
            changeListViewMode();
        }

        @Override
        public void onErrorResponse(ErrorData errorData)
        {
            pullToRefreshListView.onRefreshComplete();
            // The fragment may be detached when the response arrives, so the toast is shown only
            // with a live activity.
            if (getActivity() != null)
            {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.getinfo_fail), Toast.LENGTH_LONG).show();
            }
        }
    };

    private void refresh()
    {
        NewsManager.getInstance().getActivity("0", refreshCallback);
    }

    /**
     * The checks run in order and later matches overwrite earlier ones, with 0 as the fallback.
     * For example, a follow with both topic and followee set gives 5, and an action not listed
     * gives 0, the same as a liked post.
     */
    private int getActityType(LZActivity activity)
    {
        int activityType = 0;
        if (activity.getAction().equals("like") && activity.getPost() != null)
        {
            activityType = 0;
        }
        if (activity.getAction().equals("like") && activity.getComment() != null)
        {
            activityType = 1;
        }
        if (activity.getAction().equals("post") && activity.getPost() != null)
        {
            if (activity.getPost().getReposted() == null)
            {
                activityType = 2;
            } else
            {
                activityType = 3;
            }
        }
        if (activity.getAction().equals("follow") && activity.getTopic() != null)
        {
            activityType = 4;
        }
        if (activity.getAction().equals("follow") && activity.getFollowee() != null)
        {
            activityType = 5;
        }
        if (activity.getAction().equals("image_comment") && activity.getUser() != null)
        {
            activityType = 6;
        }
        if (activity.getAction().equals("create_topic"))
        {
            activityType = 7;
        }
        return activityType;
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView)
    {
        loadMore();
    }

    private void loadMore()
    {
        // Requests the page after the stored cursor; this relies on lzActivityData having been set
        // by a refresh.
        NewsManager.getInstance().getActivity(lzActivityData.getNext_cursor(), loadMoreActivityCallback);
    }

    public void onRollToTop()
    {
        // Nothing to scroll when no activities are loaded.
        if (activities == null || activities.size() <= 0) return;
        myGroupListView.setSelection(0);
    }

    private NewsManager.GetActivityCallback loadMoreActivityCallback = new NewsManager.GetActivityCallback()
    {
        @Override
        public void onResponse(LZActivityData lzActivities)
        {
            pullToRefreshListView.onRefreshComplete();
            if (lzActivities == null) return;
            // The shared page data keeps the new cursor and accumulates the raw activities.
            lzActivityData.setNext_cursor(lzActivities.getNext_cursor());
            lzActivityData.addActivitys(lzActivities.getActivities());
            loadMoreGroupActivities.clear();
            // Grouping uses only this page, so a user's activity of a type already grouped on
            // earlier pages starts a new group, appended after the existing ones.
            for (int i = 0; i < lzActivities.getActivities().size(); i++)
            {
                LZActivity activity = lzActivities.getActivities().get(i);
                int activityType = getActityType(activity);

                boolean isAlreadyGroup = false;
                for (int j = 0; j < loadMoreGroupActivities.size(); j++)
                {
                    if (loadMoreGroupActivities.get(j).getType() == activityType && loadMoreGroupActivities.get(j).getUser().getId() == activity.getUser().getId())
                    {
                        isAlreadyGroup = true;
                        loadMoreGroupActivities.get(j).addActivity(activity);
                    }
                }
                if (!isAlreadyGroup)
                {
                    LZGroupActivity groupActivity = new LZGroupActivity();
                    groupActivity.setUser(activity.getUser());
                    groupActivity.setType(activityType);
                    groupActivity.setTime(activity.getTime());
                    groupActivity.addActivity(activity);
                    loadMoreGroupActivities.add(groupActivity);
                }
            }
            groupActivities.addAll(loadMoreGroupActivities);
            adapter.notifyDataSetChanged();
            changeListViewMode();
        }

        @Override
        public void onErrorResponse(ErrorData errorData)
        {
            pullToRefreshListView.onRefreshComplete();
            if (getActivity() != null)
            {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.getinfo_fail), Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Releases the views, adapter and callbacks for teardown. refresh and loadMore hand their
     * callback to NewsManager, so they should not run after this. notifyAdapterChanged checks for
     * a null adapter and stays callable.
     */
    public void clear()
    {
        ViewParent parent = (ViewParent) myGroupView.getRootView();
        parent.clearChildFocus(myGroupListView);
        ListView listView = pullToRefreshListView.getRefreshableView();
        myGroupListView = null;
        context = null;
        myGroupView = null;
        pullToRefreshListView = null;
        adapter = null;
        refreshCallback = null;
        loadMoreActivityCallback = null;
    }

    @Override
    public void onTitleBarItemClick(int index)
    {
        // Index 2 opens FindFriendActivity using the stored context; other indexes are ignored.
        switch (index)
        {
            case 2:
                Intent intent = new Intent(context, FindFriendActivity.class);
                context.startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Picks one of two row views by group type and binds the group at each position, reading the
     * data directly from groupActivities.
     */
    private class MygroupAdapter extends BaseAdapter
    {
        private static final int SIX_PIC_LAYOUT = 0;

        private static final int FIVE_TEXT_VIEW_LAYOUT = 1;

        @Override
        public int getCount()
        {
            return groupActivities.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public int getItemViewType(int position)
        {
            // Types 4, 5 and 7 use the text row; every other type, including the fallback 0, uses
            // the picture row.
            int activityType = groupActivities.get(position).getType();
            switch (activityType)
            {
                //目前只有 《 关注你的用户 》《 建立圈子 》 《 关注圈子 》
                case 4:
                case 5:
                case 7:
                    return FIVE_TEXT_VIEW_LAYOUT;
                default:
                    return SIX_PIC_LAYOUT;
            }
        }

        @Override
        public int getViewTypeCount()
        {
            // Must equal the number of layout constants so recycled views arrive matching their
            // type, which the casts in getView rely on.
            return 2;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            int curShow = getItemViewType(position);
            if (isBusy)
            {
                boolean isExist = false;
                for (int i = 0; i < alreadyLoadedIndex.size(); i++)
                {
                    if (i == position) break;
                    if (!isExist)
                    {
                        alreadyLoadedIndex.add(i);
                    }
                }
            }
            // A recycled view is reused as is, since getItemViewType already fixes its class; only
            // new views are created by type.
            if (convertView == null)
            {
                switch (curShow)
                {
                    case FIVE_TEXT_VIEW_LAYOUT:
                        convertView = new FiveTextViewMyGroupItemView(context);
                        break;
                    case SIX_PIC_LAYOUT:
                        convertView = new MyGroupSixPicItemView(context);
                        break;
                }

            }
            switch (curShow)
            {
                case FIVE_TEXT_VIEW_LAYOUT:
                    ((FiveTextViewMyGroupItemView) convertView).setGroupActivity(groupActivities.get(position));
                    break;
                // Picture rows also receive isBusy, so rows bound during a fast scroll get it set
                // and are rebound by the redraw after the fling.
                case SIX_PIC_LAYOUT:
                    ((MyGroupSixPicItemView) convertView).setGroupActivity(groupActivities.get(position), isBusy);
                    break;
            }
            return convertView;
        }
    }

    /** Redraws the rows, e.g. when the user comes back to this tab. */
    public void notifyAdapterChanged() {
        // Guards against calls after clear has nulled the adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
