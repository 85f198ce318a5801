package com.melrerex.im;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.db.DatabaseControl;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZConversation;
import com.melrerex.model.LZMessage;
import com.melrerex.base.bean.LZUser;
import com.melrerex.util.DateUtil;
import com.melrerex.view.RoundedImageView;

import java.util.Iterator;

/**
 * One row of the conversation list. setConversation fills it, and the same view is rebound as rows
 * are recycled.
 */
public class ChatConversationItemView extends LinearLayout{

	private Context context;
	private TextView timeTextView;
	private RoundedImageView avatarImageView;
	private TextView unreadCountTextView;
	private TextView usernameTextView;
	private TextView contentTextView;
	private LinearLayout deleteConversationLinearLayout;
	private LZConversation conversation;
	private LZUser chatUser;
	
	public ChatConversationItemView(Context context) {
		super(context);
		
		this.context = context;
		View view=LayoutInflater.from(context).inflate(R.layout.chat_conversation_item_view, null);
		addView(view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		
		init();
	}
	
	private void init()
	{
		initViews();
	}
	
	private void initViews()
	{
		deleteConversationLinearLayout = (LinearLayout) findViewById(R.id.ll_delete_conversation);
		avatarImageView = (RoundedImageView) findViewById(R.id.riv_avatar);
		timeTextView = (TextView) findViewById(R.id.tv_time);
		unreadCountTextView = (TextView) findViewById(R.id.tv_unread_count);
		usernameTextView =  (TextView) findViewById(R.id.tv_username);
		contentTextView = (TextView) findViewById(R.id.tv_content);
	}
	
	public void setConversation(final LZConversation conversation)
	{
		this.conversation = conversation;
		// This stays 0 when there are no messages, so the user lookup below then matches only a
		// user whose id is 0.
		long contentChatUserId = 0l;
		if (conversation != null && conversation.getMessages() != null) {
			int unreadCount = 0;
			Iterator<LZMessage> iterator = conversation.getMessages().iterator();
			while (iterator.hasNext()) {
				LZMessage lzMessage = iterator.next();
				if (!lzMessage.isReaded()) {
					unreadCount++;
				}
				
				// the last message supplies the chat partner, time and preview
				if (!iterator.hasNext()) {
					contentChatUserId = lzMessage.getChatUserId();
					timeTextView.setText(DateUtil.timeDistanceString(lzMessage.getTime()));
					// Type 0 shows the body text and type 1 a fixed image label. Other types keep
					// whatever text the view held before.
					switch (lzMessage.getContentType()) {
					case 0:
						contentTextView.setText(lzMessage.getContentBody());
						break;
					case 1:
						contentTextView.setText("[图片]");
						break;
					default:
						break;
					}
				}
			}
			if (unreadCount == 0) {
				unreadCountTextView.setVisibility(View.INVISIBLE);
			} else {
				// The badge is capped at 99. For example, 150 unread messages show as "99".
				unreadCount = (unreadCount > 99) ? 99 : unreadCount;
				unreadCountTextView.setText(String.valueOf(unreadCount));
				unreadCountTextView.setVisibility(View.VISIBLE);
			}
		} else {
			timeTextView.setText("");
			contentTextView.setText("");
		}
		
		// When a one-to-one conversation has no users this block is skipped, so the avatar, name and click listeners
		// keep their previous bindings.
		if(conversation != null && conversation.getUsers() != null && (conversation.getUsers().iterator().hasNext() || conversation.getGroupId() != 0))
		{
			chatUser = null;
			Iterator<LZUser> userIterator = conversation.getUsers().iterator();
			while (userIterator.hasNext()) {
				LZUser lzUser = userIterator.next();
				// If several users share the id, the last one wins.
				if (lzUser.getId() == contentChatUserId) {
					chatUser = lzUser;
				}
			}
			if (chatUser == null && conversation.getGroupId() == 0) {
				avatarImageView.setImageResource(R.drawable.default_146px_dark);
				usernameTextView.setText("");
				// A no-op listener replaces the one from an earlier binding, so a tap cannot open
				// another conversation's chat.
				setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});
			} else {
				// a group's row shows the group, a one-to-one row its chat partner
				ImageCacheManager.getInstance().getImage(conversation.getGroupId() != 0 ? conversation.getConversationAvatar() : chatUser.getAvatarUrl(), avatarImageView, 
						R.drawable.default_146px_dark, R.drawable.default_146px_dark, R.drawable.default_146px_dark);
				// An empty nickname leaves the previous name text in place.
				if (conversation.getGroupId() != 0) {
					usernameTextView.setText(conversation.getConversationTitle());
				} else if (!TextUtils.isEmpty(chatUser.getNickName())) {
					usernameTextView.setText(chatUser.getNickName());
				}
				
				setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						
						Intent intent = new Intent(context, IMActivity.class);
						intent.putExtra("user", chatUser);
						// a group's conversation opens its group chat
						if (conversation.getGroupId() != 0) {
							intent.putExtra("gid", conversation.getGroupId());
							intent.putExtra("type", 30001);
						}
						context.startActivity(intent);
					}
				});
				
				deleteConversationLinearLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The field is read at click time, so the conversation bound most recently
						// is deleted. The "receiverMessage" broadcast lets the list reload.
						if (ChatConversationItemView.this.conversation != null) {
							DatabaseControl.deleteConversation(ChatConversationItemView.this.conversation);
							Intent intent = new Intent();
							intent.setAction("receiverMessage");
							ErCiYuanApp.getInstance().sendBroadcast(intent);
						}
					}
				});
			}
		}
	}

	/**
	 * Told which conversation a row picked when the row is used for choosing, not for opening it.
	 */
	public interface OnSelectConversationCallback {
		void onSelect(LZConversation conversation, LZUser atUser);
	}

	/**
	 * Turns the bound row into a choice: a tap hands the conversation and its chat partner to the
	 * callback instead of opening the chat, and the delete area is hidden. Call after setConversation.
	 */
	public void setInterruptOnClickListenerAndChangeView(final OnSelectConversationCallback callback) {
		deleteConversationLinearLayout.setVisibility(View.GONE);
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onSelect(conversation, chatUser);
				}
			}
		});
	}
	
}
