/*
 * Shows a pull-to-refresh list of comments for one news item, in either latest or hottest order.
 * Arguments fix the news id and ordering, then initView and initData build the list and start the
 * first refresh. Both request paths go through getNewsComment: refreshCallback replaces the shown
 * data and loadMoreCallback appends a page to it. After each successful response,
 * changeListViewMode reads the next cursor to decide whether pull-up loading is offered. Each row
 * is a CommentItemView whose delete, like and reply callbacks edit commentList and redraw the
 * list.
 */
package com.melrerex.news;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.base.data.CommentData;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseFragment;
import com.melrerex.logger.Logger;
import com.melrerex.erciyuan.News.manager.CommentManager;
import com.melrerex.base.bean.LZComment;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.util.DateUtil;

import java.util.List;

public class CommentFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView> {
	private View commentView;

	private PullToRefreshListView pullToRefreshListView;

	private ListView commentListView;

	private CommentAdapter commentAdapter;

	/**
	 * Rows read by the adapter, taken from the last refresh response; null until then, which
	 * getCount reports as zero rows.
	 */
	private List<LZComment> commentList;

	private CommentData commentData;

	/**
	 * Stays 0 when the fragment has no arguments bundle, and becomes -1 when the bundle lacks
	 * "newsId".
	 */
	private long newsId;

	/**
	 * Holds a CommentType.type value; any value other than LATEST's 0 takes the hottest request
	 * path.
	 */
	private int type;

	/**
	 * 评论类型 LATEST：0 HOTTEST：1
	 * 
	 */
	public static enum CommentType {
		LATEST(0), HOTTEST(1);
		public int type;

		CommentType(int type) {
			this.type = type;
		}
	}

	class ViewHolder {
		CommentItemView commentItemView;
	}

