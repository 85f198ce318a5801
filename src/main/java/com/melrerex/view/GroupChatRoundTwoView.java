/*
 * Builds a two-person group avatar by inflating a layout with two rounded image slots and adding
 * them, in order, to the inherited imageViews list that setUser fills. clearMemory empties the
 * list, blanks both images and drops the references.
 */
package com.melrerex.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.melrerex.erciyuan.R;

/**
 * 开群头像 - 2人群
 */
public class GroupChatRoundTwoView extends GroupChatRoundView {

    private RoundedImageView oneRoundedImageView;
    private RoundedImageView twoRoundedImageView;

    public GroupChatRoundTwoView(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Attaching the layout first lets the findViewById calls in init find the slots among this
        // view's children.
        this.addView(inflater.inflate(R.layout.group_chat_round_two_member_view, null), new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        init();
    }

    private void init() {
        initViews();
        // Running this after initViews ensures the list gets the found views rather than nulls.
        initImageViews();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        oneRoundedImageView = (RoundedImageView) findViewById(R.id.riv_one);
        twoRoundedImageView = (RoundedImageView) findViewById(R.id.riv_two);
    }

    @Override
    protected void initImageViews() {
        imageViews.add(oneRoundedImageView);
        imageViews.add(twoRoundedImageView);
    }

    /**
     * 释放内存
     * @param needDestroyOptions
     */
    @Override
    public void clearMemory(boolean needDestroyOptions){
        releaseMemory();
        // Both fields are cleared together, so one null check covers both and makes repeated calls
        // harmless.
        if (oneRoundedImageView != null){
            oneRoundedImageView.setImageBitmap(null);
            twoRoundedImageView.setImageBitmap(null);
            oneRoundedImageView = null;
            twoRoundedImageView = null;
        }
    }
}
