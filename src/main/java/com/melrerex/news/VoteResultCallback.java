package com.melrerex.news;

import com.melrerex.base.data.ErrorData;
import com.melrerex.manager.NewsManager;

/**
 * The answer to a poll's vote (NewsVotingItemView): tells the poll's owner whether the vote went
 * through, so it can reload the post with the new counts.
 */
class VoteResultCallback implements NewsManager.NewsCallback3 {

	private final NewsVotingItemView owner;

	VoteResultCallback(NewsVotingItemView owner) {
		this.owner = owner;
	}

	@Override
	public void onResponse(boolean isSuccess) {
		if (owner.votingOperationCallback != null) {
			owner.votingOperationCallback.onVoteFinished(isSuccess, null);
		}
	}

	@Override
	public void onErrorResponse(ErrorData errorData) {
		if (owner.votingOperationCallback != null) {
			owner.votingOperationCallback.onVoteFinished(false, errorData);
		}
	}
}
