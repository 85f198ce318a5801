/*
 * Builds a vote widget: bindVoting rebuilds the children as one SingleVotingItemView per option
 * and, while no option is marked voted, appends a shared vote button colored with votingColor.
 * Option rows receive itemSelectCallback, and the button's click runs visitor and privacy checks,
 * fires onBeforeVote, then asks NewsManager to vote with voting and votingItem, answering through
 * voteResultCallback. Both helper callbacks are built around this view, and the fields they may
 * touch are package-private. Call setTopicData and setVotingColor before bindVoting, since both
 * values are read when the rows and the button are made.
 */
package com.melrerex.news;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.erciyuan.Post.vote.view.SingleVotingItemView;
import com.melrerex.base.data.ErrorData;
import com.melrerex.manager.NewsManager;
import com.melrerex.model.LZSingleVotingItem;
import com.melrerex.model.LZVoting;
import com.melrerex.base.view.IsFollowTopicListener;
import com.melrerex.util.TopicAndNewsPrivacyUtil;
import com.melrerex.util.UIHelper;

public class NewsVotingItemView extends LinearLayout {
	/**
	 * Both this and votingItem are cleared on each bind; the vote click only proceeds once both
	 * are non-null again.
	 */
	LZVoting voting;
	LZSingleVotingItem votingItem;
	Context context;
	IsFollowTopicListener topicData;
	private TextView voteButton;
	/**
	 * Fill color for the vote button and the color handed to new option rows; 0, which is
	 * transparent, until setVotingColor is called.
	 */
	private int votingColor = 0;
	/**
	 * One rounded background reused by every bind; its color is reset from votingColor each time
	 * the button is added.
	 */
	private GradientDrawable buttonBackground;
	VotingOperationCallback votingOperationCallback;
	
	/**
	 * onBeforeVote runs right before the NewsManager vote request is sent.
	 */
	public interface VotingOperationCallback {
		public void onBeforeVote();
		public void onVoteFinished(boolean succeed, ErrorData errorData);
	}

	public NewsVotingItemView(Context context) {
		this(context, null);
	}
	
	public NewsVotingItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		
		buttonBackground = new GradientDrawable();
		buttonBackground.setShape(GradientDrawable.RECTANGLE);
		buttonBackground.setCornerRadius(UIHelper.dipToPx(3F));
		// Created once and re-added on each bind that still allows voting, so it keeps its text
		// and gets its listener set again.
		voteButton = new TextView(context);
		voteButton.setText("投票");
		
	}
	
	public void bindVoting(LZVoting voting) {
		if (voting != null) {
			
			// Clears the old rows and the button so each bind starts from an empty layout.
			this.removeAllViews();
			this.voting = null;
			votingItem = null;
			int childCount = getChildCount();
			
			int voteItemSize = voting.getOptions().size();
			
			int addNumber = voteItemSize - childCount;
			int votedIndex = -1;
			
			// If several options are marked voted the last one wins: [false, true, false] gives 1,
			// and -1 means no vote yet.
			for (int i = 0; i < voting.getOptions().size(); i++) {
				if (voting.getOptions().get(i).isVoted()) {
					votedIndex = i;
				}
			}
			
			// With three options this adds three new rows, each built with the current topicData
			// and votingColor.
			if (addNumber > 0) {
				for (int i = 0; i < addNumber; i++) {
					addView(new SingleVotingItemView(context, topicData, this.votingColor));
				}
			}
			
			int currentChildCount = getChildCount();
			boolean votingOver = votedIndex != -1 ? true : false;
			
			for (int i = 0; i < currentChildCount; i++) {
				SingleVotingItemView itemView = (SingleVotingItemView) getChildAt(i);
				// Rows past the option count are hidden rather than removed.
				if (i < voteItemSize) {
					// Each row gets the whole voting, its own option, whether any vote exists and
					// whether it is the voted option.
					itemView.setSingleVoting(voting, voting.getOptions().get(i), votingOver, votedIndex == i, itemSelectCallback);
				} else {
					itemView.setVisibility(View.GONE);
				}
			}
			
			
			
			// The button only appears before a vote exists; it spans the width with 3dp top and
			// 10dp right margins and 8dp vertical padding.
			if (!votingOver) {
				LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				buttonParams.topMargin = UIHelper.dipToPx(3F);
				buttonParams.rightMargin = UIHelper.dipToPx(10F);
				
				buttonBackground.setColor(votingColor);
				voteButton.setBackgroundDrawable(buttonBackground);
				voteButton.setPadding(0, UIHelper.dipToPx(8F), 0, UIHelper.dipToPx(8F));
				voteButton.setGravity(Gravity.CENTER);
				
				voteButton.setOnClickListener(voteClickListener);
				
				addView(voteButton, buttonParams);
			}
			
		}
	}
	
	private OnClickListener voteClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// If either check returns true the click stops here, without calling onBeforeVote or
			// NewsManager.
			if (TopicAndNewsPrivacyUtil.loginIfVistor(context) || TopicAndNewsPrivacyUtil.checkIsPrivateToUser(topicData, context)) {
				return;
			}
			
			if (voting != null && votingItem != null) {
				if (votingOperationCallback != null) {
					votingOperationCallback.onBeforeVote();
				}
				
				// The result arrives through voteResultCallback, not through this listener.
				NewsManager.getInstance().vote(voting.getId(), votingItem.getId(), voteResultCallback);
			}
			
		}		
	};
	
	NewsManager.NewsCallback3 voteResultCallback = new VoteResultCallback(this);

	public VotingOperationCallback getVotingOperationCallback() {
		return votingOperationCallback;
	}

	public void setVotingOperationCallback(VotingOperationCallback votingOperationCallback) {
		this.votingOperationCallback = votingOperationCallback;
	}

	public void setTopicData(IsFollowTopicListener topicData) {
		this.topicData = topicData;
	}
	
	public void setVotingColor(int votingColor) {
		this.votingColor = votingColor;
	}
	
	public int getVotingColor() {
		return votingColor;
	}

	/**
	 * Field initializers run before the constructor body, so this is ready before any bindVoting
	 * call even though it is declared last.
	 */
	private SingleVotingItemView.OnSelectOptionListener itemSelectCallback = new VotingItemSelectCallback(this);
	
	
}
