/*
 * Holds four separate user lists, one for each ranking: followed, comment, post and image comment.
 * Unlike the neighbouring beans, it is neither Serializable nor annotated for JSON keys.
 */
package com.melrerex.base.bean;

import java.util.List;

public class LZRankUserData {

	/**
	 * Each list stays null until its setter runs, and each getter returns the list it holds.
	 */
	private List<LZUser> followedRankingUsersList;

	private List<LZUser> commentRankingUsersList;

	private List<LZUser> postRankingUsersList;

	private List<LZUser> imageCommentRankingUsersList;

	public List<LZUser> getFollowedRankingUsersList() {
		return followedRankingUsersList;
	}

	public void setFollowedRankingUsersList(List<LZUser> followedRankingUsersList) {
		this.followedRankingUsersList = followedRankingUsersList;
	}

	public List<LZUser> getCommentRankingUsersList() {
		return commentRankingUsersList;
	}

	public void setCommentRankingUsersList(List<LZUser> commentRankingUsersList) {
		this.commentRankingUsersList = commentRankingUsersList;
	}

	public List<LZUser> getPostRankingUsersList() {
		return postRankingUsersList;
	}

	public void setPostRankingUsersList(List<LZUser> postRankingUsersList) {
		this.postRankingUsersList = postRankingUsersList;
	}

	public List<LZUser> getImageCommentRankingUsersList() {
		return imageCommentRankingUsersList;
	}

	public void setImageCommentRankingUsersList(List<LZUser> imageCommentRankingUsersList) {
		this.imageCommentRankingUsersList = imageCommentRankingUsersList;
	}

}
