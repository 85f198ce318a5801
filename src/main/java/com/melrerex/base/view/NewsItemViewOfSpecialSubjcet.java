/*
 * A list item that inflates its layout into itself and, through setNews, fills a cover image,
 * author avatar, nickname, topic title and post text from one LZNews. Tapping the item opens that
 * post's detail screen. Images load through the shared ImageCacheManager, with one placeholder
 * drawable for every load state. setNews can be called again when the item is reused.
 */
package com.melrerex.base.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.model.LZNews;
import com.melrerex.base.image.ImageCacheManager;
import com.melrerex.erciyuan.R;

public class NewsItemViewOfSpecialSubjcet extends LinearLayout {

	private Context context;
	private ImageView postCoverImageView;
	private TextView postTitleTextView;
	private RoundedImageView avatorRoundedImageView;
	private TextView userNicknameTextView;
	private TextView topicTextView;
	
	private LZNews news;
	
	public NewsItemViewOfSpecialSubjcet(Context context) {
		super(context);
		this.context = context;
		addView(LayoutInflater.from(context).inflate(R.layout.news_item_of_special_subject, null), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		init();
	}
	
	private void init(){
		initViews();
	}
	
	private void initViews(){
		postCoverImageView = (ImageView) findViewById(R.id.iv_post_cover);
		postTitleTextView = (TextView) findViewById(R.id.tv_post_title);
		avatorRoundedImageView = (RoundedImageView) findViewById(R.id.riv_avator);
		userNicknameTextView = (TextView) findViewById(R.id.tv_user_nickname);
		topicTextView = (TextView) findViewById(R.id.tv_topic);
	}
	
	public void setNews(LZNews news) {
		
		// Kept in a field because the click listener reads it when tapped, so after repeated
		// setNews calls a tap opens the post that was set most recently.
		this.news = news;
		
		//post
		ImageCacheManager.getInstance().getImage(news.getImageUrl(), postCoverImageView, R.drawable.topic_no_cover, R.drawable.topic_no_cover, R.drawable.topic_no_cover);
		// With no user, the avatar and nickname views are not touched and keep what they showed
		// before. A null nickname becomes an empty string.
		if(news.getUser() != null){
			ImageCacheManager.getInstance().getImage(news.getUser().getAvatarUrl(), avatorRoundedImageView, R.drawable.default_146px_dark, R.drawable.default_146px_dark, R.drawable.default_146px_dark);
			userNicknameTextView.setText(news.getUser().getNickName() == null ? "" : news.getUser().getNickName());
		}
		
		// A missing topic likewise leaves the topic text as it was.
		if(news.getTopic() != null){
			topicTextView.setText(news.getTopic().getTitle() == null ? "" : news.getTopic().getTitle());
		}
		
		if (!TextUtils.isEmpty(news.getText())) {
			postTitleTextView.setText(news.getText());
		} else {
			postTitleTextView.setText("");
		}

		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				ActivityLauncher.startToNewsDetailActivity(context, NewsItemViewOfSpecialSubjcet.this.news.getId(), false);
				
			}
		});
	}
}
