/*
 * Shows one group chat as a list row: bind stores the group and fills in its name, an avatar
 * bordered in the topic's color, its creation time and its cover image. Taps on the row and on the
 * join button each pass the stored group to the listener set for them. A tap is ignored until a
 * group is bound and that listener is set. setJoinBtnVisibility shows either the join button or
 * the time, never both.
 */
package com.melrerex.im;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZGroupChatData;
import com.melrerex.util.DateUtil;
import com.melrerex.view.RoundedImageView;

public class GroupChatItemView extends LinearLayout {
	private RoundedImageView avatarView;
	
	private TextView nameView;
	
	private TextView timeView;
	
	private Context context;
	
	private TextView joinView;
	
	LZGroupChatData groupChat;
	
	public GroupChatItemView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(this.context);
		addView(inflater.inflate(R.layout.group_chat_item_view, null), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		initView();
	}
	
	private void initView(){
		findViews();
	}
	
	private void findViews(){
		avatarView = (RoundedImageView) findViewById(R.id.riv_group_chat_avatar);
		nameView = (TextView) findViewById(R.id.tv_group_chat_name);
		timeView = (TextView) findViewById(R.id.tv_time);
		joinView = (TextView) findViewById(R.id.tv_join);
		
		// The listeners are attached once here but read groupChat and the listener fields at tap
		// time, so setting those later still takes effect.
		setOnClickListener(itemViewListener);
		joinView.setOnClickListener(joinButtonListener);
	}
	
	public void setJoinBtnVisibility(boolean isVisibility){
		if (isVisibility) {
			joinView.setVisibility(View.VISIBLE);
			timeView.setVisibility(View.GONE);
		}else{
			joinView.setVisibility(View.GONE);
			timeView.setVisibility(View.VISIBLE);
		}
	}
	
	public void bind(LZGroupChatData groupChat){
		this.groupChat = groupChat;
		// A null name shows as empty text instead of being passed to setText.
		nameView.setText(groupChat.getName()==null?"":groupChat.getName());
		avatarView.setBorderColor(groupChat.getTopicColor());
		// Shows the creation time in the form DateUtil gives for that distance from now.
		timeView.setText(DateUtil.timeDistanceStringForSpeCialYear(groupChat.getCreateTime()));
		ImageCacheManager.getInstance().displayImage(groupChat.getCoverUrl(), avatarView, R.drawable.group_chat_default_icon,R.drawable.group_chat_default_icon,R.drawable.group_chat_default_icon);
	}
	
	private View.OnClickListener joinButtonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (joinClickListener!=null&&groupChat!=null) {
				joinClickListener.onJoinClick(groupChat);
			}
		}
	};
	
	JoinClickListener joinClickListener;
	
	private View.OnClickListener itemViewListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (itemClickListener!=null&&groupChat!=null) {
				itemClickListener.onItemClick(groupChat);
			}
		}
	};
	
	ItemClickListener itemClickListener;
	
	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public void setJoinClickListener(JoinClickListener joinClickListener) {
		this.joinClickListener = joinClickListener;
	}

	public static interface ItemClickListener{
		public void onItemClick(LZGroupChatData groupChatData);
	}
	
	public static interface JoinClickListener{
		public void onJoinClick(LZGroupChatData groupChatData);
	}

}
