/*
 * Draws a ball and three "z" images and animates them without end. The ball bobs by chaining two
 * translate animations whose listeners start each other. Each z runs its own animation set that
 * rises, sways sideways and fades, then restarts itself from its end listener. The three sets use
 * the same numbers, so the z images differ only in start time, which a Handler staggers by 800 and
 * 1200 ms after the first. Construction starts everything, and startAnimation() resets the z
 * images and replays the stagger.
 */
package com.melrerex.base.view;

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

public class SleepingView extends LinearLayout
{

	private Context context;

	private TranslateAnimation upTranslateAnimation;

	private TranslateAnimation downTranslateAnimation;

	private ImageView loadBallImageView;

	private ImageView zImageView;

	private ImageView zImageView1;

	private ImageView zImageView2;

	/**
	 * Each group of five animations (no suffix, 1, 2) feeds only the matching set. An Animation
	 * keeps its own start time, so sharing one set among the three views would tie their timing
	 * together.
	 */
	private TranslateAnimation toLeftTranslateAnimation;

	private TranslateAnimation toRightTranslateAnimation;

	private TranslateAnimation beginToRightTranslateAnimation;

	private TranslateAnimation zUpTranslateAnimation;

	private AlphaAnimation zAlphaAnimation;

	private AnimationSet animationSet;

	private TranslateAnimation toLeftTranslateAnimation1;

	private TranslateAnimation toRightTranslateAnimation1;

	private TranslateAnimation beginToRightTranslateAnimation1;

	private TranslateAnimation zUpTranslateAnimation1;

	private AlphaAnimation zAlphaAnimation1;

	private AnimationSet animationSet1;

	private TranslateAnimation toLeftTranslateAnimation2;

	private TranslateAnimation toRightTranslateAnimation2;

	private TranslateAnimation beginToRightTranslateAnimation2;

	private TranslateAnimation zUpTranslateAnimation2;

	private AlphaAnimation zAlphaAnimation2;

	private AnimationSet animationSet2;

	/**
	 * Message codes for animationSetHandler: START_Z_1 starts zImageView1 and START_Z_2 starts
	 * zImageView2.
	 */
	private static final int START_Z_1 = 0;

	private static final int START_Z_2 = 1;

