/*
 * Clickable text span that opens the topic detail screen for a title, trimmed to the text inside
 * its first bracket pair, and draws that text without an underline.
 */
package com.melrerex.base.tool;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.melrerex.base.activity.ActivityLauncher;

public class HasTopicTitleClickSpan extends ClickableSpan {

    private String topicTitle;
    private Context context;

    public HasTopicTitleClickSpan(String topicTitle, Context context) {

        // Keeps only the text between the first "[" and the first "]" after it, so "[abc]def" becomes
        // "abc". Without both brackets the whole title is kept.
        int currIndex = topicTitle.indexOf("[");
        // When "[" is the last character, the search starts at the end and returns -1, so the
        // whole title is kept; for "a]b[c]" this finds index 5 and gives "c".
        int nextIndex = topicTitle.indexOf("]", currIndex + 1);
        if (currIndex != -1 && nextIndex != -1) {
            currIndex++;
            if (currIndex < topicTitle.length()) {
                if (nextIndex < topicTitle.length()) {
                    topicTitle = topicTitle.substring(currIndex, nextIndex);
                }
            }
        }

        this.topicTitle = topicTitle;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        ActivityLauncher.startToCiyuanTopicDetailActivity(context, topicTitle, true);
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        // Not calling super keeps ClickableSpan's default from recoloring the text to the link
        // color and underlining it.
        textPaint.setUnderlineText(false);
    }
}
