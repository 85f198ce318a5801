/*
 * A chat row drawn in the blue-arrow bubble. bind() resets the parts that rows share: bottom
 * margin, upload percent, a hidden name and tips, and the sending or failed state from
 * messageType. It then fills content by contentType: 1 is a picture sized from
 * "path,width,height", 4 is a shared-resource card with a tip line, and 5 is an expression image
 * parsed with Gson. The avatar is loaded only in those three cases. The row is the picture's
 * ImageLoadingListener, so a failed load resizes the picture to a fixed fallback. Since rows are
 * reused, each bind sets visibility again instead of relying on earlier state.
 */
package com.melrerex.im;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melrerex.api.navigation.GroupChatApi;
import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;
import com.melrerex.helper.CiyuanIMSendMessageFailPopupHelper;
import com.melrerex.widget.popup.PopupMessageFailed;
import com.melrerex.manager.IMManager;
import com.melrerex.model.LZExpression;
import com.melrerex.model.LZMessage;
import com.melrerex.base.bean.LZUser;
import com.melrerex.view.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.json.JSONObject;

public class BlueArrowChatItemView extends LinearLayout implements
		ImageLoadingListener {

	Context context;

	private TextView userNameText;

	private RoundedImageView avatarImage;

	private LinearLayout wholeContent;

	private RelativeLayout contentLayout;

	private RoundedImageView contentImage;

	ImageView sendFailIcon;

	private TextView uploadProgressText;

	ProgressBar sendingProgress;

	private ResourceImItemView resourceItemView;
	
	private TextView resourceTipsText;

	/**
	 * Kept so that the resource case can read the body through this.message.
	 */
	LZMessage message;

	public BlueArrowChatItemView(Context context) {
		super(context);
		this.context = context;
		View view = LayoutInflater.from(context).inflate(
				R.layout.chat_blue_arrow_background_item_view, null);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		init();
	}

	private void init() {
		findViews();
	}

	private void findViews() {
		userNameText = (TextView) findViewById(R.id.tv_user_name);
		uploadProgressText = (TextView) findViewById(R.id.tv_upload_picture_process);
		resourceTipsText = (TextView) findViewById(R.id.tv_resourct_item_tips);
		resourceItemView = (ResourceImItemView) findViewById(R.id.resourceItemView);
		avatarImage = (RoundedImageView) findViewById(R.id.riv_avator);
		contentLayout = (RelativeLayout) findViewById(R.id.ll_content);
		contentImage = (RoundedImageView) findViewById(R.id.iv_content);
		sendFailIcon = (ImageView) findViewById(R.id.iv_send_fail);
		sendingProgress = (ProgressBar) findViewById(R.id.pb_sending);
		wholeContent = (LinearLayout) findViewById(R.id.ll_whole_content);
	}

	public void bind(LZMessage message, LZUser user, boolean isBottomMargin) {
		this.message = message;
		// 10dp turned into pixels and rounded: at density 2 that is (int)20.5 = 20. The parent's
		// params are assumed to be LinearLayout params.
		if (isBottomMargin) {
			((LinearLayout.LayoutParams)wholeContent.getLayoutParams()).bottomMargin = (int)(10 *Define.density+0.5f);
		} else {
			((LinearLayout.LayoutParams)wholeContent.getLayoutParams()).bottomMargin = 0;
		}
		userNameText.setVisibility(View.GONE);
		resourceTipsText.setVisibility(GONE);
		// Only an exact 100 hides the label; 42.7 shows "42%" because the cast truncates.
		if (message.getPictureUploadProcess() == 100) {
			uploadProgressText.setVisibility(View.GONE);
		} else {
			uploadProgressText.setText(String.valueOf((int) message
					.getPictureUploadProcess()) + "%");
			uploadProgressText.setVisibility(View.VISIBLE);
		}

		// 0 shows the spinner only, 1 hides both spinner and failure icon, and 2 shows the failure
		// icon with a resend popup; other values leave both as the last bind left them.
		switch (message.getMessageType()) {
		case 0:
			sendingProgress.setVisibility(View.VISIBLE);
			sendFailIcon.setVisibility(View.GONE);
			break;

		case 1:
			sendingProgress.setVisibility(View.GONE);
			sendFailIcon.setVisibility(View.GONE);
			break;

		case 2:
			sendingProgress.setVisibility(View.GONE);
			sendFailIcon.setVisibility(View.VISIBLE);
			sendFailIcon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// IMManager is prepared before the popup for this row's message is built and
					// shown.
					IMManager.getInstance().prepareResend();
					CiyuanIMSendMessageFailPopupHelper popupHelper = new CiyuanIMSendMessageFailPopupHelper(
							(Activity) context, message);

					// Choosing resend in the popup switches this row back to the spinner straight
					// away.
					popupHelper.setCallback(new ResendCallback(this));
					popupHelper.showPopup();

				}
			});
			break;

		default:
			break;
		}

		switch (message.getContentType()) {
		case 1:
			contentLayout
					.setBackgroundResource(R.drawable.chat_blue_arrow_background);
			contentImage.setVisibility(View.VISIBLE);
			resourceItemView.setVisibility(View.GONE);
			userNameText.setVisibility(View.INVISIBLE);
			String content = message.getContentBody();
			// The body is "path,width,height". Anything else, such as a path containing a comma,
			// skips sizing and shows the failure picture. A width or height that is not numeric throws here.
			String[] split = content.split(",");
			// 设置头像
			ImageCacheManager.getInstance().displayImage(
					user.getAvatarUrl(),
					avatarImage,
					R.drawable.default_146px_dark,
					R.drawable.default_146px_dark,
					R.drawable.default_146px_dark);
			if (split.length == 3) {
				final String path = split[0];
				String wStr = split[1];
				String hStr = split[2];
				float w = Float.valueOf(wStr.trim());
				float h = Float.valueOf(hStr.trim());
				// The picture is a fifth of the screen wide and keeps its aspect ratio: on a 1080
				// screen w2 = 216, and an 800×600 image gets height 600/800·216 = 162.
				float w2 = Define.screenWidth / 5;
				float h2 = h / w * w2;
				// A zero width would make h2 infinite or NaN, so sizing is skipped and the image
				// keeps its current size.
				if (w != 0) {
					contentImage.getLayoutParams().height = (int) (h2);
					contentImage.getLayoutParams().width = (int) (w2);
				}
				contentLayout.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
				contentImage.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						GroupChatApi.openPicture(context, path, 2);
					}
				});
				
				
				String nickName = user.getNickName();
				userNameText.setText(nickName == null ? "" : nickName);
				
				ImageCacheManager.getInstance().displayImage(
						path.startsWith("/") ? "file://" + path : path,
						contentImage, R.drawable.hui,
						R.drawable.im_load_fail_picture,
						R.drawable.im_load_fail_picture, this);
			} else {
				// Cancelling any pending load stops an earlier request on this reused view from
				// replacing the failure picture.
				ImageLoader.getInstance().cancelDisplayTask(contentImage);
				contentImage.setImageResource(R.drawable.im_load_fail_picture);
			}
			break;
		case 4:
			resourceTipsText.setVisibility(VISIBLE);
			contentLayout
					.setBackgroundResource(R.drawable.chat_blue_arrow_background);
			resourceItemView.setVisibility(View.VISIBLE);
			contentImage.setVisibility(View.GONE);

			userNameText.setVisibility(View.INVISIBLE);
			
			// Falls back to "0" when the body is not JSON or has no resource_type; the parse error
			// is swallowed.
			String resourceType = "0";
			try {
				String contentBody = this.message.getContentBody();
				JSONObject object = new JSONObject(contentBody);
				if (object.has("resource_type")) {
					resourceType = object.getString("resource_type");
				}
			} catch (Exception e) {
			}
			// Only "8" gives a different tip ("shared a ciyuan"); every other value, including the
			// fallback, shows "shared a post".
			if (resourceType.equals("6")) {
				resourceTipsText.setText("分享了一个帖子");
			}else if (resourceType.equals("1")) {
				resourceTipsText.setText("分享了一个帖子");
			}else if (resourceType.equals("5")) {
				resourceTipsText.setText("分享了一个帖子");
			}else if (resourceType.equals("7")) {
				resourceTipsText.setText("分享了一个帖子");
			}else if (resourceType.equals("8")) {
				resourceTipsText.setText("分享了一个次元");
			}else {
				resourceTipsText.setText("分享了一个帖子");
			}
			
			resourceItemView.setMessage(message);
			// The card is 60% of the screen plus 15dp: 1080/10*6 = 648, plus (int)(45.5) = 45 at
			// density 3, gives 693.
			contentLayout.getLayoutParams().width = Define.screenWidth / 10 * 6
					+ (int) (15 * Define.density + 0.5f);
			
			// 设置头像
			String nickName = user.getNickName();
			userNameText.setText(nickName == null ? "" : nickName);
			String imageUrl = user.getAvatarUrl();
			ImageCacheManager.getInstance().displayImage(
					imageUrl,
					avatarImage,
					R.drawable.default_146px_dark,
					R.drawable.default_146px_dark,
					R.drawable.default_146px_dark);

			break;

		case 5:// 表情
			// Expressions are drawn without the bubble background.
			contentLayout.setBackgroundResource(0);
			contentImage.setVisibility(View.VISIBLE);
			resourceItemView.setVisibility(View.GONE);
			String message2 = message.getContentBody();
			Gson gson = new Gson();
			LZExpression expression = gson.fromJson(message2, LZExpression.class);
			float w = Float.valueOf(expression.getWidth());
			float h = Float.valueOf(expression.getHeight());
			// A third of the screen wide with the aspect kept: 360 on a 1080 screen, so a 240×120
			// expression becomes 360×180. If either size is zero the previous sizes stay.
			float w2 = Define.screenWidth / 3;
			if (h != 0 && w != 0) {
				float h2 = h / w * w2;
				contentImage.getLayoutParams().height = (int) (h2);
				contentImage.getLayoutParams().width = (int) (w2);
				contentLayout.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
			}
			// The empty listener replaces any picture-opening listener left from an earlier bind,
			// so tapping an expression does nothing.
			contentImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			// 设置头像
			String nickName2 = user.getNickName();
			userNameText.setText(nickName2 == null ? "" : nickName2);
			String imageUrl2 = user.getAvatarUrl();
			ImageCacheManager.getInstance().displayImage(
					imageUrl2,
					avatarImage,
					R.drawable.default_146px_dark,
					R.drawable.default_146px_dark,
					R.drawable.default_146px_dark);
			
			ImageCacheManager.getInstance().displayImage(
					expression.getUrl(),
					contentImage,
					R.drawable.white_bg,
					R.drawable.white_bg,
					R.drawable.white_bg);
			
			break;
		default:
			break;
		}
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view,
			FailReason failReason) {
		// The fallback is a fifth of the screen wide at 0.9166667 of that height: 216 wide gives
		// 198 high.
		if (contentImage != null && contentImage.getLayoutParams() != null) {
			float w2 = Define.screenWidth / 5;
			float h2 = w2 * 0.9166667f;
			contentImage.getLayoutParams().height = (int) (h2);
			contentImage.getLayoutParams().width = (int) (w2);
		}
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}

	/**
	 * Told when the user chose to resend this row's failed message: the row goes back to its
	 * sending look.
	 */
	private class ResendCallback implements PopupMessageFailed.MessageFailedCallback {

		ResendCallback(OnClickListener source) {
		}

		@Override
		public void onSendAgain() {
			sendFailIcon.setVisibility(View.GONE);
			sendingProgress.setVisibility(View.VISIBLE);
		}

		/**
		 * Cancelling keeps the failure icon shown.
		 */
		@Override
		public void onCancel() {
		}
	}
}
