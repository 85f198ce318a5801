/*
 * Shows eight push-category toggles, fills them from the server, and sends them back when the
 * screen closes. onCreate shows a progress dialog, binds the toggles through PushToggleViews, and
 * requests the server settings. On success the values are saved to preferences and then shown; on
 * error the values already saved are shown with a toast. The toggles have no listeners: their
 * states are read only in finish, copied into pushSet, and passed to updatePushSet.
 */
package com.melrerex.erciyuan.User.setting.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ToggleButton;

import com.melrerex.base.activity.BaseActivity;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.notification.NotificationManager;
import com.melrerex.base.push.PushSet;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.base.view.LZProgressDialog;
import com.melrerex.erciyuan.R;

/**
 * 推送设置
 * 
 */
public class PushSettingActivity extends BaseActivity {

	/**
	 * Filled only in uploadPushSet; the server data from fetchPushSettings is stored in
	 * preferences, not in this object.
	 */
	private PushSet pushSet;
	private PushToggleViews pushViews;
	/**
	 * Shown from onCreate until either fetch callback dismisses it.
	 */
	private LZProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_setting);
		initSettings();
	}
	private void initSettings() {
		pushSet = new PushSet();
		initViews();
		// initViews must run first, because both callbacks use progressDialog and pushViews.
		fetchPushSettings();
	}
	private void fetchPushSettings() {
		NotificationManager.getInstance().getPushSet(new NotificationManager.GetPushSetCallback() {
			@Override
			public void onResponse(PushSet data) {
				// The server values are written to preferences first, because applyToggleStates
				// reads from preferences, not from data.
				dismissProgressDialog();
				savePushSettings(data);
				applyToggleStates();
			}
			@Override
			public void onErrorResponse(ErrorData errorData) {
				dismissProgressDialog();
				// On error the toggles still show the saved preference values, or their defaults
				// if nothing was saved.
				applyToggleStates();
				UIHelper.ToastBadMessage(R.string.toast_fetch_msg_failed);
			}
		});
	}
	private void dismissProgressDialog() {
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}
	private void savePushSettings(PushSet data) {
		AppSettings.saveBooleanPreferenceByKey("Pushlike", data.getLike());
		AppSettings.saveBooleanPreferenceByKey("Pushcomment", data.getComment());
		AppSettings.saveBooleanPreferenceByKey("PushatMe", data.getMention());
		AppSettings.saveBooleanPreferenceByKey("PushMessage", data.getMessage());
		AppSettings.saveBooleanPreferenceByKey("PushSchedule", data.getSchedule());
		AppSettings.saveBooleanPreferenceByKey("PushTopicApply", data.getTopicApply());
		AppSettings.saveBooleanPreferenceByKey("PushFollowWePost", data.getFolloweePost());
		AppSettings.saveBooleanPreferenceByKey("PushFollowAnchor", data.getFolloweeAnchor());
	}

	private void initViews(){
		progressDialog = new LZProgressDialog(this);
		progressDialog.setMessage("正在更新设置...");
		progressDialog.setMode(85);
		progressDialog.show();
		setTitleMode(1);
		setTitle("推送设置");
		// Toggles are looked up from the window's decor view, which contains the content set in
		// onCreate.
		pushViews = new PushToggleViews(getWindow().getDecorView());
	}

	private void applyToggleStates() {
		boolean pushLike = AppSettings.loadBooleanPreferenceByKey("Pushlike", true);
		pushViews.toggleLike.setChecked(pushLike);

		boolean pushAtMe = AppSettings.loadBooleanPreferenceByKey("PushatMe", true);
		pushViews.toggleAtMe.setChecked(pushAtMe);

		boolean pushCommit = AppSettings.loadBooleanPreferenceByKey("Pushcomment", true);
		pushViews.toggleComment.setChecked(pushCommit);

		boolean pushMessage = AppSettings.loadBooleanPreferenceByKey("PushMessage", true);
		pushViews.toggleChat.setChecked(pushMessage);

		boolean pushActivityNtfctns = AppSettings.loadBooleanPreferenceByKey("PushSchedule", true);
		pushViews.toggleActNotification.setChecked(pushActivityNtfctns);

		boolean pushCiyoAssistant = AppSettings.loadBooleanPreferenceByKey("PushTopicApply", true);
		pushViews.toggleCiyoAssistant.setChecked(pushCiyoAssistant);

		// This is the only category that defaults to off; all other keys default to true.
		boolean pushFollowPost = AppSettings.loadBooleanPreferenceByKey("PushFollowWePost", false);
		pushViews.toggleFollowPost.setChecked(pushFollowPost);

		boolean pushLive = AppSettings.loadBooleanPreferenceByKey("PushFollowAnchor", true);
		pushViews.toggleLivePush.setChecked(pushLive);
	}

	@Override
	public void onTitleRightClick() {

	}

	@Override
	public void finish() {
		// Runs on every finish, so closing the screen sends the current toggle states even when
		// nothing changed.
		uploadPushSet();
		super.finish();
	}

	private void uploadPushSet() {
		pushSet.setLike(pushViews.toggleLike.isChecked());
		pushSet.setComment(pushViews.toggleComment.isChecked());
		pushSet.setMention(pushViews.toggleAtMe.isChecked());
		pushSet.setMessage(pushViews.toggleChat.isChecked());
		pushSet.setSchedule(pushViews.toggleActNotification.isChecked());
		pushSet.setTopicApply(pushViews.toggleCiyoAssistant.isChecked());
		pushSet.setFolloweePost(pushViews.toggleFollowPost.isChecked());
		pushSet.setFolloweeAnchor(pushViews.toggleLivePush.isChecked());

		NotificationManager.getInstance().updatePushSet(pushSet);
	}

	@Override
	protected void clearMemory() {

	}

	@Override
	protected void reLoadAfterMemory() {

	}

	/**
	 * Holds the eight toggles so that uploadPushSet and applyToggleStates use the same view
	 * references; the mapping of keys to toggles must match in both methods.
	 */
	private static class PushToggleViews {
		View rootView;
		ToggleButton toggleLike;                // 喜欢推送
		ToggleButton toggleAtMe;                // @我
		ToggleButton toggleComment;             // 评论
		ToggleButton toggleActNotification;     // 日程
		ToggleButton toggleChat;                // 聊天
		ToggleButton toggleCiyoAssistant;
		ToggleButton toggleFollowPost;          // 关注的人发帖
		ToggleButton toggleLivePush;            // 直播

		PushToggleViews(View rootView) {
			this.rootView = rootView;
			toggleLike = (ToggleButton) rootView.findViewById(R.id.toggle_like);
			toggleAtMe = (ToggleButton) rootView.findViewById(R.id.toggle_at_me);
			toggleComment = (ToggleButton) rootView.findViewById(R.id.toggle_comment_me);
			toggleActNotification = (ToggleButton) rootView.findViewById(R.id.toggle_act_notification);
			toggleChat = (ToggleButton) rootView.findViewById(R.id.toggle_chat);
			toggleCiyoAssistant = (ToggleButton) rootView.findViewById(R.id.toggle_ciyo_assisant);
			toggleFollowPost = (ToggleButton) rootView.findViewById(R.id.toggle_friend_push);
			toggleLivePush = (ToggleButton) rootView.findViewById(R.id.toggle_live_push);
		}
	}

}
