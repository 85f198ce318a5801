/*
 * Edits the start and end of a do-not-disturb period with one 24-hour TimePicker. The two times
 * arrive as text in the intent extras and are shown in two rows; tapping a row selects it (flag 0
 * or 1), reads both labels into hour and minute fields, and loads the selected time into the
 * picker. Changes in the picker are written back, zero-padded, to the selected row's label. finish
 * returns both labels under the same extra keys with RESULT_OK.
 */
package com.melrerex.erciyuan.User.setting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.melrerex.base.activity.BaseActivity;
import com.melrerex.erciyuan.R;

/**
 * 设置免打扰时间
 */
public class SetNotPushTimeActivity extends BaseActivity {

    private TimePicker tp;
    private LinearLayout ll_from;
    private LinearLayout ll_to;
    private TextView tv_from;
    private TextView tv_to;
    /**
     * 0 means the picker edits the start time and 1 means it edits the end time; no other value is
     * ever set.
     */
    private int flag = 0;

    /**
     * -1 until parseTime reads the labels; the first performClick replaces these values before the
     * picker uses them.
     */
    private int fromHour = -1;
    private int fromMin = -1;

    private int toHour = -1;
    private int toMin = -1;

    private String fromText = "";
    private String toText = "";

    //此变量可防止计算时间的时候会调用onTimeChanged
    private boolean isSetTp = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_not_push_time);

        // The caller must pass both times as hours:minutes text, because parseTime splits these
        // labels.
        fromText = getIntent().getStringExtra("notPushTimeOfFrom");
        toText = getIntent().getStringExtra("notPushTimeOfTo");

        initUI();
    }

    private void initUI() {
        findView();
        initView();
    }


    private void findView() {
        tp = (TimePicker) findViewById(R.id.tp_set_push_time);
        ll_from = (LinearLayout) findViewById(R.id.ll_push_time_from);
        ll_to = (LinearLayout) findViewById(R.id.ll_push_time_to);
        tv_from = (TextView) findViewById(R.id.tv_state_from);
        tv_to = (TextView) findViewById(R.id.tv_state_to);

        setTitleMode(1);
        setTitle("设定时间");
    }

    private void initView() {

        tv_from.setText(fromText);
        tv_to.setText(toText);

        ll_from.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parseTime();

                flag = 0;
                // The guard is on while the picker is set to the stored time, so the listener does
                // not write it back as if the user had picked it.
                isSetTp = true;
                tp.setCurrentHour(fromHour);
                tp.setCurrentMinute(fromMin);
                isSetTp = false;

                // The selected row is highlighted and the other is reset to white.
                ll_from.setBackgroundColor(getResources().getColor(R.color.hint_color));
                ll_to.setBackgroundColor(getResources().getColor(R.color.white));

            }
        });

        ll_to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parseTime();

                flag = 1;
                isSetTp = true;
                tp.setCurrentHour(toHour);
                tp.setCurrentMinute(toMin);
                isSetTp = false;

                ll_from.setBackgroundColor(getResources().getColor(R.color.white));
                ll_to.setBackgroundColor(getResources().getColor(R.color.hint_color));
            }
        });

        tp.setIs24HourView(true);
        tp.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int i, int i2) {

                // Ignores changes made while a row click loads the picker.
                if(isSetTp)
                    return;

                String start_hour = String.valueOf(i);

                // Single digits are zero-padded, so hour 7 and minute 5 become "07:05".
                if(start_hour.length() == 1)
                    start_hour = "0" + start_hour;

                String start_min = String.valueOf(i2);

                if(start_min.length() == 1)
                    start_min = "0" + start_min;

                switch (flag) {
                    case 0:
                        fromHour = i;
                        fromMin = i2;

                        tv_from.setText(start_hour + ":" + start_min);
                        break;
                    case 1:
                        toHour = i;
                        toMin = i2;

                        tv_to.setText(start_hour + ":" + start_min);
                        break;
                }
            }
        });

        // Selects the start row at startup, which parses both labels and loads the start time into
        // the picker.
        ll_from.performClick();
    }

    private void parseTime() {
        String fromTextTmp = tv_from.getText().toString();
        String toTextTmp = tv_to.getText().toString();

        String[] fromTimes = fromTextTmp.split(":");
        String[] toTimes = toTextTmp.split(":");

        String fromH = fromTimes[0];
        // One leading zero is stripped before parsing, so "08" gives 8; a single "0" keeps its
        // length-1 form and parses as 0.
        fromHour = Integer.valueOf(fromH.length() > 1 && fromH.substring(0, 1).equals("0") ? fromH.substring(1) : fromH);

        String fromM = fromTimes[1];
        // Minutes drop their first character when it is "0", so "22:05" gives fromMin 5.
        fromMin = Integer.valueOf(fromM.substring(0, 1).equals("0") ? fromM.substring(1) : fromM);

        String toH = toTimes[0];
        toHour = Integer.valueOf(toH.length() > 1 && toH.substring(0, 1).equals("0") ? toH.substring(1) : toH);

        String toM = toTimes[1];
        toMin = Integer.valueOf(toM.substring(0, 1).equals("0") ? toM.substring(1) : toM);
    }

    @Override
    public void finish() {
        // Both labels are parsed again before the result is built; the result itself carries the
        // label text, not the parsed numbers.
        parseTime();

        String fromText = tv_from.getText().toString();
        String toText = tv_to.getText().toString();

        Intent intent = new Intent();
        intent.putExtra("notPushTimeOfFrom", fromText);
        intent.putExtra("notPushTimeOfTo", toText);

        // RESULT_OK is set on every finish, so the caller gets the labels even when neither time
        // changed.
        setResult(RESULT_OK, intent);

        super.finish();
    }
    @Override
    protected void clearMemory() {

    }

    @Override
    protected void reLoadAfterMemory() {

    }
}
