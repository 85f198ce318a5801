/*
 * Shows a pull-to-refresh list of topics: a title row followed by a paged list of editor topics,
 * optionally preceded by one row built from the logged-in user's own topics. loadTopics starts the
 * requests, guarded by isLoading. Each successful response hands its topic list to a background
 * task that sets square thumbnail info and then stops the loading indicator. Pulling up at the end
 * calls loadMoreTopics, which pages forward with the cursor kept in topicData and merges the new
 * page into it. A TopicRefreshEvent posted on EventBus reloads the list, and the memory hooks
 * release or rebind visible rows when the host pauses or resumes.
 */
package com.melrerex.erciyuan.News.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.model.LZTopic;
import com.melrerex.model.ThumbnailInfo;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.TopicData;
import com.melrerex.base.fragment.BaseFragment;
import com.melrerex.base.interfaces.BaseResponseCallBack;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.base.thread.ThreadPoolManager;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.view.ClearMemoryObject;
import com.melrerex.base.view.RefreshLoadingGroupView;
import com.melrerex.erciyuan.News.activity.LycheeActivity;
import com.melrerex.erciyuan.News.manager.TopicManager;
import com.melrerex.erciyuan.News.state.TopicRefreshEvent;
import com.melrerex.erciyuan.News.view.TitlelItemView;
import com.melrerex.erciyuan.News.view.TopicAllListItemView;
import com.melrerex.erciyuan.News.view.TopicMyListItemView;
import com.melrerex.erciyuan.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyTopiclistFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private Context context;
    private View rootView;
    private RefreshLoadingGroupView loadingView;
    private PullToRefreshListView pullListView;
    private ListView listView;
    private TopicListAdapter adapter;
    /**
     * Response from the latest full load of editor topics; its next cursor drives both paging
     * requests and the pull mode, and loadMoreTopics merges later pages into it. updateLoadMode
     * enables pull-up only when this is set and has a usable cursor.
     */
    private TopicData topicData;

    /**
     * Row view types returned by getItemViewType; there are three, matching getViewTypeCount, so a
     * recycled row always arrives with the class its type expects.
     */
    private final int TYPE_MY_TOPIC = 0;
    private final int TYPE_TITLE = 1;
    private final int TYPE_ALL_TOPIC = 2;

    /**
     * If true, the user's own topics are loaded and shown in a row above the full topic list.
     */
    private boolean showAllTopics = false;

    /**
     * record last refresh timestamp
     */
    private long lastRefreshTime;

    /**
     * True from the start of loadTopics until endFullLoad or a finished thumbnail task clears it;
     * it blocks overlapping loads and decides whether the delayed spinner starts.
     */
    private boolean isLoading = false;
    private boolean isCompleted = false;
    /**
     * Topics for the user's own row, replaced wholesale when the newest-topics response arrives;
     * only read when showAllTopics is true.
     */
    private List<LZTopic> myTopics = new ArrayList<>();
    private List<LZTopic> allTopics = new ArrayList<>();

    /**
     * Under EventBus's default thread mode this runs on the posting thread; it passes through the
     * same isLoading guard, so an event during a load is dropped.
     */
    @Subscribe
    public void onEventMainThread(TopicRefreshEvent event) {
        loadTopics();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        context = getActivity();
        rootView = LayoutInflater.from(context).inflate(R.layout.my_topic_list_view, null);

        initViews();

        // Registerd fragment to EventBus center
        EventBus.getDefault().register(this);
        return rootView;
    }

    /**
     * init fragment's views,prepare to load data
     */
    private void initViews() {
        findViews();
        initData();
    }

    private void findViews() {
        loadingView = (RefreshLoadingGroupView) rootView.findViewById(R.id.refresing);
        pullListView = (PullToRefreshListView) rootView.findViewById(R.id.topic_list_view);
        pullListView.setOnRefreshListener(this);
        listView = pullListView.getRefreshableView();// Fetch listView from PullToRefreshListView
    }

    private void initData() {
        loadTopics();
    }

    /**
     * load topics to listview
     */
    public void loadTopics() {
        // Skip if a load is already running
        if (isLoading) {
            return;
        }
        isLoading = true;

        showLoadingDelayed();

        // When true, the newest-topics request runs in addition to the editor-topics request
        // below, so both are in flight at once.
        if (showAllTopics) {
            TopicManager.getInstance().getNewestTopics(ToolUtil.getLoginUserId(), "0", 2, new BaseResponseCallBack(getCallbackPool()) {
                @Override
                public void onResponse(Object object) {
                    handleTopicResponse((TopicData) object);
                }

                private void handleTopicResponse(TopicData topicData) {
                    setLastRefreshTime(System.currentTimeMillis());
                    // Activity is invalid
                    if (listView == null || context == null) {
                        return;
                    }
                    // A missing response, or one without a next cursor, shows the empty-data toast
                    // and leaves myTopics as it was.
                    if (topicData == null || topicData.getNextCursor() == null) {
                        UIHelper.ToastBadMessage(R.string.toast_fetch_data_emtpy);
                        return;
                    }

                    myTopics.clear();
                    myTopics = topicData.getTopicList();
                    loadThumbnails(myTopics);
                }

                @Override
                public void onErrorResponse(ErrorData errorData) {
                    // Activity is invalid
                    if (listView == null || context == null) {
                        return;
                    }
                }
            });
        }

        // Starts from cursor "0" with the same 50 that loadMoreTopics passes alongside its stored
        // cursor, so every full load fetches from the beginning.
        TopicManager.getInstance().getEditorTopicsPaged("0", 50, new BaseResponseCallBack(getCallbackPool()){
            @Override
            public void onResponse(Object object) {
                handleAllTopicsResponse((TopicData) object);
            }

            private void handleAllTopicsResponse(TopicData topicData){
                // Activity is invalid
                if (listView == null || context == null) {
                    // endFullLoad clears isLoading here because no thumbnail task will start to do
                    // it.
                    endFullLoad();
                    return;
                }
                // A null response starts no thumbnail task, so loading is ended directly.
                if (topicData != null) {
                    pullListView.onRefreshComplete();
                    //Record last refresh timestamp
                    setLastRefreshTime(System.currentTimeMillis());
                    allTopics.clear();
                    MyTopiclistFragment.this.topicData = topicData;
                    allTopics = topicData.getTopicList();
                    // A fresh adapter is set on every full load, rebinding every row; isLoading
                    // stays true until the thumbnail task for allTopics finishes.
                    adapter = new TopicListAdapter();
                    listView.setAdapter(adapter);
                    loadThumbnails(allTopics);
                    updateLoadMode();
                } else {
                    endFullLoad();
                }
            }

            @Override
            public void onErrorResponse(ErrorData errorData) {
                endFullLoad();
            }
        });

    }

    /**
     * The spinner starts only if, 15 ms later, the load is still running and the host is a
     * LycheeActivity, so a load that finishes within that window never shows it.
     */
    private void showLoadingDelayed() {

        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    if (getActivity() instanceof LycheeActivity) {
                        if (isLoading) {
                            loadingView.start();
                        }
                    }
                }
            }
        }, 15);

    }

    private void setLastRefreshTime(long millis) {
        this.lastRefreshTime = millis;
    }

    /**
     * Ends a full load that starts no thumbnail task: clears the guard, stops the spinner and
     * closes the pull header; the null check covers pullListView having been dropped by
     * clearMemory.
     */
    private void endFullLoad() {
        isLoading = false;
        loadingView.stop();
        if (pullListView != null) {
            pullListView.onRefreshComplete();
        }
    }

    /**
     * Initialize topics thumbnails
     */
    private void loadThumbnails(List<LZTopic> topicList) {
        ThumbnailLoadTask task = new ThumbnailLoadTask();
        // The list is passed as the single element of the parameter array, which buildThumbnails
        // reads back as lists[0].
        ThreadPoolManager.executeOnExecutor(task, new List[]{topicList});
    }

    /**
     * Raw AsyncTask: doInBackground runs off the main thread and onPostExecute on it, so thumbnail
     * info is filled in the background and the spinner is stopped on the UI thread.
     */
    private class ThumbnailLoadTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            return buildThumbnails((List<LZTopic>[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            finishTask((Void) o);
        }

        /**
         * The result is always null; a null or empty argument array skips the work.
         */
        protected Void buildThumbnails(List<LZTopic>... lists) {
            if (lists == null || lists.length == 0) return null;
            fillThumbnailInfo(lists[0]);
            return null;
        }

        /**
         * Clears isLoading once thumbnails are built; a full load that starts no thumbnail task
         * clears it through endFullLoad.
         */
        protected void finishTask(Void aVoid) {
            super.onPostExecute(aVoid);
            // With showAllTopics true, both full-load responses can start a task, and whichever
            // finishes first clears isLoading.
            isLoading = false;
            loadingView.stop();
        }
    }

    @Override
    public void clearMemory(boolean isLowMemory) {
        // Drops pullListView and context; callbacks that arrive later see context null and return
        // early, and endFullLoad skips the pull header.
        releaseViews();
    }

    private void releaseViews() {
        clearFocusAndListView();// Remove focus from view
        clearContext();
    }

    private void clearFocusAndListView() {
        // The top-level view of rootView is cast to ViewParent so that any focus held inside this
        // fragment's views is released.
        ViewParent mainView = (ViewParent) rootView.getRootView();
        mainView.clearChildFocus(rootView);

        if (pullListView != null) {
            pullListView = null;
        }
    }

    private void clearContext() {
        context = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so recreating the view does not register
        // the fragment twice.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadingView != null) {
            loadingView.stop();
        }
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        loadMoreTopics();
    }

    /**
     * Pull-down refresh does nothing; reloading happens through loadTopics or a TopicRefreshEvent.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    public void loadMoreTopics() {
        // topicData must have been set by a successful full load before this runs.
        TopicManager.getInstance().getEditorTopicsPaged(topicData.getNextCursor(), 50, new BaseResponseCallBack(getCallbackPool()) {
            @Override
            public void onResponse(Object object) {
                handleMoreResponse((TopicData) object);
            }

            private void handleMoreResponse(TopicData topicData) {
                // Activity is invalid
                if (listView == null || context == null) {
                    return;
                }

                // A missing response or null next cursor ends the pull and shows the empty toast
                // without changing topicData or the pull mode.
                if (topicData == null || topicData.getNextCursor() == null) {
                    pullListView.onRefreshComplete();
                    UIHelper.ToastBadMessage(R.string.toast_fetch_data_emtpy);
                    return;
                }

                // The cursor and topics are merged into the fragment's stored topicData, not the
                // local response, so updateLoadMode below sees the new cursor.
                MyTopiclistFragment.this.topicData.setNextCursor(topicData.getNextCursor());
                MyTopiclistFragment.this.topicData.addTopicList(topicData.getTopicList());

                loadThumbnails(topicData.getTopicList());

                adapter.notifyDataSetChanged();
                pullListView.onRefreshComplete();
                updateLoadMode();
            }

            @Override
            public void onErrorResponse(ErrorData errorData) {
                // Activity is invalid
                if (listView == null || context == null) {
                    return;
                }
                // A paging failure turns pulling off entirely, so further pages wait for the next
                // full load.
                pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
                pullListView.onRefreshComplete();
                UIHelper.ToastBadMessage(R.string.getinfo_fail);
            }
        });

    }

    /**
     * Example: a next cursor of null or "0" disables pulling; any other value, such as "25",
     * enables pull-from-end so the next pull calls loadMoreTopics.
     */
    private void updateLoadMode() {
        if (topicData == null) {
            pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
            return;
        }

        if (topicData.getNextCursor() == null || topicData.getNextCursor().equals("0")) {
            pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
        } else {
            pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        }
    }

    @Override
    public void releaseMemoryOnPause() {
        // Only rows currently attached to the list are visited; recycled off-screen rows are not.
        if (listView == null || listView.getChildCount() <= 0) {
            return;
        }
        for (int i = 0; i < listView.getChildCount(); i++) {
            View view = listView.getChildAt(i);
            if (view instanceof ClearMemoryObject) {
                ((ClearMemoryObject)view).clearMemory(true);
            }
        }
    }

    @Override
    public void reloadMemoryOnResume() {
        // Notifying the adapter makes getView run again for visible rows, calling setTopic on them
        // after releaseMemoryOnPause cleared them.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private class TopicListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Example: with 10 topics, showAllTopics false gives 11 rows (title plus 10) and true
            // gives 12 (user row, title, 10).
            int count = 0;

            if (!showAllTopics) {
                count = allTopics.size() + 1;
            } else {
                count = allTopics.size() + 2;
            }
            return count;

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
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // With showAllTopics, row 0 is the user's row and row 1 the title; without it, row 0
            // is the title. Topic rows follow, which is why getView indexes allTopics by position
            // minus 2 or minus 1.
            if (showAllTopics) {
                if (position == 0) {
                    return TYPE_MY_TOPIC;
                } else if (position == 1) {
                    return TYPE_TITLE;
                } else
                    return TYPE_ALL_TOPIC;
            } else {
                if (position == 0) {
                    return TYPE_TITLE;
                } else
                    return TYPE_ALL_TOPIC;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view;
            // Always false here; passed unchanged to both setTopic calls.
            boolean lastReadTopic = false;
            switch (getItemViewType(position)) {
                case TYPE_MY_TOPIC:
                    TopicMyListItemView topicMyLayout;
                    if (convertView == null) {
                        topicMyLayout = new TopicMyListItemView(context);
                    } else {
                        topicMyLayout = (TopicMyListItemView) convertView;
                    }
                    // The row position and the whole myTopics list are passed; this row exists
                    // only when showAllTopics is true.
                    topicMyLayout.setTopic(position, myTopics, lastReadTopic, false);
                    view = topicMyLayout;
                    break;
                case TYPE_TITLE:
                    TitlelItemView titlelItemView;
                    if (convertView == null) {
                        titlelItemView = new TitlelItemView(context);
                    } else {
                        titlelItemView = (TitlelItemView) convertView;
                    }
                    view = titlelItemView;
                    break;
                case TYPE_ALL_TOPIC:
                    TopicAllListItemView topicAllLayout;
                    if (convertView == null) {
                        topicAllLayout = new TopicAllListItemView(context);
                    } else {
                        topicAllLayout = (TopicAllListItemView) convertView;
                    }

                    if (showAllTopics) {
                        // Example: at position 5, showAllTopics reads allTopics index 3; without
                        // it, index 4.
                        topicAllLayout.setTopic(position, allTopics.get(position - 2), lastReadTopic, false);
                    } else {
                        topicAllLayout.setTopic(position, allTopics.get(position - 1), lastReadTopic, false);
                    }

                    view = topicAllLayout;
                    break;

                default:
                    view = convertView;
                    break;
            }
            return view;
        }
    }

    /**
     * Fill picSize value and thumbnailUrl
     */
    private void fillThumbnailInfo(List<LZTopic> topics) {
        // Thumbnails are square at a third of the screen width, e.g. 1080 px gives 360 by 360;
        // this runs on the task's background thread and reads context there.
        int size = (int) (UIHelper.getScreenWidthPix(context) / 3f);
        for (int i = 0; i < topics.size(); i++) {
            topics.get(i).setIndexThumbnailInfo(ThumbnailInfo.create(topics.get(i).getIndexUrl(), size, size));
        }
    }
}
