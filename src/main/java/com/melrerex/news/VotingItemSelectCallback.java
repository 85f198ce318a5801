package com.melrerex.news;

import com.melrerex.erciyuan.Post.vote.view.SingleVotingItemView;
import com.melrerex.model.LZSingleVotingItem;
import com.melrerex.model.LZVoting;

/**
 * The option rows of a poll (NewsVotingItemView): tapping one makes it the option the vote
 * button sends, and marks it as the only selected row.
 */
class VotingItemSelectCallback implements SingleVotingItemView.OnSelectOptionListener {

	private final NewsVotingItemView owner;

	VotingItemSelectCallback(NewsVotingItemView owner) {
		this.owner = owner;
	}

	@Override
	public void onSelectOption(LZVoting voting, LZSingleVotingItem singleVotingItem) {
		owner.voting = voting;
		owner.votingItem = singleVotingItem;
		for (int i = 0; i < owner.getChildCount(); i++) {
			if (owner.getChildAt(i) instanceof SingleVotingItemView) {
				SingleVotingItemView itemView = (SingleVotingItemView) owner.getChildAt(i);
				itemView.setCircleImageSelectState(itemView.isSameVotingOption(singleVotingItem));
			}
		}
	}
}
