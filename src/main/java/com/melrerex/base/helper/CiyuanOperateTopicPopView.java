/*
 * Inflates the topic operation layout and forwards taps on its four rows to an
 * OnOperteTopicCallback. The follow and favourite rows pass back the flag last stored by
 * setUnfollow or setFavourite, so the caller acts on the state it set; those setters also relabel
 * the rows. Taps made before a callback is set are ignored.
 */
package com.melrerex.base.helper;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.erciyuan.R;

public class CiyuanOperateTopicPopView extends LinearLayout {
	private LinearLayout favouriteOrUnfollowTopicLinearLayout;
	private LinearLayout unfollowOrfollowTopicLinearLayout;
	private LinearLayout cancelLinearLayout;
	private LinearLayout addToDeskLinearLayout;
	private TextView favouriteOrUnfollowTopicTextView;
	private TextView unfollowOrFollowTopicTextView;

	private boolean isFavourite = false;
	private boolean isUnfollow = false;

	private OnOperteTopicCallback onOperteTopicCallback;

	public CiyuanOperateTopicPopView(Context context) {
		super(context);
		// Inflated with no parent and then added to this LinearLayout, so findViewById on this
		// view finds the inflated children.
		View root = LayoutInflater.from(context).inflate(R.layout.ciyuan_operate_topic_pop_view, null);
		addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		init();
	}

	private void init() {
		initViews();
	}

	private void initViews() {
		addToDeskLinearLayout = (LinearLayout) findViewById(R.id.ll_add_to_desk);
		unfollowOrFollowTopicTextView = (TextView) findViewById(R.id.tv_unfollow_or_follow_topic);
		favouriteOrUnfollowTopicTextView = (TextView) findViewById(R.id.tv_favourite_or_unfollow_topic);
		unfollowOrfollowTopicLinearLayout = (LinearLayout) findViewById(R.id.ll_unfollow_or_follow_topic);
		cancelLinearLayout = (LinearLayout) findViewById(R.id.ll_cancel);
		favouriteOrUnfollowTopicLinearLayout = (LinearLayout) findViewById(R.id.ll_favourite_or_unfollow_topic);

		// Passes the current isUnfollow, which stays false until setUnfollow is called.
		unfollowOrfollowTopicLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onOperteTopicCallback != null) {
					onOperteTopicCallback.followOrUnfollowTopic(isUnfollow);
				}
			}
		});

		favouriteOrUnfollowTopicLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onOperteTopicCallback != null) {
					onOperteTopicCallback.favouriteOrUnFavourite(isFavourite);
				}
			}
		});

		cancelLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onOperteTopicCallback != null) {
					onOperteTopicCallback.onCancle();
				}
			}
		});

		addToDeskLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onOperteTopicCallback != null) {
					onOperteTopicCallback.onAddToDesk();
				}
			}
		});

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			findViewById(R.id.ll_cancel);
		}
	}

	public boolean isFavourite() {
		return isFavourite;
	}

	/**
	 * The label is updated first, then the flag is stored for the click listener to read later.
	 */
	public void setFavourite(boolean isFavourite) {
		if (isFavourite) {
			favouriteOrUnfollowTopicTextView.setText("设置最爱");
		} else {
			favouriteOrUnfollowTopicTextView.setText("取消最爱");
		}

		this.isFavourite = isFavourite;
	}

	public boolean isUnfollow() {
		return isUnfollow;
	}

	/**
	 * Passing false hides the favourite row and the view v_favourite_or_unfollow_topic. A later
	 * call with true does not make them visible again.
	 */
	public void setUnfollow(boolean isUnfollow) {
		if (isUnfollow) {
			unfollowOrFollowTopicTextView.setText("取消入驻");
		} else {
			unfollowOrFollowTopicTextView.setText("入驻");
			favouriteOrUnfollowTopicLinearLayout.setVisibility(GONE);
			findViewById(R.id.v_favourite_or_unfollow_topic).setVisibility(GONE);
		}

		this.isUnfollow = isUnfollow;
	}

	public OnOperteTopicCallback getOnOperteTopicCallback() {
		return onOperteTopicCallback;
	}

	public void setOnOperteTopicCallback(OnOperteTopicCallback onOperteTopicCallback) {
		this.onOperteTopicCallback = onOperteTopicCallback;
	}

	/**
	 * Each flag argument is the value stored in the view at the time of the tap.
	 */
	public interface OnOperteTopicCallback {
		void onAddToDesk();

		void onCancle();

		void favouriteOrUnFavourite(boolean isFavourite);

		void followOrUnfollowTopic(boolean isUnfollow);
	}
}
