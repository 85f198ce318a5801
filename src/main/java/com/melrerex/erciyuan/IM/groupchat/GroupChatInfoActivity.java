/*
 * Shows the settings of one group chat, named by the "groupId" intent extra. It loads the chat
 * through NewsManager.getGroupChat, caches it and its members in the database, and fills in the
 * name, description, source topic, member grid, member count and no-disturb switch. The user can
 * quit the chat, or disband it when the topic manager id matches the stored "uid". Each of these
 * goes through a confirm dialog, a progress dialog and a callback that deletes the local record,
 * refreshes conversations and closes the screen. A "refresh_groupchat_info_action" broadcast
 * reloads the data while the activity lives. groupChatData and topic stay null until the first
 * non-null response, and the member-count, invite and topic handlers do nothing until then.
 */
package com.melrerex.erciyuan.IM.groupchat;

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

import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.activity.BaseActivity;
import com.melrerex.base.bean.LZError;
import com.melrerex.model.LZGroupChatData;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.base.dialog.AlertDialogHelper;
import com.melrerex.base.interfaces.BaseResponseCallBack;
import com.melrerex.base.utils.BroadCastUtil;
import com.melrerex.base.utils.StringUtil;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.base.view.LZProgressDialog;
import com.melrerex.db.DatabaseControl;
import com.melrerex.erciyuan.IM.manager.IMManager;
import com.melrerex.erciyuan.News.manager.NewsManager;
import com.melrerex.erciyuan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示群聊信息的activity
 */
public class GroupChatInfoActivity extends BaseActivity implements GroupChatSingleUserItemView.InviteListener {
	
	// 显示消息免打扰的开关按钮
	private ToggleButton disturbToggleButton;
	
	// 退出群聊的textview
	private TextView quitGroupChatTextView;
	
	// 加载信息的等待框
	private LZProgressDialog progressDialog;
	
	// 刷新群聊信息的广播接收器
	private RefreshGroupchatInfoReceiver refreshGroupchatInfoReceiver;
	
	// 接收到群聊id
	private long groupId;
	
	// 话题的textview
	private TextView comeFromTopicTextView;
	
	// 成员列表
	private LinearLayout memeberLinearLayout;
	
	// 群聊名字
	private TextView groupChatNameTextView;
	
	// 群聊名字简介
	private TextView groupChatDescriptionTextView;
	
	// 成员数目
	private LinearLayout memberCountLinearLayout;
	
	// 成员人数
	private TextView memberCountTextView;
	
	// 群主解散群聊的按钮
	private TextView dismissGroupchatTextView;
	
	// 群聊对象
	private LZGroupChatData groupChatData;
	
	private LZTopic topic; 
	
	private List<GroupChatSingleUserItemView> groupChatSingleUserItemViews = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("refresh_groupchat_info_action");
		refreshGroupchatInfoReceiver = new RefreshGroupchatInfoReceiver();
		// Registered here and unregistered in onDestroy, so reloads can arrive at any time between
		// the two.
		registerReceiver(refreshGroupchatInfoReceiver, filter);
		
		// A missing extra yields 0, and every request then uses the string "0" as the group id.
		groupId = getIntent().getLongExtra("groupId", 0);
		
		setContentView(R.layout.group_chat_info);
		
