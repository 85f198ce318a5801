/*
 * Hosts a menu of three post-creation rows over a backdrop, and slides the rows in from one screen
 * height below or back down out of sight. setAnimationAction staggers the rows by 0, 50 and 100
 * ms, so the upload row moves first and the text-and-picture row last. Each animation ends by
 * setting its row's visibility and the oval background on its icon. The upload row's listeners
 * also clear isAnimationNow, and its close listener hides the backdrop. Taps on the rows and the
 * backdrop go to the PostAnimationCallback given to setCallback.
 */
package com.melrerex.erciyuan.Post.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melrerex.util.UIHelper;
import com.melrerex.erciyuan.Post.callback.PostAnimationCallback;
import com.melrerex.erciyuan.R;

public class AnimationPostView extends LinearLayout implements View.OnClickListener {
	/**
	 * The three rows that slide and take taps; each row's visibility is set when its animation
	 * ends.
	 */
	private LinearLayout createTextAndPicturePostLinearLayout;
	private LinearLayout shortvideoStartLinearLayout;
	private LinearLayout shortvideouploadLinearLayout;
	/**
	 * Backdrop behind the rows, a RelativeLayout despite the name. setLayout changes its
	 * visibility directly, and it is set to GONE when the upload row finishes closing.
	 */
	private RelativeLayout selectCreatePostWayLinearLayout;

	private ImageView createTextAndPicturePostImageView;
	private ImageView iv_shortvideoStart;
	private ImageView iv_shortvideoUpload;

	/**
	 * One oval drawable shared by all three icons as their background while the menu is open;
	 * closing sets each icon's background back to null.
	 */
	private GradientDrawable buttonShape;

	/**
	 * Slide-in animations, 260 ms each, moving from one screen height below to the resting place.
	 */
	private TranslateAnimation textAndPictureAnimation;
	private TranslateAnimation svAndStartAnimation;
	private TranslateAnimation svAndUploadAnimation;

	/**
	 * Slide-out counterparts, moving from the resting place down by one screen height.
	 */
	private TranslateAnimation textAndPictureCloseAnimation;
	private TranslateAnimation svAndStartCloseAnimation;
	private TranslateAnimation svAndUploadCloseAnimation;

	/**
	 * Must be set through setCallback before any row or the backdrop can be tapped, because
	 * onClick calls it without a null check.
	 */
	PostAnimationCallback postAnimatioCallback;

	private Context mContext;

	private String topicColorString = "45D0FF";

