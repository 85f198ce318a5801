/*
 * Shows a pull-to-refresh list of one user's topics, taking the user id from the fragment
 * arguments. The first page is requested with cursor "0" and replaces the shown list. Later pages
 * are requested with the cursor kept in followTopicData and are appended to it. Pull-up is enabled
 * only after a response reports a next cursor other than "0", so loadMore cannot run before a
 * first page has been stored. Tapping a row opens that topic's detail screen.
 */
package com.melrerex.topic.list;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.base.fragment.BaseFragment;
import com.melrerex.base.interfaces.ResponseCallback;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.view.TitleBarView;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.TopicData;
import com.melrerex.manager.TopicManager;
import com.melrerex.topic.TopicListviewItemView;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZTopic;
import com.melrerex.util.TopicAndNewsPrivacyUtil;
import com.melrerex.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class ListUserTopicFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private Context context;

    private View userTopicView;

    private PullToRefreshListView pullToRefreshListView;
    private ListView followTopicListView;

    private FollowTopicAdapter followTopicAdapter;

    /**
     * Stays 0 when the arguments carry no "userId" key; refresh and loadMore pass it on as it is.
     */
    private long userId;

    private TitleBarView titleBarView;
    /**
     * Rows the adapter draws. It starts empty, so getCount returns 0 before the first page, and
     * each refresh response replaces it as a whole.
     */
    private List<LZTopic> topics = new ArrayList<LZTopic>();

    /**
     * Last refresh response, holding the next-page cursor; null until the first refresh succeeds.
     */
    private TopicData followTopicData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = getActivity();
        if (null != getArguments()) {
            Bundle b = getArguments();
            if (b.containsKey("userId")) {
                this.userId = b.getLong("userId");
            }
        }

        // Inflated without a parent and returned, so the fragment's container attaches it.
        userTopicView = inflater.inflate(R.layout.list_user_topic_fragment_view, null);
        init();

        return userTopicView;
    }

    private void init() {
        initViews();
        initData();
    }

    /**
     * One listener shared by every row; it opens the selected topic's detail screen through the
     * delayed launcher, passing false and an empty string.
     */
    private TopicListviewItemView.OnSelectTopicListener onSelectTopicListener = new TopicListviewItemView.OnSelectTopicListener() {

        @Override
        public void onTopicSelected(LZTopic topic) {

            TopicAndNewsPrivacyUtil.delayStartTopicDetailActivity(context, topic.getId(),false,"");
        }
    };

    private void initViews() {
        pullToRefreshListView = (PullToRefreshListView) userTopicView.findViewById(R.id.topic_listview);
        // Pull-down only at first; changeListViewMode widens this to both directions once more
        // pages exist.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        pullToRefreshListView.setOnRefreshListener(this);

        followTopicListView = pullToRefreshListView.getRefreshableView();
    }

    private void initData() {
        // Attached before refreshing starts, so a response's notifyDataSetChanged redraws this
        // adapter.
        followTopicAdapter = new FollowTopicAdapter();
        followTopicListView.setAdapter(followTopicAdapter);

        // Puts the list into its refreshing state; onPullDownToRefresh is the only shown path that
        // calls refresh.
        pullToRefreshListView.setRefreshing();
    }

    @Override
    public void clearMemory(boolean runOnMainThread) {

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
        // Cursor "0" asks for the first page, and the response replaces everything shown.
        TopicManager.getInstance().getUserTopicList(userId, "0", TopicData.DEFAULT_PAGE_COUNT, refreshHandle);
    }

    private void loadMore() {
        // Continues from the cursor of the stored page. This is reachable only in BOTH mode, which
        // changeListViewMode sets only after followTopicData is filled.
        TopicManager.getInstance().getUserTopicList(userId, followTopicData.getNextCursor(), TopicData.DEFAULT_PAGE_COUNT, loadMoreHandle);
    }

    /**
     * Handles the first-page response. The null check skips all work if the views were never
     * built.
     */
    private ResponseCallback<TopicData> refreshHandle = new ResponseCallback<TopicData>(getCallbackPool()) {

        @Override
        public void onResponse(TopicData data) {
            if (pullToRefreshListView != null) {
                // Called first so the spinner stops even when data is null and the old rows stay.
                pullToRefreshListView.onRefreshComplete();

                // Do work to refresh the list here.
                if (null != data) {
                    followTopicData = data;
                    // Swaps in the new page's list, dropping any pages loaded before.
                    topics = followTopicData.getTopicList();
                    followTopicAdapter.notifyDataSetChanged();
                    changeListViewMode();
                }

            }
        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
            if (pullToRefreshListView != null) {
                pullToRefreshListView.onRefreshComplete();

                // Only the first error entry is mapped to a message and toasted; the list keeps
                // its rows.
                UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage(errorData.getErrors().get(0)));
            }

        }
    };
    /**
     * Handles next-page responses by growing followTopicData instead of replacing it.
     */
    private ResponseCallback<TopicData> loadMoreHandle = new ResponseCallback<TopicData>(getCallbackPool()) {

        @Override
        public void onResponse(TopicData data) {
            if (pullToRefreshListView != null) {
                pullToRefreshListView.onRefreshComplete();

                if (null != data) {
                    // The cursor moves first so changeListViewMode below sees the new one; for
                    // example, a returned "0" turns pull-up off.
                    followTopicData.setNextCursor(data.getNextCursor());
                    followTopicData.addTopicList(data.getTopicList());
                    followTopicAdapter.notifyDataSetChanged();
                    changeListViewMode();
                }

            }
        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
            if (pullToRefreshListView != null) {
                pullToRefreshListView.onRefreshComplete();

                UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage(errorData.getErrors().get(0)));
            }

        }
    };

    /**
     * Draws topics in order; items and ids are not used, so getItem returns null and getItemId
     * returns 0.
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
            // Recycled rows keep their old state, so every setter below runs on each bind, not
            // only for new views.
            if (null == convertView) {
                convertView = new TopicListviewItemView(context);
            }
            ((TopicListviewItemView) convertView).setTopic(topics.get(position));
            ((TopicListviewItemView) convertView).setOnSelectTopicListener(onSelectTopicListener);
            ((TopicListviewItemView) convertView).setFollowState(true);
            ((TopicListviewItemView) convertView).setMemberCountAndManagerGroupVisibility(View.VISIBLE);
            ((TopicListviewItemView) convertView).setTopicDescriptionVisibility(View.VISIBLE);

            return convertView;
        }

    }

    private void changeListViewMode() {
        // A next cursor of "0" marks the last page. "0" gives PULL_FROM_START; any other value,
        // such as "20", gives BOTH, so pull-up calls loadMore.
        if (followTopicData.getNextCursor().equals("0")) {
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    @Override
    public void releaseMemoryOnPause() {

    }

    @Override
    public void reloadMemoryOnResume() {

    }

    /** Redraws the rows, e.g. when the user comes back to this tab. */
    public void notifyAdapterChanged() {
        if (followTopicAdapter != null) {
            followTopicAdapter.notifyDataSetChanged();
        }
    }
}
