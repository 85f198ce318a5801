/*
 * A single key cell that shows an Emoticon's key text. A click on the content area hands the
 * stored emoticon to the OnKeyClickCallback given in the constructor or set later.
 */
package com.melrerex.base.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.model.Emoticon;
import com.melrerex.erciyuan.R;

public class YanTextKeyView extends LinearLayout {

	private LinearLayout contentLinearLayout;
	private TextView keyTextView;
	
	private Emoticon emoticon;
	
	private OnKeyClickCallback callback;
	
	public YanTextKeyView(Context context,OnKeyClickCallback callback) {
		super(context);
		
		this.callback=callback;
		// The layout has to be added before init, because the click target and the label are found
		// by id.
		addView(LayoutInflater.from(context).inflate(R.layout.yan_text_single_key_view, null),new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		init();
	}

	private void init(){
		initViews();
	}

	private void initViews(){
		contentLinearLayout=(LinearLayout) findViewById(R.id.ll_content);
		keyTextView=(TextView) findViewById(R.id.tv_key);
		
		contentLinearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// If setEmoticon was never called, the callback receives null.
				if(callback!=null){
					callback.onClick(emoticon);
				}
			}
		});
		
	}
	
	/**
	 * emoticon must not be null, because its key is read straight away.
	 */
	public void setEmoticon(Emoticon emoticon){
		this.emoticon=emoticon;
		keyTextView.setText(emoticon.getKey());
	}
	
	public interface OnKeyClickCallback{
		public void onClick(Emoticon emoticon);
	}
	
	public OnKeyClickCallback getCallback() {
		return callback;
	}

	public void setCallback(OnKeyClickCallback callback) {
		this.callback = callback;
	}

	/**
	 * Exposed so that a page layout can measure the label's text width.
	 */
	public TextView getKeyTextView() {
		return keyTextView;
	}


	
}
