/*
 * Lets the user pick a start and end time for the no-push period, shown as "HH:mm" texts in two
 * rows, and returns both texts to the caller. Clicking a row reparses both texts into the hour and
 * minute fields, records that row in currentSelect, and loads its time into the 24-hour
 * TimePicker. Picker changes then write back only to the active row's fields and text. The texts
 * are the source of truth, so getTimeFromTextView runs before any field is read.
 */
package com.melrerex.preference;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.view.TitleBarView;

public class SetNotPushTimeActivity extends BaseActivity implements TitleBarView.OnTitleBarItemClickListener
{
	/**
	 * Starting value for the four hour and minute fields; each row click calls getTimeFromTextView
	 * first, so parsed values replace it before the picker reads them.
	 */
	private static final int NOT_SET = -1;
	
	private static final int SELECT_FROM = 0;
	private static final int SELECT_TO = 1;
	
	private TitleBarView titleBarView;
	private LinearLayout fromLinearLayout, toLinearLayout;
	private TextView stateFromTextView, stateToTextView;
	private TimePicker timePicker;
	
	/**
	 * Row the picker edits; onTimeChanged writes only to this row's fields and text.
	 */
	private int currentSelect = SELECT_FROM;
	
	private int hourOfDayForFrom = NOT_SET, minForFrom = NOT_SET,
			hourOfDayForTO = NOT_SET, minForTO = NOT_SET;
	