	/**
	 * The Context is needed both for inflation and for the screen height that initAnimation uses
	 * for travel distances.
	 */
	public AnimationPostView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		View view = LayoutInflater.from(context).inflate(R.layout.animation_post_view, null);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(view, params);
		initview();
		initAnimation();
	}

	/**
	 * Callers set this to true through setAnimationNow; only the upload row's open and close
	 * listeners set it back to false.
	 */
	private boolean isAnimationNow = false;

	public boolean isAnimationNow() {
		return isAnimationNow;
	}

	public void setAnimationNow(boolean isAnimationNow) {
		this.isAnimationNow = isAnimationNow;
	}

	// 0：弹出按钮动画，其他值：收起按钮动画
	public void setAnimationAction(int type) {
		// Delays of 0, 50 and 100 ms start upload, short-video start and text-and-picture in that
		// order. With 260 ms durations, the last row settles at about 360 ms.
		if (type == 0) {
			createTextAndPicturePostLinearLayout.postDelayed(new Runnable() {

				@Override
				public void run() {
					createTextAndPicturePostLinearLayout.startAnimation(textAndPictureAnimation);
				}
			}, 100);
			shortvideoStartLinearLayout.postDelayed(new Runnable() {

				@Override
				public void run() {
					shortvideoStartLinearLayout.startAnimation(svAndStartAnimation);
				}
			}, 50);
			// A zero delay still posts to the view's message queue, so this animation starts after
			// the method returns, not inline.
			shortvideouploadLinearLayout.postDelayed(new Runnable() {

				@Override
				public void run() {
					shortvideouploadLinearLayout.startAnimation(svAndUploadAnimation);
				}
			}, 0);

		} else {
			// Any type other than 0 closes the menu with the same staggered delays, so the upload
			// row also leaves first.
			createTextAndPicturePostLinearLayout.postDelayed(new Runnable() {

				@Override
				public void run() {
					createTextAndPicturePostLinearLayout.startAnimation(textAndPictureCloseAnimation);
				}
			}, 100);
			shortvideoStartLinearLayout.postDelayed(new Runnable() {

				@Override
				public void run() {
					shortvideoStartLinearLayout.startAnimation(svAndStartCloseAnimation);
				}
			}, 50);
			shortvideouploadLinearLayout.postDelayed(new Runnable() {

				@Override
				public void run() {
					shortvideouploadLinearLayout.startAnimation(svAndUploadCloseAnimation);
				}
			}, 0);
		}
	}
	
	/**
	 * The argument goes straight to setVisibility, so callers must pass View.VISIBLE, INVISIBLE or
	 * GONE rather than a layout resource id.
	 */
	public void setLayout(int layoutId) {
		selectCreatePostWayLinearLayout.setVisibility(layoutId);
	}

	/**
	 * Finds the inflated views and registers this view as the click listener for the three rows
	 * and the backdrop.
	 */
	public void initview() {
		buttonShape = new GradientDrawable();
		buttonShape.setShape(GradientDrawable.OVAL);
		selectCreatePostWayLinearLayout = (RelativeLayout) findViewById(R.id.ll_select_create_post_way);
		createTextAndPicturePostImageView = (ImageView) findViewById(R.id.iv_create_text_and_picture_post);
		iv_shortvideoStart = (ImageView) findViewById(R.id.iv_sv_start);
		iv_shortvideoUpload = (ImageView) findViewById(R.id.iv_sv_upload);
		createTextAndPicturePostLinearLayout = (LinearLayout) findViewById(R.id.ll_create_text_and_picture_post);
		shortvideoStartLinearLayout = (LinearLayout) findViewById(R.id.ll_sv_start);
		shortvideouploadLinearLayout = (LinearLayout) findViewById(R.id.ll_sv_upload);

		selectCreatePostWayLinearLayout.setOnClickListener(this);
		createTextAndPicturePostLinearLayout.setOnClickListener(this);
		shortvideoStartLinearLayout.setOnClickListener(this);
		shortvideouploadLinearLayout.setOnClickListener(this);
	}

	private void initAnimation() {
		initCreatePostButtonAnimation();
	}

	/**
	 * The screen height is read once for each animation when it is built in the constructor, so
	 * the travel distance stays fixed afterwards.
	 */
	private void initCreatePostButtonAnimation() {
		// The values are pixel deltas: fromY equals the screen height, for example 1920 on a
		// 1920-pixel-tall screen, and toY is 0, so the row starts one full screen below its layout
		// position.
		textAndPictureAnimation = new TranslateAnimation(0, 0, UIHelper.getScreenHeightPix(mContext), 0);
		textAndPictureAnimation.setDuration(260);
		textAndPictureAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Once the row has arrived, applies the oval background and makes the row visible.
				createTextAndPicturePostImageView.setBackgroundDrawable(buttonShape);
				createTextAndPicturePostLinearLayout.setVisibility(View.VISIBLE);
			}
		});

		svAndStartAnimation = new TranslateAnimation(0, 0, UIHelper.getScreenHeightPix(mContext), 0);
		svAndStartAnimation.setDuration(260);
		svAndStartAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				iv_shortvideoStart.setBackgroundDrawable(buttonShape);
				shortvideoStartLinearLayout.setVisibility(View.VISIBLE);
			}
		});

		svAndUploadAnimation = new TranslateAnimation(0, 0, UIHelper.getScreenHeightPix(mContext), 0);
		svAndUploadAnimation.setDuration(260);
		svAndUploadAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Only this listener clears the flag on opening, while the start and
				// text-and-picture rows still have about 50 and 100 ms left.
				isAnimationNow = false;
				iv_shortvideoUpload.setBackgroundDrawable(buttonShape);
				shortvideouploadLinearLayout.setVisibility(View.VISIBLE);
			}
		});

		// Reverse travel: from the resting place down to one screen height below it.
		textAndPictureCloseAnimation = new TranslateAnimation(0, 0, 0, UIHelper.getScreenHeightPix(mContext));
		textAndPictureCloseAnimation.setDuration(260);
		textAndPictureCloseAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Removes the icon background and makes the row INVISIBLE, so it still takes up
				// layout space.
				createTextAndPicturePostImageView.setBackgroundDrawable(null);
				createTextAndPicturePostLinearLayout.setVisibility(View.INVISIBLE);
			}
		});

		svAndStartCloseAnimation = new TranslateAnimation(0, 0, 0, UIHelper.getScreenHeightPix(mContext));
		svAndStartCloseAnimation.setDuration(260);
		svAndStartCloseAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				iv_shortvideoStart.setBackgroundDrawable(null);
				shortvideoStartLinearLayout.setVisibility(View.INVISIBLE);
			}
		});

		svAndUploadCloseAnimation = new TranslateAnimation(0, 0, 0, UIHelper.getScreenHeightPix(mContext));
		svAndUploadCloseAnimation.setDuration(260);
		svAndUploadCloseAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				iv_shortvideoUpload.setBackgroundDrawable(null);
				shortvideouploadLinearLayout.setVisibility(View.INVISIBLE);
				// The upload row started first, so this runs about 100 ms before the
				// text-and-picture row finishes sliding out.
				selectCreatePostWayLinearLayout.setVisibility(View.GONE);
				isAnimationNow = false;
			}
		});
	}

	@Override
	public void onClick(View view) {
		// Dispatches by view id, and ignores any id not listed.
		switch (view.getId()) {
		case R.id.ll_create_text_and_picture_post:
			postAnimatioCallback.createTextAndPicturePost();
			break;
		case R.id.ll_select_create_post_way:
			postAnimatioCallback.selectCreatePostWay();
			break;
		case R.id.ll_sv_start:
			postAnimatioCallback.createShortVideo();
			break;
		case R.id.ll_sv_upload:
			postAnimatioCallback.uploadShortVideo();
			break;
		default:
			break;
		}
	}
	
	public void setCallback(PostAnimationCallback postAnimatiocallback){
		this.postAnimatioCallback = postAnimatiocallback;
	}

}
