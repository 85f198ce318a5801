/*
 * Fills a LinearLayout with the report_popup layout and sends the user's choice to a
 * ReportCallback. The ll_report row calls report, while the ll_cancel row and any touch that
 * reaches the layout outside those rows call cancel. With no callback set, touches are still
 * consumed but nothing happens.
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
 * 举报的popup view
 */
public class LZReportPopupView extends LinearLayout implements View.OnClickListener {

    private ReportCallback reportCallback;

    /**
     * Both methods take no arguments. The owner decides what reporting and cancelling do.
     */
    public interface ReportCallback {
        void report();

        void cancel();
    }

    public LZReportPopupView(Context context) {
        this(context, null);
    }

    public LZReportPopupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LZReportPopupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Inflating with a null parent drops the layout root's own params, so MATCH_PARENT params
        // are passed here to make the content fill this view.
        addView(LayoutInflater.from(context).inflate(R.layout.report_popup, null), new LayoutParams(LayoutParams.MATCH_PARENT
                , LayoutParams.MATCH_PARENT));


        init();
    }

    private void init() {

        // Returning true consumes each touch that reaches the layout. onTouch runs for every event
        // of a gesture (down, move, up), so one gesture can call cancel several times.
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (reportCallback != null) {
                    reportCallback.cancel();
                }
                return true;
            }
        });

        this.findViewById(R.id.ll_report).setOnClickListener(this);
        this.findViewById(R.id.ll_cancel).setOnClickListener(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.findViewById(R.id.ll_cancel);
        }
    }

    /**
     * Clicks from any view not handled in the switch are ignored.
     */
    @Override
    public void onClick(View v) {
        if (reportCallback != null) {
            switch (v.getId()) {
                case R.id.ll_report:
                    reportCallback.report();
                    break;
                case R.id.ll_cancel:
                    reportCallback.cancel();
                    break;
            }
        }
    }

    /**
     * Can be set or replaced at any time. The listeners read the field when they fire, so they
     * always use the latest callback, and null turns them off.
     */
    public void setReportCallback(ReportCallback reportCallback) {
        this.reportCallback = reportCallback;
    }
}
