/*
 * Shows a single round avatar, with a second image behind it whose visibility marks a group chat.
 * Only riv_one goes into the inherited imageViews list, so setUser uses just the first user, and
 * the background never gets an avatar.
 */
package com.melrerex.base.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.melrerex.erciyuan.R;

/**
 * The type Group chat round one view.
 */
public class GroupChatRoundOneView extends GroupChatRoundView {

	private RoundedImageView backgroundRoundedImageView;
	private RoundedImageView oneRoundedImageView;

	/**
	 * Instantiates a new Group chat round one view.
	 *
	 * @param context the context
	 */
	public GroupChatRoundOneView(Context context) {
		super(context);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View wholeView = inflater.inflate(R.layout.group_chat_round_one_member_view, null);
		addView(wholeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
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
		// The background image stays out of the list so that setUser cannot draw an avatar into
		// it.
		imageViews.add(oneRoundedImageView);
	}
	
	public void setIsGroupChat(boolean isGroupChat) {
		if (isGroupChat)
			backgroundRoundedImageView.setVisibility(VISIBLE);
		else
			backgroundRoundedImageView.setVisibility(INVISIBLE);
	}

	@Override
	public void clearMemory( boolean recursive) {
		releaseMemory();

		if (oneRoundedImageView == null)
			return;
		oneRoundedImageView.setImageBitmap(null);
		
		oneRoundedImageView = null;
	}
}
