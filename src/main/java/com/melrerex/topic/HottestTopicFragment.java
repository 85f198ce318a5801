/*
 * Fragment listing the hottest topics in a pull-to-refresh list. It fills the list from a
 * synchronous no-argument TopicManager call and then starts a request for page "0". The refresh
 * callback replaces the data, stamps the last-updated label and stores that time in preferences;
 * the load-more callback appends from the stored next cursor, and with nothing loaded load-more
 * falls back to refresh. A "topic_focus_change" receiver copies a topic's followed flag into the
 * matching row, and the first row uses a separate header view.
 */
package com.melrerex.topic;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.base.data.ErrorData;
import com.melrerex.data.TopicData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseFragment;
import com.melrerex.erciyuan.base.TopicFocusChangedReceiver;
import com.melrerex.logger.Logger;
import com.melrerex.manager.TopicManager;
import com.melrerex.model.LZTopic;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.util.DateUtil;

import java.util.List;

public class HottestTopicFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private View hottestTopicView;

    private TopicFocusChangedReceiver topicFocusChangedReceiver;

    private PullToRefreshListView pullToRefreshListView;
    private ListView topicListView;
    private TopicAdapter topicAdapter;

    private TopicData topicData;
    private List<LZTopic> topicList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        hottestTopicView = inflater.inflate(R.layout.hottest_topic_view, null);
        initView();
        initData();
        // onCreateView can run again for the same fragment instance; the guard keeps a second
        // receiver from being registered, and the one receiver is unregistered in onDestroy.
        if (topicFocusChangedReceiver == null) {
            registerFocusReceiver();
        }
        return hottestTopicView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (topicFocusChangedReceiver != null) {
            getActivity().unregisterReceiver(topicFocusChangedReceiver);
        }
    }

    private void initView() {

        pullToRefreshListView = (PullToRefreshListView) hottestTopicView.findViewById(R.id.topic_listview);
        // Starts in BOTH; changeListViewMode narrows it to pull-down only once a response reports
        // cursor "0".
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(this);

        // Stored in seconds under "hottest_topic"; the default 0 means never refreshed, and
        // updateRefreshTime then leaves the label unset.
        long lastUpdateTime = AppSettings.loadLongPreferenceByKey("hottest_topic", 0);
        updateRefreshTime(lastUpdateTime);
        topicListView = pullToRefreshListView.getRefreshableView();

    }

    private void registerFocusReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("topic_focus_change");
        topicFocusChangedReceiver = new TopicFocusChangedReceiver(new TopicFocusChangedReceiver.TopicFoucsChangedCallback() {

            @Override
            public void focusChanged(Intent data) {
                // Reads the updated topic from the broadcast; a missing extra or a list not yet
                // loaded ends the handler with no change.
                LZTopic lzTopic = (LZTopic) data.getSerializableExtra("topic");

                if (topicList == null || lzTopic == null) {
                    return;
                }

                boolean isFocused = lzTopic.isFollowed();

                for (int i = 0; i < topicList.size(); i++) {
                    // Matches by id and copies only the followed flag. It stops at the first match
                    // and redraws the visible rows through invalidateViews without rebinding the
                    // adapter.
                    if (topicList.get(i).getId() == lzTopic.getId()) {
                        topicList.get(i).setFollowed(isFocused);

                        topicListView.invalidateViews();
                        break;
                    }
                }
            }
        });
        getActivity().registerReceiver(topicFocusChangedReceiver, intentFilter);
    }

    private void updateRefreshTime(long lastUpdateTime) {

        // Only positive times are shown and saved, which skips the 0 default on first launch.
        if (lastUpdateTime > 0) {
            pullToRefreshListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(
                    DateUtil.timestampToStr(lastUpdateTime, "yyyy-MM-dd HH:mm"));
            AppSettings.saveLongPreferenceByKey("hottest_topic", lastUpdateTime);
        }
    }

    private void initData() {

        // A synchronous call with no callback; when it returns data, the rows appear before the
        // network reply arrives.
        TopicData dbData = TopicManager.getInstance().getHottestTopics();

        if (dbData != null) {
            topicData = dbData;
            topicList = topicData.getTopicList();
        }

        topicAdapter = new TopicAdapter();
        topicListView.setAdapter(topicAdapter);
        // Shows the loading indicator for the request started just below; both callbacks end it
        // with onRefreshComplete.
        pullToRefreshListView.setRefreshing();

        refresh();
    }

    private void refresh() {
        TopicManager.getInstance().getHottestTopics(String.valueOf(0), TopicData.DEFAULT_PAGE_COUNT, refreshCallback);
    }

    private void loadMore() {
        // Without a first page there is no cursor to continue from, so the first page is fetched
        // instead.
        if (topicData == null) {
            refresh();
            return;
        }
        TopicManager.getInstance().getHottestTopics(topicData.getNextCursor(), TopicData.DEFAULT_PAGE_COUNT,
                loadMoreCallback);
    }

    private void changeListViewMode() {
        // Assumes topicData is set; both callers run only after a non-null response has been
        // stored. A next cursor of "0" means the last page.
        if (topicData.getNextCursor().equals("0")) {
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

    private TopicManager.GetTopicListCallback refreshCallback = new TopicManager.GetTopicListCallback() {

        @Override
        public void onResponse(TopicData response) {
            pullToRefreshListView.onRefreshComplete();
            if (response != null) {
                topicData = response;
                topicList = topicData.getTopicList();
                topicAdapter.notifyDataSetChanged();

                // The time is converted to seconds so that updateRefreshTime formats it and keeps
                // it under the preference key.
                updateRefreshTime(System.currentTimeMillis() / 1000);
                changeListViewMode();
            }
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            pullToRefreshListView.onRefreshComplete();
            Logger.getInstance().error(error);
        }

    };

    private TopicManager.GetTopicListCallback loadMoreCallback = new TopicManager.GetTopicListCallback() {

        @Override
        public void onResponse(TopicData response) {
            pullToRefreshListView.onRefreshComplete();
            if (response != null) {
                // Extends the stored page rather than replacing it; topicData is non-null because
                // loadMore sends this request only after a page exists.
                topicData.setNextCursor(response.getNextCursor());
                topicData.addTopicList(response.getTopicList());
                topicAdapter.notifyDataSetChanged();
                changeListViewMode();
            }
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            pullToRefreshListView.onRefreshComplete();
            Logger.getInstance().error(error);
        }

    };

    class TopicAdapter extends BaseAdapter {

        /**
         * Position 0 is the header and every other position an item. ListView recycles views per
         * type, which requires these values to be below getViewTypeCount.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TopicFragment.ItemType.HEADER.type;
            } else {
                return TopicFragment.ItemType.ITEM.type;
            }
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getCount() {
            // 0 rows until the first data arrives, so the adapter can be attached before topicList
            // is set.
            return topicList == null ? 0 : topicList.size();
        }

        @Override
        public Object getItem(int position) {
            return topicList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return topicList.get(position).getId();
        }

        @SuppressWarnings("null")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            ViewHolder holder = null;
            // New views get a holder in their tag. A recycled view comes back with the same type,
            // so its tag already holds the matching view.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = createViewWithItemType(type);
                if (type == TopicFragment.ItemType.HEADER.type) {
                    holder.topicFirstItemView = (TopicFirstItemView) convertView;
                } else if (type == TopicFragment.ItemType.ITEM.type) {
                    holder.topicItemView = (TopicItemView) convertView;
                }
                convertView.setTag(holder);
            }

            holder = (ViewHolder) convertView.getTag();
            if (type == TopicFragment.ItemType.HEADER.type) {
                holder.topicFirstItemView.setUpData(topicList.get(position));
                // The header row hides its follow control, while item rows show it.
                holder.topicFirstItemView.setFollowVisibility(View.GONE);
            } else if (type == TopicFragment.ItemType.ITEM.type) {
                final int p = position;
                holder.topicItemView.setUpData(topicList.get(position), new TopicItemView.FollowCallback() {

                    @Override
                    public void followed(boolean isfollow) {
                        // Copies a follow toggle into the model, so a later rebind of the row
                        // keeps the state; p is a final copy of the position for the callback.
                        topicList.get(p).setFollowed(isfollow);
                    }
                });
                holder.topicItemView.setFollowVisibility(View.VISIBLE);
            }

            return convertView;
        }

        private View createViewWithItemType(int type) {
            if (type == TopicFragment.ItemType.HEADER.type) {
                return new TopicFirstItemView(getActivity());
            } else if (type == TopicFragment.ItemType.ITEM.type) {
                return new TopicItemView(getActivity());
            }
            return null;
        }

    }

    class ViewHolder {
        TopicFirstItemView topicFirstItemView;
        TopicItemView topicItemView;
    }

}