	public SleepingView(Context context)
	{
		super(context);
		this.context = context;
		// The layout is inflated with a null root and then added with WRAP_CONTENT in both
		// directions. The findViewById calls in initViews depend on this addView having run first.
		View view = LayoutInflater.from(context).inflate(R.layout.sleep_view, null);
		addView(view, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		init();
	}

	private void init()
	{
		initViews();
	}

	private void initViews()
	{
		loadBallImageView = (ImageView) findViewById(R.id.iv_load_ball);
		zImageView = (ImageView) findViewById(R.id.iv_load_z);
		zImageView1 = (ImageView) findViewById(R.id.iv_load_z_1);
		zImageView2 = (ImageView) findViewById(R.id.iv_load_z_2);
		
		// Positions are read during construction, while the view is not yet attached, so they are
		// whatever getX()/getY() report then. TranslateAnimation treats these values as offsets
		// from the view's own place.
		float ballUp = loadBallImageView.getY();
		float ballDown = loadBallImageView.getY() - 2 * Define.DENSITY;
		
		// Sway is 8 * DENSITY either side of the z's x, while zEnd is 30 unscaled pixels above its
		// y. For example, if getX() reads 0 and DENSITY is 2, zMax is 16, zMin is -16 and zMax / 2
		// is 8.
		float zMax = zImageView.getX() + 8 * Define.DENSITY;
		float zMiddle = zImageView.getX();
		float zMin = zImageView.getX() - 8 * Define.DENSITY;
		float zEnd = zImageView.getY() - 30;
		
		// Moves the ball by -2 * DENSITY on y in 500 ms, and downTranslateAnimation moves it back
		// in another 500 ms, giving a 1 s cycle.
		upTranslateAnimation = new TranslateAnimation(loadBallImageView.getX(),
				loadBallImageView.getX(), ballUp, ballDown);
		downTranslateAnimation = new TranslateAnimation(loadBallImageView.getX(),
				loadBallImageView.getX(), ballDown, ballUp);
		upTranslateAnimation.setDuration(500);
		downTranslateAnimation.setDuration(500);

		// Sway timeline inside each 1500 ms set: 0-500 ms from middle to zMax, 500-1000 ms from
		// zMax to zMin, and 1000-1500 ms from zMin to zMax / 2. The equal y arguments keep these
		// moves horizontal.
		toLeftTranslateAnimation = new TranslateAnimation(zMax,
				zMin, zImageView.getY(), zImageView.getY());
		toRightTranslateAnimation = new TranslateAnimation(zMin,
				zMax / 2, zImageView.getY(), zImageView.getY());
		beginToRightTranslateAnimation = new TranslateAnimation(zMiddle,
				zMax, zImageView.getY(), zImageView.getY());
		// Rises to zEnd over the full 1500 ms, while the alpha animation fades from 1.0 to 0.1
		// over the same span. Each z is therefore nearly transparent when its set ends and
		// restarts.
		zUpTranslateAnimation = new TranslateAnimation(0.0f, 0.0f, zImageView.getY(), zEnd);
		zAlphaAnimation = new AlphaAnimation(1.0f, 0.1f);

		toLeftTranslateAnimation.setDuration(500);
		toLeftTranslateAnimation.setStartOffset(500);
		toRightTranslateAnimation.setDuration(500);
		toRightTranslateAnimation.setStartOffset(1000);
		beginToRightTranslateAnimation.setDuration(500);
		beginToRightTranslateAnimation.setStartOffset(0);
		zUpTranslateAnimation.setDuration(1500);
		zUpTranslateAnimation.setStartOffset(0);
		zAlphaAnimation.setDuration(1500);
		zAlphaAnimation.setStartOffset(0);

		toLeftTranslateAnimation1 = new TranslateAnimation(zMax,
				zMin, zImageView.getY(), zImageView.getY());
		toRightTranslateAnimation1 = new TranslateAnimation(zMin,
				zMax / 2, zImageView.getY(), zImageView.getY());
		beginToRightTranslateAnimation1 = new TranslateAnimation(zMiddle,
				zMax, zImageView.getY(), zImageView.getY());
		zUpTranslateAnimation1 = new TranslateAnimation(0.0f, 0.0f, zImageView.getY(), zEnd);
		zAlphaAnimation1 = new AlphaAnimation(1.0f, 0.1f);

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

		toLeftTranslateAnimation2 = new TranslateAnimation(zMax,
				zMin, zImageView.getY(), zImageView.getY());
		toRightTranslateAnimation2 = new TranslateAnimation(zMin,
				zMax / 2, zImageView.getY(), zImageView.getY());
		beginToRightTranslateAnimation2 = new TranslateAnimation(zMiddle,
				zMax, zImageView.getY(), zImageView.getY());
		zUpTranslateAnimation2 = new TranslateAnimation(0.0f, 0.0f, zImageView.getY(), zEnd);
		zAlphaAnimation2 = new AlphaAnimation(1.0f, 0.1f);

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
		
		// true makes all children share the set's interpolator. The set ends when its latest child
		// ends, at 1500 ms, and that is when its end listener restarts it.
		animationSet = new AnimationSet(true);
		animationSet.addAnimation(zUpTranslateAnimation);
		animationSet.addAnimation(beginToRightTranslateAnimation);
		animationSet.addAnimation(toLeftTranslateAnimation);
		animationSet.addAnimation(toRightTranslateAnimation);
		animationSet.addAnimation(zAlphaAnimation);

		animationSet1 = new AnimationSet(true);
		animationSet1.addAnimation(zUpTranslateAnimation1);
		animationSet1.addAnimation(beginToRightTranslateAnimation1);
		animationSet1.addAnimation(toLeftTranslateAnimation1);
		animationSet1.addAnimation(toRightTranslateAnimation1);
		animationSet1.addAnimation(zAlphaAnimation1);

		animationSet2 = new AnimationSet(true);
		animationSet2.addAnimation(zUpTranslateAnimation2);
		animationSet2.addAnimation(beginToRightTranslateAnimation2);
		animationSet2.addAnimation(toLeftTranslateAnimation2);
		animationSet2.addAnimation(toRightTranslateAnimation2);
		animationSet2.addAnimation(zAlphaAnimation2);

		// The two listeners restart each other on end, so the ball loops without a repeat count,
		// and nothing in this class stops that loop.
		upTranslateAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				loadBallImageView.startAnimation(downTranslateAnimation);
			}
		});

		downTranslateAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				loadBallImageView.startAnimation(upTranslateAnimation);
			}
		});

		// Restarts the set on the same view from its end listener. The sets for zImageView1 and
		// zImageView2 follow the same pattern below.
		animationSet.setAnimationListener(new Animation.AnimationListener()
				{

					@Override
					public void onAnimationStart(Animation animation)
					{

					}

					@Override
					public void onAnimationRepeat(Animation animation)
					{

					}

					@Override
					public void onAnimationEnd(Animation animation)
					{
						zImageView.startAnimation(animationSet);

					}
				});

		animationSet1.setAnimationListener(new Animation.AnimationListener()
				{

					@Override
					public void onAnimationStart(Animation animation)
					{

					}

					@Override
					public void onAnimationRepeat(Animation animation)
					{

					}

					@Override
					public void onAnimationEnd(Animation animation)
					{
						zImageView1.startAnimation(animationSet1);

					}
				});

		animationSet2.setAnimationListener(new Animation.AnimationListener()
				{

					@Override
					public void onAnimationStart(Animation animation)
					{

					}

					@Override
					public void onAnimationRepeat(Animation animation)
					{

					}

					@Override
					public void onAnimationEnd(Animation animation)
					{
						zImageView2.startAnimation(animationSet2);

					}
				});

		// animationSetHandler is an instance field initialized before this constructor body runs,
		// so it is already non-null here although it is declared further down.
		loadBallImageView.startAnimation(upTranslateAnimation);
		zImageView.startAnimation(animationSet);
		animationSetHandler.sendEmptyMessageDelayed(START_Z_1, 800);
		animationSetHandler.sendEmptyMessageDelayed(START_Z_2, 1200);

	}

	/**
	 * Restarts only the z images and leaves the ball loop running. Pending START_Z messages are
	 * removed before new ones are posted, so repeated calls never stack extra delayed starts.
	 */
	public void startAnimation()
	{
		zImageView.clearAnimation();
		zImageView1.clearAnimation();
		zImageView2.clearAnimation();

		// zImageView1 and zImageView2 stay hidden until their messages arrive at 800 and 1200 ms.
		zImageView.setVisibility(View.INVISIBLE);
		zImageView1.setVisibility(View.INVISIBLE);
		zImageView2.setVisibility(View.INVISIBLE);
		zImageView.setVisibility(View.VISIBLE);
		zImageView.startAnimation(animationSet);
		animationSetHandler.removeMessages(START_Z_1);
		animationSetHandler.removeMessages(START_Z_2);
		animationSetHandler.sendEmptyMessageDelayed(START_Z_1, 800);
		animationSetHandler.sendEmptyMessageDelayed(START_Z_2, 1200);
	}
	
	// Starts the second and third "z" with a delay so they float up staggered
	private Handler animationSetHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// The Handler was built without a Looper argument, so this runs on the thread that
			// created the view. Any what value other than the two codes is ignored.
			switch (msg.what)
			{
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
}
