/*
 * Lets the user add or change a member's title tag within a topic and returns the updated user.
 * onCreate reads the topic, the user and a type value from the intent, and the screen prefills the
 * user's name, avatar and current title. The title-bar right button checks that the title is 1 to
 * 6 characters and, by type, calls the add or update method of TopicManager. On success the
 * callback writes the new title into the user object and returns it as "setTopicTitleUser".
 */
package com.melrerex.topic.member;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.melrerex.base.activity.BaseActivity;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.base.image.ImageLoader;
import com.melrerex.base.data.ErrorData;
import com.melrerex.erciyuan.News.manager.TopicManager;
import com.melrerex.erciyuan.R;
import com.melrerex.base.bean.LZError;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.util.UIHelper;
import com.melrerex.view.LZProgressDialog;
import com.melrerex.view.RoundedImageView;

public class SetUserTopicTitleActivity extends BaseActivity {
	/**
	 * These values arrive through the "type" extra and choose between the add and update requests.
	 */
	public static final int ADD_TOPIC_TITLE_TYPE 	= 0;
	public static final int UPDATE_TOPIC_TITLE_TYPE = 1;
	
	private int currentType = ADD_TOPIC_TITLE_TYPE;
	
	private LZProgressDialog progressDialog;

	private LZTopic topic;
	private LZUser user;
	private RoundedImageView userAvatarImageView;
	private TextView userNameTextView;
	private EditText topicTitleEditText;
	private String topicTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		topic = (LZTopic) getIntent().getSerializableExtra("topic");
		user = (LZUser) getIntent().getSerializableExtra("user");
		// A missing "type" extra falls back to adding a title.
		currentType = getIntent().getIntExtra("type", ADD_TOPIC_TITLE_TYPE);

		setContentView(R.layout.set_user_topic_title_view);

		init();
	}

	private void init() {
		initViews();
		setUserData();
	}

	private void initViews() {
		progressDialog = new LZProgressDialog(this);

		userAvatarImageView = (RoundedImageView) findViewById(R.id.riv_user_avatar);
		userNameTextView = (TextView) findViewById(R.id.tv_user_name);
		topicTitleEditText = (EditText) findViewById(R.id.et_topic_title);

		
		setTitle("添加标签");
		titleBar.setRightButtonText("完成");
		setTitleMode(0);
	}

	private void setUserData() {
		// A null or empty nickname is shown as a blank name rather than failing.
		userNameTextView.setText(TextUtils.isEmpty(user.getNickName()) ? "" : user.getNickName());
		
		if (!TextUtils.isEmpty(user.getTopicTitle())) {
			topicTitleEditText.setText(user.getTopicTitle());
			// Places the cursor after the existing title so typing continues at its end.
			topicTitleEditText.setSelection(user.getTopicTitle().length());
		} else {
			topicTitleEditText.setText("");
		}
		
		ImageLoader.getInstance().displayImage(user.getAvatarUrl(), userAvatarImageView, R.drawable.default_146px_light,
				R.drawable.default_146px_light, R.drawable.default_146px_light);
	}

	@Override
	public void onTitleRightClick() {

		// Kept in a field because the response callback writes this same text into the user.
		topicTitle = topicTitleEditText.getText().toString();

		if (TextUtils.isEmpty(topicTitle)) {
			UIHelper.ToastBadMessage(R.string.toast_tag_emtpy);

		} else if (topicTitle.length() > 6) {
			UIHelper.ToastBadMessage(R.string.toast_tag_max_char_count);

		} else {

			showOrDimissDialogInBase(progressDialog, true);
			// A type other than the two constants sends no request.
			switch (currentType) {
			case ADD_TOPIC_TITLE_TYPE:
				TopicManager.getInstance().addTopicTitle(String.valueOf(topic.getId()), String.valueOf(user.getId()), topicTitle, setTopicTitle);
				break;
			case UPDATE_TOPIC_TITLE_TYPE:
				TopicManager.getInstance().updateTopicTitle(String.valueOf(topic.getId()), String.valueOf(user.getId()), topicTitle, setTopicTitle);
				break;
			default:
				break;
			}
		}
	}

	private TopicManager.FollowApplyCallback setTopicTitle = new TopicManager.FollowApplyCallback() {

		@Override
		public void onResponse(boolean isSuccessed) {
			showOrDimissDialogInBase(progressDialog, false);

			if (isSuccessed) {
				UIHelper.ToastGoodMessage(R.string.toast_action_successed);
				
				// The user object is updated before it is returned, so the caller receives the new
				// title without reloading.
				user.setTopicTitle(topicTitle);

				//返回数据
				Intent intent = new Intent();
				intent.putExtra("setTopicTitleUser", user);

				SetUserTopicTitleActivity.this.setResult(RESULT_OK, intent);
				SetUserTopicTitleActivity.this.finish();
			} else {
				UIHelper.ToastBadMessage(R.string.toast_action_failed);
			}
		}

		@Override
		public void onErrorResponse(ErrorData error) {
			showOrDimissDialogInBase(progressDialog, false);
			// Only the first entry of the error list is shown.
			UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage((LZError) error.getErrors().get(0)));
		}
	};

	@Override
	protected void clearMemory() {
	}

	@Override
	protected void reLoadAfterMemory() {
	}
}
