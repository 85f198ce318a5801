/*
 * Clickable span drawn in the paint's link color with no underline; subclasses supply onClick.
 */
package com.melrerex.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/** 
 * @description 去掉下划线的clickSpan
 */
public abstract class NoUnderlineClickSpan extends ClickableSpan {

	@Override
	public void updateDrawState(TextPaint paint) {
		paint.setColor(paint.linkColor);
		paint.setUnderlineText(false);    //去掉下划线  
	}

}
