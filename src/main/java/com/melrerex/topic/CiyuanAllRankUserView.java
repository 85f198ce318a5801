/*
 * Stacks four CiyuanRankUserView children in a fixed vertical order and fills them from one
 * LZRankUserData. setLZRankUserData gives each child its own list from the data together with the
 * matching rank constant.
 */
package com.melrerex.topic;

import android.content.Context;
import android.widget.LinearLayout;

import com.melrerex.base.bean.LZRankUserData;

/**
 * Explore section of the user rankings: the follower, post, picture comment and comment rankings,
 * one below the other.
 */
public class CiyuanAllRankUserView extends LinearLayout {
    /**
     * Declared in the same order as they are added below, which is the order on screen.
     */
    private final CiyuanRankUserView followRankView;
    private final CiyuanRankUserView postRankView;
    private final CiyuanRankUserView imageCommentRankView;
    private final CiyuanRankUserView commentRankView;

    public CiyuanAllRankUserView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        followRankView = new CiyuanRankUserView(context);
        postRankView = new CiyuanRankUserView(context);
        imageCommentRankView = new CiyuanRankUserView(context);
        commentRankView = new CiyuanRankUserView(context);
        addView(followRankView);
        addView(postRankView);
        addView(imageCommentRankView);
        addView(commentRankView);
    }

    public void setLZRankUserData(LZRankUserData data) {
        // Null data leaves all four sections showing what they had before.
        if (data == null) {
            return;
        }
        // Each child receives one of the data's four lists with its rank constant; the pairing
        // here must stay in step when a ranking is added or moved.
        followRankView.setRankUser(data.getFollowedRankingUsersList(), CiyuanRankUserView.ATTRACT_FOLLOW_RANK);
        postRankView.setRankUser(data.getPostRankingUsersList(), CiyuanRankUserView.SEND_POST_RANK);
        imageCommentRankView.setRankUser(data.getImageCommentRankingUsersList(), CiyuanRankUserView.IMAGE_COMMENT_RANK);
        commentRankView.setRankUser(data.getCommentRankingUsersList(), CiyuanRankUserView.COMMENT_RANK);
    }
}
