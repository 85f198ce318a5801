/*
 * Lists the logged-in user's topics in a pull-to-refresh ListView, fetched through TopicManager in
 * pages of 50 by cursor. onCreate sets up the views and calls loadFirstPage, which replaces the
 * list, attaches a new adapter and starts a background ThumbnailTask that sizes each topic's
 * cover. Pulling up at the end calls loadMoreTopics, which appends the next page to the stored
 * TopicData. The isLoading flag ties together the first-page request, the delayed loading
 * animation and the thumbnail task. updatePullMode enables pull-up only while the next cursor is
 * not "0".
 */
package com.melrerex.erciyuan.News.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.base.activity.BaseActivity;
import com.melrerex.model.LZTopic;
import com.melrerex.model.ThumbnailInfo;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.TopicData;
import com.melrerex.base.interfaces.BaseResponseCallBack;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.base.thread.ThreadPoolManager;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.RefreshLoadingGroupView;
import com.melrerex.manager.TopicManager;
import com.melrerex.erciyuan.News.view.TopicAllListItemView;
import com.melrerex.erciyuan.R;

import java.util.ArrayList;
import java.util.List;

public class MyCiyoActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private RelativeLayout backLayout;
    private RefreshLoadingGroupView loadingView;
    private TopicListAdapter adapter;
    private PullToRefreshListView topicListView;
    private ListView listView;
    private boolean isLoading = false;
    /**
     * Backing list for TopicListAdapter; loadFirstPage replaces it with the list taken from the
     * first page's TopicData.
     */
    private List<LZTopic> topics = new ArrayList<LZTopic>();
    /**
     * The last successful first-page response; its next cursor feeds loadMoreTopics and
     * updatePullMode, and later pages are appended to it.
     */
    private TopicData topicData;

    @Override
    protected void clearMemory() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ErCiYuanApp.getInstance().clearStatusBarTint(this);
        ErCiYuanApp.getInstance().setLightStatusBar(this,true);
        setContentView(R.layout.myciyo_layout);
        initViews();
        // Must run after initViews, because the response handlers use listView, loadingView and
        // topicListView.
        loadFirstPage();
    }

    @Override
    protected void reLoadAfterMemory() {

    }


    private void initViews() {
        setStatusBarTransparent(0);

        loadingView = (RefreshLoadingGroupView) findViewById(R.id.refresing);
        topicListView = (PullToRefreshListView) findViewById(R.id.my_topic_list_view);
        // This activity receives the pull callbacks, but only pull-up does any work.
        topicListView.setOnRefreshListener(this);
        // The inner ListView receives the adapter; the wrapper only handles pull gestures and the
        // pull mode.
        listView = topicListView.getRefreshableView();

        backLayout = (RelativeLayout) findViewById(R.id.back_layout);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    //首页加载
    public void loadFirstPage() {

        // A first-page request is still pending. isLoading is set back to false when
        // ThumbnailTask finishes or when the first page brings no usable data.
        if (isLoading) {
            return;
        }

        // When logged out, nothing is requested and the shown data is dropped; isLoading stays
        // false, so a later call can try again.
        if (!ToolUtil.isAlreadyLogin()) {
            if (topics != null) {
                topics.clear();
            }
            return;
        }

        // Set before the request, so the delayed animation starts and repeated calls return early.
        isLoading = true;
        startLoadingAnimation();

        // Cursor "0" asks for the first page, with at most 50 topics per page.
        TopicManager.getInstance().getTopicsByCursor(ToolUtil.getLoginUserId(), String.valueOf(0), 50, new BaseResponseCallBack(getCallbackPool()) {
            @Override
            public void onResponse(Object o) {
                handleTopics((TopicData) o);
            }

            public void handleTopics(TopicData topicData) {
                if (listView == null){
                    return;
                }

                // A missing next cursor is treated as no data; isLoading is reset here because no
                // ThumbnailTask will run.
                if (topicData == null || topicData.getNextCursor() == null){
                    isLoading = false;
                    loadingView.stop();
                    UIHelper.ToastBadMessage(R.string.toast_fetch_data_emtpy);
                    return;
                }

                MyCiyoActivity.this.topicData = topicData;
                // The old list is cleared and then replaced by the first page's list, so the
                // adapter shows only this page.
                topics.clear();
                topics = topicData.getTopicList();
                // A new adapter is set on every first-page load rather than notifying the previous
                // one.
                adapter = new TopicListAdapter();
                listView.setAdapter(adapter);
                // Thumbnails are computed off the main thread, and isLoading stays true until that
                // task finishes.
                startThumbnailTask(topics);

                updatePullMode();
            }

            @Override
            public void onErrorResponse(ErrorData error) {

                // Unlike the success path, an error ends loading at once, because no thumbnail
                // task follows.
                isLoading = false;
                loadingView.stop();

                if (listView == null){
                    return;
                }

                UIHelper.ToastBadMessage(R.string.getinfo_fail);
            }
        });

    }



    private void startLoadingAnimation() {
        // The Handler posts to the thread that calls this method, here the main thread. After 15
        // ms the animation starts only if loading is still on, so a load that ends within that
        // delay never shows it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isLoading) {
                    return;
                }
                loadingView.start();
            }
        }, 15);
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        loadMoreTopics();
    }


    // 上啦
    public void loadMoreTopics() {

        // Needs topicData from a successful first page, since its next cursor selects the
        // following page; updatePullMode enables pull-up only after that.
        TopicManager.getInstance().getTopicsByCursor(ToolUtil.getLoginUserId(), topicData.getNextCursor(), 50, new BaseResponseCallBack(getCallbackPool()) {
            @Override
            public void onResponse(Object o) {
                handleTopics((TopicData) o);
            }

            public void handleTopics(TopicData topicData) {
                if (listView == null){
                    return;
                }

                if (topicData == null || topicData.getNextCursor() == null){
                    // onRefreshComplete hides the pull-up indicator; on this path the pull mode is
                    // left unchanged.
                    topicListView.onRefreshComplete();
                    UIHelper.ToastBadMessage(R.string.toast_fetch_data_emtpy);
                    return;
                }

                // The stored TopicData keeps the newest cursor and gains this page's topics;
                // thumbnails are computed only for the new page.
                MyCiyoActivity.this.topicData.setNextCursor(topicData.getNextCursor());
                MyCiyoActivity.this.topicData.addTopicList(topicData.getTopicList());
                startThumbnailTask(topicData.getTopicList());
                adapter.notifyDataSetChanged();
                topicListView.onRefreshComplete();

                updatePullMode();
            }

            @Override
            public void onErrorResponse(ErrorData error) {
                // After a failed page, pull-up is switched off, so no further page can be
                // requested until a first-page load sets the mode again.
                topicListView.setMode(PullToRefreshBase.Mode.DISABLED);
                topicListView.onRefreshComplete();

                if (listView == null){
                    return;
                }

                UIHelper.ToastBadMessage(R.string.getinfo_fail);
            }
        });

    }

    private void startThumbnailTask(List<LZTopic> topics) {
        // The list is wrapped in a raw List array because AsyncTask takes varargs of a generic
        // type; doInBackground reads element 0.
        ThreadPoolManager.executeOnExecutor(new ThumbnailTask(), new List[]{topics});
    }

    //更新拉动模式
    private void updatePullMode() {
        // Pull-up stays disabled until a first page has been stored.
        if (topicData == null){
            topicListView.setMode(PullToRefreshBase.Mode.DISABLED);
            return;
        }

        // Both handlers return early on a null cursor, so it is non-null here. "0" marks the last
        // page; any other value enables pulling from the end to load more.
        if (topicData.getNextCursor().equals(String.valueOf(0))) {
            topicListView.setMode(PullToRefreshBase.Mode.DISABLED);
        } else {
            topicListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        }
    }

    //加载ThumbnailTask
    private class ThumbnailTask extends AsyncTask<List<LZTopic>, Void, Void> {

        @Override
        protected Void doInBackground(List<LZTopic>... params) {
            if (params == null || params.length == 0) {
                return null;
            }

            setThumbnailInfo(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // onPostExecute runs on the main thread, so this is where the first-page load counts
            // as finished; it also runs after each task started by loadMoreTopics.
            isLoading = false;
            loadingView.stop();
        }
    }

    //设置缩略图信息
    private void setThumbnailInfo(List<LZTopic> topics) {
        // The side is a third of the screen width in pixels, truncated: on a 1080-pixel-wide
        // screen each thumbnail is 360 by 360.
        int length = (int) (UIHelper.getScreenWidthPix(getApplicationContext()) / (float) 3);
        for (int i = 0; i < topics.size(); i++) {
            topics.get(i).setIndexThumbnailInfo(ThumbnailInfo.create(topics.get(i).getIndexUrl(), length, length));
        }
    }

    /**
     * Reads the field topics on every call, so it follows whichever list that field currently
     * holds.
     */
    private class TopicListAdapter extends BaseAdapter {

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
            if (convertView == null){
                // A recycled row is reused when one is given; only new rows create a
                // TopicAllListItemView.
                convertView = new TopicAllListItemView(getApplicationContext());
            }

            ((TopicAllListItemView)convertView).setTopic(position,topics.get(position),false,false);

            return convertView;
        }
    }

}
