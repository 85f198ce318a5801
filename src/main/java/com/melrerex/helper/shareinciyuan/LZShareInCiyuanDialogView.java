/*
 * Builds the content of the share confirmation dialog: a preview of the shared post, topic or
 * picture, a receiver line, a text box and two buttons. Everything is set up once in the
 * constructor from the type codes defined in LZShareInCiyuanDialogHelper, so later changes to the
 * fields don't update the view. The buttons report through DialogButtonClickCallback, and the
 * positive button passes the text box contents.
 */
package com.melrerex.helper.shareinciyuan;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.base.image.ImageLoader;
import com.melrerex.db.DatabaseControl;
import com.melrerex.erciyuan.News.view.TopicListviewItemView;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZGroupChatData;
import com.melrerex.model.LZNews;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.bean.Picture;
import com.melrerex.util.StringUtil;
import com.melrerex.util.UIHelper;

import java.util.List;

public class LZShareInCiyuanDialogView extends LinearLayout {

	private Context context;
	private TextView receiverNameTextView;
	private ImageView receiverAvatarImageView;
	private LinearLayout shareContentLinearLayout;
	private EditText contentEditText;
	private Button positiveButton;
	private Button negativeButton;

	private LZNews shareNews;
	private LZTopic shareTopic;
	private Picture sharePicture;
	private List<LZUser> receiverUsers;
	/**
	 * Read only for TO_GROUP_CHAT_TYPE, to look up the group's cover and name in the database.
	 */
	private long groupChatId;

	private int currentContentType;
	private int currentToType;

	private DialogButtonClickCallback dialogButtonClickCallback;

	public LZShareInCiyuanDialogView(Context context, int currentContentType, int currentToType, LZNews shareNews, LZTopic shareTopic, Picture sharePicture, List<LZUser> receiverUsers, long groupChatId) {
		super(context);
		this.currentContentType = currentContentType;
		this.currentToType = currentToType;
		this.context = context;
		this.shareNews = shareNews;
		this.shareTopic = shareTopic;
		this.sharePicture = sharePicture;
		this.receiverUsers = receiverUsers;
		this.groupChatId = groupChatId;
		View dialogView = LayoutInflater.from(context).inflate(R.layout.share_in_ciyuan_alert_view, null);
		// The dialog content is the screen width less 150 px; the name width calculation below
		// starts from the same figure.
		addView(dialogView, new LinearLayout.LayoutParams(UIHelper.getScreenWidthPix(context) - 150, LayoutParams.WRAP_CONTENT));
		init();
	}

	private void init() {
		initViews();
	}

