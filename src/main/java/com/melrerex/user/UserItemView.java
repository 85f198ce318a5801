package com.melrerex.user;


import com.melrerex.base.manager.BaseManager.OperationCallback;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.base.data.ErrorData;
import com.melrerex.erciyuan.R;
import com.melrerex.logger.Logger;
import com.melrerex.base.manager.BaseManager;
import com.melrerex.manager.UserManager;
import com.melrerex.base.bean.LZUser;
import com.umeng.analytics.MobclickAgent;

/**
 * One row of a user list: avatar, name, signature and a follow toggle. Tapping the row opens that
 * user's profile.
 */
public class UserItemView extends LinearLayout {

	private Context context;

	private ImageView avatorImageView;
	private TextView usernameTextView;
	private TextView descTextView;
	private ImageView followImageView;

	public UserItemView(Context context) {
		super(context);
		this.context = context;

		addView(LayoutInflater.from(context).inflate(R.layout.user_item_view, null), new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		initView();
	}

	/**
	 * Lets the owner store the new follow state in its model so that rebinding shows it.
	 */
	public interface FollowCallback {
		void followed(boolean followed);
	}

	private void initView() {
		avatorImageView = (ImageView) findViewById(R.id.iv_avator);
		usernameTextView = (TextView) findViewById(R.id.tv_username);
		descTextView = (TextView) findViewById(R.id.tv_desc);
		followImageView = (ImageView) findViewById(R.id.iv_follow);
	}

	public void setFollowVisibility(int visibility) {
		followImageView.setVisibility(visibility);
	}

	@SuppressLint("NewApi")
	public void setUpData(final LZUser user, final FollowCallback callback) {
		usernameTextView.setText(user.getNickName());
		descTextView.setText(user.getSignature());
		if (user.getAvatarUrl() != null && !user.getAvatarUrl().equals("")) {
			ImageCacheManager.getInstance().getImage(user.getAvatarUrl(), avatorImageView, R.drawable.default_img_org, R.drawable.default_img_org, R.drawable.default_img_org);
		} else {
			avatorImageView.setImageResource(R.drawable.default_img_org);
		}

		// Captured when the row is bound. The click listener picks follow or unfollow from this
		// snapshot, so a changed state takes effect only after setUpData runs again.
		final boolean isFollowed = user.isFollowed();
		followImageView.setSelected(isFollowed);
		followImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (isFollowed) {
					UserManager.getInstance().unfollow(String.valueOf(user.getId()), new BaseManager.OperationCallback() {

						@Override
						public void onResponse(boolean isSuccess) {
							// Success means unfollowed, so selected and the reported state become
							// false. Failure reports still followed.
							followImageView.setSelected(!isSuccess);
							callback.followed(!isSuccess);
							if (isSuccess) {
								sendFocusBroadcast(user);
							}
						}

						@Override
						public void onErrorResponse(ErrorData errorData) {
							Logger.getInstance().debug(errorData.getErrors().get(0).getMesssage());
						}
					});
				} else {
					UserManager.getInstance().follow(String.valueOf(user.getId()), new BaseManager.OperationCallback() {

						@Override
						public void onResponse(boolean isSuccess) {
							followImageView.setSelected(isSuccess);
							callback.followed(isSuccess);
							if (isSuccess) {
								sendFocusBroadcast(user);
							}
						}

						@Override
						public void onErrorResponse(ErrorData errorData) {
							Logger.getInstance().debug(errorData.getErrors().get(0).getMesssage());
						}
					});
				}
			}
		});

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Umeng analytics event is logged before the profile opens.
				MobclickAgent.onEvent(context, "readuser");
				Intent intent = new Intent(context, UserInfoActivity.class);
				intent.putExtra("uid", user.getId());
				context.startActivity(intent);
			}
		});
	}

	/**
	 * Uses the same action as UserInfoView so that list screens refresh after a change made here.
	 */
	private void sendFocusBroadcast(LZUser user) {
		Intent intent = new Intent();
		intent.setAction("user_focus_change");
		intent.putExtra("user", user);
		context.sendBroadcast(intent);
	}
}
