/*
 * A clickable row that, when tapped inside a BaseActivity, finishes that screen with a result
 * asking the caller to reset its location.
 */
package com.melrerex.base.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.melrerex.base.activity.BaseActivity;
import com.melrerex.erciyuan.R;

public class SingleTextViewForPoiPosition extends LinearLayout {

    private Context context;

    public SingleTextViewForPoiPosition(Context context) {
        super(context);
        this.context = context;
        // Explicit params make the row fill the width and wrap its height, because inflating with
        // a null parent drops the layout root's own params.
        addView(LayoutInflater.from(context).inflate(R.layout.single_textview_for_poi_position, null), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        init();
    }

    private void init() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any other context makes the tap do nothing.
                if (context instanceof BaseActivity) {
                    Intent intent = new Intent();
                    // Result code -1 equals Activity.RESULT_OK; the caller reads the boolean extra
                    // "resetLocation", set to true.
                    intent.putExtra("resetLocation", true);
                    ((BaseActivity) context).setResult(-1, intent);
                    ((BaseActivity) context).finish();
                }
            }
        });
    }

}
