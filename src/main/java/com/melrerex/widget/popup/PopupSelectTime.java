/*
 * Hosts a TimePickerView of type ALL inside the popup's animated container, with a finish button
 * beneath it. The constructor creates the picker and adds it to mAnimaView when that view exists.
 * setTime and setOnTimeSelectCallback pass through to the picker. Tapping finish confirms the
 * picker and then notifies a SelectTimeFinishCallback.
 */
package com.melrerex.widget.popup;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.github.basepopup.BasePopupWindow;
import com.melrerex.erciyuan.R;

import java.util.Date;

/**
 * 选择时间弹窗
 * 
 */
public class PopupSelectTime extends BasePopupWindow {
    private TextView finishView;
    private TimePickerView timePicker;
    private SelectTimeFinishCallback finishCallback;

    public PopupSelectTime(Activity context) {
        super(context);

        timePicker = new TimePickerView(context, TimePickerView.Type.ALL);

        // If mAnimaView is null the picker is never attached to the popup, but setTime and the
        // select listener still reach it.
        if (mAnimaView != null) {
            ((ViewGroup) mAnimaView).addView(timePicker);
        }

        // The finish view must exist in popup_select_time, because the listener is set on it
        // straight away with no null check.
        finishView = (TextView) findViewById(R.id.tv_finish);

        finishView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // timePicker.confirm() runs before onFinish, so the callback sees its result. Neither
                // step dismisses this popup.
                if (timePicker != null) {
                    timePicker.confirm();
                }

                if (finishCallback != null) {
                    finishCallback.onFinish();
                }
            }
        });
    }

    public interface SelectTimeFinishCallback {
        public void onFinish();
    }

    @Override
    protected Animation getShowAnimation() {
        return getTranslateAnimation(800, 0, 400);
    }

    @Override
    public Animation getExitAnimation() {
        return getTranslateAnimation(0, 800, 400);
    }

    @Override
    protected View getClickToDismissView() {
        // Returns null, so, unlike the other popups that return mPopupView, this one hands the
        // base class no click-to-dismiss view.
        return null;
    }

    @Override
    public View getPopupView() {
        return getPopupViewById(R.layout.popup_select_time);
    }

    @Override
    public View getAnimaView() {
        return findViewById(R.id.popup_content);
    }

    public void setTime(Date date) {
        if (timePicker != null) {
            timePicker.setTime(date);
        }
    }

    /**
     * The listener belongs to the picker, and confirm in the finish handler comes before onFinish.
     */
    public void setOnTimeSelectCallback(TimePickerView.OnTimeSelectListener listener) {
        if (timePicker != null) {
            timePicker.setOnTimeSelectListener(listener);
        }
    }

    public SelectTimeFinishCallback getFinishCallback() {
        return finishCallback;
    }

    public void setFinishCallback(SelectTimeFinishCallback finishCallback) {
        this.finishCallback = finishCallback;
    }

}
