/*
 * A list row that shows one POI's name and address and, when tapped, returns that POI to the
 * hosting activity as the "poiInfo" extra with RESULT_OK and then closes that activity. The
 * constructor inflates the layout and finds the child views. The row only responds to taps after
 * setPoiInfo has been called, because that is where the click listener is attached.
 */
package com.melrerex.news.scheduleposition;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.melrerex.base.activity.BaseActivity;
import com.melrerex.erciyuan.R;

/**
 * 地点列表中的一项.
 *
 */
public class SchedulePositionItemView extends LinearLayout {

	private Context context;
	private PoiInfo poiInfo;

	private ImageView arrowImageView;
	private TextView positionNameTextView;
	private TextView positionAddressTextView;

	/**
	 * 点击后把选中的地点返回给上一个页面并关闭当前页面。
	 */
	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (poiInfo != null) {
				// If the row is not hosted by a BaseActivity, a tap does nothing.
				if (context instanceof BaseActivity) {
					Intent resultData = new Intent();
					resultData.putExtra("poiInfo", poiInfo);
					((BaseActivity) context).setResult(Activity.RESULT_OK, resultData);
					((BaseActivity) context).finish();
				}
			}
		}
	};

	public SchedulePositionItemView(Context context) {
		super(context);
		this.context = context;
		// Inflating with a null parent ignores the layout's root params, so the row sets
		// match-parent width and wrap-content height when adding the inflated view.
		addView(LayoutInflater.from(context).inflate(R.layout.schedule_position_item_view, null), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		init();
	}

	private void init() {
		initViews();
	}

	private void initViews() {
		arrowImageView = (ImageView) findViewById(R.id.iv_arrow);
		positionNameTextView = (TextView) findViewById(R.id.tv_position_name);
		positionAddressTextView = (TextView) findViewById(R.id.tv_position_address);
	}

	public void setPoiInfo(PoiInfo poiInfo) {
		this.poiInfo = poiInfo;
		// A null name or address is shown as an empty string rather than left as stale text from a
		// recycled row.
		positionNameTextView.setText(poiInfo.name == null ? "" : poiInfo.name);
		positionAddressTextView.setText(poiInfo.address == null ? "" : poiInfo.address);
		setOnClickListener(onClickListener);
	}

}
