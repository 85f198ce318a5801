/*
 * Shows another user's profile as an animated popup card with a loading overlay, filled in once
 * the caller has fetched the user. The constructor first builds a ViewHolder, which finds every
 * card view and sizes it as a fraction of the screen, then builds two fade animations for the
 * overlay. showPopupWindow fades the overlay in, which hides the action row and starts the
 * spinner. A later setUser call fills the fields and fades the overlay out again, which restores
 * the action row. Taps are only forwarded to an optional UserInfoListener, and scrolling the
 * signature expands or collapses it.
 */
package com.melrerex.base.infoCard;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melrerex.base.bean.LZUser;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.define.Define;
import com.melrerex.api.image.ImageCacheManager;
import com.github.basepopup.BasePopupWindow;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.util.StringUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.base.view.HasListenerScrollView;
import com.melrerex.base.view.LoadingView;
import com.melrerex.view.RoundedImageView;
import com.melrerex.erciyuan.R;

public class UserInfoCard extends BasePopupWindow implements HasListenerScrollView.ScrollViewListener {
	
	
	/**
	 * Looks up each card view once and sizes it against the screen. As an inner class it reads the
	 * enclosing popup's mContext and findViewById, so it can only be built after the super
	 * constructor has returned.
	 */
	private class ViewHolder {
		/**
		 * One drawable instance is the background of the follow, chat and post icons, so changing
		 * its shape or color changes all three at once.
		 */
		private GradientDrawable buttonShape = new GradientDrawable();
		private GradientDrawable honmeiShape;
		private LinearLayout positionAgeSexGroupLinearLayout;
		private RoundedImageView userAvatarRoundedImageView;
		private TextView userNameTextView;
		private TextView locationTextView;
		private TextView userIdTextView;
		private TextView ageTextView;
		private TextView honmeiTextView;
		private TextView signtrueTextView;
		private TextView myFollowTextView;
		private TextView myFansTextView;
		private TextView levelTextView;
		private ImageView sexImageView;
		private ImageView followImageView;
		private ImageView closeImageView;
		private ImageView chatImageView;
		private ImageView postTimelineImageView;
		private ImageView locationDotImageView;
		private LinearLayout cardLinearLayout;
		private LinearLayout chatLinearLayout;
		private LinearLayout followLinearLayout;
		private LinearLayout postTimelineLinearLayout;
		private LinearLayout moreOptionLinearLayout;
		private RelativeLayout usernameLevelRelativeLayout;
		private LinearLayout actionLayout;
		private FrameLayout progressLayout;
		private LoadingView loadingView;
		private HasListenerScrollView descScroll;
		private TextView tv_verified_desc;
		private View signDivider;

