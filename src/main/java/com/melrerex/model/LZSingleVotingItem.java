package com.melrerex.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One option of a vote.
 */
public class LZSingleVotingItem implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("id")
	private long id;
	@SerializedName("content")
	private String content;
	@SerializedName("vote_count")
	private int voteCount;
	@SerializedName("voted")
	private boolean voted;

	public long getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public int getVoteCount() {
		return voteCount;
	}

	public boolean isVoted() {
		return voted;
	}
}
