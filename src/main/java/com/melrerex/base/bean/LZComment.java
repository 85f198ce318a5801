/*
 * Holds a comment: its id, author, content and creation time, an attached image, its like state
 * and counts, and its recent likers. It also holds the news item it belongs to, an annotation,
 * and, for a reply, the comment being replied to. The topic is not stored; getTopic and
 * getTopicName derive it from the news item and fall back to null or an empty string.
 */
package com.melrerex.base.bean;

import com.melrerex.model.LZNews;

import com.melrerex.model.LZAnnotation;

import com.melrerex.model.LZTopic;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class LZComment implements Serializable {

	private static final long	serialVersionUID	= 7601793639389594779L;

	// 评论ID
	@SerializedName("id")
	private long				id;

	// 评论来源用户
	@SerializedName("author")
	private LZUser				user;

	// 回复评论时需要原评论
	@SerializedName("replyed")
	private LZComment			replyComment;

	// 评论内容
	@SerializedName("content")
	private String				content;

	// 评论时间
	@SerializedName("create_time")
	private long				createdAt;

	// 图片转发
	@SerializedName("image_url")
	private String				imageUrl;

	@SerializedName("latest_likers")
	private List<LZUser>		recentLikers;

	@SerializedName("liked")
	private boolean				like;

	@SerializedName("commented_count")
	private int					commentsCount;

	@SerializedName("liked_count")
	private int					likeCount;

	@SerializedName("post")
	private LZNews				news;

	/**
	 * This field has no SerializedName, so Gson reads it from the annotation key.
	 */
	private LZAnnotation		annotation;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public LZUser getUser() {
		return user;
	}

	public void setUser(LZUser user) {
		this.user = user;
	}

	public LZNews getNews() {
		return news;
	}

	public void setNews(LZNews news) {
		this.news = news;
	}

	/**
	 * A reply holds another LZComment, which may hold another, so the chain can nest. Code that
	 * walks it must stop at null.
	 */
	public LZComment getReplyComment() {
		return replyComment;
	}

	public void setReplyComment(LZComment replyComment) {
		this.replyComment = replyComment;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public boolean isLike() {
		return like;
	}

	public void setLike(boolean like) {
		this.like = like;
	}

	public int getCommentsCount() {
		return commentsCount;
	}

	public void setCommentsCount(int commentsCount) {
		this.commentsCount = commentsCount;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public LZAnnotation getAnnotation() {
		return annotation;
	}

	public void setAnnotation(LZAnnotation annotation) {
		this.annotation = annotation;
	}

	/**
	 * Stays null when latest_likers is absent.
	 */
	public List<LZUser> getRecentLikers() {
		return recentLikers;
	}

	public void setRecentLikers(List<LZUser> recentLikers) {
		this.recentLikers = recentLikers;
	}

	/**
	 * Delegates to the news item. Returns null when news is null, and can still return null when
	 * the news item has no topic.
	 */
	public LZTopic getTopic() {
		if (news != null)
			return news.getTopic();
		else
			return null;
	}

	/**
	 * Returns "" when the news item, its topic or the topic title is null or empty, so the result
	 * is never null. Example: a comment whose news item has no topic gives "".
	 */
	public String getTopicName() {
		if (getNews() == null || getNews().getTopic() == null
				|| TextUtils.isEmpty(getNews().getTopic().getTitle())) {
			return "";
		}
		return getNews().getTopic().getTitle();
	}

}