		public ViewHolder() {
			buttonShape.setShape(GradientDrawable.OVAL);
			buttonShape.setColor(mContext.getResources().getColor(R.color.ciyuan_blue));

			honmeiShape = new GradientDrawable();
			honmeiShape.setShape(GradientDrawable.RECTANGLE);
			// Eight values are four corners times an x and a y radius, each 20 dp; at a DENSITY of
			// 2 every radius is 40 px.
			honmeiShape.setCornerRadii(new float[] { (float) 20 * Define.DENSITY, (float) 20 * Define.DENSITY, (float) 20 * Define.DENSITY,
					(float) 20 * Define.DENSITY, (float) 20 * Define.DENSITY, (float) 20 * Define.DENSITY, (float) 20 * Define.DENSITY,
					(float) 20 * Define.DENSITY });
			honmeiShape.setColor(mContext.getResources().getColor(R.color.ciyuan_blue));

			positionAgeSexGroupLinearLayout = (LinearLayout) findViewById(R.id.ll_position_age_sex_group);
			userAvatarRoundedImageView = (RoundedImageView) findViewById(R.id.riv_user_avatar);
			userNameTextView = (TextView) findViewById(R.id.tv_user_name);
			locationTextView = (TextView) findViewById(R.id.tv_location);
			userIdTextView = (TextView) findViewById(R.id.tv_user_id);
			ageTextView = (TextView) findViewById(R.id.tv_age);
			honmeiTextView = (TextView) findViewById(R.id.tv_honmei);
			signtrueTextView = (TextView) findViewById(R.id.tv_signtrue);
			myFollowTextView = (TextView) findViewById(R.id.tv_my_follow);
			myFansTextView = (TextView) findViewById(R.id.tv_my_fans);
			levelTextView = (TextView) findViewById(R.id.tv_level);
			sexImageView = (ImageView) findViewById(R.id.iv_sex);
			followImageView = (ImageView) findViewById(R.id.iv_follow);
			closeImageView = (ImageView) findViewById(R.id.iv_close);
			chatImageView = (ImageView) findViewById(R.id.iv_chat);
			postTimelineImageView = (ImageView) findViewById(R.id.iv_post_timeline);
			locationDotImageView = (ImageView) findViewById(R.id.iv_location_dot);
			cardLinearLayout = (LinearLayout) findViewById(R.id.ll_card);
			chatLinearLayout = (LinearLayout) findViewById(R.id.ll_chat);
			followLinearLayout = (LinearLayout) findViewById(R.id.ll_follow);
			postTimelineLinearLayout = (LinearLayout) findViewById(R.id.ll_post_timeline);
			moreOptionLinearLayout = (LinearLayout) findViewById(R.id.ll_more_option);
			usernameLevelRelativeLayout = (RelativeLayout) findViewById(R.id.rl_username_level);
			actionLayout = (LinearLayout) findViewById(R.id.action_layout);
			progressLayout = (FrameLayout) findViewById(R.id.progress_layout);
			loadingView = (LoadingView) findViewById(R.id.loading);
			loadingView.setCircleColor(UIHelper.getResourceColor(R.color.trans_white));
			descScroll = (HasListenerScrollView) findViewById(R.id.sign_scroll);
			tv_verified_desc=(TextView)findViewById(R.id.tv_verified_desc);
			signDivider=findViewById(R.id.divider);

			// The close icon is a square of 5% of the screen width, so 54 px on a 1080-wide
			// screen. Its margins come from the screen height, giving about 79 px above and 105 px
			// below on a 1920-high screen.
			LinearLayout.LayoutParams closeP = (LinearLayout.LayoutParams) closeImageView.getLayoutParams();
			closeP.width = (int) (UIHelper.getScreenWidthPix(mContext) * 0.05f);
			closeP.height = (int) (UIHelper.getScreenWidthPix(mContext) * 0.05f);
			closeP.topMargin = (int) (UIHelper.getScreenHeightPix(mContext) * 0.041f);
			closeP.bottomMargin = (int) (UIHelper.getScreenHeightPix(mContext) * 0.05479f);
			closeImageView.setLayoutParams(closeP);

			// On a 1080 x 1920 screen the signature is 692 px wide and the card is 810 px wide
			// with a minimum height of 1078 px.
			int signWidth = (int) (UIHelper.getScreenWidthPix(mContext) * 0.6414f);
			int cardWidth = (int) (UIHelper.getScreenWidthPix(mContext) * 0.75f);
			int cardHeight = (int) (UIHelper.getScreenHeightPix(mContext) * 0.5616f);

			LinearLayout.LayoutParams cardP = (LinearLayout.LayoutParams) cardLinearLayout.getLayoutParams();
			// WRAP_CONTENT together with a minimum height lets the card grow for long content but
			// never shrink below cardHeight.
			cardLinearLayout.setMinimumHeight(cardHeight);
			cardP.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			cardP.width = cardWidth;
			cardLinearLayout.setLayoutParams(cardP);

			RelativeLayout.LayoutParams progressP = (RelativeLayout.LayoutParams) progressLayout.getLayoutParams();
			// The progress overlay gets the same width and minimum height as the card, so it can
			// cover the card while data loads.
			progressLayout.setMinimumHeight(cardHeight);
			progressP.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			progressP.width = cardWidth;
			progressLayout.setLayoutParams(progressP);

			FrameLayout.LayoutParams signP = (FrameLayout.LayoutParams) signtrueTextView.getLayoutParams();
			signP.width = signWidth;
			signtrueTextView.setLayoutParams(signP);

			// Each round button and its container are 13.41% of the screen width, so 144 px square
			// on a 1080-wide screen.
			int buttonWith = (int) (UIHelper.getScreenWidthPix(mContext) * 0.1341f);
			LinearLayout.LayoutParams followP = (LinearLayout.LayoutParams) followLinearLayout.getLayoutParams();
			followP.width = buttonWith;
			followLinearLayout.setLayoutParams(followP);
			LinearLayout.LayoutParams followImgP = (LinearLayout.LayoutParams) followImageView.getLayoutParams();
			followImgP.width = buttonWith;
			followImgP.height = buttonWith;
			followImageView.setLayoutParams(followImgP);
			followImageView.setBackgroundDrawable(buttonShape);

			LinearLayout.LayoutParams chatP = (LinearLayout.LayoutParams) chatLinearLayout.getLayoutParams();
			chatP.width = buttonWith;
			// Chat and post are spaced 9% of the screen width (97 px at 1080) from the button
			// before them; upDateFollowState and setUser later change these margins.
			chatP.leftMargin = (int) (UIHelper.getScreenWidthPix(mContext) * 0.09f);
			chatLinearLayout.setLayoutParams(chatP);
			LinearLayout.LayoutParams chatImgP = (LinearLayout.LayoutParams) chatImageView.getLayoutParams();
			chatImgP.width = buttonWith;
			chatImgP.height = buttonWith;
			chatImageView.setLayoutParams(chatImgP);
			chatImageView.setBackgroundDrawable(buttonShape);

			LinearLayout.LayoutParams postP = (LinearLayout.LayoutParams) postTimelineLinearLayout.getLayoutParams();
			postP.width = buttonWith;
			postP.leftMargin = (int) (UIHelper.getScreenWidthPix(mContext) * 0.09f);
			postTimelineLinearLayout.setLayoutParams(postP);
			LinearLayout.LayoutParams postImgP = (LinearLayout.LayoutParams) postTimelineImageView.getLayoutParams();
			postImgP.width = buttonWith;
			postImgP.height = buttonWith;
			postTimelineImageView.setLayoutParams(postImgP);
			postTimelineImageView.setBackgroundDrawable(buttonShape);

			honmeiTextView.setBackgroundDrawable(honmeiShape);
		}
	}

