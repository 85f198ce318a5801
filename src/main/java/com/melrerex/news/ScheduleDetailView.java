/*
 * Renders the detail block of one schedule: its time range, place, description, joiner avatars and
 * an action button. The constructor inflates the layout and caches its child views. bindSchedule
 * fills those views and can run again on the same instance: it reuses the avatar image views and
 * the button background made by earlier binds. The joiner and location click listeners act on the
 * schedule and news stored by the most recent bind. setTopicCallback only reaches the button
 * listeners if it is called before bindSchedule, because each listener receives the field's value
 * when it is created.
 */
package com.melrerex.news;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.api.navigation.GroupChatApi;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZNews;
import com.melrerex.model.LZSchedule;
import com.melrerex.base.view.IsFollowTopicListener;
import com.melrerex.util.DateUtil;
import com.melrerex.util.TopicAndNewsPrivacyUtil;
import com.melrerex.view.RoundedImageView;
import com.melrerex.view.ScheduleClickListener;

import java.util.Date;

public class ScheduleDetailView extends LinearLayout {

	Context context;
	/**
	 * Set on every bind, including null, and read later by the two click listeners below.
	 */
	LZSchedule schedule;
	LZNews news;

	private TextView startTimeView;
	private TextView locationView;
	private TextView describeView;
	private TextView joinButton;
	private TextView memberCountView;

	private LinearLayout joinerLayout;

	private LinearLayout locationLayout;


	/**
	 * Created on the first bind that has a schedule and kept afterwards. A bind with news recolors
	 * it each time, but a bind without news only colors it when it is first created.
	 */
	private GradientDrawable backgroundDrawable;

	/**
	 * Handed to each ScheduleClickListener at bind time, so it stays null there unless
	 * setTopicCallback ran first.
	 */
	private IsFollowTopicListener topicCallback;

