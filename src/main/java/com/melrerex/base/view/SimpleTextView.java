/*
 * A single text row with a progress bar. setContent stores the text, displays it and shows or
 * removes the bar. A tap anywhere on the view passes the stored text to ClickCallback.
 */
package com.melrerex.base.view;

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

	private ClickCallback clickCallback;

	public ClickCallback getClickCallback() {
		return clickCallback;
	}

	public void setClickCallback(ClickCallback clickCallback) {
		this.clickCallback = clickCallback;
	}

	public SimpleTextView(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.simple_text_view, null);
		this.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		init();
	}

	/**
	 * The value passed back on click; it stays null until setContent is called.
	 */
	private String content;

	private void init() {
		initViews();
	}

	private void initViews() {
		contenTextView = (TextView) findViewById(R.id.tv_content);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// The listener covers the whole view, and taps are ignored while no callback is set.
		setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (clickCallback != null) {
					clickCallback.onClick(content);
				}
			}
		});
	}

	public void setContent(String content, boolean isLoadRely) {
		this.content = content;
		contenTextView.setText(content);
		// When isLoadRely is false, the bar is GONE, so it takes no space in the row.
		progressBar.setVisibility(isLoadRely ? View.VISIBLE : View.GONE);
	}

	public static interface ClickCallback {
		public void onClick(String content);
	}
}
