/*
 * Shows one option of a vote: a selection circle, the title and, once the user has voted, a bar
 * and a count. setSingleVoting binds the voting and the option and picks the mode. Before voting,
 * the circle takes taps and reports them through OnSelectOptionListener. After voting, the bar
 * width is the option's share of all votes. The selected look is a VotingBgDrawable behind a check
 * image; it is rebuilt on each bind and destroyed on detach, and onAttachedToWindow restores it.
 */
package com.melrerex.erciyuan.Post.vote.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.define.Define;
import com.melrerex.model.LZSingleVotingItem;
import com.melrerex.model.LZVoting;
import com.melrerex.erciyuan.R;
import com.melrerex.base.view.IsFollowTopicListener;
import com.melrerex.util.UIHelper;

public class SingleVotingItemView extends LinearLayout {


    private ImageView circleImageView;
    private TextView titleTextView;
    private ImageView pillarImageView;
    private TextView votingCountTextView;
    private TextView votersTextView;
    private LinearLayout pillarGroupLinearLayout;

    private VotingBgDrawable drawable;
    private LZVoting voting;
    private LZSingleVotingItem votingItemOption;
    private OnSelectOptionListener onSelectOptionListener;
    private Context context;
    private IsFollowTopicListener isFollowTopicListener;

    /**
     * 0 means no color was given. The bar, the count and the circle then use the voting_green
     * resource.
     */
    private int votingColor;

