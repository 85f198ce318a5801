/*
 * Shows seven round avatars as a fixed-size variant of GroupChatRoundView. The constructor
 * inflates the seven-member layout, finds riv_one to riv_seven and adds them in that order to the
 * inherited imageViews list. setUser then loads users by index and stops at whichever list is
 * shorter, so with five users the last two slots keep whatever image they had. clearMemory empties
 * the list, drops each bitmap and nulls the fields.
 */
package com.melrerex.base.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.melrerex.erciyuan.R;

/**
 * The type Group chat round seven view.
 */
public class GroupChatRoundSevenView extends GroupChatRoundView {
	
	private RoundedImageView oneRoundedImageView;
	private RoundedImageView twoRoundedImageView;
	private RoundedImageView threeRoundedImageView;
	private RoundedImageView fourRoundedImageView;
	private RoundedImageView fiveRoundedImageView;
	private RoundedImageView sixRoundedImageView;
	private RoundedImageView sevenRoundedImageView;

	/**
	 * Instantiates a new Group chat round seven view.
	 *
	 * @param context the context
	 */
	public GroupChatRoundSevenView(Context context) {
		super(context);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View wholeView = inflater.inflate(R.layout.group_chat_round_seven_member_view, null);
		// With a null root the layout's own root parameters are dropped, so this WRAP_CONTENT pair
		// decides the inflated view's size.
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
		fourRoundedImageView = (RoundedImageView) findViewById(R.id.riv_four);
		fiveRoundedImageView = (RoundedImageView) findViewById(R.id.riv_five);
		sixRoundedImageView = (RoundedImageView) findViewById(R.id.riv_six);
		sevenRoundedImageView = (RoundedImageView) findViewById(R.id.riv_seven);
	}

	@Override
	protected void initImageViews() {
		// The order added here is the slot order setUser uses: list index i shows users.get(i).
		imageViews.add(oneRoundedImageView);
		imageViews.add(twoRoundedImageView);
		imageViews.add(threeRoundedImageView);
		imageViews.add(fourRoundedImageView);
		imageViews.add(fiveRoundedImageView);
		imageViews.add(sixRoundedImageView);
		imageViews.add(sevenRoundedImageView);
	}

	@Override
	public void clearMemory( boolean recursive) {
		releaseMemory();

		// This field is null once an earlier call has run, so repeat calls stop after clearing the
		// list.
		if (oneRoundedImageView == null)
			return;
		oneRoundedImageView.setImageBitmap(null);
		twoRoundedImageView.setImageBitmap(null);
		threeRoundedImageView.setImageBitmap(null);
		fourRoundedImageView.setImageBitmap(null);
		fiveRoundedImageView.setImageBitmap(null);
		sixRoundedImageView.setImageBitmap(null);
		sevenRoundedImageView.setImageBitmap(null);

		oneRoundedImageView = null;
		twoRoundedImageView = null;
		threeRoundedImageView = null;
		fourRoundedImageView = null;
		fiveRoundedImageView = null;
		sixRoundedImageView = null;
		sevenRoundedImageView = null;
	}
}
