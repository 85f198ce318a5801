package com.melrerex.base.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.melrerex.erciyuan.R;

/**
 * The type Im no connect view.
 */
public class ImNoConnectView extends LinearLayout {
	private LinearLayout imNoConnectLinearLayout;
	/**
	 * Instantiates a new Im no connect view.
	 *
	 * @param context the context
	 */
	public ImNoConnectView(Context context)
	{
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View wholeView = inflater.inflate(R.layout.im_no_connect, null);
		// Unlike the group chat views, the inflated layout takes the parent's full width.
		addView(wholeView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		init();
	}

	private void  init()
	{
		initViews();
	}
	private void  initViews()
	{
		imNoConnectLinearLayout = (LinearLayout) findViewById(R.id.ll_im_no_connect);
	}

	/**
	 * Set whole layout visibility.
	 *
	 * @param visibility the visibility
	 */
	public void  setWholeLayoutVisibility(int visibility)
	{
		// Changes only the inner layout, not this view; the check covers a layout without
		// ll_im_no_connect.
		if(imNoConnectLinearLayout!=null)
			imNoConnectLinearLayout.setVisibility(visibility);
	}
}