    public SingleVotingItemView(Context context, IsFollowTopicListener isFollowTopicListener) {
        super(context);
        this.context = context;
        this.isFollowTopicListener = isFollowTopicListener;
        View currentView = LayoutInflater.from(context).inflate(R.layout.single_voting_item_view, null);
        addView(currentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        init();
    }

    public SingleVotingItemView(Context context, IsFollowTopicListener isFollowTopicListener, int votingColor) {
        this(context, isFollowTopicListener);
        // Set after the other constructor has run, so nothing built there can use it. It is read
        // only when binding.
        this.votingColor = votingColor;
    }

    private void init() {
        initViews();
    }

    private void initViews() {
        circleImageView = (ImageView) findViewById(R.id.iv_circle);
        titleTextView = (TextView) findViewById(R.id.tv_title);
        pillarImageView = (ImageView) findViewById(R.id.iv_pillar);
        votingCountTextView = (TextView) findViewById(R.id.tv_voting_count);
        votersTextView = (TextView) findViewById(R.id.tv_voters);
        pillarGroupLinearLayout = (LinearLayout) findViewById(R.id.ll_pillar_group);
    }

    @SuppressLint("NewApi")
    public void setSingleVoting(LZVoting voting, LZSingleVotingItem votingItemOption, boolean hasVoted, boolean isSelected, OnSelectOptionListener onSelectOptionListener) {
        this.voting = voting;
        this.votingItemOption = votingItemOption;
        this.onSelectOptionListener = onSelectOptionListener;
        titleTextView.setText(votingItemOption.getTitle());
        // Runs before the zero-vote check below, so that check can hide the bar that setLayout
        // makes visible.
        setLayout(hasVoted);
        pillarImageView.setBackgroundColor(votingColor == 0 ? context.getResources().getColor(R.color.voting_green) : votingColor);
        if (hasVoted) {
            votingCountTextView.setText(String.valueOf(votingItemOption.getVoteCount()));
            // An option with no votes shows its 0 in gray and has no bar.
            if (votingItemOption.getVoteCount() == 0) {
                votingCountTextView.setTextColor(getResources().getColor(R.color.voting_gray));
                pillarImageView.setVisibility(View.GONE);
            } else {
                votingCountTextView.setTextColor(votingColor == 0 ? getResources().getColor(R.color.voting_green) : votingColor);
                pillarImageView.setVisibility(View.VISIBLE);
            }
        }
        // A new drawable per bind, with the current color, is used by the selection call just
        // after.
        drawable = new VotingBgDrawable(context);
        drawable.setSelectedColor(votingColor);
        setCircleImageSelectState(isSelected);
        if (hasVoted) {
            // After voting the circle no longer takes taps, so the choice can't be changed here.
            circleImageView.setOnClickListener(null);
        } else {
            circleImageView.setOnClickListener(selectOptionClickListener);
        }
    }


    /**
     * Needs circleImageView, which is null between a detach and the next attach.
     */
    public void setCircleImageSelectState(boolean isSelected) {
        if (isSelected) {
            circleImageView.setImageResource(R.drawable.topic_selected_color);
            if (Build.VERSION.SDK_INT > 16) {
                circleImageView.setBackground(drawable);
            } else {
                circleImageView.setBackgroundDrawable(drawable);
            }
        } else {
            if (Build.VERSION.SDK_INT > 16) {
                circleImageView.setBackground(null);
            } else {
                circleImageView.setBackgroundDrawable(null);
            }
            circleImageView.setImageResource(R.drawable.voting_un_select_icon);
        }
    }

    private void setLayout(boolean hasVoted) {
        if (hasVoted) {
            // Each dp size is turned into pixels with +0.5 for rounding. With density 2 the values
            // are 160.5, 10.5, 38.5 and 70.5.
            float imageWidth = 80 * Define.density + 0.5f;
            float pillarMarginRightWidth = 5 * Define.density + 0.5F;
            float circleImagePadding = 19 * Define.density + 0.5f;
            float circleImageWidth = 35 * Define.density + 0.5f;
            float totalLeftWidth = circleImagePadding + circleImageWidth + imageWidth;
            // With density 2 on a 1080-pixel screen, the room left is 1080 - 269.5 = 810.5 pixels.
            float layoutWidth = UIHelper.getScreenWidthPix(context) - totalLeftWidth;
            // The option's share of all votes times the room. An option with 30 of 120 votes gets
            // 0.25 × 810.5 = 202.6, cut to 202 pixels.
            float pillarWidth = (float) votingItemOption.getVoteCount() / voting.getVoteCount() * layoutWidth;
            LayoutParams layoutParams = (LayoutParams) pillarImageView.getLayoutParams();
            layoutParams.width = (int) pillarWidth;
            layoutParams.rightMargin = (int) (pillarMarginRightWidth);
            pillarImageView.setLayoutParams(layoutParams);
            pillarImageView.setVisibility(View.VISIBLE);
            pillarGroupLinearLayout.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, not GONE, so the row keeps the space of the bar group before voting.
            pillarGroupLinearLayout.setVisibility(View.INVISIBLE);
        }
    }

    private OnClickListener selectOptionClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onSelectOptionListener != null && voting != null && votingItemOption != null) {
                onSelectOptionListener.onSelectOption(voting, votingItemOption);
            }
        }
    };

    private OnClickListener checkVotingUserListClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the voter list only when this option has at least one voter, passing the
            // voting and option ids.
            if (voting != null && votingItemOption != null && votingItemOption.getVoters() != null && votingItemOption.getVoters().size() > 0) {
                ActivityLauncher.startToListMyFollowActivity(context, voting.getId(), votingItemOption.getId(), 7);
            }
        }
    };

    public boolean isSameVotingOption(LZSingleVotingItem lzSingleVotingItem) {
        // Compares by reference, so only the same option object given to setSingleVoting matches.
        // The listener hands back that object, so the tapped row matches itself.
        return (lzSingleVotingItem != null && votingItemOption != null && votingItemOption == lzSingleVotingItem);
    }

    public interface OnSelectOptionListener {

        void onSelectOption(LZVoting voting, LZSingleVotingItem singleVotingItem);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After a detach the circle view reference and the drawable were released, so both are
        // restored here. The selected state is kept by reinstalling a fresh drawable.
        if (circleImageView == null) {
            circleImageView = (ImageView) findViewById(R.id.iv_circle);
            if (drawable != null) {
                // The newly found view still has the old drawable as its background, so this
                // identity test tells whether it was shown as selected.
                boolean isSelected = circleImageView.getBackground() == drawable;
                drawable = new VotingBgDrawable(context);
                drawable.setSelectedColor(votingColor);
                if (isSelected) {
                    setCircleImageSelectState(true);
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        circleImageView = null;
        // Releases the drawable's paints and context. A new drawable is made on the next attach
        // or the next setSingleVoting.
        if (drawable != null) {
            drawable.destroy();
        }
    }
}
