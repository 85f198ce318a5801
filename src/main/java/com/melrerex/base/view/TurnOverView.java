/*
 * Loops two image views through a chain of animations driven by each animation's end listener. The
 * chain runs: shrink to a sliver, swap both drawables to the other group, grow back, hold 600 ms,
 * hop up 10 px and back down, wait 200 ms, then shrink again. One cycle takes
 * 100+100+600+100+100+200 = 1200 ms. startTurnOverAnimation enters the chain once through a
 * Handler message, and isDoingAnimation stops later calls from starting a second chain.
 * currentGroup is flipped at each shrink end and records which pair is on screen.
 */
package com.melrerex.base.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melrerex.erciyuan.R;

public class TurnOverView extends LinearLayout {

	/**
	 * Group one drawables are shown first and group two replaces them on alternate flips. Any of
	 * them stays null if loading ran out of memory, and each use checks for null, so the image is
	 * then left as it was.
	 */
	private Drawable drawableLeftOne,drawableLeftTwo,drawableRightOne,drawableRightTwo;
	private ImageView leftImageView,rightImageView;
	private ScaleAnimation smallerScaleAnimation,biggerScaleAnimation;
	private TranslateAnimation upAnimation,downAnimation;
	
	public static final int GROUP_ONE=0;
	public static final int GROUP_TWO=1;

	/**
	 * Holds GROUP_ONE or GROUP_TWO and is flipped only in the shrink end listener. It is public,
	 * so outside code can read which pair is showing.
	 */
	public int currentGroup=0;
	private static final int START=0;
	/**
	 * Set when the first START message is sent and never cleared in this class, so only the first
	 * startTurnOverAnimation call takes effect.
	 */
	private boolean isDoingAnimation=false;
	
	
	public TurnOverView(Context context) {
		super(context);

		// The layout has to be attached before init, because initViews finds iv_left and iv_right
		// among this view's children.
		addView(LayoutInflater.from(context).inflate(R.layout.turn_over_view, null),new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		init();
	}
	
	private void init(){
		initViews();
	}

	private void initViews(){
		
		leftImageView=(ImageView) findViewById(R.id.iv_left);
		rightImageView=(ImageView) findViewById(R.id.iv_right);

		// An OutOfMemoryError is swallowed here. Drawables loaded before the failure are kept and
		// the later ones stay null.
		try{
			drawableLeftOne=getResources().getDrawable(R.drawable.hongdian02);
			drawableLeftTwo=getResources().getDrawable(R.drawable.hongdian01);

			drawableRightOne=getResources().getDrawable(R.drawable.cy02);
			drawableRightTwo=getResources().getDrawable(R.drawable.cy01);
		}catch(OutOfMemoryError e){
			
		}

		// Scales X from 1.0 to 0.1 with Y fixed, around the centre, so the image narrows like a
		// card turned edge-on. Fill-after is off, so the view snaps back to full width when this
		// ends, and the bigger animation then starts from 0.1.
		smallerScaleAnimation=new ScaleAnimation(1.0f, 0.1f, 1.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		smallerScaleAnimation.setDuration(100L);
		smallerScaleAnimation.setStartOffset(0L);
		smallerScaleAnimation.setFillAfter(false);

		biggerScaleAnimation=new ScaleAnimation(0.1f, 1.0f, 1.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		biggerScaleAnimation.setDuration(100L);
		biggerScaleAnimation.setStartOffset(0L);
		biggerScaleAnimation.setFillAfter(false);

		// Moves the view 10 px up over 100 ms. downAnimation mirrors it from -10 back to 0, so
		// together they form a hop.
		upAnimation=new TranslateAnimation(0, 0, 0, -10);
		upAnimation.setDuration(100);

		downAnimation=new TranslateAnimation(0, 0, -10, 0);
		downAnimation.setDuration(100);
		
		if(drawableLeftOne!=null){
			leftImageView.setImageDrawable(drawableLeftOne);
		}
		
		if(drawableRightOne!=null){
			rightImageView.setImageDrawable(drawableRightOne);
		}
		
		upAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				leftImageView.startAnimation(downAnimation);
				rightImageView.startAnimation(downAnimation);
			}
		});
		
		downAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				
				// Pauses 200 ms after landing before the next flip. It is posted on the left view
				// but starts both views.
				leftImageView.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						leftImageView.startAnimation(smallerScaleAnimation);
						rightImageView.startAnimation(smallerScaleAnimation);
					}
				}, 200);
				
			}
		});
		
		smallerScaleAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {

				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {

				
			}
			
			// The drawables change while the images are at their narrowest, so the swap is hidden
			// by the turn. For example, starting in GROUP_ONE, the first shrink end shows
			// LeftTwo/RightTwo and sets GROUP_TWO, and the next one restores the One pair.
			@Override
			public void onAnimationEnd(Animation animation) {

				if(currentGroup==GROUP_ONE){
					if(drawableLeftTwo!=null){
						leftImageView.setImageDrawable(drawableLeftTwo);
					}
					
					if(drawableRightTwo!=null){
						rightImageView.setImageDrawable(drawableRightTwo);
					}

					
					currentGroup=GROUP_TWO;
				}else{
					if(drawableLeftOne!=null){
						leftImageView.setImageDrawable(drawableLeftOne);
					}
					
					if(drawableRightOne!=null){
						rightImageView.setImageDrawable(drawableRightOne);
					}
					
					currentGroup=GROUP_ONE;
				}

				leftImageView.startAnimation(biggerScaleAnimation);
				rightImageView.startAnimation(biggerScaleAnimation);

			}
		});
		
		
		biggerScaleAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {

				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {

				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {

				
				
				// Holds the grown-back images at full size for 600 ms before the hop.
				leftImageView.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						leftImageView.startAnimation(upAnimation);
						rightImageView.startAnimation(upAnimation);
					}
				}, 600);
				

			}
		});
		
	}
	
	/**
	 * Clears any running animation and shows group one before the chain starts, but only when no
	 * chain has been started yet.
	 */
	public void startTurnOverAnimation(){

		if(!isDoingAnimation){
			leftImageView.clearAnimation();
			rightImageView.clearAnimation();
			
			if(drawableLeftOne!=null){
				leftImageView.setImageDrawable(drawableLeftOne);
			}
			
			if(drawableRightOne!=null){
				rightImageView.setImageDrawable(drawableRightOne);
			}

			animationSetHandler.sendEmptyMessage(START);
			isDoingAnimation=true;
		}
		
	}

	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that built
	 * the view. On START it makes both images visible and enters the chain at the shrink step.
	 */
	private Handler animationSetHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case START:
				leftImageView.setVisibility(VISIBLE);
				rightImageView.setVisibility(VISIBLE);
				
				leftImageView.startAnimation(smallerScaleAnimation);
				rightImageView.startAnimation(smallerScaleAnimation);
				break;

			default:
				break;
			}
			
		}

	};
	
	
}
