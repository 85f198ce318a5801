/*
 * Shows a looping sleep animation in which a ball bobs up and down while three Z images drift
 * sideways, rise and fade. The constructor inflates the sleep_view layout, then initViews builds
 * every animation once and starts them, so the child views must exist before any animation is
 * created. The ball loops through two listeners, each starting one half-bounce when the other
 * ends. Each Z loops because its AnimationSet restarts itself when it finishes. A Handler on the
 * constructing thread's looper starts the medium and small Z 800 ms and 1200 ms after the big one,
 * and startAnimation resets the three Zs to that same stagger.
 */
package com.melrerex.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;

/**
 * 
 * 功能描述: 加载等待视图
 */

public class SleepingView extends LinearLayout {
	/**
	 * context上下文对象对象
	 */
	private Context context;
	/**
	 * 小球
	 */
	private ImageView loadBallImageView;
	/**
	 * 大Z imageView;
	 */
	private ImageView zImageView;
	/**
	 * 中Z imageView;
	 */
	private ImageView zImageView1;
	/**
	 * 小Z imageView;
	 */
	private ImageView zImageView2;
	/**
	 * 从球的位置向上移动
	 */
	private TranslateAnimation upTranslateAnimation;
	/**
	 * 从向上移动结束位置返回
	 */
	private TranslateAnimation downTranslateAnimation;
	/**
	 * Z第一次向左移动动画
	 */
	private TranslateAnimation toLeftTranslateAnimation;
	/**
	 * Z第一次从左边的向右边移动 后半段
	 */
	private TranslateAnimation toRightTranslateAnimation;
	/**
	 * Z起始位置  向右移动
	 */
	private TranslateAnimation beginToRightTranslateAnimation;
	/**
	 * Z向上移动
	 */
	private TranslateAnimation zUpTranslateAnimation;
	/**
	 * Z慢慢消失 AlphaAnimation
	 */
	private AlphaAnimation zAlphaAnimation; 
	/**
	 * 动画集合
	 */
	private AnimationSet animationSet;
	
	/**
	 * Z第二次向左移动动画
	 */
	private TranslateAnimation toLeftTranslateAnimation1;
	/**
	 * Z第二次从左边的向右边移动 后半段
	 */
	private TranslateAnimation toRightTranslateAnimation1;
	/**
	 * Z起始位置  向右移动
	 */
	private TranslateAnimation beginToRightTranslateAnimation1;
	/**
	 * Z向上移动
	 */
	private TranslateAnimation zUpTranslateAnimation1;
	/**
	 * Z慢慢消失 AlphaAnimation
	 */
	private AlphaAnimation zAlphaAnimation1; 
	/**
	 * 动画集合
	 */
	private AnimationSet animationSet1;
	
	/**
	 * Z第三次向左移动动画
	 */
	private TranslateAnimation toLeftTranslateAnimation2;
	/**
	 * Z第三次从左边的向右边移动 后半段
	 */
	private TranslateAnimation toRightTranslateAnimation2;
	/**
	 * Z起始位置  向右移动
	 */
	private TranslateAnimation beginToRightTranslateAnimation2;
	/**
	 * Z向上移动
	 */
	private TranslateAnimation zUpTranslateAnimation2;
	/**
	 * Z慢慢消失 AlphaAnimation
	 */
	private AlphaAnimation zAlphaAnimation2; 
	/**
	 * 动画集合
	 */
	private AnimationSet animationSet2;
	/**
	 * 延时动画Handler
	 */
	private Handler animationSetHandler = new Handler(){  
		// Each message starts one of the two later Zs. The view is made visible before its set
		// starts, and from then on the set's own listener keeps it looping.
		public void handleMessage(Message msg) { 
			super.handleMessage(msg);
			switch (msg.what) {  
			case START_Z_1:  
				zImageView1.setVisibility(View.VISIBLE);
				zImageView1.startAnimation(animationSet1);
				break;  
			case START_Z_2: 
				zImageView2.setVisibility(View.VISIBLE);
				zImageView2.startAnimation(animationSet2);
				break;  
			}
		} 
	}; 
	/**
	 * 开始
	 */
	private static final int START_Z_1 = 0;
	/**
	 * Message codes for animationSetHandler; removeMessages in startAnimation tells the two
	 * pending starts apart by these values.
	 */
	private static final int START_Z_2 = 1;
	/**
	 * Every animation is created and started inside the constructor, so the loops run from
	 * creation, before the view is attached or laid out.
	 */
	public SleepingView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater mInflater = LayoutInflater.from(context);
		// Inflating with a null root drops the layout root's own layout params, so LP below
		// decides how the inflated tree is sized inside this LinearLayout.
		View view = mInflater.inflate(R.layout.sleep_view,null);
		
