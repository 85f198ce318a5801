/*
 * Shows a topic badge made of a color strip whose color comes from the topic, the topic title, and
 * a square thumbnail loaded through ImageCacheManager. One GradientDrawable built at init is
 * recolored and reapplied on each setTopic call. A null topic puts every part in its empty gray
 * state.
 */
package com.melrerex.base.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.model.LZTopic;
import com.melrerex.base.define.Define;
import com.melrerex.base.image.ImageCacheManager;
import com.melrerex.base.utils.TopicColorUtil;
import com.melrerex.erciyuan.R;

/**
 * 
 * 自定义控件，用来显示天圈
 */
public class SingleTopicView extends LinearLayout {

	private ImageView topicColorImageView;

	private RoundedImageView indexRoundedImageView;

	private TextView topicTitleTextView;

	private RelativeLayout indexGroupRelativeLayout;

	/**
	 * Shared by every setTopic call; only its color changes.
	 */
	private GradientDrawable gradientDrawable;

	public SingleTopicView(Context context) {
		this(context, null);
	}

	public SingleTopicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflated with this view as parent but attachToRoot false, so the root's params are
		// resolved here, then replaced by full width and wrap height.
		addView(LayoutInflater.from(context).inflate(R.layout.single_topic_view, this, false), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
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
		// The eight values are x and y radii for top-left, top-right, bottom-right and
		// bottom-left. The top corners stay square and the bottom ones round by 5 density units,
		// e.g. 10 px at DENSITY 2.0.
		gradientDrawable.setCornerRadii(new float[] {
				0,
				0,
				0,
				0,
				(float) (5 * Define.DENSITY),
				(float) (5 * Define.DENSITY),
				(float) (5 * Define.DENSITY),
				(float) (5 * Define.DENSITY) });
	}

	public void setTopic(LZTopic topic) {
		if (topic == null) {
			gradientDrawable.setColor(getResources().getColor(R.color.gray_area));
			topicColorImageView.setBackgroundDrawable(gradientDrawable);
			topicTitleTextView.setText("");
			// A null URL makes the cache show the placeholder; the 70-unit request size is 140 px
			// at DENSITY 2.0.
			ImageCacheManager.getInstance().getThumbnailImageByWidthAndHeight(null,
					(int) (Define.DENSITY * 70),
					(int) (Define.DENSITY * 70),
					indexRoundedImageView,
					R.drawable.all_picture_loading_origial,
					R.drawable.all_picture_loading_origial,
					R.drawable.all_picture_loading_origial);
		} else {
			// TopicColorUtil picks the color, and the drawable is set on the view again after
			// recoloring.
			int color = TopicColorUtil.getTopicColor(topic);
			gradientDrawable.setColor(color);
			topicColorImageView.setBackgroundDrawable(gradientDrawable);

			topicTitleTextView.setText(topic.getTitle() == null ? "" : topic.getTitle());

			ImageCacheManager.getInstance().getThumbnailImageByWidthAndHeight(topic.getIndexUrl(),
					(int) (Define.DENSITY * 70),
					(int) (Define.DENSITY * 70),
					indexRoundedImageView,
					R.drawable.all_picture_loading_origial,
					R.drawable.all_picture_loading_origial,
					R.drawable.all_picture_loading_origial);
		}
	}

	/**
	 * Sets the index group to a square of the given pixel size and shows the title. The group's
	 * parent must be a LinearLayout, because its params are cast to LinearLayout.LayoutParams.
	 */
	public void layoutForUserCardInfoView(int hegiht) {
		LayoutParams layoutParams = (LayoutParams) indexGroupRelativeLayout.getLayoutParams();
		layoutParams.width = hegiht;
		layoutParams.height = hegiht;
		topicTitleTextView.setVisibility(VISIBLE);
	}
}
