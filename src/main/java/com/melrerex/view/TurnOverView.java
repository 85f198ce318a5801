/*
 * Drives the two images of an inflated layout through an endless flip cycle once started. Both
 * images narrow to a sliver, the pair of drawables swaps between group one and group two, and they
 * widen back. After a pause they bob up and down, then pause again before the next flip. Each
 * animation's end listener starts the next one, so the four shared animation objects form a closed
 * loop. startTurnOverAnimation resets the images and posts START to a handler, which starts the
 * first shrink.
 */
package com.melrerex.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melrerex.erciyuan.R;

public class TurnOverView extends LinearLayout{
	
	/**
	 * The only message what the handler acts on; any other value is ignored.
	 */
	private static final int START=0;
	
	/**
	 * Group-one drawables go in the ...One fields and group-two drawables in the ...Two fields.
	 * Each stays null if loading it ran out of memory.
	 */
	private Drawable drawableLeftOne;
	private Drawable drawableLeftTwo;
	
	private Drawable drawableRightOne;
	private Drawable drawableRightTwo;
	
	public static final int GROUP_ONE=0;
	public static final int GROUP_TWO=1;
	
	/**
	 * Which drawable pair is showing, GROUP_ONE or GROUP_TWO. It flips at the end of each shrink
	 * and is not reset by startTurnOverAnimation.
	 */
	public int currentGroup=0;
	
	private ImageView leftImageView;
	private ImageView rightImageView;


	private ScaleAnimation smallerScaleAnimation;
	private ScaleAnimation biggerScaleAnimation;
	
	private TranslateAnimation upAnimation;	
	private TranslateAnimation downAnimation;	

	
	/**
	 * Set on the first startTurnOverAnimation call and never cleared in this class, so every later
	 * call does nothing.
	 */
	private boolean isDoingAnimation=false;
	
	public TurnOverView(Context context) {
		super(context);
		View view=LayoutInflater.from(context).inflate(R.layout.turn_over_view,null);
		this.addView(view,new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		init();
	}

	private void init() {

		initViews();
	}

	private void initViews() {
		leftImageView=(ImageView) this.findViewById(R.id.iv_left);
		rightImageView=(ImageView) this.findViewById(R.id.iv_right);
	
		// If a load runs out of memory, the remaining loads are skipped and those fields stay
		// null. Every later setImageDrawable checks for null, so an image then keeps whatever it
		// already showed.
		try{
			 drawableLeftOne=getResources().getDrawable(R.drawable.hongdian02);
			 drawableLeftTwo=getResources().getDrawable(R.drawable.hongdian01);	
			 
			 drawableRightOne=getResources().getDrawable(R.drawable.cy02);
			 drawableRightTwo=getResources().getDrawable(R.drawable.cy01);
		 }catch(OutOfMemoryError e){
			 
		 }

		
		// Scales X from 100% to 10% about the horizontal centre while Y stays at 100%, so the
		// image narrows to a tenth of its width in 100 ms. There is no fill after, but its end
		// listener swaps the images and starts biggerScaleAnimation at once.
		smallerScaleAnimation=new ScaleAnimation(1.0f, 0.1f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		smallerScaleAnimation.setDuration(100); 
		smallerScaleAnimation.setStartOffset(0);  
		smallerScaleAnimation.setFillAfter(false);
		
		biggerScaleAnimation= new ScaleAnimation(0.1f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		biggerScaleAnimation.setDuration(100); 
		biggerScaleAnimation.setStartOffset(0);  
		biggerScaleAnimation.setFillAfter(false);
		
		// Moves up by 10 px over 100 ms. downAnimation goes from -10 back to 0, so the view ends
		// where it began.
		upAnimation=new TranslateAnimation(0, 0,0,  -10f);
		upAnimation.setDuration(100);
		
		downAnimation=new TranslateAnimation(0, 0,-10f, 0);
		downAnimation.setDuration(100);
		
		// Start on group one, matching the initial value of currentGroup.
		if(drawableLeftOne!=null)
			leftImageView.setImageDrawable(drawableLeftOne);
		if(drawableRightOne!=null)
			rightImageView.setImageDrawable(drawableRightOne);
	
		upAnimation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			// After the 100 ms rise, both images drop back.
			@Override
			public void onAnimationEnd(Animation animation) {
				leftImageView.startAnimation(downAnimation);
				rightImageView.startAnimation(downAnimation);
			}
		});
		
		
		downAnimation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				// Waits 200 ms, then shrinks again, closing the loop. One full cycle is 100 shrink
				// + 100 grow + 600 pause + 100 up + 100 down + 200 pause = 1200 ms.
				leftImageView.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						leftImageView.startAnimation(smallerScaleAnimation);
						rightImageView.startAnimation(smallerScaleAnimation);
					}
				}, 200);
			}
		});
		
		smallerScaleAnimation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {

				
				// The swap happens while the images are at their narrowest. For example, GROUP_ONE
				// shows the ...Two drawables and becomes GROUP_TWO, and the next shrink switches
				// back.
				if(currentGroup==GROUP_ONE){
					if(drawableLeftTwo!=null)
						leftImageView.setImageDrawable(drawableLeftTwo);
					if(drawableRightTwo!=null)
						rightImageView.setImageDrawable(drawableRightTwo);
					
					currentGroup=GROUP_TWO;
				}else{
					if(drawableLeftOne!=null)
						leftImageView.setImageDrawable(drawableLeftOne);
					if(drawableRightOne!=null)
						rightImageView.setImageDrawable(drawableRightOne);
					
					currentGroup=GROUP_ONE;
				}
				leftImageView.startAnimation(biggerScaleAnimation);
				rightImageView.startAnimation(biggerScaleAnimation);
			}
		});
		
		biggerScaleAnimation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Holds the full-width images for 600 ms before the bob starts.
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
	 * Created at field init, so it binds to the looper of the thread constructing the view, and
	 * START is handled later on that thread.
	 */
	private Handler animationSetHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case START:
				// Both images are made visible before the first shrink.
				leftImageView.setVisibility(VISIBLE);
				rightImageView.setVisibility(VISIBLE);
				leftImageView.startAnimation(smallerScaleAnimation);
				rightImageView.startAnimation(smallerScaleAnimation);
				break;
			}
		}
		
	};
	
	/**
	 * Only the first call has any effect. It clears running animations, shows group one, and
	 * queues START instead of starting the animation directly.
	 */
	public void startTurnOverAnimation(){
		if(!isDoingAnimation){
			leftImageView.clearAnimation();
			rightImageView.clearAnimation();
			if(drawableLeftOne!=null)
				leftImageView.setImageDrawable(drawableLeftOne);
			if(drawableRightOne!=null)
				rightImageView.setImageDrawable(drawableRightOne);
			
			animationSetHandler.sendEmptyMessage(START);
			isDoingAnimation=true;
		}
	}
	

}
