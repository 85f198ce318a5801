/*
 * A list cell for one news post. It inflates its layout into itself, and setNews fills in the
 * cover, the author's avatar and nickname, the quoted topic title and the post text. It also makes
 * a tap open that post's detail page.
 */
package com.melrerex.topic.specialsubject;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.image.ImageLoader;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZNews;
import com.melrerex.view.RoundedImageView;

public class NewsItemViewOfSpecialSubjcet extends LinearLayout {
	
	/**
	 * Kept for the click handler, which launches the news detail page.
	 */
	private Context context;
	private ImageView postCoverImageView;//帖子封面图片
	private TextView postTitleTextView;//帖子title
	private RoundedImageView avatorRoundedImageView;//发帖的用户头像
	private TextView userNicknameTextView;//用户的昵称
	private TextView topicTextView;//帖子引用的话题
	
	private LZNews news;
	
	public NewsItemViewOfSpecialSubjcet(Context context) {
		super(context);

		this.context = context;
		
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		// Inflated without a parent, so the MATCH_PARENT params are supplied when the view is
		// added.
		View view = layoutInflater.inflate(R.layout.news_item_of_special_subject, null);
		
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		init();
	}
	
	private void init() {
		
		initViews();
		
	}
	
	private void initViews() {
		
		postCoverImageView = (ImageView)findViewById(R.id.iv_post_cover);//帖子封面图片
		
		postTitleTextView = (TextView)findViewById(R.id.tv_post_title);//帖子title
		
		avatorRoundedImageView = (RoundedImageView)findViewById(R.id.riv_avator);//发帖的用户头像
		
		userNicknameTextView = (TextView)findViewById(R.id.tv_user_nickname);//用户的昵称
		
		topicTextView = (TextView)findViewById(R.id.tv_topic);//帖子引用的话题
		
	}
	
	/**
	 * Requires a non-null news. When there is no user or topic, the avatar, nickname and topic
	 * views are left untouched rather than cleared. The same drawable is passed in all three
	 * drawable arguments of each displayImage call.
	 */
	public void setNews(LZNews news) {
		
		this.news = news;
		
		//设置封面图片
		ImageLoader.getInstance().displayImage(news.getImageUrl(), postCoverImageView, R.drawable.topic_no_cover, R.drawable.topic_no_cover, R.drawable.topic_no_cover);
		
		//设置用户头像和昵称
		if(news.getUser() != null) {
			ImageLoader.getInstance().displayImage(news.getUser().getAvatarUrl(), avatorRoundedImageView, R.drawable.default_146px_dark, R.drawable.default_146px_dark, R.drawable.default_146px_dark);
			userNicknameTextView.setText(news.getUser().getNickName() == null ? "" : news.getUser().getNickName());
		}
		
		//设置该动态引用的话题
		if(news.getTopic() != null) {
			topicTextView.setText(news.getTopic().getTitle() == null ? "" : news.getTopic().getTitle());
		}
		
		//设置标题内容
		if(!TextUtils.isEmpty(news.getText())) {
			// Text is always set, and empty or null text becomes "", so the title never keeps an
			// earlier value.
			postTitleTextView.setText(news.getText());
		}else {
			postTitleTextView.setText("");
		}
		
		// A new listener replaces the old one on each call. It reads the news field when tapped,
		// so it opens whatever news was set last.
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				//跳转到动态详情
				ActivityLauncher.startToNewsDetailActivity(context, NewsItemViewOfSpecialSubjcet.this.news.getId(), false);
			}
		});
		
	}
}
