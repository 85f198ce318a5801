/*
 * A row that inflates a layout holding a text view and a progress bar and shows text given through
 * setContent. A click anywhere on the row hands the last shown text to an optional callback.
 */
package com.melrerex.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melrerex.erciyuan.R;

public class SimpleTextView extends LinearLayout {
	
	private TextView contenTextView;
	private ProgressBar progressBar;
	
	private String content;
	private ClickCallback clickCallback;
	
	public SimpleTextView(Context context) {
		super(context);
				
		View view = LayoutInflater.from(context).inflate(R.layout.simple_text_view, null);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		init();
	}
	
	private void init() {
		initViews();
	}
	
	private void initViews() {
		contenTextView = (TextView) findViewById(R.id.tv_content);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		
		setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (clickCallback != null) {
					// Passes the text from the latest setContent call, or null if setContent has
					// not run yet; with no callback set, clicks are ignored.
					clickCallback.onClick(content);
				}
			}
		});
	}

	public ClickCallback getClickCallback() {
		return clickCallback;
	}

	public void setClickCallback(ClickCallback clickCallback) {
		this.clickCallback = clickCallback;
	}
	
	
	public void setContent(String text, boolean isLoading) {
		content = text;
		contenTextView.setText(text);
		// GONE rather than INVISIBLE, so a hidden spinner takes no space in the row.
		progressBar.setVisibility(isLoading?VISIBLE:GONE);
	}

	public interface ClickCallback {
		public void onClick(String content);
	}
}
