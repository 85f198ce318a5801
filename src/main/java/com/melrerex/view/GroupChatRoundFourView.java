/*
 * A four-avatar GroupChatRoundView inflated from group_chat_round_four_member_view. Construction
 * finds the four RoundedImageViews and registers them in the inherited imageViews collection in
 * order. clearMemory releases the inherited state, then blanks and forgets the four views.
 */
package com.melrerex.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.melrerex.erciyuan.R;

public class GroupChatRoundFourView extends GroupChatRoundView {

    private RoundedImageView oneRoundedImageView;
    private RoundedImageView twoRoundedImageView;
    private RoundedImageView threeRoundedImageView;
    private RoundedImageView fourRoundedImageView;

    public GroupChatRoundFourView(Context context) {

        super(context);

        View rootView = LayoutInflater.from(context).inflate(R.layout.group_chat_round_four_member_view, null);

        addView(rootView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Finds the views before registering them; the reverse order would put nulls into
        // imageViews.
        init();
    }

    private void init() {

        initViews();
        initImageViews();
    }

    private void initViews() {

        oneRoundedImageView = (RoundedImageView) findViewById(R.id.riv_one);
        twoRoundedImageView = (RoundedImageView) findViewById(R.id.riv_two);
        threeRoundedImageView = (RoundedImageView) findViewById(R.id.riv_three);
        fourRoundedImageView = (RoundedImageView) findViewById(R.id.riv_four);

    }

    /**
     * Slots enter imageViews in order one to four.
     */
    @Override
    protected void initImageViews() {
        imageViews.add(oneRoundedImageView);
        imageViews.add(twoRoundedImageView);
        imageViews.add(threeRoundedImageView);
        imageViews.add(fourRoundedImageView);
    }

    /**
     * The bitmaps are cleared before the fields are nulled, while the views are still reachable.
     * The null check on the first field makes later calls run releaseMemory alone.
     */
    @Override
    public void clearMemory(boolean start) {

        releaseMemory();
        if (oneRoundedImageView != null) {
            oneRoundedImageView.setImageBitmap(null);
            twoRoundedImageView.setImageBitmap(null);
            threeRoundedImageView.setImageBitmap(null);
            fourRoundedImageView.setImageBitmap(null);
            oneRoundedImageView = null;
            twoRoundedImageView = null;
            threeRoundedImageView = null;
            fourRoundedImageView = null;
        }

    }
}
