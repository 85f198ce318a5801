/*
 * Lays out one chat row for an LZMessage together with the given user's nickname and avatar, and
 * can be refilled for a new message through bind. The constructor inflates the layout and caches
 * its child views once, and bind then sets every part the row can show: an optional time header,
 * the sending or failed indicator, and one body chosen by content type (text bubble, image, titled
 * resource card, or a one-line group notification). Because a view may be bound again for another
 * message, each branch sets the visibility and sizes of the parts it uses instead of relying on
 * earlier state. Unknown or unparsable content falls back to a fixed "cannot read in this version"
 * bubble.
 */
package com.melrerex.im.chat;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melrerex.api.action.ActionRouter;
import com.melrerex.api.image.ImageLoader;
import com.melrerex.db.DatabaseControl;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.erciyuan.R;
import com.melrerex.helper.CiyuanIMSendMessageFailPopupHelper;
import com.melrerex.manager.IMManager;
import com.melrerex.manager.UserManager;
import com.melrerex.model.LZMessage;
import com.melrerex.base.bean.LZUser;
import com.melrerex.util.DateUtil;
import com.melrerex.util.StringUtil;
import com.melrerex.util.ToolUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.LinkTouchListener;
import com.melrerex.view.RoundedImageView;
import com.melrerex.widget.popup.PopupMessageFailed;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IMRightItemView extends LinearLayout {
	private RoundedImageView avatarView;
	private TextView contentText;
	private TextView userNameText;
	private ImageView sendFailIcon;
	private ProgressBar sendingProgress;
	private TextView titleText;
	private TextView timeText;
	private LinearLayout timeLayout;
	private LinearLayout contentLayout;
	private LinearLayout wholeContent;
	private LinearLayout notificationContent;
	private TextView notificationText;
	private Context context;
	/**
	 * Last bound message; the failure click listener reads this field when clicked, so it acts on
	 * whatever message the row currently shows.
	 */
	private LZMessage message;
	private ImageView contentImage;

	public IMRightItemView(Context context) {
		super(context);
		this.context = context;
		// Inflated without a parent and then added with fill parameters, so the inflated root
		// fills this LinearLayout.
		View view = LayoutInflater.from(context).inflate(R.layout.im_right_item_view, null);
		addView(view, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		// Must run after addView, because findViewById only searches children already attached to
		// this view.
		init();
	}

	private void init() {
		findViews();
	}

	private void findViews() {
		userNameText = (TextView) findViewById(R.id.tv_user_name);
		titleText = (TextView) findViewById(R.id.tv_title);
		notificationText = (TextView) findViewById(R.id.tv_notification_content);
		notificationContent = (LinearLayout) findViewById(R.id.ll_notification_content);
		wholeContent = (LinearLayout) findViewById(R.id.ll_whole_content);

		timeText = (TextView) findViewById(R.id.tv_time);
		timeLayout = (LinearLayout) findViewById(R.id.ll_time);

		contentImage = (ImageView) findViewById(R.id.iv_content);
		sendFailIcon = (ImageView) findViewById(R.id.iv_send_fail);
		sendingProgress = (ProgressBar) findViewById(R.id.pb_sending);
		avatarView = (RoundedImageView) findViewById(R.id.riv_avator);
		contentLayout = (LinearLayout) findViewById(R.id.ll_content);
		contentText = (TextView) findViewById(R.id.tv_content);
	}

	/**
	 * isShowTime toggles the time header and lastMessage adds a bottom margin; lzUser supplies the
	 * name and avatar for the bubble branches and must not be null there, since getNickName is
	 * called on it without a check.
	 */
	public void bind(final LZMessage message, LZUser lzUser, boolean isShowTime, boolean lastMessage) {
		this.message = message;

		if (isShowTime) {
			timeText.setText(DateUtil.timeDistanceStringForSpeCialYear(message.getTime()));
			timeLayout.setVisibility(View.VISIBLE);
		} else {
			timeLayout.setVisibility(View.GONE);
		}

		// Adds 10dp below the last row, rounded to pixels; at density 3 this is 30.5, truncated to
		// 30.
		if (lastMessage) {
			((LayoutParams) wholeContent.getLayoutParams()).bottomMargin = (int) (Define.density * 10 + 0.5F);
		} else {
			((LayoutParams) wholeContent.getLayoutParams()).bottomMargin = 0;
		}

		userNameText.setVisibility(View.GONE);

		// Send state per the inline labels: sending shows the progress bar, sent hides both
		// indicators, failed shows a clickable failure icon.
		switch (message.getMessageType()) {
		case 0: // 发送中
			sendingProgress.setVisibility(View.VISIBLE);
			sendFailIcon.setVisibility(View.GONE);
			break;
		case 1: // 已发送
			sendingProgress.setVisibility(View.GONE);
			sendFailIcon.setVisibility(View.GONE);
			break;
		case 2: // 发送失败
			sendingProgress.setVisibility(View.GONE);
			sendFailIcon.setVisibility(View.VISIBLE);
			// The listener is set only in the failed case; a recycled row keeps an older listener,
			// but the icon is hidden in the other states.
			sendFailIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					IMManager.getInstance().prepareResend();
					// The context is cast to Activity, so this row must be built with an Activity
					// context or the click throws ClassCastException.
					CiyuanIMSendMessageFailPopupHelper helper = new CiyuanIMSendMessageFailPopupHelper((Activity) context, IMRightItemView.this.message);
					helper.setCallback(new PopupMessageFailed.MessageFailedCallback() {
						@Override
						public void onSendAgain() {
							// Switches the row to the sending look right away when the user
							// chooses to resend from the popup.
							sendFailIcon.setVisibility(View.GONE);
							sendingProgress.setVisibility(View.VISIBLE);
						}

						@Override
						public void onCancel() {
						}
					});
					helper.show();
				}
			});
			break;
		default:
			break;
		}

		switch (message.getContentType()) {
		case 0: // 文本
			// INVISIBLE instead of GONE keeps the name's space in the layout for text bubbles.
			userNameText.setVisibility(View.INVISIBLE);

			wholeContent.setVisibility(View.VISIBLE);
			titleText.setVisibility(View.GONE);
			contentImage.setVisibility(View.GONE);
			notificationContent.setVisibility(View.GONE);
			contentText.setVisibility(View.VISIBLE);
			contentText.setTextColor(getResources().getColor(R.color.black));

			// 将文字布局重置为居中
			adjustTextLayout();

			// 设置长按复制
			ToolUtil.setTextViewLongClickCopyText(contentText);

			// Resets the bubble to wrap its content, undoing fixed sizes left by an earlier image
			// or resource binding.
			contentLayout.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
			contentLayout.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
			// 取一段参考文字的长度，最大宽度按它的整数倍取整
			float oneLength = StringUtil.getTextViewLength(contentText, "测试");
			// 对原来有长按的textview进行设置文字操作
			contentText.setText(message.getContentBody());

			// Measures the message width and adds 40dp for bubble padding, then clamps it between
			// 55dp and 28/50 of the screen; on a 1080px screen the cap is 1080/50*28 = 21*28 =
			// 588px, because the division is integer.
			float length = StringUtil.getTextViewLength(contentText, message.getContentBody()) + 40 * Define.density;
			if (length < 55 * Define.density) {
				setTextMaxWidth(oneLength, 55 * Define.density);
			} else if (length > UIHelper.getScreenWidthPix(context) / 50 * 28) {
				setTextMaxWidth(oneLength, UIHelper.getScreenWidthPix(context) / 50 * 28);
			} else {
				setTextMaxWidth(oneLength, length);
			}
			// Spans are only searched for when the body contains "["; if checkInviteTopic reports
			// a match, both send indicators are hidden for this row.
			if (message.getContentBody().contains("[")) {
				// 添加相应spannable，返回一个是否有符合条件的标示
				SpannableStringBuilder builder = new SpannableStringBuilder(message.getContentBody());
				boolean isMatch = ToolUtil.checkInviteTopic(message.getContentBody(), builder, context, context.getResources().getColor(R.color.ciyuan_blue), false, null);
				// LinkMovementMethod and the touch listener make the spans clickable; they stay
				// set on this TextView for later bindings.
				contentText.setMovementMethod(LinkMovementMethod.getInstance());
				contentText.setOnTouchListener(new LinkTouchListener());
				contentText.setText(builder);
				if (isMatch) {
					sendingProgress.setVisibility(View.GONE);
					sendFailIcon.setVisibility(View.GONE);
				}
			}

			userNameText.setText(lzUser.getNickName() == null ? "" : lzUser.getNickName());
			ImageLoader.getInstance().displayImage(lzUser.getAvatarUrl(), avatarView, R.drawable.default_146px_dark, R.drawable.default_146px_dark, R.drawable.default_146px_dark);

			break;
		case 1: // 图片
			wholeContent.setVisibility(View.VISIBLE);
			titleText.setVisibility(View.GONE);
			notificationContent.setVisibility(View.GONE);
			contentText.setVisibility(View.GONE);
			contentImage.setVisibility(View.VISIBLE);

			// The image body is expected as "url,width,height"; any other number of parts leaves
			// the image unsized and unloaded.
			String[] bodys = message.getContentBody().split(",");
			if (bodys.length == 3) {
				final String imageUrl = bodys[0];
				String sWidth = bodys[1];
				String sHeight = bodys[2];
				float width = Float.valueOf(sWidth.trim());
				float height = Float.valueOf(sHeight.trim());
				// Thumbnail width is a fifth of the screen and height keeps the source aspect
				// ratio; for 400x300 on 1080px the size is 216x162, and the bubble is 162 plus
				// 38dp tall (276px at density 3).
				float imageWidth = UIHelper.getScreenWidthPix(context) / 5;
				float imageHeight = (float) height / width * imageWidth;

				// With a zero width the ratio is not finite, so the sizes are left untouched in
				// that case.
				if (width != 0) {
					contentImage.getLayoutParams().height = (int) imageHeight;
					contentImage.getLayoutParams().width = (int) imageWidth;
					contentLayout.getLayoutParams().height = (int) (imageHeight + 38 * Define.density);
				}
				contentLayout.getLayoutParams().width = LayoutParams.WRAP_CONTENT;

				contentImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the full image from the URL captured when this row was bound.
						ActionRouter.openImage(context, imageUrl, 2);
					}
				});

				userNameText.setText(lzUser.getNickName() == null ? "" : lzUser.getNickName());
				ImageLoader.getInstance().displayImage(lzUser.getAvatarUrl(), avatarView, R.drawable.default_146px_dark, R.drawable.default_146px_dark, R.drawable.default_146px_dark);

				ImageLoader.getInstance().displayImage(imageUrl, contentImage, R.color.hint_color, R.color.hint_color, R.color.hint_color);
			}
			break;
		case 4: // 带标题、缩略图的资源
			try {
				wholeContent.setVisibility(View.VISIBLE);
				notificationContent.setVisibility(View.GONE);
				contentImage.setVisibility(View.VISIBLE);
				// Clears any image click listener left over from an earlier image binding of this
				// row.
				contentImage.setOnClickListener(null);
				contentText.setVisibility(View.VISIBLE);
				String contentBody = message.getContentBody();

				// A body that is not valid JSON throws JSONException and falls through to the
				// cannot-display bubble; missing keys just leave empty strings.
				JSONObject json = new JSONObject(contentBody);
				String imageUrl = "";
				String title = "";
				String content = "";
				if (json.has("resource_thumb")) {
					imageUrl = json.getString("resource_thumb");
				}
				if (json.has("resource_title")) {
					title = json.getString("resource_title");
				}
				if (json.has("resource_link")) {
					json.getString("resource_link");
				}
				if (json.has("resource_content")) {
					content = json.getString("resource_content");
				}

				if (TextUtils.isEmpty(title)) {
					titleText.setVisibility(View.GONE);
				} else {
					titleText.setVisibility(View.VISIBLE);
				}

				// The card is 7/10 of the screen wide, computed in integer steps: 1080/10*7 =
				// 756px.
				contentLayout.getLayoutParams().width = UIHelper.getScreenWidthPix(context) / 10 * 7;
				contentLayout.getLayoutParams().height = LayoutParams.WRAP_CONTENT;

				((LayoutParams) contentLayout.getLayoutParams()).gravity = Gravity.LEFT;
				// The thumbnail is a square of a sixth of the screen, 180px on a 1080px screen.
				float imageWidth = UIHelper.getScreenWidthPix(context) / 6;
				contentImage.getLayoutParams().width = (int) imageWidth;
				contentImage.getLayoutParams().height = (int) imageWidth;

				// 按图片高度计算内容最多显示行数
				int allowLine = (int) Math.floor((imageWidth - (16 * Define.scaledDensity + 0.5F)) / (15 * Define.scaledDensity + 0.5F));

				contentText.setMaxLines(allowLine);

				ImageLoader.getInstance().displayImage(imageUrl, contentImage, R.drawable.hui, R.drawable.hui, R.drawable.hui);
				titleText.setText(title);

				LayoutParams layoutParams2 = (LayoutParams) this.contentText.getLayoutParams();
				// These 9dp side margins and the hint text color are set only here; the text
				// branch resets them through adjustTextLayout before showing plain text.
				layoutParams2.leftMargin = (int) (9 * Define.density + 0.5F);
				layoutParams2.rightMargin = (int) (9 * Define.density + 0.5F);

				LayoutParams titleParams = (LayoutParams) this.titleText.getLayoutParams();
				titleParams.leftMargin = (int) (9 * Define.density + 0.5F);
				titleParams.rightMargin = (int) (9 * Define.density + 0.5F);

				this.contentText.setTextColor(getResources().getColor(R.color.hint_color));

				content = content == null ? "" : content;

				this.contentText.setText(content);
				userNameText.setText(lzUser.getNickName() == null ? "" : lzUser.getNickName());
				ImageLoader.getInstance().displayImage(lzUser.getAvatarUrl(), avatarView, R.drawable.default_146px_dark, R.drawable.default_146px_dark, R.drawable.default_146px_dark);

			} catch (JSONException e) {
				e.printStackTrace();
				setCanNotDisplayMessage(lzUser);
			}

			break;
		case 100: // 添加好友提示
			titleText.setVisibility(View.GONE);
			notificationContent.setVisibility(View.VISIBLE);
			wholeContent.setVisibility(View.GONE);
			// Fixed tip text from resources; the message body is not shown here.
			notificationText.setText(ErCiYuanApp.getInstance().getResources().getString(R.string.add_friend_tips_from_me));
			if (lastMessage) {
				((LayoutParams) notificationContent.getLayoutParams()).bottomMargin = (int) (Define.density * 10 + 0.5F);
			} else {
				((LayoutParams) notificationContent.getLayoutParams()).bottomMargin = 0;
			}
			break;
		case 101: // 有人加入群聊
			notificationContent.setVisibility(View.VISIBLE);
			wholeContent.setVisibility(View.GONE);
			// A sender id of 0 stands for the current user; otherwise the name comes from the
			// first row of the local user table, and the bare suffix text is shown if no user or
			// nickname is found.
			long fromUserId = message.getFrom();
			LZUser joinIn = null;
			if (fromUserId == 0L) {
				joinIn = UserManager.getInstance().getCurrentUser();
			} else {
				List<LZUser> users = DatabaseControl.queryUsersById(fromUserId);
				if (users != null && users.size() > 0) {
					joinIn = users.get(0);
				}
			}
			if (joinIn != null && joinIn.getNickName() != null) {
				notificationText.setText(joinIn.getNickName() + "加入群聊");
			} else {
				notificationText.setText("加入群聊");
			}
			if (lastMessage) {
				((LayoutParams) notificationContent.getLayoutParams()).bottomMargin = (int) (Define.density * 10 + 0.5F);
			} else {
				((LayoutParams) notificationContent.getLayoutParams()).bottomMargin = 0;
			}
			break;
		case 102: // 有人离开群聊
			notificationContent.setVisibility(View.VISIBLE);
			wholeContent.setVisibility(View.GONE);
			// Same lookup as the join case, keyed by the sender id.
			long out_fromUserId = message.getFrom();
			LZUser quitOut = null;
			if (out_fromUserId == 0L) {
				quitOut = UserManager.getInstance().getCurrentUser();
			} else {
				List<LZUser> user_out = DatabaseControl.queryUsersById(out_fromUserId);
				if (user_out != null && user_out.size() > 0) {
					quitOut = user_out.get(0);
				}
			}
			if (quitOut != null && quitOut.getNickName() != null) {
				notificationText.setText(quitOut.getNickName() + "离开群聊");
			} else {
				notificationText.setText("离开群聊");
			}
			if (lastMessage) {
				((LayoutParams) notificationContent.getLayoutParams()).bottomMargin = (int) (Define.density * 10 + 0.5F);
			} else {
				((LayoutParams) notificationContent.getLayoutParams()).bottomMargin = 0;
			}
			break;
		case 103: // 有人被踢出群聊
			notificationContent.setVisibility(View.VISIBLE);
			wholeContent.setVisibility(View.GONE);
			// Unlike join and leave, the kicked user is looked up by the recipient id, with 0
			// again meaning the current user.
			long to = message.getTo();
			LZUser banned = null;
			if (to == 0L) {
				banned = UserManager.getInstance().getCurrentUser();
			} else {
				List<LZUser> user_in = DatabaseControl.queryUsersById(to);
				if (user_in != null && user_in.size() > 0) {
					banned = user_in.get(0);
				}
			}
			if (banned != null && banned.getNickName() != null) {
				notificationText.setText(banned.getNickName() + "被踢飞");
			} else {
				notificationText.setText("被踢飞");
			}
			if (lastMessage) {
				((LayoutParams) notificationContent.getLayoutParams()).bottomMargin = (int) (Define.density * 10 + 0.5F);
			} else {
				((LayoutParams) notificationContent.getLayoutParams()).bottomMargin = 0;
			}
			break;
		case 104: // 群聊已解散
			notificationContent.setVisibility(View.VISIBLE);
			wholeContent.setVisibility(View.GONE);
			notificationText.setText(getResources().getString(R.string.group_chat_already_disband));
			if (lastMessage) {
				((LayoutParams) notificationContent.getLayoutParams()).bottomMargin = (int) (Define.density * 10 + 0.5F);
			} else {
				((LayoutParams) notificationContent.getLayoutParams()).bottomMargin = 0;
			}
			break;
		default:
			// Any content type not handled above shows the cannot-display bubble.
			setCanNotDisplayMessage(lzUser);
			break;
		}

	}

	/**
	 * 调整居中显示，每次都将layoutparams做一样式重置
	 */
	private void adjustTextLayout() {
		// Undoes the side margins, max line limit and other layout tweaks a resource card may have
		// left on the shared content and title views.
		LayoutParams layoutParams2 = (LayoutParams) this.contentText.getLayoutParams();
		layoutParams2.leftMargin = 0;
		layoutParams2.rightMargin = 0;
		layoutParams2.gravity = Gravity.CENTER;
		this.contentText.setLayoutParams(layoutParams2);
		// Integer.MAX_VALUE removes the line limit the resource card sets from the thumbnail
		// height.
		contentText.setMaxLines(Integer.MAX_VALUE);
		LayoutParams titleParams = (LayoutParams) this.titleText.getLayoutParams();
		titleParams.leftMargin = 0;
		titleParams.rightMargin = 0;
		this.titleText.setLayoutParams(titleParams);
	}

	/**
	 * 显示当前版本无法读取该消息的提示。
	 * 
	 * @param lzUser
	 */
	private void setCanNotDisplayMessage(LZUser lzUser) {
		titleText.setVisibility(View.GONE);
		wholeContent.setVisibility(View.VISIBLE);
		contentImage.setVisibility(View.GONE);
		notificationContent.setVisibility(View.GONE);
		contentText.setVisibility(View.VISIBLE);
		// Only the height is reset here; the width is always set by one of the three branches
		// below.
		contentLayout.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
		contentText.setText(getResources().getString(R.string.can_not_read_because_version));

		// Same measurement as the text bubble: text width plus 40dp of padding.
		float contentLen = StringUtil.getTextViewLength(contentText, getResources().getString(R.string.can_not_read_because_version)) + 40 * Define.density;

		// Below 55dp the bubble gets a fixed 50dp by 55dp size.
		if (contentLen < 55 * Define.density) {

			contentLayout.getLayoutParams().height = (int) (50 * Define.density);
			contentLayout.getLayoutParams().width = (int) (55 * Define.density);
		} else if (contentLen > UIHelper.getScreenWidthPix(context) / 5 * 3) {
			contentLayout.getLayoutParams().width = UIHelper.getScreenWidthPix(context) / 5 * 3;

		} else {
			contentLayout.getLayoutParams().height = (int) (50 * Define.density);
			contentLayout.getLayoutParams().width = (int) (contentLen);
		}
		userNameText.setText(lzUser.getNickName() == null ? "" : lzUser.getNickName());
		ImageLoader.getInstance().displayImage(lzUser.getAvatarUrl(), avatarView, R.drawable.default_146px_dark, R.drawable.default_146px_dark, R.drawable.default_146px_dark);
	}

	/**
	 * 将最大宽度向下取整为单位长度的整数倍
	 * 
	 * @param oneLength
	 * @param length
	 */
	private void setTextMaxWidth(float oneLength, float length) {
		// The remainder of length over the reference width is subtracted; with length 300 and
		// oneLength 48 the remainder is 12, giving a max width of 288px. A length that is already
		// an exact multiple is kept as is.
		float ratio = length % oneLength;
		float mLength = 0;
		if (ratio != 0) {
			mLength = length - ratio;
		} else {
			mLength = length;
		}
		contentText.setMaxWidth((int) mLength);
	}
}
