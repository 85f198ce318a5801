/*
 * A list row that, when tapped, builds an intent for AtPeopleActivity carrying either a post or a
 * topic, as chosen by currentType. It starts that intent for a result from the hosting
 * RecentChatActivity. The post, topic and type are plain fields read at tap time, so they can be
 * set in any order after construction.
 */
package com.melrerex.base.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.melrerex.base.activity.AtPeopleActivity;
import com.melrerex.base.activity.RecentChatActivity;
import com.melrerex.model.LZNews;
import com.melrerex.model.LZTopic;
import com.melrerex.erciyuan.R;

/**
 * 最近创建群聊的列表中的Item
 * @ClassName: RecentCreateItemView
 */
public class RecentCreateItemView extends LinearLayout{

	//创建分享至词元--单个帖子
	public static final int SHARE_IN_CIYUAN_FOR_POST_TYPE = 0;
	//创建分享至词元--单个话题
	public static final int SHARE_IN_CIYUAN_FOR_TOPIC_TYPE = 1;
	
	private Context context;
	
	//默认创建分享至词元--单个帖子
	private int currentType = SHARE_IN_CIYUAN_FOR_POST_TYPE;
	
	//邀请朋友帖子实体类
	private LZNews news;
	//邀请朋友话题实体类
	private LZTopic topic;
	
	public RecentCreateItemView(Context context) {
		super(context);
		this.context = context;
		addView(LayoutInflater.from(context).inflate(R.layout.recent_create_chat_item_view, null), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		init();
	}
	
	private void init(){
		initViews();
	}
	
	private void initViews(){
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AtPeopleActivity.class);
				// Both known types pass an upper limit of 20 and one entity under its own extra
				// key. Any other type value adds no extras at all.
				switch (currentType) {
				case SHARE_IN_CIYUAN_FOR_POST_TYPE:
					intent.putExtra("type", 22);
					//最大分享默认值
					int upperLimit = 20;
					intent.putExtra("upperLimit", upperLimit);
					
					//帖子(同时也是邀请朋友帖子)
					intent.putExtra("shareInCiyuaNews", news);
					break;
				case SHARE_IN_CIYUAN_FOR_TOPIC_TYPE:
					intent.putExtra("type", 23);
					//邀请朋友话题实体类
					intent.putExtra("shareInCiyuanTopic", topic);

					//最大分享默认值
					int upperTopicLimit = 20;
					intent.putExtra("upperLimit", upperTopicLimit);
					break;
				default:
					
					break;
				}

				// The intent starts only when the context is a RecentChatActivity, using request
				// code 10; from any other context a tap does nothing.
				if(context instanceof RecentChatActivity){
					((RecentChatActivity)context).startActivityForResult(intent, 10);
				}
			}
		});
	}
	
	public LZNews getNews() {
		return news;
	}

	public void setNews(LZNews news) {
		this.news = news;
	}

	public LZTopic getTopic() {
		return topic;
	}

	public void setTopic(LZTopic topic) {
		this.topic = topic;
	}
	
	public int getCurrentType() {
		return currentType;
	}

	public void setCurrentType(int currentType) {
		this.currentType = currentType;
	}
}
