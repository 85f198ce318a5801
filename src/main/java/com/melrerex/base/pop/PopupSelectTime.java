/*
 * Time-picker popup. The constructor builds a TimePickerView of type ALL, adds it to the animated
 * content view and wires the finish button. setTime and setOnTimeSelectCallback pass straight
 * through to the picker. Finish calls confirm on the picker and then the FinishCallback, in that
 * order.
 */
package com.melrerex.base.pop;

import com.github.basepopup.BasePopupWindow;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.melrerex.erciyuan.R;

import java.util.Date;

public class PopupSelectTime extends BasePopupWindow {

	private TimePickerView time_picker;
	private TextView tv_finish;

	private FinishCallback finishCallback;

	public PopupSelectTime(Activity context) {
		super(context);
		time_picker = new TimePickerView(context, TimePickerView.Type.ALL);
		// mAnimaView is read after super(context) has run. If it is null, the picker is created
		// but never attached, and the popup shows without it.
		if(mAnimaView!=null){
			((ViewGroup)mAnimaView).addView(time_picker);
		}
		tv_finish = (TextView) findViewById(R.id.tv_finish);
		tv_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// confirm is called before onFinish, so whatever the picker does on confirm has
				// happened by the time the finish callback runs. The popup is not dismissed here.
				if(time_picker!=null){
					time_picker.confirm();
				}
				if (finishCallback != null) {
					finishCallback.onFinish();
				}
			}
		});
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

	/**
	 * No-op if the picker is null; otherwise the date is passed to the picker unchanged.
	 */
	public void setTime(Date date) {
		if (time_picker != null) {
			time_picker.setTime(date);
		}
	}

	public void setOnTimeSelectCallback(TimePickerView.OnTimeSelectListener listener) {
		if (time_picker != null) {
			time_picker.setOnTimeSelectListener(listener);
		}
	}

	public FinishCallback getFinishCallback() {
		return finishCallback;
	}

	public void setFinishCallback(FinishCallback finishCallback) {
		this.finishCallback = finishCallback;
	}



	/**
	 * Called from the finish button after the picker's confirm; it is the only hook for that tap.
	 */
	public static interface FinishCallback {
		void onFinish();
	}

}
