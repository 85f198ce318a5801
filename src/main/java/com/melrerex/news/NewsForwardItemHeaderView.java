/*
 * Header for the original post inside a repost: nickname, relative time, optional location and a
 * round avatar. Only the name and the avatar are clickable, not the whole header. Both open
 * UserInfoActivity with the stored user's id. Both listeners read the user field at click time, so
 * setUpData must run before either is tapped.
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

import com.melrerex.erciyuan.R;
import com.melrerex.model.LZGeo;
import com.melrerex.base.bean.LZUser;
import com.melrerex.user.UserInfoActivity;
import com.melrerex.util.DateUtil;
import com.melrerex.util.LoadRoundImageTask;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * @ClassName:NewsForwardItemHeaderView
 * @Description:转发贴 HeaderView
 */
public class NewsForwardItemHeaderView extends LinearLayout {

	private ImageView originalUserAvatorImageView;
	
	private TextView originalUsernameTextView;
	
	private TextView originalTimeTextView;
	
	private TextView originalLocationTextView;
	
	
	private Context context;
	
	/**
	 * Set by setUpData and read by both listeners when clicked, so binding again changes which
	 * profile opens.
	 */
	private LZUser user;

	public NewsForwardItemHeaderView(Context context) {
		this(context,null);
	}

	public NewsForwardItemHeaderView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NewsForwardItemHeaderView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		// The layout is inflated at full width, and initView follows because its lookups search
		// that child.
		this.addView(inflater.inflate(R.layout.news_forward_item_header_view, null), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		initView();
	}
	
	private void initView(){
		originalUsernameTextView = (TextView)this.findViewById(R.id.tv_original_username);
		originalUserAvatorImageView = (ImageView)this.findViewById(R.id.iv_original_avator);
		originalTimeTextView = (TextView)this.findViewById(R.id.tv_original_time);
		originalLocationTextView = (TextView)this.findViewById(R.id.tv_original_location);
		
		//点击用户进入用户主页
		originalUsernameTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//点击浏览用户
				MobclickAgent.onEvent(context, "readuser");
				// Records a "readuser" event, then passes the id under the "uid" extra.
				Intent userIntent = new Intent(context, UserInfoActivity.class);
				userIntent.putExtra("uid", user.getId());
				context.startActivity(userIntent);
			}
		});
		
		// Tapping the avatar does the same thing as tapping the name.
		originalUserAvatorImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//点击浏览用户
				MobclickAgent.onEvent(context, "readuser");
				Intent userIntent = new Intent(context, UserInfoActivity.class);
				userIntent.putExtra("uid", user.getId());
				context.startActivity(userIntent);
			}
		});
		
	}
	
	/**
	 * 填充数据
	 * @param user
	 * @param createTime
	 * @param geo
	 */
	public void setUpData(LZUser user,  long createTime, LZGeo geo){
		this.user = user;
		
		// DateUtil.timeDistanceString turns createTime into relative text.
		originalTimeTextView.setText(DateUtil.timeDistanceString(createTime));
		originalUsernameTextView.setText(user.getNickName());
		
		// A missing geo hides the location line. Otherwise it is set VISIBLE again and filled.
		if(geo == null){
			originalLocationTextView.setVisibility(View.GONE);
		} else {
			originalLocationTextView.setVisibility(View.VISIBLE);
			originalLocationTextView.setText(geo.getAddress());
		}
		
		// Each call starts a new LoadRoundImageTask for this image view and the user's avatar URL.
		LoadRoundImageTask loadRoundImageTask = new LoadRoundImageTask(originalUserAvatorImageView,user.getAvatarUrl(),context,true);
		loadRoundImageTask.execute();
	}
}
