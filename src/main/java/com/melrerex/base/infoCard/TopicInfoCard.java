/*
 * Builds and drives a popup card that describes one topic. getPopupView and getAnimaView give the
 * base class the layout and the child that animates, and the constructor then calls initViews,
 * which sizes the card and its parts as fractions of the screen and wires the clicks. setTopic
 * fills the views from an LZTopic and can be called again for each topic shown. Every click goes
 * to the single TopicInfoCardListener, which decides what closing, sharing, settings and applying
 * do. The show and exit animators move and fade mAnimaView through OverShootInterpolator, and
 * scrolling the description expands or collapses it in onScrollChanged.
 */
package com.melrerex.base.infoCard;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melrerex.model.LZTopic;
import com.melrerex.base.define.Define;
import com.melrerex.api.image.ImageCacheManager;
import com.github.basepopup.BasePopupWindow;
import com.melrerex.util.TopicColorUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.base.view.HasListenerScrollView;
import com.melrerex.view.RoundedImageView;
import com.melrerex.erciyuan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 话题信息卡片弹窗
 * 
 */
public class TopicInfoCard extends BasePopupWindow implements HasListenerScrollView.ScrollViewListener {

	private List<RoundedImageView> roundedImageViews = new ArrayList<RoundedImageView>();
	private TextView topicNameTextView;
	private TextView privateTextView;
	private TextView categoryTextView;
	private TextView memberCountTextView;
	private TextView managerTextView;
	private TextView desTextView;
	private RoundedImageView indexRoundedImageView;
	/** 整个卡片外层linearlayout */
	private LinearLayout cardLinearLayout;
	private LinearLayout memberGroupLinearLayout;
	private LinearLayout memberCountManagerLinearLayout;
	private LinearLayout privateCategroyGroupLinearLayout;
	private LinearLayout applyTopicLinearLayout;
	private RelativeLayout indexGroupRelativeLayout;
	/** 工具栏 */
	private RelativeLayout toolBarRelativeLayout;
	/** 话题颜色 */
	private ImageView topicColorImageView;
	/** 私密旁边的点 */
	private ImageView privateDotImageView;
	/** 分享 */
	private ImageView shareTopicImageView;
	/** 参数设置 */
	private ImageView settingImageView;
	/** 申请成为话题成员 */
	private ImageView applyTopicImageView;
	/** 认证标签 */
	private ImageView certificationImageView;
	
	private HasListenerScrollView descScroll;
	/**
	 * Receives every click on the card; each click handler checks it for null, so with no listener
	 * set the clicks do nothing.
	 */
	private TopicInfoCardListener topicInfoCardListener;
	
	@SuppressWarnings("unused")
	private static final float DEFAULE_MEMEBER_COUNT = 6.f;
	private GradientDrawable buttonShape;
	private GradientDrawable privateAndCategoryGroupShape;
	
	/** 描述文字展开后的底部内边距 */
	int descPaddint = (int) (UIHelper.getScreenHeightPix(mContext) * 0.0205f);
	
	/**
	 * Four callbacks: onDismiss for taps on the backdrop or content area, the others for the
	 * share, setting and apply controls.
	 */
	public interface TopicInfoCardListener {
		public void onShareTopic();
		public void onSetting();
		public void onDismiss();
		public void onApplyFollowTopic();
	}
	
	/**
	 * Field initializers, including the four click listeners, run after super returns and before
	 * initViews, so the listeners are already assigned when initViews attaches them; descPaddint
	 * is also computed at that point from the mContext the base constructor left.
	 */
	public TopicInfoCard(Activity context) {
		super(context);
		
		initViews();
	}

