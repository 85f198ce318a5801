/*
 * Runs the guide screen: three inflated pages in a ViewPager with one dot per page, advanced by a
 * Timer, plus buttons that open login or registration. imageSelectIndex is shared by the timer
 * task, the page listener and the handler. The timer thread updates it and asks the main-thread
 * handler to turn to that page. Turning the page fires onPageSelected, which repaints the dots.
 * onDestroy cancels the timer.
 */
package com.melrerex.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 指引界面
 */
public class GuideLoginActivity extends BaseActivity {

	private TextView loginTextView;
	private TextView registerTextView;
	private LinearLayout dotLinearLayout;
	private ViewPager viewPager;

	private GuideAdapter guideAdapter;
	/**
	 * Its length, 3, sets both the number of pages and the number of dots.
	 */
	private int[] layoutRes = new int[3];
	/**
	 * Filled once in initViews; the adapter hands out these same View objects and never inflates
	 * new ones.
	 */
	private List<View> views = new ArrayList<View>();
	private int imageSelectIndex = 0;
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_login_view);
		init();
	}

	private void init() {
		initViews();
		playImage();
	}

	private void initViews() {
		registerTextView = (TextView) findViewById(R.id.tv_register);
		loginTextView = (TextView) findViewById(R.id.tv_login);
		dotLinearLayout = (LinearLayout) findViewById(R.id.ll_dot);
		viewPager = (ViewPager) findViewById(R.id.viewPager);

		layoutRes[0] = R.layout.guide_view_first;
		layoutRes[1] = R.layout.guide_view_second;
		layoutRes[2] = R.layout.guide_view_third;

		// Page i and dot i are added in the same pass, so the dot at child index i belongs to page
		// i; dot 0 starts white to match the first page.
		for (int i = 0; i < layoutRes.length; i++) {

			View view = LayoutInflater.from(this).inflate(layoutRes[i], null);
			views.add(view);

			ImageView dotImageView = new ImageView(this);
			if (i == 0) {
				dotImageView.setImageDrawable(getResources().getDrawable(
						R.drawable.white_dot));
			} else {
				dotImageView.setImageDrawable(getResources().getDrawable(
						R.drawable.alpha_white_dot));
			}

			// Dots are 6 dp square through Define.DENSITY, while the 7 px side margins are not
			// scaled by density.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (6 * Define.DENSITY),
					(int) (6 * Define.DENSITY));
			layoutParams.leftMargin = 7;
			layoutParams.rightMargin = 7;
			dotLinearLayout.addView(dotImageView, layoutParams);
		}

		guideAdapter = new GuideAdapter();
		viewPager.setAdapter(guideAdapter);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				Log.i("onPageSelected", String.valueOf(position));
				imageSelectIndex = position;
				// All dots are dimmed first and then the selected one is lit, so exactly one dot
				// is white after each change.
				setAllDotImageViewToAlphaWhite();
				((ImageView) dotLinearLayout.getChildAt(position))
						.setImageDrawable(getResources().getDrawable(
								R.drawable.white_dot));
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		loginTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The activity is handed to ErCiYuanApp before LoginActivity starts; this screen
				// is not finished here and stays below it.
				ErCiYuanApp.getInstance().addSelectLoginWayActivity(
						GuideLoginActivity.this);
				Intent loginIntent = new Intent(GuideLoginActivity.this,
						LoginActivity.class);
				startActivity(loginIntent);
			}
		});

		registerTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent registerIntent = new Intent(GuideLoginActivity.this,
						RegisterStepOneActivity.class);
				startActivity(registerIntent);
			}
		});
	}

	/**
	 * 播放画面
	 */
	private void playImage() {
		// The task runs on the timer thread, so it only advances the index and leaves the page
		// change to handler. First step after 3 s, then every 3 s; with 3 pages the index goes 0,
		// 1, 2, 0. A swipe moves the index to the page it shows.
		timer = new Timer();
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				imageSelectIndex = (imageSelectIndex + 1) % views.size();
				handler.sendEmptyMessage(0);
			}
		};
		timer.schedule(task, 3000, 3000);
	}

	/**
	 * Nulling the timer makes a second call do nothing.
	 */
	public void cancleTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private class GuideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are identified by the View itself, which instantiateItem returns as the key.
			return view == object;
		}

		/**
		 * Removing the view here lets instantiateItem add the same view back later, since a view
		 * that still has a parent cannot be added again.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}
	}

	private void setAllDotImageViewToAlphaWhite() {
		for (int i = 0; i < dotLinearLayout.getChildCount(); i++) {
			((ImageView) dotLinearLayout.getChildAt(i))
					.setImageDrawable(getResources().getDrawable(
							R.drawable.alpha_white_dot));
		}
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch the
	 * ViewPager; the message content is ignored and only the current index is read.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			viewPager.setCurrentItem(imageSelectIndex);
		}
	};

	@Override
	protected void onDestroy() {
		// The timer is stopped before teardown so no further tasks post page turns.
		cancleTimer();
		super.onDestroy();
	}
}
