/*
 * Renders one schedule news item as a list row: the start month as a Chinese numeral plus 月, the
 * day, name, a status tag, place with joiner count, and a thumbnail. The constructor inflates the
 * layout, finds the child views and attaches the click listener. setNews fills the row and stores
 * the news that the click handler later reads to open the detail screen, so it must be called
 * before the row is tapped.
 */
package com.melrerex.base.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.model.LZNews;
import com.melrerex.model.LZSchedule;
import com.melrerex.base.define.Define;
import com.melrerex.base.image.ImageCacheManager;
import com.melrerex.base.utils.DateUtil;
import com.melrerex.base.utils.NumberConvertUtil;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.erciyuan.R;
import com.umeng.analytics.MobclickAgent;

public class ScheduleListItemView extends LinearLayout
{
	private TextView monthTextView;
	private TextView dayTextView;
	private TextView scheduleNameTextView;
	private TextView scheduleStateTextView;
	private TextView addressMemeberCountTextView;
	private ImageView pictureImageView;
	private Context context;
	private GradientDrawable stateShape;
	/**
	 * Set by setNews and read by goToDetailActivity; null until setNews has run.
	 */
	private LZNews news;

	public ScheduleListItemView(Context context)
	{
		this(context, null);
	}

	public ScheduleListItemView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		// The layout is inflated without a parent, so the row's own params here make it fill the
		// width and wrap its height.
		addView(LayoutInflater.from(context).inflate(R.layout.schedule_list_item_view, null),
				new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		init();
	}

	private void init()
	{
		initViews();
	}

	private void initViews()
	{
		stateShape = new GradientDrawable();
		stateShape.setShape(GradientDrawable.RECTANGLE); // 设置矩形
		// A 20 dp radius, scaled to pixels by Define.DENSITY.
		stateShape.setCornerRadius(20 * Define.DENSITY);
		stateShape.setColor(getResources().getColor(R.color.gray_divider));
		monthTextView = (TextView) findViewById(R.id.tv_month);
		dayTextView = (TextView) findViewById(R.id.tv_day);
		scheduleNameTextView = (TextView) findViewById(R.id.tv_schedule_name);
		scheduleStateTextView = (TextView) findViewById(R.id.tv_schedule_state);
		addressMemeberCountTextView = (TextView) findViewById(R.id.tv_address_memeber_count);
		pictureImageView = (ImageView) findViewById(R.id.iv_picture);

		scheduleStateTextView.setBackgroundDrawable(stateShape);
		// The thumbnail is square with a side of 6.9% of screen height; a 1920-pixel-high screen
		// gives (int)(1920 × 0.069) = 132 pixels.
		int pictureSize = (int) (UIHelper.getScreenHeightPix(getContext()) * 0.069f);
		// The cast requires the image's parent in the inflated layout to be a LinearLayout.
		LinearLayout.LayoutParams params = (LayoutParams) pictureImageView.getLayoutParams();
		params.width = pictureSize;
		params.height = pictureSize;
		pictureImageView.setLayoutParams(params);
		setOnClickListener(goToDetailClickListener);
	}

	public void setNews(LZNews news, int monthColor)
	{
		this.news = news;
		LZSchedule schedule = news.getSchedule();
		String month = DateUtil.getTimeStringByScheduleStringAndTimeFormat(news.getSchedule().getStartTime(), "MM");
		String day = DateUtil.getTimeStringByScheduleStringAndTimeFormat(news.getSchedule().getStartTime(), "dd");

		String number = "";
		// A month such as "03" parses to 3 before conversion; if parsing or conversion throws, the
		// exception is swallowed and the label is just 月.
		try
		{
			number = NumberConvertUtil.getChineseDigit(Integer.valueOf(month));
		} catch (Exception e)
		{

		}
		monthTextView.setText(number + "月");
		monthTextView.setTextColor(monthColor);
		dayTextView.setText(day);
		scheduleNameTextView.setText(schedule.getName() == null ? "" : schedule.getName());

		// Cancellation overrides any time-based tip.
		if (schedule.isCancelled())
		{
			scheduleStateTextView.setText(" 活动取消");
			scheduleStateTextView.setVisibility(View.VISIBLE);
		} else
		{
			String state = DateUtil.getScheduleTipsByStartTimeAndEndTime(schedule);
			if (TextUtils.isEmpty(state))
			{
				scheduleStateTextView.setText("");
				scheduleStateTextView.setVisibility(View.GONE);
			} else
			{
				if (state.equals("活动结束"))
				{
					scheduleStateTextView.setText(state);
					scheduleStateTextView.setVisibility(View.VISIBLE);
				} else if (state.equals("活动进行中"))
				{
					// The in-progress tip keeps its text but the tag stays hidden; any other
					// non-empty tip is shown.
					scheduleStateTextView.setText(state);
					scheduleStateTextView.setVisibility(View.GONE);
				} else
				{
					scheduleStateTextView.setText(state);
					scheduleStateTextView.setVisibility(View.VISIBLE);
				}
			}
		}

		String address = schedule.getPoi() == null ? "" : schedule.getPoi();
		// With poi "Hall A" and 12 joiners the line reads "Hall A | 12位参加"; a null poi gives " |
		// 12位参加".
		String member = String.valueOf(schedule.getJoinerCount());
		addressMemeberCountTextView.setText(address + " | " + member + "位参加");
		ImageCacheManager.getInstance().getImage(news.getImageUrl(), pictureImageView, R.drawable.all_picture_loading_origial, R.drawable.all_picture_loading_origial, R.drawable.all_picture_loading_origial);
		if (TextUtils.isEmpty(news.getImageUrl()))
		{
			// INVISIBLE rather than GONE keeps the thumbnail's space, so row text stays aligned.
			pictureImageView.setVisibility(View.INVISIBLE);
		} else
		{
			pictureImageView.setVisibility(View.VISIBLE);
		}
	}

	private View.OnClickListener goToDetailClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			goToDetailActivity();
		}
	};

	private void goToDetailActivity()
	{
		// News without a user ignores taps and logs no event.
		if (news.getUser() == null)
			return;
		MobclickAgent.onEvent(context, "readpost");
		ActivityLauncher.startToNewsDetailActivity(context, news.getId(), false);
	}

}
