/*
 * Renders the header of a news entry: the author's nickname and avatar, a relative posting time,
 * an optional address and the topic title. Taps on the name, avatar or topic open the user profile
 * or topic detail screen. The constructors inflate the layout and attach the name and avatar
 * listeners once. Those listeners read the user and sameUser fields when tapped, and only
 * setUpData assigns them, so taps do nothing until it has run. The forward flag decides which of
 * the two time labels is shown and whether the repost marker appears.
 */
package com.melrerex.news;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZGeo;
import com.melrerex.model.LZNews;
import com.melrerex.base.bean.LZUser;
import com.melrerex.topic.CiyuanTopicDetailActivity;
import com.melrerex.user.UserInfoActivity;
import com.melrerex.util.DateUtil;
import com.melrerex.view.RoundedImageView;

public class NewsItemHeaderView extends LinearLayout {
	private Context context;
	private TextView fromTextView,topicTextView;
	private RoundedImageView userAvatorImageView;
	private TextView usernameTextView,locationTextView,timeTextView;
	private TextView forwardTimeTextView;
	private TextView repostTextView;
	private LZUser user;
	/**
	 * When true, the name and avatar listeners skip launching the profile screen, even if a user
	 * is set.
	 */
	private boolean sameUser;
	private LZNews news;
	public NewsItemHeaderView(Context context) {
		this(context,null);
	}

	public NewsItemHeaderView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}

	public NewsItemHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		// The layout is inflated with a null root, so its own root layout params are ignored and
		// these MATCH_PARENT by WRAP_CONTENT params decide its size inside this LinearLayout.
		addView(LayoutInflater.from(context).inflate(R.layout.news_item_header_view, null),new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Must run after addView, because findViewById only searches children that are already
		// attached to this view.
		initView();
	}
	private void initView(){
		fromTextView = (TextView) findViewById(R.id.tv_from);
		topicTextView = (TextView) findViewById(R.id.tv_topic_name);
		usernameTextView = (TextView) findViewById(R.id.tv_username);
		userAvatorImageView = (RoundedImageView) findViewById(R.id.riv_avator);
		timeTextView = (TextView) findViewById(R.id.tv_time);
		locationTextView = (TextView) findViewById(R.id.tv_location);
		forwardTimeTextView = (TextView) findViewById(R.id.tv_time_forward);
		repostTextView = (TextView) findViewById(R.id.tv_repost);
		usernameTextView.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// user stays null until setUpData runs, so a tap before binding, or on a header
				// bound with a null user, starts nothing.
				if(!sameUser&&user!=null){
					Intent intent = new Intent(context,UserInfoActivity.class);
					intent.putExtra("uid",user.getId());
					context.startActivity(intent);
				}
			}
		});
		userAvatorImageView.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if(!sameUser&&user!=null){
					Intent intent = new Intent(context,UserInfoActivity.class);
					intent.putExtra("uid",user.getId());
					// Unlike the name listener, the avatar path adds REORDER_TO_FRONT, so an
					// existing UserInfoActivity in the task is brought forward instead of a new
					// one being stacked.
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					context.startActivity(intent);
				}
			}
		});
	}
	/**
	 * Called once per bind. Each argument is applied on its own: createTime feeds whichever time
	 * label is shown, geo toggles the address, and isShowFromWhich toggles the topic and "from"
	 * labels together.
	 */
	public void setUpData(LZNews news,LZUser user,long createTime,LZGeo geo,boolean sameUser,boolean isForWard,boolean isShowFromWhich){
		this.news = news;
		this.user = user;
		this.sameUser = sameUser;
		//用户昵称设置
		usernameTextView.setText(user==null?"null":user.getNickName());
		//发现发布时间设置
		timeTextView.setText(DateUtil.timeDistanceStringForSpeCialYear(createTime));
		//是否显示地址
		if(geo==null){
			locationTextView.setVisibility(View.GONE);
		}else{
			locationTextView.setVisibility(View.VISIBLE);
			locationTextView.setText(geo.getAddress());
		}
		// The title is cleared when there is no topic, so a header bound again does not keep the
		// title of an earlier item.
		if(news!=null&&news.getTopic()!=null){
			topicTextView.setText(news.getTopic().getTitle());
		}else{
			topicTextView.setText("");
		}
		//是否显示来源
		if(isShowFromWhich){
			topicTextView.setVisibility(View.VISIBLE);
			fromTextView.setVisibility(View.VISIBLE);
		}else{
			topicTextView.setVisibility(View.GONE);
			fromTextView.setVisibility(View.GONE);
		}
		// A forwarded item shows the same createTime in the forward time label plus the repost
		// marker, and hides the normal time label; otherwise the reverse holds.
		if(isForWard){
			forwardTimeTextView.setText(DateUtil.timeDistanceStringForSpeCialYear(createTime));
			forwardTimeTextView.setVisibility(View.VISIBLE);
			repostTextView.setVisibility(View.VISIBLE);
			timeTextView.setVisibility(View.GONE);
		}else{
			forwardTimeTextView.setVisibility(View.GONE);
			repostTextView.setVisibility(View.GONE);
			timeTextView.setVisibility(View.VISIBLE);
		}
		
		// A null user gets the light default picture at once. Otherwise the dark default is passed
		// three times to the cache manager as the fallback images while it loads the avatar URL.
		if(user==null){
			userAvatorImageView.setImageResource(R.drawable.default_146px_light);
		}else{
			ImageCacheManager.getInstance().getImage(user.getAvatarUrl(), userAvatorImageView, R.drawable.default_146px_dark, R.drawable.default_146px_dark, R.drawable.default_146px_dark);
		}
		// The listener is replaced on every call and captures this call's news parameter, not the
		// field. A tap therefore opens the topic of the item bound most recently, and only if that
		// item has a topic.
		topicTextView.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if(news!=null&&news.getTopic()!=null){
					Intent intent = new Intent(context, CiyuanTopicDetailActivity.class);
					intent.putExtra("tid", news.getTopic().getId());
					context.startActivity(intent);
				}
			}
		});
	}
}
