/*
 * Screen for writing a comment on one news item, whose id comes from the "newsId" extra (-1 if
 * absent). The comment is sent through CommentManager; success sets RESULT_OK and closes the
 * screen, while failure shows a toast, logs the error and stays open. Typing a trailing "@" opens
 * AtPeopleActivity with request code 1001. The chosen users come back and replace that "@" with
 * one "@nickname " entry per user. Title bar index 1 cancels and index 2 sends.
 */
package com.melrerex.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.melrerex.base.data.ErrorData;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.logger.Logger;
import com.melrerex.erciyuan.News.manager.CommentManager;
import com.melrerex.erciyuan.News.manager.CommentManager.CommentCallback;
import com.melrerex.base.bean.LZComment;
import com.melrerex.base.bean.LZUser;
import com.melrerex.view.LZProgressDialog;
import com.melrerex.base.view.LZToast;
import com.melrerex.view.TitleBarView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class CommentBeforeDownPictureActivity extends BaseActivity implements TitleBarView.OnTitleBarItemClickListener {

	public static final int COMMENT_BEFORE_DOWN_PIC = 0;

	private LZProgressDialog progressDialog;
	private TitleBarView titleBarView;
	private EditText commentEditText;

	private long newsId;
	/**
	 * Length of the text before each edit, stored by beforeTextChanged and compared in
	 * afterTextChanged to tell growth from deletion.
	 */
	private int lenghtOfTextChange = 0;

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

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, including the return from the people picker, so focus and the
		// keyboard come back after a selection too.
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
		// toggleSoftInput flips the keyboard's state, so if the keyboard is already showing this
		// call hides it.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void initViews() {
		progressDialog = new LZProgressDialog(this, R.string.commenting);
		titleBarView = (TitleBarView) findViewById(R.id.title_bar_view);
		titleBarView.setMode(TitleBarView.MODE_BOTH);
		titleBarView.setLeftButtonText("取消");
		titleBarView.setLeftButtonDrawableLeft(false);
		titleBarView.setTitle("评论");
		titleBarView.setRightButtonText("发送");
		titleBarView.setOnItemClickListener(this);

		commentEditText = (EditText) findViewById(R.id.et_comment);
		commentEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				lenghtOfTextChange = s.length();
			}

			@Override
			public void afterTextChanged(Editable s) {
				// A newly typed trailing "@" opens the people picker
				if (lenghtOfTextChange <= s.toString().length()
						&& s.toString().lastIndexOf("@") == s.toString().length() - 1) {
					// Example: "hi" (length 2) becomes "hi@" (length 3); 2 <= 3 and the last "@"
					// is at index 2, which equals 3 - 1, so the picker opens. Deleting "x" from
					// "hi@x" also leaves "hi@", but 4 > 3, so it does not open.
					Intent intent = new Intent(CommentBeforeDownPictureActivity.this, AtPeopleActivity.class);
					startActivityForResult(intent, 1001);
				}
			}
		});
	}

	public void hideSoftInput() {
		InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
	}

	/**
	 * Empty or whitespace-only input shows a tip and dismisses the progress dialog that
	 * onTitleBarItemClick showed. Otherwise the text is sent untrimmed.
	 */
	private void sendComment() {
		String comment = commentEditText.getText().toString();
		if (TextUtils.isEmpty(comment.trim())) {
			Toast.makeText(this, getResources().getString(R.string.no_comment_tip), Toast.LENGTH_SHORT).show();
			if (null != progressDialog && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} else {

			CommentCallback commentCallback = new CommentCallback() {

				@Override
				public void onResponse(LZComment result) {
					// Both outcomes dismiss the progress dialog that was shown before sendComment
					// ran.
					progressDialog.dismiss();
					setResult(RESULT_OK);
					finish();
				}

				@Override
				public void onErrorResponse(ErrorData errorData) {
					progressDialog.dismiss();
					LZToast.makeText(CommentBeforeDownPictureActivity.this,
							getResources().getString(R.string.comment_fail), Toast.LENGTH_SHORT).show();
					Logger.getInstance().error(errorData);
				}
			};

			/** 友盟统计评论. */
			MobclickAgent.onEvent(this, "comment");
			CommentManager.getInstance().commentNews(newsId, comment, null, null, commentCallback);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1001:
				if (null != data) {
					// The result must carry an "atedPeople" list. For users A and B, the builder
					// holds "@A @B ".
					List<LZUser> atedPeople = (List<LZUser>) data.getSerializableExtra("atedPeople");
					StringBuilder stringBuilder = new StringBuilder();
					for (int i = 0; i < atedPeople.size(); i++) {
						stringBuilder.append("@" + atedPeople.get(i).getNickName() + " ");
					}

					// Drop the trailing "@" that opened the picker
					String theOleContentString = commentEditText.getText().toString();
					// This removes the last character, so the text must still end with the "@"
					// that opened the picker. Example: "hi@" becomes "hi", and appending "@A @B "
					// gives "hi@A @B ".
					theOleContentString = theOleContentString.substring(0, theOleContentString.length() - 1);

					commentEditText.setText(new StringBuilder(theOleContentString).append(stringBuilder.toString())
							.toString());
					// Places the cursor after the inserted names so typing continues at the end.
					commentEditText.setSelection(commentEditText.getText().toString().length());
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onTitleBarItemClick(int index) {
		// Both actions hide the keyboard first. Send shows the progress dialog before sendComment,
		// which dismisses it on empty input or when the request finishes.
		switch (index) {
		case 1:
			hideSoftInput();
			finish();
			break;

		case 2:
			hideSoftInput();
			progressDialog.show();
			sendComment();
			break;

		default:
			break;
		}
	}

}
