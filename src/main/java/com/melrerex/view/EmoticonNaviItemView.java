/*
 * Shows one emoticon navigation entry and reports clicks on it. setEmoticonData picks either an
 * icon layout, for entries without a title, or a title-and-name layout. It also records the
 * background colour that deselection restores. A click calls setSelectState(true), which notifies
 * the callback with the item's construction index and data, then applies the highlight colour.
 */
package com.melrerex.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.erciyuan.R;
import com.melrerex.model.EmoticonData;

public class EmoticonNaviItemView extends LinearLayout {
	/**
	 * Fixed at construction and passed to the callback as the item's position.
	 */
	private int itemIndex ;
	private EmoticonData emoticonData;
	private OnSelectCallback callback;
	private LinearLayout contentLinearLayout;
	private ImageView iconImageView;
	private TextView titleTextView;
	private TextView nameTextView;
	/**
	 * Restored by setSelectState(false). It keeps this initial colour unless setEmoticonData picks
	 * another.
	 */
	private int originalBackgroundColor = getResources().getColor(R.color.yan_text_text_background);
	
	public EmoticonNaviItemView(Context context,int index) {
		super(context);
		itemIndex = index ;
		LayoutInflater inflater = LayoutInflater.from(context);
		addView(inflater.inflate(R.layout.emoticon_navi_item_view, null), new LayoutParams(	LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		init();
	}
	
	private void init(){
		initViews();
	}
	
	private void initViews(){
		iconImageView = (ImageView) findViewById(R.id.iv_icon);
		titleTextView = (TextView) findViewById(R.id.tv_title);
		nameTextView = (TextView) findViewById(R.id.tv_name);
		contentLinearLayout = (LinearLayout) findViewById(R.id.ll_content);
		// A click only selects this item. Deselecting other items is left to whoever handles the
		// callback.
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectState(true);
			}
		});
	}
	
	
	
	/**
	 * emoticonData must not be null, and when its title is empty its name must not be null either,
	 * since equals is called on it. A name matching neither of the two checked values keeps the
	 * layout's icon and the current background.
	 */
	public void setEmoticonData(EmoticonData emoticonData){
		this.emoticonData = emoticonData;
		if(TextUtils.isEmpty(emoticonData.getTitle())){
			titleTextView.setVisibility(View.GONE);
			if(emoticonData.getName().equals("短语")){
				iconImageView.setImageResource(R.drawable.keyboard_text);
				originalBackgroundColor = getResources().getColor(R.color.yan_text_text_background);
				this.contentLinearLayout.setBackgroundColor(getResources().getColor(R.color.yan_text_text_background));
			}else if(emoticonData.getName().equals("最近")){
				iconImageView.setImageResource(R.drawable.keyboard_smile);
				originalBackgroundColor = getResources().getColor(R.color.yan_text_lastest_background);
				this.contentLinearLayout.setBackgroundColor(getResources().getColor(R.color.yan_text_lastest_background));
			}
			nameTextView.setText(emoticonData.getName());
			nameTextView.setTextColor(getResources().getColor(R.color.white));
		}else {
			// Entries with a title hide the icon, so only the title and name texts show.
			iconImageView.setVisibility(View.GONE);
			titleTextView.setText(emoticonData.getTitle());
			nameTextView.setText(emoticonData.getName());
			nameTextView.setTextColor(getResources().getColor(R.color.black));
			originalBackgroundColor = getResources().getColor(R.color.yan_text_normal_background);
			this.contentLinearLayout.setBackgroundColor(getResources().getColor(R.color.yan_text_normal_background));
		}
		
	}
	
	/**
	 * Selecting notifies the callback before highlighting. Deselecting does not notify, and only
	 * restores the remembered background.
	 */
	public void setSelectState(boolean state){
		if (state) {
			if (callback != null) {
				callback.onSelect(itemIndex, emoticonData);
			}
			this.contentLinearLayout.setBackgroundColor(getResources().getColor(R.color.yan_text_high_light));
		}else {
			this.contentLinearLayout.setBackgroundColor(originalBackgroundColor);
		}
	}
	
	
	/**
	 * Called by setSelectState(true) with this item's construction index and its current emoticon
	 * data, which is null before setEmoticonData.
	 */
	public interface OnSelectCallback {
		/**
		 * 选中了某一项
		 * @param type 该项的位置
		 * @param data 该项的表情数据
		 */
		void onSelect(int type, EmoticonData data);
	}


	public OnSelectCallback getCallback() {
		return callback;
	}

	public void setCallback(OnSelectCallback callback) {
		this.callback = callback;
	}

	public EmoticonData getEmoticonData() {
		return emoticonData;
	}
	
	
}
