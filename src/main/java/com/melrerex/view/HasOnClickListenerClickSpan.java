package com.melrerex.view;

import android.view.View;

/** A link in text (no underline) whose click goes to the listener given. */
public class HasOnClickListenerClickSpan extends NoUnderlineClickSpan {

	private final View.OnClickListener listener;

	public HasOnClickListenerClickSpan(View.OnClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View widget) {
		if (listener != null) {
			listener.onClick(widget);
		}
	}
}
