/*
 * Provides one cell of a selector strip that can stand for three things, tracked in selectType: 0
 * for the emoticon set, 1 for an expression image, 2 for an add-picture entry. Each bind method
 * sets the type, the icon and a new click listener that passes the type and the matching data to
 * OnSelectCallback. The emoticon and expression cells also turn their content gray on click. The
 * add-picture cell shows a badge while the app-wide new-expression flag is set and clears that
 * flag when tapped.
 */
package com.melrerex.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.erciyuan.R;
import com.melrerex.model.EmoticonData;
import com.melrerex.model.LZExpressionData;

public class PictureYantextNaviItemView extends LinearLayout {
	private ImageView iconView;
	private RelativeLayout contentLayout;
	int selectType = 0;
	LZExpressionData expressionData;
	EmoticonData emoticonData;
	OnSelectCallback onSelectCallback;
	private LinearLayout newExpressionLayout;

	public PictureYantextNaviItemView(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.picture_yantext_navi_item, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		addView(view, params);

		init();
	}

	private void init() {
		findViews();
	}

	private void findViews() {
		newExpressionLayout = (LinearLayout) findViewById(R.id.ll_new_expression);
		contentLayout = (RelativeLayout) findViewById(R.id.rl_content);
		iconView = (ImageView) findViewById(R.id.iv_icon);
		
		// Content is a square 15% of screen width and the icon is 60% of that: a width of 1000
		// gives 150 and 90 pixels.
		float width = Define.screenWidth / 100 * 15;
		float iconWidth = width / 100 * 60;
		
		LayoutParams contentParams = (LayoutParams) contentLayout.getLayoutParams();
		contentParams.width = (int)width;
		contentParams.height = (int)width;
		
		RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
		iconParams.width = (int)iconWidth;
		iconParams.height = (int)iconWidth;
	}

	
	public void bindAddPicture() {
		selectType = 2;
		iconView.setImageResource(R.drawable.add_picture_memo);
		if (ErCiYuanApp.getInstance().isShowNewExpression()) {
			newExpressionLayout.setVisibility(View.VISIBLE);
		} else {
			newExpressionLayout.setVisibility(View.GONE);
		}
		
		
		// Clicking clears the flag for the whole app, so the badge stays hidden on later binds
		// too.
		OnClickListener listener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (selectType == 2) {
					ErCiYuanApp.getInstance().setShowNewExpression(false);
					newExpressionLayout.setVisibility(View.GONE);
				}
				if (onSelectCallback != null) {
					// The add-picture entry carries no data, so both data arguments are null.
					onSelectCallback.onSelect(selectType, null, null);
				}
			}
		};
		
		setOnClickListener(listener);
	}
	
	public void bindEmoticon(EmoticonData emoticonData) {
		selectType = 0;
		this.emoticonData = emoticonData;
		iconView.setImageResource(R.drawable.comment_smile_blue);
		
		OnClickListener listener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onSelectCallback != null) {
					// Reads the field, so the listener passes whatever emoticon data the view
					// holds at click time.
					onSelectCallback.onSelect(selectType, PictureYantextNaviItemView.this.emoticonData, null);
				}
				
				// The highlight is set after the callback; nothing here resets it, and only
				// setSelectState(false) turns the content white again.
				setSelectState(true);
			}
		};
		
		setOnClickListener(listener);
	}
	
	public void bindExpression(String url, LZExpressionData data) {
		selectType = 1;
		this.expressionData = data;
		// The icon is loaded from url through the image cache rather than from a resource.
		ImageCacheManager.getInstance().displayImage(url, iconView);
		
		OnClickListener listener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onSelectCallback != null) {
					onSelectCallback.onSelect(selectType, null, expressionData);
				}
				
				setSelectState(true);
			}
		};
		
		setOnClickListener(listener);
	}
	
	/**
	 * Changes only this cell's content background, light gray when selected and white otherwise.
	 */
	public void setSelectState(boolean select) {
		if (select) {
			contentLayout.setBackgroundColor(getResources().getColor(R.color.light_gray));
		} else {
			contentLayout.setBackgroundColor(getResources().getColor(R.color.white));
		}
	}

	public OnSelectCallback getOnSelectCallback() {
		return onSelectCallback;
	}

	/**
	 * Listeners read this at click time, so it may be set before or after binding.
	 */
	public void setOnSelectCallback(OnSelectCallback onSelectCallback) {
		this.onSelectCallback = onSelectCallback;
	}
	
	public interface OnSelectCallback {
		public void onSelect(int selectType, EmoticonData emoticonData, LZExpressionData expressionData);
	}
}
