/*
 * Fills a topic tile. setTopic colours the strip through one reused GradientDrawable, sets the
 * title and asks ImageLoader for the index image at a fixed square size. Both branches pass the
 * same three loading drawables and differ only in colour, title and URL.
 */
package com.melrerex.topic;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.api.image.ImageLoader;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZTopic;
import com.melrerex.util.TopicColorUtil;
import com.melrerex.view.RoundedImageView;

/**
 * Topic tile with a colour strip, a title and a square index image 70 * Define.DENSITY wide. A null
 * topic shows a grey placeholder.
 */
public class SingleTopicView extends LinearLayout {
    private TextView titleView;
    private ImageView colorView;
    /**
     * One drawable per view, kept across setTopic calls. Only its colour changes, so rebinding the
     * tile in a list allocates no new drawable.
     */
    private GradientDrawable background;
    private RelativeLayout indexGroup;
    private RoundedImageView indexImage;

    public SingleTopicView(Context context) {
        // Passes null attrs so both constructors run the same inflation and binding.
        this(context, null);
    }

    public SingleTopicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The inflated layout is added as a child that fills the width, so findViewById in
        // bindViews finds views inside it.
        addView(LayoutInflater.from(context).inflate(R.layout.single_topic_view, null),
                new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        initialize();
    }

    private void initialize() {
        bindViews();
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.tv_toipc_title);
        colorView = (ImageView) findViewById(R.id.iv_topic_color);
        indexImage = (RoundedImageView) findViewById(R.id.riv_index);
        indexGroup = (RelativeLayout) findViewById(R.id.rl_index_group);

        background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        // Only the bottom corners are rounded
        background
                .setCornerRadii(new float[]{0, 0, 0, 0, 5 * Define.DENSITY, 5 * Define.DENSITY, 5 * Define.DENSITY, 5 * Define.DENSITY});
    }

    public void setTopic(LZTopic topic) {
        if (topic == null) {
            background.setColor(getResources().getColor(R.color.gray_area));
            colorView.setBackgroundDrawable(background);
            titleView.setText("");
            ImageLoader.getInstance().displayImage(
                    null,
                    (int) (70 * Define.DENSITY),
                    (int) (70 * Define.DENSITY),
                    indexImage,
                    R.drawable.all_picture_loading_origial,
                    R.drawable.all_picture_loading_origial,
                    R.drawable.all_picture_loading_origial);
        } else {
            // TopicColorUtil works out the strip colour from the topic.
            background.setColor(TopicColorUtil.getTopicColor(topic));
            colorView.setBackgroundDrawable(background);
            // A null title shows as empty text.
            titleView.setText(topic.getTitle() == null ? "" : topic.getTitle());
            ImageLoader.getInstance().displayImage(
                    topic.getIndexUrl(),
                    (int) (70 * Define.DENSITY),
                    (int) (70 * Define.DENSITY),
                    indexImage,
                    R.drawable.all_picture_loading_origial,
                    R.drawable.all_picture_loading_origial,
                    R.drawable.all_picture_loading_origial);
        }
    }
}
