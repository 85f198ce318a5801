/*
 * Lays out a vote as a vertical stack with one SingleVotingItemView per option and, while the user
 * has not voted, a vote button at the bottom. Tapping an option's circle reports back through
 * onSelectOptionListener, which stores the choice and updates each circle's mark. The vote button
 * checks login and privacy, then sends the chosen voting and option ids through NewsManager. The
 * result goes to the VotingOperationCallback. setVotingColor and setIsFollowTopicListener must be
 * called before setVoting, because option views take both when they are built.
 */
package com.melrerex.erciyuan.Post.vote.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.base.data.ErrorData;
import com.melrerex.erciyuan.News.manager.NewsManager;
import com.melrerex.model.LZSingleVotingItem;
import com.melrerex.model.LZVoting;
import com.melrerex.base.view.IsFollowTopicListener;
import com.melrerex.util.TopicAndNewsPrivacyUtil;
import com.melrerex.util.UIHelper;

public class NewsVotingItemView extends LinearLayout {

    private Context context;
    /**
     * Together with selectVotingItem, stays null until an option is tapped and is cleared on every
     * setVoting. The vote button sends nothing while either is null.
     */
    private LZVoting selectVoting;
    // 投票的颜色
    private int topicColor = 0;
    // 用来保存当前投票框选中的选项
    private LZSingleVotingItem selectVotingItem;
    private SingleVotingItemView.OnSelectOptionListener onSelectOptionListener = new SingleVotingItemView.OnSelectOptionListener() {
        @Override
        public void onSelectOption(LZVoting voting, LZSingleVotingItem singleVotingItem) {
            selectVoting = voting;
            selectVotingItem = singleVotingItem;
            // Only the row whose item is the very object chosen gets its circle marked, so any
            // earlier choice is cleared.
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof SingleVotingItemView) {
                    boolean selectState = ((SingleVotingItemView) getChildAt(i)).isSameVotingOption(singleVotingItem);
                    ((SingleVotingItemView) getChildAt(i)).setCircleImageSelectState(selectState);
                }
            }
        }
    };
    private IsFollowTopicListener isFollowTopicListener;
    private TextView voteTextview;
    private VotingOperationCallback votingOperationCallback;
    private GradientDrawable buttonShape;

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
        // Built once and reused on every setVoting, where it is recolored with topicColor.
        buttonShape = new GradientDrawable();
        buttonShape.setShape(GradientDrawable.RECTANGLE);
        buttonShape.setCornerRadius(UIHelper.dipToPx(3));
        voteTextview = new TextView(context);
        voteTextview.setText("投票");
    }

    public void setVoting(LZVoting voting) {
        if (voting != null) {
            // Clearing also removes the reused vote button, so adding it again below does not fail
            // because the view already has a parent.
            removeAllViews();
            selectVoting = null;
            selectVotingItem = null;
            int childCount = getChildCount();
            int optionCount = voting.getOptions().size();
            // childCount is 0 right after removeAllViews, so viewCount equals the option count and
            // one row is built per option.
            int viewCount = optionCount - childCount;
            int selectedOption = -1;
            for (int i = 0; i < voting.getOptions().size(); i++) {
                // Keeps the index of the last option marked as voted, or -1 when none is. For
                // options voted no, yes, no it ends at 1, so hasVoted is true and no button is
                // added.
                selectedOption = voting.getOptions().get(i).isVoted() ? i : selectedOption;
            }
            if (viewCount > 0) {
                for (int i = 0; i < viewCount; i++) {
                    addView(new SingleVotingItemView(context, isFollowTopicListener, topicColor));
                }
            }
            int newChildCount = getChildCount();
            boolean hasVoted = selectedOption != -1;
            for (int i = 0; i < newChildCount; i++) {
                // Only option rows exist at this point, because the vote button is added after
                // this loop.
                SingleVotingItemView childAt = (SingleVotingItemView) getChildAt(i);
                if (i < optionCount) {
                    // hasVoted decides for every row whether counts and bars show and whether the
                    // circle takes taps. Only the voted row is marked selected.
                    childAt.setSingleVoting(voting, voting.getOptions().get(i), hasVoted, (selectedOption == i), onSelectOptionListener);
                } else {
                    childAt.setVisibility(View.GONE);
                }
            }
            if (!hasVoted) {
                LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin = UIHelper.dipToPx(3);
                layoutParams.rightMargin = UIHelper.dipToPx(10);
                // The button uses topicColor as given, while rows map a color of 0 to the default
                // green.
                buttonShape.setColor(topicColor);
                voteTextview.setBackgroundDrawable(buttonShape);
                voteTextview.setPadding(0, UIHelper.dipToPx(8) , 0, UIHelper.dipToPx(8));
                voteTextview.setGravity(Gravity.CENTER);
                voteTextview.setOnClickListener(voteClickListener);
                addView(voteTextview, layoutParams);
            }
        }
    }

    /**
     * 点击投票按钮的时候响应的方法
     */
    private View.OnClickListener voteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The vote goes ahead only when loginIfVistor and checkIsPrivateToUser both return
            // false.
            if (!TopicAndNewsPrivacyUtil.loginIfVistor(context)) {
                if (!TopicAndNewsPrivacyUtil.checkIsPrivateToUser(isFollowTopicListener,context)) {
                    //已登录且有权限则提交投票
                    if (selectVoting != null && selectVotingItem != null) {
                        if (votingOperationCallback != null) {
                            // The start notice goes out just before the request, and only when an
                            // option is chosen.
                            votingOperationCallback.onOperationStart();
                        }
                        NewsManager.getInstance().voteOption(selectVoting.getId(), selectVotingItem.getId(), operationIsSuccessCallback);
                    }
                }
            }
        }
    };


    public VotingOperationCallback getVotingOperationCallback() {
        return votingOperationCallback;
    }

    public void setVotingOperationCallback(VotingOperationCallback votingOperationCallback) {
        this.votingOperationCallback = votingOperationCallback;
    }


    public interface VotingOperationCallback {

        void onOperationStart();

        void onOperationResponse(boolean isSuccess, ErrorData errorData);

    }

    /**
     * Passes a server reply on as given with no error, and a failed request as false with its
     * error.
     */
    private NewsManager.OperationResultCallback operationIsSuccessCallback = new NewsManager.OperationResultCallback() {
        @Override
        public void onResponse(boolean isSuccess) {
            if (votingOperationCallback != null) {
                votingOperationCallback.onOperationResponse(isSuccess, null);
            }
        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
            if (votingOperationCallback != null) {
                votingOperationCallback.onOperationResponse(false, errorData);
            }
        }
    };

    public IsFollowTopicListener getIsFollowTopicListener() {
        return isFollowTopicListener;
    }

    public void setIsFollowTopicListener(IsFollowTopicListener isFollowTopicListener) {
        this.isFollowTopicListener = isFollowTopicListener;
    }

    public void setVotingColor(int votingColor) {
        // Read when setVoting builds the option rows and colors the button, so it affects only
        // later calls.
        topicColor = votingColor;
    }

    public int getVotingColor() {
        return topicColor;
    }
}
