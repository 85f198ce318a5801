/*
 * Shows three round avatars as a fixed-size variant of GroupChatRoundView. The constructor
 * inflates the three-member layout, finds riv_one to riv_three and adds them in order to the
 * inherited imageViews list. If setUser gets four users, it fills all three slots and skips the
 * fourth, because it stops at the shorter list. clearMemory empties the list and releases the
 * bitmaps.
 */
package com.melrerex.base.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.melrerex.erciyuan.R;

/**
 * The type Group chat round three view.
 */
public class GroupChatRoundThreeView extends GroupChatRoundView {
	
	private RoundedImageView oneRoundedImageView;
	private RoundedImageView twoRoundedImageView;
	private RoundedImageView threeRoundedImageView;

	/**
	 * Instantiates a new Group chat round three view.
	 *
	 * @param context the context
	 */
	public GroupChatRoundThreeView(Context context) {
		super(context);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View wholeView = inflater.inflate(R.layout.group_chat_round_three_member_view, null);
		addView(wholeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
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
	}

	@Override
	protected void initImageViews() {
		imageViews.add(oneRoundedImageView);
		imageViews.add(twoRoundedImageView);
		imageViews.add(threeRoundedImageView);
	}
	
	@Override
	public void clearMemory( boolean recursive) {
		releaseMemory();

		// Once a first call has nulled the fields, later calls return here after clearing the
		// list.
		if (oneRoundedImageView == null)
			return;
		oneRoundedImageView.setImageBitmap(null);
		twoRoundedImageView.setImageBitmap(null);
		threeRoundedImageView.setImageBitmap(null);

		oneRoundedImageView = null;
		twoRoundedImageView = null;
		threeRoundedImageView = null;
	}
}