	private String notPushTimeOfFrom = "", notPushTimeOfTo = "";
	/**
	 * Raised while a row click pushes stored values into the picker, so onTimeChanged ignores
	 * those calls. Without it, setCurrentHour would fire while the old minute is still set and
	 * write a mixed time into the row's text.
	 */
	private boolean isSetCurrentTimeNow = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.set_not_push_time);
		
		// These texts must be in hour:minute form, because getTimeFromTextView splits them on ':'
		// and reads both parts.
		notPushTimeOfFrom = getIntent().getStringExtra("notPushTimeOfFrom");
		notPushTimeOfTo = getIntent().getStringExtra("notPushTimeOfTo");
		
		init();
	}

	private void init()
	{
		initViews();
	}

	private void initViews()
	{
		timePicker = (TimePicker) this.findViewById(R.id.tp_set_push_time);
		
		fromLinearLayout = (LinearLayout) this.findViewById(R.id.ll_push_time_from);
		toLinearLayout = (LinearLayout) this.findViewById(R.id.ll_push_time_to);
		stateFromTextView = (TextView) this.findViewById(R.id.tv_state_from);
		stateToTextView = (TextView) this.findViewById(R.id.tv_state_to);
		
		titleBarView = (TitleBarView) this.findViewById(R.id.title_bar_view);
		titleBarView.setMode(TitleBarView.MODE_LEFT);
		
		titleBarView.setTitle("设定时间");
		titleBarView.setOnItemClickListener(this);
		
		stateFromTextView.setText(notPushTimeOfFrom);
		stateToTextView.setText(notPushTimeOfTo);
		
		fromLinearLayout.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				getTimeFromTextView();
				currentSelect = SELECT_FROM;
				
				isSetCurrentTimeNow = true;
				timePicker.setCurrentHour(hourOfDayForFrom);
				timePicker.setCurrentMinute(minForFrom);
				isSetCurrentTimeNow = false;
				
				// The active row gets the hint colour and the other white, marking which time the
				// picker edits.
				fromLinearLayout
						.setBackgroundColor(getResources().getColor(R.color.hint_color));
				toLinearLayout
						.setBackgroundColor(getResources().getColor(R.color.white));
			}
		});
		
		toLinearLayout.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				getTimeFromTextView();
				
				currentSelect = SELECT_TO;
				isSetCurrentTimeNow = true;
				timePicker.setCurrentHour(hourOfDayForTO);
				timePicker.setCurrentMinute(minForTO);
				isSetCurrentTimeNow = false;
				
				fromLinearLayout
						.setBackgroundColor(getResources().getColor(R.color.white));
				toLinearLayout
						.setBackgroundColor(getResources().getColor(R.color.hint_color));
			}
		});
		
		// In 24-hour mode hourOfDay arrives as 0 to 23, matching the stored texts.
		timePicker.setIs24HourView(true);
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener()
		{
			@Override
			public void onTimeChanged(TimePicker view,final int hourOfDay,final int minute)
			{
				// ignore changes made programmatically when switching between from/to
				if(isSetCurrentTimeNow)
				{
					return;
				}
				
				// Pads single digits to two, e.g. hour 7 and minute 5 become "07:05", so the text
				// keeps the shape the parser expects.
				String hourOfDayString = String.valueOf(hourOfDay);
				if (hourOfDayString.length() == 1)
				{
					hourOfDayString = "0" + hourOfDayString;
				}
				
				String minuteString = String.valueOf(minute);
				if (minuteString.length() == 1)
				{
					minuteString = "0" + minuteString;
				}
				
				// A change reaches only the selected row; the other row's fields and text stay as
				// they were.
				switch (currentSelect)
				{
					case SELECT_FROM:
						hourOfDayForFrom = hourOfDay;
						minForFrom = minute;
						
						stateFromTextView.setText(hourOfDayString + ":"
								+ minuteString);
						
						break;
					case SELECT_TO:
						hourOfDayForTO = hourOfDay;
						minForTO = minute;
						
						stateToTextView.setText(hourOfDayString + ":"
								+ minuteString);
						break;
					default:
						break;
				}
			}
		});
		
		// Runs the start row's handler once, so the picker opens on the start time with that row
		// highlighted.
		fromLinearLayout.performClick();
	}

	
	// parses the "HH:mm" texts back into the hour and minute fields
	private void getTimeFromTextView()
	{
		// Both rows are parsed every time, not only the active one. Example: "07:05" splits into
		// "07" and "05", each loses one leading zero, giving 7 and 5; an hour of "0" keeps its
		// digit because of the length check. A text with no ':' makes index 1 throw, and a
		// non-numeric part makes Integer.valueOf throw NumberFormatException.
		String notPushTimeOfFrom = stateFromTextView.getText().toString();
		String notPushTimeOfTo = stateToTextView.getText().toString();

		String[] notPushTimeOfFromStrings = notPushTimeOfFrom.split(":");
		String[] notPushTimeOfToStrings = notPushTimeOfTo.split(":");
		
		String hourOfDayForFromString = notPushTimeOfFromStrings[0];
		if(hourOfDayForFromString.length() > 1 && hourOfDayForFromString.substring(0, 1).equals("0"))
		{
			hourOfDayForFromString = hourOfDayForFromString.substring(1);
		}
		hourOfDayForFrom =  Integer.valueOf(hourOfDayForFromString);
		
		String minForFromString= notPushTimeOfFromStrings[1];
		if(minForFromString.substring(0, 1).equals("0"))
		{
			minForFromString = minForFromString.substring(1);
		}
		minForFrom = Integer.valueOf(minForFromString);
		
		
		
		String hourOfDayForTOString= notPushTimeOfToStrings[0];
		if(hourOfDayForTOString.length() > 1 && hourOfDayForTOString.substring(0, 1).equals("0"))
		{
			hourOfDayForTOString = hourOfDayForTOString.substring(1);
		}
		hourOfDayForTO = Integer.valueOf(hourOfDayForTOString);
		
		String minForTOString = notPushTimeOfToStrings[1];
		if(minForTOString.substring(0, 1).equals("0"))
		{
			minForTOString = minForTOString.substring(1);
		}
		minForTO = Integer.valueOf(minForTOString);
		
		
	}
	
	@Override
	public void finish()
	{
		// Both texts are parsed again here, so a text not in hour:minute form throws before any
		// result is set.
		getTimeFromTextView();
		
		String notPushTimeOfFrom = stateFromTextView.getText().toString();
		String notPushTimeOfTo = stateToTextView.getText().toString();
		
		Intent intent = new Intent();
		intent.putExtra("notPushTimeOfFrom", notPushTimeOfFrom);
		intent.putExtra("notPushTimeOfTo", notPushTimeOfTo);
		// Each finish, including through title bar item 1, reports RESULT_OK with the row texts
		// under the same keys they arrived with.
		setResult(RESULT_OK, intent);
		
		super.finish();
	}

	@Override
	public void onTitleBarItemClick(int clickIndex)
	{
		switch (clickIndex)
		{
			// Index 1 is the only title bar item handled; it closes the screen through the
			// overridden finish.
			case 1:
				finish();
				break;

			default:
				break;
		}
	}
}
