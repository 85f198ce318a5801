/*
 * Shows a swipeable banner of promotion images with one indicator dot per promotion, and opens a
 * screen when a banner is tapped. The constructor inflates the layout and builds the pager. The
 * adapter builds every page and every dot up front. When there is more than one promotion, a
 * background Timer moves the index forward every five seconds and posts to a Handler, which
 * changes the page on the thread that built the view. Swipes and timer ticks share
 * imageSelectIndex. The timer keeps running until cancleTimer is called.
 */
package com.melrerex.topic;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;
import com.melrerex.topic.webview.CustomWebviewActivity;
import com.melrerex.model.LZPromotion;
import com.melrerex.model.LZTopic;
import com.melrerex.news.NewsDetailActivity;
import com.melrerex.news.TakePhotoActivity;
import com.melrerex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CiyuanPromotionView extends LinearLayout{

	private LinearLayout viewPagerLinearLayout;
	private RelativeLayout wholeRelativeLayout;
	private LinearLayout dotLinearLayout;
	private ViewPager viewPager;
	
	private List<LZPromotion> promotions = new ArrayList<LZPromotion>();
	private PromotionAdapter promotionAdapter;
	private Context context;
	
	private Timer timer;
	/**
	 * Index of the page now shown. The page listener sets it on every selection and the timer task
	 * moves it forward, so auto-advance carries on from wherever the user last swiped.
	 */
	private int imageSelectIndex =0;
	
		/**
		 * This Handler is bound to the thread that constructs the view. Because of that,
		 * setCurrentItem runs there even though the timer task fires on the Timer's own thread.
		 */
		private Handler handler = new Handler()
		{
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				viewPager.setCurrentItem(imageSelectIndex);
				
			}
		};
	
	
	public CiyuanPromotionView(Context context,List<LZPromotion> list){
		super(context);
		
		promotions = list;
		this.context = context;
		
		View thisview =  LayoutInflater.from(context).inflate(R.layout.promotion_view, null);
		// The layout is inflated with a null root, so its XML layout params are not applied;
		// explicit match-parent params are given here instead.
		addView(thisview,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		init();
	}
	
	private void init()
	{
		initViews();
		
		// With zero or one promotion no timer is created, so the banner stays still and
		// cancleTimer finds nothing to cancel.
		if(promotions.size()>1)
		{
			playImage();
		}
	}
	
	private void initViews()
	{
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPagerLinearLayout = (LinearLayout) findViewById(R.id.ll_viewPager);
		wholeRelativeLayout = (RelativeLayout) findViewById(R.id.rl_whole);
		
		dotLinearLayout =(LinearLayout) findViewById(R.id.ll_dot);
		// Keeps the dots in step with the pages. Child index i of dotLinearLayout is the dot for
		// page i, because the adapter adds one dot per promotion in list order.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				Log.i("onPageSelected", String.valueOf(position));
				imageSelectIndex = position;
				setAllDotImageViewToWhite();
				((ImageView)dotLinearLayout.getChildAt(position)).setImageDrawable(getResources().getDrawable(
						R.drawable.blue_dot));
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// The adapter constructor adds the dot views, so dotLinearLayout must already be looked up
		// before this line.
		promotionAdapter = new PromotionAdapter();
		viewPager.setAdapter(promotionAdapter);
	}
	
	private void playImage()
	{
		 timer = new Timer();  
	     TimerTask task = new TimerTask() {  
	            @Override  
	            public void run() 
	            {
	            	// This wraps around at the end of the list. With 3 promotions, index 2 becomes
	            	// (2+1)%3 = 0, the first page.
	            	imageSelectIndex = (imageSelectIndex+1)%promotions.size();
	                handler.sendEmptyMessage(0);
	            }  
	        };  
	        
	     // The first advance comes 5000 ms after scheduling, and later ones follow every 5000 ms.
	     timer.schedule(task, 5000, 5000);
	}
	
	/**
	 * Setting timer to null makes later calls do nothing. No public method starts the timer again
	 * after this.
	 */
	public void cancleTimer()
	{
		if(timer!=null)
		{
			timer.cancel();
			timer = null;
		}
	}
	
	private class PromotionAdapter extends PagerAdapter{
		
		/**
		 * Each promotion gets exactly one page view, built once. instantiateItem and destroyItem
		 * add and remove these same instances rather than making new ones.
		 */
		private List<PromotionItemView> views = new ArrayList<CiyuanPromotionView.PromotionItemView>();
		public PromotionAdapter() {
			for(int i =0;i<promotions.size();i++)
			{
				PromotionItemView promotionItemView = new PromotionItemView(context);
				promotionItemView.setItemPromotion(promotions.get(i));
				views.add(promotionItemView);
				
				ImageView dotImageView = new ImageView(context);
				if(i==0)
				{
					dotImageView.setImageDrawable(getResources().getDrawable(R.drawable.blue_dot));
				}
				else {
					dotImageView.setImageDrawable(getResources().getDrawable(R.drawable.white_dot));
				}
				// Each dot is a 6 dp square; at density 2.0 that is 12 px. The 7 px margins are
				// raw pixels and are not scaled by density.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (6 * Define.DENSITY), (int) (6 * Define.DENSITY));
				layoutParams.leftMargin = 7;
				layoutParams.rightMargin = 7;
				dotLinearLayout.addView(dotImageView,layoutParams);
			}
		}

		@Override
		public int getCount() {
			return promotions.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so checking identity is
			// enough here.
			return view == object;
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
		    ((ViewPager)container).removeView(views.get(position));
		}
		
		@Override
		public Object instantiateItem(View container, int position) {
		    Log.i("instantiateItem", "instantiateItem---size:" + String.valueOf(views.size()) + "---position" + String.valueOf(position));
			((ViewPager)container).addView(views.get(position));
		    return views.get(position);
		}

	}
	
	private class PromotionItemView extends ImageView
	{
		private LZPromotion promotion;
		public PromotionItemView(Context context) {
			super(context);
		}
		
		public void setItemPromotion(LZPromotion promotion)
		{
			this.promotion = promotion;
			
			// The height is scaled to the screen width while keeping the image's aspect ratio. For
			// example, a 640x320 image on a 1080 px wide screen gives 320/640*1080 = 540 px. Every
			// item sets the shared container heights, so the last promotion in the list decides
			// the final height.
			float pictureWidth = Float.valueOf(promotion.getImageWidth());
			float pictureHeight = Float.valueOf(promotion.getImageHeight());
			float imageviewWidth = Define.widthPx;
			float imageviewHeight = pictureHeight/pictureWidth * imageviewWidth;
			
			viewPagerLinearLayout.getLayoutParams().height = (int) imageviewHeight;
			wholeRelativeLayout.getLayoutParams().height = (int) imageviewHeight;
			
			// postal_bg shows until the image cache delivers. All three drawable arguments passed
			// to the cache are the same resource.
			setImageResource(R.drawable.postal_bg);
			setScaleType(ScaleType.FIT_XY);
			ImageCacheManager.getInstance().getImage(this.promotion.getImageUrl(), this, R.drawable.comment_postal_bg,
					R.drawable.comment_postal_bg,
					R.drawable.comment_postal_bg);
			
			this.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String url = promotion.getUrl();
					// URLs with this prefix are read as query parameters. Action "0", "1" and "2"
					// each open a different screen, using tid or pid parsed as a long. Any other
					// action value does nothing.
					if(url.startsWith("erciyuan://?")){
						String callbackParamsUrl = url.substring("erciyuan://?".length(), url.length());
						Map<String, String> params = StringUtil.URLRequest(callbackParamsUrl);
						String actionId = params.get("action");
						if(actionId.equals("0"))
						{
							//进入投稿页面
							String tid = params.get("tid");
							LZTopic topic = new LZTopic();
							topic.setId(Long.valueOf(tid));
							topic.setTitle(promotion.getTitle());
							Intent intent = new Intent(context,TakePhotoActivity.class);
							intent.putExtra("topic", topic);
							context.startActivity(intent);
						}
						else if(actionId.equals("1"))
						{
							//进入话题详情页面
							String tid = params.get("tid");
							Intent intent = new Intent(context, CiyuanTopicDetailActivity.class);
							intent.putExtra("tid", Long.valueOf(tid));
							context.startActivity(intent);
						}
						else if(actionId.equals("2"))
						{
							//进入投稿详情页面
							String pid = params.get("pid");
							Intent intent = new Intent(context,NewsDetailActivity.class);
							intent.putExtra("pid", Long.valueOf(pid));
							context.startActivity(intent);
						}
					}
					else
					{
						// Any URL without the prefix opens in the in-app web view, and the whole
						// promotion is passed along with it.
						Intent intent = new Intent(context,CustomWebviewActivity.class);
						intent.putExtra("url", promotion.getUrl());
						intent.putExtra("promotion",promotion);
						context.startActivity(intent);
					}
				}
			});
		}
	}
	
	private void setAllDotImageViewToWhite()
	{
		for(int i = 0;i < dotLinearLayout.getChildCount();i++)
		{
			((ImageView)dotLinearLayout.getChildAt(i)).setImageDrawable(getResources().getDrawable(
					R.drawable.white_dot));
		}
	}
	
	/**
	 * Opens the first promotion whose URL equals the argument exactly, always in the web view,
	 * even for a URL with the custom prefix. If nothing matches, nothing happens.
	 */
	public void openThisPromotion(String openPromotionUrl)
	{
		for(int i =0;i<promotions.size();i++)
		{
			if(promotions.get(i).getUrl().equals(openPromotionUrl))
			{
				Intent intent = new Intent(context,CustomWebviewActivity.class);
				intent.putExtra("url", promotions.get(i).getUrl());
				intent.putExtra("promotion",promotions.get(i));
				context.startActivity(intent);
				break;
			}
		}
	}
}
