/*
 * Shows a popup panel with a cancel row and a row that toggles the blocked state. It inflates its
 * layout, attaches both rows to an optional CiyuanBlackListCallback, and keeps the current blocked
 * state so the toggle row's label and the value reported on click agree. The host sets that state
 * with setBlackNow and reacts through the callback; the panel never changes isBlackNow on its own.
 */
package com.melrerex.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.erciyuan.R;

public class CiyuanBlackListPopupView extends LinearLayout {
	
	private Context context;
	
	private LinearLayout cancleLinearLayout;
	
	private LinearLayout blackLinearLayout;
	
	private TextView blackOrUnBlackTextView;
	
	private CiyuanBlackListCallback blackListCallback;
	
	/**
	 * Current blocked state; it starts false and changes only through setBlackNow.
	 */
	private boolean isBlackNow = false;
		
	
public CiyuanBlackListPopupView(Context context) {
		
		super(context);
		
		this.context = context;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		
		addView(inflater.inflate(R.layout.ciyuan_black_list_pop_view, null),new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		init();
		
	}
	
	private void init(){
		initViews();
		
	}
	
	private void initViews(){
		cancleLinearLayout = (LinearLayout)findViewById(R.id.ll_cancel);
		blackLinearLayout = (LinearLayout)findViewById(R.id.ll_black);
		blackOrUnBlackTextView = (TextView)findViewById(R.id.tv_black_or_un_black);
		
		// isBlackNow is still false while the constructor runs, so this always shows the second
		// label; only a later setBlackNow(true) shows the first.
		if(isBlackNow){
			blackOrUnBlackTextView.setText("解除拉黑");
		}else{
			blackOrUnBlackTextView.setText("拉黑");
		}
		
		cancleLinearLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(blackListCallback != null){
					blackListCallback.onCancle();
				}
			}
		});
		
		blackLinearLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(blackListCallback != null){
					// Reports the requested new state, which is the inverse of the current one:
					// with isBlackNow true the callback gets false. The field itself is left
					// unchanged here.
					blackListCallback.onBlack(!isBlackNow);
				}
			}
		});
	}
	
	public boolean isBlackNow() {
		return isBlackNow;
	}

	/**
	 * Only updates the field and the label; the callback is not invoked.
	 */
	public void setBlackNow(boolean isBlackNow) {
		this.isBlackNow = isBlackNow;
		
		if(isBlackNow){
			blackOrUnBlackTextView.setText("解除拉黑");
		}else{
			blackOrUnBlackTextView.setText("拉黑");
		}
	}

	public CiyuanBlackListCallback getBlackListCallback() {
		return blackListCallback;
	}

	public void setBlackListCallback(CiyuanBlackListCallback blackListCallback) {
		this.blackListCallback = blackListCallback;
	}

	public interface CiyuanBlackListCallback{
		
		public void onCancle();
		
		public void onBlack(boolean isBlack);
	}
	

}
