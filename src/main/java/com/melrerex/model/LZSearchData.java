/*
 * A search result grouping topics, users and posts, each with a more flag and a total count, which
 * Gson reads from snake_case keys. The lists have no initializer, so they are null until set or
 * filled. The size getters return 0 for null and cap each list at three, the same limit the
 * comments on the more flags refer to.
 */
package com.melrerex.model;

import com.melrerex.base.bean.LZUser;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class LZSearchData implements Serializable {


    /**
     * A fixed serialVersionUID keeps the stream id stable when the class is edited. Without it,
     * the id is computed from the class's shape, and edits make earlier serialized instances fail
     * with InvalidClassException.
     */
    private static final long serialVersionUID = -4950125435156986234L;

    @SerializedName("more_topic")
    private boolean moreTopic;//topic是否多余三条
    @SerializedName("more_user")
    private boolean moreUser;//user是否多余三条
    @SerializedName("more_post")
    private boolean morePost;//post是否多余三条
    /**
     * The totals come straight from the data and are not checked against the list sizes.
     */
    @SerializedName("topic_total")
    private int topicTotal;
    @SerializedName("user_total")
    private int userTotal;
    @SerializedName("post_total")
    private int postTotal;

    private List<LZTopic> topics;
    private List<LZUser> users;
    private List<LZNews> posts;

    public List<LZTopic> getTopics() {
        return topics;
    }

    public void setTopics(List<LZTopic> topics) {
        this.topics = topics;
    }

    public List<LZUser> getUsers() {
        return users;
    }

    public void setUsers(List<LZUser> users) {
        this.users = users;
    }

    public List<LZNews> getPosts() {
        return posts;
    }

    public void setPosts(List<LZNews> posts) {
        this.posts = posts;
    }

    public boolean isMoreTopic() {
        return moreTopic;
    }

    public void setMoreTopic(boolean moreTopic) {
        this.moreTopic = moreTopic;
    }

    public boolean isMoreUser() {
        return moreUser;
    }

    public void setMoreUser(boolean moreUser) {
        this.moreUser = moreUser;
    }

    public boolean isMorePost() {
        return morePost;
    }

    public void setMorePost(boolean morePost) {
        this.morePost = morePost;
    }

    public int getTopicTotal() {
        return topicTotal;
    }

    public void setTopicTotal(int topicTotal) {
        this.topicTotal = topicTotal;
    }

    public int getUserTotal() {
        return userTotal;
    }

    public void setUserTotal(int userTotal) {
        this.userTotal = userTotal;
    }

    public int getPostTotal() {
        return postTotal;
    }

    public void setPostTotal(int postTotal) {
        this.postTotal = postTotal;
    }

    /**
     * A null list gives 0, otherwise min(size, 3): 5 topics give 3, and 2 give 2. The post and
     * user versions below work the same way.
     */
    public int getTopicsSize() {
        return topics == null ? 0 : (topics.size() > 3 ? 3 : topics.size());
    }

    public int getPostsSize() {
        return posts == null ? 0 : (posts.size() > 3 ? 3 : posts.size());
    }

    public int getUsersSize() {
        return users == null ? 0 : (users.size() > 3 ? 3 : users.size());
    }
}
