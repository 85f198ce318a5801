/*
 * Fills one chat row for a message the current user sent: an optional time header, the user's
 * avatar, a send-state mark, and a body chosen by content type. The constructor inflates the
 * layout and finds the child views once, and each setMessage call then sets their content, sizes,
 * visibility and listeners. The message type picks between the spinner and the failure mark. A tap
 * on the failure mark starts a resend through IMManager and a popup. The body follows the same
 * text, picture and card rules as IMLeftItemView.
 */
package com.melrerex.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;
import com.melrerex.helper.CiyuanIMSendMessageFailPopupHelper;
import com.melrerex.manager.IMManager;
import com.melrerex.model.LZMessage;
import com.melrerex.base.bean.LZUser;
import com.melrerex.news.NewsPictureViewActivity;
import com.melrerex.util.DateUtil;
import com.melrerex.util.StringUtil;
import com.melrerex.view.RoundedImageView;

public class IMRightItemView extends LinearLayout {

	private Context context;
	private TextView timeTextView;
	private LinearLayout timeLinearLayout;
	private ImageView contentImageView;
	private TextView contentTextView;
	private LinearLayout contentLinearLayout;
	private RoundedImageView avatorRoundedImageView;
	private ResourceImItemView resourceItemView;
	private ProgressBar sendingProgressBar;
	private ImageView sendFailImageView;

