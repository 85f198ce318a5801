/*
 * Form section for a schedule entry: a title field, a description field, and a location label with
 * a button that starts location picking. The chosen place arrives through setLocationInfo, which
 * stores it for getLocationInfo and also updates the label. The text getters read the fields live
 * on each call.
 */
package com.melrerex.news.sendnews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.melrerex.api.router.ActionRouter;
import com.melrerex.erciyuan.R;
import com.melrerex.news.SendNewsActivity;

public class SendNewsScheduleItemView extends LinearLayout
{

    private EditText titleEditText;
    private EditText describeEditText;
    private TextView locationTextView;
    private ImageView addLocationButton;
    /**
     * Null until setLocationInfo runs, and setLocationInfo may itself store null.
     */
    private PoiInfo locationInfo;

    private Context context;

    public SendNewsScheduleItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(LayoutInflater.from(context).inflate(R.layout.send_news_schedule_item_view, null), layoutParams);
        init();
    }

    private void init()
    {
        initViews();
    }

    private void initViews()
    {
        titleEditText = (EditText) findViewById(R.id.et_title);
        describeEditText = (EditText) findViewById(R.id.et_describe);
        locationTextView = (TextView) findViewById(R.id.tv_location);
        addLocationButton = (ImageView) findViewById(R.id.iv_add_location);
        addLocationButton.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The context is cast to SendNewsActivity, so the button works only inside that
                // activity. The picked place is not read here; it reaches this view only through
                // setLocationInfo.
                ActionRouter.goToSelectLocation((SendNewsActivity) context, 13);
            }
        });
    }

    public String getScheduleTitle()
    {
        return titleEditText.getText().toString();
    }

    public String getScheduleContent()
    {
        return describeEditText.getText().toString();
    }

    public PoiInfo getLocationInfo()
    {
        return locationInfo;
    }

    public void setLocationInfo(PoiInfo locationInfo)
    {
        this.locationInfo = locationInfo;
        // A null place, or one with no name, shows a failure message, but the stored value is
        // still replaced, so getLocationInfo can return null or a nameless place.
        if (locationInfo == null || locationInfo.name == null)
        {
            locationTextView.setText("获取位置失败");
        }
        else
        {
            locationTextView.setText(locationInfo.name);
        }
    }

    public void setChangeYanTextTargetTouchListener(OnTouchListener changeYanTextTargetTouchListener)
    {
        // Both fields share one listener, so a single handler sees touches on either field.
        titleEditText.setOnTouchListener(changeYanTextTargetTouchListener);
        describeEditText.setOnTouchListener(changeYanTextTargetTouchListener);
    }
}
