/*
 * Lets the user pick a schedule's start and end times through one shared time-picker popup.
 * Tapping either time group records which end is being edited in isSelectScheduleStartTime, then
 * opens the popup prefilled with that end's current date; the single OnTimeSelectListener reads
 * the same flag to decide which date and label to update. Picking a start also moves the end to
 * two hours later. The two getters return null until a time has been picked for that field.
 */
package com.melrerex.erciyuan.Post.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.melrerex.base.activity.BaseActivity;
import com.melrerex.base.helper.CiyuanSelectTimePopupHelper;
import com.melrerex.base.utils.DateUtil;
import com.melrerex.erciyuan.R;

import java.util.Date;

/**
 * 发送活动日程章节选择活动时间控件
 */
public class SendNewsScheduleSelectTimeView extends LinearLayout {
	private Context context;// 上下文

	private TextView startTimeTextView;// 活动开始时间TextView
	private TextView endTimeTextView;// 活动结束时间TextView

	private LinearLayout startTimeGroupLinearLayout;// 开始时间组LinearLayout
	private LinearLayout endTimeGroupLinearLayout;// 结束时间组LinearLayout

	private CiyuanSelectTimePopupHelper selectTimePopupHelper;// 选择时间弹框助手

	private Date scheduleStartDate;// 活动开始时间
	private Date scheduleEndDate;// 活动结束时间

	/**
	 * Set by the click listener before the popup opens and read when the picked time returns, so
	 * both halves of one pick agree on the field.
	 */
	private boolean isSelectScheduleStartTime = true;// 是否选择活动开始时间，false为选择活动结束时间

	public SendNewsScheduleSelectTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		addView(LayoutInflater.from(context).inflate(
				R.layout.send_news_schedule_select_time_view, null),
				new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		init();
	}

	private void init() {
		initViews();
	}

	private void initViews() {
		startTimeTextView = (TextView) findViewById(R.id.tv_start_time);
		endTimeTextView = (TextView) findViewById(R.id.tv_end_time);
		startTimeGroupLinearLayout = (LinearLayout) findViewById(R.id.ll_start_time_group);
		endTimeGroupLinearLayout = (LinearLayout) findViewById(R.id.ll_end_time_group);

		startTimeGroupLinearLayout.setOnClickListener(selectTimeClickListener);
		endTimeGroupLinearLayout.setOnClickListener(selectTimeClickListener);
	}

	private OnClickListener selectTimeClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Any other id keeps the previous flag and still opens the popup.
			switch (v.getId()) {
			case R.id.ll_start_time_group:
				isSelectScheduleStartTime = true;
				break;
			case R.id.ll_end_time_group:
				isSelectScheduleStartTime = false;
				break;

			default:
				break;
			}
			popScheduleSelectTimeView();
		}
	};

	private TimePickerView.OnTimeSelectListener onTimeSelectListener = new TimePickerView.OnTimeSelectListener() {

		@Override
		public void onTimeSelect(Date date) {
			if (isSelectScheduleStartTime) {

				scheduleStartDate = date;
				String startTimeString = DateUtil.getScheduleTimeByDate(date);
				startTimeTextView.setText(startTimeString);

				// 结束时间
				long scheduleEndLong = date.getTime() + 2 * 60 * 60 * 1000;// 默认将结束时间推移2小时
				scheduleEndDate = new Date(scheduleEndLong);
				String endTimeString = DateUtil.getScheduleTimeByDate(scheduleEndDate);
				endTimeTextView.setText(endTimeString);
			} else {
				// Picking an end alone leaves the start date unchanged.
				scheduleEndDate = date;
				String endTimeString = DateUtil.getScheduleTimeByDate(date);
				endTimeTextView.setText(endTimeString);
			}

		}
	};

	public Date getScheduleStartDate() {
		return scheduleStartDate;
	}

	public Date getScheduleEndDate() {
		return scheduleEndDate;
	}

	/**
	 * 弹出选择时间弹框
	 */
	private void popScheduleSelectTimeView() {
		// Created on first use and reused afterwards; context is cast to Activity, so the view
		// must be hosted by one.
		if (selectTimePopupHelper == null) {
			selectTimePopupHelper = new CiyuanSelectTimePopupHelper((Activity) context);
		}

		if (isSelectScheduleStartTime) {
			// Passes the field's current date, which is null before the first pick of that field.
			selectTimePopupHelper.showSharePopup(scheduleStartDate, onTimeSelectListener);
		} else {
			selectTimePopupHelper.showSharePopup(scheduleEndDate, onTimeSelectListener);

		}

		// The keyboard is hidden only when the host is a BaseActivity.
		if (context instanceof BaseActivity) {
			((BaseActivity) context).hideKeyBoardInBse(this);
		}
	}
}
