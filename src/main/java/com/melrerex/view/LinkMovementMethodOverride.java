/*
 * A touch listener for TextViews that clicks a ClickableSpan under the finger and swallows drags.
 * On down or up it maps the touch point to a character offset. If a span covers that offset, it
 * consumes the event, running the first span's onClick only on up. Move events are always consumed
 * and logged, and any other event not over a span is left to the view.
 */
package com.melrerex.view;

import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.melrerex.logger.Logger;

/**
 * 重写LinkMovementMethod 修改点击响应范围
 */
public class LinkMovementMethodOverride implements View.OnTouchListener {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean consume = false;
        // Expects to be attached to a TextView; any other view throws ClassCastException here.
        TextView textView = (TextView) v;
        CharSequence text = textView.getText();
        if (text instanceof Spanned) {
            Spanned spanned = (Spanned) text;
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Converts the touch point to layout coordinates. For example, a touch at x=50
                // with 10 px total left padding and scrollX 20 lands at x=60 in the text layout.
                x -= textView.getTotalPaddingLeft();
                y -= textView.getTotalPaddingTop();

                x += textView.getScrollX();
                y += textView.getScrollY();

                Layout layout = textView.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // A zero-length range at off returns the spans that contain that offset.
                ClickableSpan[] spans = spanned.getSpans(off, off, ClickableSpan.class);
                if (spans.length != 0) {
                    // Down is consumed too, so the view does not start its own handling of a
                    // gesture that ends in a span click.
                    if (action == MotionEvent.ACTION_UP)
                        spans[0].onClick(textView);
                    return true;
                }
            }
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            consume = true;
            Logger.getInstance().log("LinkMovementMethodOverride", "block move");
        }
        return consume;
    }
}
