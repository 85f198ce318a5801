/*
 * A five-avatar GroupChatRoundView inflated from group_chat_round_five_member_view. Construction
 * finds the five RoundedImageViews and adds them to the inherited imageViews collection in order
 * one to five. clearMemory calls the inherited releaseMemory, then empties each view's bitmap and
 * drops the field references.
 */
package com.melrerex.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.melrerex.erciyuan.R;

public class GroupChatRoundFiveView extends GroupChatRoundView {

    private RoundedImageView oneRoundedImageView;
    private RoundedImageView twoRoundedImageView;
    private RoundedImageView threeRoundedImageView;
    private RoundedImageView fourRoundedImageView;
    private RoundedImageView fiveRoundedImageView;

    public GroupChatRoundFiveView(Context context) {

        super(context);

        View rootView = LayoutInflater.from(context).inflate(R.layout.group_chat_round_five_member_view, null);

        addView(rootView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // initViews must run before initImageViews, or null fields would be added to imageViews.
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
        fiveRoundedImageView = (RoundedImageView) findViewById(R.id.riv_five);

    }

    /**
     * The order of these adds is the order of the slots in imageViews, one through five.
     */
    @Override
    protected void initImageViews() {
        imageViews.add(oneRoundedImageView);
        imageViews.add(twoRoundedImageView);
        imageViews.add(threeRoundedImageView);
        imageViews.add(fourRoundedImageView);
        imageViews.add(fiveRoundedImageView);
    }

    /**
     * releaseMemory runs first on every call. Only the first field is tested because all five are
     * set and cleared together; after one call it is null, so later calls run releaseMemory alone.
     */
    @Override
    public void clearMemory(boolean start) {

        releaseMemory();
        if (oneRoundedImageView != null) {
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
}