	@Override
	public Animator getShowAnimator() {
		// Slides mAnimaView up 250 px into place over 600 ms while alpha goes 0.4→1 in the first
		// 375 ms. With the default factor 2 the interpolator returns 1.125 at half time, so the
		// view briefly sits about 31 px above its rest position before settling.
		AnimatorSet set = new AnimatorSet();
		ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(mAnimaView,
				"translationY", 250.f, 0.f).setDuration(600);
		translateAnimator.setInterpolator(new OverShootInterpolator());
		ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mAnimaView,
				"alpha", 0.4f, 1f).setDuration(375);
		set.playTogether(translateAnimator, alphaAnimator);
		return set;
	}

	@Override
	protected Animation getShowAnimation() {
		// No view Animation is supplied; the entrance is defined only by getShowAnimator.
		return null;
	}

	@Override
	public Animator getExitAnimator() {
		// Reverses the entrance: moves down 250 px over 600 ms while fading out over 800 ms, so
		// the fade runs 200 ms past the slide. With factor -6 the interpolator goes negative first
		// (−0.28 at 20% of the time), so the card rises about 70 px before dropping away.
		AnimatorSet set = new AnimatorSet();
		ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(mAnimaView,
				"translationY", 0, 250.f).setDuration(600);
		translateAnimator.setInterpolator(new OverShootInterpolator(-6));
		ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mAnimaView,
				"alpha", 1f, 0f).setDuration(800);
		set.playTogether(translateAnimator, alphaAnimator);
		return set;
	}

	@Override
	protected View getClickToDismissView() {
		// 设置点击popupView的任何地方dismiss窗口
		return mPopupView;
	}

	@Override
	public View getPopupView() {
		// Layout for the whole popup; getAnimaView looks up its popup_content child, which is the
		// view the animators move.
		return getPopupViewById(R.layout.popup_topic_info_card);
	}

	@Override
	public View getAnimaView() {
		return findViewById(R.id.popup_content);
	}
	
	/**
	 * 初始化界面控件
	 */
	private void initViews() {
		// Oval filled with the app blue, used as the apply button background.
		buttonShape = new GradientDrawable();
		buttonShape.setShape(GradientDrawable.OVAL);
		buttonShape.setColor(mContext.getResources().getColor(R.color.ciyuan_blue));
		
		// Rounded pill behind the private and category labels, at alpha 150 of 255 with a corner
		// radius of 20 scaled by Define.DENSITY; setTopic sets its colour for each topic.
		privateAndCategoryGroupShape = new GradientDrawable();
		privateAndCategoryGroupShape.setAlpha(150);
		privateAndCategoryGroupShape.setShape(GradientDrawable.RECTANGLE);
		privateAndCategoryGroupShape.setCornerRadius(20 * Define.DENSITY);
		
		privateTextView = (TextView) findViewById(R.id.tv_private);
		categoryTextView = (TextView) findViewById(R.id.tv_category);
		topicNameTextView = (TextView) findViewById(R.id.tv_topic_name);
		memberCountTextView = (TextView) findViewById(R.id.tv_member_count);
		managerTextView = (TextView) findViewById(R.id.tv_manager);
		desTextView = (TextView) findViewById(R.id.tv_des);
		descScroll = (HasListenerScrollView) findViewById(R.id.desc_scroll);
		topicColorImageView = (ImageView) findViewById(R.id.iv_topic_color);
		privateDotImageView = (ImageView) findViewById(R.id.iv_private_dot);
		shareTopicImageView = (ImageView) findViewById(R.id.iv_share_topic);
		settingImageView = (ImageView) findViewById(R.id.iv_setting);
		applyTopicImageView = (ImageView)findViewById(R.id.iv_apply_topic);
		indexRoundedImageView = (RoundedImageView) findViewById(R.id.riv_topic_index);
		cardLinearLayout = (LinearLayout) findViewById(R.id.topic_card);
		memberGroupLinearLayout = (LinearLayout) findViewById(R.id.ll_member_group);
		/** 成员数和领主 */
		memberCountManagerLinearLayout = (LinearLayout) findViewById(R.id.ll_member_count_manager);
		/** 私密，分类 */
		privateCategroyGroupLinearLayout = (LinearLayout) findViewById(R.id.ll_private_categroy_group);
		applyTopicLinearLayout = (LinearLayout) findViewById(R.id.ll_apply_topic);
		indexGroupRelativeLayout = (RelativeLayout) findViewById(R.id.rl_index_group);
		toolBarRelativeLayout = (RelativeLayout) findViewById(R.id.rl_tool_bar);
		certificationImageView = (ImageView) findViewById(R.id.iv_topic_certify);
		
		// Sizes below are fractions of the screen, truncated to int. On a 1080×1920 screen the
		// card is 803×1065, the description top padding 39 and the index area 629 high.
		int cardWidth = (int) (UIHelper.getScreenWidthPix(mContext) * 0.7439f);
		int descPadding = (int) (UIHelper.getScreenHeightPix(mContext) * 0.0205f);//56/2747
		
		// These casts require the card, index group, toolbar and apply views to sit in
		// LinearLayout parents; any other parent type throws ClassCastException here.
		LinearLayout.LayoutParams cardLinearLayoutParams = (LinearLayout.LayoutParams) cardLinearLayout.getLayoutParams();
		cardLinearLayoutParams.width = cardWidth;
		cardLinearLayoutParams.height = (int) (UIHelper.getScreenHeightPix(mContext) * 0.55479f);//1524/2747

		cardLinearLayout.setLayoutParams(cardLinearLayoutParams);
		
		LinearLayout.LayoutParams indexGroupRelativeLayoutParams = (LinearLayout.LayoutParams) indexGroupRelativeLayout.getLayoutParams();
		indexGroupRelativeLayoutParams.height = (int) (UIHelper.getScreenHeightPix(mContext) * 0.328f);//901/2747

		indexGroupRelativeLayout.setLayoutParams(indexGroupRelativeLayoutParams);
		
		// Description width is 85.245% of the card width, e.g. 684 px for an 803 px card; its
		// parent must be a FrameLayout.
		FrameLayout.LayoutParams desTextViewLayoutParams = (FrameLayout.LayoutParams) desTextView.getLayoutParams();
		desTextViewLayoutParams.width = (int) (cardWidth * 0.85245f);//353/414

		desTextView.setLayoutParams(desTextViewLayoutParams);
		
		// Listening to this scroll view drives the expand and collapse logic in onScrollChanged.
		descScroll.setPadding(0, descPadding, 0, 5);
		descScroll.setScrollViewListener(this);
		
		LinearLayout.LayoutParams toolBarRelativeLayoutParams = (LinearLayout.LayoutParams)toolBarRelativeLayout.getLayoutParams();
		// Top margin is the status bar height plus 2.7% of the screen height, so the toolbar sits
		// below the status bar.
		toolBarRelativeLayoutParams.topMargin = UIHelper.getStatusBarHeight(mContext) + (int)(UIHelper.getScreenHeightPix(mContext) * 0.027f);
		toolBarRelativeLayoutParams.bottomMargin = (int)(UIHelper.getScreenHeightPix(mContext) * 0.054f);
		
		toolBarRelativeLayout.setLayoutParams(toolBarRelativeLayoutParams);
		
		// Square size of the apply button, 13.41% of screen width (144 px at 1080 wide), used for
		// the container width and for the image's width and height.
		int buttonWidth = (int) (UIHelper.getScreenWidthPix(mContext) * 0.1341f);
		
		LinearLayout.LayoutParams applyTopicLinearLayoutParams = (LinearLayout.LayoutParams)applyTopicLinearLayout.getLayoutParams();
		applyTopicLinearLayoutParams.width = buttonWidth;

		applyTopicLinearLayout.setLayoutParams(applyTopicLinearLayoutParams);
		
		LinearLayout.LayoutParams applyTopicImageViewLayoutParams = (LinearLayout.LayoutParams)applyTopicImageView.getLayoutParams();
		applyTopicImageViewLayoutParams.width = buttonWidth;
		applyTopicImageViewLayoutParams.height = buttonWidth;
		
		applyTopicImageView.setLayoutParams(applyTopicImageViewLayoutParams);
		
		applyTopicImageView.setBackgroundDrawable(buttonShape);
		
		// Taps on either view only call the listener's onDismiss; actually closing the popup is
		// left to the listener.
		mPopupView.setOnClickListener(dismissClickListener);
		// popup_content spans the screen: a tap on it beside the card counts as one on the root
		mAnimaView.setOnClickListener(dismissClickListener);
		settingImageView.setOnClickListener(settingClickListener);
		shareTopicImageView.setOnClickListener(shareClickListener);
		applyTopicLinearLayout.setOnClickListener(applyTopiClickListener);
	}
	
	/**
	 * Sets only the width; the view's parent must be a LinearLayout for the cast to succeed.
	 */
	private void setViewHorizontalWidth(View view, int width) {
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
		layoutParams.width = width;
		
		view.setLayoutParams(layoutParams);
	}
	
	/**
	 * topic must not be null, since the first call on it would throw. Each branch writes both
	 * outcomes, so text and visibility left by an earlier topic are overwritten when the card is
	 * reused.
	 */
	public void setTopic(LZTopic topic) {
		if (topic.isPrivate()) {
			privateTextView.setText("私密");
		} else {
			privateTextView.setText("公开");
		}
		
		// Members see the settings icon and others the apply button; the icon is made INVISIBLE
		// rather than GONE, so it keeps its space in the layout.
		if (topic.isFollowed()) {
			settingImageView.setVisibility(View.VISIBLE);
			applyTopicLinearLayout.setVisibility(View.GONE);
		} else {
			settingImageView.setVisibility(View.INVISIBLE);
			applyTopicLinearLayout.setVisibility(View.VISIBLE);
		}
		
		// Only the first category is shown, and the dot beside the private label appears only when
		// a category exists.
		if (topic.getCategories() != null && topic.getCategories().size() > 0) {
			categoryTextView.setText(topic.getCategories().get(0));
			privateDotImageView.setVisibility(View.VISIBLE);
		} else {
			categoryTextView.setText("");
			privateDotImageView.setVisibility(View.GONE);
		}
		// The same drawable instance is recoloured on every call and set as the background again.
		privateAndCategoryGroupShape.setColor(TopicColorUtil.getTopicColor(topic));
		privateCategroyGroupLinearLayout.setBackgroundDrawable(privateAndCategoryGroupShape);
		
		if (topic.getTitle() == null) {
			topicNameTextView.setText("");
		} else {
			topicNameTextView.setText(topic.getTitle());
		}
		/** 设置认证标签是否显示 */
		certificationImageView.setVisibility(topic.isCertified() ? View.VISIBLE : View.GONE);
		topicColorImageView.setBackgroundColor(TopicColorUtil.getTopicColor(topic));
		// 12 followers, for example, gives 「12成员」.
		memberCountTextView.setText(topic.getFollowersCount() + "成员");
		
		// Falls back to an empty nickname when the manager or its nickname is null, so the label
		// still reads 领主 followed by a space.
		String manager = (topic.getManager() != null && topic.getManager().getNickName() != null) ? topic
				.getManager().getNickName() : "";
		managerTextView.setText("领主 " + manager);

		if (TextUtils.isEmpty(topic.getDescription())) {
			desTextView.setText("");
		} else {
			desTextView.setText(topic.getDescription());
		}
		// Loads the index image into the rounded view, with R.drawable.hui passed for all three
		// drawable arguments.
		ImageCacheManager.getInstance().getImage(topic.getIndexUrl(), indexRoundedImageView, R.drawable.hui, R.drawable.hui, R.drawable.hui);

	}
	
	public TopicInfoCardListener getTopicInfoCardListener() {
		return topicInfoCardListener;
	}

	public void setTopicInfoCardListener(
			TopicInfoCardListener topicInfoCardListener) {
		this.topicInfoCardListener = topicInfoCardListener;
	}

	/**
	 * 点击界面其他地方退出popupwindow
	 */
	private View.OnClickListener dismissClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (topicInfoCardListener != null)
				topicInfoCardListener.onDismiss();
		}
	};

	/**
	 * 参数设置
	 */
	private View.OnClickListener settingClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (topicInfoCardListener != null)
				topicInfoCardListener.onSetting();
		}
	};
	
	/**
	 * 分享
	 */
	private View.OnClickListener shareClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (topicInfoCardListener != null)
				topicInfoCardListener.onShareTopic();
		}
	};
	
	/** 申请成为话题成员 */
	private View.OnClickListener applyTopiClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (topicInfoCardListener != null) {
				topicInfoCardListener.onApplyFollowTopic();
			}
		}
	};
	
	/**
	 * Maps time x in [0,1] to (x−1)²·((k+1)(x−1)+k)+1 with k = factor, which gives 0 at x=0 and 1
	 * at x=1 for any k. Positive k overshoots past 1 before ending (k=2 gives 1.125 at x=0.5);
	 * negative k dips below 0 first (k=−6 gives −0.28 at x=0.2). Only this formula is used, none
	 * of LinearInterpolator's own mapping.
	 */
	static class OverShootInterpolator extends LinearInterpolator {
		private float factor = 2;

		public OverShootInterpolator() {
		}

		public OverShootInterpolator(float factor) {
			this.factor = factor;
		}

		@Override
		public float getInterpolation(float input) {
			// Shifts time so the end of the animation is at 0, where the cubic term vanishes and
			// the result is exactly 1.
			input -= 1f;
			return input * input * ((factor + 1) * input + factor) + 1f;
		}
	}

	/**
	 * t is the new vertical scroll offset. The description's bottom padding doubles as its
	 * expanded flag (equal to descPaddint means expanded), so the setters run only when the state
	 * changes, not on every scroll event.
	 */
	@Override
	public void onScrollChanged(ScrollView scrollView, int l, int t, int oldl, int oldt) {
		if (desTextView != null) {
			// Any scroll away from the top removes the line limit and sets the bottom padding to
			// descPaddint.
			if (t > 0) {
				if (desTextView.getPaddingBottom() != descPaddint) {
					desTextView.setMaxLines(Integer.MAX_VALUE);
					desTextView.setPadding(0, 0, 0, descPaddint);
				}
			} else if (t == 0) {
				// Back at the very top it collapses to five lines with a 50 px bottom padding;
				// negative offsets match neither branch.
				if (desTextView.getPaddingBottom() == descPaddint) {
					desTextView.setMaxLines(5);
					desTextView.setPadding(0, 0, 0, 50);
				}
			}
		}
        
	}

}
