/*
 * Shows three push options and returns the one the user taps. The incoming "pushValue" extra,
 * defaulting to SELECT_ALL_PEOPLE, decides which option's check box starts checked and visible; a
 * value outside the three constants marks none. Tapping a row hides all check boxes, shows the
 * chosen one, and finishes at once with RESULT_OK and the chosen constant.
 */
package com.melrerex.preference;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.view.TitleBarView;

public class SetPushValueActivity extends BaseActivity implements TitleBarView.OnTitleBarItemClickListener{

	/**
	 * Values read in as "pushValue" and sent back as "pushType"; callers compare them against
	 * these constants.
	 */
	public static final int SELECT_ALL_PEOPLE =70001;
	public static final int SELECT_MY_FOUCS =70002;
	public static final int SELECT_NOT_RECEIVER =70003;
	
	private TitleBarView titleBarView;
	private LinearLayout  allPeopleLinearLayout,myFoucsLinearLayout,notReceiverLinearLayout;
	private CheckBox  allPeopleCheckBox,atMeCheckBox,notReceiverCheckBox;
	private int pushValue;
	private String title;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.select_push_setting);
		
		// A caller that sends no value sees the all-people option marked.
		pushValue = this.getIntent().getIntExtra("pushValue", SELECT_ALL_PEOPLE);
		title = this.getIntent().getStringExtra("title");
		
		init();
	}
	
	private void init()
	{
		initViews();
	}
	
	private void initViews()
	{
		titleBarView= (TitleBarView) this.findViewById(R.id.title_bar_view);
		titleBarView.setMode(TitleBarView.MODE_LEFT);
		titleBarView.setTitle(title);
		titleBarView.setOnItemClickListener(this);
		
		allPeopleLinearLayout = (LinearLayout) this.findViewById(R.id.ll_all_people);
		myFoucsLinearLayout = (LinearLayout) this.findViewById(R.id.ll_my_foucs);
		notReceiverLinearLayout = (LinearLayout) this.findViewById(R.id.ll_not_receiver);
		
		allPeopleCheckBox = (CheckBox) this.findViewById(R.id.ck_all_people);
		atMeCheckBox = (CheckBox) this.findViewById(R.id.ck_at_me);
		notReceiverCheckBox = (CheckBox) this.findViewById(R.id.ck_not_receiver);
		
		switch (pushValue)
		{
			case SELECT_ALL_PEOPLE:
				allPeopleCheckBox.setChecked(true);
				allPeopleCheckBox.setVisibility(View.VISIBLE);
				break;
			case SELECT_MY_FOUCS:
				atMeCheckBox.setChecked(true);
				atMeCheckBox.setVisibility(View.VISIBLE);
				break;
			case SELECT_NOT_RECEIVER:
				notReceiverCheckBox.setChecked(true);
				notReceiverCheckBox.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
		
		allPeopleLinearLayout.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Every check box is hidden first so only the tapped option's box is visible
				// before the screen closes.
				setAllNoVisible();
				allPeopleCheckBox.setChecked(true);
				allPeopleCheckBox.setVisibility(View.VISIBLE);
				
				Intent intent = new Intent();
				// The result key is "pushType", not the "pushValue" key read in onCreate.
				intent.putExtra("pushType", SELECT_ALL_PEOPLE);
				SetPushValueActivity.this.setResult(RESULT_OK, intent);
				SetPushValueActivity.this.finish();
			}
		});
		
		myFoucsLinearLayout.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				setAllNoVisible();
				atMeCheckBox.setChecked(true);
				atMeCheckBox.setVisibility(View.VISIBLE);
				
				Intent intent = new Intent();
				intent.putExtra("pushType", SELECT_MY_FOUCS);
				SetPushValueActivity.this.setResult(RESULT_OK, intent);
				SetPushValueActivity.this.finish();
			}
		});
		
		notReceiverLinearLayout.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				setAllNoVisible();
				notReceiverCheckBox.setChecked(true);
				notReceiverCheckBox.setVisibility(View.VISIBLE);
				
				Intent intent = new Intent();
				intent.putExtra("pushType", SELECT_NOT_RECEIVER);
				SetPushValueActivity.this.setResult(RESULT_OK, intent);
				SetPushValueActivity.this.finish();
			}
		});
		
	}
	
	

	@Override
	public void onTitleBarItemClick(int clickIndex)
	{
		switch (clickIndex)
		{
			case 1:
				// Closes without a chosen value; setResult is not called on this path, so the
				// caller receives RESULT_CANCELED.
				finish();
				break;

			default:
				break;
		}
	}
	
	/**
	 * Changes visibility only; the checked state of the other boxes is left as it was.
	 */
	private void setAllNoVisible()
	{
		allPeopleCheckBox.setVisibility(View.GONE);
		atMeCheckBox.setVisibility(View.GONE);
		notReceiverCheckBox.setVisibility(View.GONE);
	}
}
