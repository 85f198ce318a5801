/*
 * Row view for one schedule post, showing the start month in Chinese numerals and the day, the
 * schedule name, a rounded state badge, the place with its joiner count, and a square picture.
 * setNews fills every field from an LZNews and keeps that post. Clicking the row opens the post's
 * detail screen, which reads the stored post, so setNews must run before any click.
 */
package com.melrerex.topic.list;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.define.Define;
import com.melrerex.base.image.ImageLoader;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZNews;
import com.melrerex.model.LZSchedule;
import com.melrerex.util.DateUtil;
import com.melrerex.util.NumberConvertUtil;
import com.melrerex.util.UIHelper;
import com.umeng.analytics.MobclickAgent;

public class ScheduleListItemView extends LinearLayout {

    private Context context;

    private TextView monthTextView;
    private TextView dayTextView;
    private TextView scheduleNameTextView;
    private TextView scheduleStateTextView;
    private TextView addressMemeberCountTextView;
    private ImageView pictureImageView;
    private GradientDrawable stateShape;
    private LZNews news;

    public ScheduleListItemView(Context context) {
        this(context, null);
    }

    public ScheduleListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Inflated without a root, then added with full width and wrapped height, so findViewById
        // in initViews searches this child.
        View scheduleListItemView = LayoutInflater.from(context).inflate(R.layout.schedule_list_item_view, null);
        this.addView(scheduleListItemView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        init();
    }

    private void init() {
        initViews();
    }

    private void initViews() {
        // Badge background: a gray rounded rectangle whose 20-unit radius is multiplied by
        // Define.density.
        stateShape = new GradientDrawable();
        stateShape.setShape(GradientDrawable.RECTANGLE);
        stateShape.setCornerRadius(20 * Define.density);
        stateShape.setColor(getResources().getColor(R.color.gray_divider));

        monthTextView = (TextView) findViewById(R.id.tv_month);
        dayTextView = (TextView) findViewById(R.id.tv_day);
        scheduleNameTextView = (TextView) findViewById(R.id.tv_schedule_name);
        scheduleStateTextView = (TextView) findViewById(R.id.tv_schedule_state);
        addressMemeberCountTextView = (TextView) findViewById(R.id.tv_address_memeber_count);
        pictureImageView = (ImageView) findViewById(R.id.iv_picture);

        scheduleStateTextView.setBackgroundDrawable(stateShape);

        // Square picture sized to 6.9% of the screen height; for example, 1920 px gives 132 px
        // after the int cast. The cast below requires the picture's parent in the layout to be a
        // LinearLayout.
        int pictrueWidthAndHeight = (int) (UIHelper.getScreenHeightPix(getContext()) * 0.069f);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) pictureImageView.getLayoutParams();
        lp.width = pictrueWidthAndHeight;
        lp.height = pictrueWidthAndHeight;
        pictureImageView.setLayoutParams(lp);

        setOnClickListener(goToDetailClickListener);
    }

    public void setNews(LZNews news , int color) {

        this.news = news;
        LZSchedule schedule = news.getSchedule();
        String month = DateUtil.getTimeStringByScheduleStringAndTimeFormat(news.getSchedule().getStartTime(), "MM");
        String day = DateUtil.getTimeStringByScheduleStringAndTimeFormat(news.getSchedule().getStartTime(), "dd");

        String monthStr = "";
        // A month that does not convert leaves monthStr empty, so the label shows only the month
        // suffix.
        try {
            monthStr = NumberConvertUtil.getChineseDigit(Integer.valueOf(month));
        } catch (Exception e) {
        }

        monthTextView.setText(monthStr + "月");
        monthTextView.setTextColor(color);
        dayTextView.setText(day);
        scheduleNameTextView.setText(schedule.getName() == null ? "" : schedule.getName());
        // Cancellation takes precedence, and the time-based tip is not computed in that case.
        if (schedule.isCancelled()) {
            scheduleStateTextView.setText(" 活动取消");
            scheduleStateTextView.setVisibility(View.VISIBLE);
        } else {

            String shceduleTipsStr = DateUtil.getScheduleTipsByStartTimeAndEndTime(schedule);

            if (TextUtils.isEmpty(shceduleTipsStr)) {
                scheduleStateTextView.setText("");
                scheduleStateTextView.setVisibility(View.GONE);
            } else {
                if (shceduleTipsStr.equals("活动结束")) {
                    scheduleStateTextView.setText(shceduleTipsStr);
                    scheduleStateTextView.setVisibility(View.VISIBLE);
                } else if (shceduleTipsStr.equals("活动进行中")) {
                    scheduleStateTextView.setText(shceduleTipsStr);
                    scheduleStateTextView.setVisibility(View.GONE);
                } else {
                    scheduleStateTextView.setText(shceduleTipsStr);
                    scheduleStateTextView.setVisibility(View.VISIBLE);
                }

            }

        }
        // A null place becomes empty; for example, no place and 12 joiners gives " | 12位参加".
        String poiStr = schedule.getPoi() == null ? "" : schedule.getPoi();
        String joinCountStr = String.valueOf(schedule.getJoinerCount());
        addressMemeberCountTextView.setText(poiStr + " | " + joinCountStr + "位参加");

        ImageLoader.getInstance().displayImage(news.getImageUrl(), pictureImageView,
                R.drawable.all_picture_loading_origial,
                R.drawable.all_picture_loading_origial,
                R.drawable.all_picture_loading_origial);

        if (TextUtils.isEmpty(news.getImageUrl())) {
            // INVISIBLE, not GONE, keeps the picture's space, so rows with and without images keep
            // the same layout.
            pictureImageView.setVisibility(View.INVISIBLE);
        } else {
            pictureImageView.setVisibility(View.VISIBLE);
        }
    }


    private OnClickListener goToDetailClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            goToDetailActivity();
        }

    };

    private void goToDetailActivity() {
        // Posts without a user are not opened. Otherwise a "readpost" analytics event is logged
        // before the detail screen starts with the post id and false.
        if (news.getUser() != null) {

            MobclickAgent.onEvent(context, "readpost");

            ActivityLauncher.startToNewsDetailActivity(context, news.getId(), false);

        }

    }

}