	public ScheduleDetailView(Context context) {
		super(context);
		this.context = context;
		// With a null parent the root's own layout params are dropped, so match-parent width and
		// wrap-content height are given explicitly here.
		addView(LayoutInflater.from(context).inflate(
				R.layout.schedule_detail_view, null), new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		init();
	}

	@SuppressWarnings("deprecation")
	private void init() {
		findViews();
	}

	private void findViews() {
		startTimeView = (TextView) findViewById(R.id.tv_start_time);
		locationView = (TextView) findViewById(R.id.tv_location);
		describeView = (TextView) findViewById(R.id.tv_describe);
		joinButton = (TextView) findViewById(R.id.tv_join);
		memberCountView = (TextView) findViewById(R.id.tv_member);

		joinerLayout = (LinearLayout) findViewById(R.id.ll_joiner);
		locationLayout = (LinearLayout) findViewById(R.id.ll_location);

	}

	public void bindSchedule(LZSchedule schedule, LZNews news,
			ScheduleClickListener.ScheduleOperationCallback callback) {
		this.schedule = schedule;
		this.news = news;
		// With a null schedule only these four views are reset; the location and joiner sections
		// keep whatever visibility an earlier bind gave them.
		if (schedule == null) {
			startTimeView.setText("活动时间:");
			locationView.setText("活动地点");
			describeView.setText("");
			joinButton.setVisibility(View.GONE);
		} else {
			String sStartTime = schedule.getStartTime();
			String sEndTime = schedule.getEndTime();
			// Both stamps are parsed with the same pattern and used only to compare calendar days
			// in the check below.
			long startTime = DateUtil
					.stringToTimeStamp(sStartTime, "yyyy-MM-dd HH:mm:ss");
			long endTime = DateUtil.stringToTimeStamp(sEndTime,
					"yyyy-MM-dd HH:mm:ss");

			String start = DateUtil.getTimeStringByScheduleStringAndTimeFormat(
					sStartTime, "yyyy年MM月dd日 HH:mm");
			String end = DateUtil.getTimeStringByScheduleStringAndTimeFormat(
					sEndTime, "yyyy年MM月dd日 HH:mm");
			String sTime;

			Date date = new Date(startTime);
			Date due_date = new Date(endTime);
			// same day: show only the end time after the dash
			if (date.getYear() == due_date.getYear()
					&& date.getMonth() == due_date.getMonth()
					&& date.getDate() == due_date.getDate()) {
				// For example, 09:00 to 17:30 on one day gives the start's full date and time
				// followed by "-17:30".
				sTime = start
						+ "-"
						+ DateUtil.getTimeStringByScheduleStringAndTimeFormat(
								sEndTime, "HH:mm");
			} else {
				// Different days: the full start and the full end appear on separate lines.
				sTime = start + "\n" + end;
			}
			startTimeView.setText(sTime);
			describeView.setText(TextUtils.isEmpty(schedule.getDescription()) ? ""
					: schedule.getDescription());
			if (TextUtils.isEmpty(schedule.getPoi())) {
				setLocationLayoutVisibility(View.GONE);
			} else {
				locationView.setText("活动地点: " + schedule.getPoi());
				locationView.setOnClickListener(locationClickListener);
				setLocationLayoutVisibility(View.VISIBLE);
			}
			if (news != null) {
				if (backgroundDrawable == null) {
					backgroundDrawable = new GradientDrawable();
					// Radius is 3 dp scaled by screen density, plus half a pixel.
					backgroundDrawable.setCornerRadius(3.0f * Define.density + 0.5f);
				}
				backgroundDrawable.setColor(news.getTopicColor());
			} else {
				if (backgroundDrawable == null) {
					backgroundDrawable = new GradientDrawable();
					backgroundDrawable.setColor(Color.parseColor("#45c3f5"));
					backgroundDrawable.setCornerRadius(3.0f * Define.density + 0.5f);
				}
			}
			joinButton.setBackgroundDrawable(backgroundDrawable);
			memberCountView.setText("参与成员" + schedule.getJoinerCount() + "人");

			if (schedule.getJoiners() != null
					&& schedule.getJoiners().size() > 0) {
				setJoinerLayoutVisibility(View.VISIBLE);
				// Avatar side is 10.86% of screen width, with a 10 dp gap. On a 1080 px screen at
				// density 3 this gives 117.3 px icons and 30.5 px gaps, so (1080 - 36.5) / 147.8
				// fits 7 avatars.
				float iconWidth = (float) 0.1086 * Define.screenWidth;
				float horizontalSpan = 10.0f * Define.density + 0.5f;
				// number of avatars that fit in one row
				int count = (int) ((Define.screenWidth - (12.0f * Define.density + 0.5f)) / (iconWidth + horizontalSpan));
				if (count > schedule.getJoiners().size()) {
					count = schedule.getJoiners().size();
				}
				// Only the missing image views are added and none are removed, so children created
				// by a larger earlier bind stay in place and are hidden by the loop below.
				int addCount = count - joinerLayout.getChildCount();
				if (addCount > 0) {
					// A single LayoutParams instance is shared by every avatar added in this pass.
					LayoutParams params = new LayoutParams((int) iconWidth,
							(int) iconWidth);
					params.leftMargin = (int) horizontalSpan;
					for (int i = 0; i < addCount; i++) {
						RoundedImageView imageView = new RoundedImageView(
								context);
						imageView.setOval(true);
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						joinerLayout.addView(imageView, params);
					}
				}
				// Walks every child rather than count, so a child beyond the joiner list is hidden
				// instead of keeping an old avatar.
				for (int i = 0; i < joinerLayout.getChildCount(); i++) {
					if (i < schedule.getJoiners().size()) {
						ImageCacheManager.getInstance().displayImage(
								schedule.getJoiners().get(i).getAvatarUrl(),
								(RoundedImageView) joinerLayout.getChildAt(i),
								R.drawable.default_146px_dark,
								R.drawable.default_146px_dark,
								R.drawable.default_146px_dark);
						joinerLayout.getChildAt(i).setVisibility(View.VISIBLE);
					} else {
						joinerLayout.getChildAt(i).setVisibility(View.GONE);
					}
				}
				joinerLayout.setOnClickListener(joinerClickListener);
			} else {
				setJoinerLayoutVisibility(View.GONE);
			}

			joinButton.setVisibility(View.VISIBLE);
			// Drops the listener from the previous bind, so the cancelled and ended states are not
			// clickable.
			joinButton.setOnClickListener(null);
			// Cancellation takes precedence over any time-based tip.
			if (schedule.isCancelled()) {
				joinButton.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_activity_cancled));
				joinButton.setTextColor(getResources().getColor(R.color.red));
				joinButton.setText("活动已被发起人取消");
			} else {
				joinButton.setTextColor(getResources().getColor(R.color.white));
				String tips = DateUtil.getScheduleTipsByStartTimeAndEndTime(schedule);
				// Only the ended tip keeps the button visible, greyed out. Any other non-empty tip
				// hides the button.
				if (!TextUtils.isEmpty(tips)) {
					if (tips.equals("活动结束")) {
						joinButton
								.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_activity_cancled));
						joinButton.setTextColor(0xff858e99);
						joinButton.setText(tips);
					} else {
						joinButton.setVisibility(View.GONE);
					}
				} else {
					joinButton.setVisibility(View.VISIBLE);
					// Reads the stored uid, or -1 if none is stored.
					long uid = AppSettings.getLong("uid", -1L);
					if (news != null && news.getUser() != null) {
						if (uid == news.getUser().getId()) {
							joinButton.setText("取消活动");
							// The mode passed to ScheduleClickListener depends on the branch: 2
							// when the stored uid equals the news author's id, 1 when the user has
							// already joined, and 0 otherwise.
							joinButton.setOnClickListener(new ScheduleClickListener(
									schedule, 2, context, callback, topicCallback));
						} else {
							if (schedule.isJoined()) {
								joinButton.setText("取消参加");
								joinButton
										.setOnClickListener(new ScheduleClickListener(
												schedule, 1, context, callback, topicCallback));
							} else {
								joinButton.setText("我要参加");
								joinButton.setBackgroundDrawable(backgroundDrawable);
								joinButton
										.setOnClickListener(new ScheduleClickListener(
												schedule, 0, context, callback, topicCallback));
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Affects only listeners created by later calls to bindSchedule.
	 */
	public void setTopicCallback(IsFollowTopicListener topicCallback) {
		this.topicCallback = topicCallback;
	}

	/**
	 * The divider is shown and hidden together with the location row.
	 */
	private void setLocationLayoutVisibility(int visibility) {
		findViewById(R.id.v_location_divider).setVisibility(visibility);
		locationLayout.setVisibility(visibility);
	}

	private void setJoinerLayoutVisibility(int visibility) {
		findViewById(R.id.v_joiner_top).setVisibility(visibility);
		findViewById(R.id.v_joiner_bottom).setVisibility(visibility);
		joinerLayout.setVisibility(visibility);
	}

	private OnClickListener joinerClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The user list opens only when loginIfVistor returns false.
			if (!TopicAndNewsPrivacyUtil.loginIfVistor(context)) {
				if (schedule != null && schedule.getJoiners() != null) {
					GroupChatApi.startUserListActivity(context, schedule.getId(), 6);
				}
			}
		}
	};

	private OnClickListener locationClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Depends on the bound news rather than the schedule, so a bind without news makes the
			// location row do nothing.
			if (news != null) {
				GroupChatApi.startScheduleLocationActivity(context, news);
			}
		}
	};

}
