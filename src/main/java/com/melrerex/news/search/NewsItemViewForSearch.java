/*
 * Fills one post row of search results from an LZNews and routes taps on it. The constructor
 * inflates the row layout and looks up its child views once. setNews then writes every field,
 * picks the picture source by post type, and installs a click listener. That listener opens the
 * post, or, for a private topic the user does not follow, opens the topic instead.
 */
package com.melrerex.news.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.api.image.ImageLoader;
import com.melrerex.api.router.ActionRouter;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZNews;
import com.melrerex.view.RoundedImageView;
import com.umeng.analytics.MobclickAgent;

/**
 * 搜索结果，帖子视图
 */
public class NewsItemViewForSearch extends LinearLayout{

	/**
	 * Kept so the click handlers can start activities and log analytics from this row.
	 */
	private Context context;
	private RoundedImageView avatar;
	private ImageView newsPicture;
	private TextView content;
	private TextView topicName;
	private TextView userName;
	/**
	 * The post last passed to setNews; the click listener and readPost both read it.
	 */
	private LZNews news;

	public NewsItemViewForSearch(Context context) {
		super(context);
		this.context = context;
		// Inflated without a parent and then added with match-parent width and wrap-content
		// height, so these params decide the row size.
		View view = LayoutInflater.from(context).inflate(R.layout.news_item_view_for_search, null);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		init();
	}
	
	private void init(){
		findViews();
	}

	private void findViews(){
		newsPicture = (ImageView)findViewById(R.id.iv_news_picture);
		content = (TextView)findViewById(R.id.tv_content);
		avatar = (RoundedImageView)findViewById(R.id.iv_user_avatar);
		topicName = (TextView)findViewById(R.id.tv_topic_name);
		userName = (TextView)findViewById(R.id.tv_user_name);
	}
	
	public void setNews(LZNews news){
		this.news = news;
		// Each field is reset to empty when its source is null, so a row reused for another post
		// never keeps text from the previous one.
		if (news.getText()!=null){
			content.setText(news.getText());
		}else{
			content.setText("");
		}
		
		if (news.getTopic()!=null){
			topicName.setText(news.getTopic().getTitle());
		}else{
			topicName.setText("");
		}
		
		// Resource posts take their picture from the annotation thumbnail. A missing or empty
		// thumbnail passes "" so the loader shows a placeholder instead of a previous image. All
		// other types use getImageUrl.
		if (news.getType() != null && news.getType().equals("resource")) {
			if (news.getAnnotation() != null && !TextUtils.isEmpty(news.getAnnotation().getResourceThumb())){
				ImageLoader.getInstance().displayImage(news.getAnnotation().getResourceThumb(), newsPicture, R.drawable.all_picture_loading,
						R.drawable.post_no_image_cover, R.drawable.post_no_image_cover);
			} else {
				ImageLoader.getInstance().displayImage("", newsPicture, R.drawable.all_picture_loading,
						R.drawable.post_no_image_cover, R.drawable.post_no_image_cover);
			}
		} else {
			ImageLoader.getInstance().displayImage(news.getImageUrl(), newsPicture, R.drawable.all_picture_loading,
					R.drawable.post_no_image_cover, R.drawable.post_no_image_cover);
		}
		
		// Nickname and avatar are set together: a user without a nickname gets the blank name and
		// the default avatar.
		if (news.getUser()!=null && news.getUser().getNickName() != null){
			userName.setText(news.getUser().getNickName());
			ImageLoader.getInstance().displayImage(news.getUser().getAvatarUrl(), avatar, 
					R.drawable.default_146px_dark, R.drawable.default_146px_dark, R.drawable.default_146px_dark);
		}else{
			userName.setText("");
			ImageLoader.getInstance().displayImage("", avatar, 
					R.drawable.default_146px_dark, R.drawable.default_146px_dark, R.drawable.default_146px_dark);
		}
		
		setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps do nothing unless the post has both a user and a topic. Example: a private
				// topic the user does not follow opens the topic page; a public topic, or a
				// private one the user follows, opens the post.
				if (news.getUser()!=null && news.getTopic()!=null) {
					if (news.getTopic().isPrivate()) {
						if (news.getTopic().isFollowed()) {
							readPost();
						} else {
							ActionRouter.startTopicActivity(context, news.getTopic());
						}
					} else {
						readPost();
					}
				}
			}
		});
	}
	
	/**
	 * Logs the "readpost" analytics event first, then opens the detail screen for the post's id.
	 */
	private void readPost(){
		MobclickAgent.onEvent(context, "readpost");
		ActionRouter.startNewsDetailActivity(context, news.getId());
	}
}
