package com.melrerex.model;

import com.google.gson.annotations.SerializedName;
import com.melrerex.base.bean.LZUser;

import java.io.Serializable;
import java.util.List;

/**
 * One option of a vote: its text, how many voted for it and who, and whether the current user did.
 */
public class LZSingleVotingItem implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("id")
	private long id;
	@SerializedName("content")
	private String title;
	@SerializedName("vote_count")
	private int voteCount;
	@SerializedName("voters")
	private List<LZUser> voters;
	/** Whether the current user voted for this option. */
	@SerializedName("voted")
	private boolean voted;

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public int getVoteCount() {
		return voteCount;
	}

	public List<LZUser> getVoters() {
		return voters;
	}

	public boolean isVoted() {
		return voted;
	}
}
