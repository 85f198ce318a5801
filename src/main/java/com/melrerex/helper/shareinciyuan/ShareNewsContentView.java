/*
 * Shows a preview of a shared post for the share dialog: an image, the post text with markup
 * removed, and a topic-and-time line. The constructor inflates the layout and finds the views, and
 * setNews then fills them.
 */
package com.melrerex.helper.shareinciyuan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZNews;
import com.melrerex.util.StringUtil;

public class ShareNewsContentView extends LinearLayout {

	private TextView contentTextView;
	private ImageView postImageView;
	private TextView topicNameAndTimeTextView;

	public ShareNewsContentView(Context context) {
		super(context);
		View itemView = LayoutInflater.from(context).inflate(R.layout.share_in_ciyuan_news_view, null);
		addView(itemView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		init();
	}

	private void init() {
		initViews();
	}

	private void initViews() {
		postImageView = (ImageView) findViewById(R.id.iv_post);
		contentTextView = (TextView) findViewById(R.id.tv_content);
		topicNameAndTimeTextView = (TextView) findViewById(R.id.tv_topic_name_and_time);
	}

	/**
	 * A null news clears both texts and shows the no-cover placeholder image.
	 */
	public void setNews(LZNews news) {
		if (news == null) {
			ImageCacheManager.getInstance().displayImage("", postImageView, R.drawable.topic_no_cover, R.drawable.topic_no_cover, R.drawable.topic_no_cover);
			contentTextView.setText("");
			topicNameAndTimeTextView.setText("");
		} else {
			ImageCacheManager.getInstance().displayImage(news.getImageUrl(), postImageView, R.drawable.topic_no_cover, R.drawable.topic_no_cover, R.drawable.topic_no_cover);
			String content = StringUtil.removeStickMarkText(news.getText());
			// Removes anything between < and > as well as newlines, so "Hi<b>all</b>\nok" becomes
			// "Hiallok".
			content = content.replaceAll("\\<.*?>|\\n", "");
			contentTextView.setText(content);
			topicNameAndTimeTextView.setText(StringUtil.getTopicAndTimeString(news.getTopic(), news.getCreatedAt()));
		}
	}
}
