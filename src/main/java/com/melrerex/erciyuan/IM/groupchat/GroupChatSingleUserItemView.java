/*
 * A LinearLayout cell that shows either a group member or an invite slot. In member mode it shows
 * an avatar and nickname, and a click opens that user's info card. In invite mode it shows an add
 * icon, and a click on the avatar is forwarded to an InviteListener. The layout is inflated in the
 * constructor, and setWholeLayoutWidth sizes a square avatar from the width it is given. setUser
 * and setInvite each switch currentType and rebind the click handlers, so a reused cell can flip
 * between modes. clearMemory drops the view and data references, after which the binding methods
 * can no longer be used.
 */
package com.melrerex.erciyuan.IM.groupchat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.model.LZGroupChatData;
import com.melrerex.model.LZNews;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.define.Define;
import com.melrerex.base.image.ImageCacheManager;
import com.melrerex.base.infoCard.InfoCardManager;
import com.melrerex.view.ClearMemoryObject;
import com.melrerex.view.RoundedImageView;
import com.melrerex.erciyuan.R;

public class GroupChatSingleUserItemView extends LinearLayout implements ClearMemoryObject {

	private static final int INVITE_TYPE = 0;
	private static final int USER_TYPE = 1;
	/**
	 * Largest avatar side in pixels, 60 dp times density plus 0.5 so the later int cast rounds; at
	 * density 2 this is 120.5, which becomes 120 px.
	 */
	private static final float AVATOR_MAX_WIDTH = 60f * Define.DENSITY + 0.5f;
	
	private RelativeLayout wholeRelativeLayout;
	private RoundedImageView avatorRoundedImageView;
	private TextView userNameTextView;

	private Context context;

	private long groupChatId = 0;
	// the type of user item, invite or user
	public int currentType = USER_TYPE;

	private LZUser user;

	private LZNews news;
	
	private InviteListener inviteListener;
	/**
	 * Receives avatar clicks only while the cell is in invite mode, since only setInvite attaches
	 * inviteClickListener.
	 */
	public interface InviteListener
	{
		public void onInvite();
	}

	public GroupChatSingleUserItemView(Context context) {
		super(context);
		this.context = context;
		// Inflating with a null root ignores the root layout params from the XML, so the
		// wrap_content params passed to addView apply instead.
		View v = LayoutInflater.from(context).inflate(R.layout.group_chat_single_user_item_view, null);
		addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		init();
	}

	private void init() {

		initViews();
	}

	private void initViews() {
		
		wholeRelativeLayout = (RelativeLayout) findViewById(R.id.rl_whole);
		
		avatorRoundedImageView = (RoundedImageView) findViewById(R.id.riv_avator);
		userNameTextView = (TextView) findViewById(R.id.tv_user_name);


	}
	
	/**
	 * 头像为正方形，宽高都为 最外层宽度 - 两侧各 10 dp，最大宽度为 60 dp；用户名宽度与头像相同
	 * @param width
	 */
	public void setWholeLayoutWidth(float width)
	{
		// The cast requires rl_whole's parent in the inflated layout to be a LinearLayout.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) wholeRelativeLayout.getLayoutParams();
		layoutParams.width = (int) width;
		wholeRelativeLayout.setLayoutParams(layoutParams);
		
		//头像
		float avatorRoundedImageWidth = width - (10f * Define.DENSITY + 0.5f) * 2;
		// The side is the width minus 10 dp (rounded) on each side, capped at AVATOR_MAX_WIDTH; at
		// density 2 a width of 200 gives 200 - 20.5*2 = 159, which is capped to 120.5 and cast to
		// 120 px.
		avatorRoundedImageWidth = avatorRoundedImageWidth > AVATOR_MAX_WIDTH ? AVATOR_MAX_WIDTH : avatorRoundedImageWidth;
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) avatorRoundedImageView.getLayoutParams();
		rlp.width = (int) avatorRoundedImageWidth;
		rlp.height = (int) avatorRoundedImageWidth;
		avatorRoundedImageView.setLayoutParams(rlp);
		
		// The name label takes the same width as the avatar so the text sits within the avatar's
		// column.
		rlp = (RelativeLayout.LayoutParams) userNameTextView.getLayoutParams();
		rlp.width = (int) avatorRoundedImageWidth;
	}

	public void setUser(LZUser user, long groupChatId, LZGroupChatData groupChatData) {
		// A null user returns early, so the cell keeps whatever it showed before.
		if (user == null) return;

		// With no group data, any news from an earlier binding is kept.
		if (groupChatData != null){
			this.news = groupChatData.getNews();
		}
		this.currentType = USER_TYPE;
		this.user = user;
		this.groupChatId = groupChatId;

		// The same default drawable is passed for all three fallback image arguments.
		ImageCacheManager.getInstance().getImage(user.getAvatarUrl(), avatorRoundedImageView, R.drawable.default_146px_light, R.drawable.default_146px_light, R.drawable.default_146px_light);
		userNameTextView.setText(user.getNickName()==null?"":user.getNickName());
		
		// Both the whole cell and the avatar open the user card; this replaces an invite listener
		// left on the avatar by an earlier setInvite.
		setOnClickListener(openUserInfoClickListener);
		avatorRoundedImageView.setOnClickListener(openUserInfoClickListener);
	}
	
	public void setInvite(LZGroupChatData groupChatData)
	{
		if (groupChatData != null) this.news = groupChatData.getNews();
		this.currentType = INVITE_TYPE;
		avatorRoundedImageView.setImageResource(R.drawable.add_for_group_chat);
		userNameTextView.setText("");
		
		// Only the avatar triggers the invite, and clearing the whole-cell listener stops a
		// leftover user-card click; user is nulled so openUserInfoClickListener returns early
		// anyway.
		avatorRoundedImageView.setOnClickListener(inviteClickListener);
		setOnClickListener(null);
		this.user = null;
	}

	@Override
	public void clearMemory(boolean releaseBitmap) {
		// The bitmap is detached before the view fields are nulled; afterwards, setUser, setInvite
		// and setWholeLayoutWidth would throw NullPointerException.
		avatorRoundedImageView.setImageBitmap(null);
		
		context = null;
		user = null;
		news = null;
		wholeRelativeLayout = null;
		userNameTextView = null;
		avatorRoundedImageView = null;
		
	}
	
	private OnClickListener openUserInfoClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// Guards against clicks arriving while the cell is in invite mode or after
			// clearMemory.
			if(user == null)
				return;
			InfoCardManager.openUserCard(context, user.getId());
		}
	};
	
	private OnClickListener inviteClickListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// If no listener has been set, the invite click does nothing.
			if(inviteListener != null)
				inviteListener.onInvite();
		}
	};

	public InviteListener getInviteListener() {
		return inviteListener;
	}

	public void setInviteListener(InviteListener inviteListener) {
		this.inviteListener = inviteListener;
	}
}