	private void initViews() {
		receiverNameTextView = (TextView) findViewById(R.id.tv_receiver_name);
		receiverAvatarImageView = (ImageView) findViewById(R.id.iv_receiver_avatar);
		shareContentLinearLayout = (LinearLayout) findViewById(R.id.ll_share_content);
		contentEditText = (EditText) findViewById(R.id.et_content);
		positiveButton = (Button) findViewById(R.id.btn_positive);
		negativeButton = (Button) findViewById(R.id.btn_negative);
		View shareContentView = null;
		// An unknown content type adds no preview.
		switch (currentContentType) {
		case LZShareInCiyuanDialogHelper.SHARE_POST_TYPE:
			ShareNewsContentView shareNewsContentView = new ShareNewsContentView(context);
			shareNewsContentView.setNews(shareNews);
			shareContentView = shareNewsContentView;
			break;
		case LZShareInCiyuanDialogHelper.SHARE_TOPIC_TYPE:
			TopicListviewItemView shareTopicView = new TopicListviewItemView(context);
			shareTopicView.setTopic(shareTopic);
			shareTopicView.setMemberCountAndManagerGroupVisibility(View.VISIBLE);
			shareTopicView.setTopicDescriptionVisibility(View.VISIBLE);
			shareTopicView.setWholeViewMargin(UIHelper.dipToPx(5));
			shareTopicView.setDividerVisibility(View.GONE);
			shareTopicView.setArrowVisibility(View.GONE);
			shareContentView = shareTopicView;
			break;
		case LZShareInCiyuanDialogHelper.SHARE_PICTURE_TYPE:
			SharePictureContentView sharePictureContentView = new SharePictureContentView(context);
			// sharePicture must be non-null for a picture share, or this line throws.
			sharePictureContentView.setPicuture(sharePicture.getPictureUrl());
			shareContentView = sharePictureContentView;
			break;
		}
		if (shareContentView != null) {
			shareContentLinearLayout.addView(shareContentView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		switch (currentToType) {
		case LZShareInCiyuanDialogHelper.TO_USER_TYPE:
			// With null or empty receivers, the receiver views stay as inflated.
			if (receiverUsers != null && receiverUsers.size() > 0) {
				// One receiver shows an avatar and a name; several receivers hide the avatar and
				// list the names on at most two left-aligned lines.
				if (receiverUsers.size() == 1) {
					LZUser receiverUser = receiverUsers.get(0);
					ImageLoader.getInstance().displayImage(receiverUser.getAvatarUrl(), receiverAvatarImageView, R.drawable.default_146px_light, R.drawable.default_146px_light, R.drawable.default_146px_light);
					receiverNameTextView.setText(TextUtils.isEmpty(receiverUser.getNickName()) ? "" : receiverUser.getNickName());
				} else {
					receiverAvatarImageView.setVisibility(View.GONE);
					((LinearLayout.LayoutParams)receiverNameTextView.getLayoutParams()).gravity = Gravity.LEFT;
					receiverNameTextView.setMaxLines(2);
					StringBuilder builder = new StringBuilder();
					for (int i = 0; i < receiverUsers.size(); i++) {
						builder.append(TextUtils.isEmpty(receiverUsers.get(i).getNickName()) ? "" : receiverUsers.get(i).getNickName());
						if (i != receiverUsers.size() - 1) {
							builder.append("、");
						}
					}
					// The suffix reads 等N人, where N is the full receiver count, so three receivers
					// give "等3人".
					String endText = "等"+receiverUsers.size()+"人";
					builder.append(endText);
					String result = builder.toString();
					// Space for the name text: the dialog width less 40 dp.
					float width = UIHelper.getScreenWidthPix(context) - 150 - UIHelper.dipToPx(40);
					// names that don't fit in two lines are cut before the count suffix and replaced by "..."
					int count = StringUtil.getTextViewMaxTextCountByWidth(receiverNameTextView, result, width) * 2;
					// The cut leaves the result exactly count characters long. With names
					// "Alice、Bob、Carol" (15 characters) and "等3人" (3), the length is 18; at 7
					// characters per line, count is 14 and diff is 4, so the names are cut at
					// index 8 and the text becomes "Alice、Bo...等3人".
					int diff = result.length() - count;
					if (diff > 0) {
						int endTextLength = endText.length();
						int replaceStartIndex = result.length() - endTextLength;
						int relaceEndIndex = replaceStartIndex - diff - "...".length();
						// When the names are shorter than the cut needs, the start index goes
						// negative, substring throws, and the full text is shown uncut.
						try {
							String replaceString = result.substring(relaceEndIndex, replaceStartIndex);
							result = result.substring(0, relaceEndIndex) + "..." + result.substring(replaceStartIndex);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					receiverNameTextView.setText(result);
				}
			}
			break;
		case LZShareInCiyuanDialogHelper.TO_GROUP_CHAT_TYPE:
			// A missing group record shows the default group icon and an empty name.
			LZGroupChatData groupChatData = DatabaseControl.getGroupChatData(groupChatId);
			String avatarUrl = "";
			if (groupChatData != null) {
				avatarUrl = groupChatData.getCoverUrl();
			}
			ImageLoader.getInstance().displayImage(avatarUrl, receiverAvatarImageView, R.drawable.group_chat_default_icon, R.drawable.group_chat_default_icon, R.drawable.group_chat_default_icon);
			String name = "";
			if (groupChatData != null) {
				name = groupChatData.getName();
			}
			receiverNameTextView.setText(TextUtils.isEmpty(name) ? "" : name);
			break;
		}
		// The callback is read at click time, so it can be set after construction; with no
		// callback set, clicks do nothing.
		positiveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialogButtonClickCallback != null) {
					dialogButtonClickCallback.onPositiveClick(contentEditText.getText().toString());
				}
			}
		});
		negativeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialogButtonClickCallback != null) {
					dialogButtonClickCallback.onNegativeClick();
				}
			}
		});
	}

	public DialogButtonClickCallback getDialogButtonClickCallback() {
		return dialogButtonClickCallback;
	}

	public void setDialogButtonClickCallback(DialogButtonClickCallback dialogButtonClickCallback) {
		this.dialogButtonClickCallback = dialogButtonClickCallback;
	}

	/**
	 * onPositiveClick receives the text box contents, which may be empty.
	 */
	public static interface DialogButtonClickCallback {

		public void onPositiveClick(String content);

		public void onNegativeClick();
	}
}
