/*
 * Builds a three-person group avatar by inflating a layout with three rounded image slots and
 * listing them, in order, in the inherited imageViews list. The base setUser then fills the slots
 * from a user list. clearMemory empties that list, blanks the three images and drops the
 * references, so later setUser calls draw nothing.
 */
package com.melrerex.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.melrerex.erciyuan.R;

/**
 * 开群头像 - 3人群
 */
public class GroupChatRoundThreeView extends GroupChatRoundView {

    private RoundedImageView oneRoundedImageView;
    private RoundedImageView twoRoundedImageView;
    private RoundedImageView threeRoundedImageView;

    public GroupChatRoundThreeView(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout must be attached before init runs, because findViewById searches this view's
        // children. Inflating with a null root drops the layout root's own params, so the
        // wrap-content params given here apply.
        this.addView(inflater.inflate(R.layout.group_chat_round_three_member_view, null), new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        init();
    }

    private void init() {
        initViews();
        // This must run after initViews, or the list would receive three null entries.
        initImageViews();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        oneRoundedImageView = (RoundedImageView) findViewById(R.id.riv_one);
        twoRoundedImageView = (RoundedImageView) findViewById(R.id.riv_two);
        threeRoundedImageView = (RoundedImageView) findViewById(R.id.riv_three);
    }

    @Override
    protected void initImageViews() {
        imageViews.add(oneRoundedImageView);
        imageViews.add(twoRoundedImageView);
        imageViews.add(threeRoundedImageView);
    }

    /**
     * 释放内存
     * @param needDestroyOptions
     */
    @Override
    public void clearMemory(boolean needDestroyOptions){
        releaseMemory();
        // The three fields are set and cleared together, so checking one guards all of them, and a
        // second call does nothing.
        if (oneRoundedImageView != null){
            oneRoundedImageView.setImageBitmap(null);
            twoRoundedImageView.setImageBitmap(null);
            threeRoundedImageView.setImageBitmap(null);
            oneRoundedImageView = null;
            twoRoundedImageView = null;
            threeRoundedImageView = null;
        }
    }
}
