/*
 * Lets the user pick a birth date on a DatePicker and returns it to the caller with the age in
 * whole years. onCreate reads an optional "birthday" extra in year-month-day form with a 1-based
 * month. initDatePicker seeds the picker from that extra and records today's date in the current
 * fields. The change listener keeps the selected fields in step with the picker, and the title-bar
 * right button computes the age and returns both values.
 */
package com.melrerex.erciyuan.User.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.DatePicker;

import com.melrerex.base.activity.BaseActivity;
import com.melrerex.base.exceptionHandler.Logger;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.erciyuan.R;

import java.util.Calendar;

/**
 * 选择生日日期的activity
 */
public class SelectBirthdayActivity extends BaseActivity {

	private int currentYear;
	private int currentMonth;
	private int currentDay;

	String[] birthdayParts;
	private int selectedYear;
	private int selectedMonth;
	private int selectedDay;
	private DatePicker datePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_age_view);

		parseIntentBirthday();
	}

	/**
	 * 解析之前保存生日信息
	 */
	private void parseIntentBirthday() {
		String birthday = getIntent().getStringExtra("birthday");

		if (!TextUtils.isEmpty(birthday))
			birthdayParts = birthday.split("-");

		initDatePicker();
	}

	/**
	 * 设置日历控件
	 */
	private void initDatePicker() {
		setTitle("年龄");
		setTitleMode(0);
		titleBar.setRightButtonText("确定");

		datePicker = (DatePicker) findViewById(R.id.dp_birthday);

		Calendar calendar = Calendar.getInstance();

		if (birthdayParts != null && birthdayParts.length > 0) {
			// A leading "0" year is treated like no birthday, so the picker starts on today. Any
			// other value needs three dash-separated numeric parts, because parts 1 and 2 are read
			// without checks.
			if (birthdayParts[0].equals("0")) {
				selectedYear = currentYear = calendar.get(Calendar.YEAR);
				selectedMonth = currentMonth = calendar.get(Calendar.MONTH);
				selectedDay = currentDay = calendar.get(Calendar.DAY_OF_MONTH);
			} else {
				selectedYear = Integer.parseInt(birthdayParts[0].trim());
				// The stored month is 1-based while DatePicker and Calendar months are 0-based, so
				// a stored 3 becomes index 2 here; onTitleRightClick adds the 1 back.
				selectedMonth = Integer.parseInt(birthdayParts[1].trim()) - 1;
				selectedDay = Integer.parseInt(birthdayParts[2].trim());

				currentYear = calendar.get(Calendar.YEAR);
				currentMonth = calendar.get(Calendar.MONTH);
				currentDay = calendar.get(Calendar.DAY_OF_MONTH);
			}
		} else {
			selectedYear = currentYear = calendar.get(Calendar.YEAR);
			selectedMonth = currentMonth = calendar.get(Calendar.MONTH);
			selectedDay = currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		}

		datePicker.init(selectedYear, selectedMonth, selectedDay, new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Logger.getInstance().info(
						"onDateChanged",
						"year:" + String.valueOf(year) + "--monthOfYear:" + String.valueOf(monthOfYear)
								+ "---dayOfMonth:" + String.valueOf(dayOfMonth));

				selectedYear = year;
				selectedMonth = monthOfYear;
				selectedDay = dayOfMonth;
			}
		});
	}

	@Override
	public void onTitleRightClick() {
		// Starts from the year difference and takes one off if this year's birthday has not come
		// yet. With current month index 5 day 10 and selected month 5 day 12, monthDif is 0 and
		// dayDif is -2, so one year is removed; on the exact day, dayDif is 0 and nothing is
		// removed.
		int age = currentYear - selectedYear;
		int monthDif = currentMonth - selectedMonth;
		int dayDif = currentDay - selectedDay;
		if (monthDif <= 0) {
			if (monthDif == 0) {
				if (dayDif <= 0) {
					if (dayDif != 0) {
						age = age - 1;
					}
				}
			} else {
				age = age - 1;
			}
		}

		// A negative age means a date after today, so the activity stays open and shows a toast.
		if (age < 0) {
			UIHelper.ToastBadMessage(R.string.toast_input_time_invalid);
			return;
		}

		Intent i = new Intent();
		i.putExtra("age", age);
		i.putExtra("birthday", selectedYear + "-" + String.valueOf(selectedMonth + 1) + "-" + selectedDay);
		setResult(Activity.RESULT_OK, i);

		finish();
	}

	@Override
	protected void clearMemory() {
	}

	@Override
	protected void reLoadAfterMemory() {
	}

}
