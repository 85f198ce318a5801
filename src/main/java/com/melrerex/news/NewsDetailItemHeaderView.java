/*
 * Header for a news detail item: avatar, nickname, relative time and optional location of the user
 * who posted. setUpData stores the user and fills the views. A click listener on the whole header
 * opens UserInfoActivity with that user's id, so setUpData must run before the header can be
 * tapped.
 */
package com.melrerex.news;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZGeo;
import com.melrerex.base.bean.LZUser;
import com.melrerex.user.UserInfoActivity;
import com.melrerex.util.DateUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * @ClassName:NewsDetailItemHeaderView
 * @Description:新消息详细页面HeaderView
 */
public class NewsDetailItemHeaderView extends LinearLayout {
	
	private ImageView userAvatorImageView;
	
	private TextView usernameTextView;
	
	private TextView timeTextView;
	
	private TextView locationTextView;
	
	/**
	 * Set by setUpData and read by the click listener at tap time.
	 */
	private LZUser user;

	private Context context;

	public NewsDetailItemHeaderView(Context context) {
		this(context,null);
	}

	public NewsDetailItemHeaderView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NewsDetailItemHeaderView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		// The layout is inflated into this view at full width, and initView follows because its
		// lookups search the added child.
		this.addView(inflater.inflate(R.layout.news_detail_item_header_view, null), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		initView();
	}
	
	private void initView(){
		this.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Records a "readuser" MobclickAgent event before opening the profile.
				MobclickAgent.onEvent(context, "readuser");
				//点击浏览用户
				Intent userIntent = new Intent(context, UserInfoActivity.class);
				// The profile screen receives the user id under the "uid" extra.
				userIntent.putExtra("uid", user.getId());
				context.startActivity(userIntent);
			}
		});
		
		usernameTextView = (TextView)this.findViewById(R.id.tv_username);
		userAvatorImageView = (ImageView)this.findViewById(R.id.iv_avator);
		timeTextView = (TextView)this.findViewById(R.id.tv_time);
		locationTextView = (TextView)this.findViewById(R.id.tv_location);
		
	}
	
	/**
	 * 
	 * @param user
	 * @param createTime
	 * @param geo
	 */
	public void setUpData(LZUser user, long createTime, LZGeo geo){
		this.user = user;
		timeTextView.setText(DateUtil.timeDistanceString(createTime));
		usernameTextView.setText(user.getNickName());
		// GONE removes the location line from the layout. The else branch sets VISIBLE, so a later
		// call with a geo undoes an earlier GONE.
		if(geo == null){
			locationTextView.setVisibility(View.GONE);
		} else {
			locationTextView.setVisibility(View.VISIBLE);
			locationTextView.setText(geo.getAddress());
		}
		
		// A null or empty avatar URL shows the default image directly. Otherwise ImageCacheManager
		// loads the URL, with the default drawable passed in each of its three image arguments.
		if (user.getAvatarUrl() == null || user.getAvatarUrl().equals("")) {
			userAvatorImageView.setImageResource(R.drawable.default_img_org);

		} else {
			ImageCacheManager.getInstance().getImage(user.getAvatarUrl(),
					userAvatorImageView, R.drawable.default_img_org,
					R.drawable.default_img_org, R.drawable.default_img_org);		
		}
	}

}
