/*
 * Renders one chat message row inside a LinearLayout that inflates im_left_itme_view once and
 * keeps references to its child views. setMessage is the public entry point. It shows or hides the
 * time header and sets the bottom margin. It then switches on the message content type to fill one
 * of two areas. One is the bubble area: text, a picture, or a fallback text for unknown types,
 * each shown with the receiver's avatar and name. The other is a single notification line for
 * friend and group events. Every branch sets the visibility of both areas, so calling setMessage
 * again with another type does not carry over the earlier layout.
 */
package com.melrerex.erciyuan.IM.chat;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.model.LZMessage;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.define.Define;
import com.melrerex.base.image.ImageCacheManager;
import com.melrerex.base.infoCard.InfoCardManager;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.base.utils.DateUtil;
import com.melrerex.base.utils.StringUtil;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.view.LinkMovementMethodOverride;
import com.melrerex.view.RoundedImageView;
import com.melrerex.db.DatabaseControl;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.User.manager.UserManager;

import java.util.List;

public class IMLeftItemView extends LinearLayout {
	/**
	 * Kept for the avatar and picture click handlers and for reading the screen width when sizing
	 * content.
	 */
	private Context context;
	private LinearLayout wholeContentLinearLayout;// 除了通知类消息，其他类型的消息
	private TextView timeTextView;
	private LinearLayout timeLinearLayout;
	private ImageView contentImageView;
	private RoundedImageView avatorRoundedImageView;
	private LinearLayout contentLinearLayout;
	private TextView contentTextView;
	private TextView userNameTextView;
	private TextView notificationContentTextView;// 通知类消息的内容
	private LinearLayout notificationContentLinearLayout;// 通知类消息内容

	/**
	 * The layout is inflated with no parent and then added with fill-parent params. init must run
	 * after addView, because findViewById only searches views already attached as children.
	 */
	public IMLeftItemView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater mInflater = LayoutInflater.from(context);
		View v = mInflater.inflate(R.layout.im_left_itme_view, null);
		addView(v, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		init();
	}

	private void init() {
		
		initViews();
	}

	private void initViews() {
		userNameTextView = (TextView) findViewById(R.id.tv_user_name);
		notificationContentTextView = (TextView) findViewById(R.id.tv_notification_content);
		notificationContentLinearLayout = (LinearLayout) findViewById(R.id.ll_notification_content);
		wholeContentLinearLayout = (LinearLayout) findViewById(R.id.ll_whole_content);

		timeTextView = (TextView) findViewById(R.id.tv_time);
		timeLinearLayout = (LinearLayout) findViewById(R.id.ll_time);
		contentImageView = (ImageView) findViewById(R.id.iv_content);
		avatorRoundedImageView = (RoundedImageView) findViewById(R.id.riv_avator);
		contentLinearLayout = (LinearLayout) findViewById(R.id.ll_content);
		contentTextView = (TextView) findViewById(R.id.tv_content);
	}

