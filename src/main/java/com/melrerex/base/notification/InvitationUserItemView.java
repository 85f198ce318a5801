/*
 * A list row that shows one invite target, either a Weibo account or a phone contact, with a
 * button that shares an invitation to it. setInviteWeibo and setInviteContact each fill the name
 * and avatar and replace the button's click listener, so whichever was called last decides the
 * share path. A click first loads the logged-in user; only with a user does it open the one-key
 * share screen, preset to Sina Weibo or to SMS, and then count the invite.
 */
package com.melrerex.base.notification;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;

import com.melrerex.model.ContactInfo;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.bean.LZWeibo;
import com.melrerex.base.data.ErrorData;
import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.util.AppSettingValueUtil;
import com.melrerex.util.ImageUtil;
import com.melrerex.util.SdcardUtils;
import com.melrerex.view.RoundedImageView;
import com.melrerex.erciyuan.R;
import com.melrerex.manager.UserManager;

import java.io.File;

public class InvitationUserItemView extends LinearLayout {

	private RoundedImageView avatarRoundedImageView;
	private TextView userNameTextView;
	private TextView inviteTextView;

	private LZUser inviteUser;
	private LZWeibo inviteWeibo;
	private ContactInfo contactInfo;
	
	/**
	 * Kept for the share calls inside the click listeners, which need a Context long after the
	 * constructor returns.
	 */
	private Context context;

	public InvitationUserItemView(Context context) {

		super(context);

		this.context = context;

		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with no parent and then added at match-parent size, so this LinearLayout only
		// wraps the layout's root view.
		View invitationUserItemView = inflater.inflate(R.layout.invitation_item_view, null);

		addView(invitationUserItemView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		init();
	}

	private void init() {


		initViews();
	}


	private void initViews() {
		avatarRoundedImageView = (RoundedImageView) findViewById(R.id.riv_avatar);
		userNameTextView = (TextView) findViewById(R.id.tv_user_name);
		inviteTextView = (TextView) findViewById(R.id.tv_invite);
	}

	public void setInviteUser(LZUser user) {

		// Stores the user only; nothing else in this class reads inviteUser.
		inviteUser = user;
	}

	public void setInviteWeibo(LZWeibo weibo) {
		inviteWeibo = weibo;

		userNameTextView.setText(weibo.getName());

		ImageCacheManager.getInstance().getImage(weibo.getAvatarImageUrl(), avatarRoundedImageView,
		                                         R.drawable.default_146px_light, R.drawable.default_146px_light,
		                                         R.drawable.default_146px_light);

		inviteTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				UserManager.getInstance().loadLoginUser(new UserManager.UserCallback() {

					@Override
					public void onResponse(LZUser user) {

						// Without a logged-in user nothing is shared and nothing is counted; load
						// errors are ignored the same way below.
						if (user == null) {
							return;
						}

						ShareSDK.initSDK(context);

						OnekeyShare oneKeyShare = new OnekeyShare();

						oneKeyShare.setPlatform(SinaWeibo.NAME);

						// The ternary binds looser than +, so %1$s becomes "@" followed by the
						// Weibo name, or "" when inviteWeibo is null; %2$s is the sharer's
						// nickname. For a Weibo name "abc" the text carries "@abc".
						String addText = String.format("@次元社APP %1$s 我在次元社啦！搜%2$s加我，在这里还可以认识到同一次元的朋友喔~",
						                               inviteWeibo == null ? "" : "@"
						                               + inviteWeibo.getName(), user.getNickName())
						                 + "高能猛戳 http://app.example/about";

						oneKeyShare.setText(addText);

						String filePath = SdcardUtils.getInstance().getPicPath() + "tempShare.jpg";
						boolean isFileExist = ImageUtil.saveBitmap(
						                                           filePath,
						                                           BitmapFactory.decodeResource(
						                                                                        context.getResources(), R.drawable.cy_weibo_about_us));

						// 设置分享文件
						File tempFile = new File(filePath);
						// The image is attached only if the save reported success and the file
						// exists; otherwise the share goes out as text alone.
						if (tempFile.exists() && isFileExist) {
							oneKeyShare.setImagePath(filePath);
						}

						// 调出ShareSDK分享界面
						oneKeyShare.show(context);

						// 次数统计
						AppSettingValueUtil.inviteFriendCountOperation(context);
					}

					@Override
					public void onErrorResponse(ErrorData error) {}
				});
			}
		});
	}

	public void setInviteContact(ContactInfo contact) {
		contactInfo = contact;

		userNameTextView.setText(contact.getName());

		avatarRoundedImageView.setImageResource(R.drawable.default_146px_dark);

		inviteTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UserManager.getInstance().loadLoginUser(new UserManager.UserCallback() {

					@Override
					public void onResponse(LZUser user) {

						if (user == null) {
							return;
						}

						ShareSDK.initSDK(context);

						OnekeyShare oneKeyShare = new OnekeyShare();

						oneKeyShare.setPlatform(ShortMessage.NAME);

						// "%1s" and "%2s" are width-1 specifiers, not positional ones, so they
						// take the nickname and the link in order and add no padding.
						String addText = String.format("我在玩次元，这里有超多二次元美图和coser。我的ID是:%1s，快来一起玩吧！下载地址:%2s",
						                               user.getNickName(),
						                               String.format("http://app.example/posts/%s/share", "9922978397185"));

						oneKeyShare.setText(addText);

						// 联系人填写信息
						oneKeyShare.setAddress(contactInfo.getPhoneNumber());

						// 调出ShareSDK分享界面
						oneKeyShare.show(context);

						// 次数统计
						AppSettingValueUtil.inviteFriendCountOperation(context);
					}

					@Override
					public void onErrorResponse(ErrorData error) {}
				});
			}
		});

	}
}
