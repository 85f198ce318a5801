/*
 * One row in the place picker list, showing a Baidu PoiInfo's name and address with null replaced
 * by an empty string. Tapping the row, when a place is bound and the context is a BaseActivity,
 * puts the PoiInfo in an intent under "poiInfo", sets it as that activity's OK result and finishes
 * the activity. This returns the choice to whichever screen started the picker.
 */
package com.melrerex.news;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;

public class SchedulePositionItemView extends LinearLayout {

	private ImageView arrowView;
	private TextView positionNameView;
	private TextView addressView;

	/**
	 * Set by bindPoi and read by the click listener; it is null until the first bind.
	 */
	PoiInfo poiInfo;
	Context context;

	public SchedulePositionItemView(Context context) {
		super(context);
		this.context = context;
		addView(LayoutInflater.from(context).inflate(
				R.layout.schedule_position_item_view, null),
				new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT));
		init();
	}

	private void init() {
		findViews();
	}

	private void findViews() {
		arrowView = (ImageView) findViewById(R.id.iv_arrow);
		positionNameView = (TextView) findViewById(R.id.tv_position_name);
		addressView = (TextView) findViewById(R.id.tv_position_address);
	}

	/**
	 * The poi itself must be non-null, because its fields are read directly. The click listener is
	 * attached only here, so an unbound row ignores taps.
	 */
	public void bindPoi(PoiInfo poi) {
		this.poiInfo = poi;
		positionNameView.setText(poi.name == null ? "" : poi.name);
		addressView.setText(poi.address == null ? "" : poi.address);
		setOnClickListener(clickListener);
	}
	
	
	private OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// return the chosen place to the calling activity
			if (poiInfo != null && context instanceof BaseActivity) {
				Intent intent = new Intent();
				intent.putExtra("poiInfo", poiInfo);
				((BaseActivity) context).setResult(Activity.RESULT_OK, intent);
				((BaseActivity) context).finish();
			}
		}
	};
}
