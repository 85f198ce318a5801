/*
 * Builds a voting block for a news item: one VotingItemView per option, followed by a vote button
 * when the user has not voted yet. setVoting rebuilds the children from an LZVoting. Picking an
 * option stores the choice and updates each option's selected circle. The vote button checks login
 * and topic privacy, then sends NewsManager.vote with the stored voting and option, and reports
 * start and result through VotingOperationCallback. votingColor and the FollowCheck are passed
 * into option views at creation, so both setters must run before setVoting.
 */
package com.melrerex.news.timeline;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.base.data.ErrorData;
import com.melrerex.manager.NewsManager;
import com.melrerex.model.LZSingleVotingItem;
import com.melrerex.model.LZVoting;
import com.melrerex.topic.FollowCheck;
import com.melrerex.util.TopicAndNewsPrivacyUtil;
import com.melrerex.util.UIHelper;

/**
 * 新闻投票子view管理
 */
public class NewsVotingItemView extends LinearLayout {

    /**
     * Lets the host react to a vote: onVoteStart fires just before the request, and onVoteResult
     * carries errorData only when the request failed.
     */
    public interface VotingOperationCallback {
        public void onVoteStart();

        public void onVoteResult(boolean success, ErrorData errorData);
    }

    public NewsVotingItemView(Context context) {
        this(context, null);
    }

    public NewsVotingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        this.setOrientation(LinearLayout.VERTICAL);
        buttonBackground = new GradientDrawable();
        buttonBackground.setShape(GradientDrawable.RECTANGLE);
        buttonBackground.setCornerRadius(UIHelper.dipToPx(3));

        voteButton = new TextView(context);
        voteButton.setText("投票");
    }

    public void setVoting(LZVoting voting) {
        if (voting == null)
            return;
        // Clearing all children also detaches the reused voteButton, so it can be added again
        // below without already having a parent.
        this.removeAllViews();
        // Resetting the stored choice makes a vote tap before any new selection return early
        // instead of sending an option from the previous voting.
        this.voting = null;
        selectedItem = null;
        // beforeCount is 0 here because all children were just removed, so diff equals the option
        // count and one item view is created per option.
        int beforeCount = getChildCount();
        int current = voting.getOptions().size();

        int diff = current - beforeCount;
        int votedIndex = -1;
        // If several options are flagged, the last one wins: with three options where only the
        // second is voted, votedIndex is 1 and alreadyVoted is true.
        for (int i = 0; i < voting.getOptions().size(); i++) {
            if (voting.getOptions().get(i).isVoted())
                votedIndex = i;
        }
        if (diff > 0) {
            for (int i = 0; i < diff; i++) {
                // Each option view gets the current followListener and votingColor at creation, so
                // later calls to their setters do not reach views already built.
                VotingItemView votingItemView = new VotingItemView(context, followListener, votingColor);
                this.addView(votingItemView);
            }
        }

        int afterCount = getChildCount();
        boolean alreayVoted = votedIndex != -1 ? true : false;
        for (int i = 0; i < afterCount; i++) {
            VotingItemView view = (VotingItemView) getChildAt(i);
            if (i < current)
                view.bindVoting(voting, voting.getOptions().get(i), alreayVoted, votedIndex == i, itemSelectListener);
            else
                view.setVisibility(View.GONE);
        }

        // Only a voting with no voted option gets the vote button, colored with votingColor and
        // added after all the options.
        if (!alreayVoted) {
            LinearLayout.LayoutParams voteButtonParams =
                    new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            voteButtonParams.topMargin = UIHelper.dipToPx(3);
            voteButtonParams.rightMargin = UIHelper.dipToPx(10);
            buttonBackground.setColor(votingColor);
            voteButton.setBackgroundDrawable(buttonBackground);
            voteButton.setPadding(0, UIHelper.dipToPx(8), 0, UIHelper.dipToPx(8));
            voteButton.setGravity(Gravity.CENTER);
            voteButton.setOnClickListener(voteClickListener);
            this.addView(voteButton, voteButtonParams);
        }
    }

    public VotingOperationCallback getVotingOperationCallback() {
        return operationCallback;
    }

    public void setVotingOperationCallback(VotingOperationCallback operationCallback) {
        this.operationCallback = operationCallback;
    }

    public FollowCheck getIsFollowTopicListener() {
        return followListener;
    }

    public void setIsFollowTopicListener(FollowCheck followListener) {
        this.followListener = followListener;
    }

    private VotingOperationCallback operationCallback;

    private FollowCheck followListener;

    private LZSingleVotingItem selectedItem;
    private LZVoting voting;

    /**
     * Stores the voting and option chosen inside a child view, then sets the circle of every
     * option view so that only the matching one appears selected.
     */
    private VotingItemView.VotingSelectListener itemSelectListener = new VotingItemView.VotingSelectListener() {

        @Override
        public void onItemSelected(LZVoting voting, LZSingleVotingItem item) {
            NewsVotingItemView.this.voting = voting;
            selectedItem = item;
            boolean selected = false;

            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof VotingItemView) {
                    selected = ((VotingItemView) getChildAt(i)).matchesItem(item);
                    ((VotingItemView) getChildAt(i)).setCircleImageSelectState(selected);
                }
            }
        }
    };

    private View.OnClickListener voteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Visitors are sent to login and private topics are refused before anything else; with
            // no selected option, nothing is sent and onVoteStart never fires.
            if (!TopicAndNewsPrivacyUtil.loginIfVistor(context)
                    && !TopicAndNewsPrivacyUtil.checkIsPrivateToUser(followListener, context)) {
                if (voting == null || selectedItem == null)
                    return;
                if (operationCallback != null) {
                    operationCallback.onVoteStart();
                }
                NewsManager.getInstance();
                NewsManager.vote(voting.getId(), selectedItem.getId(), voteResultListener);
            }
        }
    };

    private NewsManager.NewsResultListener voteResultListener = new NewsManager.NewsResultListener() {

        @Override
        public void onResult(boolean success) {
            if (operationCallback != null) {
                // Success is passed through unchanged with a null error; error responses report
                // failure with the server's ErrorData.
                operationCallback.onVoteResult(success, null);
            }
        }

        @Override
        public void onError(ErrorData errorData) {
            if (operationCallback != null) {
                operationCallback.onVoteResult(false, errorData);
            }
        }
    };

    /**
     * 0 is fully transparent, so the button background shows no color unless setVotingColor runs
     * before setVoting.
     */
    private int votingColor = 0;

    public void setVotingColor(int votingColor) {
        this.votingColor = votingColor;
    }

    public int getVotingColor() {
        return this.votingColor;
    }

    private Context context;
    private TextView voteButton;

    private GradientDrawable buttonBackground;
}
