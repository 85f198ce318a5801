/*
 * Shows one group chat as a list row, with its cover, its name and either its creation time or a
 * join label. Row taps go to GroupChatSelectListener and join-label taps go to
 * OnJoinClickListener. Both pass the data bound by setGroupChat and do nothing until that data and
 * the matching listener exist. The layout is inflated and its views are wired up once, in the
 * constructor.
 */
package com.melrerex.erciyuan.IM.groupchat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.model.LZGroupChatData;
import com.melrerex.base.image.ImageCacheManager;
import com.melrerex.base.utils.DateUtil;
import com.melrerex.view.RoundedImageView;
import com.melrerex.erciyuan.R;

/**
 * 群聊信息显示情况的view
 */
public class GroupChatItemView extends LinearLayout {
	
	// context
	private Context context;
	
	// 群聊头像
	private RoundedImageView iconRoundedImageView;
	
	// 群聊名称
	private TextView groupChatNameTextView;
	
	// 创建群聊时间
	private TextView timeTextView;
	
	// 加入群聊
	private TextView joinTextView;
	
	// 群聊信息对象
	private LZGroupChatData groupChatData;

	// 加入群聊的接口
	private OnJoinClickListener mOnJoinClickListener;
	
	/**
	 * The field initializer runs before the constructor body, so this listener already exists when
	 * initViews attaches it.
	 */
	private OnClickListener onJoinClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both the listener and the bound data must be present, otherwise the tap is dropped.
			if (null != mOnJoinClickListener) {
				if (null != groupChatData) {
					mOnJoinClickListener.onJoinClickListener(groupChatData);
				}
			}
		}
	};
	
	public GroupChatItemView(Context context) {
		super(context);
		
		this.context = context;
		// The layout is inflated without a parent and then added with full width and content
		// height.
		addView(LayoutInflater.from(context).inflate(R.layout.group_chat_item_view, null),
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		
		init();
	}
	
	/**
	 * init
	 */
	private void init() {
		
		initViews();
	}
	
	/**
	 * init view
	 */
	private void initViews() {
		
		iconRoundedImageView = (RoundedImageView)findViewById(R.id.riv_group_chat_avatar);
		groupChatNameTextView = (TextView)findViewById(R.id.tv_group_chat_name);
		timeTextView = (TextView)findViewById(R.id.tv_time);
		joinTextView = (TextView)findViewById(R.id.tv_join);
		
		// onClickListener is declared further down, but as a field initializer it is already
		// assigned when the constructor calls this.
		setOnClickListener(onClickListener);
		joinTextView.setOnClickListener(onJoinClickListener);
		
	}
	
	/**
	 * 是否显示 加入
	 */
	public void setJoinBtnVisibility(boolean showJoin) {
		// Join and time share the same place: whichever one is shown, the other is set to GONE.
		if (showJoin) {
			joinTextView.setVisibility(View.VISIBLE);
			timeTextView.setVisibility(View.GONE);
		} else {
			joinTextView.setVisibility(View.GONE);
			timeTextView.setVisibility(View.VISIBLE);
		}

	}
	
	/**
	 * 显示群聊
	 */
	public void setGroupChat(LZGroupChatData groupChatData){
		
		this.groupChatData = groupChatData;
		
		// A null name is shown as an empty string.
		groupChatNameTextView.setText(groupChatData.getName()==null?"":groupChatData.getName());
		
		iconRoundedImageView.setBorderColor(groupChatData.getTopicColor());
		timeTextView.setText(DateUtil.timeDistanceStringForSpeCialYear(groupChatData.getCreateTime()));
		
		// The same default group icon is passed for all three fallback image slots.
		ImageCacheManager.getInstance().getImage(groupChatData.getCoverUrl(), iconRoundedImageView, 
				R.drawable.group_chat_default_icon,R.drawable.group_chat_default_icon,R.drawable.group_chat_default_icon);
	}
	
	public interface GroupChatSelectListener{
		public void onGroupChatSelect(LZGroupChatData groupChatData);
	}
	
	private GroupChatSelectListener groupChatSelectListener;

	public GroupChatSelectListener getGroupChatSelectListener() {
		return groupChatSelectListener;
	}

	public void setGroupChatSelectListener(
			GroupChatSelectListener groupChatSelectListener) {
		this.groupChatSelectListener = groupChatSelectListener;
	}
	
	/**
	 * 选择群聊的操作
	 */
	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (groupChatSelectListener != null) {
				// A row tap before setGroupChat has been called is ignored.
				if (groupChatData != null)
					groupChatSelectListener.onGroupChatSelect(groupChatData);

			}
		}
	};
	
	public OnJoinClickListener getOnJoinClickListener() {
		return mOnJoinClickListener;
	}

	public void setOnJoinClickListener(OnJoinClickListener mOnJoinClickListener) {
		this.mOnJoinClickListener = mOnJoinClickListener;
	}

	/** 加入群聊接口 */
	public interface OnJoinClickListener {
		public void onJoinClickListener(LZGroupChatData groupChatData);
	}
}
