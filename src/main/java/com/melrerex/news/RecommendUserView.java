/*
 * Vertical block listing recommended users: the constructor inflates recommend_user_view and then
 * initView links the "all" entry to UserListActivity with the PARTICIPATE user type. setUpData
 * rebuilds the row list, one UserItemView per user, and records follow changes back into each user
 * object.
 */
package com.melrerex.news;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.melrerex.erciyuan.R;
import com.melrerex.base.bean.LZUser;
import com.melrerex.user.UserItemView;
import com.melrerex.user.UserListActivity;
import com.melrerex.user.UserListFragment;

import java.util.List;

/**
 * 推荐的用户
 */
public class RecommendUserView extends LinearLayout {

    private Context context;
    private LinearLayout userLinearLayout;

    public RecommendUserView(Context context) {
        super(context);
        this.context = context;
        addView(LayoutInflater.from(context).inflate(R.layout.recommend_user_view, null), new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Has to follow addView, since the views it looks up belong to the inflated layout.
        initView();
    }

    private void initView() {
        userLinearLayout = (LinearLayout) findViewById(R.id.ll_users);
        findViewById(R.id.ll_all).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserListActivity.class);
                // The list screen is chosen by the PARTICIPATE type value passed under "type".
                intent.putExtra("type", UserListFragment.UserType.PARTICIPATE.type);
                context.startActivity(intent);
            }
        });
    }

    public void setUpData(List<LZUser> data) {
        // Null or empty data returns before clearing, leaving any earlier rows in place.
        if (data == null || data.size() <= 0) {
            return;
        }
        // Old rows are removed so that a repeated call replaces them instead of appending.
        userLinearLayout.removeAllViews();
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        for (final LZUser user : data) {
            UserItemView userItemView = new UserItemView(context);
            // Unlike the topic rows, no follow visibility is set here, so the row keeps its own
            // default.
            userItemView.setUpData(user, new UserItemView.FollowCallback() {

                @Override
                public void followed(boolean isFollowed) {
                    // Stores the new follow state on the user object from the supplied list.
                    user.setFollowed(isFollowed);
                }
            });
            userLinearLayout.addView(userItemView, params);
        }

    }
}
