/*
 * Loads one post and shows it as a single child view. setUpData(long) asks NewsManager for the
 * post. On success, setUpData(LZNews) clears this view and reports onLoaded. It then adds a
 * NewsItemView for a plain post, or a NewsForwardItemView when getRepostedNews is non-null.
 * setCallback must be called first, since loads and errors both go to callback.
 */
package com.melrerex.news;

import android.content.Context;
import android.widget.LinearLayout;

import com.melrerex.base.data.ErrorData;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.logger.Logger;
import com.melrerex.manager.NewsManager;
import com.melrerex.model.LZNews;

public class NewsDetailView extends LinearLayout {

	private NewsDetailCallback callback;
	/**
	 * -1 means no id yet. The repost like handler uses this to decide whether to fetch the post
	 * again.
	 */
	private long newsId = -1;
	private Context context;

	public NewsDetailView(Context context) {
		super(context);
		this.context = context;
	}

	public void setUpData(long newsId) {
		this.newsId = newsId;
		// 根据id获取新钠米数据
		NewsManager.getInstance().getNewsDetail(newsId, new NewsManager.CreatePostCallback() {

			@Override
			public void onResponse(LZNews tempNews) {
				setUpData(tempNews);
			}

			@Override
			public void onErrorResponse(ErrorData errorData) {
				// Errors are logged, then passed to the callback.
				Logger.getInstance().error(errorData);
				callback.onError(errorData);
			}
		});
	}

	public void setUpData(final LZNews news) {
		newsId = news.getId();
		// Clears old children, so a reload, such as after a like, replaces the post instead of
		// stacking a second one.
		this.removeAllViews();
		callback.onLoaded(news);
		if (news.getRepostedNews() == null) {
			// 普通贴纸
			NewsItemView newsItemView = new NewsItemView(context);
			// After a successful delete, the host screen is closed only when the context is a
			// NewsDetailActivity.
			newsItemView.setUpData(news, new NewsItemFooterView.DeleteNewsCallback() {

				@Override
				public void onDelete(boolean issuccess) {
					// 删除贴纸
					if (issuccess && context instanceof NewsDetailActivity) {
						((BaseActivity) context).finish();
					}

				}
			}, new NewsItemFooterView.LikeNewsCallback() {

				@Override
				public void onLike(boolean isLike, int likeCount) {
				}
			}, true, true);
			newsItemView.setTopicBarInDetailView();

			this.addView(newsItemView, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		} else {
			// 分享贴纸
			NewsForwardItemView newsForwardItemView = new NewsForwardItemView(
					context);
			newsForwardItemView.setUpData(news, new NewsItemFooterView.DeleteNewsCallback() {

				@Override
				public void onDelete(boolean issuccess) {
					if (issuccess && context instanceof NewsDetailActivity) {
						((BaseActivity) context).finish();
					}

				}
			}, new NewsItemFooterView.LikeNewsCallback() {

				@Override
				public void onLike(boolean isLike, int likeCount) {
					// The like state is stored on the local news, and the post is then fetched
					// again by id. That fetch runs setUpData(LZNews) and rebuilds the view. newsId
					// was set from news.getId() above, so the fetch is skipped only when that id
					// is -1.
					news.setLike(isLike);
					news.setLikeCount(likeCount);
					if (newsId != -1) {
						setUpData(newsId);
					}
				}
			}, true);

			this.addView(newsForwardItemView, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			
			newsForwardItemView.setNewsItemMargin();
			

		}
		this.invalidate();
	}

	public interface NewsDetailCallback {
		public void onError(ErrorData errorData);

		public void onLoaded(LZNews news);
	}

	public void setCallback(NewsDetailCallback callback) {
		this.callback = callback;
	}

}
