/*
 * Keeps a vertical list of VoteItemView option rows. It starts with two rows and is capped at
 * eight. After every add or delete it renumbers the rows 1..n and tells the listener whether an
 * add-option control should be shown (true, fewer than eight rows) or hidden (false).
 * getAllOptions collects the texts of rows that are not empty.
 */
package com.melrerex.base.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class VoteItemGroup extends LinearLayout{
	
	/**
	 * One callback is shared by every row. It removes the clicked row, then renumbers so indexes
	 * stay contiguous and whichever rows become 1 and 2 lose their delete icon.
	 */
	private VoteItemView.VoteCallback voteCallback=new VoteItemView.VoteCallback() {

		@Override
		public void onDelete(VoteItemView view) {
			removeView(view);
			setVoteItemIndex();
			callbackNeedShowOrHideAddOptionViewListener();
		}
	};
	
	private Context context;
	private OnNeedShowOrHideAddOptionViewListener onNeedShowOrHideAddOptionViewListener;
	
	private static final int DEFAULT_ITEM_COUNT=2;
	
	public VoteItemGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		setOrientation(VERTICAL);
		init();
	}

	/**
	 * The first row gets no top divider and the second gets one. No listener is set yet at this
	 * point, so these two adds notify nobody.
	 */
	private void init(){
		
		for (int i = 0; i < DEFAULT_ITEM_COUNT; i++) {
			boolean isNeedTopDividerView=false;
			if(i==0){
				isNeedTopDividerView=false;
			}else{
				isNeedTopDividerView=true;
			}
			addItem(isNeedTopDividerView);
		}
	}
	
	/**
	 * Casts every child to VoteItemView, so any other child type would throw here.
	 */
	private void setVoteItemIndex(){
		for (int i = 0; i < getChildCount(); i++) {
			VoteItemView voteItemView=(VoteItemView) getChildAt(i);
			voteItemView.setIndexTextview(i+1);
		}
	}
	
	/**
	 * Example: with seven rows the listener gets true; adding an eighth row sends false.
	 */
	private void callbackNeedShowOrHideAddOptionViewListener(){
		if(getOptionsCount()>=8){
			if(onNeedShowOrHideAddOptionViewListener!=null)
				onNeedShowOrHideAddOptionViewListener.onNeedShowOrHide(false);
			
		}else{
			if(onNeedShowOrHideAddOptionViewListener!=null)
				onNeedShowOrHideAddOptionViewListener.onNeedShowOrHide(true);
		}
	}
	
	public void addItem(boolean isNeedTopDividerView){

		// At eight rows the call returns quietly without adding a row or notifying.
		if(getOptionsCount()>=8){
			return;
		}
		
		VoteItemView voteItemView=new VoteItemView(context);
		voteItemView.setTopDividerVisibility(isNeedTopDividerView?VISIBLE:GONE);
		voteItemView.setVoteCallback(voteCallback);
		addView(voteItemView);

		setVoteItemIndex();
		callbackNeedShowOrHideAddOptionViewListener();
	}
	
	public int getOptionsCount(){
		return getChildCount();
	}
	
	/**
	 * Rows with empty text are skipped, so the list can be shorter than getOptionsCount. Order
	 * follows the rows from top to bottom.
	 */
	public ArrayList<String> getAllOptions(){
		ArrayList<String> options=new ArrayList<String>();
		for (int i = 0; i < getChildCount(); i++) {
			if(getChildAt(i) instanceof VoteItemView){
				VoteItemView itemView=(VoteItemView) getChildAt(i);
				if(!TextUtils.isEmpty(itemView.getItem())){
					options.add(itemView.getItem());
				}
			}
		}
		
		return options;
	}

	public OnNeedShowOrHideAddOptionViewListener getOnNeedShowOrHideAddOptionViewListener() {
		return onNeedShowOrHideAddOptionViewListener;
	}

	public void setOnNeedShowOrHideAddOptionViewListener(OnNeedShowOrHideAddOptionViewListener onNeedShowOrHideAddOptionViewListener) {
		this.onNeedShowOrHideAddOptionViewListener = onNeedShowOrHideAddOptionViewListener;
	}

	public interface OnNeedShowOrHideAddOptionViewListener{
		public void onNeedShowOrHide(boolean isNeedShowOrHide);
	}
	
}
