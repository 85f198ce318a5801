/*
 * Lists a user's image comments, selected by the userId extra, in a pull-to-refresh list. Refresh
 * asks CommentManager for cursor "0" and replaces both commentData and the list the adapter reads.
 * Load-more passes the saved next cursor and appends into commentData. After each handled
 * response, changeListViewMode keeps pull-up enabled only while the next cursor is not "0". The
 * title bar's item 1 closes the screen.
 */
package com.melrerex.user;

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
import com.melrerex.base.bean.LZComment;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

public class CiyuanListUserImageCommentActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, TitleBarView.OnTitleBarItemClickListener {

	private TitleBarView titleBarView;
	private PullToRefreshListView pullToRefreshListView;
	private ListView imageCommentListView;
	private ImageCommentAdapter adapter;

	private CommentData commentData;
	/**
	 * Starts empty rather than null because getCount reads its size before any response arrives.
	 */
	private List<LZComment> comments = new ArrayList<LZComment>();

	/**
	 * Stays 0 when the intent has no userId extra; it is sent with every request.
	 */
	private long userId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_user_image_comment_view);
		userId = getIntent().getLongExtra("userId", 0);
		init();
	}

	private void init() {
		initViews();
		initData();
	}

	private void initData() {
		adapter = new ImageCommentAdapter();
		imageCommentListView.setAdapter(adapter);
		// Puts the list into its refreshing state before any data has arrived.
		pullToRefreshListView.setRefreshing();
	}

	private void initViews() {
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.timeline_listview);
		// Pull-up stays off until a response returns a cursor other than "0".
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshListView.setOnRefreshListener(this);
		imageCommentListView = pullToRefreshListView.getRefreshableView();

		titleBarView = (TitleBarView) findViewById(R.id.title_bar_view);
		titleBarView.setMode(TitleBarView.MODE_LEFT);
		titleBarView.setTitle("Ta的帖子");
		titleBarView.setOnItemClickListener(this);
	}

	@Override
	public void onTitleBarItemClick(int itemIndex) {
		switch (itemIndex) {
		// Only item index 1 is handled, and it finishes the activity.
		case 1:
			finish();
			break;
		}
	}

	/**
	 * Replaces commentData and the list the adapter reads with the first page of results.
	 */
	private CommentManager.CommentImageCallback refreshCommentImageCallback = new CommentManager.CommentImageCallback() {

		@Override
		public void onResponse(CommentData commentData) {
			// The spinner is stopped before the data is applied, matching the error path.
			pullToRefreshListView.onRefreshComplete();
			CiyuanListUserImageCommentActivity.this.commentData = commentData;
			comments = CiyuanListUserImageCommentActivity.this.commentData.getComments();
			adapter.notifyDataSetChanged();
			changeListViewMode();
		}

		@Override
		public void onErrorResponse(ErrorData error) {
			pullToRefreshListView.onRefreshComplete();
			Logger.getInstance().error(error);
		}
	};

	/**
	 * Advances the stored cursor and appends the page to commentData, which only the refresh
	 * callback sets; a null response only stops the spinner.
	 */
	private CommentManager.CommentImageCallback loadMoreCommentImageCallback = new CommentManager.CommentImageCallback() {

		@Override
		public void onResponse(CommentData commentData) {
			pullToRefreshListView.onRefreshComplete();
			if (commentData != null) {
				CiyuanListUserImageCommentActivity.this.commentData.setNextCursor(commentData.getNextCursor());
				CiyuanListUserImageCommentActivity.this.commentData.addComments(commentData.getComments());
				adapter.notifyDataSetChanged();
				changeListViewMode();
			}
		}

		@Override
		public void onErrorResponse(ErrorData error) {
			pullToRefreshListView.onRefreshComplete();
			Logger.getInstance().error(error);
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

	private void refresh() {
		// Cursor "0" requests the first page.
		CommentManager.getInstance().getCommentImage(userId, "0", refreshCommentImageCallback);
	}

	private void loadMore() {
		// Reachable only after changeListViewMode has enabled pull-up, which happens once
		// commentData is set.
		CommentManager.getInstance().getCommentImage(userId, commentData.getNextCursor(), loadMoreCommentImageCallback);
	}

	/**
	 * Example: a next cursor of "0" means the last page was reached, so only pull-down remains;
	 * any other value sets BOTH, so the next pull-up calls loadMore.
	 */
	private void changeListViewMode() {
		if (commentData.getNextCursor().equals("0")) {
			pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		}
	}

	private class ImageCommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count follows comments, which is never null.
			return comments.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are bound straight from comments in getView, not through getItem or getItemId.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new CommentImageItemView is created only when no recycled row is offered; recycled
			// rows are rebound through setComment.
			if (convertView == null) {
				convertView = new CommentImageItemView(CiyuanListUserImageCommentActivity.this);
			}
			((CommentImageItemView) convertView).setComment(comments.get(position));
			return convertView;
		}
	}
}
