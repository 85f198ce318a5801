/*
 * Lets the user pick a birthday on a DatePicker and returns the date with an age computed from it.
 * readBirthday splits an incoming birthday extra in year-month-day form. setupDatePicker starts
 * the picker at that date, or at today when no birthday is given or its year part is "0". The
 * change listener keeps selectedYear, selectedMonth and selectedDay current, and the confirm
 * button turns them into an age measured against the date captured at setup.
 */
package com.melrerex.user.edit;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.DatePicker;

import com.melrerex.log.Logger;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.util.UIHelper;

import java.util.Calendar;

/*
 * 选择年龄的页面。
 * */
public class SelectBirthdayActivity extends BaseActivity{
	private DatePicker datePicker;
	
	private int currentYear;
	private int currentMonth;
	private int currentDay;
	
	private int selectedYear;
	private int selectedMonth;
	private int selectedDay;
	
	/**
	 * Null unless a non-empty birthday extra arrives.
	 */
	String[] birthdayParts;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_age_view);
		readBirthday();
	}

	@Override
	protected void clearMemory() {
		
	}

	@Override
	protected void reLoadAfterMemory() {
		
	}

	private void readBirthday()
	{
		String birthday = getIntent().getStringExtra("birthday");
		if(!TextUtils.isEmpty(birthday))
		{
			birthdayParts = birthday.split("-");
		}
		setupDatePicker();
	}
	
	private void setupDatePicker()
	{
		//基本的初始化。。。
		setTitleText("年龄");
		setTitleBarMode(0);
		titleBar.setRightButtonText("确定");
		
		datePicker = (DatePicker)findViewById(R.id.dp_birthday);
		
		Calendar c = Calendar.getInstance();
		
		//传入了生日，还是默认的生日？
		if (null != birthdayParts && birthdayParts.length > 0) {
			
			if(birthdayParts[0].equals("0"))
			{
				currentYear = c.get(Calendar.YEAR);
				currentMonth = c.get(Calendar.MONTH);
				currentDay = c.get(Calendar.DATE);
				
				selectedYear = currentYear;
				selectedMonth = currentMonth;
				selectedDay = currentDay;
			}
			else
			{
				// Needs at least three numeric parts; fewer parts or non-numeric text throw here.
				selectedYear = Integer.parseInt(birthdayParts[0].trim());
				//DatePicker中的月份是从0开始算的。
				selectedMonth = Integer.parseInt(birthdayParts[1].trim()) - 1;
				selectedDay = Integer.parseInt(birthdayParts[2].trim());
				
				currentYear = c.get(Calendar.YEAR);
				currentMonth = c.get(Calendar.MONTH);
				currentDay = c.get(Calendar.DATE);
			}
		} else {
			currentYear = c.get(Calendar.YEAR);
			currentMonth = c.get(Calendar.MONTH);
			currentDay = c.get(Calendar.DATE);
			
			selectedYear = currentYear;
			selectedMonth = currentMonth;
			selectedDay = currentDay;
		}
		datePicker.init(selectedYear,selectedMonth,selectedDay, new DatePicker.OnDateChangedListener() {
			
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				Logger.getInstance().log("onDateChanged","year:"+String.valueOf(year)+"--monthOfYear:"+String.valueOf(monthOfYear)+"---dayOfMonth:"+String.valueOf(dayOfMonth));
				selectedYear = year;
				selectedMonth = monthOfYear;
				selectedDay = dayOfMonth;
			}
		});
	}

	@Override
	public void onRightButtonClick() {
		int age = 0;
		
		// Starts from the year difference and subtracts one if this year's birthday has not yet
		// come: the current month is earlier, or the month is the same and the day is earlier.
		// E.g. 20 years apart, same month, birthday two days ahead: 20 − 1 = 19.
		age = currentYear - selectedYear;
		if(currentMonth - selectedMonth<=0)
		{
			if(currentMonth - selectedMonth == 0)
			{
				// Together the two tests mean currentDay < selectedDay, so on the birthday itself
				// nothing is subtracted.
				if(currentDay - selectedDay <=0 && currentDay - selectedDay !=0)
					age -= 1;
			}
			else
				age -= 1;
		}
		
		// A date after today gives a negative age, which shows the toast and keeps the screen
		// open.
		if(age < 0)
			UIHelper.ToastBadMessage(R.string.toast_input_time_invalid);
		else
		{
			Intent data = new Intent();
			data.putExtra("age", age);
			// The month goes back to 1-based and no part is zero-padded, which is the form
			// readBirthday splits on "-".
			data.putExtra("birthday", selectedYear+"-"+String.valueOf(selectedMonth+1)+"-"+(selectedDay));
			SelectBirthdayActivity.this.setResult(RESULT_OK, data);
			SelectBirthdayActivity.this.finish();
		}
		
	}
	
}
