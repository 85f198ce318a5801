/*
 * Shows one post on the detail page: header, title, text, a source row, an optional picture block
 * and a footer. The constructor inflates news_detail_item_view and caches the child views.
 * setUpData then binds an LZNews to those views. It also wires the picture mark to open
 * NewsPicturesActivity with the whole news object.
 */
package com.melrerex.news;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.erciyuan.R;
import com.melrerex.model.LZNews;
import com.melrerex.util.DateUtil;

/**
 * 
 * @ClassName:NewsDetailItemView
 * @Description:消息详细页面的消息内容View
 */
public class NewsDetailItemView extends LinearLayout {
	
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
	
	/**
	 * The fl_content container around the picture view. Its visibility decides whether the picture
	 * area takes any space.
	 */
	private View contentView;
	//图片内容View
	private NewsItemPicView picContentView;
	
	//底部附属View
	private NewsDetailItemFooterView footerView;
	private Context context;

	public NewsDetailItemView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		this.addView(inflater.inflate(R.layout.news_detail_item_view, null), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		initView();
	}
	
	private void initView(){
		headerView = (NewsDetailItemHeaderView)this.findViewById(R.id.headerview);
		titleTextView = (TextView)this.findViewById(R.id.tv_title);
		descTextView = (TextView)this.findViewById(R.id.tv_desc);
		sourceTextView = (TextView)this.findViewById(R.id.tv_source);
		sourceTimeTextView = (TextView)this.findViewById(R.id.tv_source_time);
		picContentView = (NewsItemPicView)this.findViewById(R.id.pic_contentView);
		footerView = (NewsDetailItemFooterView)this.findViewById(R.id.footerview);
		
		contentView = this.findViewById(R.id.fl_content);
	}
	
	public void setUpData(final LZNews news){
		
		// The listener is replaced on each call and captures the news passed in, so tapping opens
		// the most recently bound post.
		findViewById(R.id.iv_pic_mark).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//查看原图
				Intent picIntent = new Intent(context, NewsPicturesActivity.class);
				// The whole LZNews goes in as an Intent extra, so it must be Serializable or
				// Parcelable.
				picIntent.putExtra("news", news);
				context.startActivity(picIntent);
			}
		});
		headerView.setUpData(news.getUser(),  news.getCreatedAt(), news.getGeo());
		// A null or empty title hides the title line. Otherwise it is shown and filled.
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
		// Only the image URL decides whether the picture block is shown.
		if (news.getImageUrl() != null) {
			contentView.setVisibility(View.VISIBLE);
			picContentView.setUpData(news,true,false);
		} else {
			contentView.setVisibility(View.GONE);
		}
		
		// The footer gets null and builds its seven placeholder avatars.
		footerView.setUpData(null);
	}

}
