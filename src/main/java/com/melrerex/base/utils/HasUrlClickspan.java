package com.melrerex.base.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A link in a post's text: tapping it opens the address. It keeps the context it opens from;
 * list rows that let go of their views set it back to null.
 */
public class HasUrlClickspan extends ClickableSpan {

	private final String url;
	private Context context;

	public HasUrlClickspan(String url, Context context) {
		this.url = url;
		this.context = context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public void onClick(View widget) {
		if (context != null && url != null) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		ds.setUnderlineText(false);
	}
}
