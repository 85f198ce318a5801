/*
 * Shows and edits the settings of one group chat, identified by the "groupId" intent extra (0 when
 * absent). onCreate registers a receiver for "refresh_groupchat_info_action" and then loads the
 * info through NewsManager. The load callback fills the shared fields groupChat and topic, which
 * the member-list, add-member and topic taps check, so those taps do nothing until a load
 * succeeds. Quitting and disbanding each go through a confirmation dialog, a NewsManager request
 * and a result callback that hides the progress dialog, shows a toast and, on success, broadcasts
 * a conversation refresh and closes the screen.
 */
package com.melrerex.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.melrerex.api.navigation.GroupChatApi;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.helper.AlertDialogHelper;
import com.melrerex.manager.NewsManager;
import com.melrerex.model.LZGroupChatData;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.util.BroadCastUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.LZProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class GroupChatInfoActivity extends BaseActivity implements GroupChatSingleUserItemView.OnAddClickListener {
	TextView nameView;
	
	TextView descriptionView;
	
	TextView memberCountView;
	
	TextView quitView;
	
	TextView dismissView;
	
	ToggleButton disturbToggle;
	
	long groupId;
	
	private LinearLayout memberLayout;
	
	private LinearLayout memberCountLayout;
	
	private List<GroupChatSingleUserItemView> memberViews = new ArrayList<>();
	
	private LZProgressDialog progressDialog;
	
	LZGroupChatData groupChat;
	
	LZTopic topic;
	
	/**
	 * True only while the load callback sets the toggle; the toggle's listener returns early then,
	 * so a loaded value is not sent back to the server.
	 */
	boolean isLoading = false;
	
	private TextView topicView;
	
	// Lets the listener and callback classes reach the private helpers
	static void showProgressFor(GroupChatInfoActivity activity, String message) {
		activity.showProgress(message);
	}
	
	static void showMembersFor(GroupChatInfoActivity activity, List members) {
		activity.showMembers(members);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("refresh_groupchat_info_action");
		receiver = new GroupInfoRefreshReceiver();
		// Any broadcast with this action reloads the info; onDestroy unregisters the receiver.
		registerReceiver(receiver, intentFilter);
		groupId = getIntent().getLongExtra("groupId", 0);
		setContentView(R.layout.group_chat_info);
		initViews();
	}
	
	private GroupInfoRefreshReceiver receiver;
	
	private class GroupInfoRefreshReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			loadGroupInfo();
		}
		
	}
	
	private void initViews(){
		findViews();
		loadGroupInfo();
	}
	
	private void findViews(){
		disturbToggle = (ToggleButton) findViewById(R.id.tb_disturb);
		quitView = (TextView) findViewById(R.id.tv_quit_group_chat);
		topicView = (TextView) findViewById(R.id.tv_come_from_topic);
		nameView = (TextView) findViewById(R.id.tv_group_chat_name);
		memberCountView = (TextView) findViewById(R.id.tv_member_count);
		descriptionView = (TextView) findViewById(R.id.tv_group_chat_description);
		dismissView = (TextView) findViewById(R.id.tv_dismiss);
		memberLayout = (LinearLayout) findViewById(R.id.ll_memeber);
		memberCountLayout = (LinearLayout) findViewById(R.id.ll_member_count);
		setTitleBarMode(1);
		setTitleText("群聊设置");
		
		progressDialog = new LZProgressDialog(this);
		progressDialog.setCancel(false);
		
		// Holds the description to half the screen width; the cast assumes its parent is a
		// RelativeLayout.
		RelativeLayout.LayoutParams param = (android.widget.RelativeLayout.LayoutParams) descriptionView.getLayoutParams();
		param.width = Define.screenWidth/2;
		
		quitView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialogHelper alertDialogHelper = new AlertDialogHelper(GroupChatInfoActivity.this, GroupChatInfoActivity.this.getResources().getString(R.string.app_name), "退出后不再收到群聊消息哦", 0, new QuitGroupChatConfirmListener(this));
				alertDialogHelper.setPositiveText("确定");
				alertDialogHelper.setNegativeText("取消");
				alertDialogHelper.show();
			}
		});
		
		disturbToggle.setOnCheckedChangeListener(new DisturbCheckedChangeListener(this));
		
		memberCountLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both fields are set only by a successful load, so the tap is ignored until then.
				if (topic!=null&&groupChat!=null) {
					GroupChatApi.openMemberList(GroupChatInfoActivity.this, groupChat.getMembers(),topic,groupId);
				}
			}
		});
		
		dismissView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialogHelper alertDialogHelper = new AlertDialogHelper(GroupChatInfoActivity.this, GroupChatInfoActivity.this.getResources().getString(R.string.app_name), GroupChatInfoActivity.this.getResources().getString(R.string.disband_group_chat_warning), 0, new DisbandGroupChatConfirmListener(this));
				alertDialogHelper.setPositiveText(GroupChatInfoActivity.this.getResources().getString(R.string.disband));
				alertDialogHelper.setNegativeText(GroupChatInfoActivity.this.getResources().getString(R.string.cancel));
				alertDialogHelper.show();
			}
		});
	}
	
	/**
	 * Quit results go to callback1 and disband results to callback2; the confirm listeners read
	 * these fields only when the user confirms.
	 */
	NewsManager.NewsCallback3 callback1 = new GroupChatQuitCallback(this);
	
	NewsManager.NewsCallback3 callback2 = new GroupChatDisbandCallback(this);
	
	private NewsManager.GroupChatInfoCallback groupInfoCallback = new GroupInfoLoadCallback(this);
	
	/**
	 * Builds at most eight cells in rows of four, and the first cell is always the add button.
	 * With 5 members there are 6 cells: the add button and 3 members, then 2 members. With 8 or
	 * more members only the first 7 show. Old cells are removed first so a reload does not
	 * duplicate them.
	 */
	private void showMembers(List<LZUser> members){
		memberLayout.removeAllViews();
		memberViews.clear();
		int count = 0;
		if (members.size()>=8) {
			count = 8;
		}else{
			count = members.size()+1;
		}
		LinearLayout layout = null;
		for (int i = 0; i < count; i++) {
			// A new horizontal row starts at cells 0 and 4, so layout is never null when a cell is
			// added.
			if (i%4==0) {
				layout = new LinearLayout(this);
				layout.setOrientation(0);
				memberLayout.addView(layout);
			}
			// The quarter is taken in int and then widened: 1080/4 = 270 px per cell.
			float singleAvatarWidth = Define.screenWidth/4;
			GroupChatSingleUserItemView itemView = new GroupChatSingleUserItemView(this);
			itemView.setWholeLayoutWidth(singleAvatarWidth);
			if (i==0) {
				itemView.bindAddButton(groupChat);
				itemView.setAddClickListener(this);
			}else{
				// Cell i shows member i-1 because cell 0 holds the add button.
				itemView.bindUser(members.get(i-1),groupId,groupChat);
			}
			layout.addView(itemView,new LinearLayout.LayoutParams((int) singleAvatarWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
			memberViews.add(itemView);
		}
		memberLayout.setVisibility(View.VISIBLE);
	}
	
	final void showTopic(){
		// Without a topic the view keeps its earlier text and tap handler.
		if (topic!=null) {
			topicView.setText(topic.getTitle()==null?"":topic.getTitle());
			topicView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (topic!=null) {
						GroupChatApi.openTopic(GroupChatInfoActivity.this, topic.getId(),false);
					}
				}
			});
		}
	}
	
	private void showProgress(String message){
		// Does nothing while the dialog is already showing, so a second call's message does not
		// replace the first; an empty message gets a default text.
		if (progressDialog!=null&&!progressDialog.isShowing()) {
			if (!TextUtils.isEmpty(message)) {
				progressDialog.setMessage(message);
			}else{
				progressDialog.setMessage("加载中");
			}
			progressDialog.show();
		}
	}
	
	final void hideProgress(){
		if (progressDialog!=null&&progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	@Override
	public void onLeftButtonClick() {
		
	}

	@Override
	public void onRightButtonClick() {
		
	}
	
	/**
	 * Runs at start and on each refresh broadcast; the progress dialog stays until
	 * groupInfoCallback answers.
	 */
	private void loadGroupInfo(){
		showProgress("正在加载");
		NewsManager.getInstance().loadGroupChatInfo(String.valueOf(groupId), groupInfoCallback);
	}

	public void onBackClick() {
		finish();
	}

	@Override
	public void onAddClick() {
		// Opens the add-member screen with request code 101, but only once the group and its topic
		// are loaded.
		if (topic!=null&&groupChat!=null) {
			GroupChatApi.openAddMembers(GroupChatInfoActivity.this, topic, groupChat,101);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared after unregistering, so the receiver is unregistered only once.
		if (receiver!=null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
	}

	/** The quit dialog's confirm: leaves the group chat. */
	private class QuitGroupChatConfirmListener implements AlertDialogHelper.DialogCallback {

		QuitGroupChatConfirmListener(View.OnClickListener source) {
		}

		@Override
		public void onPositiveClick() {
			showProgress("正在退出");
			// Forwards the boolean result of leaveGroupChat to callback1, which does the UI work.
			final NewsManager.NewsCallback3 callback = callback1;
			NewsManager.getInstance().leaveGroupChat(String.valueOf(groupId), new NewsManager.BooleanResultCallback() {
				@Override
				public void onResponse(boolean result) {
					callback.onResponse(result);
				}

				@Override
				public void onErrorResponse(ErrorData error) {
					callback.onErrorResponse(error);
				}
			});
		}

		@Override
		public void onNegativeClick() {
		}
	}

	/** The disband dialog's confirm: ends the group chat for all its members. */
	private class DisbandGroupChatConfirmListener implements AlertDialogHelper.DialogCallback {

		DisbandGroupChatConfirmListener(View.OnClickListener source) {
		}

		@Override
		public void onPositiveClick() {
			showProgress("正在解散");
			// Forwards the boolean result of disbandGroupChat to callback2, which does the UI
			// work.
			final NewsManager.NewsCallback3 callback = callback2;
			NewsManager.getInstance().disbandGroupChat(String.valueOf(groupId), new NewsManager.BooleanResultCallback() {
				@Override
				public void onResponse(boolean result) {
					callback.onResponse(result);
				}

				@Override
				public void onErrorResponse(ErrorData error) {
					callback.onErrorResponse(error);
				}
			});
		}

		@Override
		public void onNegativeClick() {
		}
	}

	/** The no-disturb switch: tells the server the new setting, but not while the loaded setting is shown. */
	private class DisturbCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

		DisturbCheckedChangeListener(GroupChatInfoActivity activity) {
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isLoading) {
				return;
			}
			NewsManager.getInstance().setGroupNoDisturb(isChecked, String.valueOf(groupId));
			// Also updates the local copy so later uses of groupChat see the new setting; before a
			// load only the server request is sent.
			if (groupChat != null) {
				groupChat.setNoDisturb(isChecked);
			}
		}
	}

	/** Leaving ends here: on success the conversation list refreshes and the screen closes. */
	private class GroupChatQuitCallback implements NewsManager.NewsCallback3 {

		GroupChatQuitCallback(GroupChatInfoActivity activity) {
		}

		@Override
		public void onResponse(boolean isSuccess) {
			hideProgress();
			if (isSuccess) {
				UIHelper.ToastGoodMessage("已退出群聊");
				BroadCastUtil.refreshConversation(GroupChatInfoActivity.this);
				finish();
			} else {
				UIHelper.ToastBadMessage("退出群聊失败");
			}
		}

		@Override
		public void onErrorResponse(ErrorData errorData) {
			hideProgress();
			UIHelper.ToastBadMessage("退出群聊失败");
		}
	}

	/** Disbanding ends here: on success the conversation list refreshes and the screen closes. */
	private class GroupChatDisbandCallback implements NewsManager.NewsCallback3 {

		GroupChatDisbandCallback(GroupChatInfoActivity activity) {
		}

		@Override
		public void onResponse(boolean isSuccess) {
			hideProgress();
			if (isSuccess) {
				UIHelper.ToastGoodMessage("群聊已解散");
				BroadCastUtil.refreshConversation(GroupChatInfoActivity.this);
				finish();
			} else {
				UIHelper.ToastBadMessage("解散群聊失败");
			}
		}

		@Override
		public void onErrorResponse(ErrorData errorData) {
			hideProgress();
			UIHelper.ToastBadMessage("解散群聊失败");
		}
	}

	/**
	 * The group's info came: its name, description, members, topic and no-disturb setting show;
	 * the disband button shows only to the topic's manager.
	 */
	private class GroupInfoLoadCallback implements NewsManager.GroupChatInfoCallback {

		GroupInfoLoadCallback(GroupChatInfoActivity activity) {
		}

		@Override
		public void onResponse(LZGroupChatData response) {
			hideProgress();
			// A null response only hides the progress dialog and leaves earlier data on screen.
			if (response == null) {
				return;
			}
			groupChat = response;
			// A missing member list counts as empty, which gives a count of 0 and a grid holding
			// only the add button.
			List<LZUser> members = response.getMembers() == null ? new ArrayList<LZUser>() : response.getMembers();
			memberCountView.setText(members.size() + "人");
			showMembersFor(GroupChatInfoActivity.this, members);
			// The topic is replaced only when the response has one, so a reload without it keeps
			// the earlier topic.
			if (response.getNews() != null && response.getNews().getTopic() != null) {
				topic = response.getNews().getTopic();
			}
			showTopic();
			long uid = AppSettings.loadLongPreferenceByKey("uid", 0);
			// Compares the manager's id with the saved uid; with no saved uid the default 0 is
			// used.
			boolean isManager = topic != null && topic.getManager() != null && topic.getManager().getId() == uid;
			dismissView.setVisibility(isManager ? View.VISIBLE : View.GONE);
			nameView.setText(response.getName() == null ? "" : response.getName());
			descriptionView.setText(response.getDescription() == null ? "" : response.getDescription());
			quitView.setVisibility(View.VISIBLE);
			// setChecked calls the change listener at once, so the flag set around it makes that
			// listener return early.
			isLoading = true;
			disturbToggle.setChecked(response.isNoDisturb());
			isLoading = false;
		}

		@Override
		public void onErrorResponse(ErrorData errorData) {
			hideProgress();
			UIHelper.ToastBadMessage("加载群聊信息失败");
		}
	}
}
