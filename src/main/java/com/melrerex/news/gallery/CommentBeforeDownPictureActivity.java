/*
 * Lets the user write a comment on the news item whose id comes in the intent, then returns
 * RESULT_OK once the server accepts it. Pressing the right title button shows a progress dialog
 * and sends the text through CommentManager. On success the callback also likes the news, sets
 * commentSent and calls finish(), which publishes the new state. Typing "@" at the end of growing
 * text opens a people picker with request code 1001. Its result replaces that "@" with one "@nick
 * " token per chosen user.
 */
package com.melrerex.news.gallery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.activity.BaseActivity;
import com.melrerex.base.interfaces.ResponseCallback;
import com.melrerex.base.data.ErrorData;
import com.melrerex.erciyuan.News.bean.NewsState;
import com.melrerex.erciyuan.News.manager.CommentManager;
import com.melrerex.erciyuan.News.manager.NewsManager;
import com.melrerex.erciyuan.R;
import com.melrerex.base.bean.LZComment;
import com.melrerex.base.bean.LZUser;
import com.melrerex.model.busevents.RefreshNewsStaetEvent;
import com.melrerex.util.BroadCastUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.LZProgressDialog;
import com.melrerex.base.view.LZToast;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 下载图片前评论
 */
public class CommentBeforeDownPictureActivity extends BaseActivity {
	
	/**
	 * Same value as the request code that NewsPictureViewActivity.onActivityResult handles by
	 * turning saving on and starting it.
	 */
	public static final int COMMENT_BEFORE_DOWN_PIC = 0;
	
	private EditText commentEditText;
	
	private LZProgressDialog progressDialog;
	
	/**
	 * Stays -1 when the intent has no "newsId"; it is passed as-is to both sendComment and
	 * likeNews.
	 */
	private long newsId;
	
	/**
	 * Text length just before each edit, written in beforeTextChanged and compared in
	 * afterTextChanged to tell typing apart from deleting.
	 */
	private int lenghtOfTextChange = 0;
	
	/**
	 * Set only in the success callback, before finish(), so that a cancel or a failed send
	 * publishes no state.
	 */
	private boolean commentSent = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_before_down_pic);
		newsId = getIntent().getLongExtra("newsId", -1);
		init();
	}

	private void init() {
		initViews();
	}
	
	protected void onResume() {
		super.onResume();
		// Focus and keyboard are applied 500 ms after every resume, including the return from the
		// @ picker.
		commentEditText.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				commentEditText.requestFocus();
				showKeyBoard();
			}
		}, 500);
	}
	
	private void showKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the current keyboard state with SHOW_FORCED rather than asking to
		// show it for the edit text.
		imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
	}
	
	private void initViews() {
		progressDialog = new LZProgressDialog(this, R.string.commenting);
		setTitleMode(0);
		titleBar.setLeftButtonText("取消");
		titleBar.setLeftButtonDrawableLeft(false);
		setTitle("评论");
		titleBar.setRightButtonText("发送");
		commentEditText = (EditText) findViewById(R.id.et_comment);
		commentEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Records the length before the change so afterTextChanged can see whether the
				// text grew.
				lenghtOfTextChange = s.length();
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Fires only when the text did not shrink and its last character is "@". For
				// example, typing "hi" to "hi@" gives 2 <= 3 and lastIndexOf 2 == 3 - 1, so the
				// picker opens. Deleting "hi@x" down to "hi@" gives 4 > 3, so it does not.
				if((lenghtOfTextChange <= s.toString().length()) && s.toString().lastIndexOf("@") == s.toString().length() - 1){
					// 跳到@好友页面
					ActivityLauncher.startToAtPeopleActivityWithResult(CommentBeforeDownPictureActivity.this, 1001);
				}
			}
		});
	}
	
	/**
	 * 隐藏键盘
	 */
	public void hideSoftInput(){
		InputMethodManager input = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);  
		// Uses the edit text's window token, so it only hides a keyboard attached to this screen.
		input.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
	}
	
	private void sendComment() {
		String commentContent = commentEditText.getText().toString();
		// Whitespace-only input counts as empty. The dialog that onTitleRightClick showed is
		// dismissed here, since no callback will do it.
		if (TextUtils.isEmpty(commentContent.trim())) {
			UIHelper.ToastBadMessage(R.string.no_comment_tip);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} else {
			ResponseCallback<LZComment> callback = new ResponseCallback<LZComment>(CommentBeforeDownPictureActivity.this.getCallbackPool()) {

				@Override
				public void onResponse(LZComment response) {
					progressDialog.dismiss();
					// The like is sent only once the comment was accepted, and has no callback.
					NewsManager.getInstance().likeNews(newsId, null);
					// Must be set before finish(), which reads it to decide whether to post the
					// refreshed state.
					commentSent = true;
					CommentBeforeDownPictureActivity.this.setResult(RESULT_OK);
					CommentBeforeDownPictureActivity.this.finish();
				}

				@Override
				public void onErrorResponse(ErrorData response) {
					progressDialog.dismiss();
					// On failure the screen stays open with the typed text intact, so the user can
					// press send again.
					LZToast.makeText(CommentBeforeDownPictureActivity.this, getResources().getString(R.string.comment_fail), Toast.LENGTH_SHORT).show();
				}
			};

			MobclickAgent.onEvent(this, "comment");
			
			CommentManager.getInstance().sendComment(newsId, commentContent, null, null, callback);
		}
	}
	
	@Override
	protected void clearMemory() {
		
	}
	
	/**
	 * This runs on every exit, cancel included. Only after the comment was accepted does it post a
	 * state with hasComment and hasLiked both true, then broadcast the like count.
	 */
	public void finish() {
		if (commentSent) {
			NewsState newsState = new NewsState(newsId);
			newsState.setHasComment(true);
			newsState.setHasLiked(true);
			EventBus.getDefault().post(new RefreshNewsStaetEvent(newsState));
			BroadCastUtil.refreshTopicLikeCount(this, newsState);
		}
		super.finish();
	}
	
	@Override
	protected void reLoadAfterMemory() {
		
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			
			/* 跳到选择@好友页面,选择@好友 */
			case 1001:
				if(data != null){
					// Reads the chosen users from the "atedPeople" extra as a serializable list.
					List<LZUser> userlist = (List<LZUser>)data.getSerializableExtra("atedPeople");
					StringBuilder builder = new StringBuilder();
					for(int i = 0 ; i < userlist.size(); i++){
						builder.append("@" + userlist.get(i).getNickName() + " ");
					}
					String text = commentEditText.getText().toString();
					// Drops the last character, the "@" that opened the picker, before appending
					// the tokens. For example, "hi @" with users A and B becomes "hi " + "@A @B ".
					text = text.substring(0, text.length() - 1);
					
					// The new text ends in a space, so the watcher's "@" check does not reopen the
					// picker.
					commentEditText.setText(text + builder.toString());
					// Moves the caret to the end so typing continues after the inserted names.
					commentEditText.setSelection(commentEditText.getText().toString().length());
				}
				break;
			default:
				break;
			}
		}
	}
	
	public void onTitleLeftClick() {
		hideSoftInput();
		super.onTitleLeftClick();
	}
	
	public void onTitleRightClick() {
		hideSoftInput();
		// Shown before sendComment, which dismisses it on every path: empty input, success or
		// error.
		progressDialog.show();
		sendComment();
	}
}
