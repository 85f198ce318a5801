/*
 * A clickable span drawn in the paint's link colour with no underline; subclasses still supply
 * onClick.
 */
package com.melrerex.base.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * @Title: NoUnderlineClickSpan.java
 * @Description: 没有下划线的连接
 */
public abstract class NoUnderlineClickSpan extends ClickableSpan {

	public NoUnderlineClickSpan() {
		super();
	}
	
	@Override
	public void updateDrawState(TextPaint textPaint) 
	 {
	    textPaint.setColor(textPaint.linkColor);
	    textPaint.setUnderlineText(false);
	 }  
}
