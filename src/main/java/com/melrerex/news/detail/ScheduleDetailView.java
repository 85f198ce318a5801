/*
 * Fills the detail panel for one schedule: its time range, description, location row, joiner count
 * with a row of round avatars, and an action button. The button's text, colours and click handler
 * depend on whether the schedule is cancelled, finished, owned by the current user or already
 * joined. setSchedule is the single entry point and may be called again with new data; avatar
 * views are created only when more are needed and reused after that, with extras hidden.
 * Join-button handlers are ScheduleClickListener objects built with isFollowTopicListener, so
 * setIsFollowTopicListener must be called before setSchedule for the handlers to receive it.
 * Location and joiner-row clicks open a map preview or the joiner list.
 */
package com.melrerex.news.detail;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.define.Define;
import com.melrerex.base.image.ImageLoader;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZNews;
import com.melrerex.model.LZSchedule;
import com.melrerex.base.bean.LZUser;
import com.melrerex.topic.IsFollowTopicListener;
import com.melrerex.util.DateUtil;
import com.melrerex.util.StringUtil;
import com.melrerex.util.TopicAndNewsPrivacyUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.RoundedImageView;
import com.melrerex.view.ScheduleClickListener;

import java.util.Date;

public class ScheduleDetailView extends LinearLayout {

    /**
     * Used for both ends of a multi-day range and for the start of a same-day range.
     */
    private static final String TIME_FORMAT = "yyyy年MM月dd日 HH:mm";
    private TextView scheduleTimeTextView;
    private TextView locationTextView;
    private TextView describeTextView;
    private TextView joinTextView;
    private TextView memberTextView;
    private LinearLayout joinerLinearLayout;
    private LinearLayout locationLinearLayout;
    private GradientDrawable topicColorShape;
    /**
     * Passed into each ScheduleClickListener built in setSchedule; a change after that call
     * reaches only handlers built later.
     */
    private IsFollowTopicListener isFollowTopicListener;

    private Context context;
    /**
     * Kept so the joiner-row and location listeners can read the last schedule and news at click
     * time.
     */
    private LZSchedule schedule;
    private LZNews news;

