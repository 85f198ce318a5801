/*
 * Shows four round avatars as a fixed-size variant of GroupChatRoundView. The constructor inflates
 * the four-member layout, finds its image views and adds them, in order, to the inherited
 * imageViews list. setUser fills that list by index, so users 0 to 3 land in riv_one to riv_four.
 * clearMemory undoes this setup to release memory.
 */
package com.melrerex.base.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.melrerex.erciyuan.R;

/**
 * The type Group chat round four view.
 */
public class GroupChatRoundFourView extends GroupChatRoundView {

	private RoundedImageView oneRoundedImageView;
	private RoundedImageView twoRoundedImageView;
	private RoundedImageView threeRoundedImageView;
	private RoundedImageView fourRoundedImageView;

	/**
	 * Instantiates a new Group chat round four view.
	 *
	 * @param context the context
	 */
	public GroupChatRoundFourView(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View wholeView = inflater.inflate(R.layout.group_chat_round_four_member_view, null);
		addView(wholeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		init();
	}

	private void init() {
		// Views must be found before they are registered, or initImageViews would add nulls to the
		// list.
		initViews();
		initImageViews();
	}

	private void initViews() {
		oneRoundedImageView = (RoundedImageView) findViewById(R.id.riv_one);
		twoRoundedImageView = (RoundedImageView) findViewById(R.id.riv_two);
		threeRoundedImageView = (RoundedImageView) findViewById(R.id.riv_three);
		fourRoundedImageView = (RoundedImageView) findViewById(R.id.riv_four);
	}

	@Override
	protected void initImageViews() {
		imageViews.add(oneRoundedImageView);
		imageViews.add(twoRoundedImageView);
		imageViews.add(threeRoundedImageView);
		imageViews.add(fourRoundedImageView);
	}

	@Override
	public void clearMemory( boolean recursive) {
		releaseMemory();

		// After a first call the fields are null, so a repeat call only clears the list and
		// returns here.
		if (oneRoundedImageView == null)
			return;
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
