/*
 * Covers its area with a white overlay holding a centred 120dp animated loading image, and
 * swallows all touches while visible. A frame animation is started from a one-shot pre-draw
 * listener, so it starts once the image is about to be drawn. The isRun flag makes start and stop
 * idempotent: stop clears the image and hides the overlay, and start reloads the image and
 * restarts the animation. Detaching from the window calls stop, so a reattached overlay stays
 * hidden until start is called again.
 */
package com.melrerex.base.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melrerex.base.exceptionHandler.Logger;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.erciyuan.R;

public class RefreshLoadingGroupView extends FrameLayout {

    private ImageView refreshLoadingView;

    // The overlay is shown from creation and its animation is started on the first pre-draw.
    private boolean isRun = true;

    public RefreshLoadingGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutParams params = new LayoutParams(UIHelper.dipToPx(120), UIHelper.dipToPx(120), Gravity.CENTER);
        refreshLoadingView = new ImageView(context);
        refreshLoadingView.setImageResource(R.drawable.anima_allpage_loading);
        // The listener removes itself after its first call, so the animation is started once per
        // added listener.
        refreshLoadingView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                try {
                    // The cast sits inside the try, so a drawable that is not an AnimationDrawable
                    // is logged instead of crashing the draw.
                    AnimationDrawable anima = (AnimationDrawable) refreshLoadingView.getDrawable();
                    if (anima != null) {
                        anima.start();
                    }
                }
                catch (Exception e) {
                    Logger.getInstance().error(e);
                }
                refreshLoadingView.getViewTreeObserver().removeOnPreDrawListener(this);
                // Returning true lets the current draw go ahead.
                return true;
            }
        });
        addView(refreshLoadingView, params);

        this.setBackgroundColor(Color.WHITE);
        // Consuming every touch keeps views underneath from reacting while loading is shown.
        this.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

    }

    public void start() {
        // Visibility is set before the isRun check, so start also re-shows an overlay that is
        // still marked as running.
        this.setVisibility(VISIBLE);

        if (isRun) {
            return;
        }

        isRun = true;
        if (refreshLoadingView != null) {
            // Above API 19 the image is reloaded and its animation started on the next pre-draw;
            // at API 19 and below the image is only reloaded and no start call is made here.
            if (android.os.Build.VERSION.SDK_INT > 19) {
                try {
                    // stop set the image to null, so the animation drawable must be loaded again
                    // before it can run.
                    refreshLoadingView.setImageResource(R.drawable.anima_allpage_loading);
                    refreshLoadingView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                        @Override
                        public boolean onPreDraw() {
                            try {
                                AnimationDrawable anima = (AnimationDrawable) refreshLoadingView.getDrawable();
                                if (anima != null) {
                                    anima.start();
                                }
                            }
                            catch (Exception e) {
                                Logger.getInstance().error(e);
                            }
                            refreshLoadingView.getViewTreeObserver().removeOnPreDrawListener(this);
                            return true;
                        }
                    });
                }
                catch (Exception e) {
                    Logger.getInstance().error(e);
                }

            }
            else {
                refreshLoadingView.setImageResource(R.drawable.anima_allpage_loading);
            }
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopping on detach releases the drawable; a later start is needed to show the overlay
        // again.
        stop();
    }

    public void stop() {
        // A second stop is a no-op, so detaching after an explicit stop changes nothing.
        if (!isRun) {
            return;
        }

        isRun = false;
        if (refreshLoadingView != null) {
            refreshLoadingView.setImageDrawable(null);
        }
        this.setVisibility(GONE);
    }

}
