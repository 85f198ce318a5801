/*
 * Form row for one schedule entry in a new post: a title field, a description field and a location
 * line. Text is read straight from the fields. A tap on the location icon starts location picking
 * from the hosting SendNewsActivity with request code 13, and setLocationInfo is how a place gets
 * shown here.
 */
package com.melrerex.erciyuan.Post.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.erciyuan.Post.activity.SendNewsActivity;
import com.melrerex.erciyuan.R;

public class SendNewsScheduleItemView extends LinearLayout {
    private Context context;

    private EditText titleEditText;
    private EditText describeEditText;
    private ImageView addLocationImageView;
    private TextView locationTextView;
    private PoiInfo locationInfo;

    public SendNewsScheduleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflated with no parent, so its layout params are given here when it is added.
        View currentView = LayoutInflater.from(context).inflate(R.layout.send_news_schedule_item_view, null);
        addView(currentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        init();
    }

    private void init() {
        initViews();
    }

    private void initViews() {
        titleEditText = (EditText) findViewById(R.id.et_title);
        describeEditText = (EditText) findViewById(R.id.et_describe);
        locationTextView = (TextView) findViewById(R.id.tv_location);
        addLocationImageView = (ImageView) findViewById(R.id.iv_add_location);
        addLocationImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               // The context must be a SendNewsActivity, because it is cast here to start the
               // picker for a result.
               ActivityLauncher.startLocationSelectForResult((SendNewsActivity) context, 13);
            }
        });
    }

    public String getScheduleTitle() {
        // Returns the raw text, which is an empty string when nothing was typed.
        return titleEditText.getText().toString();
    }

    public String getScheduleContent() {
        return describeEditText.getText().toString();
    }

    public PoiInfo getLocationInfo() {
        return locationInfo;
    }

    public void setLocationInfo(PoiInfo locationInfo) {
        // The value is stored even when it has no name. Only the label falls back to the failure
        // text, for a null place or a null name.
        this.locationInfo = locationInfo;
        if (locationInfo != null && locationInfo.name != null) {
            locationTextView.setText(locationInfo.name);
        } else {
            locationTextView.setText("获取位置失败");
        }
    }

    public void setChangeYanTextTargetTouchListener(OnTouchListener changeYanTextTargetTouchListener) {
        // Both fields share one touch listener, so a touch on either is handled the same way.
        titleEditText.setOnTouchListener(changeYanTextTargetTouchListener);
        describeEditText.setOnTouchListener(changeYanTextTargetTouchListener);
    }


}
