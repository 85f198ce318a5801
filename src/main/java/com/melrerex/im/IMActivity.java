/*
 * Shows one chat screen, either with a single user or, when the intent has type 30001, with the
 * group given by gid. onCreate waits for the logged-in user before building anything, then finds
 * the views, picks the conversation, builds the time grouping of its messages, registers for
 * incoming messages and attaches the adapter, in that order. Sent, received and resent messages
 * all go into the conversation's message list and into groupMessage under the same index, and a
 * handler message then redraws the list and scrolls to the bottom. Picked pictures go out one at a
 * time from sendPicturesPaths, each send result starting the next.
 */
package com.melrerex.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.melrerex.api.router.ActionRouter;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.interfaces.BaseResponseCallBack;
import com.melrerex.db.DatabaseControl;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.helper.CiyuanBlackListPopupHelper;
import com.melrerex.manager.IMManager;
import com.melrerex.manager.NewsManager;
import com.melrerex.manager.UserManager;
import com.melrerex.model.LZConversation;
import com.melrerex.model.LZGroupChatData;
import com.melrerex.model.LZGroupMessage;
import com.melrerex.model.LZMessage;
import com.melrerex.base.bean.LZUser;
import com.melrerex.news.CommentBoxView;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.util.BitmapUtils;
import com.melrerex.view.TitleBarView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 点对点聊天界面，也是群聊界面（type 30001，gid）
 */
