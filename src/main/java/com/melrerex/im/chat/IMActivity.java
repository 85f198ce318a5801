package com.melrerex.im.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melrerex.api.interfaces.callback.ResponseCallback;
import com.melrerex.api.router.ActionRouter;
import com.melrerex.base.data.ErrorData;
import com.melrerex.db.DatabaseControl;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.define.Define;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.manager.IMManager;
import com.melrerex.manager.NewsManager;
import com.melrerex.manager.UserManager;
import com.melrerex.model.LZConversation;
import com.melrerex.base.bean.LZError;
import com.melrerex.model.LZExpression;
import com.melrerex.model.LZGroupChatData;
import com.melrerex.model.LZGroupMessage;
import com.melrerex.model.LZMessage;
import com.melrerex.base.bean.LZUser;
import com.melrerex.news.commentbox.CommentBoxView;
import com.melrerex.util.BitmapUtils;
import com.melrerex.util.BroadCastUtil;
import com.melrerex.util.DownloadMemoZipUtil;
import com.melrerex.util.InfoCardOpenHelper;
import com.melrerex.util.StringUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.LZProgressDialog;
import com.melrerex.view.MemoItemView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IMActivity extends BaseActivity {
	private RelativeLayout rootLayout;
	private IMManager.NewMessageReceive receiveCallback = new IMManager.NewMessageReceive() {
		@Override
		public void onNewMessageReceive(List<LZMessage> messages) {
			if (conversation == null) {
				return;
			}
			if (lastScrollVisiblePosition >= conversation
					.getMessagesForIMActivity().size() - 1) {
				isInLastVisible = true;
			} else {
				isInLastVisible = false;
			}
			for (int i = 0; i < messages.size(); i++) {
				switch (chatType) {
				case 30001:
					if (messages.get(i).getGroup() == groupId) {
						if (!IsRepeatMessage(messages.get(i))) {
							conversation.getMessagesForIMActivity().add(
									messages.get(i));
							messageTimeMap
									.addMessageAndCreateTimePositionMap(
											messages.get(i),
											conversation.getMessagesForIMActivity().indexOf(
													messages.get(i)));
							unreadedMessageList.add(messages.get(i));	
						}
					}
					break;
				case 30002:
					if (messages.get(i).getChatUserId() == user.getId()) {
						if (!IsRepeatMessage(messages.get(i))) {
							conversation.getMessagesForIMActivity().add(
									messages.get(i));
							messageTimeMap
									.addMessageAndCreateTimePositionMap(
											messages.get(i),
											conversation.getMessagesForIMActivity().indexOf(
													messages.get(i)));
							unreadedMessageList.add(messages.get(i));	
						}
					}
					break;
				}
			}
			handler.sendEmptyMessage(NEWMESSAGE);
		}
	};
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (adapter != null) {
				adapter.notifyDataSetChanged();

				switch (msg.what) {
				case NOCHANGE:
					scrollToBottom(false);
					break;
				case NEWMESSAGE:
					updateUnreadMessageCount();
					// 判断是否scroll into the view
					if (isInLastVisible) {
						isJustScrolled = true;
						scrollToBottom(true);
					}
					break;
				case NOCHANGE_BUT_CLICK:
					scrollToBottom(false);
					break;
				}
			}
		}
	};
	private ImageView backView, settingOrUserCardView;
	private TextView title;
	/** 发消息calllBack */
	private CommentBoxView.ChatCallBack sendCallBack = new CommentBoxView.ChatCallBack() {
		@Override
		public void onSendProcess(LZMessage message, double process) {
			float uploadProcess = 100.0F * (float) process;
			List<LZMessage> msgList = conversation.getMessagesForIMActivity();
			LZMessage lastMessage = msgList.get(msgList.size() - 1);
			if (lastMessage == message) {
				lastMessage.setPictureUploadProcess(uploadProcess);
				Log.i("onUploadImageProcess", "uploadProcess:" + String.valueOf(uploadProcess));
				handler.sendEmptyMessage(NEWMESSAGE);
			}
		}
		
		@Override
		public void onSendResult(boolean success, LZMessage message ,String key) {
			String messagekey;
			List<LZMessage> msgList = conversation.getMessagesForIMActivity();
			for (int i=0; i <msgList.size(); i++) {
				if(msgList.get(i)==message){
					if(success) {
						conversation.getMessagesForIMActivity().get(i).setMessageType(1);
					} else {
						conversation.getMessagesForIMActivity().get(i).setMessageType(2);	
					}
					DatabaseControl.updateMessage(conversation.getMessagesForIMActivity().get(i));
					Iterator<String> iterator = selectedImagePaths.iterator();
					while (iterator.hasNext()) {
						messagekey = iterator.next();
						if (messagekey.equals(key)) {
							iterator.remove();
							break;
						}
					}
					if (selectedImagePaths.size() > 0) {
						IMActivity.this.sendSelectedImages();
					}
					break;
				}
			}
			handler.sendEmptyMessage(NOCHANGE);
		}

		@Override
		public void onChatCallback(boolean state, LZMessage message) {

		}

		@Override
		public void onSendCallback(LZMessage message) {
			DatabaseControl.saveMessage(message, user, false);
			conversation.getMessagesForIMActivity().add(message);
			messageTimeMap.addMessageAndCreateTimePositionMap(message,
					conversation.getMessagesForIMActivity().indexOf(message));
			handler.sendEmptyMessage(NOCHANGE_BUT_CLICK);
		}

	};
	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			hideSoftKeyboard();
			finish();
		}
	};

	private View.OnClickListener settingListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (chatType) {
			case 30001:
				ActionRouter.openGroupChatSetting(IMActivity.this, groupId);
				break;

			case 30002:
				if (user == null) {
					UIHelper.ToastBadMessage(StringUtil.getResourceString(R.string.toast_empty_user));
					return;
				}
				InfoCardOpenHelper.openUserCard(IMActivity.this, user.getId());
				break;
			}
		}
	};
	/** listview滚动到底部 */
	private static final short NOCHANGE = 0, NEWMESSAGE = 1, NOCHANGE_BUT_CLICK = 2;

	private RelativeLayout titleLayout;
	private int chatType = 30002;
	private ListView listView;
	private LZUser user, myUser;
	private long groupId = 0;
	/** 消息对应的时间在人接受信息之前 */
	private LZGroupMessage messageTimeMap = new LZGroupMessage();
	private MessageAdapter adapter;

	private CommentBoxView commentBox;

	private int listCount = 0;
	/** RefreshReceiver */
	private RefreshReceiver refreshReceiver;
	/** 最后一可见item的顺序 */
	private int lastScrollVisiblePosition = 0;
	/** 是否滚动到底部 */
	private boolean isInLastVisible = true;
	private boolean isJustScrolled = false;
	private LZConversation conversation;
	private LZProgressDialog progressDialog;
	private TextView unreadMessageCount;
	private boolean isEmojiShown = false;
	private List<LZMessage> unreadedMessageList = new ArrayList<LZMessage>();
	/** image select */
	private ArrayList<String> selectedImagePaths = new ArrayList<String>();
	private ImageView topicTimeLine;
	/** 标志位：是否为新会话 */
	private boolean isNewConversation = false;


	private CommentBoxView.ChatCallBack chatCallBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_view);

		if (getIntent().hasExtra("type")) {
			chatType = getIntent().getIntExtra("type", 30002);
		}

		if (getIntent().hasExtra("")) {
			groupId = getIntent().getLongExtra("", 0);
		}
		user = (LZUser) getIntent().getSerializableExtra("user");

		refreshReceiver = new RefreshReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("refreshImDataAction");
		filter.addAction("refreshExpressiondata");
		registerReceiver(refreshReceiver, filter);
		
		UserManager.getInstance().loadCurrentUser(new UserManager.UserListener() {
			@Override
			public void onResponse(LZUser userResp) {
				myUser = userResp;
				initViews();
				new LoadMessagesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			
			@Override
			public void onErrorResponse(ErrorData errorData) {
				UIHelper.ToastBadMessage(StringUtil.getResourceString(R.string.toast_initialize_failed));
			}
		});
	}

	private void loadConversation() {
		switch (chatType) {
		case 30001:
			conversation = DatabaseControl.getGroupConversations(groupId).get(0);
			break;
		case 30002:
			List<LZConversation> conversations = DatabaseControl.readConversation(user.getId());
			if (conversations != null && conversations.size() > 0) {
				conversation = conversations.get(0);
			} else {
				conversation = new LZConversation();
				isNewConversation = true;
			}
			break;
		}
		// 加载会话消息
		if (conversation != null) {
			conversation.removeRepeatMessage();
			DatabaseControl.readConversation(conversation.getId());
			BroadCastUtil.refreshUnreadCountInfo(this);
		}
	}

	private void updateMessageCount() {
		if (conversation != null && conversation.getMessagesForIMActivity() != null) {
			listCount = conversation.getMessagesForIMActivity().size();
		}
	}

	private void buildTimeMap() {
		for (int i = 0; i < conversation.getMessagesForIMActivity().size(); i++) {
			messageTimeMap.addMessageAndCreateTimePositionMap(conversation.getMessagesForIMActivity().get(i), i);
		}
	}

	private void setupAdapter() {
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		scrollToBottom(false);
	}

	private void scrollToBottom(boolean smooth) {
		if (adapter == null || adapter.getCount() == 0)
			return;
		if (smooth)
			listView.smoothScrollToPosition(adapter.getCount());
		else
			listView.setSelection(adapter.getCount());
	}

	private void initViews() {
		rootLayout = (RelativeLayout) findViewById(R.id.root);
		
		titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
		title = (TextView) findViewById(R.id.tv_title);
		backView = (ImageView) findViewById(R.id.iv_back);
		settingOrUserCardView = (ImageView) findViewById(R.id.iv_group_chat_setting_or_user_card);
		topicTimeLine = (ImageView) findViewById(R.id.iv_go_to_topic_timeline);

		progressDialog = new LZProgressDialog(this);

		// 设置参数
		listView = (ListView) findViewById(R.id.im_listview);
		listView.setSelector(R.color.transparent);
		title.setTextSize(17);

		commentBox = (CommentBoxView) findViewById(R.id.commentBox);

		commentBox.setWholeNaviContentLinearLayoutVisibility(View.VISIBLE);
		commentBox.setReceiverUser(user);

		commentBox.setSelectExpressionCallback(new MemoItemView.ExpressionCallback() {
			@Override
			public void onExpressionSelected(LZExpression expression) {
				int[] WH = BitmapUtils.getImageWH(DownloadMemoZipUtil.getExpressionUnzipFolderPath(expression) + "/"
						+ expression.getPackageId() + "/" + expression.getFilename());
				expression.setWidth(WH[0]);
				expression.setHeight(WH[1]);
				LZMessage expressionMessage = new LZMessage();
				expressionMessage.setTime(System.currentTimeMillis() / 1000);
				expressionMessage.setContentBody(new Gson().toJson(expression, LZExpression.class));
				expressionMessage.setMessageType(0);
				expressionMessage.setContentType(5);
				switch (chatType) {
				case 30001:
					expressionMessage.setTo(0);
					expressionMessage.setGroup(groupId);
					break;
				case 30002:
					expressionMessage.setTo(user.getId());
					expressionMessage.setChatUserId(user.getId());
					break;
				}
				if (chatCallBack != null)
					chatCallBack.onSendCallback(expressionMessage);
				
				IMManager.getInstance().sendMessage(expressionMessage, new CommentBoxView.ChatCallBack() {
					
					@Override
					public void onSendResult(boolean success, LZMessage message,String key) {}
					
					@Override
					public void onSendProcess(LZMessage message, double process) {}
					
					@Override
					public void onSendCallback(LZMessage message) {}
					
					@Override
					public void onChatCallback(boolean state, LZMessage message) {
						if (chatCallBack != null)
							chatCallBack.onChatCallback(state, message);
					}
				});
			}
		});

		int fuzzyWH = (int) UIHelper.getScreenHeightPix(this);
		RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
		localLayoutParams.height = (int) (fuzzyWH * 0.062F);
		titleLayout.setLayoutParams(localLayoutParams);
		int whNum = (int) (fuzzyWH * 0.035F);
		localLayoutParams = (RelativeLayout.LayoutParams) backView.getLayoutParams();
		localLayoutParams.width = whNum;
		localLayoutParams.height = whNum;
		backView.setLayoutParams(localLayoutParams);
		localLayoutParams = (RelativeLayout.LayoutParams) settingOrUserCardView.getLayoutParams();
		localLayoutParams.width = whNum;
		localLayoutParams.height = whNum;
		settingOrUserCardView.setLayoutParams(localLayoutParams);
		localLayoutParams = (RelativeLayout.LayoutParams) topicTimeLine.getLayoutParams();
		localLayoutParams.width = whNum;
		localLayoutParams.height = whNum;
		topicTimeLine.setLayoutParams(localLayoutParams);

		backView.setOnClickListener(backListener);
		settingOrUserCardView.setOnClickListener(settingListener);

		switch (chatType) {
		case 30001:
			topicTimeLine.setVisibility(View.VISIBLE);
			settingOrUserCardView.setImageResource(R.drawable.group_chat_setting);
			commentBox.setSendMode(4);
			commentBox.setGroupChatId(groupId);
			float padding = whNum * 1 + 10 * Define.density;
			title.setMaxWidth((int) (UIHelper.getScreenWidthPix(this) - padding * 2 - 10
					* Define.density));//总共10dp的间隔
			break;
		case 30002:
			title.setText(user.getNickName());
			topicTimeLine.setVisibility(View.GONE);
			settingOrUserCardView.setImageResource(R.drawable.topic_info_card);
			commentBox.setSendMode(3);
			float padding1 = whNum * 2 + 10 * Define.density * 2;
			title.setMaxWidth((int) (UIHelper.getScreenWidthPix(this) - padding1 * 2 - 10
					* Define.density));//总共10dp的间隔
			break;
		}

		chatCallBack = new CommentBoxView.ChatCallBack() {
			@Override
			public void onChatCallback(boolean success, LZMessage message) {
				for (int i = 0; i < conversation.getMessagesForIMActivity().size(); i++) {
					if (conversation.getMessagesForIMActivity().get(i) == message) {
						if (success) {
							conversation.getMessagesForIMActivity().get(i).setMessageType(1);
						} else {
							conversation.getMessagesForIMActivity().get(i).setMessageType(2);
						}
						DatabaseControl.updateMessage(conversation.getMessagesForIMActivity().get(i));
						break;
					}
				}
				handler.sendEmptyMessage(NOCHANGE);
			}

			@Override
			public void onSendResult(boolean success, LZMessage message, String key) {
				
			}
			
			@Override
			public void onSendProcess(LZMessage message, double process) {
				
			}

			@Override
			public void onSendCallback(LZMessage message) {
				switch (chatType) {
				case 30001:
					LZUser muser = UserManager.getInstance().getCurrentUser();
					if (muser == null) {
						DatabaseControl.saveMessage(message, user, false);
					} else {
						DatabaseControl.saveMessage(message, muser, false);
					}
					break;
					
				case 30002:
					DatabaseControl.saveMessage(message, user, false);
					break;
				}
				conversation.getMessagesForIMActivity().add(message);
				messageTimeMap.addMessageAndCreateTimePositionMap(message, conversation.getMessagesForIMActivity().indexOf(message));
				handler.sendEmptyMessage(NOCHANGE_BUT_CLICK);
			}
		};
		commentBox.setChatCallBack(chatCallBack);
		commentBox.setKeyboardShowOrHideCallback(new CommentBoxView.KeyboardShowOrHideCallback() {
			@Override
			public void onKeyboardStateChanged(boolean paramBoolean) {
				isEmojiShown = true;
			}
		});
		// 滑动时
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_FLING) {
					if (isJustScrolled) {
						isJustScrolled = false;
					} else {
						dismissInputPanels();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lastScrollVisiblePosition = firstVisibleItem + visibleItemCount - 1;
			}
		});
		// 点击列表时
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismissInputPanels();
				return false;
			}
		});
		unreadMessageCount = (TextView) findViewById(R.id.tv_un_read_message_count);

		unreadMessageCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				unreadedMessageList.clear();
				updateUnreadMessageCount();
				scrollToBottom(true);
			}
		});
		topicTimeLine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (groupId == 0)
					return;
				LZGroupChatData groupChatData = DatabaseControl.getGroupChatData(groupId);
				if (null == groupChatData || groupChatData.getNews() == null
						|| groupChatData.getNews().getTopic() == null) {
					IMActivity.this.showProgressDialog(progressDialog, true);
					NewsManager.getInstance().fetchGroupChatData(String.valueOf(groupId), groupChatCallback);
				} else {
					openTopic(groupChatData.getNews().getTopic().getId());
				}
			}
		});
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (isEmojiShown) {
					scrollToBottom(false);
				}
			}
		});
	}

	private void openTopic(long topicId) {
		ActionRouter.openTopic(IMActivity.this, topicId, false);
	}

	private ResponseCallback<LZGroupChatData> groupChatCallback = new ResponseCallback<LZGroupChatData>(getCallbackPool()) {
		@Override
		public void onResponse(LZGroupChatData responseData) {
			onGroupChatResult(responseData);
		}

		protected void onGroupChatResult(LZGroupChatData groupChatData) {
			IMActivity.this.showProgressDialog(progressDialog, false);
			DatabaseControl.saveGroupChatData(groupChatData);
			if (groupChatData.getTopic() != null)
				openTopic(groupChatData.getTopic().getId());
			else if (groupChatData.getNews() != null && groupChatData.getNews().getTopic() != null)
				openTopic(groupChatData.getNews().getTopic().getId());
		}

		@Override
		public void onErrorResponse(ErrorData errorData) {
			IMActivity.this.showProgressDialog(progressDialog, false);

			UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage((LZError) errorData.getErrors().get(0)));
		}
	};

	@Override
	protected void clearMemory() {
		if (cachedUsers != null)
			cachedUsers.clear();
		IMManager.getInstance().setReceiveCallback(null);
	}

	@Override
	protected void reLoadAfterMemory() {

	}

	private void showProgress() {
		if (progressDialog != null && !progressDialog.isShowing())
			progressDialog.show();
	}

	private void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	public void dismissInputPanels() {
		if (commentBox != null && commentBox.isYanTextShown())
			commentBox.hideYanText();
		if (commentBox != null)
			commentBox.hideSelectSendContent();
		hideSoftKeyboard();
	}

	private void hideSoftKeyboard() {
		isEmojiShown = false;
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(title.getWindowToken(), 0);
	}

	private void registerReceiveCallback() {
		IMManager.getInstance().setReceiveCallback(receiveCallback);
	}

	private boolean IsRepeatMessage(LZMessage message) {
		int size = conversation.getMessagesForIMActivity().size();
		if (size > 0) {
			LZMessage lastMessage = conversation.getMessagesForIMActivity().get(size - 1);
			if (lastMessage.getTime() == message.getTime() 
				&& lastMessage.getContentBody().equals(message.getContentBody())) {
				if (message.getId() != 0) {
					message.setReaded(true);
					DatabaseControl.updateMessage(message);
				}
				return true;
			}
		}
		return false;
	}

	public void resendMessage(LZMessage message) {
		message.setMessageType(0);
		switch ( message.getContentType() ) { 
		case 1:
			IMManager.getInstance().sendPictureMessage(message, true, sendCallBack, IMActivity.this);
			break;
		case 0:
		case 4:
		case 5:
			IMManager.getInstance().sendMessage(message, new CommentBoxView.ChatCallBack() {
				
				@Override
				public void onSendResult(boolean success, LZMessage message,String key) {
					
				}
				
				@Override
				public void onSendProcess(LZMessage message, double process) {
					
				}
				
				@Override
				public void onSendCallback(LZMessage message) {
					
				}
				
				@Override
				public void onChatCallback(boolean state, LZMessage message) {
					if (chatCallBack != null)
						chatCallBack.onChatCallback(state, message);
				}
			});
			break;
		}
	}

	/** Image selection */
	private void sendSelectedImages() {
		if (selectedImagePaths.size() > 0) {
			LZMessage message = new LZMessage();
			message.setTime(System.currentTimeMillis() / 1000);
			message.setContentType(1);
			message.setReaded(true);
			switch (chatType) {
			case 30001:
				message.setTo(0);
				message.setGroup(groupId);
				break;
			case 30002:
				message.setTo(user.getId());
				message.setChatUserId(user.getId());
				break;
			}

			int[] WH = BitmapUtils.getImageWH(selectedImagePaths.get(0));
			
			float ImageScale = (float) WH[0] / WH[1] * 100.0F;
			
			message.setContentBody(String.format("", selectedImagePaths.get(0), String.valueOf((int) ImageScale),
					String.valueOf((int) 100.0F)));
			IMManager.getInstance().sendPictureMessage(message, false, sendCallBack, IMActivity.this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 20001:
				if (data != null && data.hasExtra("alreadySelectPicturePaths")) {
					selectedImagePaths.clear();
					ArrayList<String> paths = data.getStringArrayListExtra("alreadySelectPicturePaths");
					String filePrefix = "file://";
					for (int i = 0; i < paths.size(); i++)
						selectedImagePaths.add(paths.get(i).replace(filePrefix, ""));
					sendSelectedImages();
				}
				break;
			}
		}
	}

	private class MessageAdapter extends BaseAdapter {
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
		public int getViewTypeCount() {
			return 4;
		}

		@Override
		public int getItemViewType(int position) {
			// 0:left normal item 1:right normal item 2:left form 3:right form
			long myId = AppSettings.getLong("", 0);
			long fromId = conversation.getMessagesForIMActivity().get(position).getFrom();
			if (fromId != 0 && fromId != myId) {
				switch (conversation.getMessagesForIMActivity().get(position).getContentType()) {
				case 4:
				case 1:
				case 5:
					return 2;
				default:
					return 0;
				}
			} else {
				switch (conversation.getMessagesForIMActivity().get(position).getContentType()) {
				case 4:
				case 1:
				case 5:
					return 3;
				default:
					return 1;
				}
			}
		}

		public View createItemView(int viewType) {
			View view = null;
			switch (viewType) {
			case 0:
				view = new IMLeftItemView(IMActivity.this);
				break;
			case 1:
				view = new IMRightItemView(IMActivity.this);
				break;
			case 2:
				view = new GreyArrowChatItemView(IMActivity.this);
				break;
			case 3:
				view = new BlueArrowChatItemView(IMActivity.this);
				break;
			}
			return view;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int viewType = getItemViewType(position);
			boolean showtime = false;
			boolean topicLastMessage = false;
			View view = convertView == null ? createItemView(viewType) : convertView;
			LZUser muser = null;
			showtime = messageTimeMap.isNeedShowTime(position);
			switch (viewType) {
			case 0:
				topicLastMessage = (position == (conversation.getMessagesForIMActivity().size() - 1));
				switch (chatType) {
				case 30001:
					List<LZUser> users = null;
					long uid = conversation.getMessagesForIMActivity().get(position).getFrom();
					muser = findCachedUser(uid);
					if (muser != null) {
						users = new ArrayList<LZUser>();
						users.add(muser);
					} else {
						users = DatabaseControl.getUsers(uid);
						if (users != null && users.size() > 0) {
							cachedUsers.add(users.get(0));
						}
					}
					// 需要判断 groupUser 这里有可能为空
					if (users != null && users.size() > 0) {
						((IMLeftItemView) view).bindMessage(conversation.getMessagesForIMActivity().get(position), users.get(0), showtime,
								topicLastMessage);
					} else {
						((IMLeftItemView) view).bindMessage(conversation.getMessagesForIMActivity().get(position), null, showtime,
								topicLastMessage);
					}

					break;
				case 30002:
					((IMLeftItemView) view).bindMessage(conversation.getMessagesForIMActivity().get(position), user, showtime, topicLastMessage);
					break;
				}
				break;
			case 1:
				boolean isLastItem = (position == (conversation.getMessagesForIMActivity().size() - 1));
				if (position < listCount) {
					if (conversation.getMessagesForIMActivity().get(position).getMessageType() == 0) {
						conversation.getMessagesForIMActivity().get(position).setMessageType(2);
						DatabaseControl.updateMessage(conversation.getMessagesForIMActivity().get(position));
					}
				}
				((IMRightItemView) view).bindMessage(conversation.getMessagesForIMActivity().get(position), myUser, showtime, isLastItem);
				break;
			case 2:
				topicLastMessage = (position == (conversation.getMessagesForIMActivity().size() - 1));
				List<LZUser> users;
				long uid;
				switch (chatType) {
				case 30001:
					uid = conversation.getMessagesForIMActivity().get(position).getFrom();
					users = null;
					muser = findCachedUser(uid);
					if (muser != null) {
						users = new ArrayList<LZUser>();
						users.add(muser);
					} else {
						users = DatabaseControl.getUsers(uid);
						if (users != null && users.size() > 0) {
							cachedUsers.add(users.get(0));
						}
					}
					if (users != null && users.size() > 0) {
						((GreyArrowChatItemView) view).bindMessage(conversation.getMessagesForIMActivity().get(position), users.get(0),
								topicLastMessage);
					} else {
						((GreyArrowChatItemView) view).bindMessage(conversation.getMessagesForIMActivity().get(position), null,
								topicLastMessage);
					}
					break;
				case 30002:
					((GreyArrowChatItemView) view).bindMessage(conversation.getMessagesForIMActivity().get(position), user,
							topicLastMessage);
					break;
				}
				break;
			case 3:
				boolean isLastItem1 = (position == (conversation.getMessagesForIMActivity().size() - 1));
				if (position < listCount) {
					if (conversation.getMessagesForIMActivity().get(position).getMessageType() == 0) {
						conversation.getMessagesForIMActivity().get(position).setMessageType(2);
						DatabaseControl.updateMessage(conversation.getMessagesForIMActivity().get(position));
					}
				}
				((BlueArrowChatItemView) view).bindMessage(conversation.getMessagesForIMActivity().get(position), myUser, isLastItem1);
				break;
			}
			if (unreadedMessageList.size() > 0)
				unreadedMessageList.remove(conversation.getMessagesForIMActivity().get(position));
			updateUnreadMessageCount();
			return view;
		}
	}

	private List<LZUser> cachedUsers = new ArrayList<LZUser>();

	private LZUser findCachedUser(long uid) {
		if (cachedUsers == null) {
			return null;
		} else {
			if (cachedUsers.size() == 0) {
				return null;
			}
			for (int i = 0; i < cachedUsers.size(); i++) {
				if (cachedUsers.get(i).getId() == uid) {
					return cachedUsers.get(i);
				}
			}
			return null;
		}
	}

	@Override
	public void finish() {
		if (conversation != null ) {
			DatabaseControl.readConversation(conversation.getId());
		}
		BroadCastUtil.refreshUnreadCountInfo(this);
		if ( isNewConversation ) {
			BroadCastUtil.refreshConversation(this);
		}
		super.finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		if (groupId != 0 && chatType == 30001
				&& groupId == ErCiYuanApp.getInstance().getClosedGroupChatId()) {
			finish();
		}
		registerReceiveCallback();
		cachedUsers.clear();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if ( refreshReceiver != null ) {
			unregisterReceiver(refreshReceiver);
			refreshReceiver = null;
		}
	}

	private class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("refreshImDataAction")) {
				if (chatType == 30002) {
					if (intent.hasExtra("user")) {
						LZUser user = (LZUser) intent.getSerializableExtra("user");
						if (IMActivity.this.user.getId() == user.getId()) {
							IMActivity.this.user.setAvatarUrl(user.getAvatarUrl());
						} else if (IMActivity.this.myUser.getId() == user.getId()) {
							IMActivity.this.myUser.setAvatarUrl(user.getAvatarUrl());
						}
					}
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if (intent.getAction().equals("refreshExpressiondata")) {
				if (commentBox != null) {
					commentBox.reloadNavi();
				}
			}
		}
	}

	private void updateUnreadMessageCount() {
		if (unreadedMessageList.size() > 0) {
			int unreadCount = unreadedMessageList.size();
			final int MAX_COUNT = 99;
			int showCount = unreadCount > MAX_COUNT ? MAX_COUNT : unreadCount;
			unreadMessageCount.setText(String.valueOf(showCount));
			unreadMessageCount.setVisibility(View.VISIBLE);
		} else {
			unreadMessageCount.setVisibility(View.GONE);
		}

	}

	private class LoadMessagesTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			IMActivity.this.showProgress();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			loadConversation();
			buildTimeMap();
			registerReceiveCallback();
			updateMessageCount();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			IMActivity.this.hideProgress();
			setupAdapter();
			
			switch (chatType) {
			case 30001:
				if (conversation != null) 
					title.setText(conversation.getGroupName() == null ? "" : conversation.getGroupName());
				break;
			case 30002:
					
				break;
			}
		}
			
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && commentBox != null && commentBox.isYanTextShown()) {
			commentBox.hideYanText();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
