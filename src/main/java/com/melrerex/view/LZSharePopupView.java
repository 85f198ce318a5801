/*
 * A full-size panel inflated from share_popup_view that maps taps to ShareCallback calls. Four
 * rows each trigger one share method, and the cancel row triggers cancel. Touches that no child
 * handles reach the panel's own touch listener, which calls cancel and consumes them, so tapping
 * the empty area closes the choice. With no callback set, both taps and background touches do
 * nothing beyond being consumed.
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

public class LZSharePopupView extends LinearLayout implements View.OnClickListener {
    private ShareCallback shareCallback;

    public LZSharePopupView(Context context) {
        this(context, null);
    }

    public LZSharePopupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LZSharePopupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        addView(LayoutInflater.from(context).inflate(R.layout.share_popup_view, null),
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        init();
    }

    private void init() {
        // Returning true claims the whole gesture, so cancel may run for each event in it, such as
        // down, move and up.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (shareCallback != null) {
                    shareCallback.cancel();
                }
                return true;
            }
        });
        // Every row routes through onClick below. An id missing from the layout would make
        // findViewById return null and throw here.
        findViewById(R.id.ll_cancel).setOnClickListener(this);
        findViewById(R.id.tv_share_to_sina).setOnClickListener(this);
        findViewById(R.id.tv_share_to_wechat).setOnClickListener(this);
        findViewById(R.id.tv_share_to_wechatmoments).setOnClickListener(this);
        findViewById(R.id.tv_share_to_lychee).setOnClickListener(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View view = findViewById(R.id.ll_cancel);
            if (view != null) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (shareCallback == null) {
            return;
        }
        // Dispatch by view id; any id not listed falls to the empty default.
        switch (v.getId()) {
            case R.id.ll_cancel:
                shareCallback.cancel();
                break;
            case R.id.tv_share_to_lychee:
                shareCallback.shareToLychee();
                break;
            case R.id.tv_share_to_sina:
                shareCallback.shareToSina();
                break;
            case R.id.tv_share_to_wechat:
                shareCallback.shareToWechat();
                break;
            case R.id.tv_share_to_wechatmoments:
                shareCallback.shareToWechatmoments();
                break;
            default:
                break;
        }
    }

    public void setShareCallback(ShareCallback shareCallback) {
        this.shareCallback = shareCallback;
    }

    /**
     * Each method matches one row. cancel is also called on background touches, so it may be
     * called more than once for a single gesture.
     */
    public interface ShareCallback {
        void cancel();

        void shareToSina();

        void shareToWechat();

        void shareToWechatmoments();

        void shareToLychee();
    }
}
