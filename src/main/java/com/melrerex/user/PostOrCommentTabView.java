/*
 * Shows a two-tab header, one for posts and one for image comments, and reports which tab is
 * tapped. Tapping a tab marks it selected, gives it the highlight color, greys the other tab,
 * swaps which divider is visible, and then passes SELECT_MY_POST_INDEX or SELECT_COMMENT_IMAGE to
 * the callback. setOtherPeopleTab switches the labels to the third-person form.
 * setUserPostCountAndImageCommentCount appends the counts in whichever form that flag chose.
 */
package com.melrerex.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.erciyuan.R;
import com.melrerex.base.bean.LZUser;

/**
 * @Title: PostOrCommentTabView.java
 * @Package com.melrerex.user
 * @Description: 用户个人资料的我的帖子或者是我的改图标签
 */

public class PostOrCommentTabView extends LinearLayout {

    /**
     * Called with 0 for posts or 1 for image comments, after the tab's look has already changed.
     */
    public static interface TabSelectCallback {
        public void onTabSelect(int index);
    }

    public static final int SELECT_MY_POST_INDEX = 0;

    public static final int SELECT_COMMENT_IMAGE = 1;

    private Context context;

    private RelativeLayout commentRelativeLayout;

    private RelativeLayout postRelativeLayout;

    private TextView myPostTextView;

    private TextView myCommentTextView;

    private View postDivider;

    private View commentDivider;

    /**
     * May be null, in which case a tap only changes the tabs' look.
     */
    private TabSelectCallback tabSelectCallback;

    /**
     * Set only by setOtherPeopleTab and never cleared. It decides which label form the counts use.
     */
    private boolean isOtherPeople = false;

    public PostOrCommentTabView(Context context, TabSelectCallback tabSelectCallback) {
        super(context);
        this.context = context;
        this.tabSelectCallback = tabSelectCallback;
        // -1 is MATCH_PARENT for both width and height. The inflated children must be added before
        // init so that findViewById can find them.
        this.addView(LayoutInflater.from(context).inflate(R.layout.post_or_comment_tab_view, null),
                     new LinearLayout.LayoutParams(-1, -1));
        init();
    }

    private void init() {
        initViews();
    }

    private void initViews() {
        postRelativeLayout = (RelativeLayout) findViewById(R.id.rl_post);
        commentRelativeLayout = (RelativeLayout) findViewById(R.id.rl_comment);
        myPostTextView = (TextView) findViewById(R.id.tv_my_post);
        myCommentTextView = (TextView) findViewById(R.id.tv_my_comment);

        postDivider = findViewById(R.id.divider_post);
        commentDivider = findViewById(R.id.divider_comment);

        // Posts start selected, but only the selected state is set here; the text color and
        // dividers start as the layout defines them.
        myPostTextView.setSelected(true);
        myPostTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                myPostTextView.setSelected(true);
                myPostTextView.setTextColor(getResources().getColor(R.color.timeline_top));
                myCommentTextView.setSelected(false);
                myCommentTextView.setTextColor(getResources().getColor(R.color.explore_des_color));
                postDivider.setVisibility(VISIBLE);
                commentDivider.setVisibility(INVISIBLE);
                if (tabSelectCallback != null) {
                    tabSelectCallback.onTabSelect(SELECT_MY_POST_INDEX);
                }
            }
        });

        myCommentTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                myCommentTextView.setSelected(true);
                myCommentTextView.setTextColor(getResources().getColor(R.color.timeline_top));
                myPostTextView.setSelected(false);
                myPostTextView.setTextColor(getResources().getColor(R.color.explore_des_color));

                postDivider.setVisibility(INVISIBLE);
                commentDivider.setVisibility(VISIBLE);
                if (tabSelectCallback != null) {
                    tabSelectCallback.onTabSelect(SELECT_COMMENT_IMAGE);
                }
            }
        });

    }

    public void setOtherPeopleTab() {
        isOtherPeople = true;
        myPostTextView.setText("TA的帖子");
        myCommentTextView.setText("TA的改图");
    }

    /**
     * Call setOtherPeopleTab first to get the other-person labels. For example, with that flag set
     * and 12 posts, the post tab reads "TA的帖子(12)".
     */
    public void setUserPostCountAndImageCommentCount(LZUser user) {
        if (isOtherPeople) {
            myPostTextView.setText("TA的帖子" + "(" + String.valueOf(user.getPostCount()) + ")");
            myCommentTextView.setText("TA的改图" + "(" + String.valueOf(user.getImageCommentCount()) + ")");
        } else {
            myPostTextView.setText("我的帖子" + "(" + String.valueOf(user.getPostCount()) + ")");
            myCommentTextView.setText("我的改图" + "(" + String.valueOf(user.getImageCommentCount()) + ")");
        }

    }
}
