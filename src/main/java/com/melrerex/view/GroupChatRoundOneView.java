/*
 * A single-avatar GroupChatRoundView inflated from group_chat_round_one_member_view, with an extra
 * background image that setIsGroupChat shows or hides. Only the avatar is registered in imageViews
 * and cleared by clearMemory.
 */
package com.melrerex.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.melrerex.erciyuan.R;

public class GroupChatRoundOneView extends GroupChatRoundView {

    /**
     * Left out of imageViews and untouched by clearMemory, so setIsGroupChat still works after
     * memory is cleared.
     */
    private RoundedImageView backgroundRoundedImageView;

    private RoundedImageView oneRoundedImageView;

    public GroupChatRoundOneView(Context context) {

        super(context);

        View rootView = LayoutInflater.from(context).inflate(R.layout.group_chat_round_one_member_view, null);

        addView(rootView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        init();

    }

    private void init() {

        initViews();
        initImageViews();
    }

    private void initViews() {

        backgroundRoundedImageView = (RoundedImageView) findViewById(R.id.riv_background);
        oneRoundedImageView = (RoundedImageView) findViewById(R.id.riv_one);
    }

    @Override
    protected void initImageViews() {
        imageViews.add(oneRoundedImageView);
    }

    /**
     * false uses INVISIBLE, so the hidden background still takes its space in the layout.
     */
    public void setIsGroupChat(boolean isGroupChat){

        if(isGroupChat){
            backgroundRoundedImageView.setVisibility(View.VISIBLE);
        }
        else{
            backgroundRoundedImageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only the avatar is blanked and nulled; the background keeps its image and reference.
     */
    @Override
    public void clearMemory(boolean start) {

        releaseMemory();
        if (oneRoundedImageView != null) {
            oneRoundedImageView.setImageBitmap(null);
            oneRoundedImageView = null;
        }
    }
}
