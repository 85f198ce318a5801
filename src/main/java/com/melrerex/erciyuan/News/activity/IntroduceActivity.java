/*
 * Shows an intro pager built from the layouts in layoutIds, with one indicator dot per page and an
 * enter button. Sizes and margins are scaled from the screen height. Pressing enter either starts
 * LycheeActivity, passing on the recommend-topic flag, or simply closes the screen when the intent
 * asked not to start it.
 */
package com.melrerex.erciyuan.News.activity;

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

import com.melrerex.base.activity.BaseActivity;
import com.melrerex.base.define.Define;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.erciyuan.R;

import java.util.ArrayList;
import java.util.List;

public class IntroduceActivity extends BaseActivity{

    private ViewPager viewPager;
    
    private TextView enterButton;
    private LinearLayout dotContainer;
    /**
     * Its length sets the number of pages and dots and whether the enter button shows at once; it
     * is filled in initViews.
     */
    private int layoutIds[] = new int[1];
    private IntroPagerAdapter pagerAdapter;
    
    private List<View> pageViews = new ArrayList<View>();
    
    /** 用户标志位是否要开启莱谱 */
    private boolean needStartLychee = true;
    
    /** 用户是否要打开欢迎页后的推荐话题 */
    private boolean needOpenRecommendTopic = false;
    
   
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//是否需要打开后面的activity
		if(getIntent().hasExtra("isNeedStartLycheeActivity")){
			// Read only when the extra is present, so needStartLychee otherwise keeps its default
			// of true.
			needStartLychee = (Boolean)getIntent().getSerializableExtra("isNeedStartLycheeActivity");
		}
		
		if(getIntent().hasExtra("isNeedOpenRecommendTopicActivity")){
			needOpenRecommendTopic = getIntent().getBooleanExtra("isNeedOpenRecommendTopicActivity", false);
		}
        
        setContentView(R.layout.introduce_view);
        init4();

	}
	
	private void init4(){
		initViews();
	}
	
	private void initViews(){
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		enterButton = (TextView) findViewById(R.id.tv_enter);
		dotContainer = (LinearLayout) findViewById(R.id.ll_dot);
		
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dotContainer.getLayoutParams();
		// Margins are 2.75% of the screen height: on a 1920-pixel screen, (int)(1920 * 0.0275) =
		// 52.
		layoutParams.topMargin = (int) (UIHelper.getScreenHeightPix(this) * 0.0275f);
		layoutParams.bottomMargin = (int) (UIHelper.getScreenHeightPix(this) * 0.0275f);
		dotContainer.setLayoutParams(layoutParams);
		LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) enterButton.getLayoutParams();
		// Height and bottom margin are 6.8% of the screen height: on a 1920-pixel screen,
		// (int)(1920 * 0.068) = 130.
		params.height = (int) (UIHelper.getScreenHeightPix(this) * 0.068f);
		params.bottomMargin = (int) (UIHelper.getScreenHeightPix(this) * 0.068f);
		enterButton.setLayoutParams(params);

		layoutIds[0] = R.layout.introduce_view_first;
		for (int i = 0; i < layoutIds.length; i++) {
			View view = LayoutInflater.from(this).inflate(layoutIds[i], null);
			pageViews.add(view);
			ImageView dot = new ImageView(this);
			// The first page's dot starts blue and the rest gray, matching the pager's initial
			// page.
			if (i == 0) {
				dot.setImageDrawable(getResources().getDrawable(
						R.drawable.blue_dot));
			} else {
				dot.setImageDrawable(getResources().getDrawable(
						R.drawable.gray_dot_shape));
			}
			// Each dot is 6 by 6 density units with 10 on each side, scaled by Define.DENSITY.
			android.widget.LinearLayout.LayoutParams dotLayoutParam = new android.widget.LinearLayout.LayoutParams(
					(int) (6 * Define.DENSITY),
					(int) (6 * Define.DENSITY));
			dotLayoutParam.leftMargin = (int) (10 * Define.DENSITY);
			dotLayoutParam.rightMargin = (int) (10 * Define.DENSITY);
			this.dotContainer.addView(dot, dotLayoutParam);
		}
		// With a single page no page change ever fires, so the enter button is shown here.
		if (layoutIds.length == 1) {
			enterButton.setVisibility(View.VISIBLE);
		} else {
			enterButton.setVisibility(View.GONE);
		}

		pagerAdapter = new IntroPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageSelected(int position) {
				Log.i("onPageSelected",String.valueOf(position));
				// All dots go gray first, then the selected page's dot turns blue.
				resetDots();
				((ImageView) dotContainer.getChildAt(position))
						.setImageDrawable(getResources().getDrawable(
								R.drawable.blue_dot));
				if (position == 0) {
					enterButton.setVisibility(View.VISIBLE);
				} else {
					enterButton.setVisibility(View.INVISIBLE);
				}
			}
		});
		enterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When false, the screen just closes without starting anything.
				if(needStartLychee){
					/** 跳转到 LycheeActivity */
					Intent intent = new Intent(IntroduceActivity.this, LycheeActivity.class);
					intent.putExtra("isNeedOpenRecommendTopicActivity", needOpenRecommendTopic);
					startActivity(intent);
				}
				finish();
			}
		});
		setStatusBarTintColor(getResources().getColor(R.color.ciyuan_blue));
	}
	
	private void resetDots() {
		for (int i = 0; i < this.dotContainer.getChildCount(); i++) {
			((ImageView) this.dotContainer.getChildAt(i)).setImageDrawable(getResources()
					.getDrawable(R.drawable.gray_dot_shape));
		}
	}
	
	
	private class IntroPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Pages come from the prebuilt pageViews list: instantiateItem adds the view at a
			// position and destroyItem removes it.
			return pageViews.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so an identity check is
			// enough.
			return view == object;
		}

	}
	@Override
	protected void reLoadAfterMemory() {
		
	}
	@Override
	protected void clearMemory() {
		
	}
}
