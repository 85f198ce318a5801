/*
 * Shows a schedule form row with three tappable areas for location, start time and end time. Each
 * tap is forwarded to ScheduleItemSelectCallback, which only learns which area was tapped. The
 * caller picks the value and writes it back through setScheduleLocation, setStartTimeText or
 * setEndTimeText.
 */
package com.melrerex.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.melrerex.erciyuan.R;

public class SendScheduleItemView extends LinearLayout {

	private RelativeLayout locationRelativeLayout;
	private RelativeLayout startTimeRelativeLayout;
	private RelativeLayout endTimeRelativeLayout;

	private TextView locationTextView;
	private TextView startTimeTextView;
	private TextView endTimeTextView;

	private Context context;

	private ScheduleItemSelectCallback selectCallback;

	public ScheduleItemSelectCallback getSelectCallback() {
		return selectCallback;
	}

	public void setSelectCallback(ScheduleItemSelectCallback selectCallback) {
		this.selectCallback = selectCallback;
	}

	public SendScheduleItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Inflated with a null root; addView gives it full width and content height.
		View view = LayoutInflater.from(context).inflate(R.layout.send_schedule_item_view, null);
		this.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		init();
	}

	private void init() {
		initViews();
	}

	private void initViews() {
		locationRelativeLayout = (RelativeLayout) findViewById(R.id.rl_location);
		startTimeRelativeLayout = (RelativeLayout) findViewById(R.id.rl_start_time);
		endTimeRelativeLayout = (RelativeLayout) findViewById(R.id.rl_end_time);

		locationTextView = (TextView) findViewById(R.id.tv_location);
		startTimeTextView = (TextView) findViewById(R.id.tv_start_time);
		endTimeTextView = (TextView) findViewById(R.id.tv_end_time);

		// The callback is read at tap time, so it can be set after construction; with none set,
		// taps are ignored.
		locationRelativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectCallback != null) {
					selectCallback.onSelectLocation();
				}
			}
		});
		startTimeRelativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectCallback != null) {
					selectCallback.onSelectStartTime();
				}
			}
		});
		endTimeRelativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectCallback != null) {
					selectCallback.onSelectEndTime();
				}
			}
		});
	}

	/**
	 * Shows only the place name; a null info or a null name clears the text.
	 */
	public void setScheduleLocation(PoiInfo info) {
		if (info == null) {
			locationTextView.setText("");
		} else {
			locationTextView.setText(info.name == null ? "" : info.name);
		}
	}

	/**
	 * Text is shown as given; the caller does any formatting.
	 */
	public void setStartTimeText(String text) {
		startTimeTextView.setText(text);
	}

	public void setEndTimeText(String text) {
		endTimeTextView.setText(text);
	}

	public interface ScheduleItemSelectCallback {
		public void onSelectLocation();

		public void onSelectStartTime();

		public void onSelectEndTime();
	}
}
