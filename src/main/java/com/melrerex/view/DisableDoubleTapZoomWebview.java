package com.melrerex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * A web view in which a double tap does not zoom the page: the second tap of a double tap is
 * swallowed, other touches reach the page as usual.
 */
public class DisableDoubleTapZoomWebview extends WebView {

    private GestureDetector gestureDetector;

    public DisableDoubleTapZoomWebview(Context context) {
        super(context);
        init(context);
    }

    public DisableDoubleTapZoomWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
