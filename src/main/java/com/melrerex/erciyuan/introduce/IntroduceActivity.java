/*
 * Shows intro pages in a ViewPager, with one indicator dot per page and an enter button that
 * closes the intro. initViews builds the pages and dots together from layoutIds. The page listener
 * keeps the highlighted dot and the button's visibility in step with the current page. Two intent
 * extras decide what happens on enter: whether LycheeActivity is started, and which recommend flag
 * is passed on to it.
 */
package com.melrerex.erciyuan.introduce;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.erciyuan.base.LycheeActivity;
import com.melrerex.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class IntroduceActivity extends BaseActivity {
	private ViewPager viewPager;
	private TextView enterButton;
	private IntroPagerAdapter pagerAdapter;
	/**
	 * One entry per page, and the page loop, the dot loop and the enter button's first visibility
	 * all follow its length.
	 */
	private int[] layoutIds = new int[1];
	private List<View> pageViews = new ArrayList<View>();
	private LinearLayout dotContainer;
	/**
	 * Defaults to starting LycheeActivity when the caller sets no extra.
	 */
	private boolean needStartLychee = true;
	private boolean needOpenRecommend = false;

	@Override
	protected void onCreate(Bundle savedInstanceStae) {
		super.onCreate(savedInstanceStae);
		// This extra is read as a Serializable and cast to Boolean, while the next one uses
		// getBooleanExtra, and each keeps its default when absent.
		if (getIntent().hasExtra("isNeedStartLycheeActivity")) {
			needStartLychee = (Boolean) getIntent().getSerializableExtra(
					"isNeedStartLycheeActivity");
		}
		
		if (getIntent().hasExtra("isNeedOpenRecommendTopicActivity")) {
			needOpenRecommend = getIntent().getBooleanExtra("isNeedOpenRecommendTopicActivity", false);
		}
		 
		setContentView(R.layout.introduce_view);
		
		init();
	}
	
	private void init() {
		initViews();
	}

	private void initViews(){
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		enterButton = (TextView) findViewById(R.id.tv_enter);
		dotContainer = (LinearLayout) findViewById(R.id.ll_dot);
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dotContainer.getLayoutParams();
		// Margins scale with screen height: a screen 1920 pixels tall gives 1920 × 0.0275 = 52.8,
		// truncated to 52 pixels.
		params.topMargin = (int) (UIHelper.getScreenHeightPix(this) * 0.0275f);
		params.bottomMargin = (int) (UIHelper.getScreenHeightPix(this) * 0.0275f);
		dotContainer.setLayoutParams(params);
		
		LinearLayout.LayoutParams enterButtonLayoutParams = (LinearLayout.LayoutParams) enterButton.getLayoutParams();
		// Height and bottom margin are each 6.8% of screen height, for example 130 pixels on a
		// screen 1920 pixels tall.
		enterButtonLayoutParams.height = (int) (UIHelper.getScreenHeightPix(this) * 0.068f);
		enterButtonLayoutParams.bottomMargin = (int) (UIHelper.getScreenHeightPix(this) * 0.068f);
		
		enterButton.setLayoutParams(enterButtonLayoutParams);
		
		layoutIds[0] = R.layout.introduce_view_first;

		for (int i = 0; i < layoutIds.length; i++) {
			// Each view is inflated once and kept in pageViews, and the adapter adds and removes
			// these same instances.
			View view = LayoutInflater.from(this).inflate(layoutIds[i], null);
			pageViews.add(view);
			ImageView dot = new ImageView(this);
			if (i == 0) {
				dot.setImageDrawable(getResources().getDrawable(R.drawable.blue_dot));
			} else {
				dot.setImageDrawable(getResources().getDrawable(
						R.drawable.gray_dot_shape));
			}
			// Dots are 6 units scaled by Define.density with 10 on each side, so at density 3 a
			// dot is 18 by 18 pixels with 30-pixel margins.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)(6 * Define.density), (int)(6 * Define.density));
			layoutParams.leftMargin = (int)(10 * Define.density);
			layoutParams.rightMargin = (int)(10 * Define.density);
			dotContainer.addView(dot, layoutParams);
		}
		// With a single page there is no page change to reveal the button, so it is shown from the
		// start.
		if (layoutIds.length == 1) {
			enterButton.setVisibility(View.VISIBLE);
		} else {
			enterButton.setVisibility(View.GONE);
		}

		pagerAdapter = new IntroPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				Log.i("onPageSelected", String.valueOf(position));
				// Every dot turns gray first and then the selected one turns blue. The position
				// can index dotContainer because each page added exactly one dot.
				updateDots();
				((ImageView) dotContainer.getChildAt(position))
						.setImageDrawable(getResources().getDrawable(R.drawable.blue_dot));
				if (position == 0) {
					enterButton.setVisibility(View.VISIBLE);
				} else {
					enterButton.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		enterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The recommend flag is passed on only when LycheeActivity is started, and the
				// intro finishes either way.
				if (needStartLychee) {
					Intent intent = new Intent(IntroduceActivity.this, LycheeActivity.class);
					intent.putExtra("isNeedOpenRecommendTopicActivity", needOpenRecommend);
					startActivity(intent);
				}
				finish();
			}
		});
		
		setThemeColor(this.getResources().getColor(R.color.ciyuan_blue));
	}

	// Resets every page indicator dot to the unselected state
	private void updateDots() {
		for (int i = 0; i < dotContainer.getChildCount(); i++) {
			((ImageView) dotContainer.getChildAt(i)).setImageDrawable(getResources().getDrawable(
					R.drawable.gray_dot_shape));
		}
	}

	/** Tells the intro page's owner that its enter button was tapped. */
	public interface EnterCallback {
		public void onEnter();
	}

	/**
	 * Serves the cached pageViews, and instantiateItem returns the view itself as the page key,
	 * which is why isViewFromObject can compare by identity.
	 */
	private class IntroPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Removes the view from the pager but keeps it in pageViews for reuse.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}

	}

	@Override
	protected void reLoadAfterMemory() {
		
	}

	@Override
	protected void clearMemory() {
		
	}
}
