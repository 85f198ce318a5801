/*
 * A full-size panel inflated from report_popup that turns taps into ReportCallback calls: the
 * report row calls report and the cancel row calls cancel. Touches that no child handles reach the
 * panel's own touch listener, which calls cancel and consumes them, so tapping outside the rows
 * acts as cancel. Until setReportCallback is called, taps are swallowed with no effect.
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

public class LZReportPopupView extends LinearLayout implements View.OnClickListener{
    private ReportCallback reportCallback;

    public LZReportPopupView(Context context) {
        this(context, null);
    }

    public LZReportPopupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LZReportPopupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        addView(LayoutInflater.from(context).inflate(R.layout.report_popup, null),
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        init();
    }

    private void init() {
        // Returning true claims the whole gesture, so cancel can run once for each of its events,
        // such as down, move and up.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (reportCallback != null) {
                    reportCallback.cancel();
                }
                return true;
            }
        });
        findViewById(R.id.ll_report).setOnClickListener(this);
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
        if (reportCallback == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.ll_cancel:
                reportCallback.cancel();
                break;
            case R.id.ll_report:
                reportCallback.report();
                break;
            default:
                break;
        }
    }

    public void setReportCallback(ReportCallback reportCallback) {
        this.reportCallback = reportCallback;
    }

    /**
     * cancel comes from both the cancel row and the background touch; report comes only from the
     * report row.
     */
    public interface ReportCallback {
        void cancel();

        void report();
    }
}