	public IMRightItemView(Context context) {
		super(context);
		this.context = context;
		// The layout is added before init so that initViews can find its children through
		// findViewById on this view.
		addView(LayoutInflater.from(context).inflate(R.layout.im_right_item_view, null), new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		init();
	}

	private void init() {
		initViews();
	}

	private void initViews() {
		timeTextView = (TextView) findViewById(R.id.tv_time);
		timeLinearLayout = (LinearLayout) findViewById(R.id.ll_time);
		contentImageView = (ImageView) findViewById(R.id.iv_content);
		sendFailImageView = (ImageView) findViewById(R.id.iv_send_fail);
		sendingProgressBar = (ProgressBar) findViewById(R.id.pb_sending);
		avatorRoundedImageView = (RoundedImageView) findViewById(R.id.riv_avator);
		contentLinearLayout = (LinearLayout) findViewById(R.id.ll_content);
		contentTextView = (TextView) findViewById(R.id.tv_content);
		resourceItemView = (ResourceImItemView) findViewById(R.id.resourceItemView);
	}

	/**
	 * message is final because the failure-mark listener keeps it for the popup. sendUser supplies
	 * the avatar.
	 */
	public void setMessage(final LZMessage message, final LZUser sendUser, boolean isNeedShowTime) {
		if (isNeedShowTime) {
			timeTextView.setText(DateUtil.timeDistanceString(message.getTime()));
			timeLinearLayout.setVisibility(View.VISIBLE);
		} else {
			timeLinearLayout.setVisibility(View.GONE);
		}

		switch (message.getMessageType()) {
		case 0: // sending
			sendingProgressBar.setVisibility(View.VISIBLE);
			sendFailImageView.setVisibility(View.GONE);
			break;
		case 1: // sent
			sendingProgressBar.setVisibility(View.GONE);
			sendFailImageView.setVisibility(View.GONE);
			break;
		case 2: // send failed: a tap on the mark offers to send it again
			sendingProgressBar.setVisibility(View.GONE);
			sendFailImageView.setVisibility(View.VISIBLE);
			// Only the failed state sets this listener; the other states hide the mark without
			// removing it.
			sendFailImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					IMManager.getInstance().prepareResend();
					// context is cast to Activity, so the row must be built with an Activity
					// context or this tap throws ClassCastException.
					new CiyuanIMSendMessageFailPopupHelper((Activity) context, message).showPopup();
				}
			});
			break;
		default:
			break;
		}

		// Every case below sets the visibility of all three content views, and only cases 0, 1 and
		// 4 load the avatar.
		switch (message.getContentType()) {
		case 0: // text
			resourceItemView.setVisibility(View.GONE);
			contentImageView.setVisibility(View.GONE);
			contentTextView.setVisibility(View.VISIBLE);

			// 默认布局参数
			contentLinearLayout.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
			contentTextView.setText(message.getContentBody());
			// With DENSITY 3 and widthPx 720, the minimum is 165 and the cap 432. 30px of text
			// gives 150, so the bubble is fixed at 165 by 150. 300px gives 420, so it is 420 by
			// 150. 400px gives 520, so the width is capped at 432 and the height wraps.
			float textLength = StringUtil.getTextViewLength(contentTextView, message.getContentBody()) + 40 * Define.DENSITY;
			if (textLength < 55 * Define.DENSITY) {
				contentLinearLayout.getLayoutParams().height = (int) (50 * Define.DENSITY);
				contentLinearLayout.getLayoutParams().width = (int) (55 * Define.DENSITY);
			} else {
				if (textLength > Define.widthPx / 5 * 3) {
					contentLinearLayout.getLayoutParams().width = Define.widthPx / 5 * 3;
				} else {
					contentLinearLayout.getLayoutParams().height = (int) (50 * Define.DENSITY);
					contentLinearLayout.getLayoutParams().width = (int) textLength;
				}
			}

			ImageCacheManager.getInstance().getImage(sendUser.getAvatarUrl(), avatorRoundedImageView, R.drawable.default_146px_dark,
					R.drawable.default_146px_dark, R.drawable.default_146px_dark);

			break;
		case 1: // picture, body is "url,width,height"
			resourceItemView.setVisibility(View.GONE);
			contentTextView.setVisibility(View.GONE);
			contentImageView.setVisibility(View.VISIBLE);

			// Only a body that splits into exactly three parts is sized and loaded. Any other body
			// shows no picture.
			String[] imageUrlParame = message.getContentBody().split(",");
			ImageCacheManager.getInstance().getImage(sendUser.getAvatarUrl(), avatorRoundedImageView, R.drawable.default_146px_dark,
					R.drawable.default_146px_dark, R.drawable.default_146px_dark);
			if (imageUrlParame.length == 3) {
				final String imageUrl = imageUrlParame[0];
				String imageWidth = imageUrlParame[1];
				String imageHeight = imageUrlParame[2];

				// A non-numeric width or height makes Float.valueOf throw NumberFormatException.
				float width = Float.valueOf(imageWidth.trim());
				float height = Float.valueOf(imageHeight.trim());

				// For "url,300,600" with widthPx 720 the picture is 144 wide and 288 high, and the
				// bubble adds 38 DENSITY-scaled units to that height.
				float imgWidth = Define.widthPx / 5;
				float imgHeight = (height / width) * imgWidth;

				// A width of 0 skips these sizes, leaving the image at its earlier layout size.
				if (width != 0) {
					contentImageView.getLayoutParams().height = (int) imgHeight;
					contentImageView.getLayoutParams().width = (int) imgWidth;
					contentLinearLayout.getLayoutParams().height = (int) (imgHeight + Define.DENSITY * 38);
				}
				contentLinearLayout.getLayoutParams().width = LayoutParams.WRAP_CONTENT;

				// A tap opens NewsPictureViewActivity with the URL parsed from the body.
				contentImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(context, NewsPictureViewActivity.class);
						intent.putExtra("pictureUrl", imageUrl);
						intent.putExtra("type", 2);
						context.startActivity(intent);
					}
				});

				ImageCacheManager.getInstance().getImage(imageUrl, contentImageView, R.color.hint_color, R.color.hint_color, R.color.hint_color);

			} else {
				// Removes the listener from an earlier call and lets the bubble wrap its content.
				contentImageView.setVisibility(View.GONE);
				contentImageView.setOnClickListener(null);
				contentLinearLayout.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
				contentLinearLayout.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
			}
			break;
		case 4: // shared card, body is the IMResource as JSON
			contentTextView.setVisibility(View.GONE);
			contentImageView.setVisibility(View.GONE);
			resourceItemView.setVisibility(View.VISIBLE);
			contentLinearLayout.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
			contentLinearLayout.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
			// The card is drawn by ResourceImItemView from the whole message.
			resourceItemView.setMessage(message);
			ImageCacheManager.getInstance().getImage(sendUser.getAvatarUrl(), avatorRoundedImageView, R.drawable.default_146px_dark,
					R.drawable.default_146px_dark, R.drawable.default_146px_dark);
			break;
		// Other content types leave the content views as the previous call set them.
		default:
			break;
		}
	}
}
