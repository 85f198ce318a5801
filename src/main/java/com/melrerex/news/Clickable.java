/*
 * A ClickableSpan that draws its text with no underline and passes every click to the
 * View.OnClickListener given at construction, which must be non-null.
 */
package com.melrerex.news;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

class Clickable extends ClickableSpan {
	private final View.OnClickListener mListener;

	public Clickable(View.OnClickListener listener) {
		mListener = listener;
	}

	@Override
	public void updateDrawState(TextPaint tp) {
		// 设置是否显示下划线
		tp.setUnderlineText(false);
	}

	@Override
	public void onClick(View widget) {
		// delegate the event to mListener
		mListener.onClick(widget);
	}
}