public class IMActivity extends BaseActivity implements
		TitleBarView.OnTitleBarItemClickListener {
	private LZUser							receiverUser;
	private LZUser							sendUser;
	private PullToRefreshListView			pullToRefreshListView;
	private ListView						imListView;
	private TitleBarView					titleBarView;
	private LZConversation					conversation;
	private IMAdapter						adapter;
	private ArrayList<String>				sendPicturesPaths	= new ArrayList<String>();
	private CommentBoxView					commentBoxView;
	/**
	 * Holds the time headers by message position; its indexes must match positions in the
	 * conversation's message list, which is what the adapter shows.
	 */
	private LZGroupMessage					groupMessage		= new LZGroupMessage();
	/** The group of a group chat (type 30001), else 0. */
	private long							groupId				= 0;
	public static final int					LEFT_ITEM_TYPE		= 0;
	public static final int					RIGHT_ITEM_TYPE		= 1;
	public static final int					TAKE_PHOTO_REQUEST_CODE	= 20002;

	/**
	 * Every message redraws the list and scrolls to the bottom; what 0 (a send result) and 2 (a
	 * new sent message) scroll once more, while 1 (received or resent) relies on the first scroll
	 * only.
	 */
	private Handler							handler				= new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			adapter.notifyDataSetChanged();
			rollListviewToBottom();
			switch (msg.what) {
				case 0:
					rollListviewToBottom();
					break;
				case 2:
					rollListviewToBottom();
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_view);
		receiverUser = (LZUser) getIntent().getSerializableExtra("user");
		// A group chat (type 30001) carries the group under "gid"; its user may be missing.
		if (getIntent().getIntExtra("type", 0) == 30001) {
			groupId = getIntent().getLongExtra("gid", 0);
		}
		if (receiverUser == null) {
			receiverUser = new LZUser();
		}
		// Nothing is built until the logged-in user arrives, since own messages are drawn and
		// stored with it; on failure only a toast shows and the screen stays empty.
		UserManager.getInstance().getLoginUserInfo(new UserManager.GetUserInfoCallback() {

			@Override
			public void onResponse(LZUser response) {
				sendUser = response;
				// initViews must come first because the group title lookup needs titleBarView, and
				// the adapter is built last because it needs the conversation and its time
				// grouping.
				initViews();
				getConversationFromDatabase();
				initGroupMessage();
				initIm();
				initIMListViewAndData();
			}

			@Override
			public void onErrorResponse(ErrorData error) {
				Toast.makeText(IMActivity.this, "初始化失败", Toast.LENGTH_LONG).show();
			}
		});

	}

	private void getConversationFromDatabase() {
		// The order is: the conversation carried by the user, then the first stored conversation
		// for that id, then a new empty one. A group chat takes its group's conversation and title.
		if (groupId != 0) {
			List<LZConversation> conversations = DatabaseControl.getConversationsByGroupId(groupId);
			// The first stored conversation for the group is used, or a new empty one if none is
			// stored.
			conversation = conversations != null && conversations.size() > 0 ? conversations.get(0) : new LZConversation();
			NewsManager.getInstance().getGroupChat(String.valueOf(groupId), new BaseResponseCallBack<LZGroupChatData>() {
				@Override
				public void onResponse(LZGroupChatData groupChat) {
					// Replaces the receiver nickname that initViews set, once the group data
					// arrives.
					titleBarView.setTitle(groupChat.getName());
				}

				@Override
				public void onErrorResponse(ErrorData error) {
				}
			});
		} else if (receiverUser.getConversation() != null) {
			conversation = receiverUser.getConversation();
		} else {
			List<LZConversation> conversations = DatabaseControl.getConversationByUserId(receiverUser.getId());
			if (conversations != null && conversations.size() > 0) {
				conversation = conversations.get(0);
			} else {
				conversation = new LZConversation();
			}
		}
	}

	/**
	 * @notice 初始化按时间分组的消息
	 */
	private void initGroupMessage() {
		// Index i is the message's list position, the same position the adapter later passes to
		// isNeedShowTime.
		for (int i = 0; i < conversation.getMessagesForIMActivity().size(); i++) {
			groupMessage.addMessageAndCreateTimePositionMap(conversation.getMessagesForIMActivity().get(i), i);
		}
	}

	private void initIMListViewAndData() {
		adapter = new IMAdapter();
		imListView.setAdapter(adapter);
		rollListviewToBottom();
	}

	/**
	 * 
	 * @notice 滚动listview到最后一条
	 */
	private void rollListviewToBottom() {
		// Skipped before the login callback has attached the adapter, and when there are no
		// messages.
		if (adapter != null && adapter.getCount() != 0) {
			imListView.setSelection(adapter.getCount());
		}
	}

	private void initViews() {
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.im_listview);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		imListView = pullToRefreshListView.getRefreshableView();
		imListView.setSelector(R.color.transparent);

		titleBarView = (TitleBarView) findViewById(R.id.title_bar_view);
		//设置标题
		titleBarView.setTitle(receiverUser.getNickName());
		//设置左侧按钮模式，返回、关闭
		titleBarView.setMode(TitleBarView.MODE_BOTH);
		// 设置右侧按钮图片
		titleBarView.setRightButtonDrawable(R.drawable.more_detail);
		//设置标题栏的点击事件
		titleBarView.setOnItemClickListener(this);
		
		//聊天工具栏视图
		commentBoxView = (CommentBoxView) findViewById(R.id.commentBox);
		//设置聊天和评论的界面
		commentBoxView.setSendMode(3);
		//设置聊天的接收人
		commentBoxView.setReceiverUser(receiverUser);
		commentBoxView.setChatCallBack(new CommentBoxView.ChatCallBack() {
			
			@Override
			public void onSendCallback(LZMessage message) {
				// A message sent in a group is stored against the sender, otherwise against the
				// receiver; groupId is 0 outside a group.
				message.setGroup(groupId);
				DatabaseControl.insertMessage(message, groupId != 0 ? sendUser : receiverUser);
				conversation.getMessagesForIMActivity().add(message);
				// indexOf after the add gives the new message's position, which is the last one
				// unless that same object was already in the list.
				groupMessage.addMessageAndCreateTimePositionMap(message, conversation.getMessagesForIMActivity().indexOf(message));
				handler.sendEmptyMessage(2);
			}
			
			@Override
			public void onChatCallbackForSendImage(boolean isSuccess,
					LZMessage message, String imageLocalPath) {

			}
			
			@Override
			public void onChatCallback(boolean isSuccess, LZMessage msg) {
				for (int i = 0; i < conversation.getMessagesForIMActivity().size(); i++) {
					// Matched by identity, so only the object that was sent is updated; 1 marks it
					// sent, 2 marks it failed, and the change is saved.
					if (conversation.getMessagesForIMActivity().get(i) == msg) {
						conversation.getMessagesForIMActivity().get(i).setMessageType(isSuccess ? 1 : 2);
						DatabaseControl.updateMessage(conversation.getMessagesForIMActivity().get(i));
						break;
					}
				}
				handler.sendEmptyMessage(0);
			}
		});
		
		commentBoxView.setKeyboardShowOrHideCallback(new CommentBoxView.KeyboardShowOrHideCallback() {
			
			@Override
			public void keyboardChange(boolean isShow) {
				//延迟400毫秒再让listview滚动到底部
				commentBoxView.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						rollListviewToBottom();
					}
				}, 400);
			}
		});
		
		//聊天界面的scrollListener
		imListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only a fling closes the input; slow scrolling leaves it open.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					hideCommentBoxViewKeyboard();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		
		//聊天界面的TouchListener
		imListView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideCommentBoxViewKeyboard();
				// Returning false lets the list still handle the touch and scroll.
				return false;
			}
		});
	}

	private void hideCommentBoxViewKeyboard()
	{
		// The text-mode panel is closed through the same click the user would make; then the
		// content picker is hidden and the keyboard is dropped.
		if (commentBoxView != null && commentBoxView.isYanTextMode()) {
			commentBoxView.clickYanTextImageView();
		}
		if (commentBoxView != null) {
			commentBoxView.hideSelectSendContentLinearLayout();
		}
		hideKeyBoard();	
	}

	/** Hides the keyboard and the comment box panels before a popup shows over the chat. */
	public void hideChatInput() {
		hideCommentBoxViewKeyboard();
	}

	/**
	 * Sends a failed message again (from the resend popup of its row). The row shows sending
	 * until the send callbacks mark it sent or failed.
	 */
	public void reSendMessage(LZMessage message) {
		// Type 0 shows the row as sending, and handler what 1 redraws it at once.
		message.setMessageType(0);
		handler.sendEmptyMessage(1);
		// Content type 1 is a picture and reports through sendImageCallBack; other messages report
		// through the comment box callback, whose onChatCallback records the result.
		if (message.getContentType() == 1) {
			IMManager.getInstance().sendImage(message, true, sendImageCallBack, this);
		} else {
			IMManager.getInstance().sendMessage(message, commentBoxView.getChatCallBack());
		}
	}
	
	private IMManager.ReceiveCallback receiveCallback;

	private void initIm() {

		// The callback is kept so onDestroy can tell whether it is still the registered one.
		IMManager.getInstance().setReceiveCallback(receiveCallback = new IMManager.ReceiveCallback() {

			@Override
			public void onReceive(List<LZMessage> messages) {

				for (int i = 0; i < messages.size(); i++) {
					// Only messages of this group, or from this receiver, are added. A duplicate is
					// detected only against the current last message, by equal time and body.
					if (messages.get(i).getGroup() == groupId && (groupId != 0 || messages.get(i).getChatUserId() == receiverUser.getId())
							&& !isRepeat(messages.get(i))) {
						// Example: outside a group (groupId 0), a message with group 0 whose chat
						// user id is the receiver's is added; in group 5, a message with group 5
						// from any member is added.
						conversation.getMessagesForIMActivity().add(messages.get(i));
						groupMessage.addMessageAndCreateTimePositionMap(messages.get(i), conversation.getMessagesForIMActivity().indexOf(messages.get(i)));
					}
				}
				// Sent even when nothing matched, so the list is redrawn once per delivered batch.
				handler.sendEmptyMessage(1);
			}
		});
	}

	private boolean isRepeat(LZMessage lzMessage) {
		boolean repeat = false;
		if (conversation.getMessagesForIMActivity().size() > 0) {
			// Example: if the last shown message has time 100 and body hi, an incoming message
			// with time 100 and body hi counts as a repeat.
			if (conversation.getMessagesForIMActivity().get(conversation.getMessagesForIMActivity().size() - 1).getTime() == lzMessage.getTime()
					&& conversation.getMessagesForIMActivity().get(conversation.getMessagesForIMActivity().size() - 1).getContentBody().equals(lzMessage.getContentBody())) {

				repeat = true;
				// A repeat that is already stored is marked read and saved, so it is not left
				// unread.
				if (lzMessage.getId() != 0) {
					lzMessage.setReaded(true);
					DatabaseControl.updateMessage(lzMessage);
				}
			}
		}
		return repeat;
	}
	
	/**
	 * 隐藏键盘
	 */
	private void hideKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the title bar's window token, so it needs initViews to have run.
		imm.hideSoftInputFromWindow(titleBarView.getWindowToken(), 0);
	}
	
	@Override
	public void onTitleBarItemClick(int index) {
		switch (index)
		{
		// 1 closes the screen and 2 opens the blacklist popup, or a group's settings.
		case 1:
			hideKeyBoard();
			finish();
			break;
		case 2:
			hideCommentBoxViewKeyboard();
			// In a group the settings screen opens instead of the blacklist popup.
			if (groupId != 0) {
				ActionRouter.openGroupChatSetting(this, groupId);
				break;
			}
			CiyuanBlackListPopupHelper ciyuanBlackListPopupHelper = new CiyuanBlackListPopupHelper(this);
			ciyuanBlackListPopupHelper.setBlackCallback(postBlackCallback);
			ciyuanBlackListPopupHelper.showSharePopup(titleBarView, receiverUser);
		}
	}
	
	private UserManager.PostBlackCallback postBlackCallback = new UserManager.PostBlackCallback() {
		
		@Override
		public void onErrorResponse(ErrorData error) {
		
		}
		
		@Override
		public void onBlackCallback(boolean setBlackListSuccess) {
			if (setBlackListSuccess) {
				//如果加入黑名单成功，则删除这条聊天记录
				DatabaseControl.deleteConversation(conversation);
				Intent intent = new Intent();
				intent.setAction("receiverMessage");
				ErCiYuanApp.getInstance().sendBroadcast(intent);
				finish();
			}
		}
	};
	
	private CommentBoxView.ChatCallBack sendImageCallBack = new CommentBoxView.ChatCallBack() {
		
		@Override
		public void onSendCallback(LZMessage message) {
			message.setGroup(groupId);
			DatabaseControl.insertMessage(message, groupId != 0 ? sendUser : receiverUser);
			conversation.getMessagesForIMActivity().add(message);
			groupMessage.addMessageAndCreateTimePositionMap(message, conversation.getMessagesForIMActivity().indexOf(message));
			handler.sendEmptyMessage(2);
		}
		
		@Override
		public void onChatCallbackForSendImage(boolean isSuccess, LZMessage msg,
				String imageLocalPath) {
			
			for (int i = 0; i < conversation.getMessagesForIMActivity().size(); i++) {
				if (conversation.getMessagesForIMActivity().get(i) == msg) {
					conversation.getMessagesForIMActivity().get(i).setMessageType(isSuccess ? 1 : 2);
					DatabaseControl.updateMessage(conversation.getMessagesForIMActivity().get(i));
					// drop the sent picture and continue with the next one
					Iterator<String> sendPicturesPathIterator = sendPicturesPaths.iterator();
					while (sendPicturesPathIterator.hasNext()) {
						String sendPicturePath = sendPicturesPathIterator.next();
						if (sendPicturePath.equals("file://" + imageLocalPath)) {
							sendPicturesPathIterator.remove();
							break;
						}
					}
					// Sending the next remaining picture from here makes the queue go out one
					// picture at a time.
					if (sendPicturesPaths.size() > 0) {
						
						sendImage();
					}
					break;
				}
			}
			
			// Runs even when the message is not found, so the list is still redrawn.
			handler.sendEmptyMessage(0);
		}
		
		@Override
		public void onChatCallback(boolean isSuccess, LZMessage msg) {
			
		}
	};
	
	private void sendImage()
	{
		if (sendPicturesPaths.size() > 0) {
			LZMessage lzMessage = new LZMessage();
			// Time is in seconds.
			lzMessage.setTime(System.currentTimeMillis() / 1000);
			lzMessage.setTo(receiverUser.getId());
			lzMessage.setChatUserId(receiverUser.getId());
			lzMessage.setContentType(1);
			// Always sends the queue head, which stays queued until its send result removes it.
			int[] wh = BitmapUtils.getImageWH(sendPicturesPaths.get(0).replace("file://", ""));
			float height = 100;
			// Height is fixed at 100 and width keeps the aspect ratio: with wh of 800 and 600,
			// width is 800 / 600 * 100 = 133.3, and the body becomes path,133,100.
			float width = (float) wh[0] / wh[1] * height;
			lzMessage.setContentBody(String.format("%1$s,%2$s,%3$s", sendPicturesPaths.get(0).replace("file://", ""), String.valueOf((int) width), String.valueOf((int) height)));
			IMManager.getInstance().sendImage(lzMessage, sendImageCallBack, this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		
		switch (requestCode)
		{
		case IMSelectPictureActivity.GET_SELECT_PICTURE_REQUEST_CODE:
			
			if (data != null && data.hasExtra("alreadySelectPicturePaths")) {
				// The picker's list replaces the queue.
				sendPicturesPaths = data.getStringArrayListExtra("alreadySelectPicturePaths");
				sendImage();
			}
			break;
		case TAKE_PHOTO_REQUEST_CODE:
			if (data != null && data.hasExtra("photoPath")) {
				String photoPath = data.getStringExtra("photoPath");
				sendPicturesPaths.add("file://" + photoPath);
				sendImage();
			}
			
			break;
		}
	}
	
	@Override
	public void finish() {
		// Every way out, including the close button and the blacklist, sends this broadcast so
		// unread counts are refreshed.
		Intent intent = new Intent();
		intent.setAction("refreshChatUnreadCount");
		sendBroadcast(intent);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Cleared only if no other screen has registered its own callback in the meantime.
		if (IMManager.getInstance().getReceiveCallback() == receiveCallback) {
			IMManager.getInstance().setReceiveCallback(null);
		}
		// Drops pending redraws so none runs after the screen is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/** Who wrote a received message: the other user, or in a group the member it came from. */
	private LZUser sender(LZMessage message) {
		// Only a group looks up the member by the message's chat user id; outside a group, or when
		// no member is stored, the receiver is used.
		List<LZUser> users = groupId != 0 ? DatabaseControl.getUserByServiceId(message.getChatUserId()) : null;
		return users != null && users.size() > 0 ? users.get(0) : receiverUser;
	}

	private class IMAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return conversation.getMessagesForIMActivity().size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getItemViewType(int position) {
			// From 0 marks the user's own message, which is drawn on the right.
			return conversation.getMessagesForIMActivity().get(position).getFrom() == 0 ? RIGHT_ITEM_TYPE : LEFT_ITEM_TYPE;
		}

		@Override
		public int getViewTypeCount() {

			// Two types let the list reuse a row only for a message on the same side, so the casts
			// in getView hold.
			return 2;
		}

		public View createViewByType(int type) {
			View view = null;
			switch (type)
			{
				case LEFT_ITEM_TYPE:
					view = new IMLeftItemView(IMActivity.this);
					break;
				case RIGHT_ITEM_TYPE:
					view = new IMRightItemView(IMActivity.this);
					break;
			}
			return view;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			if (convertView == null) {
				convertView = createViewByType(type);
			}
			boolean isNeedTime = groupMessage.isNeedShowTime(position);
			switch (type)
			{
				case LEFT_ITEM_TYPE:
					((IMLeftItemView) convertView).setMessage(conversation.getMessagesForIMActivity().get(position), sender(conversation.getMessagesForIMActivity().get(position)), isNeedTime);
					break;
				case RIGHT_ITEM_TYPE:
					((IMRightItemView) convertView).setMessage(conversation.getMessagesForIMActivity().get(position), sendUser, isNeedTime);
					break;
			}

			// A message is marked read and saved the first time its row is drawn.
			if (!conversation.getMessagesForIMActivity().get(position).isReaded()) {
				conversation.getMessagesForIMActivity().get(position).setReaded(true);
				DatabaseControl.updateMessage(conversation.getMessagesForIMActivity().get(position));
			}

			return convertView;
		}

	}

}
