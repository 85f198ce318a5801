/*
 * Inflates the topic operations layout and turns taps on its four rows (add to desk, join or
 * leave, favourite, cancel) into OperateTopicCallback calls. The setters change the row labels and
 * record the flags that the join and favourite taps pass back, so the receiver can tell which
 * action a tap meant. Both flags start false until the setters run.
 */
package com.melrerex.helper;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.erciyuan.R;

public class CiyuanOperateTopicPopView extends LinearLayout {

	private LinearLayout addToDeskLayout;
	private LinearLayout unfollowOrFollowLayout;
	private LinearLayout favouriteOrUnfollowLayout;
	private LinearLayout cancelLayout;

	private TextView favouriteOrUnfollowText;
	private TextView unfollowOrFollowText;

	private OperateTopicCallback callback;

	private boolean isFavourite = false;
	private boolean isJoined = false;

	public CiyuanOperateTopicPopView(Context context) {
		super(context);

		LayoutInflater factory = LayoutInflater.from(context);

		// Inflated without a parent, so the layout's own root parameters are ignored; the
		// MATCH_PARENT parameters below make it fill this view.
		View view = factory.inflate(R.layout.ciyuan_operate_topic_pop_view,
				null);

		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		initView();
	}

	private void initView() {

		bindViews();

	}

	private void bindViews() {
		addToDeskLayout = (LinearLayout) findViewById(R.id.ll_add_to_desk);

		unfollowOrFollowText = (TextView) findViewById(R.id.tv_unfollow_or_follow_topic);
		favouriteOrUnfollowText = (TextView) findViewById(R.id.tv_favourite_or_unfollow_topic);

		unfollowOrFollowLayout = (LinearLayout) findViewById(R.id.ll_unfollow_or_follow_topic);
		cancelLayout = (LinearLayout) findViewById(R.id.ll_cancel);
		favouriteOrUnfollowLayout = (LinearLayout) findViewById(R.id.ll_favourite_or_unfollow_topic);

		unfollowOrFollowLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// isJoined is read at tap time, so it reflects the last setUnfollow call.
				if (callback != null)
					callback.onUnfollowClick(isJoined);
			}
		});
		favouriteOrUnfollowLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (callback != null)
					callback.onFavouriteClick(isFavourite);
			}
		});
		cancelLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (callback != null)
					callback.onCancelClick();
			}
		});
		addToDeskLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (callback != null)
					callback.onAddToDeskClick();
			}
		});

		if (Build.VERSION.SDK_INT >= 19) {
			if (findViewById(R.id.ll_cancel) != null) {
			}
		}
	}

	public void setFavourite(boolean isFavourite) {
		// The flag chooses the label and is also what onFavouriteClick later receives.
		if (isFavourite) {
			favouriteOrUnfollowText.setText("设置最爱");
		} else {
			favouriteOrUnfollowText.setText("取消最爱");
		}
		this.isFavourite = isFavourite;
	}

	public void setUnfollow(boolean isJoined) {
		if (isJoined) {
			unfollowOrFollowText.setText("取消入驻");
		} else {
			// Not joined also hides the favourite row and its divider. Nothing in this class shows
			// them again, so a later setUnfollow(true) leaves them hidden.
			unfollowOrFollowText.setText("入驻");
			favouriteOrUnfollowLayout.setVisibility(View.GONE);
			findViewById(R.id.v_favourite_or_unfollow_topic).setVisibility(GONE);
		}
		this.isJoined = isJoined;
	}

	public OperateTopicCallback getOnOperteTopicCallback() {
		return callback;
	}

	public void setOnOperteTopicCallback(
			OperateTopicCallback onOperteTopicCallabck) {
		this.callback = onOperteTopicCallabck;
	}

	/**
	 * onFavouriteClick and onUnfollowClick receive the flags last passed to setFavourite and
	 * setUnfollow, or false if those were never called.
	 */
	public interface OperateTopicCallback {
		public void onAddToDeskClick();

		public void onFavouriteClick(boolean isFavourite);

		public void onCancelClick();

		public void onUnfollowClick(boolean isJoined);
	}

}
