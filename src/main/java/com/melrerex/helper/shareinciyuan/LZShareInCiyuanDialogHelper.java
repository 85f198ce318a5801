/*
 * Runs the in-app share dialog: it shows the receivers, a preview text and a cover image, then
 * turns the user's confirmation into chat messages. The constructor only stores the content, the
 * receivers and the two type codes. onCreate builds the dialog view from them, and show() relies
 * on Dialog.show() having run onCreate first so the view exists for the delayed keyboard call. On
 * confirm the code builds one share message per receiver, saves it locally, sends it through
 * IMManager and follows it with any typed text. When the conversation has a group id, each message
 * goes to that group instead of to the user.
 */
package com.melrerex.helper.shareinciyuan;


import com.melrerex.view.LZShareInCiyuanDialogView;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.melrerex.db.DatabaseControl;
import com.melrerex.manager.IMManager;
import com.melrerex.erciyuan.R;
import com.melrerex.manager.UserManager;
import com.melrerex.model.IMResource;
import com.melrerex.model.LZConversation;
import com.melrerex.model.LZMessage;
import com.melrerex.model.LZNews;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.bean.Picture;
import com.melrerex.util.GSONUtil;
import com.melrerex.util.GetNewsResourceTypeUtil;
import com.melrerex.util.StringUtil;
import com.melrerex.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class LZShareInCiyuanDialogHelper extends Dialog implements LZShareInCiyuanDialogView.DialogButtonClickCallback {

	private Context context;

	private LZShareInCiyuanDialogView shareInCiyuanDialogView;
	private LZConversation conversation;
	private LZTopic shareTopic;
	private LZNews shareNews;
	private LZUser shareUser;
	private Picture sharePicture;
	/**
	 * Receivers; this is the same list object the caller passed in, and onConfirm may add the
	 * current user to it.
	 */
	private List<LZUser> users;

	/**
	 * Content type codes held in currentContentType; they pick the branch in onConfirm and in the
	 * title, message and cover getters.
	 */
	public static final int SHARE_POST_TYPE = 0;
	public static final int SHARE_TOPIC_TYPE = 1;
	public static final int SHARE_PICTURE_TYPE = 2;

	/**
	 * Target type codes; only TO_GROUP_CHAT_TYPE changes behaviour here, and any other value is
	 * handled as sending to users.
	 */
	public static final int TO_USER_TYPE = 10;
	public static final int TO_GROUP_CHAT_TYPE = 11;

	private int currentContentType = 0;
	private int currentToType = TO_USER_TYPE;

	public LZShareInCiyuanDialogHelper(Context context, LZTopic shareTopic, LZNews shareNews, LZUser shareUser, Picture sharePicture, List<LZUser> users, LZConversation conversation, int currentContentType, int currentToType) {
		super(context, R.style.LzAlertDialog);
		this.context = context;
		this.conversation = conversation;
		this.shareTopic = shareTopic;
		this.shareNews = shareNews;
		this.shareUser = shareUser;
		this.sharePicture = sharePicture;
		this.users = users;
		this.currentContentType = currentContentType;
		this.currentToType = currentToType;
	}
	
	@Override
	public void show() {
		// On the first show, super.show() triggers onCreate, which creates
		// shareInCiyuanDialogView; posting the keyboard call before this line would use a null
		// view.
		super.show();
		// The keyboard is requested 500 ms after the dialog appears, not during show().
		shareInCiyuanDialogView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				UIHelper.showInputMethod(context);
			}
		}, 500);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null conversation is passed as group id 0, which the view and the send code treat as
		// "no group".
		// The dialog view shows the receivers as its title, the shared text as its message and the
		// shared image as its cover.
		shareInCiyuanDialogView = new LZShareInCiyuanDialogView(context, getReceiverTitle(), getShareMessage(), getShareCoverUrl());
		shareInCiyuanDialogView.setDialogButtonClickCallback(this);
		setContentView(shareInCiyuanDialogView);
	}
	
	@Override
	public void onConfirm(final String content) {
		
		UIHelper.hideInputMethod(shareInCiyuanDialogView);
		
		dismiss();
		
		// A null or empty list ends a user share with a toast, after the dialog has already been
		// dismissed.
		if (users == null || users.size() == 0) {
			
			if (currentToType != TO_GROUP_CHAT_TYPE) {
				UIHelper.ToastBadMessage(StringUtil.getResourceString(R.string.toast_share_empty));
				return;
			} else {
				// group chat share without receivers is sent once on behalf of the current user
				if (users == null) {
					users = new ArrayList<LZUser>();
				}
				// When a list was given, this adds to that same list object.
				users.add(UserManager.getInstance().getCurrentUser());
			}
		}
		
		// Unknown content types send nothing.
		switch (currentContentType) {
		case SHARE_POST_TYPE:
			try {
				for (int i = 0; i < users.size(); i++) {
					LZUser receiveUser = users.get(i);
					String resourceLink = "";
					String resourceType = "";
					IMResource resource = new IMResource();
					// If both or neither of shareNews and shareUser are set, neither block runs
					// and the card is sent with an empty link and an empty type.
					if (shareNews != null && shareUser == null) {
						String newsResourceType = GetNewsResourceTypeUtil.getNewsResourceType(shareNews);
						// Maps the news kind to a card type code: resource 6, group_chat 1, voting
						// 5, schedule 7, anything else 0. A group_chat post links to the group's
						// detail page; every other post links to the post itself.
						resourceType = newsResourceType.equals("resource") ? "6" : newsResourceType.equals("group_chat") ? "1" : newsResourceType.equals("voting") ? "5" : newsResourceType.equals("schedule") ? "7" : "0";
						resourceLink = newsResourceType.equals("group_chat") ? String.format("erciyuan://?action=view_group_chat_detail&group_id=%1$s", String.valueOf(shareNews.getGroupChatData().getId())): String.format("erciyuan://?action=view_status&pid=%1$s", String.valueOf(shareNews.getId()));
						resource.setResourceThumb(TextUtils.isEmpty(shareNews.getImageUrl()) ? "" : shareNews.getImageUrl());
						resource.setResourceTitle(StringUtil.removeStickMarkText(shareNews.getText()));
						resource.setResourceContent(StringUtil.removeStickMarkText(shareNews.getText()));
						resource.setSubtitle(shareNews);
						if (shareNews.getTopic() != null && !TextUtils.isEmpty(shareNews.getTopic().getColor())) {
							resource.setColor(shareNews.getTopic().getColor());
						}
					}
					if (shareNews == null && shareUser != null) {
						resourceType = "9";
						resourceLink = "http://www.share.example/posts/homeshare/" + String.valueOf(shareUser.getId());
						resource.setResourceThumb(TextUtils.isEmpty(shareUser.getAvatarUrl()) ? "" : shareUser.getAvatarUrl());
						resource.setResourceContent(StringUtil.removeStickMarkText(shareUser.getNickName()));
						resource.setSubtitle(shareUser);
						// Drops the alpha byte of the colour and prints six hex digits, so
						// 0xFF1E90FF becomes "#1E90FF".
						resource.setColor(String.format("#%06X", 0xFFFFFF & context.getResources().getColor(R.color.main_blue)));
					}
					resource.setResourceLink(resourceLink);
					resource.setResourceType(resourceType);
					// Content type 4 carries the resource card as JSON; the time is in seconds
					// since the epoch.
					LZMessage message = new LZMessage();
					message.setContentType(4);
					message.setContentBody(GSONUtil.INSTANCE.toString(resource));
					message.setMessageType(0);
					message.setTime(System.currentTimeMillis() / 1000);
					message.setReaded(true);
					// A conversation with a non-zero group id routes the message to the group with
					// recipient 0; otherwise both the recipient and the chat user are set to the
					// receiver's id.
					if (conversation != null && conversation.getGroupId() != 0) {
						message.setTo(0);
						message.setGroup(conversation.getGroupId());
					} else {
						message.setTo(receiveUser.getId());
						message.setChatUserId(receiveUser.getId());
					}
					// The message is saved locally before it is sent, and the receiver's typed
					// text follows as a separate message.
					DatabaseControl.saveMessage(message, receiveUser, false);
					IMManager.getInstance().sendMessage(message, null);
					sendExtraMessage(content, receiveUser, conversation);
				}
				// Runs only if every receiver was sent to. An exception in the loop skips the
				// remaining receivers and this broadcast.
				sendCloseRecentActivityAndAtPeopleActivityBroadcastAndToast();
			} catch (Exception e) {
				// An exception ends the share with only a stack trace; messages sent before it
				// stay sent.
				e.printStackTrace();
			}
			break;
		case SHARE_TOPIC_TYPE:
			try {
				for (int i = 0; i < users.size(); i++) {
					LZUser receiverUser = users.get(i);
					// Topic cards use type 8 and link to the topic by id; a null shareTopic throws
					// here and is caught below, so nothing is sent and no toast appears.
					String resourceLink = String.format("erciyuan://?action=view_topic&tid=%1$s", String.valueOf(shareTopic.getId()));
					IMResource resource = new IMResource();
					resource.setResourceThumb(TextUtils.isEmpty(shareTopic.getIndexUrl()) ? "" : shareTopic.getIndexUrl());
					resource.setResourceTitle(shareTopic.getTitle() == null ? "" : shareTopic.getTitle());
					resource.setResourceLink(resourceLink);
					resource.setResourceContent(shareTopic.getDescription() == null ? "" : shareTopic.getDescription());
					resource.setResourceType("8");
					resource.setSubtitle(shareTopic);
					if (!TextUtils.isEmpty(shareTopic.getColor())) {
						resource.setColor(shareTopic.getColor());
					}
					LZMessage message = new LZMessage();
					message.setContentType(4);
					message.setContentBody(GSONUtil.INSTANCE.toString(resource));
					message.setMessageType(0);
					message.setTime(System.currentTimeMillis() / 1000);
					message.setReaded(true);
					if (conversation != null && conversation.getGroupId() != 0) {
						message.setTo(0);
						message.setGroup(conversation.getGroupId());
					} else {
						message.setTo(receiverUser.getId());
						message.setChatUserId(receiverUser.getId());
					}
					DatabaseControl.saveMessage(message, receiverUser, false);
					IMManager.getInstance().sendMessage(message, null);
					sendExtraMessage(content, receiverUser, conversation);
				}
				sendCloseRecentActivityAndAtPeopleActivityBroadcastAndToast();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case SHARE_PICTURE_TYPE:
			// Picture shares have no try block, so an exception here propagates to the caller.
			// They also end with a plain success toast instead of the close broadcast.
			for (int i = 0; i < users.size(); i++) {
				LZUser receiver = users.get(i);
				LZMessage message = new LZMessage();
				message.setTime(System.currentTimeMillis() / 1000);
				message.setContentType(1);
				message.setReaded(true);
				// The size is scaled to a height of 100 while keeping the aspect ratio, so an
				// 800x600 picture gives the body "url,133,100".
				float width = ((float) sharePicture.getWidth() / sharePicture.getHeight()) * 100;
				float height = 100;
				message.setContentBody(String.format("%1$s,%2$s,%3$s", sharePicture.getPictureUrl(), String.valueOf((int)width), String.valueOf((int)height)));
				if (conversation != null && conversation.getGroupId() != 0) {
					message.setTo(0);
					message.setGroup(conversation.getGroupId());
				} else {
					message.setTo(receiver.getId());
					message.setChatUserId(receiver.getId());
				}
				DatabaseControl.saveMessage(message, receiver, false);
				IMManager.getInstance().sendMessage(message, null);
				sendExtraMessage(content, receiver, conversation);
			}
			UIHelper.ToastGoodMessage(R.string.toast_share_success);
			break;
		}
	}

	@Override
	public void onCancel() {
		UIHelper.hideInputMethod(shareInCiyuanDialogView);
		dismiss();
	}

	/**
	 * The group's name for a group chat share, else the receivers' nicknames separated by "、".
	 */
	private String getReceiverTitle() {
		// For a group share the title comes only from the conversation, whatever the users list
		// holds.
		if (currentToType == TO_GROUP_CHAT_TYPE) {
			return conversation == null || conversation.getGroupName() == null ? "" : conversation.getGroupName();
		}
		StringBuilder builder = new StringBuilder();
		if (users != null) {
			for (int i = 0; i < users.size(); i++) {
				// An empty nickname leaves an empty slot, so the nicknames "A" and "" give "A、".
				builder.append(TextUtils.isEmpty(users.get(i).getNickName()) ? "" : users.get(i).getNickName());
				if (i != users.size() - 1) {
					builder.append("、");
				}
			}
		}
		return builder.toString();
	}

	/**
	 * The shared post's text, the shared topic's title, or the shared user's nickname; never null.
	 */
	private String getShareMessage() {
		String message = null;
		// A post share prefers the news text over the user's nickname; picture shares and unknown
		// types give "".
		if (currentContentType == SHARE_POST_TYPE && shareNews != null) {
			message = StringUtil.removeStickMarkText(shareNews.getText());
		} else if (currentContentType == SHARE_POST_TYPE && shareUser != null) {
			message = shareUser.getNickName();
		} else if (currentContentType == SHARE_TOPIC_TYPE && shareTopic != null) {
			message = shareTopic.getTitle();
		}
		return message == null ? "" : message;
	}

	/**
	 * The image of the shared post, topic, user or picture.
	 */
	private String getShareCoverUrl() {
		if (currentContentType == SHARE_POST_TYPE) {
			// A post share uses the news image, falling back to the shared user's avatar, and
			// gives "" when neither is set.
			return shareNews != null ? shareNews.getImageUrl() : shareUser != null ? shareUser.getAvatarUrl() : "";
		} else if (currentContentType == SHARE_TOPIC_TYPE) {
			return shareTopic != null ? shareTopic.getIndexUrl() : "";
		} else if (currentContentType == SHARE_PICTURE_TYPE) {
			return sharePicture != null ? sharePicture.getPictureUrl() : "";
		}
		return "";
	}

	/**
	 * Sends the text typed in the dialog as a plain text message (content type 0) to the same
	 * destination as the share card; null or empty text sends nothing.
	 */
	private void sendExtraMessage(String text, LZUser toUser, LZConversation conversation) {
		if (!TextUtils.isEmpty(text)) {
			LZMessage message = new LZMessage();
			message.setContentType(0);
			message.setContentBody(text);
			message.setMessageType(0);
			message.setTime(System.currentTimeMillis() / 1000);
			message.setReaded(true);
			if (conversation != null && conversation.getGroupId() != 0) {
				message.setTo(0);
				message.setGroup(conversation.getGroupId());
			} else {
				message.setTo(toUser.getId());
				message.setChatUserId(toUser.getId());
			}
			DatabaseControl.saveMessage(message, toUser, false);
			IMManager.getInstance().sendMessage(message, null);
		}
	}

	/**
	 * Shows the shared toast, then broadcasts the action closeRecentChatAndAtPeopleAction to any
	 * receivers registered for it.
	 */
	private void sendCloseRecentActivityAndAtPeopleActivityBroadcastAndToast() {
		UIHelper.ToastGoodMessage(StringUtil.getResourceString(R.string.toast_has_already_shared));
		Intent intent = new Intent();
		intent.setAction("closeRecentChatAndAtPeopleAction");
		context.sendBroadcast(intent);
	}
}