	/**
	 * May stay null; every click listener checks for null and drops the tap in that case.
	 */
	private UserInfoListener userInfoListener;

	private ViewHolder vh;

	/**
	 * Both fades act only on progressLayout, and their end callbacks swap it with actionLayout.
	 */
	private AlphaAnimation fadeIn;
	private AlphaAnimation fadeOut;

	/**
	 * initViews must run first because the fade callbacks and showPopupWindow dereference vh.
	 */
	public UserInfoCard(Activity context) {
		super(context);
		initViews();
		buildPorgressAnima();
	}

	/**
	 * Returns null, so no view Animation is supplied here; the entrance motion is defined in
	 * getShowAnimator.
	 */
	@Override
	protected Animation getShowAnimation() {
		return null;
	}

	private void buildPorgressAnima() {
		// Fades from 0 to 1 over 200 ms. Fill-after keeps the overlay opaque until clearAnimation
		// is called in the end callback.
		fadeIn = new AlphaAnimation(0, 1);
		fadeIn.setDuration(200);
		fadeIn.setInterpolator(new DecelerateInterpolator());
		fadeIn.setFillAfter(true);
		fadeIn.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// The spinner starts with the fade so it is already turning when the overlay
				// becomes visible.
				vh.loadingView.start();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (vh.actionLayout != null) {
					// INVISIBLE rather than GONE keeps the action row's space, so the card does
					// not change height while loading.
					vh.actionLayout.setVisibility(View.INVISIBLE);
				}
				if (vh.progressLayout != null) {
					vh.progressLayout.setVisibility(View.VISIBLE);
					vh.progressLayout.clearAnimation();
				}
			}
		});

		// Reverses fadeIn. At its end the action row returns, the overlay is removed from layout
		// and the spinner is stopped.
		fadeOut = new AlphaAnimation(1, 0);
		fadeOut.setDuration(200);
		fadeOut.setInterpolator(new DecelerateInterpolator());
		fadeOut.setFillAfter(true);
		fadeOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (vh.actionLayout != null) {
					vh.actionLayout.setVisibility(View.VISIBLE);
				}
				if (vh.progressLayout != null) {
					vh.progressLayout.setVisibility(View.GONE);

					vh.loadingView.stop();
					// Clearing the animation drops the filled alpha, so the next fadeIn on the
					// same view starts from a fresh state.
					vh.progressLayout.clearAnimation();
				}
			}
		});
	}

	/**
	 * Create our Animators which animate our views
	 * 
	 * @return the Animator
	 */
	@Override
	public Animator getShowAnimator() {
		AnimatorSet set = new AnimatorSet();
		// Slides the content up 250 px to rest over 600 ms with overshoot factor 2, while alpha
		// rises from 0.4 to 1 in the first 375 ms.
		ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(mAnimaView, "translationY", 250, 0).setDuration(600);
		translateAnimator.setInterpolator(new OverShootInterpolator());
		ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mAnimaView, "alpha", 0.4f, 1).setDuration(375);
		set.playTogether(translateAnimator, alphaAnimator);
		return set;
	}

	/**
	 * Create our Animators which animate our views
	 * 
	 * @return the Animator
	 */
	@Override
	public Animator getExitAnimator() {
		AnimatorSet set = new AnimatorSet();
		// Slides the content down 250 px over 600 ms using factor -6, which starts slowly (0.125
		// of the distance at half time). Alpha falls from 1 to 0 over 800 ms, so the fade outlasts
		// the slide.
		ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(mAnimaView, "translationY", 0, 250).setDuration(600);
		translateAnimator.setInterpolator(new OverShootInterpolator(-6));
		ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mAnimaView, "alpha", 1f, 0).setDuration(800);
		set.playTogether(translateAnimator, alphaAnimator);
		return set;
	}

	@Override
	protected View getClickToDismissView() {
		// The whole popup root is the dismiss area; initViews also routes its clicks to
		// dismissClickListener.
		return mPopupView;
	}

	@Override
	public View getPopupView() {
		return getPopupViewById(R.layout.popup_user_info_card);
	}

	@Override
	public View getAnimaView() {
		return findViewById(R.id.popup_content);
	}

	@Override
	public void showPopupWindow() {
		// Shows the window first, then fades in the overlay so the card stays in its loading state
		// until setUser fades it out.
		super.showPopupWindow();
		if (vh.progressLayout != null) {
			vh.progressLayout.startAnimation(fadeIn);
		}
	}

	/**
	 * Bottom padding of the expanded signature, 2.05% of the screen height (39 px at 1920).
	 * onScrollChanged also reads it as the marker that the signature is expanded.
	 */
	int signPadding = (int) (UIHelper.getScreenHeightPix(mContext) * 0.0205f);

	@Override
	public void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy) {
		if (vh.signtrueTextView != null) {
			if (y > 0) {
				if (vh.signtrueTextView.getPaddingBottom() != signPadding) {
					vh.signtrueTextView.setMaxLines(Integer.MAX_VALUE);
					vh.signtrueTextView.setPadding(0, 0, 0, signPadding);
				}
			} else {
				if (y == 0 && vh.signtrueTextView.getPaddingBottom() == signPadding) {
					vh.signtrueTextView.setMaxLines(3);
					vh.signtrueTextView.setPadding(0, 0, 0, 50);
				}
			}
		}

	}

	/**
	 * Builds the view holder and pads the signature scroll by the same 2.05% height value at the
	 * top and 5 px at the bottom. It also registers this card as the scroll listener and wires
	 * each tappable view to its forwarding listener.
	 */
	private void initViews() {
		vh = new ViewHolder();

		int signPadding = (int) (UIHelper.getScreenHeightPix(mContext) * 0.0205f);

		vh.descScroll.setPadding(0, signPadding, 0, 5);
		vh.descScroll.setScrollViewListener(this);

		mPopupView.setOnClickListener(dismissClickListener);
		vh.closeImageView.setOnClickListener(dismissClickListener);
		vh.chatLinearLayout.setOnClickListener(chatClickListener);
		vh.postTimelineLinearLayout.setOnClickListener(timelineClickListener);
		vh.moreOptionLinearLayout.setOnClickListener(onMoreClickListener);
		vh.followLinearLayout.setOnClickListener(onFollowClickListener);
	}

	/**
	 * Fills every field from user; a null nickname becomes an empty string and an empty honmei
	 * hides its label entirely.
	 */
	public void setUser(LZUser user) {

		vh.userNameTextView.setText(user.getNickName() == null ? "" : user.getNickName());
		if(TextUtils.isEmpty(user.getHonmei())){
			vh.honmeiTextView.setVisibility(View.GONE);
		}else{
			vh.honmeiTextView.setText(user.getHonmei());
			vh.honmeiTextView.setVisibility(View.VISIBLE);
		}
		vh.userIdTextView.setText(String.valueOf(user.getId()));


		// Records whether a location was shown so the age branch below can decide on the separator
		// dot.
		int locationShown=0;
		if(TextUtils.isEmpty(user.getLocation())){
			setLocationViewGroupVisibility(View.GONE);
		}else{
			locationShown=1;
			String location = "";
			// Splits on single spaces and shows the second token when there are two or more. For
			// example "A B" shows "B", "A B C" also shows "B", and "A" is shown whole.
			String arr[] = user.getLocation().split(" ");
			if (arr.length > 1) {
				location = arr[1];
			} else {
				location = user.getLocation();
			}
			vh.locationTextView.setText(location);
			setLocationViewGroupVisibility(View.VISIBLE);
		}

		// Age 0 counts as not filled in. INVISIBLE keeps the space in the row. The location dot is
		// shown only when a location is shown.
		if(user.getAge()==0){
			//真没填，ε=ε=ε=┏()┛
			setAgeViewGroupVisibility(View.INVISIBLE);
			vh.locationDotImageView.setVisibility(locationShown != 0 ? View.VISIBLE : View.GONE);
		}else {
			vh.ageTextView.setText(user.getAge() + "岁");
			setAgeViewGroupVisibility(View.VISIBLE);
			if(locationShown!=0){
				vh.locationDotImageView.setVisibility(View.VISIBLE);
			}else {
				vh.locationDotImageView.setVisibility(View.GONE);
			}
		}


		// The verification text is always set but shown only for certified users, and the avatar's
		// badge follows the same flag.
		boolean isCert=user.isCertificate();
		vh.tv_verified_desc.setText("认证："+user.getCertificate());
		vh.tv_verified_desc.setVisibility(isCert?View.VISIBLE:View.GONE);

		vh.userAvatarRoundedImageView.setShowCertificationIcon(isCert,20);

		if (StringUtil.noEmpty(user.getGender())) {
			// Only the exact string "male" picks the male icon; any other non-empty value picks
			// the female icon. An empty gender hides the icon but keeps its space.
			if (user.getGender().equals("male")) {
				vh.sexImageView.setImageResource(R.drawable.ic_gender_male);
			} else {
				vh.sexImageView.setImageResource(R.drawable.ic_gender_female);
			}
			setSexViewGroupVisibility(View.VISIBLE);
		} else {
			setSexViewGroupVisibility(View.INVISIBLE);
		}

		// Builds each label as the keyword, a space and the count, for example the keyword
		// followed by " 12", with the keyword and the remainder colored apart. The tap listener is
		// attached again on every call.
		CharSequence followStr =StringUtil.highLightKeyWord("关注", UIHelper.getResourceColor(R.color.black_text),UIHelper.getResourceColor(R.color.gray_text),"关注 "+user.getFriendCount());
		vh.myFollowTextView.setText(followStr);
		vh.myFollowTextView.setOnClickListener(openMyFollowClickListener);
		CharSequence followerStr=StringUtil.highLightKeyWord("粉丝", UIHelper.getResourceColor(R.color.black_text),UIHelper.getResourceColor(R.color.gray_text),"粉丝 "+user.getFollowersCount());
		vh.myFansTextView.setText(followerStr);
		vh.myFansTextView.setOnClickListener(openMyFansOnClickListener);
		
		ToolUtil.setUserLevel(vh.levelTextView, user);

		if(TextUtils.isEmpty(user.getSignature())){
			vh.signtrueTextView.setText("");
		}else{
			vh.signtrueTextView.setText(user.getSignature());
		}

		// Runs before the own-profile check below, which can then hide the follow button
		// regardless of the follow state.
		upDateFollowState(user.isFollowed());

		// A missing stored uid reads as -1. On the viewer's own card chat and follow are hidden,
		// the more button keeps its space, and the post button's left margin is dropped to 0.
		long uid = AppSettings.loadLongPreferenceByKey("uid", -1L);
		if (uid == user.getId()) {
			vh.chatLinearLayout.setVisibility(View.GONE);
			vh.followLinearLayout.setVisibility(View.GONE);
			vh.moreOptionLinearLayout.setVisibility(View.INVISIBLE);
			LinearLayout.LayoutParams postP = (LinearLayout.LayoutParams) vh.postTimelineLinearLayout.getLayoutParams();
			postP.leftMargin = 0;
		} else {
			vh.chatLinearLayout.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams postP = (LinearLayout.LayoutParams) vh.postTimelineLinearLayout.getLayoutParams();
			postP.leftMargin = (int) (UIHelper.getScreenWidthPix(mContext) * 0.09f);
			vh.postTimelineLinearLayout.setLayoutParams(postP);
			// A followed user's follow button was already hidden by upDateFollowState, so it is
			// only shown here when not followed.
			if (!user.isFollowed()) {
				vh.followLinearLayout.setVisibility(View.VISIBLE);
			}
			vh.moreOptionLinearLayout.setVisibility(View.VISIBLE);
		}

		// The same default image serves all three fallback drawables.
		ImageCacheManager.getInstance().getImage(user.getAvatarUrl(), vh.userAvatarRoundedImageView, R.drawable.default_146px_light,
				R.drawable.default_146px_light, R.drawable.default_146px_light);

		if (vh.progressLayout != null) {
			// Ends the loading state begun in showPopupWindow by fading the overlay out.
			vh.progressLayout.startAnimation(fadeOut);
		}
	}

	/**
	 * Public so a caller can refresh the buttons after a follow action. When followed, the follow
	 * button is removed and chat loses its left margin, taking the first slot. Otherwise follow
	 * returns and chat regains its 9% margin, and chat's width is reset each time.
	 */
	public void upDateFollowState(boolean isFollowed) {
		if (vh.followLinearLayout != null) {
			int buttonWith = (int) (UIHelper.getScreenWidthPix(mContext) * 0.1341f);
			LinearLayout.LayoutParams chatP = (LinearLayout.LayoutParams) vh.chatLinearLayout.getLayoutParams();
			chatP.width = buttonWith;
			if(isFollowed){
				vh.followLinearLayout.setVisibility(View.GONE);
				chatP.leftMargin=0;
				vh.chatLinearLayout.setLayoutParams(chatP);
			} else {
				vh.followLinearLayout.setVisibility(View.VISIBLE);
				chatP.leftMargin=(int) (UIHelper.getScreenWidthPix(mContext) * 0.09f);
				vh.chatLinearLayout.setLayoutParams(chatP);
			}
		}
	}

	/**
	 * Toggles only the gender icon view.
	 */
	private void setSexViewGroupVisibility(int visibility) {
		vh.sexImageView.setVisibility(visibility);
	}

	private void setLocationViewGroupVisibility(int visibility) {
		vh.locationTextView.setVisibility(visibility);
	}

	private void setAgeViewGroupVisibility(int visibility) {
		vh.ageTextView.setVisibility(visibility);
	}

	/**
	 * Lets the host hide the post-timeline button, for example on a card where that action does
	 * not apply.
	 */
	public void setPostTimelineLinearLayoutVisibility(int visibility) {
		vh.postTimelineLinearLayout.setVisibility(visibility);
	}

	/**
	 * This and the six listeners below have the same shape: each forwards one tap to the matching
	 * callback and does nothing while no listener is set.
	 */
	private View.OnClickListener openMyFollowClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (userInfoListener != null) {
				userInfoListener.onGoToMyFollowList();
			}
		}
	};

	private View.OnClickListener openMyFansOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (userInfoListener != null) {
				userInfoListener.onGotoMyFansList();
			}
		}
	};

	/**
	 * Does not close the popup itself; closing is left to the host's onDismiss.
	 */
	private View.OnClickListener dismissClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (userInfoListener != null) {
				userInfoListener.onDismiss();
			}
		}
	};

	private View.OnClickListener chatClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (userInfoListener != null) {
				userInfoListener.onChat();
			}
		}
	};

	private View.OnClickListener onFollowClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (userInfoListener != null) {
				userInfoListener.onFollow();
			}
		}
	};

	private View.OnClickListener timelineClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (userInfoListener != null) {
				userInfoListener.onGotoTimeLine();
			}
		}
	};

	private View.OnClickListener onMoreClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (userInfoListener != null) {
				userInfoListener.onMoreOption();
			}
		}
	};

	public UserInfoListener getUserInfoListener() {
		return userInfoListener;
	}

	public void setUserInfoListener(UserInfoListener userInfoListener) {
		this.userInfoListener = userInfoListener;
	}

	/**
	 * Overrides the linear curve with (t-1)^2 * ((f+1)(t-1) + f) + 1, which maps 0 to 0 and 1 to
	 * 1. With f = 2, t = 0.5 gives 1.125, an overshoot past the end; with f = -6 it gives 0.125.
	 */
	static class OverShootInterpolator extends LinearInterpolator {

		private float factor;

		public OverShootInterpolator() {
			this.factor = 2;
		}

		public OverShootInterpolator(float factor) {
			this.factor = factor;
		}

		@Override
		public float getInterpolation(float t) {
			t -= 1.0f;
			return t * t * ((factor + 1) * t + factor) + 1.0f;
		}
	}

	/**
	 * Callbacks the host implements to act on card taps; the card only reports taps and leaves
	 * dismissing, chatting, following and navigation to the host.
	 */
	public interface UserInfoListener {
		void onDismiss();
		void onGoToMyFollowList();
		void onGotoMyFansList();
		void onChat();
		void onGotoTimeLine();
		void onGoToTopicList();
		void onFollow();
		void onMoreOption();
	}
}
