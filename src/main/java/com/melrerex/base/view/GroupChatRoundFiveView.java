/*
 * Provides a five-avatar GroupChatRoundView. It inflates a five-member layout, looks up five
 * RoundedImageViews and appends them, in order one to five, to the inherited imageViews list.
 * clearMemory calls releaseMemory, then clears the five images and drops the references, and it
 * returns early once those references are gone.
 */
package com.melrerex.base.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.melrerex.erciyuan.R;

/**
 * @Description：聊天室圆圈成员View
 */
public class GroupChatRoundFiveView extends GroupChatRoundView {


    private RoundedImageView fiveRoundedImageView;

    private RoundedImageView fourRoundedImageView;

    private RoundedImageView threeRoundedImageView;

    private RoundedImageView twoRoundedImageView;

    private RoundedImageView oneRoundedImageView;


    public GroupChatRoundFiveView(Context context) {
        super(context);

        addView(LayoutInflater.from(context).inflate(R.layout.group_chat_round_five_member_view, null), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Runs after addView because the findViewById lookups need the inflated children.
        init();
    }


    private void init() {
        initViews();
        // Must run after initViews, or null entries would be added to imageViews.
        initImageViews();
    }

    private void initViews() {
        oneRoundedImageView = (RoundedImageView) findViewById(R.id.riv_one);
        twoRoundedImageView = (RoundedImageView) findViewById(R.id.riv_two);
        threeRoundedImageView = (RoundedImageView) findViewById(R.id.riv_three);
        fourRoundedImageView = (RoundedImageView) findViewById(R.id.riv_four);
        fiveRoundedImageView = (RoundedImageView) findViewById(R.id.riv_five);
    }

    @Override
    protected void initImageViews() {
        // List index 0 is riv_one, through index 4, which is riv_five.
        imageViews.add(oneRoundedImageView);
        imageViews.add(twoRoundedImageView);
        imageViews.add(threeRoundedImageView);
        imageViews.add(fourRoundedImageView);
        imageViews.add(fiveRoundedImageView);
    }

    @Override
    public void clearMemory(boolean zero) {
        releaseMemory();

        // The references are null after a first call, so later calls stop right after
        // releaseMemory.
        if (null == oneRoundedImageView) {
            return;
        }

        // Each image is cleared before its reference is dropped, so the views stop holding their
        // bitmaps.
        oneRoundedImageView.setImageBitmap(null);
        twoRoundedImageView.setImageBitmap(null);
        threeRoundedImageView.setImageBitmap(null);
        fourRoundedImageView.setImageBitmap(null);
        fiveRoundedImageView.setImageBitmap(null);

        oneRoundedImageView = null;
        twoRoundedImageView = null;
        threeRoundedImageView = null;
        fourRoundedImageView = null;
        fiveRoundedImageView = null;
    }
}