	/**
	 * chechShowTime decides whether the time header is visible. isLast adds a bottom margin to
	 * whichever area is shown. receiverUser may be null; the avatar and name then fall back to the
	 * default drawable and an empty string.
	 */
	public void setMessage(final LZMessage message, final LZUser receiverUser, boolean chechShowTime, boolean isLast) {
		if (chechShowTime) {
			String timeString = DateUtil.timeDistanceStringForSpeCialYear(message.getTime());
			timeTextView.setText(timeString);
			timeLinearLayout.setVisibility(LinearLayout.VISIBLE);
		} else {
			timeLinearLayout.setVisibility(LinearLayout.GONE);
		}

		// The margin is 10 dp rounded to pixels: with Define.DENSITY 1.5 it is (int)(15 + 0.5) =
		// 15 px. It is reset to 0 when isLast is false, since an earlier call may have set it.
		if (isLast) {
			((LayoutParams) wholeContentLinearLayout.getLayoutParams()).bottomMargin = (int) (10 * Define.DENSITY + 0.5f);
		} else
			((LayoutParams) wholeContentLinearLayout.getLayoutParams()).bottomMargin = 0;

		// 头像单击打开用户卡片
		avatorRoundedImageView.setOnClickListener(new OnClickListener() {
			// A listener is set on every call and captures this call's receiverUser. A null user
			// makes the click do nothing.
			@Override
			public void onClick(View v) {
				if (receiverUser != null)
					InfoCardManager.openUserCard(context, receiverUser.getId());
			}
		});

		// Content types 100 to 104 hide the bubble area and show only the notification line. Types
		// 0 and 1 and any unknown type show the bubble area with the avatar and name.
		switch (message.getContentType()) {
		case 0: {
			wholeContentLinearLayout.setVisibility(LinearLayout.VISIBLE);
			contentImageView.setVisibility(LinearLayout.GONE);
			notificationContentLinearLayout.setVisibility(LinearLayout.GONE);
			contentTextView.setVisibility(LinearLayout.VISIBLE);
			ToolUtil.setTextViewLongClickCopyText(contentTextView);
			contentLinearLayout.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
			contentLinearLayout.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
			// One sample width is measured before the text is set. It is the step used to floor
			// the maximum width in the helper below.
			float wordWidth = StringUtil.getTextViewLength(contentTextView, "测试");
			contentTextView.setText(message.getContentBody());
			// The measured text width gets 40 dp of padding added. It is then clamped between 55
			// dp and 28/50 of the screen width. With a 1080 px screen, the integer division gives
			// 1080 / 50 = 21, so the cap is 21 * 28 = 588 px.
			float contentTextViewLength = StringUtil.getTextViewLength(contentTextView, message.getContentBody()) + 40 * Define.DENSITY;
			if (contentTextViewLength < 55 * Define.DENSITY) {
				getCloseTextviewWidthAndSetContentTextviewMaxWidth(wordWidth, 55 * Define.DENSITY);
			} else if (contentTextViewLength > UIHelper.getScreenWidthPix(context) / 50 * 28) {
				getCloseTextviewWidthAndSetContentTextviewMaxWidth(wordWidth, UIHelper.getScreenWidthPix(context) / 50 * 28);
			} else {
				getCloseTextviewWidthAndSetContentTextviewMaxWidth(wordWidth, contentTextViewLength);
			}

			// Only bodies containing "[" are rebuilt as a SpannableStringBuilder passed to
			// ToolUtil.checkInviteTopic. The link movement method and touch override are set so
			// clickable spans in it respond. The styled builder then replaces the plain text set
			// above.
			if (message.getContentBody().contains("[")) {
				SpannableStringBuilder builder = new SpannableStringBuilder(message.getContentBody());
				ToolUtil.checkInviteTopic(message.getContentBody(), builder, context, context.getResources().getColor(R.color.ciyuan_blue), false, null);
				contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
				contentTextView.setOnTouchListener(new LinkMovementMethodOverride());
				contentTextView.setText(builder);
			}

			if (receiverUser != null) {
				ImageCacheManager.getInstance().getImage(receiverUser.getAvatarUrl(), avatorRoundedImageView, R.drawable.default_146px_dark, R.drawable.default_146px_dark,
						R.drawable.default_146px_dark);
				userNameTextView.setText(receiverUser.getNickName() == null ? "" : receiverUser.getNickName());
			} else {
				avatorRoundedImageView.setImageResource(R.drawable.default_146px_dark);
				userNameTextView.setText("");
			}
		}
			break;

		case 1: {
			wholeContentLinearLayout.setVisibility(LinearLayout.VISIBLE);
			contentTextView.setVisibility(LinearLayout.GONE);
			notificationContentLinearLayout.setVisibility(LinearLayout.GONE);
			contentImageView.setVisibility(LinearLayout.VISIBLE);
			// The body must be "url,width,height". Any other number of parts shows no picture. A
			// non-numeric width or height makes Float.valueOf throw.
			String[] array = message.getContentBody().split(",");
			if (receiverUser != null) {
				ImageCacheManager.getInstance().getImage(receiverUser.getAvatarUrl(), avatorRoundedImageView, R.drawable.default_146px_dark, R.drawable.default_146px_dark,
						R.drawable.default_146px_dark);
				userNameTextView.setText(receiverUser.getNickName() == null ? "" : receiverUser.getNickName());
			} else {
				avatorRoundedImageView.setImageResource(R.drawable.default_146px_dark);
				userNameTextView.setText("");
			}
			// Example of the sizing: a 1080 px screen gives a display width of 1080 / 5 = 216 px.
			// A 400 x 300 source then gives 300 / 400 * 216 = 162 px height. At density 2, the
			// bubble height is 162 + 76 = 238 px.
			if (array.length == 3) {
				final String imageUrl = array[0];
				String imageWidth = array[1];
				String imageHeight = array[2];
				float contentImageWidth = Float.valueOf(imageWidth.trim());
				float contentImageHeight = Float.valueOf(imageHeight.trim());
				float realContentImageWidth = UIHelper.getScreenWidthPix(context) / 5;
				float realContentImageHeight = (contentImageHeight / contentImageWidth) * realContentImageWidth;
				if (contentImageWidth != 0) {
					contentImageView.getLayoutParams().height = (int) realContentImageHeight;
					contentImageView.getLayoutParams().width = (int) realContentImageWidth;
					contentLinearLayout.getLayoutParams().height = (int) (realContentImageHeight + 38 * Define.DENSITY);
				}
				contentLinearLayout.getLayoutParams().width = LayoutParams.WRAP_CONTENT;

				// The tap opens the picture viewer with the URL from the body and the fixed
				// argument 2.
				contentImageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						ActivityLauncher.startToNewsPictureViewActivity(context, imageUrl, 2);

					}
				});

				ImageCacheManager.getInstance().getImage(imageUrl, contentImageView, R.color.hint_color, R.color.hint_color, R.color.hint_color);
			} else {
				// With a malformed body, the picture view is hidden and its click listener
				// cleared. The bubble returns to wrap-content size, so a picture from an earlier
				// call is neither shown nor clickable.
				contentImageView.setVisibility(LinearLayout.GONE);
				contentImageView.setOnClickListener(null);
				contentLinearLayout.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
				contentLinearLayout.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
			}
		}
			break;
		case 100: {
			notificationContentLinearLayout.setVisibility(LinearLayout.VISIBLE);
			wholeContentLinearLayout.setVisibility(LinearLayout.GONE);
			if (receiverUser != null) {
				// The tip text is the receiver's nickname, or an empty string if there is none,
				// followed by the add_friend_tips string resource.
				notificationContentTextView.setText((receiverUser.getNickName() == null ? "" : receiverUser.getNickName()) + ErCiYuanApp.getInstance().getResources().getString(R.string.add_friend_tips));
			} else
				notificationContentTextView.setText("" + ErCiYuanApp.getInstance().getResources().getString(R.string.add_friend_tips));

			if (isLast) {
				((LayoutParams) notificationContentLinearLayout.getLayoutParams()).bottomMargin = (int) (10 * Define.DENSITY + 0.5f);
			} else
				((LayoutParams) notificationContentLinearLayout.getLayoutParams()).bottomMargin = 0;
		}
			break;
		case 101: {
			notificationContentLinearLayout.setVisibility(LinearLayout.VISIBLE);
			wholeContentLinearLayout.setVisibility(LinearLayout.GONE);
			LZUser user = null;
			// The user named in the join text comes from the message sender. An id of 0 means the
			// logged-in user from UserManager. Any other id is looked up in the database, and the
			// first match is used. If no user or nickname is found, only the bare text is shown.
			long fromId = message.getFrom();
			if (fromId == 0)
				user = UserManager.getInstance().getLoginUser2();
			else {
				List<LZUser> userList = DatabaseControl.getUsersById(fromId);
				if (userList != null && userList.size() > 0)
					user = userList.get(0);
			}
			if (user != null && user.getNickName() != null)
				notificationContentTextView.setText(user.getNickName() + "加入群聊");
			else
				notificationContentTextView.setText("加入群聊");
			if (isLast) {
				((LayoutParams) notificationContentLinearLayout.getLayoutParams()).bottomMargin = (int) (10 * Define.DENSITY + 0.5f);
			} else
				((LayoutParams) notificationContentLinearLayout.getLayoutParams()).bottomMargin = 0;
		}
			break;
		case 102: {
			notificationContentLinearLayout.setVisibility(LinearLayout.VISIBLE);
			wholeContentLinearLayout.setVisibility(LinearLayout.GONE);
			LZUser user = null;
			// Same lookup as the join case: sender id 0 maps to the logged-in user, otherwise the
			// first database match is used.
			long fromId = message.getFrom();
			if (fromId == 0)
				user = UserManager.getInstance().getLoginUser2();
			else {
				List<LZUser> userList = DatabaseControl.getUsersById(fromId);
				if (userList != null && userList.size() > 0)
					user = userList.get(0);
			}
			if (user != null && user.getNickName() != null)
				notificationContentTextView.setText(user.getNickName() + "离开群聊");
			else
				notificationContentTextView.setText("离开群聊");
			if (isLast) {
				((LayoutParams) notificationContentLinearLayout.getLayoutParams()).bottomMargin = (int) (10 * Define.DENSITY + 0.5f);
			} else
				((LayoutParams) notificationContentLinearLayout.getLayoutParams()).bottomMargin = 0;
		}
			break;
		case 103: {
			notificationContentLinearLayout.setVisibility(LinearLayout.VISIBLE);
			wholeContentLinearLayout.setVisibility(LinearLayout.GONE);
			LZUser user = null;
			// Unlike the join and leave cases, the named user here is the message target from
			// getTo, not the sender. Target id 0 again maps to the logged-in user.
			long toId = message.getTo();
			if (toId == 0)
				user = UserManager.getInstance().getLoginUser2();
			else {
				List<LZUser> userList = DatabaseControl.getUsersById(toId);
				if (userList != null && userList.size() > 0)
					user = userList.get(0);
			}
			if (user != null && user.getNickName() != null)
				notificationContentTextView.setText(user.getNickName() + "被踢飞");
			else
				notificationContentTextView.setText("被踢飞");
			if (isLast) {
				((LayoutParams) notificationContentLinearLayout.getLayoutParams()).bottomMargin = (int) (10 * Define.DENSITY + 0.5f);
			} else
				((LayoutParams) notificationContentLinearLayout.getLayoutParams()).bottomMargin = 0;
		}
			break;
		case 104: {
			notificationContentLinearLayout.setVisibility(LinearLayout.VISIBLE);
			wholeContentLinearLayout.setVisibility(LinearLayout.GONE);
			// The text is fixed from a string resource and names no user, so no lookup is done.
			notificationContentTextView.setText(getResources().getString(R.string.group_chat_already_disband));
			if (isLast) {
				((LayoutParams) notificationContentLinearLayout.getLayoutParams()).bottomMargin = (int) (10 * Define.DENSITY + 0.5f);
			} else
				((LayoutParams) notificationContentLinearLayout.getLayoutParams()).bottomMargin = 0;
		}
			break;

		default: {
			// Unknown content types show the can_not_read_because_version text in the normal
			// bubble, with the receiver's avatar and name.
			wholeContentLinearLayout.setVisibility(LinearLayout.VISIBLE);
			contentImageView.setVisibility(LinearLayout.GONE);
			notificationContentLinearLayout.setVisibility(LinearLayout.GONE);
			contentTextView.setVisibility(LinearLayout.VISIBLE);
			contentLinearLayout.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
			contentTextView.setText(getResources().getString(R.string.can_not_read_because_version));
			float contentTextViewLength = StringUtil.getTextViewLength(contentTextView, getResources().getString(R.string.can_not_read_because_version)) + 40 * Define.DENSITY;
			// The bubble width is clamped by this branch's own rules. Below 55 dp it gets a fixed
			// 50 x 55 dp box. Above 3/5 of the screen (1080 / 5 * 3 = 648 px) only the width is
			// capped, and the height stays wrap-content so the text can wrap. In between, the
			// width is the measured length and the height is fixed at 50 dp.
			if (contentTextViewLength < 55 * Define.DENSITY) {
				contentLinearLayout.getLayoutParams().height = (int) (50 * Define.DENSITY);
				contentLinearLayout.getLayoutParams().width = (int) (55 * Define.DENSITY);
			} else if (contentTextViewLength > UIHelper.getScreenWidthPix(context) / 5 * 3) {
				contentLinearLayout.getLayoutParams().width = UIHelper.getScreenWidthPix(context) / 5 * 3;
			} else {
				contentLinearLayout.getLayoutParams().height = (int) (50 * Define.DENSITY);
				contentLinearLayout.getLayoutParams().width = (int) contentTextViewLength;
			}
			if (receiverUser != null) {
				ImageCacheManager.getInstance().getImage(receiverUser.getAvatarUrl(), avatorRoundedImageView, R.drawable.default_146px_dark, R.drawable.default_146px_dark,
						R.drawable.default_146px_dark);
				userNameTextView.setText(receiverUser.getNickName() == null ? "" : receiverUser.getNickName());
			} else {
				avatorRoundedImageView.setImageResource(R.drawable.default_146px_dark);
				userNameTextView.setText("");
			}
		}
			break;
		}
	}

	// 将最大宽度向下取整为单字宽度的整数倍
	private void getCloseTextviewWidthAndSetContentTextviewMaxWidth(float wordWidth, float contentTextViewLength) {
		// Example: with wordWidth 30 and length 100, the remainder 10 is removed, giving a max
		// width of 90, which is exactly three sample widths. An exact multiple is left unchanged.
		if (contentTextViewLength % wordWidth != 0)
			contentTextViewLength = (contentTextViewLength - (contentTextViewLength % wordWidth));
		contentTextView.setMaxWidth((int) contentTextViewLength);
	}
}
