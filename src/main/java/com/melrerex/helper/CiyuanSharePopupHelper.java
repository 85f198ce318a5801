package com.melrerex.helper;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.melrerex.base.bean.LZComment;
import com.melrerex.model.LZNews;
import com.melrerex.news.NewsItemFooterView;

/**
 * The share button of post rows, the full-screen picture and comments. A post opens the post's
 * share and operate popup (CiyuanNewsSharePopupHelper, which needs an Activity and tells the
 * lists itself when it deleted the post); a comment opens the plain share popup with the
 * comment's text.
 */
public class CiyuanSharePopupHelper {

	private final Context context;
	private final NewsItemFooterView.DeleteNewsCallback deleteNewsCallback;
	private LZNews news;
	private LZComment comment;

	public CiyuanSharePopupHelper(Context context, NewsItemFooterView.DeleteNewsCallback deleteNewsCallback) {
		this.context = context;
		this.deleteNewsCallback = deleteNewsCallback;
	}

	public void setNews(LZNews news) {
		this.news = news;
	}

	public void setComment(LZComment comment) {
		this.comment = comment;
	}

	public void showSharePopup(View parentView) {
		if (news != null) {
			new CiyuanNewsSharePopupHelper((Activity) context).openNewsSharePopup(news);
		}
	}

	public void showShareCommentPopup(View parentView) {
		if (comment != null) {
			String title = comment.getUser() == null ? null : comment.getUser().getNickName();
			// the share buttons read a news: the comment's name, text and picture, on the comment's post
			LZNews shared = new LZNews();
			shared.setTitle(title);
			shared.setText(comment.getContent());
			shared.setImageUrl(comment.getImageUrl());
			shared.setId(comment.getNews() == null ? -1 : comment.getNews().getId());
			SharePopupHelper helper = new SharePopupHelper(context, title, comment.getContent(), comment.getImageUrl());
			helper.setNews(shared);
			helper.showSharePopupWindow(parentView);
		}
	}
}
