/*
 * Shows a preview of up to three topics a user follows, with a text link to the full list.
 * getFollowTopicList stores the user id, wires the link to FollowTopicActivity and fetches the
 * first page of followed topics. It passes that list to addItemView, which rebuilds the rows. The
 * optional callback then learns whether the fetch succeeded.
 */
package com.melrerex.user;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrerex.base.data.ErrorData;
import com.melrerex.data.TopicData;
import com.melrerex.erciyuan.R;
import com.melrerex.manager.TopicManager;
import com.melrerex.model.LZTopic;

import java.util.ArrayList;
import java.util.List;

public class UserFollowTopicView extends LinearLayout {

	private Context context;

	private LinearLayout contentLinearLayout;
	private TextView followTopicTextView;

	/**
	 * The last list rendered. It starts as a private empty list, so the first list passed in is
	 * drawn.
	 */
	private List<LZTopic> markLzTopics = new ArrayList<LZTopic>();

	private UserFollowTopicCallback callback;

	private long uid;

	public UserFollowTopicView(Context context) {
		super(context);

		this.context = context;

		this.addView(LayoutInflater.from(context).inflate(R.layout.user_follow_topic, null), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		init();
	}

	private void init() {
		initViews();
	}

	private void initViews() {
		contentLinearLayout = (LinearLayout) findViewById(R.id.ll_content);
		followTopicTextView = (TextView) findViewById(R.id.tv_follow_topic);
	}

	public void addItemView(List<LZTopic> lzTopics) {
		// Lists are compared by reference: passing the same list object again does nothing, while
		// an equal but different list is redrawn.
		if (markLzTopics == lzTopics) {
			return;
		}
		markLzTopics = lzTopics;

		contentLinearLayout.removeAllViews();
		contentLinearLayout.setPadding(0, 0, 0, 0);

		int count;

		// show at most three topics
		count = lzTopics.size() > 3 ? 3 : lzTopics.size();
		// Each row is followed by a 1-pixel divider, the last one included: five topics give three
		// rows and three dividers, six children in all.
		for (int index = 0; index < count; index++) {
			LZTopic singleLzTopic = lzTopics.get(index);
			UserFollowTopicItemView ciyuanHotTopicItemView = new UserFollowTopicItemView(context);
			ciyuanHotTopicItemView.setTopic(singleLzTopic);
			contentLinearLayout.addView(ciyuanHotTopicItemView);
			contentLinearLayout.addView(getDivider());
		}
	}

	public View getDivider() {
		View view = new View(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		view.setBackgroundResource(R.color.notification_divider);
		view.setLayoutParams(layoutParams);

		return view;
	}

	public void getFollowTopicList(long uid) {
		this.uid = uid;

		followTopicTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, FollowTopicActivity.class);
				// Reads the field at click time, so the link uses the uid from the latest call.
				intent.putExtra("uid", UserFollowTopicView.this.uid);
				context.startActivity(intent);
			}
		});

		// Cursor "0" with DEFAULT_PAGE_COUNT requests the first page only; addItemView then shows
		// at most three of those topics.
		TopicManager.getInstance().getFollowedTopics(uid, "0", TopicData.DEFAULT_PAGE_COUNT, new TopicManager.GetTopicListCallback() {

			@Override
			public void onResponse(TopicData data) {
				List<LZTopic> lzTopics = data.getTopicList();
				addItemView(lzTopics);

				// The callback is optional; it reports true on success and false after the error
				// toast.
				if (callback != null) {
					callback.onGetUserFollowTopicComplete(true);
				}
			}

			@Override
			public void onErrorResponse(ErrorData errorData) {
				Toast.makeText(context, getResources().getString(R.string.operation_fail), Toast.LENGTH_LONG).show();

				if (callback != null) {
					callback.onGetUserFollowTopicComplete(false);
				}
			}
		});
	}

	public UserFollowTopicCallback getCallback() {
		return callback;
	}

	public void setCallback(UserFollowTopicCallback callback) {
		this.callback = callback;
	}

	public void setfollowTopicTextView(SpannableString spannableString) {
		followTopicTextView.setText(spannableString);
	}

	public static interface UserFollowTopicCallback {
		public void onGetUserFollowTopicComplete(boolean result);
	}

}
