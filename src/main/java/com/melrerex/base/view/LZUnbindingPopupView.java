/*
 * Fills a LinearLayout with the unbinding_popup layout and sends the user's choice to an
 * UnbindCallback. The ll_unbinding row calls unbind, while the ll_cancel row and any touch on the
 * layout outside those rows call cancel. Without a callback, touches are still consumed but
 * nothing happens.
 */
package com.melrerex.base.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.melrerex.erciyuan.R;

/**
 * 解除绑定的popup view
 */
public class LZUnbindingPopupView extends LinearLayout implements View.OnClickListener {

    private UnbindCallback unbindCallback;

    /**
     * Both methods take no arguments. The owner decides what unbinding and cancelling do.
     */
    public interface UnbindCallback {
        void unbind();

        void cancel();
    }

    public LZUnbindingPopupView(Context context) {
        this(context, null);
    }

    public LZUnbindingPopupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LZUnbindingPopupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // MATCH_PARENT params are given because inflating with a null parent discards the layout
        // root's own params.
        addView(LayoutInflater.from(context).inflate(R.layout.unbinding_popup, null), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));


        init();
    }

    private void init() {

        // Returning true consumes each touch event that reaches the layout. onTouch runs for every
        // event of a gesture, so one gesture can call cancel several times.
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (unbindCallback != null) {
                    unbindCallback.cancel();
                }
                return true;
            }
        });

        this.findViewById(R.id.ll_unbinding).setOnClickListener(this);
        this.findViewById(R.id.ll_cancel).setOnClickListener(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.findViewById(R.id.ll_cancel);
        }
    }

    /**
     * Ids other than the two rows are ignored, and with no callback set every click is dropped.
     */
    @Override
    public void onClick(View v) {
        if (unbindCallback != null) {
            switch (v.getId()) {
                case R.id.ll_unbinding:
                    unbindCallback.unbind();
                    break;
                case R.id.ll_cancel:
                    unbindCallback.cancel();
                    break;
            }
        }
    }

    /**
     * Can be set or replaced at any time. The listeners read the field when they fire, so they use
     * the latest callback, and null turns them off.
     */
    public void setUnbindCallback(UnbindCallback unbindCallback) {
        this.unbindCallback = unbindCallback;
    }
}