    public ScheduleDetailView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.schedule_detail_view, null);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        init();
    }

    private void init() {
        initViews();
    }

    private void initViews() {
        scheduleTimeTextView = (TextView) findViewById(R.id.tv_start_time);
        locationTextView = (TextView) findViewById(R.id.tv_location);
        describeTextView = (TextView) findViewById(R.id.tv_describe);
        joinTextView = (TextView) findViewById(R.id.tv_join);
        memberTextView = (TextView) findViewById(R.id.tv_member);
        joinerLinearLayout = (LinearLayout) findViewById(R.id.ll_joiner);
        locationLinearLayout = (LinearLayout) findViewById(R.id.ll_location);
    }

    public void setSchedule(LZSchedule schedule, LZNews news, ScheduleClickListener.ScheduleOperationCallback scheduleOperationCallback) {
        this.schedule = schedule;
        this.news = news;
        // A null schedule resets the labels and hides the button, but leaves the location and
        // joiner rows as the last call set them.
        if (schedule == null) {
            //时间
            scheduleTimeTextView.setText("活动时间:");

            //地址
            locationTextView.setText("活动地点");

            //描述信息
            describeTextView.setText("");

            //行动按钮
            joinTextView.setVisibility(GONE);
        } else {
            //时间
            long scheduleStartTimeStamp = DateUtil.stringToTimeStamp(schedule.getStartTime(), "yyyy-MM-dd HH:mm:ss");
            // The parsed timestamps are used only to compare calendar days; the displayed text
            // comes from the formatted strings.
            long scheduleEndTimeStamp = DateUtil.stringToTimeStamp(schedule.getEndTime(), "yyyy-MM-dd HH:mm:ss");
            String startTimeStr = DateUtil.getTimeStringByScheduleStringAndTimeFormat(schedule.getStartTime(), TIME_FORMAT);
            String endTimeStr = DateUtil.getTimeStringByScheduleStringAndTimeFormat(schedule.getEndTime(), TIME_FORMAT);

            String scheduleTime;
            Date startData = new Date(scheduleStartTimeStamp);
            Date endData = new Date(scheduleEndTimeStamp);
            // The Date getters give local year, month and day; a different day prints both full
            // times on two lines, and the same day prints the start followed by "-" and only the
            // end's HH:mm.
            if (startData.getYear() != endData.getYear() || startData.getMonth() != endData.getMonth() || startData.getDate() != endData.getDate()) {
                scheduleTime = startTimeStr + "\n" + endTimeStr;
            } else {
                String endTimeString = DateUtil.getTimeStringByScheduleStringAndTimeFormat(schedule.getEndTime(), "HH:mm");
                scheduleTime = startTimeStr + "-" + endTimeString;
            }
            scheduleTimeTextView.setText(scheduleTime);

            //描述信息
            describeTextView.setText(TextUtils.isEmpty(schedule.getDescription()) ? "" : schedule.getDescription());

            //地点
            if (TextUtils.isEmpty(schedule.getPoi())) {
                setLocationLayoutVisibility(GONE);
            } else {
                locationTextView.setText("活动地点: " + schedule.getPoi());
                locationTextView.setOnClickListener(openLocationActivityClickListener);
                setLocationLayoutVisibility(VISIBLE);
            }

            //参加按钮
            if (news != null) {
                // The shape is created on the first call with a schedule and keeps that colour on
                // later calls, even when a different news is passed.
                if (topicColorShape == null) {
                    topicColorShape = new GradientDrawable();
                    topicColorShape.setColor(news.getTopicColor());
                    topicColorShape.setCornerRadius(3 * Define.density + 0.5f);
                }
            } else {
                if (topicColorShape == null) {
                    topicColorShape = new GradientDrawable();
                    topicColorShape.setColor(Color.parseColor("#24c7fc"));
                    topicColorShape.setCornerRadius(3 * Define.density + 0.5f);
                }
            }
            // Set before the state branches below, which may replace it with the cancelled or
            // finished background.
            joinTextView.setBackgroundDrawable(topicColorShape);

            //参与人数
            memberTextView.setText("参与成员"+schedule.getJoinerCount()+"人");
            //头像列表
            if (schedule.getJoiners() != null && schedule.getJoiners().size() > 0) {
                setJoinerLayoutVisibility(VISIBLE);

                // Example at 1080px and density 3: avatar 117.3px, usable width 1080 - 36.5 =
                // 1043.5px, gap 30.5px, so 1043.5 / 147.8 truncates to 7 avatars at most.
                float imageSize = 0.1086f * UIHelper.getScreenWidthPix(context);
                float availableWidthPix = UIHelper.getScreenWidthPix(context) - (12 * Define.density + 0.5f);
                float imageSpace = 10 * Define.density + 0.5f;
                int imageMaxNumber = (int) (availableWidthPix / (imageSize + imageSpace));
                // Never more avatars than there are joiners.
                if (imageMaxNumber > schedule.getJoiners().size()) {
                    imageMaxNumber = schedule.getJoiners().size();
                }

                //set number of user icon
                if (imageMaxNumber > joinerLinearLayout.getChildCount()) {
                    int addImageCount = imageMaxNumber - joinerLinearLayout.getChildCount();
                    // One params object is shared by every avatar added in this pass, each with
                    // the same size and left gap.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) imageSize, (int) imageSize);
                    params.leftMargin = (int) imageSpace;

                    RoundedImageView schedulerAvatarImageView;
                    for (int i = 0; i < addImageCount; i++) {
                        schedulerAvatarImageView = new RoundedImageView(context);
                        schedulerAvatarImageView.setOval(true);
                        schedulerAvatarImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        joinerLinearLayout.addView(schedulerAvatarImageView, params);
                    }
                }

                //user avatar
                for (int i = 0; i < joinerLinearLayout.getChildCount(); i++) {
                    if (i < schedule.getJoiners().size()) {
                        // Joiners are cast to LZUser; each loaded avatar uses the same placeholder
                        // drawable for its loading, failure and empty states.
                        ImageLoader.getInstance().display(((LZUser) schedule.getJoiners().get(i)).getAvatarUrl(),
                                (RoundedImageView) joinerLinearLayout.getChildAt(i),
                                R.drawable.default_146px_dark, R.drawable.default_146px_dark, R.drawable.default_146px_dark);
                        joinerLinearLayout.getChildAt(i).setVisibility(VISIBLE);
                    } else {
                        joinerLinearLayout.getChildAt(i).setVisibility(GONE);
                    }
                }

                joinerLinearLayout.setOnClickListener(joinerListClickListener);
            } else {
                setJoinerLayoutVisibility(GONE);
            }

            //行动按钮
            joinTextView.setVisibility(VISIBLE);
            // A cancelled schedule disables the button's click and shows it in red on the
            // cancelled background.
            if (schedule.isCancelled()) {
                joinTextView.setOnClickListener(null);
                joinTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_activity_cancled));
                joinTextView.setTextColor(getResources().getColor(R.color.red));
                joinTextView.setText("活动已被发起人取消");
            } else {
                joinTextView.setTextColor(getResources().getColor(R.color.white));
                String tipString = DateUtil.getScheduleTipsByStartTimeAndEndTime(schedule);
                // A finished schedule reuses the cancelled background with grey text and no click
                // handler.
                if (StringUtil.noEmpty(tipString) && tipString.equals("活动结束")) {
                    joinTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_activity_cancled));
                    joinTextView.setTextColor(0xff858e99);
                    joinTextView.setText(tipString);
                    joinTextView.setOnClickListener(null);
                } else {
                    joinTextView.setVisibility(VISIBLE);
                    // The current user's id from settings, with -1 when none is stored.
                    long uid = AppSettings.getLong("uid", -1);
                    // Without a news author, the button's text and listener are left as they were
                    // before this call.
                    if (news != null && news.getUser() != null) {
                        if (uid == news.getUser().getId()) {
                            //是活动发起人
                            joinTextView.setText("取消活动");
                            // The organizer path passes 2, the joined path 1 and the not-joined
                            // path 0 as the operation argument of ScheduleClickListener.
                            joinTextView.setOnClickListener(new ScheduleClickListener(schedule, 2, context, scheduleOperationCallback, isFollowTopicListener));
                        } else {
                            if (schedule.isJoined()) {
                                //已经参加了活动
                                joinTextView.setText("取消参加");
                                joinTextView.setOnClickListener(new ScheduleClickListener(schedule, 1, context, scheduleOperationCallback, isFollowTopicListener));
                            } else {
                                //还没有参加
                                joinTextView.setText("我要参加");
                                joinTextView.setBackgroundDrawable(topicColorShape);
                                joinTextView.setOnClickListener(new ScheduleClickListener(schedule, 0, context, scheduleOperationCallback, isFollowTopicListener));
                            }
                        }
                    }
                }
            }
        }
    }

    private OnClickListener joinerListClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Visitors are sent to login and the click stops there.
            if (TopicAndNewsPrivacyUtil.loginIfVistor(context)) return;
            if (schedule == null || schedule.getJoiners() == null) {
                return;
            }
            // Opens the joiner list by schedule id, passing 6 as the list type argument.
            ActivityLauncher.startToListMyFollowActivityByScheduleId(context, schedule.getId(), 6);
        }
    };

    /**
     * Looks up the divider on each call and hides or shows it together with the location row.
     */
    private void setLocationLayoutVisibility(int visibilityCode) {
        View locationDivider = findViewById(R.id.v_location_divider);
        locationDivider.setVisibility(visibilityCode);
        locationLinearLayout.setVisibility(visibilityCode);
    }

    /**
     * The two joiner dividers always share the visibility of the avatar row.
     */
    private void setJoinerLayoutVisibility(int visibilityCode) {
        View joinerDividerTop = findViewById(R.id.v_joiner_top);
        View joinerDividerBottom = findViewById(R.id.v_joiner_bottom);
        joinerDividerTop.setVisibility(visibilityCode);
        joinerDividerBottom.setVisibility(visibilityCode);
        joinerLinearLayout.setVisibility(visibilityCode);
    }

    private OnClickListener openLocationActivityClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The map preview is built from the news, not the schedule, so nothing happens when no
            // news was given.
            if (news != null) {
                ToolUtil.previewLocationMap(context, news);
            }
        }
    };

    public IsFollowTopicListener getIsFollowTopicListener() {
        return isFollowTopicListener;
    }

    public void setIsFollowTopicListener(IsFollowTopicListener isFollowTopicListener) {
        this.isFollowTopicListener = isFollowTopicListener;
    }

}
