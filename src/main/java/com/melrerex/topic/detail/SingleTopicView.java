/*
 * Shows one topic as a card with an index image, a title and a colour block drawn with a shape
 * whose bottom corners are rounded. The constructor inflates single_topic_view into this layout
 * and looks up the child views once. setTopic can then be called again and again to rebind the
 * same views, and layoutForUserCardInfoView resizes the image area for another host layout.
 */
package com.melrerex.topic.detail;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.base.define.Define;
import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZTopic;
import com.melrerex.util.TopicColorUtil;
import com.melrerex.view.RoundedImageView;

public class SingleTopicView extends LinearLayout {
	/** topic title */
	private TextView topicTitleTextView;
	/** topic color block */
	private ImageView topicColorImageView;
	/** topic index image view */
	private RoundedImageView indexRoundedImageView;
	/** topic index view group */
	private RelativeLayout indexGroupRelativeLayout;
	/** bottom corners rounded shape */
	private GradientDrawable gradientDrawable;

	public SingleTopicView(Context context) {
		this(context, null);
	}

	public SingleTopicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The inflated layout becomes the only child, full width with wrapped height; the
		// findViewById calls in initViews work only after this add.
		addView(
				LayoutInflater.from(context).inflate(
						R.layout.single_topic_view, this, false),
				new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT));
		init();
	}
	private void init() {
		initViews();
	}

	private void initViews() {
	
		topicTitleTextView = (TextView) findViewById(R.id.tv_toipc_title);
		topicColorImageView = (ImageView) findViewById(R.id.iv_topic_color);
		indexRoundedImageView = (RoundedImageView) findViewById(R.id.riv_index);
		indexGroupRelativeLayout = (RelativeLayout) findViewById(R.id.rl_index_group);
		gradientDrawable = new GradientDrawable();
		gradientDrawable.setShape(GradientDrawable.RECTANGLE);
		// Radii come in pairs, clockwise from top-left, so the top corners stay square and the
		// bottom two get 5dp scaled by Define.density, e.g. 10 pixels at density 2.
		float[] outerR = new float[] { 0, 0, 0, 0,
				5 * Define.density, 5 * Define.density, 5 * Define.density, 5 * Define.density };
		gradientDrawable.setCornerRadii(outerR);
	}
	public void setTopic(LZTopic topic) {
		// A null topic gives a neutral card: gray block, empty title, and only the placeholder
		// image, since no URL is passed.
		if (topic == null) {
			gradientDrawable.setColor(getResources().getColor(
					R.color.gray_area));
			topicColorImageView.setBackgroundDrawable(gradientDrawable);
			topicTitleTextView.setText("");
				ImageCacheManager
				.getInstance()
				.displayImage(null, (int) (70 * Define.density), (int) (70 * Define.density),
						indexRoundedImageView,
						R.drawable.all_picture_loading_origial,
						R.drawable.all_picture_loading_origial,
						R.drawable.all_picture_loading_origial);
		} else {
			// The one drawable is recoloured and set again on each call, so repeated binds reuse
			// the same shape.
			gradientDrawable.setColor(TopicColorUtil.getTopicColor(topic));
			topicColorImageView.setBackgroundDrawable(gradientDrawable);
			topicTitleTextView.setText(topic.getTitle() == null ? "" : topic
					.getTitle());
				// The image is requested at 70dp square in pixels, e.g. 140 at density 2, with the
				// same placeholder drawable passed for all three drawable arguments.
				ImageCacheManager
				.getInstance()
				.displayImage(topic.getIndexUrl(), (int) (70 * Define.density),
						(int) (70 * Define.density), indexRoundedImageView,
						R.drawable.all_picture_loading_origial,
						R.drawable.all_picture_loading_origial,
						R.drawable.all_picture_loading_origial);
		}
	}
	/**
	 * Makes the index area a square of width pixels on each side and forces the title visible; the
	 * cast requires the index group's parent to be a LinearLayout.
	 */
	public void layoutForUserCardInfoView(int width) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) indexGroupRelativeLayout
				.getLayoutParams();
		lp.width = width;
		lp.height = width;
		topicTitleTextView.setVisibility(View.VISIBLE);
	}

}
