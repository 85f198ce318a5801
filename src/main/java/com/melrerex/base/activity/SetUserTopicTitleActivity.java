/*
 * Sets or changes the title shown for a topic's core member. onCreate reads the topic, the user
 * and a mode from the intent, and setUserData fills in the name, the avatar and the user's current
 * title. The title bar's right button checks the text and asks TopicManager to add or update the
 * member title, depending on the mode. On a positive response the user, now carrying the new
 * title, is returned as setTopicTitleUser with RESULT_OK.
 */
package com.melrerex.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.melrerex.base.bean.LZError;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.base.image.ImageCacheManager;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.base.view.LZProgressDialog;
import com.melrerex.view.RoundedImageView;
import com.melrerex.erciyuan.News.manager.TopicManager;
import com.melrerex.erciyuan.R;

public class SetUserTopicTitleActivity extends BaseActivity
{
	/**
	 * Values of the type extra; a missing extra defaults to adding.
	 */
	public final static int ADD_TOPIC_TITLE_TYPE = 0;
	public final static int UPDATE_TOPIC_TITLE_TYPE = 1;
	private int currentType = ADD_TOPIC_TITLE_TYPE;
	private RoundedImageView userAvatarImageView;
	private TextView userNameTextView;
	private EditText topicTitleEditText;
	private LZTopic topic;
	private LZUser user;
	/**
	 * Text sent by the last submit, kept so the callback can copy it onto user once the server
	 * accepts it.
	 */
	private String topicTitle;
	
	private LZProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Extras are read before setContentView, and setUserData expects user to be present.
		topic = (LZTopic) getIntent().getSerializableExtra("topic");
		user = (LZUser) getIntent().getSerializableExtra("user");
		currentType = getIntent().getIntExtra("type", ADD_TOPIC_TITLE_TYPE);
		setContentView(R.layout.set_user_topic_title_view);
		init();
	}
	
	private void init()
	{
		initViews();
		setUserData();
	}
	
	private void initViews()
	{
		progressDialog = new LZProgressDialog(this);
		userAvatarImageView = (RoundedImageView) findViewById(R.id.riv_user_avatar);
		userNameTextView = (TextView) findViewById(R.id.tv_user_name);
		topicTitleEditText = (EditText) findViewById(R.id.et_topic_title);
		setTitle("添加标签");
		titleBar.setRightButtonText("完成");
		setTitleMode(0);
	}
	
	private void setUserData()
	{
		final String nickName = user.getNickName();
		userNameTextView.setText(TextUtils.isEmpty(nickName) ? "" : nickName);
		final String topicTitle = user.getTopicTitle();
		if (!TextUtils.isEmpty(topicTitle))
		{
			topicTitleEditText.setText(topicTitle);
			// Places the cursor after the existing title so the user can keep typing.
			topicTitleEditText.setSelection(user.getTopicTitle().length());
		}
		else
		{
			topicTitleEditText.setText("");
		}
		ImageCacheManager.getInstance().getImage(user.getAvatarUrl(), userAvatarImageView, R.drawable.default_146px_light, R.drawable.default_146px_light, R.drawable.default_146px_light);
	}

	/**
	 * Shared by both add and update requests; every branch dismisses the progress dialog first.
	 */
	private TopicManager.TopicMemberCallback setTopicTitle = new TopicManager.TopicMemberCallback()
	{
		@Override
		public void onResponse(boolean flag)
		{
			showOrDimissDialogInBase(progressDialog, false);
			// A false result counts as failure and keeps the screen open.
			if (flag)
			{
				UIHelper.ToastGoodMessage(R.string.toast_action_successed);
				user.setTopicTitle(topicTitle);
				Intent intent = new Intent();
				intent.putExtra("setTopicTitleUser", user);
				setResult(RESULT_OK, intent);
				finish();
			}
			else
			{
				UIHelper.ToastBadMessage(R.string.toast_action_failed);
			}
		}
		
		@Override
		public void onErrorResponse(ErrorData errorData)
		{
			showOrDimissDialogInBase(progressDialog, false);
			UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString((LZError) errorData.getErrors().get(0)));
		}
	};
	
	@Override
	protected void clearMemory()
	{
		
	}

	@Override
	protected void reLoadAfterMemory()
	{
		
	}

	@Override
	public void onTitleRightClick()
	{
		// The title must be non-empty and at most 6 characters: "abcdefg" (7) is rejected before
		// any dialog or request.
		topicTitle = topicTitleEditText.getText().toString();
		if (TextUtils.isEmpty(topicTitle))
		{
			UIHelper.ToastBadMessage(R.string.toast_tag_emtpy);
			return;
		}
		if (topicTitle.length() > 6)
		{
			UIHelper.ToastBadMessage(R.string.toast_tag_max_char_count);
			return;
		}
		showOrDimissDialogInBase(progressDialog, true);
		// Any other type value sends no request.
		switch (currentType)
		{
			case ADD_TOPIC_TITLE_TYPE:// 添加
				TopicManager.getInstance().addCoreMember(String.valueOf(topic.getId()), String.valueOf(user.getId()), topicTitle, setTopicTitle);
				break;
			case UPDATE_TOPIC_TITLE_TYPE:// 修改
				TopicManager.getInstance().updateCoreMemberTitle(String.valueOf(topic.getId()), String.valueOf(user.getId()), topicTitle, setTopicTitle);
				break;
			default:
				break;
		}
	}

}
