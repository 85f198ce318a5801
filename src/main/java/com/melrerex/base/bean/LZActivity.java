/*
 * Holds one activity entry: a timestamp, the acting user and an action string. It also holds the
 * objects the entry may refer to: a followed user, a post, a comment, a reposted post and a topic.
 * Nothing in this class ties the action value to which reference is set, so callers must
 * null-check each reference before use.
 */
package com.melrerex.base.bean;

import com.melrerex.model.LZTopic;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LZActivity implements Serializable {

    private static final long serialVersionUID = -5584001653321914912L;

    // 发布时间
    @SerializedName("time")
    private long time;

    // 用户对象
    private LZUser user;

    // 操作
    @SerializedName("action")
    private String action;

    // 被关注者
    private LZUser followee;

    // 新闻
    private LZPost post;

    // 评论
    private LZComment comment;

    // 转发
    private LZPost reposted;

    // 话题
    private LZTopic topic;

    /**
     * Raw long read from the time key; this class does not fix its unit.
     */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * The fields user, followee, post, comment, reposted and topic carry no SerializedName, so
     * Gson maps them by field name. Each stays null when its key is absent.
     */
    public LZUser getUser() {
        return user;
    }

    public void setUser(LZUser user) {
        this.user = user;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public LZUser getFollowee() {
        return followee;
    }

    public void setFollowee(LZUser followee) {
        this.followee = followee;
    }

    public LZPost getPost() {
        return post;
    }

    public void setPost(LZPost post) {
        this.post = post;
    }

    public LZComment getComment() {
        return comment;
    }

    public void setComment(LZComment comment) {
        this.comment = comment;
    }

    public LZPost getReposted() {
        return reposted;
    }

    public void setReposted(LZPost reposted) {
        this.reposted = reposted;
    }

    public LZTopic getTopic() {
        return topic;
    }

    public void setTopic(LZTopic topic) {
        this.topic = topic;
    }

}
