/*
 * Holds a poll as Gson parses it: its options, the total vote count and whether the current user
 * has voted.
 */
package com.melrerex.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A vote attached to a post: its options and whether the current user has voted.
 */
public class LZVoting implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("id")
	private long id;
	@SerializedName("title")
	private String title;
	@SerializedName("options")
	private List<LZSingleVotingItem> options;
	/**
	 * Tells whether the current user has already voted; this is separate from voteCount, which is
	 * the poll's total.
	 */
	@SerializedName("voted")
	private boolean voted;
	@SerializedName("vote_count")
	private int voteCount;

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public List<LZSingleVotingItem> getOptions() {
		return options;
	}

	public boolean isVoted() {
		return voted;
	}

	public int getVoteCount() {
		return voteCount;
	}
}
