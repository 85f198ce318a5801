/*
 * Lets a user send a short request message to join a topic. The topic and the applying user come
 * from the intent, and the user's nickname fills a default message shown as the input hint. On
 * send, the message is checked and passed to TopicManager while a progress dialog that cannot be
 * cancelled is shown. Any reply closes the screen, while an error keeps it open.
 */
package com.melrerex.base.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.util.UIHelper;
import com.melrerex.view.LZProgressDialog;
import com.melrerex.view.TitleBarView;
import com.melrerex.manager.TopicManager;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;

/**
 * 申请加入话题
 */
public class ApplyToFollowTopicActivity extends BaseActivity
{
	private EditText applyEditText;
	private TextView applyTextView;
	/**
	 * Null when the intent lacks "topic"; applyFollow then refuses to send.
	 */
	private LZTopic topic;
	private LZUser applyUser;
	private LZProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (getIntent().hasExtra("topic"))
		{
			topic = (LZTopic) getIntent().getSerializableExtra("topic");
		}

		if (getIntent().hasExtra("user"))
		{
			applyUser = (LZUser) getIntent().getSerializableExtra("user");
		}

		setContentView(R.layout.apply_to_follow);

		init();

        UIHelper.showInputMethod(titleBar, 500);
    }

	@Override
	protected void clearMemory()
	{
	}

	@Override
	protected void reLoadAfterMemory()
	{
	}

	private void init()
	{
		initViews();
	}

	private void initViews()
	{
		progressDialog = new LZProgressDialog(this);
		applyTextView = (TextView) findViewById(R.id.tv_apply);
		applyEditText = (EditText) findViewById(R.id.et_apply);

		setTitleBarMode(TitleBarView.MODE_LEFT);
		setTitleText("申请验证");

		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) applyEditText.getLayoutParams();
		// The input box is a quarter of the screen height, for example 480 px on a screen 1920 px
		// tall.
		layoutParams.height = UIHelper.getScreenHeightPix(this) / 4;

		// Not cancelable, so the dialog stays up until the callback dismisses it.
		progressDialog.setCancelable(false);

		if (applyUser != null && applyUser.getNickName() != null)
		{
			applyEditText.setHint(String.format("我是%1$s,新人求罩~~", applyUser.getNickName()));
			applyEditText.setSelection(applyEditText.getText().toString().length());
		}

		applyTextView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				applyFollow();
			}
		});
	}


	private void applyFollow()
	{
		// An empty input sends the hint instead, so a user who types nothing still applies with
		// the default text.
		String des = applyEditText.getText().toString();
		if (TextUtils.isEmpty(des))
		{
			des = applyEditText.getHint().toString();
		}

		if (TextUtils.isEmpty(des))
		{
			UIHelper.ToastBadMessage(R.string.toast_empty_verify_msg);
			return;
		}

		// Counts Java chars: 50 is accepted, 51 is refused.
		if (des.length() > 50)
		{
			UIHelper.ToastBadMessage(R.string.toast_reson_max_char_count);
			return;
		}

		if (topic == null)
		{
			UIHelper.ToastBadMessage(R.string.toast_empty_topic);
			return;
		}

		// The dialog is shown only after every check passes, so a refused message never leaves it
		// open.
		showOrDismissProgressDialog(true);
		TopicManager.getInstance().applyToFollowTopic(String.valueOf(topic.getId()), des, applyCallback);
	}


	private void showOrDismissProgressDialog(boolean show)
	{
		if (show)
		{
			if (progressDialog != null && !progressDialog.isShowing())
			{
				progressDialog.show();
			}
		}
		else
		{
			if (progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
		}
	}


	private TopicManager.TopicMemberCallback applyCallback = new TopicManager.TopicMemberCallback()
	{

		@Override
		public void onResponse(boolean success)
		{
			showOrDismissProgressDialog(false);
			Toast.makeText(ApplyToFollowTopicActivity.this, success ? "申请成功，请等待领主审核" : "申请提交失败", Toast.LENGTH_LONG)
					.show();
			// Closes on any reply, whether it succeeded or not, after the toast.
			ApplyToFollowTopicActivity.this.finish();
		}

		@Override
		public void onErrorResponse(ErrorData errorData)
		{
			showOrDismissProgressDialog(false);
			// Only the first error is shown; the screen stays open so the user can send again.
			UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(errorData.getErrors().get(0)));
		}
	};


}
