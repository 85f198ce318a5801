/*
 * Lists hot image comments in a pull-to-refresh list, paging through CommentManager with a cursor.
 * A pull down requests cursor "0" and replaces commentData and comments, and a pull up requests
 * the stored cursor and appends into commentData. After each successful response
 * changeListViewMode enables pulling up only while the cursor is not "0". Failures are only
 * logged, so the list keeps its previous rows and no message is shown.
 */
package com.melrerex.topic;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.base.data.CommentData;
import com.melrerex.base.data.ErrorData;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.logger.Logger;
import com.melrerex.erciyuan.News.manager.CommentManager;
import com.melrerex.erciyuan.News.manager.CommentManager.CommentImageCallback;
import com.melrerex.base.bean.LZComment;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshBase.Mode;
import com.melrerex.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.user.CommentImageItemView;
import com.melrerex.view.TitleBarView;
import com.melrerex.view.TitleBarView.OnTitleBarItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ExploreImageCommentListActivity extends BaseActivity implements OnRefreshListener2<ListView>, OnTitleBarItemClickListener {

    private ImageCommentAdapter imageCommentAdapter;
    private ListView imageCommentListView;
    private PullToRefreshListView pullToRefreshListView;
    /**
     * Rows read by the adapter; empty until the first refresh succeeds.
     */
    private List<LZComment> comments = new ArrayList<LZComment>();
    private TitleBarView titleBarView;
    /**
     * Last refresh response and source of the next-page cursor; null until a refresh succeeds.
     */
    private CommentData commentData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.explore_iamge_comment_list);
        init();
    }

    private void init() {
        initViews();
        initData();
    }

    private void initData() {
        imageCommentAdapter = new ImageCommentAdapter();
        imageCommentListView.setAdapter(imageCommentAdapter);
        // No request is made here; refresh() runs only from onPullDownToRefresh.
        pullToRefreshListView.setRefreshing();

    }

    private void initViews() {
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.image_comment_listview);
        // Pull up starts disabled because loadMore reads commentData, which is still null here.
        pullToRefreshListView.setMode(Mode.PULL_FROM_START);
        pullToRefreshListView.setOnRefreshListener(this);

        titleBarView = (TitleBarView) findViewById(R.id.title_bar_view);
        titleBarView.setMode(TitleBarView.MODE_LEFT);
        titleBarView.setOnItemClickListener(this);
        titleBarView.setTitle("神改图");

        imageCommentListView = pullToRefreshListView.getRefreshableView();
    }

    /**
     * Rows are built by position from comments; getView does not go through getItem or getItemId.
     */
    private class ImageCommentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return comments.size();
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
            // Recycled views are reused as they are and only rebound with setComment below.
            if (convertView == null) {
                convertView = new CommentImageItemView(ExploreImageCommentListActivity.this);
            }
            ((CommentImageItemView) convertView).setComment(comments.get(position));
            return convertView;
        }

    }

    @Override
    public void onTitleBarItemClick(int id) {
        // Only id 1 finishes the activity; other ids do nothing.
        switch (id) {
            case 1:
                finish();
                break;
        }
    }

    private void refresh() {
        CommentManager.getInstance().getExpolreHotImageComment("0", refreshCommentImageCallback);
    }

    private void loadMore() {
        // Sends the cursor returned by the most recent response, so pages follow one another.
        CommentManager.getInstance().getExpolreHotImageComment(commentData.getNextCursor(), loadMoreCommentImageCallback);
    }

    private void changeListViewMode() {

        // For example, cursor "0" leaves only pull down, while "15" sets BOTH so a pull up fetches
        // the page after it.
        if (commentData.getNextCursor().equals("0")) {
            pullToRefreshListView.setMode(Mode.PULL_FROM_START);
        } else {
            pullToRefreshListView.setMode(Mode.BOTH);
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

    private CommentImageCallback refreshCommentImageCallback = new CommentImageCallback() {

        @Override
        public void onResponse(CommentData commentData) {
            // Called before the null check so the indicator stops even when nothing is returned.
            pullToRefreshListView.onRefreshComplete();
            if (commentData != null) {
                // Qualified with the outer instance because the parameter shadows the field; a
                // bare name would assign the parameter to itself.
                ExploreImageCommentListActivity.this.commentData = commentData;
                comments = commentData.getComments();
                imageCommentAdapter.notifyDataSetChanged();
                changeListViewMode();
            }

        }

        @Override
        public void onErrorResponse(ErrorData error) {
            pullToRefreshListView.onRefreshComplete();
            // Errors are only logged; the rows and cursor stay unchanged.
            Logger.getInstance().error(error);

        }
    };
    private CommentImageCallback loadMoreCommentImageCallback = new CommentImageCallback() {

        @Override
        public void onResponse(CommentData commentData) {
            pullToRefreshListView.onRefreshComplete();
            if (commentData != null) {
                // Updates the cursor before changeListViewMode so the mode reflects the page just
                // received, then appends into the data kept from the last refresh.
                ExploreImageCommentListActivity.this.commentData.setNextCursor(commentData.getNextCursor());
                ExploreImageCommentListActivity.this.commentData.addComments(commentData.getComments());
                imageCommentAdapter.notifyDataSetChanged();
                changeListViewMode();
            }

        }

        @Override
        public void onErrorResponse(ErrorData error) {
            pullToRefreshListView.onRefreshComplete();
            // As with refresh failures, the error is logged and pulling can be repeated.
            Logger.getInstance().error(error);

        }
    };
}
