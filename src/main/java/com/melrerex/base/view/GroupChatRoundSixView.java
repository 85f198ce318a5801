/*
 * Shows six round avatars as a fixed-size variant of GroupChatRoundView, built the same way for
 * each slot. The constructor inflates the six-member layout, finds riv_one to riv_six and adds
 * them in order to the inherited imageViews list that setUser fills by index. clearMemory clears
 * that list first, then drops each bitmap and reference.
 */
package com.melrerex.base.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.melrerex.erciyuan.R;

/**
 * The type Group chat round six view.
 */
public class GroupChatRoundSixView extends GroupChatRoundView {
	
	private RoundedImageView oneRoundedImageView;
	private RoundedImageView twoRoundedImageView;
	private RoundedImageView threeRoundedImageView;
	private RoundedImageView fourRoundedImageView;
	private RoundedImageView fiveRoundedImageView;
	private RoundedImageView sixRoundedImageView;

	/**
	 * Instantiates a new Group chat round six view.
	 *
	 * @param context the context
	 */
	public GroupChatRoundSixView(Context context) {
		super(context);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View wholeView = inflater.inflate(R.layout.group_chat_round_six_member_view, null);
		addView(wholeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		init();
	}

	private void init() {
		initViews();
		// This must follow initViews, because it adds the fields that initViews fills; swapping
		// the two calls would put six nulls in the list.
		initImageViews();
	}

	private void initViews() {
		oneRoundedImageView = (RoundedImageView) findViewById(R.id.riv_one);
		twoRoundedImageView = (RoundedImageView) findViewById(R.id.riv_two);
		threeRoundedImageView = (RoundedImageView) findViewById(R.id.riv_three);
		fourRoundedImageView = (RoundedImageView) findViewById(R.id.riv_four);
		fiveRoundedImageView = (RoundedImageView) findViewById(R.id.riv_five);
		sixRoundedImageView = (RoundedImageView) findViewById(R.id.riv_six);
	}

	@Override
	protected void initImageViews() {
		imageViews.add(oneRoundedImageView);
		imageViews.add(twoRoundedImageView);
		imageViews.add(threeRoundedImageView);
		imageViews.add(fourRoundedImageView);
		imageViews.add(fiveRoundedImageView);
		imageViews.add(sixRoundedImageView);
	}
	
	@Override
	public void clearMemory( boolean recursive) {
		// Clearing the list first means setUser loops zero times afterwards, even when the null
		// check below returns early.
		releaseMemory();

		if (oneRoundedImageView == null)
			return;
		oneRoundedImageView.setImageBitmap(null);
		twoRoundedImageView.setImageBitmap(null);
		threeRoundedImageView.setImageBitmap(null);
		fourRoundedImageView.setImageBitmap(null);
		fiveRoundedImageView.setImageBitmap(null);
		sixRoundedImageView.setImageBitmap(null);

		// Nulling the fields makes the check above return early on any later call.
		oneRoundedImageView = null;
		twoRoundedImageView = null;
		threeRoundedImageView = null;
		fourRoundedImageView = null;
		fiveRoundedImageView = null;
		sixRoundedImageView = null;
	}
}
