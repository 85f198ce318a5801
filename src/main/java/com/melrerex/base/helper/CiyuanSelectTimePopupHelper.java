/*
 * Shows a reusable PopupSelectTime preset to a date and wires in the caller's selection listener.
 * Each show replaces the date and the listener, and the finish callback closes the popup through
 * hideSharePopup.
 */
package com.melrerex.base.helper;

import android.app.Activity;

import com.bigkoo.pickerview.TimePickerView;
import com.melrerex.widget.popup.PopupSelectTime;

import java.util.Date;

public class CiyuanSelectTimePopupHelper {
	private Activity context;
	private PopupSelectTime popupSelectTime;
	private PopupSelectTime.SelectTimeFinishCallback finishCallback = new PopupSelectTime.SelectTimeFinishCallback() {
		@Override
		public void onFinish() {
			hideSharePopup();
		}
	};

	public CiyuanSelectTimePopupHelper(Activity _context) {
		context = _context;
	}

	public void showSharePopup(Date date, TimePickerView.OnTimeSelectListener onTimeSelectCallback) {
		if (popupSelectTime == null) {
			popupSelectTime = new PopupSelectTime(context);
		}

		if (popupSelectTime != null) {
			// A null date is replaced with the current time, so the picker always starts from a
			// real time.
			if (date == null) {
				date = new Date();
			}
			popupSelectTime.setTime(date);
			popupSelectTime.setOnTimeSelectCallback(onTimeSelectCallback);
			popupSelectTime.setFinishCallback(finishCallback);
		}
		popupSelectTime.showPopupWindow();
	}

	public void hideSharePopup() {
		if (popupSelectTime != null && popupSelectTime.isShowing()) {
			popupSelectTime.dismiss();
		}
	}

}
