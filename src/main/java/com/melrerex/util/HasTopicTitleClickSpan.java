/*
 * A clickable text span that opens a topic by its title when tapped and draws the text with no
 * underline.
 */
package com.melrerex.util;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.melrerex.api.router.ActionRouter;

public class HasTopicTitleClickSpan extends ClickableSpan {
	private String topicTitle;
	private Context context;
	
	public HasTopicTitleClickSpan(String NoInjectTopicTitle, Context context) {
		super();
		// keep only the text between the first "[" and the first "]" after it
		int indexOfLeftBracket = NoInjectTopicTitle.indexOf("[");
		// The search for "]" begins just after "[". For "#[cats] x", left is 1 and right is 6, so
		// the title becomes "cats".
		int indexOfRightBracket = NoInjectTopicTitle.indexOf("]", indexOfLeftBracket + 1);
		// Without both brackets, the whole input string is kept as the title.
		if (indexOfLeftBracket != -1 && indexOfRightBracket != -1
				&& indexOfLeftBracket + 1 < NoInjectTopicTitle.length()
				&& indexOfRightBracket < NoInjectTopicTitle.length()) {
			NoInjectTopicTitle = NoInjectTopicTitle.substring(indexOfLeftBracket + 1,
					indexOfRightBracket);
		}
		this.topicTitle = NoInjectTopicTitle;
		this.context = context;
	}

	/**
	 * 打开话题
	 */
	@Override
	public void onClick(View view) {
		ActionRouter.openTopic(context, topicTitle, true);
	}
	
	@Override
	public void updateDrawState(TextPaint ds) {
		// super.updateDrawState is not called, so only the underline setting is changed on the
		// paint.
		ds.setUnderlineText(false);
	}
}
