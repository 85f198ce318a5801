/*
 * Keeps a vertical list of vote option rows, starting with two and capped at eight. Every add or
 * delete renumbers all rows from 1. It then tells the listener whether the add-option control
 * should be shown, which is true while fewer than eight rows exist. Deletions arrive through the
 * callback each row is given, and getAllOptions collects the non-empty texts in row order.
 */
package com.melrerex.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class VoteItemGroup extends LinearLayout{
	
	private Context context;
	
	private static final int DEFAULT_ITEM_COUNT=2;
	
	private OnNeedShowOrHideAddOptionViewListener onNeedShowOrHideAddOptionViewListener;

	public VoteItemGroup(Context context,AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		setOrientation(VERTICAL);
		
		// These rows are added before any listener can be set, so no show/hide callback fires
		// during construction.
		init();
	}

	private void init() {
		for(int i=0;i<DEFAULT_ITEM_COUNT;i++){
			// The first row has no top divider; the second does.
			if(i==0){
				addItem(false);
			}else{
				addItem(true);
			}
		}
	}
	
	private VoteItemView.VoteCallback voteCallback=new VoteItemView.VoteCallback() {
		
		@Override
		public void onDelete(VoteItemView voteItemView) {
	
			VoteItemGroup.this.removeView(voteItemView);
			setVoteItemIndex();
			callbackNeedShowOrHideAddOptionViewListener();
		}
	};
	
	/**
	 * Casts every child to VoteItemView, so only rows may be added to this group. The numbering
	 * also decides which rows show a delete icon.
	 */
	private void setVoteItemIndex(){
		for(int i=0;i<VoteItemGroup.this.getChildCount();i++){
			VoteItemView view=(VoteItemView) VoteItemGroup.this.getChildAt(i);
			view.setIndexTextview(i+1);
		}
	}
	
	private void callbackNeedShowOrHideAddOptionViewListener(){
		// Eight rows hide the add control. For example, deleting from 8 leaves 7 and shows it
		// again.
		if(getOptionsCount()>=8){
			if(onNeedShowOrHideAddOptionViewListener!=null)
				onNeedShowOrHideAddOptionViewListener.onNeedShowOrHide(false);
		}else{
			if(onNeedShowOrHideAddOptionViewListener!=null)
				onNeedShowOrHideAddOptionViewListener.onNeedShowOrHide(true);
		}
	}
	
	public void addItem(boolean isNeedShowDivider) {
		// At eight rows this is a no-op, and no callback fires.
		if(getOptionsCount()<8){
			VoteItemView voteItemView=new VoteItemView(context);
			voteItemView.setTopDividerVisibility(isNeedShowDivider?VISIBLE:GONE);
			voteItemView.setVoteCallback(voteCallback);
			this.addView(voteItemView);
			setVoteItemIndex();
			callbackNeedShowOrHideAddOptionViewListener();
		}
	}
	
	public int getOptionsCount(){
		return this.getChildCount();
	}
	
	public ArrayList<String> getAllOptions(){
		ArrayList<String> options=new ArrayList<String>();
		for(int i=0;i<this.getChildCount();i++){
			if(this.getChildAt(i) instanceof VoteItemView){
				VoteItemView itemView=(VoteItemView) this.getChildAt(i);
				// TextUtils.isEmpty only checks for null or zero length, so a row holding only
				// spaces is still returned.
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

	public void setOnNeedShowOrHideAddOptionViewListener(
			OnNeedShowOrHideAddOptionViewListener onNeedShowOrHideAddOptionViewListener) {
		this.onNeedShowOrHideAddOptionViewListener = onNeedShowOrHideAddOptionViewListener;
	}

	public interface OnNeedShowOrHideAddOptionViewListener{
		public void onNeedShowOrHide(boolean isNeedShow);
	}
}
