/*
 * Holds a resource's thumb, title, link, content, type, subtitle and color, read from JSON through
 * Gson. The title and content getters depend on resourceType. Only when the type is "8" does each
 * getter return its own field; for any other type, including null or empty, the two getters swap
 * fields. The three object-based setSubtitle overloads build the subtitle from a topic, a news
 * item or a user, and leave it unchanged when given null.
 */
package com.melrerex.base.bean;

import com.melrerex.model.LZNews;

import com.melrerex.model.LZTopic;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.melrerex.base.utils.DateUtil;

public class IMResource {

    @SerializedName("resource_thumb")
    private String resourceThumb;

    @SerializedName("resource_title")
    private String resourceTitle;

    @SerializedName("resource_link")
    private String resourceLink;

    @SerializedName("resource_content")
    private String resourceContent;

    @SerializedName("resource_type")
    private String resourceType;

    @SerializedName("resource_subtitle")
    private String subtitle;

    /**
     * This field has no SerializedName, so Gson matches it to the JSON key color by its field
     * name.
     */
    private String color;

    public String getResourceThumb() {
        return resourceThumb;
    }

    public void setResourceThumb(String resourceThumb) {
        this.resourceThumb = resourceThumb;
    }

    /**
     * Example: with type "3", title "A" and content "B", this returns "B" and getResourceContent
     * returns "A". With type "8" they return "A" and "B".
     */
    public String getResourceTitle() {
        boolean istopic = false;

        if (!TextUtils.isEmpty(resourceType) && resourceType.equals("8")) {
            istopic = true;
        }

        return istopic == false ? resourceContent : resourceTitle;

    }

    /**
     * Writes the raw field. For any type other than "8", the value written here is read back
     * through getResourceContent.
     */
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
        boolean istopic = false;

        if (!TextUtils.isEmpty(resourceType) && resourceType.equals("8")) {
            istopic = true;
        }
        return istopic == false ? resourceTitle : resourceContent;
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
     * Formats the followers count and the manager nickname into a fixed Chinese template. A
     * missing manager or an empty nickname leaves the name part empty; for example, 120 followers
     * and no manager gives "120成员·领主 ".
     */
    public void setSubtitle(LZTopic topic) {
        if (topic == null)
            return;

        String manager = "";
        if (topic.getManager() != null && !TextUtils.isEmpty(topic.getManager().getNickName()))
            manager = topic.getManager().getNickName();
        this.subtitle = String.format("%1$s成员·领主 %2$s", topic.getFollowersCount(), manager);
    }

    /**
     * Joins the topic name and the creation time with " | ". DateUtil renders the time with a
     * year-month-day pattern.
     */
    public void setSubtitle(LZNews news) {
        if (news == null)
            return;

        this.subtitle = String.format("%1$s | %2$s", news.getTopicName(),
                DateUtil.timestampToStr(news.getCreatedAt(), "yyyy年MM月dd日"));
    }

    /**
     * Uses the same layout as the news overload, but the first part is a fixed label and the date
     * is the user's creation time.
     */
    public void setSubtitle(LZUser user) {
        if (user == null)
            return;
        this.subtitle = String.format("%1$s | %2$s", "个人页分享",
                DateUtil.timestampToStr(user.getCreatedAt(), "yyyy年MM月dd日"));
    }

}
