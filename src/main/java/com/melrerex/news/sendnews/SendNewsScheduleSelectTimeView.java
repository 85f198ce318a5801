/*
 * Lets the user pick a schedule start and end time through one shared popup picker, and shows both
 * times as text. selectingStart records which row was tapped. The single timeSelectListener reads
 * that flag to decide which date to set, so the flag must be set before showTimePicker runs.
 * Picking a start also resets the end to two hours later, while picking an end changes only the
 * end.
 */
package com.melrerex.news.sendnews;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.base.helper.CiyuanSelectTimePopupHelper;
import com.melrerex.util.DateUtil;

import java.util.Date;

public class SendNewsScheduleSelectTimeView extends LinearLayout
{
    private TextView startTimeText;
    private TextView endTimeText;
    private LinearLayout startTimeGroup;
    private LinearLayout endTimeGroup;
    /**
     * Both dates stay null until picked; the getters then return null, and the picker is opened
     * with null.
     */
    private Date startDate;
    private Date endDate;
    /**
     * Created on first use and reused for every later tap.
     */
    private CiyuanSelectTimePopupHelper datePicker;

    /**
     * Defaults to the start row.
     */
    private boolean selectingStart = true;
    private Context context;

    public SendNewsScheduleSelectTimeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(LayoutInflater.from(context).inflate(R.layout.send_news_schedule_select_time_view, null), layoutParams);
        init();
    }

    private void init()
    {
        initViews();
    }

    private void initViews()
    {
        startTimeText = (TextView) findViewById(R.id.tv_start_time);
        endTimeText = (TextView) findViewById(R.id.tv_end_time);
        startTimeGroup = (LinearLayout) findViewById(R.id.ll_start_time_group);
        endTimeGroup = (LinearLayout) findViewById(R.id.ll_end_time_group);
        startTimeGroup.setOnClickListener(timeGroupClickListener);
        endTimeGroup.setOnClickListener(timeGroupClickListener);
    }

    private OnClickListener timeGroupClickListener = new OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
            case R.id.ll_start_time_group:
                selectingStart = true;
                break;
            case R.id.ll_end_time_group:
                selectingStart = false;
                break;
            // A click from any other id keeps the previous selectingStart and still opens the
            // picker.
            default:
                break;
            }
            showTimePicker();
        }
    };

    public Date getScheduleStartDate()
    {
        return startDate;
    }

    public Date getScheduleEndDate()
    {
        return endDate;
    }

    private TimePickerView.OnTimeSelectListener timeSelectListener = new TimePickerView.OnTimeSelectListener()
    {
        @Override
        public void onTimeSelect(Date date)
        {
            if (selectingStart)
            {
                // A start pick always replaces the end as well, discarding an end chosen earlier.
                // Example: a 10:00 start yields a 12:00 end.
                startDate = date;
                String startDateText = DateUtil.getScheduleTimeByDate(date);
                startTimeText.setText(startDateText);
                long endTime = date.getTime() + 7200000L;// 结束时间默认为开始后两小时
                endDate = new Date(endTime);
                String endDateText = DateUtil.getScheduleTimeByDate(endDate);
                endTimeText.setText(endDateText);
            }
            else
            {
                endDate = date;
                String dateText = DateUtil.getScheduleTimeByDate(date);
                endTimeText.setText(dateText);
            }
        }
    };

    private void showTimePicker()
    {
        // The picker is built lazily so it is only created once a row is tapped.
        if (datePicker == null)
        {
            // The context must be an Activity for this cast.
            datePicker = new CiyuanSelectTimePopupHelper((Activity) context);
        }

        if (selectingStart)
        {
            // The picker opens at the current value of the row being edited.
            datePicker.showSharePopup(startDate, timeSelectListener);
        }
        else
        {
            datePicker.showSharePopup(endDate, timeSelectListener);
        }

        // The keyboard is hidden only when the host is a BaseActivity; other hosts skip this step.
        if (context instanceof BaseActivity)
        {
            ((BaseActivity) context).hideKeyBoardInBse(this);
        }
    }
}
