/*
 * Fills one compact list row for a news item that carries a schedule: month as a Chinese numeral,
 * day, name, a status pill, place with joiner count, and a picture. At construction the status
 * pill gets a rounded grey background, the picture is made square, and the whole row gets a click
 * listener. bindNews reads everything from news.getSchedule(), so both the news and its schedule
 * must be non-null. Tapping the row logs an analytics event and opens the news detail, but only
 * when the news has a user. bindNews must run before any click, because onItemClick dereferences
 * the stored news.
 */
package com.melrerex.news;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.api.navigation.GroupChatApi;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZNews;
import com.melrerex.model.LZSchedule;
import com.melrerex.util.DateUtil;
import com.melrerex.util.NumberConvertUtil;
import com.umeng.analytics.MobclickAgent;

public class ScheduleListItemView extends LinearLayout {

	private TextView monthView;
	private TextView dayView;
	private TextView nameView;
	private TextView stateView;
	private TextView addressMemberView;
	private ImageView pictureView;

	private GradientDrawable backgroundDrawable;

	private LZNews news;

	private Context context;

	public ScheduleListItemView(Context context) {
		this(context, null);
	}

	public ScheduleListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		addView(LayoutInflater.from(context).inflate(
				R.layout.schedule_list_item_view, null), new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		init();
	}

	private void init() {
		findViews();
	}

	@SuppressWarnings("deprecation")
	private void findViews() {
		// The pill shape has a 20 dp corner radius and is filled with the grey divider color.
		backgroundDrawable = new GradientDrawable();
		backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
		backgroundDrawable.setCornerRadius(20.0f * Define.density);
		backgroundDrawable.setColor(getResources().getColor(
				R.color.gray_divider));

		monthView = (TextView) findViewById(R.id.tv_month);
		dayView = (TextView) findViewById(R.id.tv_day);
		nameView = (TextView) findViewById(R.id.tv_schedule_name);
		stateView = (TextView) findViewById(R.id.tv_schedule_state);
		addressMemberView = (TextView) findViewById(R.id.tv_address_memeber_count);
		pictureView = (ImageView) findViewById(R.id.iv_picture);

		stateView.setBackgroundDrawable(backgroundDrawable);

		// The picture is a square whose side is 6.9% of screen height; for example, 1920 px gives
		// 132 px.
		int width = (int) (0.069f * Define.screenHeight);
		LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) pictureView
				.getLayoutParams();
		params.width = width;
		params.height = width;
		pictureView.setLayoutParams(params);

		setOnClickListener(itemClickListener);
	}

	public void bindNews(LZNews news, int color) {
		this.news = news;

		LZSchedule schedule = news.getSchedule();
		String mm = DateUtil.getTimeStringByScheduleStringAndTimeFormat(news.getSchedule()
				.getStartTime(), "MM");
		String dd = DateUtil.getTimeStringByScheduleStringAndTimeFormat(
				news.getSchedule().getStartTime(), "dd");
		String month = "";
		// The two-digit month is parsed to an int and converted to a Chinese numeral. If the
		// string is null or not numeric, month stays empty and only the month suffix is shown.
		try
		{
			month =  NumberConvertUtil.getChineseDigit(Integer
					.valueOf(mm));
		}
		catch(Exception e)
		{
			month = "";
		}
		
		this.monthView.setText(month + "月");
		monthView.setTextColor(color);
		dayView.setText(dd);
		nameView.setText(schedule.getName() == null ? "" : schedule.getName());
		// A cancelled schedule shows the cancel label no matter what the time tip is.
		if (schedule.isCancelled()) {
			stateView.setText(" 活动取消");
			stateView.setVisibility(View.VISIBLE);
		} else {
			String tips = DateUtil.getScheduleTipsByStartTimeAndEndTime(schedule);
			if (TextUtils.isEmpty(tips)) {
				stateView.setText("");
				stateView.setVisibility(View.GONE);
			} else if (tips.equals("活动结束")) {
				stateView.setText(tips);
				stateView.setVisibility(View.VISIBLE);
			} else if (tips.equals("活动进行中")) {
				stateView.setText(tips);
				stateView.setVisibility(View.GONE);
			} else{
				stateView.setText(tips);
				stateView.setVisibility(View.VISIBLE);
			}
		}

		// With a null poi the text begins with " | ".
		String place = schedule.getPoi() == null ? "" : schedule.getPoi();
		String count = String.valueOf(schedule.getJoinerCount());
		addressMemberView.setText(place + " | " + count + "位参加");

		// The load is requested even for an empty URL; the visibility check after it decides
		// whether the picture is seen.
		ImageCacheManager.getInstance().displayImage(news.getImageUrl(), pictureView,
				R.drawable.all_picture_loading_origial,
				R.drawable.all_picture_loading_origial,
				R.drawable.all_picture_loading_origial);
		if (TextUtils.isEmpty(news.getImageUrl())) {
			// INVISIBLE keeps the picture's square in the layout, unlike GONE.
			pictureView.setVisibility(View.INVISIBLE);
		} else {
			pictureView.setVisibility(View.VISIBLE);
		}
	}

	private OnClickListener itemClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			onItemClick();
		}
	};

	/**
	 * Does nothing for news without a user.
	 */
	final void onItemClick() {
		if (news.getUser() != null) {
			MobclickAgent.onEvent(context, "readpost");
			GroupChatApi.startNewsDetailActivity(context, news.getId(),  false);
		}
	}

}
