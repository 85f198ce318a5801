/*
 * Lets the user pick a birthday with a DatePicker and returns the resulting age and birthday
 * string to the caller. The "birthday" extra, in year-month-day form with a 1-based month,
 * preselects the picker; otherwise, or when its year is "0", today's date is used. The init fields
 * always hold today's date, and the selected fields follow the picker. Confirming compares the two
 * to compute the age, rejects a negative age with a toast, and otherwise returns RESULT_OK with
 * "age" and "birthday".
 */
package com.melrerex.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.DatePicker;

import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.util.UIHelper;
import com.melrerex.view.TitleBarView;

import java.util.Calendar;

public class SelectBirthdayActivity extends BaseActivity {

    private int initYear;
    private int initMonth;
    private int initDay;
    int selectedYear;
    int selectedMonth;
    int selectedDay;
    private DatePicker datePicker;

    /**
     * Null when no birthday extra was given; initDatePicker falls back to today in that case.
     */
    String[] birthdayParts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_age_view);

        readBirthday();

    }

    private void readBirthday() {
        String birthday;
        Intent intent = getIntent();
        birthday = intent.getStringExtra("birthday");
        if (!TextUtils.isEmpty(birthday)) {
            // Split on "-"; with a value such as "1990-05-17", index 0 is the year, 1 the 1-based
            // month and 2 the day.
            birthdayParts = birthday.split("-");
        }

        // Runs after the split, because initDatePicker reads birthdayParts.
        initDatePicker();
    }

    private void initDatePicker() {
        setTitleText("年龄");
        setTitleBarMode(TitleBarView.MODE_BOTH);
        titleBar.setRightButtonText("确定");

        datePicker = (DatePicker) findViewById(R.id.dp_birthday);

        Calendar calendar = Calendar.getInstance();
        if (birthdayParts != null && birthdayParts.length > 0) {
            // A year part of "0" is treated the same as a missing birthday, and the picker starts
            // on today.
            if (birthdayParts[0].equals("0")) {
                selectedYear = initYear = calendar.get(Calendar.YEAR);
                selectedMonth = initMonth = calendar.get(Calendar.MONTH);
                selectedDay = initDay = calendar.get(Calendar.DAY_OF_MONTH);
            } else {
                // Expects at least three numeric parts here; fewer parts or non-numeric text
                // throws during onCreate.
                selectedYear = Integer.parseInt(birthdayParts[0].trim());
                // The month is stored 0-based, as Calendar and DatePicker use, so "05" becomes 4.
                selectedMonth = Integer.parseInt(birthdayParts[1].trim()) - 1;
                selectedDay = Integer.parseInt(birthdayParts[2].trim());

                // Today's date is the reference that age is measured against.
                initYear = calendar.get(Calendar.YEAR);
                initMonth = calendar.get(Calendar.MONTH);
                initDay = calendar.get(Calendar.DAY_OF_MONTH);
            }
        } else {
            selectedYear = initYear = calendar.get(Calendar.YEAR);
            selectedMonth = initMonth = calendar.get(Calendar.MONTH);
            selectedDay = initDay = calendar.get(Calendar.DAY_OF_MONTH);
        }
        // The listener keeps the selected fields in step with the picker; they are the only values
        // read on confirm.
        datePicker.init(selectedYear, selectedMonth, selectedDay, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker datePicker, int year, int month, int day) {
                selectedYear = year;
                selectedMonth = month;
                selectedDay = day;
            }
        });
    }

    @Override
    protected void clearMemory() {

    }

    @Override
    protected void reLoadAfterMemory() {

    }

    @Override
    public void onRightButtonClick() {
        int age;

        // Starts from the difference in years, then subtracts one if this year's birthday has not
        // come yet. Example: 30 years apart, today is month index 2 day 10, birthday is month
        // index 4 day 17, so monthDifference is -2 and the age becomes 29.
        age = initYear - selectedYear;
        int monthDifference = initMonth - selectedMonth;
        int dayDifference = initDay - selectedDay;
        // A birthday month later than today's month always subtracts one. In the same month, one
        // is subtracted only when the day is later than today.
        if (monthDifference <= 0) {
            if (monthDifference == 0) {
                if (dayDifference <= 0) {
                    if (dayDifference != 0) {
                        age--;
                    }
                }
            } else {
                age--;
            }
        }

        // Any date after today gives a negative age, so the toast is shown and the activity stays
        // open.
        if (age < 0) {
            UIHelper.ToastBadMessage(R.string.toast_input_time_invalid);
        } else {
            Intent intent = new Intent();
            intent.putExtra("age", age);
            // Turns the month back into 1-based form without zero padding, so month index 4 is
            // written as 5.
            intent.putExtra("birthday", selectedYear + "-" + String.valueOf(selectedMonth + 1) + "-" + selectedDay);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

}
