/*
 * A single emoticon key that shows the emoticon's key text and reports that emoticon to
 * OnKeyClickCallback when its content area is clicked.
 */
package com.melrerex.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.erciyuan.R;
import com.melrerex.model.Emoticon;

public class YanTextKeyView extends LinearLayout{
	

	private TextView keyTextView;
	
	private LinearLayout contentLinearLayout;
	
	
	private OnKeyClickCallback callback;
	
	/**
	 * Null until setEmoticon is called, so a click before that reports null.
	 */
	private Emoticon emoticon;
	

	public YanTextKeyView(Context context,OnKeyClickCallback callback) {
		super(context);
		this.callback=callback;
		View view=LayoutInflater.from(context).inflate(R.layout.yan_text_single_key_view, null);
		this.addView(view,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		init();
	}
	

	private void init() {
		initViews();
	}

	private void initViews() {
		contentLinearLayout=(LinearLayout) findViewById(R.id.ll_content);
		keyTextView=(TextView) findViewById(R.id.tv_key);
		
		contentLinearLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A null callback makes the click a no-op.
				if(callback!=null)
					callback.onClick(emoticon);
			}
		});
	}
	
	public void setEmoticon(Emoticon emoticon){
		this.emoticon=emoticon;
		// A null emoticon throws here.
		keyTextView.setText(emoticon.getKey());
	}
	

	public OnKeyClickCallback getCallback() {
		return callback;
	}



	public void setCallback(OnKeyClickCallback callback) {
		this.callback = callback;
	}


	/**
	 * Exposed so the page view can measure the key text when sizing this key.
	 */
	public TextView getKeyTextView() {
		return keyTextView;
	}


	public interface OnKeyClickCallback{
		public void onClick(Emoticon emoticon);
	}
	
}
