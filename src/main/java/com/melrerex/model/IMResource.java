/*
 * Describes an external link carried in a message: content, thumbnail, title, type, link, subtitle
 * and color. The title and content getters swap their two fields unless the type is "8". Three
 * setSubtitle overloads build the subtitle text from a topic, a news item or a user, and do
 * nothing when given null.
 */
package com.melrerex.model;

import com.melrerex.base.bean.LZUser;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.melrerex.util.DateUtil;

/**
 * 消息中对外链的表示
 */

public class IMResource {

	@SerializedName("resource_content")
	private String resourceContent;

	@SerializedName("resource_thumb")
	private String resourceThumb;

	@SerializedName("resource_title")
	private String resourceTitle;

	@SerializedName("resource_type")
	private String resourceType;

	@SerializedName("resource_link")
	private String resourceLink;

	@SerializedName("resource_subtitle")
	private String subtitle;

	/**
	 * Has no SerializedName, so Gson binds it only to a key named color.
	 */
	private String color;

	public String getResourceThumb() {
		return resourceThumb;
	}

	public void setResourceThumb(String resourceThumb) {
		this.resourceThumb = resourceThumb;
	}

	public String getResourceTitle() {

		String resourceTypeStr = resourceType;
		// isEmpty guards against null before equals. Type "8" returns resourceTitle; type "3", an
		// empty type or a null type returns resourceContent.
		boolean isLinkType = !TextUtils.isEmpty(resourceTypeStr) && resourceTypeStr.equals("8");
		// 类型为8时标题取title字段，其他类型取content字段
		if (!isLinkType) { // 交换一下resourceContent和resourceTitle的文字
			return this.resourceContent;
		} else {
			return resourceTitle;
		}
	}

	public void setResourceTitle(String resourceTitle) {
		this.resourceTitle = resourceTitle;
	}

	public String getResourceLink() {
		return resourceLink;
	}

	public void setResourceLink(String resourceLink) {
		this.resourceLink = resourceLink;
	}

	public String getResourceContent() {
		boolean isContent = false;
		String resourceTypeStr = resourceType;
		// Mirrors getResourceTitle. Type "8" returns resourceContent, and any other or missing
		// type returns resourceTitle.
		if (!TextUtils.isEmpty(resourceType) && resourceTypeStr.equals("8")) {
			isContent = true;
		}
		if (!isContent) { // 交换一下resourceContent和resourceTitle的文字
			return this.resourceTitle;
		} else {
			return resourceContent;
		}
	}

	public void setResourceContent(String resourceContent) {
		this.resourceContent = resourceContent;
	}

	public String getResourceType() {
		return resourceType;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	/**
	 * A null manager or an empty nickname leaves the leader name as "". With 120 followers and no
	 * manager, the result is "120成员·领主 " with a trailing space.
	 */
	public void setSubtitle(LZTopic topic) {
		if (topic != null) {
			String leaderName = "";
			if (topic.getManager() != null && !TextUtils.isEmpty(topic.getManager().getNickName())) {
				leaderName = topic.getManager().getNickName();
			}
			this.subtitle = String.format("%1$s成员·领主 %2$s", topic.getFollowersCount(), leaderName);
		}
	}

	public void setSubtitle(LZNews news) {
		if (news != null) {
			// Joins the topic name and the creation time, which DateUtil formats as year, month
			// and day with Chinese unit characters.
			this.subtitle = String.format("%1$s | %2$s", news.getTopicName(), DateUtil.timestampToStr(news.getCreatedAt(), "yyyy年MM月dd日"));
		}
	}

	public void setSubtitle(LZUser user) {
		if (user != null) {
			// Uses a fixed share label in place of a topic name, then the user's creation date in
			// the same format as the news overload.
			this.subtitle = String.format("%1$s | %2$s", "个人页分享", DateUtil.timestampToStr(user.getCreatedAt(), "yyyy年MM月dd日"));
		}
	}
}
