/*
 * Shows the home timeline of posts from followed users in a pull-to-refresh list. A refresh asks
 * NewsManager for the first page, replaces newsData and newsList, and then asks TopicManager for
 * hot topics. Pull-up asks for the next page by newsData's cursor and appends it to the held
 * newsData. changeListViewMode turns pull-up on only while the cursor is not "0". Two broadcast
 * receivers, registered in onCreateView and unregistered in onDestroy, update a recommended
 * topic's followed flag or reload the first page. The inner adapter builds rows from newsList,
 * picking the row view by whether a post has a reposted post.
 */
package com.melrerex.news;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.base.data.ErrorData;
import com.melrerex.data.NewsData;
import com.melrerex.data.TopicData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseFragment;
import com.melrerex.erciyuan.base.TopicFocusChangedReceiver;
import com.melrerex.erciyuan.base.UserFocusChangedReceiver;
import com.melrerex.logger.Logger;
import com.melrerex.manager.NewsManager;
import com.melrerex.manager.TopicManager;
import com.melrerex.model.LZNews;
import com.melrerex.model.LZTopic;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.util.DateUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.List;

public class FollowedTimelineFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * Captured from getActivity in onCreateView; the adapter uses it to construct row views.
     */
    private Context context;
    private View newsView;
    private PullToRefreshListView pullToRefreshListView;
    private ListView newsListView;
    private NewsAdapter newsAdapter;
    
    /**
     * Taken from newsData on each successful refresh; row count, binding, item clicks and delete
     * and like callbacks all index into it.
     */
    private List<LZNews> newsList;
    
    /**
     * Holds the last refreshed page; loadMore reads its next cursor, so a refresh must have
     * succeeded before a pull-up can work.
     */
    private NewsData newsData;
    /**
     * Set by the hot-topic callback; topic focus broadcasts update the followed flag of its
     * entries.
     */
    private TopicData recommendTopicData;
    
    private TopicFocusChangedReceiver topicFocusChangedReceiver;
    private UserFocusChangedReceiver userFocusChangedReceiver;
    

    /**
     * Row type codes; getViewTypeCount returns 4 to cover all four values.
     */
    public static enum ItemType {
        ORIGINAL(0), FORWARD(1), TOPIC(2/* 推荐方块 */), TOPIC_NEWS(3);
        public int type;

        private ItemType(int type) {
            this.type = type;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The view is built before data is requested, and the receivers are registered only while
        // topicFocusChangedReceiver is still null, so recreating the view does not register them
        // again.
        context = getActivity();
        newsView = inflater.inflate(R.layout.timeline_view, null);
        initView();
        initData();
        if (topicFocusChangedReceiver == null) {
            registerFocusReceiver();
        }
        return newsView;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each receiver is unregistered only if it was created.
        if(topicFocusChangedReceiver != null){
            getActivity().unregisterReceiver(topicFocusChangedReceiver);
        }
        if(userFocusChangedReceiver != null){
            getActivity().unregisterReceiver(userFocusChangedReceiver);
        }
    }
    
    private void initView() {
        pullToRefreshListView = (PullToRefreshListView) newsView.findViewById(R.id.timeline_listview);
        // Starts with pull-down only; changeListViewMode enables pull-up once a response shows
        // further pages.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setOnRefreshListener(this);
        // The stored time is in seconds, as written by the refresh callback; the default 0 means
        // never refreshed and is not shown.
        long lastUpdateTime = AppSettings.loadLongPreferenceByKey("news", 0);
        updateRefreshTime(lastUpdateTime);
        newsListView = pullToRefreshListView.getRefreshableView();
        
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long arg3) {
                // Logs the read event before the detail screen opens with the tapped post.
                MobclickAgent.onEvent(getActivity(), "readpost");
                Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
                // The header count is subtracted from the raw position. For example, raw 5 with
                // one header gives 5-1 = index 4.
                position -= newsListView.getHeaderViewsCount();
                intent.putExtra("news", (Serializable)newsList.get(position));
                startActivity(intent);
            }});
    }
    
    /**注册FocusChangeReceiver*/
    private void registerFocusReceiver() {
        IntentFilter topicIntentFilter = new IntentFilter();
        topicIntentFilter.addAction("topic_focus_change");
        // Matches the broadcast topic by id against the recommended list; the first match takes
        // the new followed flag and rows are redrawn. Nothing changes when no recommendations are
        // loaded, the intent has no topic, or no id matches.
        topicFocusChangedReceiver = new TopicFocusChangedReceiver(new TopicFocusChangedReceiver.TopicFoucsChangedCallback() {
            
            @Override
            public void focusChanged(Intent intent) {
                LZTopic topic = (LZTopic)intent.getSerializableExtra("topic");
                
                if(recommendTopicData != null && topic != null){
                    for(int i = 0; i < recommendTopicData.getTopicList().size(); i++){
                        if(recommendTopicData.getTopicList().get(i).getId() == topic.getId()){
                            recommendTopicData.getTopicList().get(i).setFollowed(topic.isFollowed());
                            newsListView.invalidateViews();
                            return;
                        }
                    }
                }
            }
        });
        
        IntentFilter userIntentFilter = new IntentFilter();
        userIntentFilter.addAction("user_focus_change");
        // Any user follow change reloads the first page of the timeline.
        userFocusChangedReceiver = new UserFocusChangedReceiver(new UserFocusChangedReceiver.UserFocusChangedCallback(){

            @Override
            public void focusChanged(Intent intent) {
                refresh();
            }});
        
        getActivity().registerReceiver(topicFocusChangedReceiver, topicIntentFilter);
        getActivity().registerReceiver(userFocusChangedReceiver, userIntentFilter);
        getActivity().registerReceiver(topicFocusChangedReceiver, topicIntentFilter);
    }
    
    /**
     * Takes seconds since the epoch; only positive values are shown, formatted as "yyyy-MM-dd
     * HH:mm", and saved under "news" so the next creation shows the same label. A value of 0 is
     * ignored.
     */
    private void updateRefreshTime(long lastUpdateTime) {
        if(lastUpdateTime > 0){
            pullToRefreshListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(
                    DateUtil.timestampToStr(lastUpdateTime, "yyyy-MM-dd HH:mm"));
            
            AppSettings.saveLongPreferenceByKey("news", lastUpdateTime);
        }
    }
    
    private void initData() {
        newsAdapter = new NewsAdapter();
        newsListView.setAdapter(newsAdapter);
        // Shows the spinner before the request; every callback stops it with onRefreshComplete.
        pullToRefreshListView.setRefreshing();
        refresh();
    }
    
    private void refresh(){
        // Cursor "0" asks for the first page of DEFAULT_PAGE_COUNT posts of type "user"; the reply
        // goes to refreshNewsCallback.
        NewsManager.getInstance().getHomeTimeLineNews(String.valueOf(0), NewsData.DEFAULT_PAGE_COUNT, "user",
                refreshNewsCallback
        );
    }
    
    private NewsManager.GetNewsListCallback refreshNewsCallback = new NewsManager.GetNewsListCallback() {
        
        // Stops the spinner before anything else so it ends even on a null reply. A non-null page
        // replaces the held data. In both cases five hot topics are then requested from cursor
        // "0".
        @Override
        public void onResponse(NewsData newsData) {
            pullToRefreshListView.onRefreshComplete();
            
            if(newsData != null){
                FollowedTimelineFragment.this.newsData = newsData;
                newsList = FollowedTimelineFragment.this.newsData.getNewsList();
                newsAdapter.notifyDataSetChanged();
                // Converts milliseconds to the seconds that updateRefreshTime expects.
                updateRefreshTime(System.currentTimeMillis() / 1000);
                changeListViewMode();
            }
            
            /*获取推荐话题*/
            TopicManager.getInstance().getHottestTopics(String.valueOf(0), 
                    5, getHotTopicCallback);
        }
        
        @Override
        public void onErrorResponse(ErrorData errorData) {
            // On failure the list keeps its previous contents, the error is logged and no hot
            // topics are requested.
            pullToRefreshListView.onRefreshComplete();
            
            Logger.getInstance().error(errorData);
        }
    };
    
    private void loadMore(){
        // Dereferences newsData, so it relies on a prior successful refresh; the cursor it sends
        // is the one from the last page received.
        NewsManager.getInstance().getHomeTimeLineNews(newsData.getNextCursor(), NewsData.DEFAULT_PAGE_COUNT, "user",
                loadMoreNewsCallback
                );
    }
    
    private NewsManager.GetNewsListCallback loadMoreNewsCallback = new NewsManager.GetNewsListCallback() {
        
        @Override
        public void onResponse(NewsData newsData) {
            pullToRefreshListView.onRefreshComplete();
            
            if(newsData != null){
                // Keeps the existing newsData object, replacing only its cursor and appending the
                // new posts to it.
                FollowedTimelineFragment.this.newsData.setNextCursor(newsData.getNextCursor());
                FollowedTimelineFragment.this.newsData.addNewsList(newsData.getNewsList());
                newsAdapter.notifyDataSetChanged();
                changeListViewMode();
            }
        }
        
        @Override
        public void onErrorResponse(ErrorData errorData) {
            pullToRefreshListView.onRefreshComplete();
            Logger.getInstance().error(errorData);
        }
    };
    
    private void changeListViewMode(){
        // A cursor of "0" means no further pages, so pull-up is turned off; any other cursor, such
        // as "20", sets BOTH so pull-up triggers loadMore.
        if(newsData.getNextCursor().equals("0")){
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else{
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }
    
    private TopicManager.GetTopicListCallback getHotTopicCallback = new TopicManager.GetTopicListCallback() {
        
        @Override
        public void onResponse(TopicData topicData) {
            // Also stops the spinner, since this reply arrives after the news reply.
            pullToRefreshListView.onRefreshComplete();
            
            if(topicData != null){
                recommendTopicData = topicData;
                newsListView.invalidateViews();
                // The news reply may have been null while topics still arrive, so the mode is only
                // recomputed when a page is held.
                if(newsData != null){
                    changeListViewMode();
                }
            }
        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
            pullToRefreshListView.onRefreshComplete();
            Logger.getInstance().error(errorData);
        }
    };

    //清空类中成员变量，释放内存消耗
    public void clear() {
        // Drops focus from the list, then nulls the views, adapter and callback fields; anything
        // that reads these fields afterwards gets null.
        ViewParent rootView = (ViewParent) newsView.getRootView();
        rootView.clearChildFocus(newsListView);
        ListView listView = pullToRefreshListView.getRefreshableView();
        newsListView = null;

        context = null;
        newsView = null;
        pullToRefreshListView = null;
        newsAdapter = null;
        refreshNewsCallback = null;
        loadMoreNewsCallback = null;
        getHotTopicCallback = null;
        
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down reloads the first page.
        refresh();
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        // Pull-up fetches the page after the held cursor.
        loadMore();
    }

    public void onRollToTop() {
        // Scrolls to the first row only when there are posts to show.
        if(newsList != null && newsList.size() > 0){
            newsListView.setSelection(0);
        }
    }
    
    /**
     * Stored as each row's tag; only the field matching the row's type is set.
     */
    class ViewHolder {
        NewsItemView newsItemView;
        NewsForwardItemView newsForwardItemView;
    }

    class NewsAdapter extends BaseAdapter {

        @Override
        public int getItemViewType(int position) {
            // A post with no reposted post is an original row; any other is a forward row.
            if(newsList.get(position).getRepostedNews() == null){
                return LZNews.NewsItemType.ORIGINAL.type;
            }
            
            return ItemType.FORWARD.type;
        }

        @Override
        public int getViewTypeCount() {
            return 4;
        }

        @Override
        public int getCount() {
            // Reports 0 rows until the first page arrives.
            return newsList == null ? 0 : newsList.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return null and 0; the click listener reads newsList directly
            // instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            int itemType = getItemViewType(position);
            // A new row view is built only when there is nothing to recycle, and its holder
            // records it under the field for its type.
            if (convertView == null) {
                ViewHolder viewHolder = new ViewHolder();
                convertView = createViewWithItemType(itemType);
                if (itemType == LZNews.NewsItemType.ORIGINAL.type) {
                    viewHolder.newsItemView = (NewsItemView) convertView;
                } else if (itemType == LZNews.NewsItemType.FORWARD.type) {
                    viewHolder.newsForwardItemView = (NewsForwardItemView) convertView;
                }

                convertView.setTag(viewHolder);
            }

            // A recycled view may have been built for the other type; when the holder lacks the
            // view this type needs, a fresh view and holder replace it.
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            if (itemType == LZNews.NewsItemType.ORIGINAL.type) {
                if (viewHolder.newsItemView == null) {
                    viewHolder = new ViewHolder();
                    convertView = createViewWithItemType(itemType);

                    viewHolder.newsItemView = (NewsItemView) convertView;
                    convertView.setTag(viewHolder);
                }

                // Binds the post and wires delete and like callbacks that capture this row's
                // position.
                viewHolder.newsItemView.setUpData(newsList.get(position), new NewsItemFooterView.DeleteNewsCallback() {
                        @Override
                        public void onDelete(boolean issuccess) {
                            if(issuccess){
                                // Uses the position fixed when the row was bound, then notifies
                                // the adapter.
                                newsList.remove(position);
                                newsAdapter.notifyDataSetChanged();
                            }
                        }
                    }, new NewsItemFooterView.LikeNewsCallback() {
                        
                        @Override
                        public void onLike(boolean isLike, int likeCount) {
                            // Stores the new like state and count on the model, so the next bind
                            // of this row shows them.
                            likeCallback(isLike,position,likeCount);
                        }
                        
                    },false,true);
                
                
            } else if (itemType == LZNews.NewsItemType.FORWARD.type) {
                if (viewHolder.newsForwardItemView == null) {
                    viewHolder = new ViewHolder();
                    convertView = createViewWithItemType(itemType);

                    viewHolder.newsForwardItemView = (NewsForwardItemView) convertView;
                    convertView.setTag(viewHolder);
                }

                // Forward rows use the same delete and like handling, with the position captured
                // at bind time.
                viewHolder.newsForwardItemView.setUpData(newsList.get(position), new NewsItemFooterView.DeleteNewsCallback() {
                    @Override
                    public void onDelete(boolean issuccess) {
                        if(issuccess){
                            newsList.remove(position);
                            newsAdapter.notifyDataSetChanged();
                        }
                    }
                }, new NewsItemFooterView.LikeNewsCallback() {
                    
                    @Override
                    public void onLike(boolean isLike, int likeCount) {
                        likeCallback(isLike,position,likeCount);
                    }
                },false);
                
            } 

            return convertView;
        }
        
        private void likeCallback(boolean isLike, int position, int likeCount){
            newsList.get(position).setLike(isLike);
            newsList.get(position).setLikeCount(likeCount);
        }

        /**
         * Returns null when the type matches neither original nor forward.
         */
        private View createViewWithItemType(int itemType) {
            View view = null;

            if (itemType == ItemType.ORIGINAL.type){
                view = new NewsItemView(context);
            } else if (itemType == LZNews.NewsItemType.FORWARD.type) {
                view = new NewsForwardItemView(context);
            }
            return view;
        }
    }
}
