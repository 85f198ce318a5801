/*
 * List row that starts a new chat for sharing a news post or a topic. A tap opens AtPeopleActivity
 * to pick up to 20 users. setCurrentType and the matching setNews or setTopic must be called
 * before the tap, because the click listener reads them only when it fires. The picker starts only
 * when the host context is a RecentChatActivity, which receives the picked users under
 * GET_SHARE_USERS_CODE.
 */
package com.melrerex.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.melrerex.erciyuan.R;
import com.melrerex.model.LZNews;
import com.melrerex.model.LZTopic;
import com.melrerex.news.AtPeopleActivity;
import com.melrerex.news.RecentChatActivity;

/**
 * 描述：最近聊天记录
 */
public class RecentCreateItemView extends LinearLayout {
	
	private Context context;
	
	public static final int SHARE_IN_CIYUAN_FOR_POST_TYPE = 0;			//分享到二元
	public static final int SHARE_IN_CIYUAN_FOR_TOPIC_TYPE = 1;
	
	/**
	 * Selects which extras the tap sends; values other than the two constants send an intent with
	 * no extras.
	 */
	private int currentType = SHARE_IN_CIYUAN_FOR_POST_TYPE;
	private LZNews news;
	private LZTopic topic;

	public RecentCreateItemView(Context context) {
		super(context);
		this.context = context;
		addView(LayoutInflater.from(context).inflate(R.layout.recent_create_chat_item_view, null), new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		init();
	}
	
	private void init(){
		initViews();
	}
	private void initViews(){
		
		this.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The news or topic is put into the intent as it is at tap time, and may be null
				// if its setter was never called.
				Intent intent = new Intent(context,AtPeopleActivity.class);
				switch (currentType) {
				case SHARE_IN_CIYUAN_FOR_POST_TYPE:
					intent.putExtra("type", AtPeopleActivity.FROM_SHARE_IN_CIYUAN_CREATE_CHAT_FOR_POST_TYPE);
					intent.putExtra("upperLimit", 20);
					intent.putExtra("shareInCiyuaNews", news);
					break;
				case SHARE_IN_CIYUAN_FOR_TOPIC_TYPE:
					intent.putExtra("type", AtPeopleActivity.FROM_SHARE_IN_CIYUAN_CREATE_CHAT_FOR_TOPIC_TYPE);
					intent.putExtra("shareInCiyuanTopic", topic);
					intent.putExtra("upperLimit", 20);
					break;
				default:
					break;
				}
				
				// The picker starts only for RecentChatActivity, so the result returns to that
				// activity; in any other host the tap does nothing visible.
				if (context instanceof RecentChatActivity) {
					((RecentChatActivity) context).startActivityForResult(intent, RecentChatActivity.GET_SHARE_USERS_CODE);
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
