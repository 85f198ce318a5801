/*
 * Builds an empty-list placeholder in code: a centred vertical column with a fixed tip line above
 * a button. The button's click handler forwards to whatever listener was set last, and does
 * nothing while none is set. Screens can hide the button or relabel it without rewiring clicks.
 */
package com.melrerex.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * What a list shows when it has nothing: a line saying so and, where the screen offers one, a
 * button (e.g. to reload) whose clicks go to the listener.
 */
public class CiYuanCommonEmptyView extends LinearLayout {

    /** Hears the empty view's button. */
    public interface OnEmptyViewButtonClickListener {
        void onButtonClick(View view);
    }

    private final TextView tipView;
    private final Button button;
    private OnEmptyViewButtonClickListener listener;

    public CiYuanCommonEmptyView(Context context) {
        this(context, null);
    }

    public CiYuanCommonEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        tipView = new TextView(context);
        tipView.setText("这里什么都没有哦~");
        addView(tipView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        button = new Button(context);
        button.setText("刷新");
        // The listener field is read at click time, so setting or clearing it after construction
        // takes effect at once.
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onButtonClick(v);
                }
            }
        });
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE. GONE also gives up the button's space, so the tip
     * alone is centred.
     */
    public void setEmptyButtonVisibility(int visibility) {
        button.setVisibility(visibility);
    }

    public void setEmptyButtonText(String text) {
        button.setText(text);
    }

    public void setOnEmptyViewButtonClickListener(OnEmptyViewButtonClickListener listener) {
        this.listener = listener;
    }
}
