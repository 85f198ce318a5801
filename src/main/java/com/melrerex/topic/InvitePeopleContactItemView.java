package com.melrerex.topic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.erciyuan.R;

public class InvitePeopleContactItemView extends LinearLayout {

	private Context context;
	
	private TextView phoneView,nameView;
	private ImageView avatarView,selectIcon;
	
	public InvitePeopleContactItemView(Context context) {
		super(context);
		this.context = context;
		// Inflated without a parent, so the layout is added with explicit full-width, wrap-content
		// params. Views are looked up only after addView, since findViewById searches children.
		View layout = LayoutInflater.from(context).inflate(R.layout.invite_people_contact_item_view,null);
		this.addView(layout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		init();
	}
	
	private void init(){
		findViews();
	}

	private void findViews(){
		phoneView = (TextView)findViewById(R.id.tv_user_phone);
		nameView = (TextView)findViewById(R.id.tv_user_name);
		avatarView = (ImageView)findViewById(R.id.iv_user_avatar);
		selectIcon = (ImageView) findViewById(R.id.iv_select);
	}

}