	public CommentFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		commentView = inflater
				.inflate(R.layout.comment_fragment_view, null);
		if (getArguments() != null) {
			newsId = getArguments().getLong("newsId", -1);
			type = getArguments().getInt("type", CommentType.LATEST.type);
		}
		// initView must run first, because initData attaches the adapter to the commentListView
		// that initView looks up.
		initView();
		initData();
		return commentView;
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		pullToRefreshListView = (PullToRefreshListView) commentView
				.findViewById(R.id.comment_listview);
		// Only pull-down is allowed at first; changeListViewMode enables pull-up once a response
		// reports a further page.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshListView.setOnRefreshListener(this);
		long lastUpdateTime = AppSettings.loadLongPreferenceByKey(
				"comments", 0);
		updateRefreshTime(lastUpdateTime);
		commentListView = pullToRefreshListView.getRefreshableView();
	}

	/**
	 * Takes a time in seconds, shows it as the last-updated label and stores it under the shared
	 * "comments" key; a zero or negative value changes nothing.
	 */
	private void updateRefreshTime(long lastUpdateTime) {
		if (lastUpdateTime > 0) {
			pullToRefreshListView.getLoadingLayoutProxy(true, false)
					.setLastUpdatedLabel(
							DateUtil.timestampToStr(lastUpdateTime,
									"yyyy-MM-dd HH:mm"));
			AppSettings.saveLongPreferenceByKey("comments",
					lastUpdateTime);
		}
	}

	private void initData() {
		commentAdapter = new CommentAdapter();
		commentListView.setAdapter(commentAdapter);
		refresh();
	}

	private void refresh() {
		// Cursor "0" requests the first page, the same value changeListViewMode reads as having no
		// further page.
		getNewsComment(String.valueOf(0), refreshCallback);
	}

	private void loadMore() {
		// Relies on commentData having been set by an earlier successful refresh.
		getNewsComment(commentData.getNextCursor(), loadMoreCallback);
	}

	private void getNewsComment(String nextCursor,
			CommentManager.GetCommentListCallback callback) {
		// The hottest request takes neither the cursor nor the page size of 20.
		if (type == CommentType.LATEST.type) {
			CommentManager.getInstance().getLatestNewsComment(newsId,
					nextCursor, 20, callback);
		} else {
			CommentManager.getInstance().getHottestNewsComment(newsId, callback);
		}
	}

	class CommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (commentList == null) {
				return 0;
			}
			return commentList.size();
		}

		@Override
		public Object getItem(int position) {
			return commentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return commentList.get(position).getId();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// The holder is created only for new rows; recycled views carry it in their tag.
			if (convertView == null) {
				ViewHolder viewHolder = new ViewHolder();
				convertView = new CommentItemView(getActivity());
				viewHolder.commentItemView = (CommentItemView) convertView;
				convertView.setTag(viewHolder);
			}
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			// The callbacks are set again on every bind so that they capture this row's current
			// position rather than the one the view was first built for.
			viewHolder.commentItemView.setCallback(new CommentItemView.DeleteCommentCallback() {

				@Override
				public void onDelete(boolean isSuccess) {
					if (isSuccess) {
						// Drops the row by the position captured at bind time, then redraws.
						commentList.remove(position);
						commentAdapter.notifyDataSetChanged();
					}
				}
			});
			viewHolder.commentItemView
					.setLikeCallback(new CommentItemView.LikeCommentCallback() {

						@Override
						public void onLike(boolean isLike, int likeCount) {
							// Stores the server's like state and count on the row's comment, then
							// redraws the visible rows.
							commentList.get(position).setLike(isLike);
							commentList.get(position).setLikeCount(likeCount);
							commentListView.invalidateViews();
						}
					});
			viewHolder.commentItemView.setUpData(commentList.get(position),
					null, new CommentBoxView.CommentFinishCallback() {
						@Override
						public void finish(LZComment comment) {
							// A reply finished in the comment box goes to the top of the list.
							commentList.add(0, comment);
							commentAdapter.notifyDataSetChanged();
						}
					});
			return convertView;
		}

	}

	/**
	 * Replaces commentData and the shown list outright; a null response leaves the refresh spinner
	 * running.
	 */
	private CommentManager.GetCommentListCallback refreshCallback = new CommentManager.GetCommentListCallback() {

		@Override
		public void onResponse(CommentData commentData) {
			if (commentData != null) {
				CommentFragment.this.commentData = commentData;
				commentList = CommentFragment.this.commentData.getComments();
				commentAdapter.notifyDataSetChanged();
				// Divides by 1000 because updateRefreshTime works in seconds.
				updateRefreshTime(System.currentTimeMillis() / 1000);
				pullToRefreshListView.onRefreshComplete();
				changeListViewMode();
			}
		}

		@Override
		public void onErrorResponse(ErrorData errorData) {
			// Ends the spinner on failure and keeps the rows already shown.
			pullToRefreshListView.onRefreshComplete();
			Logger.getInstance().error(errorData);
		}
	};

	/**
	 * Copies the next cursor into the existing commentData and appends the new page to it, so
	 * earlier rows are kept.
	 */
	private CommentManager.GetCommentListCallback loadMoreCallback = new CommentManager.GetCommentListCallback() {

		@Override
		public void onResponse(CommentData commentData) {
			if (commentData != null) {
				CommentFragment.this.commentData.setNextCursor(commentData
						.getNextCursor());
				CommentFragment.this.commentData.addComments(commentData
						.getComments());
				commentAdapter.notifyDataSetChanged();
				pullToRefreshListView.onRefreshComplete();
				changeListViewMode();
			}
		}

		@Override
		public void onErrorResponse(ErrorData errorData) {
			pullToRefreshListView.onRefreshComplete();
			Logger.getInstance().error(errorData);
		}
	};

	private void changeListViewMode() {
		// A next cursor of "0" means no further page, so only pull-down remains; any other value
		// adds pull-up.
		if (commentData.getNextCursor().equals("0")) {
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
}
