package com.melrerex.ThreadEditor;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The text field of a new post: plain text that can also take emoticons, each inserted at the
 * cursor as its code (so the code is what gets sent) shown as its picture.
 */
public class ThreadEditText extends EditText {

	public ThreadEditText(Context context) {
		super(context);
	}

	public ThreadEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Puts the emoticon's code at the cursor (replacing a selection), drawn as the drawable. */
	public void insertEmoticon(String code, Drawable drawable) {
		Editable text = getText();
		int start = Math.max(getSelectionStart(), 0);
		int end = Math.max(getSelectionEnd(), 0);
		text.replace(Math.min(start, end), Math.max(start, end), code);
		int from = Math.min(start, end);
		if (drawable != null) {
			int size = (int) getTextSize();
			drawable.setBounds(0, 0, size, size);
			text.setSpan(new ImageSpan(drawable), from, from + code.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		setSelection(from + code.length());
	}
}
