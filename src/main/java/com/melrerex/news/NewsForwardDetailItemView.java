/*
 * Shows a repost on the detail page. The top part binds the reposting post: header, title, text
 * and source row. The lower part binds news.getRepostedNews() with its own
 * NewsForwardItemHeaderView, then a picture, a video or no media. setUpData reads getRepostedNews
 * without a null check, so callers must pass a post that has one.
 */
package com.melrerex.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.erciyuan.R;
import com.melrerex.model.LZNews;
import com.melrerex.util.DateUtil;

/**
 * 
 * @ClassName:NewsForwardDetailItemView
 * @Description:详细贴纸转发内容View
 */
public class NewsForwardDetailItemView extends LinearLayout {
	
	//头部View
	private NewsDetailItemHeaderView headerView;
	//标题
	private TextView titleTextView;
	//内容描述
	private TextView descTextView;
	//消息源
	private TextView sourceTextView;
	//消息源发布的时间
	private TextView sourceTimeTextView;
	
	//原始贴头部View
	private NewsForwardItemHeaderView originalHeaderView;
	//原始内容标题
	private TextView originalTitleTextView;
	//原始内容描述
	private TextView originalDescTextView;	
	//原始消息源
	private TextView originalSourceTextView;
	//原始消息源发布的时间
	private TextView originalSourceTimeTextView;
	
	//原文贴纸图片
	private NewsItemPicView originalPicContentView;
	
	/**
	 * Shown instead of the picture when the original post has a video URL but no image URL.
	 */
	private NewsItemVideoView originalVideoContentView;
	
	
	//底部附属View
	private NewsDetailItemFooterView footerView;

	public NewsForwardDetailItemView(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		// The layout is inflated at full width before initView looks up the children.
		this.addView(inflater.inflate(R.layout.news_forward_detail_item_view, null), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		initView();
	}
	
	/**
	 * 初始化控件
	 */
	private void initView(){
		headerView = (NewsDetailItemHeaderView)this.findViewById(R.id.headerview);
		titleTextView = (TextView)this.findViewById(R.id.tv_title);
		descTextView = (TextView)this.findViewById(R.id.tv_desc);
		sourceTextView = (TextView)this.findViewById(R.id.tv_source);
		sourceTimeTextView = (TextView)this.findViewById(R.id.tv_source_time);
		
		originalHeaderView = (NewsForwardItemHeaderView)this.findViewById(R.id.original_headerView);
		originalTitleTextView = (TextView)this.findViewById(R.id.tv_original_title);
		originalDescTextView = (TextView)this.findViewById(R.id.tv_original_desc);
		originalSourceTextView = (TextView)this.findViewById(R.id.tv_original_source);
		originalSourceTimeTextView = (TextView)this.findViewById(R.id.tv_original_source_time);
		originalPicContentView = (NewsItemPicView)this.findViewById(R.id.original_pic_contentView);
		originalVideoContentView = (NewsItemVideoView)this.findViewById(R.id.original_video_contentView);
		
		footerView = (NewsDetailItemFooterView)this.findViewById(R.id.footerView);
	}
	
	/**
	 * 填充数据
	 * @param news
	 * @param isInDetail
	 */
	public void setUpData(LZNews news, boolean isInDetail){
		
		// isInDetail is passed on only to the original post's picture view.
		headerView.setUpData(news.getUser(),  news.getCreatedAt(), news.getGeo());
		if(news.getTitle() == null || news.getTitle().equals("")){
			titleTextView.setVisibility(View.GONE);
		}else{
			titleTextView.setVisibility(View.VISIBLE);
			titleTextView.setText(news.getTitle());
		}
		descTextView.setText(news.getText());
		
		if(news.getSource() == null){
			findViewById(R.id.ll_source).setVisibility(View.GONE);
		}else{
			//贴纸源始终隐藏
			findViewById(R.id.ll_source).setVisibility(View.GONE);
			sourceTimeTextView.setText(DateUtil.timeDistanceString(news.getTime()));
			sourceTextView.setText(news.getSource());
		}
		
		// The original post's header loads a round avatar and makes only the name and avatar
		// clickable.
		originalHeaderView.setUpData(news.getRepostedNews().getUser(), news.getRepostedNews().getCreatedAt(), news.getRepostedNews().getGeo());
		
		// Same rule as the outer title: a null or empty title hides the line.
		if(news.getRepostedNews().getTitle() == null || news.getRepostedNews().getTitle().equals("")){
			originalTitleTextView.setVisibility(View.GONE);
		}else{
			originalTitleTextView.setVisibility(View.VISIBLE);
			originalTitleTextView.setText(news.getRepostedNews().getTitle());
		}
		
		originalDescTextView.setText(news.getRepostedNews().getText());
		
		if(news.getRepostedNews().getSource() == null){
			findViewById(R.id.ll_original_source).setVisibility(View.GONE);
		}else{
			findViewById(R.id.ll_original_source).setVisibility(View.GONE);
			originalSourceTimeTextView.setText(DateUtil.timeDistanceString(news.getRepostedNews().getTime()));
			originalSourceTextView.setText(news.getRepostedNews().getSource());
		}
		// Media order: image first, then video, then a site URL, where both media views are hidden
		// but fl_content stays. Otherwise fl_content is hidden entirely. The site URL check reads
		// the outer post's getSiteUrl. Example: an original with both an image and a video URL
		// shows only the picture.
		if(news.getRepostedNews().getImageUrl() != null){
			originalPicContentView.setVisibility(View.VISIBLE);
			originalVideoContentView.setVisibility(View.GONE);
			originalPicContentView.setUpData(news.getRepostedNews(),isInDetail,true);
		}else if(news.getRepostedNews().getVideoUrl() != null){
			originalPicContentView.setVisibility(View.GONE);
			originalVideoContentView.setVisibility(View.VISIBLE);
			originalVideoContentView.setUpData(news.getRepostedNews());
		}else if(news.getSiteUrl() != null){
			//没有图片的话，暂时隐藏
			originalPicContentView.setVisibility(View.GONE);
			originalVideoContentView.setVisibility(View.GONE);
		}else{
			this.findViewById(R.id.fl_content).setVisibility(View.GONE);
		}
		
		// The footer gets null and builds its seven placeholder avatars.
		footerView.setUpData(null);
	}

}
