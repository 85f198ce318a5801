package com.melrerex.news;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.erciyuan.R;
import com.melrerex.model.LZNews;

/**
 * One post row of a topic card (TopicNewsView): the post's title, or its text when it has no
 * title. Tapping it opens the post.
 */
public class TopicNewsItemView extends LinearLayout {

	private TextView titleTextView;

	public TopicNewsItemView(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.topic_news_item_view, null);
		this.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		titleTextView = (TextView) this.findViewById(R.id.tv_news_title);
	}

	public void setUpData(final LZNews news) {
		if (news == null) {
			return;
		}
		titleTextView.setText(TextUtils.isEmpty(news.getTitle()) ? news.getText() : news.getTitle());
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), NewsDetailActivity.class);
				intent.putExtra("news", news);
				getContext().startActivity(intent);
			}
		});
	}
}