		LayoutParams LP = new LayoutParams(
				LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// findViewById in initViews searches only this view's descendants, so the inflated tree
		// has to be added before init runs.
		addView(view,LP);
		init();
	}
	/**
	 * 
	 * 功能描述:初始化一些操作
	 */
	private void init(){
		initViews();
	}
	/**
	 * 
	 * 功能描述:  对视图中的控件做初始化操作
	 */
	private void initViews(){
		// All four IDs must exist in sleep_view, because each view is used right away for its
		// position and its animations.
		loadBallImageView = (ImageView) findViewById(R.id.iv_load_ball);
		zImageView = (ImageView) findViewById(R.id.iv_load_z);
		zImageView1 = (ImageView) findViewById(R.id.iv_load_z_1);
		zImageView2 = (ImageView) findViewById(R.id.iv_load_z_2);
		// TranslateAnimation treats its from and to values as pixel offsets from the view's
		// laid-out position, so these coordinates are used as offsets.
		float beginY = loadBallImageView.getY();
		// The ball rises 2*Define.DENSITY above its start; for example, with Define.DENSITY = 3 the bounce
		// spans 6 px.
		float upY = loadBallImageView.getY() - 2*Define.DENSITY;
		// leftX lies 8*Define.DENSITY left of the Z and rightX 8*Define.DENSITY right
		// of it. With the Z at x = 100 and Define.DENSITY = 2 they are 84 and 116.
		float leftX = zImageView.getX() - 8*Define.DENSITY;
		float rightX = zImageView.getX() + 8*Define.DENSITY;
		// The Z rises a fixed 30 px that is not scaled by Define.DENSITY; a Z at y = 50 ends its
		// climb at 20.
		float zUpToY = zImageView.getY() - 30;
		/**
		 * 小球向上动画
		 */
		upTranslateAnimation = new TranslateAnimation(loadBallImageView.getX(),loadBallImageView.getX(),beginY, upY);
		// Mirror of the up move, so one full bounce takes the two 500 ms halves, 1000 ms in all.
		downTranslateAnimation = new TranslateAnimation(loadBallImageView.getX(),loadBallImageView.getX(),upY, beginY);
		upTranslateAnimation.setDuration(500);
		downTranslateAnimation.setDuration(500);
		/**
		 * 动画集
		 */
		
		/** 向左移动 */
		toLeftTranslateAnimation = new TranslateAnimation(rightX, leftX, zImageView.getY(), zImageView.getY());
		/** 向右移动的距离为左右距离一半 */
		toRightTranslateAnimation = new TranslateAnimation(leftX, rightX / 2f , zImageView.getY(), zImageView.getY());
		/** 从起始位置向右移动8 Y坐标不变 */
		beginToRightTranslateAnimation = new TranslateAnimation(zImageView.getX(), rightX, zImageView.getY(), zImageView.getY());
		/** 向上移动 */
		zUpTranslateAnimation = new TranslateAnimation(0, 0,zImageView.getY(), zUpToY);
		// Fades to 0.1 rather than 0, so the Z is still faintly visible when the set ends and
		// restarts it at full opacity.
		zAlphaAnimation = new AlphaAnimation(1,0.1f);
		
		
		// Start offsets chain the three horizontal legs: out to rightX from 0 to 500 ms, across
		// from 500 to 1000 ms, back from 1000 to 1500 ms.
		toLeftTranslateAnimation.setDuration(500);
		toLeftTranslateAnimation.setStartOffset(500);
		// The last leg ends at rightX / 2, half the coordinate rather than half the distance;
		// with the numbers above it runs from 84 to 58.
		toRightTranslateAnimation.setDuration(500);
		toRightTranslateAnimation.setStartOffset(1000);
		beginToRightTranslateAnimation.setDuration(500);
		beginToRightTranslateAnimation.setStartOffset(0);
		
		// The rise and the fade span 1500 ms, the same as the three horizontal legs together, so
		// each set ends, and restarts, after 1500 ms.
		zUpTranslateAnimation.setDuration(1500);
		zUpTranslateAnimation.setStartOffset(0);
		zAlphaAnimation.setDuration(1500);
		zAlphaAnimation.setStartOffset(0);
		//------------------------------------中Z动画
		/** 向左移动 */
		toLeftTranslateAnimation1 = new TranslateAnimation(rightX, leftX, zImageView.getY(), zImageView.getY());
		/** 向右移动的距离为左右距离一半 */
		toRightTranslateAnimation1 = new TranslateAnimation(leftX, rightX / 2f , zImageView.getY(), zImageView.getY());
		/** 从起始位置向右移动8 Y坐标不变 */
		beginToRightTranslateAnimation1 = new TranslateAnimation(zImageView.getX(), rightX, zImageView.getY(), zImageView.getY());
		/** 向上移动 */
		zUpTranslateAnimation1 = new TranslateAnimation(0, 0,zImageView.getY(), zUpToY);
		zAlphaAnimation1 = new AlphaAnimation(1,0.1f);
		
		
		// Same timings as the big Z. The three Zs differ only in when the Handler first starts
		// them, and all their coordinates come from zImageView, not from their own views.
		toLeftTranslateAnimation1.setDuration(500);
		toLeftTranslateAnimation1.setStartOffset(500);
		toRightTranslateAnimation1.setDuration(500);
		toRightTranslateAnimation1.setStartOffset(1000);
		beginToRightTranslateAnimation1.setDuration(500);
		beginToRightTranslateAnimation1.setStartOffset(0);
		
		zUpTranslateAnimation1.setDuration(1500);
		zUpTranslateAnimation1.setStartOffset(0);
		zAlphaAnimation1.setDuration(1500);
		zAlphaAnimation1.setStartOffset(0);
		//------------------------------------小Z动画
		/** 向左移动 */
		toLeftTranslateAnimation2 = new TranslateAnimation(rightX, leftX, zImageView.getY(), zImageView.getY());
		/** 向右移动的距离为左右距离一半 */
		toRightTranslateAnimation2 = new TranslateAnimation(leftX, rightX / 2f , zImageView.getY(), zImageView.getY());
		/** 从起始位置向右移动8 Y坐标不变 */
		beginToRightTranslateAnimation2 = new TranslateAnimation(zImageView.getX(), rightX, zImageView.getY(), zImageView.getY());
		/** 向上移动 */
		zUpTranslateAnimation2 = new TranslateAnimation(0, 0,zImageView.getY(), zUpToY);
		zAlphaAnimation2 = new AlphaAnimation(1,0.1f);
		
		
		// The small Z's timings also match the big Z's, so every set has the same 1500 ms loop
		// length.
		toLeftTranslateAnimation2.setDuration(500);
		toLeftTranslateAnimation2.setStartOffset(500);
		toRightTranslateAnimation2.setDuration(500);
		toRightTranslateAnimation2.setStartOffset(1000);
		beginToRightTranslateAnimation2.setDuration(500);
		beginToRightTranslateAnimation2.setStartOffset(0);
		
		zUpTranslateAnimation2.setDuration(1500);
		zUpTranslateAnimation2.setStartOffset(0);
		zAlphaAnimation2.setDuration(1500);
		zAlphaAnimation2.setStartOffset(0);
		
		//========================================= 初始化结束 开始组合
		/**
		 * 大Z组合
		 */
		animationSet = new AnimationSet(true);
		animationSet.addAnimation(zUpTranslateAnimation);
		animationSet.addAnimation(beginToRightTranslateAnimation);
		animationSet.addAnimation(toLeftTranslateAnimation);
		animationSet.addAnimation(toRightTranslateAnimation);
		animationSet.addAnimation(zAlphaAnimation);
		/**
		 * 中Z组合
		 */
		animationSet1 = new AnimationSet(true);
		animationSet1.addAnimation(zUpTranslateAnimation1);
		animationSet1.addAnimation(beginToRightTranslateAnimation1);
		animationSet1.addAnimation(toLeftTranslateAnimation1);
		animationSet1.addAnimation(toRightTranslateAnimation1);
		animationSet1.addAnimation(zAlphaAnimation1);
		
		/**
		 * 小Z组合
		 */
		animationSet2 = new AnimationSet(true);
		animationSet2.addAnimation(zUpTranslateAnimation2);
		animationSet2.addAnimation(beginToRightTranslateAnimation2);
		animationSet2.addAnimation(toLeftTranslateAnimation2);
		animationSet2.addAnimation(toRightTranslateAnimation2);
		animationSet2.addAnimation(zAlphaAnimation2);
		
		// In the ball loop, the end of the up move starts the down move, and the end of the down
		// move starts the up move again, with no stop condition; startAnimation leaves this loop
		// alone.
		upTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				loadBallImageView.startAnimation(downTranslateAnimation);
			}
		});
		
		downTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				loadBallImageView.startAnimation(upTranslateAnimation);
			}
		});
		// Each set restarts itself on its own view when it ends, so after its first start a Z
		// repeats every 1500 ms without the Handler.
		animationSet.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				zImageView.startAnimation(animationSet);
			}
		});
		animationSet1.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				zImageView1.startAnimation(animationSet1);
			}
		});
		animationSet2.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				 zImageView2.startAnimation(animationSet2);
			}
		});
		// The ball starts at once; the big Z starts on the next line, and the other two follow
		// through delayed messages.
		loadBallImageView.startAnimation(upTranslateAnimation);

		zImageView.startAnimation(animationSet);
		// The medium Z first starts at 800 ms and the small Z at 1200 ms, so the three appear one
		// after another on the same 1500 ms cycle.
		animationSetHandler.sendEmptyMessageDelayed(START_Z_1, 800);
		animationSetHandler.sendEmptyMessageDelayed(START_Z_2, 1200);
	}
	/**
	 * 
	 * 功能描述:开始动画
	 */
	public void startAnimation(){
		// Restarts the three Zs from a common instant. Running sets are cleared and all three are
		// hidden, then only the big Z is shown and restarted, while the other two wait for their
		// delayed messages.
		zImageView.clearAnimation();
		zImageView1.clearAnimation();
		zImageView2.clearAnimation();
		zImageView.setVisibility(View.INVISIBLE);
		zImageView1.setVisibility(View.INVISIBLE);
		zImageView2.setVisibility(View.INVISIBLE);
		zImageView.setVisibility(View.VISIBLE);
		zImageView.startAnimation(animationSet);
		// Pending starts from the constructor or an earlier call are dropped first, so repeated
		// calls never queue two starts of the same Z, and the 800 and 1200 ms delays count from
		// this call.
		animationSetHandler.removeMessages(START_Z_1);
		animationSetHandler.removeMessages(START_Z_2);
		animationSetHandler.sendEmptyMessageDelayed(START_Z_1, 800);
		animationSetHandler.sendEmptyMessageDelayed(START_Z_2, 1200);
	}
}
