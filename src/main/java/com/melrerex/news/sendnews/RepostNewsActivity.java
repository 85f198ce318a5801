/*
 * Lets the user repost a news item with typed text. onCreate reads the item from the "repostNews"
 * intent extra, binds the edit field and title bar, and shows the keyboard, and the title bar's
 * right button then submits. On success the original item goes to ActionRouter.notifyRepost and
 * the activity finishes, and on error a toast is shown.
 */
package com.melrerex.news.sendnews;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.melrerex.api.router.ActionRouter;
import com.melrerex.api.interfaces.callback.ResponseCallback;
import com.melrerex.base.data.ErrorData;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.manager.NewsManager;
import com.melrerex.model.LZNews;
import com.melrerex.util.UIHelper;
import com.umeng.analytics.MobclickAgent;

public class RepostNewsActivity extends BaseActivity
{
	private View contentView;
	private LZNews news;
	private EditText editContent;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		contentView = LayoutInflater.from(this).inflate(R.layout.repost_view, null);
		setContentView(contentView);
		// news must be non-null before the right button is pressed, because submitRepost reads
		// news.getId().
		news = (LZNews) getIntent().getSerializableExtra("repostNews");
		init();

	}

	private void init()
	{
		bindViews();
		UIHelper.showInputMethod(editContent, 500L);
	}

	private void bindViews()
	{
		editContent = (EditText) findViewById(R.id.et_repost);
		setTitleBarMode(0);
		titleBar.setRightButtonText("发送");
		setTitleText("转发");
	}

	@Override
	public void onRightButtonClick()
	{
		submitRepost();
	}

	private void submitRepost()
	{
		MobclickAgent.onEvent(this, "repost");
		String content = editContent.getText().toString();
		// Only the reposted item's id and the typed content are passed, with -1L and nulls filling
		// the other sendNews slots.
		NewsManager.getInstance().sendNews(null, news.getId(), -1L, null, content, null, null, null, null, null, new ResponseCallback(getCallbackPool())
		{
			@Override
			public void onResponse(Object obj)
			{
				onRepostSuccess((LZNews) obj);
			}

			public void onRepostSuccess(LZNews repostedNews)
			{
				// Notifies with the activity's original item, not the repostedNews from the
				// response.
				ActionRouter.notifyRepost(RepostNewsActivity.this, RepostNewsActivity.this.news);
				RepostNewsActivity.this.finish();
			}
			
			@Override
			public void onErrorResponse(ErrorData errorData)
			{
				UIHelper.ToastBadMessage(R.string.toast_translate_failed);
			}
		});

	}

	@Override
	protected void clearMemory()
	{
	}

	@Override
	protected void reLoadAfterMemory()
	{
	}
}
