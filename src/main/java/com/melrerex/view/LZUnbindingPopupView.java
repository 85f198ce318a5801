/*
 * A full-size panel inflated from unbinding_popup with two rows: the unbinding row calls unbind
 * and the cancel row calls cancel. Touches that no child handles reach the panel's touch listener,
 * which calls cancel and consumes them, so tapping outside the rows acts as cancel. Until
 * setUnbindCallback is called, taps are swallowed with no effect.
 */
package com.melrerex.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.melrerex.erciyuan.R;

public class LZUnbindingPopupView extends LinearLayout implements View.OnClickListener {
    private UnbindCallback unbindCallback;

    public LZUnbindingPopupView(Context context) {
        this(context, null);
    }

    public LZUnbindingPopupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LZUnbindingPopupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        addView(LayoutInflater.from(context).inflate(R.layout.unbinding_popup, null),
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        init();
    }

    private void init() {
        // Returning true claims the whole gesture, so cancel can run for each of its events, such
        // as down, move and up.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (unbindCallback != null) {
                    unbindCallback.cancel();
                }
                return true;
            }
        });
        findViewById(R.id.ll_unbinding).setOnClickListener(this);
        findViewById(R.id.ll_cancel).setOnClickListener(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View view = findViewById(R.id.ll_cancel);
            if (view != null) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Without a callback, row clicks are ignored.
        if (unbindCallback == null)
            return;

        switch (v.getId()) {
            case R.id.ll_cancel:
                unbindCallback.cancel();
                break;
            case R.id.ll_unbinding:
                unbindCallback.unbind();
                break;
            default:
                break;
        }
    }

    public void setUnbindCallback(UnbindCallback unbindCallback) {
        this.unbindCallback = unbindCallback;
    }

    /**
     * cancel comes from both the cancel row and background touches; unbind comes only from the
     * unbinding row.
     */
    public interface UnbindCallback {
        void cancel();

        void unbind();
    }
}
