/*
 * A full-width row that, when tapped inside a BaseActivity, ends that activity with RESULT_OK and
 * an intent carrying the boolean extra "resetLocation" set to true. The launching screen receives
 * this through its activity result.
 */
package com.melrerex.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.erciyuan.R;

public class SingleTextViewForPoiPosition extends LinearLayout {

	private Context context;

	public SingleTextViewForPoiPosition(Context context) {
		super(context);
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.single_textview_for_poi_position, null);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		init();
	}
	
	private void init() {
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// In any other kind of context, a tap does nothing.
				if (context instanceof BaseActivity) {
					Intent it = new Intent();
					it.putExtra("resetLocation", true);
					((BaseActivity)context).setResult(Activity.RESULT_OK, it);
					((BaseActivity)context).finish();
					
				}
			}
		});
	}
}
