/*
 * Repost screen: onCreate reads the news to repost from the "repostNews" extra, then focuses the
 * text field and opens the keyboard after a delay. The title bar's second button sends a post that
 * references the original news id with the typed text. On success it opens the success screen with
 * the original news and closes; on failure it shows a toast and stays open.
 */
package com.melrerex.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.melrerex.base.data.ErrorData;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.manager.NewsManager;
import com.melrerex.model.LZNews;
import com.melrerex.news.sendnews.RepostOrCreateNewsSuccessActivity;
import com.melrerex.view.TitleBarView;
import com.umeng.analytics.MobclickAgent;

public class RepostNewsActivity extends BaseActivity implements TitleBarView.OnTitleBarItemClickListener {

	private TitleBarView titleBarView;
	private View repostView;
	private EditText repostEditText;
	private LZNews repostNews;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		repostView = LayoutInflater.from(this).inflate(R.layout.repost_view, null);
		setContentView(repostView);
		// Only read when the send button is pressed, in createRepost.
		repostNews = (LZNews) getIntent().getSerializableExtra("repostNews");
		init();
	}

	private void init() {
		initViews();
		showKeyBoardAndRequesFoues();
	}

	private void showKeyBoardAndRequesFoues() {
		repostEditText.requestFocus();
		// The keyboard call is posted on the text field's queue to run 500 ms later, not during
		// onCreate.
		repostEditText.postDelayed(new Runnable() {

			@Override
			public void run() {
				showKeyBoard();
			}

		}, 500);

	}

	private void initViews() {
		repostEditText = (EditText) findViewById(R.id.et_repost);
		titleBarView = (TitleBarView) findViewById(R.id.title_bar_view);
		titleBarView.setMode(TitleBarView.MODE_BOTH);
		// Fixed Chinese labels for the send button and the repost title.
		titleBarView.setRightButtonText("发送");
		titleBarView.setTitle("转发");
		titleBarView.setOnItemClickListener(this);
	}

	private void showKeyBoard() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard state, so it hides the keyboard if it is already
		// showing; focus is requested again afterwards.
		inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		repostEditText.requestFocus();
	}

	@Override
	public void onTitleBarItemClick(int index) {
		switch (index) {
		// Index 1 leaves without sending; index 2 posts.
		case 1:
			finish();
			break;
		case 2:
			createRepost();
			break;
		}

	}

	private void createRepost() {
		MobclickAgent.onEvent(RepostNewsActivity.this, "repost");
		String title = repostEditText.getText().toString();
		// The typed text is sent as is, even when empty, with the original news id, -1L and null
		// for every other field.
		NewsManager.getInstance().createPost(repostNews.getId(), -1L, null, title, null, null, null, null, new NewsManager.CreatePostCallback() {

			@Override
			public void onResponse(LZNews news) {
				Intent intent = new Intent(RepostNewsActivity.this, RepostOrCreateNewsSuccessActivity.class);
				// The success screen gets the original repostNews, not the news object returned by
				// the server.
				intent.putExtra("repostOrCreateNews", repostNews);
				startActivity(intent);
				// Finishing means Back from the success screen does not return to this editor.
				finish();
			}

			@Override
			public void onErrorResponse(ErrorData errorData) {
				// The activity stays open with the typed text kept, so the user can send again.
				Toast.makeText(RepostNewsActivity.this, "转发失败", Toast.LENGTH_LONG).show();
			}
		});
	}

}