		init();
	}
	
	/**
	 * init
	 */
	private void init(){
		
		initViews();
		
		initData();
	}
	
	/**
	 * init view
	 */
	private void initViews() {
		
		disturbToggleButton = (ToggleButton) findViewById(R.id.tb_disturb);
		quitGroupChatTextView = (TextView) findViewById(R.id.tv_quit_group_chat);
		comeFromTopicTextView = (TextView) findViewById(R.id.tv_come_from_topic);
		groupChatNameTextView = (TextView)findViewById(R.id.tv_group_chat_name);
		memberCountTextView = (TextView)findViewById(R.id.tv_member_count);
		groupChatDescriptionTextView = (TextView)findViewById(R.id.tv_group_chat_description);
		dismissGroupchatTextView =(TextView) findViewById(R.id.tv_dismiss);
		
		memeberLinearLayout = (LinearLayout)findViewById(R.id.ll_memeber);
		memberCountLinearLayout = (LinearLayout)findViewById(R.id.ll_member_count);
		
		setTitleMode(1);
		setTitle("群聊设置");
		
		progressDialog = new LZProgressDialog(this);
		progressDialog.setCancel(false);
		
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)groupChatDescriptionTextView.getLayoutParams();
		// Caps the description at half the screen width, for example 540px on a 1080px screen; the
		// params object is edited in place before the first layout pass.
		lp.width = UIHelper.getScreenWidthPix(this)/2;
		
		quitGroupChatTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				AlertDialogHelper alertDialogHelper = new AlertDialogHelper(GroupChatInfoActivity.this, getResources().getString(R.string.app_name), "退出后不再收到群聊消息哦", 0, new AlertDialogHelper.DialogCallback(){
					
					@Override
					public void onPositiveClick() {
						
						showDialog("正在退出群聊");
						
						// The group id is stored as the splash time before the request; both
						// callbacks reset it to 0 when the quit fails.
						ErCiYuanApp.getInstance().setLastSplashTime(groupId);
						NewsManager.getInstance().quitGroupChat(String.valueOf(groupId), quitGroupChatCallback);
					}
					
					@Override
					public void onNegativeClick() {
						
					}
				
					});
				alertDialogHelper.setPositiveText("确定");
				alertDialogHelper.setNegativeText("取消");
				alertDialogHelper.show();
			}
		});
		
		disturbToggleButton.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				// When the flag is set, exactly one change is consumed and the flag is cleared, so
				// that change sends no server call and writes nothing to the database.
				if( isBlockNextDisturbChange ) {
					isBlockNextDisturbChange = false;
					return;
				}
				
				// A programmatic setChecked in the load callback also reaches this listener
				// whenever it changes the state, so applying loaded data can itself send
				// setGroupNoDisturb.
				if( isChecked )
					NewsManager.getInstance().setGroupNoDisturb(true, String.valueOf(groupId));
				else
					NewsManager.getInstance().setGroupNoDisturb(false, String.valueOf(groupId));
				
				// Before the first successful load only the server is told; the local record is
				// updated once groupChatData exists.
				if( groupChatData != null ) {
					groupChatData.setNoDisturb(isChecked);
					// 修改本地的数据库
					DatabaseControl.saveGroupChat(groupChatData);
				}
			}
		});
		
		memberCountLinearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				//跳转到查看群聊成员的activiy
				
				if( topic == null ) return;
				
				if( groupChatData == null ) return;
				
				// Needs both the loaded topic and the loaded chat, whose member list is forwarded
				// together with groupId.
				ActivityLauncher.startToListGroupChatMemberActivity(GroupChatInfoActivity.this, groupChatData.getMembers(), topic, groupId);
			}
		});
		
		dismissGroupchatTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				AlertDialogHelper alertDialogHelper = new AlertDialogHelper(
						GroupChatInfoActivity.this,
						getResources().getString(R.string.app_name),
						getResources().getString(
								R.string.disband_group_chat_warning),
						0,
						new AlertDialogHelper.DialogCallback() {

							@Override
							public void onPositiveClick() {

								showDialog("正在解散群聊");

								ErCiYuanApp.getInstance().setLastSplashTime(
										groupId);
								// disbandGroupChatCallback closes the dialog and handles the
								// result, mirroring the quit flow.
								NewsManager.getInstance().disbandGroupChat(
										String.valueOf(groupId),
										disbandGroupChatCallback);
							}

							@Override
							public void onNegativeClick() {

							}

						});
				alertDialogHelper.setPositiveText(getResources().getString(
						R.string.disband));
				alertDialogHelper.setNegativeText(getResources().getString(
						R.string.cancel));
				alertDialogHelper.show();
				
			}
		});
	}
	
	/**
	 * init data
	 */
	private void initData() {
		
		// If a load is already showing the dialog, for example when a refresh broadcast arrives
		// mid-load, showDialog returns early and this request still runs.
		showDialog("正在加载");
		NewsManager.getInstance().getGroupChat(String.valueOf(groupId), callback);
	}
	
	// 设置群聊成员
	private void setMember(List<LZUser> members) {
		
		// Clearing both the layout and the list first keeps a reload from appending to the old
		// grid.
		memeberLinearLayout.removeAllViews();
		groupChatSingleUserItemViews.clear();
		
		// The grid holds at most 8 cells, with cell 0 always the invite button; 3 members give 4
		// cells, while 10 members give 8 cells that show only the first 7 members.
		int memberCount = 8;
		if (members.size() < 8)
			memberCount = members.size() + 1; // 留一个添加位置

		LinearLayout ll = null;
		for (int i = 0; i < memberCount; ++i) {
			// Starts a new horizontal row every 4 cells, so cells 0 to 3 fill the first row and 4
			// to 7 the second.
			if (i % 4 == 0) {
				ll = new LinearLayout(this);
				ll.setOrientation(LinearLayout.HORIZONTAL);
				memeberLinearLayout.addView(ll);
			}

			// Each cell is a quarter of the screen width, for example 270px on a 1080px screen, so
			// four cells fill one row.
			final float marginPix = UIHelper.getScreenWidthPix(this)/4;
			GroupChatSingleUserItemView itemView = new GroupChatSingleUserItemView(this);
			itemView.setWholeLayoutWidth(marginPix);
			if (i == 0) {
				// 邀请按钮
				itemView.setInvite(groupChatData);
				itemView.setInviteListener(this);	
			}
			else {
				// Offset by one because cell 0 is taken by the invite button.
				itemView.setUser(members.get(i - 1), groupId, groupChatData);
			}
			ll.addView(itemView, new LinearLayout.LayoutParams((int)marginPix, LinearLayout.LayoutParams.WRAP_CONTENT));
			groupChatSingleUserItemViews.add(itemView);
		}

		memeberLinearLayout.setVisibility(View.VISIBLE);
	}
	
	// 设置来自话题的TextView
	private void setComefromTopic() {
		
		// With no topic the method returns early, leaving any earlier text and click listener in
		// place.
		if( topic == null ) return;
		
		comeFromTopicTextView.setText(topic.getTitle()==null ?"" :topic.getTitle());
		
		comeFromTopicTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The topic field is read at click time, so a later reload that replaces it
				// changes where the click leads.
				if( topic == null ) return;
				
				ActivityLauncher.startToCiyuanTopicDetailActivity(GroupChatInfoActivity.this, topic.getId(), false);
			}
		});
	}
	
	/**
	 * 显示dialog
	 */
	private void showDialog(String content) {
		
		// A call made while the dialog is already showing is ignored, including its message.
		if (progressDialog == null || progressDialog.isShowing())
			return;

		// A null or empty message falls back to the default loading text.
		if (!TextUtils.isEmpty(content))
			progressDialog.setMessage(content);
		else
			progressDialog.setMessage("加载中");
		
		progressDialog.show();
	}
	
	/**
	 * 消失dialog
	 */
	private void dismissDialog() {
		
		if (progressDialog == null || !progressDialog.isShowing())
			return;

		progressDialog.dismiss();
	}
	
	@Override
	public void onTitleLeftClick() {
		
		finish();
	}

	@Override
	public void onInvite() {

		// Inviting needs both the topic and the chat data from a completed load.
		if (topic == null || groupChatData == null)
			return;

		ActivityLauncher.startToMemberManagementActivity(this, topic, groupChatData, 101);
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		// The field is nulled after unregistering so the receiver is not unregistered twice.
		if (refreshGroupchatInfoReceiver != null) {
			unregisterReceiver(refreshGroupchatInfoReceiver);
			refreshGroupchatInfoReceiver = null;
		}
	}
	
	@Override
	protected void clearMemory() {}

	@Override
	protected void reLoadAfterMemory() {}
	
	// 收到广播后重新加载群聊信息
	private class RefreshGroupchatInfoReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Reruns the same request as the first load, so the whole screen is rebuilt from the
			// new response.
			initData();
		}
	}
	
	// 退出群聊的回调接口
	private NewsManager.BooleanResultCallback quitGroupChatCallback = new NewsManager.BooleanResultCallback() {
		@Override
		public void onResponse(boolean isSuccess) {

			dismissDialog();
			// On success the local chat is removed and the last message time is set to now. A
			// conversation-refresh broadcast then goes out before the screen closes.
			if (isSuccess) {
				DatabaseControl.deleteGroupChat(groupId);
				UIHelper.ToastGoodMessage(StringUtil
						.getResourceString(R.string.toast_exit_group_chat_success));

				IMManager.getInstance().setLastReceiverAndSendMessageTime(
						System.currentTimeMillis());
				BroadCastUtil.refreshConversation(ErCiYuanApp.getInstance());
				GroupChatInfoActivity.this.finish();

			} else {
				// Undoes the splash time set to the group id before the request.
				ErCiYuanApp.getInstance().setLastSplashTime(0);
				UIHelper.ToastBadMessage(StringUtil
						.getResourceString(R.string.toast_exit_group_chat_failed));
			}
		}

		@Override
		public void onErrorResponse(ErrorData errorData) {

			dismissDialog();
			ErCiYuanApp.getInstance().setLastSplashTime(0);
			// Only the first entry of the error list is shown, cast to LZError.
			UIHelper.ToastBadMessage(ErrorCodeTable
					.getTipsString((LZError) errorData.getErrors().get(0)));
		}
	};
	
	// 解散群聊回调接口
	private NewsManager.BooleanResultCallback disbandGroupChatCallback = new NewsManager.BooleanResultCallback() {
		@Override
		public void onResponse(boolean isSuccess) {

			dismissDialog();
			// Same sequence as quitting, with the disband messages.
			if (isSuccess) {
				// 解散群聊成功，删除本地群聊数据
				DatabaseControl.deleteGroupChat(groupId);
				UIHelper.ToastGoodMessage(StringUtil
						.getResourceString(R.string.toast_disband_group_chat_success));

				IMManager.getInstance().setLastReceiverAndSendMessageTime(
						System.currentTimeMillis());
				BroadCastUtil.refreshConversation(ErCiYuanApp.getInstance());
				GroupChatInfoActivity.this.finish();

			} else {
				ErCiYuanApp.getInstance().setLastSplashTime(0);
				UIHelper.ToastBadMessage(StringUtil
						.getResourceString(R.string.toast_disband_group_chat_failed));
			}
		}

		@Override
		public void onErrorResponse(ErrorData errorData) {

			dismissDialog();
			// Resets the splash time the same way as the failed disband response.
			ErCiYuanApp.getInstance().setLastSplashTime(0);
			UIHelper.ToastBadMessage(ErrorCodeTable
					.getTipsString((LZError) errorData.getErrors().get(0)));
		}
	};

	// 为true时忽略下一次免打扰开关的变化
	private boolean isBlockNextDisturbChange = false;

	/**
	 * 网络请求回调
	 */
	private BaseResponseCallBack<LZGroupChatData> callback = new BaseResponseCallBack<LZGroupChatData>(getCallbackPool()){
		@Override
		public void onResponse(LZGroupChatData response) {

			// A null response changes nothing on screen and only closes the dialog.
			if (response != null) {
				// 显示数据
				groupChatData = response;

				// 保存到数据库
				DatabaseControl.saveGroupChat(groupChatData);

				// The grid, the database members, the count and the disband button are only
				// updated for a non-empty member list.
				if (response.getMembers() != null
						&& response.getMembers().size() > 0) {
					// 群成员
					setMember(response.getMembers());
					// 保存到数据库
					DatabaseControl.saveGroupChatMembers(groupChatData);

					// The count shows the full list size, even though the grid shows at most 7
					// members.
					memberCountTextView.setText(String.valueOf(response.getMembers().size()) + "人");
					long uid = AppSettings.loadLongPreferenceByKey("uid", 0);
					boolean isManager = false;
					// The disband button appears only when the topic manager id equals the stored
					// uid, which defaults to 0 when no uid is saved.
					if(response.getTopic()!=null&&response.getTopic().getManager()!=null&&response.getTopic().getManager().getId()==uid)
						isManager = true;
					if(isManager)
						dismissGroupchatTextView.setVisibility(View.VISIBLE);
					else
						dismissGroupchatTextView.setVisibility(View.GONE);

				} 
				else {
					// With no members the disband button is hidden and the count cleared, but the
					// earlier member grid is left as it was.
					dismissGroupchatTextView.setVisibility(View.GONE);
					memberCountTextView.setText("");
				}
				
				// The news item's topic takes priority over the chat's own topic; if neither
				// exists, the previous topic is kept.
				if(response.getNews()!=null && response.getNews().getTopic()!=null)
					topic = response.getNews().getTopic();
				else if(response.getTopic()!=null)
					topic = response.getTopic();
				// 来自话题
				setComefromTopic();

				groupChatDescriptionTextView.setText(response.getDescription()==null?"":response.getDescription());

				groupChatNameTextView.setText(response.getName()==null?"":response.getName());
				
				quitGroupChatTextView.setVisibility(View.VISIBLE);

				// 是否免打扰
				if (groupChatData.isNoDisturb()) {
					// This fires the change listener when the state differs from the current one.
					disturbToggleButton.setChecked(true);
				} else
					disturbToggleButton.setChecked(false);

			}

			// The dialog is closed on both the null and the non-null path.
			dismissDialog();
		}

		@Override
		public void onErrorResponse(ErrorData errorData) {

			dismissDialog();
			// Only the first error entry is shown, cast to LZError.
			UIHelper.ToastBadMessage(ErrorCodeTable
					.getTipsString((LZError) errorData.getErrors().get(0)));
		}
	};
}
