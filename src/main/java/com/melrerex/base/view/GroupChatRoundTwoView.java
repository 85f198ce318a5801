/*
 * Shows two round avatars as a fixed-size variant of GroupChatRoundView. The constructor inflates
 * the two-member layout and adds riv_one and riv_two, in that order, to the inherited imageViews
 * list that setUser fills by index. clearMemory empties that list, clears both bitmaps and nulls
 * the fields.
 */
package com.melrerex.base.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.melrerex.erciyuan.R;

/**
 * The type Group chat round two view.
 */
public class GroupChatRoundTwoView extends GroupChatRoundView {
	
	private RoundedImageView oneRoundedImageView;
	private RoundedImageView twoRoundedImageView;

	/**
	 * Instantiates a new Group chat round two view.
	 *
	 * @param context the context
	 */
	public GroupChatRoundTwoView(Context context) {
		super(context);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View wholeView = inflater.inflate(R.layout.group_chat_round_two_member_view, null);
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
	}

	@Override
	protected void initImageViews() {
		imageViews.add(oneRoundedImageView);
		imageViews.add(twoRoundedImageView);
	}
	
	@Override
	public void clearMemory( boolean recursive)
	{
		releaseMemory();

		// Checking one field stands for both, because initViews and this method set and clear them
		// together.
		if (oneRoundedImageView == null)
			return;
		oneRoundedImageView.setImageBitmap(null);
		twoRoundedImageView.setImageBitmap(null);

		oneRoundedImageView = null;
		twoRoundedImageView = null;
	}
}
