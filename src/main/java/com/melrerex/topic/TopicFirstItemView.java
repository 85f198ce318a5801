/*
 * Shows one topic as a list row with its cover, title and summary; tapping the row opens
 * TopicDetailActivity with the topic. The cover is the screen width minus 24 dp wide, with a
 * height of 0.6 times that width, and is hidden when the topic has no cover URL.
 */
package com.melrerex.topic;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZTopic;

public class TopicFirstItemView extends LinearLayout {

	private ImageView coverImageView;
	private TextView titleTextView;
	private TextView descTextView;
	private ImageView followImageView;
	private Context context;

	public TopicFirstItemView(Context context) {
		super(context);
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.topic_first_item_view, null);
		addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		initView();
	}

	private void initView() {
		coverImageView = (ImageView)findViewById(R.id.iv_cover);
		// E.g. a 1080 px screen at density 3 gives 1080 − 72 = 1008 px wide, and the height
		// truncates 604.8 to 604 px.
		int width = (int)(Define.widthPx - 24 * Define.DENSITY);
		int height = (int)(width * 0.6);
		coverImageView.getLayoutParams().width = width;
		coverImageView.getLayoutParams().height = height;
		titleTextView = (TextView)findViewById(R.id.tv_title);
		descTextView = (TextView)findViewById(R.id.tv_desc);
		followImageView = (ImageView)findViewById(R.id.iv_follow);
	}
	
	/**
	 * Lets the list that hosts the row show or hide the follow icon, e.g. with View.GONE.
	 */
	public void setFollowVisibility(int visibility){
		followImageView.setVisibility(visibility);
	}

	public void setUpData(final LZTopic topic) {
		titleTextView.setText(topic.getTitle());
		descTextView.setText(topic.getSummary());
		if (topic.getCoverUrl() != null && !topic.getCoverUrl().equals("")) {
			coverImageView.setVisibility(View.VISIBLE);
			ImageCacheManager.getInstance().getImage(topic.getCoverUrl(), coverImageView, R.drawable.postal_bg, R.drawable.postal_bg, R.drawable.postal_bg);
		}
		else {
			coverImageView.setVisibility(View.GONE);
		}
		followImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		// Set again on every bind, so a tap always opens the topic that was bound last.
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, TopicDetailActivity.class);
				intent.putExtra("topic", topic);
				context.startActivity(intent);
			}
		});
	}
}
