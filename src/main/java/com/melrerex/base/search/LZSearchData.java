/*
 * Carries one search result split into topics, users and posts. Each group has a flag telling
 * whether more items exist and a total count. Gson fills it from JSON; the list fields carry no
 * annotation, so under Gson's default naming their field names serve as keys. The size helpers
 * give how many items of each group to show, at most three.
 */
package com.melrerex.base.search;

import com.google.gson.annotations.SerializedName;
import com.melrerex.model.LZNews;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;

import java.io.Serializable;
import java.util.List;

public class LZSearchData implements Serializable {

    private static final long serialVersionUID = -4950125435156986234L;

    private List<LZTopic> topics;

    private List<LZUser> users;

    private List<LZNews> posts;

    /**
     * These annotations map snake_case JSON keys onto camelCase fields. If a key is absent, the
     * field keeps its default of false or 0.
     */
    @SerializedName("more_topic")
    private boolean moreTopic ;

    @SerializedName("more_user")
    private boolean moreUser;

    @SerializedName("more_post")
    private boolean morePost;

    @SerializedName("topic_total")
    private int topicTotal;

    @SerializedName("user_total")
    private int userTotal;

    @SerializedName("post_total")
    private int postTotal;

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
     * Returns 0 for a null list and otherwise the smaller of its size and 3; for example, 5 topics
     * give 3 and 2 topics give 2. The posts and users helpers below use the same rule.
     */
    public int getTopicsSize(){
    	if (topics ==null) {
			return 0;
		}
        return topics.size()>3?3:topics.size();
    }

    public int getPostsSize(){
    	 if (posts==null) {
			return 0;
		}
        return posts.size()>3?3:posts.size();
    }

    public int getUsersSize(){
    	 if (users ==null) {
			return 0;
		}
        return users.size()>3?3:users.size();
    }
    
}
