/*
 * Fills a LinearLayout with the share_popup_view layout and routes taps to a ShareCallback. The
 * four share views call shareToSina, shareToWechat, shareToWechatmoments and shareToLychee, and
 * the ll_cancel row calls cancel. A touch on the layout itself, outside those views, also calls
 * cancel. With no callback set, taps do nothing.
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

public class LZSharePopupView extends LinearLayout implements View.OnClickListener {

    /**
     * There is one method for each share view wired in init, plus cancel, which serves both the
     * cancel row and outside touches.
     */
    public interface ShareCallback {
        void shareToSina();

        void shareToWechat();

        void shareToWechatmoments();

        void shareToLychee();

        void cancel();
    }

    private ShareCallback shareCallback;

    public LZSharePopupView(Context context) {
        this(context, null);
    }

    public LZSharePopupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LZSharePopupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // MATCH_PARENT params are given because inflating with a null parent discards the layout
        // root's params.
        addView(LayoutInflater.from(context).inflate(R.layout.share_popup_view, null), new LayoutParams(LayoutParams.MATCH_PARENT
                , LayoutParams.MATCH_PARENT));

        init();
    }

    private void init() {
        // Consumes every touch event that reaches the layout. Since this runs for each event of a
        // gesture, one gesture can call cancel more than once.
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (shareCallback != null) {

                    shareCallback.cancel();
                }
                return true;
            }
        });

        // Each id must exist in share_popup_view. Otherwise findViewById returns null and
        // setOnClickListener throws a NullPointerException.
        this.findViewById(R.id.ll_cancel).setOnClickListener(this);
        this.findViewById(R.id.tv_share_to_sina).setOnClickListener(this);
        this.findViewById(R.id.tv_share_to_wechat).setOnClickListener(this);
        this.findViewById(R.id.tv_share_to_wechatmoments).setOnClickListener(this);
        this.findViewById(R.id.tv_share_to_lychee).setOnClickListener(this);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.findViewById(R.id.ll_cancel);
        }
    }

    @Override
    public void onClick(View v) {

        // The early return stops the switch from calling methods on a null callback.
        if (shareCallback == null) {
            return;
        }

        switch (v.getId()) {
            // The braces only scope this case; the break after them still ends it.
            case R.id.tv_share_to_sina: {
                shareCallback.shareToSina();
            }
            break;
            case R.id.tv_share_to_wechat:
                shareCallback.shareToWechat();
                break;
            case R.id.tv_share_to_wechatmoments:
                shareCallback.shareToWechatmoments();
                break;
            case R.id.tv_share_to_lychee:
                shareCallback.shareToLychee();
                break;
            case R.id.ll_cancel:
                shareCallback.cancel();
                break;
        }
    }

    /**
     * Read each time a listener fires, so replacing the callback takes effect on the next tap.
     */
    public void setShareCallback(ShareCallback shareCallback) {
        this.shareCallback = shareCallback;
    }
}
